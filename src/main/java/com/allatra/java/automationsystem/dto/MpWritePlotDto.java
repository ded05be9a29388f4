/*
 * Mutable holder for an id, a variable, a text value and its MpNumberType, with accessors
 * generated by Lombok @Data.
 */
package com.allatra.java.automationsystem.dto;

import com.allatra.java.automationsystem.enumeration.MpNumberType;

import lombok.Data;

@Data
public class MpWritePlotDto {
    private Byte id;
    private Byte variable;
    private String val;
    private MpNumberType numberType;

    public MpWritePlotDto(){
    }
}
