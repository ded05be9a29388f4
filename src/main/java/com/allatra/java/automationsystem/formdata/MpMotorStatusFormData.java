package com.allatra.java.automationsystem.formdata;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

// Classe que contém os dados de status do motor.
@Data
@EqualsAndHashCode(callSuper = false)
@ToString
@NoArgsConstructor
public class MpMotorStatusFormData extends MpFormData {

    // Motor em movimento
    private Boolean movement;

    // Motor com parâmetros válidos
    private Boolean parametersOk;

    // Motor em velocidade máxima
    private Boolean maxSpeed;

    // Corrente no Motor acima do valor máximo
    private Boolean overcurrent;

    // Motor em curto-circuito
    private Boolean shortCircuit;

    // Motor em circuito aberto
    private Boolean openCircuit;

}
