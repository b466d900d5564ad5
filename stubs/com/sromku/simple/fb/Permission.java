/*
 * Stand-in for Simple Facebook's sign-in permissions (com.sromku.simple.fb).
 */
package com.sromku.simple.fb;

public enum Permission {
    USER_ABOUT_ME, EMAIL
}
