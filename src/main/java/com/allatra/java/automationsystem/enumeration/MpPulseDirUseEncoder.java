/*
 * Yes/no choice with integer codes 0 and 1 and display titles, implementing MpIntEnum.
 */
package com.allatra.java.automationsystem.enumeration;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum MpPulseDirUseEncoder implements MpIntEnum {
    NO(0,"No"),
    YES(1,"Yes");

    private final int code;
    private final String title;
}
