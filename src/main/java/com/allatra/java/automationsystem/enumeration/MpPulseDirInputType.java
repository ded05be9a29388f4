/*
 * Pulse/dir input electrical type with integer codes, 0 for NPN and 1 for PNP.
 */
package com.allatra.java.automationsystem.enumeration;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum MpPulseDirInputType implements MpIntEnum {
    NPN(0,"NPN"),
    PNP(1,"PNP");

    private final int code;
    private final String title;
}
