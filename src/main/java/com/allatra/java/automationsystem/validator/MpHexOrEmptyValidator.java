/*
 * Checks String fields annotated with MpHexOrEmpty.
 */
package com.allatra.java.automationsystem.validator;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import org.apache.commons.lang3.StringUtils;

public class MpHexOrEmptyValidator implements ConstraintValidator<MpHexOrEmpty, String> {

    @Override
    public boolean isValid(String value, ConstraintValidatorContext context) {
        // Null and empty pass; otherwise every character must be 0-9 or a-f in either case, so
        // "1aF" passes but "0x1a" fails.
        return StringUtils.isEmpty(value) || value.matches("[0-9a-fA-F]+");
    }
}
