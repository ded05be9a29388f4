/*
 * Labelling synchronisation setting with integer codes, 0 for no sync and 1 for sync.
 */
package com.allatra.java.automationsystem.enumeration;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum MpLabellingSyncMode implements MpIntEnum {
    NO_SYNC(0,"No sync mode"),
    SYNC(1,"Sync mode");

    private final int code;
    private final String title;
}
