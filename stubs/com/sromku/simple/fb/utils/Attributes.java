/*
 * Stand-in for Simple Facebook's attribute factory (com.sromku.simple.fb).
 */
package com.sromku.simple.fb.utils;

public class Attributes {
    public static PictureAttributes createPictureAttributes() {
        return new PictureAttributes();
    }
}
