/*
 * Labelling cycle state with integer codes, 0 for stop and 1 for start.
 */
package com.allatra.java.automationsystem.enumeration;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum MpLabellingCycle implements MpIntEnum {
    STOP(0,"Stop"),
    START(1,"Start");

    private final int code;
    private final String title;
}
