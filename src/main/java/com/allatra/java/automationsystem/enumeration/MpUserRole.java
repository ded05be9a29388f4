/*
 * User role values; their declaration order, and so their ordinals, run SUPER_USER, USER2, USER1,
 * USER0.
 */
package com.allatra.java.automationsystem.enumeration;

public enum MpUserRole {
    SUPER_USER, USER2, USER1, USER0
}
