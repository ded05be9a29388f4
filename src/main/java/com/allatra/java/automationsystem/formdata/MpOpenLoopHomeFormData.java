package com.allatra.java.automationsystem.formdata;

import jakarta.validation.constraints.Max;
import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotNull;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

// Classe que contém todos os dados do formulário para o homing em malha aberta.
@Data
@EqualsAndHashCode(callSuper = false)
@ToString
@NoArgsConstructor
public class MpOpenLoopHomeFormData extends MpFormData {

    // Passos a executar.
    @NotNull(message = "Steps cannot be null")
    @Min(value = 0, message = "Steps must be greater than 0")
    @Max(value = 1000000, message = "Steps must be less than 1000000")
    private Integer steps = null;

    // Passos da rampa.
    @NotNull(message = "Steps ramp cannot be null")
    @Min(value = 0, message = "Steps ramp must be greater than 0")
    @Max(value = 1000000, message = "Steps ramp must be less than 1000000")
    private Integer stepsRamp = null;

    // Parâmetro para a execução ou não do homing.
    @NotNull(message = "Check cannot be null")
    private boolean check = false;

}
