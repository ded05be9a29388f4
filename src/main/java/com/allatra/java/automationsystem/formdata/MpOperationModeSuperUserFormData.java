package com.allatra.java.automationsystem.formdata;

import jakarta.validation.constraints.Max;
import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotNull;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

// Classe que contém todos os dados do formulário de configuração do modo de operação do equipamento para o super usuário.
@Data
@EqualsAndHashCode(callSuper = false)
@ToString
@NoArgsConstructor
public class MpOperationModeSuperUserFormData extends MpOperationModeUser1FormData {

    // PIN
    @NotNull(message = "Value cannot be null")
    @Min(0)
    @Max(999999)
    private Integer pin;

}
