/*
 * Track identifiers 0 to 3 stored as hex code strings; valueOfCode compares parsed numeric values,
 * so differences in letter case or zero padding still match, and it returns null when none does.
 */
package com.allatra.java.automationsystem.enumeration;

import lombok.AllArgsConstructor;
import lombok.Getter;

import org.apache.commons.lang3.math.NumberUtils;

@Getter
@AllArgsConstructor
public enum MpTrack {
    ID_0("0x00000000", "0"),
    ID_1("0x01000000", "1"),
    ID_2("0x02000000", "2"),
    ID_3("0x03000000", "3");

    private String code;
    private String title;

    public static MpTrack valueOfCode(String code) {
        for (MpTrack o : MpTrack.values()) {
            if (NumberUtils.createNumber(o.code).equals(NumberUtils.createNumber(code))) {
                return o;
            }
        }
        return null;
    }
}
