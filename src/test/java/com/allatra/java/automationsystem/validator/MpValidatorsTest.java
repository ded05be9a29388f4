/*
 * Calls the two string validators directly, passing a null context. MpNumericValidator takes
 * signed integers, dot decimals and 0x hex, but not a comma decimal or null.
 */
package com.allatra.java.automationsystem.validator;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class MpValidatorsTest {

    @Test
    void numericTakesIntegersDecimalsAndHex() {
        MpNumericValidator validator = new MpNumericValidator();
        assertTrue(validator.isValid("-12", null));
        assertTrue(validator.isValid("1.5", null));
        assertTrue(validator.isValid("0x1F", null));
        assertFalse(validator.isValid("1,5", null));
        assertFalse(validator.isValid(null, null));
    }

    @Test
    void hexOrEmptyTakesHexDigitsOnlyOrNothing() {
        // Null and "" both pass. Otherwise only bare hex digits of either case pass, so the 0x
        // prefix fails.
        MpHexOrEmptyValidator validator = new MpHexOrEmptyValidator();
        assertTrue(validator.isValid("", null));
        assertTrue(validator.isValid(null, null));
        assertTrue(validator.isValid("12abEF", null));
        assertFalse(validator.isValid("0x12", null));
        assertFalse(validator.isValid("12G", null));
    }
}
