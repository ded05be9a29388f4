/*
 * Form data carrying one validated Double value; equals and hashCode ignore the inherited
 * operation.
 */
package com.allatra.java.automationsystem.formdata;

import jakarta.validation.constraints.DecimalMax;
import jakarta.validation.constraints.DecimalMin;
import jakarta.validation.constraints.Digits;
import jakarta.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@EqualsAndHashCode(callSuper = false)
@NoArgsConstructor
@Getter
@Setter
@ToString
public class MpInductanceFormData extends MpFormData {

    /**
     * Must be non-null, between 0.1 and 25 inclusive, with at most 2 integer and 4 fraction
     * digits, so 12.3456 passes while 25.0001 fails.
     */
    @NotNull(message = "Value cannot be null")
    @DecimalMin(value = "0.1", message = "Value must be greater than 0.1")
    @DecimalMax(value = "25", message = "Value must be less than 25")
    @Digits(integer = 2, fraction = 4, message = "Value must have 2 digit and 4 decimals")
    private Double value;

}
