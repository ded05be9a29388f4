/*
 * Labelling curve speeds, each with an integer code from 0 to 2 and a display title.
 */
package com.allatra.java.automationsystem.enumeration;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum MpLabellingCurveType implements MpIntEnum {
    FAST(0,"Fast curve"),
    NORMAL(1,"Normal curve"),
    SLOW(2,"Slow curve");

    private final int code;
    private final String title;
}
