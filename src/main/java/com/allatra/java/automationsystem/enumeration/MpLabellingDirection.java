/*
 * Labelling rotation direction with integer codes, 0 for clockwise and 1 for counterclockwise,
 * plus display titles.
 */
package com.allatra.java.automationsystem.enumeration;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum MpLabellingDirection implements MpIntEnum {
    CLOCKWISE(0,"Clockwise"),
    COUNTERCLOCKWISE(1,"Counterclockwise");

    private final int code;
    private final String title;
}
