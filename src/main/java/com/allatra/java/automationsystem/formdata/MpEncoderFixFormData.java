/*
 * Form data holding a single Double value that bean validation rejects when null; Lombok equality
 * and hashing ignore fields inherited from MpDoubleFormData.
 */
package com.allatra.java.automationsystem.formdata;

import jakarta.validation.constraints.NotNull;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@EqualsAndHashCode(callSuper = false)
@ToString
@NoArgsConstructor
public class MpEncoderFixFormData extends MpDoubleFormData {

    @NotNull(message = "Value cannot be null")
    private Double value;

}
