/*
 * Stand-in for Simple Facebook's profile picture attributes (com.sromku.simple.fb): the size and
 * shape asked for, added to the picture's address as Graph-style query parameters.
 */
package com.sromku.simple.fb.utils;

public class PictureAttributes {
    public enum PictureType { SQUARE }

    private int width, height;
    private PictureType type;

    public void setWidth(int width) { this.width = width; }

    public void setHeight(int height) { this.height = height; }

    public void setType(PictureType type) { this.type = type; }

    public String applyTo(String url) {
        if (url == null) return null;
        return url + (url.contains("?") ? "&" : "?") + "width=" + width + "&height=" + height
                + (type == null ? "" : "&type=" + type.name().toLowerCase());
    }
}
