/*
 * Operating modes, each a hex code string running from 0X01000000 to 0X08000000 in steps of
 * 0x01000000, paired with a display title, plus a lookup from a code string to its mode.
 */
package com.allatra.java.automationsystem.enumeration;

import lombok.AllArgsConstructor;
import lombok.Getter;

import org.apache.commons.lang3.math.NumberUtils;

@Getter
@AllArgsConstructor
public enum MpOperationMode {
    SERIAL("0X01000000", "Serial"),
    TRACKING("0X02000000", "Tracking"),
    PULSES_DIR("0X03000000", "Pulses / Dir"),
    LABELLING("0X04000000", "Labelling"),
    ANALOG("0X05000000", "Analog"),
    POSITION_CONTROL("0X06000000", "Position control"),
    SPEED_TRACKING("0X07000000", "Speed tracking"),
    SPEED_CONTROL("0X08000000", "Speed control");
    
    private String code;
    private String title;

    public static MpOperationMode valueOfCode(String code){
        for(MpOperationMode o : MpOperationMode.values()) {
            // Both codes go through NumberUtils.createNumber, so "0x04000000" finds LABELLING; a
            // null code matches nothing and the method returns null.
            if(NumberUtils.createNumber(o.code).equals(NumberUtils.createNumber(code))) {
                return o;
            }
        }
        return null;
    }
}
