package com.allatra.java.automationsystem.formdata;

import jakarta.validation.constraints.DecimalMin;
import jakarta.validation.constraints.Digits;
import jakarta.validation.constraints.Max;
import jakarta.validation.constraints.NotNull;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

// Classe que contém todos os dados do formulário para acionamento do motor por corrente.
@Data
@EqualsAndHashCode(callSuper = false)
@ToString
@NoArgsConstructor
public class MpNormalCurrentFormData extends MpFormData {

    // Corrente normal em Ampere [A]
    @NotNull(message = "Value cannot be null")
    @DecimalMin(value = "0.1", message = "Value must be greater than 0.1")
    @Max(value = 8L, message = "Value must be less than 8")
    @Digits(integer = 1, fraction = 4, message = "Value must have 1 digit and 4 decimals")
    private Double value;

}
