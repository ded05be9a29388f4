/*
 * Number formats a value can be expressed in: integer, float or hex.
 */
package com.allatra.java.automationsystem.enumeration;

public enum MpNumberType {
    INT,
    FLOAT,
    HEX
}
