/*
 * FC2 detection settings, each pairing a hex code string with a display title, plus a lookup from
 * a code string back to the setting.
 */
package com.allatra.java.automationsystem.enumeration;

import lombok.AllArgsConstructor;
import lombok.Getter;

import org.apache.commons.lang3.math.NumberUtils;

@Getter
@AllArgsConstructor
public enum MpFc2Detection {    
    NO_TEST_FC2("0X00000000", "NO TEST FC2"),
    TEST_FC2_NO("0X01000000", "TEST FC2 NO"),
    TEST_FC2_NC("0X02000000", "TEST FC2 NC");

    private String code;
    private String title;

    public static MpFc2Detection valueOfCode(String code){
        for(MpFc2Detection o : MpFc2Detection.values()) {
            // Compares parsed numbers rather than text, so "0x01000000" matches "0X01000000";
            // unparsable input throws NumberFormatException.
            if(NumberUtils.createNumber(o.code).equals(NumberUtils.createNumber(code))) {
                return o;
            }
        }
        return null;
    }

}
