/*
 * Labelling status values with integer codes: 0 for OK, 1 for driver defect, 2 for broken belt,
 * each with a title.
 */
package com.allatra.java.automationsystem.enumeration;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum MpLabellingStatus implements MpIntEnum {
    OK(0,"OK"),
    DRIVER_DEFECT(1,"Driver defect"),
    BROKEN_BELT(2,"Broken belt");

    private final int code;
    private final String title;
}
