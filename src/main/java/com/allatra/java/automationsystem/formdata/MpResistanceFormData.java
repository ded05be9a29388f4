package com.allatra.java.automationsystem.formdata;

import jakarta.validation.constraints.DecimalMax;
import jakarta.validation.constraints.DecimalMin;
import jakarta.validation.constraints.Digits;
import jakarta.validation.constraints.NotNull;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

// Classe que contém todos os dados do formulário de resistência.
@Data
@EqualsAndHashCode(callSuper = false)
@ToString
@NoArgsConstructor
public class MpResistanceFormData extends MpFormData {

    // Resistência em Ohms [R]
    @NotNull(message = "Value cannot be null")
    @DecimalMin(value = "0.001", message = "Value must be greater than 0.001")
    @DecimalMax(value = "10", message = "Value must be less than 10")
    @Digits(integer = 2, fraction = 4, message = "Value must have 2 digit and 4 decimals")
    private Double value;

}
