/*
 * Contract for enums that expose an integer code through getCode.
 */
package com.allatra.java.automationsystem.enumeration;

public interface MpIntEnum {
    public int getCode();
}
