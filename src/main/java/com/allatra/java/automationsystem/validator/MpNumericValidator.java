/*
 * Implements the Bean Validation check for the MpNumeric constraint on String values, passing only
 * text that Commons Lang can parse as a number.
 */
package com.allatra.java.automationsystem.validator;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import org.apache.commons.lang3.math.NumberUtils;

public class MpNumericValidator implements ConstraintValidator<MpNumeric, String> {

    @Override
    public void initialize(MpNumeric constraintAnnotation) {

    }

    @Override
    public boolean isValid(String value, ConstraintValidatorContext context) {
        // A null or empty value fails here, while forms such as hex "0x1F", exponent "1e3" or
        // suffixed "10L" pass.
        return NumberUtils.isCreatable(value);
    }
}
