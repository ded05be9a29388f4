/*
 * Holds one frame in readable form: id, operation, number type, variable, the value as a string
 * and its raw bytes. Of these fields, only op has no NotNull constraint.
 */
package com.allatra.java.automationsystem.dto;

import com.allatra.java.automationsystem.enumeration.MpNumberType;
import com.allatra.java.automationsystem.enumeration.MpOperation;
import com.allatra.java.automationsystem.validator.MpNumeric;

import jakarta.validation.constraints.NotNull;

import lombok.Data;

@Data
public class MpPlotDto {
    @NotNull private Byte id;
    private MpOperation op;
    @NotNull
    private MpNumberType numberType;
    @NotNull private Byte variable;
    @NotNull @MpNumeric private String val;
    @NotNull private byte[] valBytes;

    public MpPlotDto(){
    }
}
