/*
 * Stand-in for Simple Facebook's user profile (com.sromku.simple.fb): the account's fields, of
 * which a profile request gets only the properties it asks for.
 */
package com.sromku.simple.fb.entities;

import com.sromku.simple.fb.utils.PictureAttributes;

import java.util.HashMap;
import java.util.Map;

public class Profile {
    private final Map<String, String> values = new HashMap<>();

    public Profile(String id, String firstName, String email, String picture) {
        values.put(Properties.ID, id);
        values.put(Properties.FIRST_NAME, firstName);
        values.put(Properties.EMAIL, email);
        values.put(Properties.PICTURE, picture);
    }

    private Profile() {
    }

    /** A copy holding only the requested properties. */
    public Profile with(Properties properties) {
        Profile p = new Profile();
        for (Map.Entry<String, PictureAttributes> e : properties.names.entrySet()) {
            // A property other than the four the constructor stores, such as COVER, WORK or
            // EDUCATION, comes back null in this stub, whereas Facebook fills it in when the
            // account has that field.
            String v = values.get(e.getKey());
            p.values.put(e.getKey(), e.getValue() == null ? v : e.getValue().applyTo(v));
        }
        return p;
    }

    public String getId() { return values.get(Properties.ID); }

    public String getFirstName() { return values.get(Properties.FIRST_NAME); }

    public String getEmail() { return values.get(Properties.EMAIL); }

    public String getPicture() { return values.get(Properties.PICTURE); }

    public static class Properties {
        public static final String ID = "id", FIRST_NAME = "first_name", COVER = "cover", WORK = "work",
                EDUCATION = "education", EMAIL = "email", PICTURE = "picture";
        final Map<String, PictureAttributes> names = new HashMap<>();

        public static class Builder {
            private final Properties p = new Properties();

            public Builder add(String name) { return add(name, null); }

            public Builder add(String name, PictureAttributes attributes) { p.names.put(name, attributes); return this; }

            public Properties build() { return p; }
        }
    }
}
