/*
 * Carries a comm port name and a byte id, both marked NotNull for validation, and can render
 * itself as JSON through one shared ObjectMapper.
 */
package com.allatra.java.automationsystem.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.validation.constraints.NotNull;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class MpCommPortDto {
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    @NotNull private String commPort;
    @NotNull private Byte id;

    /**
     * JsonIgnore keeps Jackson from treating this getter as a json property during serialization.
     * Returns null when serialization fails.
     */
    @JsonIgnore
    public String getJson(){
        try {
            return OBJECT_MAPPER.writeValueAsString(this);
        } catch (JsonProcessingException e) {
            return null;
        }
    }
}
