/*
 * Form data carrying one MpTrack choice that must not be null; Lombok equality ignores fields
 * inherited from MpFormData, and toString lists only this class's value.
 */
package com.allatra.java.automationsystem.formdata;

import com.allatra.java.automationsystem.enumeration.MpTrack;

import jakarta.validation.constraints.NotNull;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@EqualsAndHashCode(callSuper = false)
@ToString
@NoArgsConstructor
public class MpTrackFormData extends MpFormData {

    @NotNull(message = "Value cannot be null")
    private MpTrack value;

}
