package com.allatra.java.automationsystem.formdata;

import com.allatra.java.automationsystem.validator.MpHexOrEmpty;

import jakarta.validation.constraints.Size;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

// Classe que contém todos os dados do formulário de configuração do modo de operação do equipamento para o nível dois de usuário.
@Data
@EqualsAndHashCode(callSuper = false)
@ToString
@NoArgsConstructor
public class MpOperationModeUser2FormData extends MpOperationModeUser1FormData {

    @MpHexOrEmpty
    @Size(max = 6)
    private String activationKey;
    
}
