/*
 * Stand-in for Simple Facebook's configuration (com.sromku.simple.fb): the app id, namespace and
 * the permissions asked for at sign-in.
 */
package com.sromku.simple.fb;

public class SimpleFacebookConfiguration {
    String appId, namespace;
    Permission[] permissions = new Permission[0];

    public static class Builder {
        private final SimpleFacebookConfiguration c = new SimpleFacebookConfiguration();

        public Builder setAppId(String appId) { c.appId = appId; return this; }

        public Builder setNamespace(String namespace) { c.namespace = namespace; return this; }

        public Builder setPermissions(Permission[] permissions) { c.permissions = permissions; return this; }

        public SimpleFacebookConfiguration build() { return c; }
    }
}
