/*
 * Operations with integer codes 32 for read, 16 for write and 48 for error; valueOfCode finds the
 * constant by exact code match and returns null otherwise.
 */
package com.allatra.java.automationsystem.enumeration;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum MpOperation {
    READ(32, "Read"),
    WRITE(16, "Write"),
    ERROR(48, "Error");

    private int code;
    private String title;

    public static MpOperation valueOfCode(int code) {
        for (MpOperation o : MpOperation.values()) {
            if (o.code == code) {
                return o;
            }
        }
        return null;
    }

}
