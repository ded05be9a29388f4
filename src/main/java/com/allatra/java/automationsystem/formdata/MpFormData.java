/*
 * Base form data carrying the operation to perform, which defaults to READ and must not be null
 * under bean validation.
 */
package com.allatra.java.automationsystem.formdata;

import com.allatra.java.automationsystem.enumeration.MpOperation;

import jakarta.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@EqualsAndHashCode
public class MpFormData {
    
    @NotNull(message = "Operation cannot be null")
    private MpOperation operation = MpOperation.READ;

}
