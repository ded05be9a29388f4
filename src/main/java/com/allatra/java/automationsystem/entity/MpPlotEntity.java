/*
 * Stores a raw frame as bytes, together with the number type used to read its value.
 */
package com.allatra.java.automationsystem.entity;

import com.allatra.java.automationsystem.enumeration.MpNumberType;

import lombok.Data;

@Data
public class MpPlotEntity {
    private byte[] plot;
    private MpNumberType numberType;

    public MpPlotEntity() {
    }
}
