/*
 * Form data wrapping an MpLabellingDirection and translating it to and from its integer code, as
 * the MpIntEnumFormData contract asks.
 */
package com.allatra.java.automationsystem.formdata;

import com.allatra.java.automationsystem.enumeration.MpLabellingDirection;

import jakarta.validation.constraints.NotNull;

import java.util.Arrays;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@EqualsAndHashCode(callSuper = false)
@ToString
@NoArgsConstructor
public class MpLabellingDirectionFormData extends MpIntEnumFormData {

    @NotNull(message = "Value cannot be null")
    private MpLabellingDirection value;

    @Override
    public int getCodeFromValue() {
        // Needs value to be set: with null this dereference throws NullPointerException.
        return value.getCode();
    }

    @Override
    public void setValueFromCode(int code) {
        // Takes the first constant whose code matches; an unknown code leaves value null, so a
        // later validation fails on NotNull.
        value = Arrays.stream(MpLabellingDirection.values()).filter(o -> o.getCode() == code).findFirst().orElse(null);
    }

}
