/*
 * FC1 detection settings, each pairing a hex code string with a display title, plus a lookup from
 * a code string back to the setting.
 */
package com.allatra.java.automationsystem.enumeration;

import lombok.AllArgsConstructor;
import lombok.Getter;

import org.apache.commons.lang3.math.NumberUtils;

@Getter
@AllArgsConstructor
public enum MpFc1Detection {    
    NO_TEST_FC1("0X00000000", "NO TEST FC1"),
    TEST_FC1_NO("0X01000000", "TEST FC1 NO"),
    TEST_FC1_NC("0X02000000", "TEST FC1 NC");

    private String code;
    private String title;

    public static MpFc1Detection valueOfCode(String code){
        for(MpFc1Detection o : MpFc1Detection.values()) {
            // Compares parsed numbers rather than text, so "0x02000000" matches "0X02000000";
            // unparsable input throws NumberFormatException.
            if(NumberUtils.createNumber(o.code).equals(NumberUtils.createNumber(code))) {
                return o;
            }
        }
        return null;
    }

}
