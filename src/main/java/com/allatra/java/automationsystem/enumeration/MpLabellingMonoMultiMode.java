/*
 * Labelling mode choosing mono-label (code 0) or multi-label (code 1), with display titles,
 * exposed through MpIntEnum.
 */
package com.allatra.java.automationsystem.enumeration;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum MpLabellingMonoMultiMode implements MpIntEnum {
    MONO(0,"Mono-label mode"),
    MULTI(1,"Multi-label mode");

    private final int code;
    private final String title;
}
