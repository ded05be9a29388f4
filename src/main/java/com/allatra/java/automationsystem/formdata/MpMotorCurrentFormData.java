package com.allatra.java.automationsystem.formdata;

import jakarta.validation.constraints.DecimalMax;
import jakarta.validation.constraints.DecimalMin;
import jakarta.validation.constraints.Digits;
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
public class MpMotorCurrentFormData extends MpFormData {

    // Corrente do motor
    @NotNull(message = "Value cannot be null")
    @DecimalMin(value = "15", message = "Value must be greater than 15")
    @DecimalMax(value = "100", message = "Value must be less than 100")
    @Digits(integer = 3, fraction = 4, message = "Value must have 3 digit and 4 decimals")
    private Double value;
    
}
