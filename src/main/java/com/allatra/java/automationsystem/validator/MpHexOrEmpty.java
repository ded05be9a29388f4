/*
 * Field-level bean validation constraint, checked at runtime by MpHexOrEmptyValidator, that
 * accepts null, empty or hexadecimal-digit strings; message, groups and payload are the members
 * Jakarta Validation requires.
 */
package com.allatra.java.automationsystem.validator;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = MpHexOrEmptyValidator.class)
public @interface MpHexOrEmpty {
    String message() default "Value must be hexadecimal digits";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
