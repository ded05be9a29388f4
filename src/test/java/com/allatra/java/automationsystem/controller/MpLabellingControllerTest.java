/*
 * Checks the exact frames for a ramp time write and a curve type write, then reads the curve type
 * back.
 */
package com.allatra.java.automationsystem.controller;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import com.allatra.java.automationsystem.MpDriveTest;

import org.junit.jupiter.api.Test;
import org.springframework.security.test.context.support.WithMockUser;

@WithMockUser
class MpLabellingControllerTest extends MpDriveTest {

    @Test
    void writesRampTimeAndCurveType() throws Exception {
        submit("/labelling/rampDefinition/saveRampUpTimeCurve0", "operation", "WRITE", "value", "1.5").andExpect(shows("Saved"));
        // 1.5 as a float is 0x3FC00000, so the bytes 0, 0, 0xC0, 0x3F go to variable 0xC8.
        assertArrayEquals(frame(1, WRITE, 0xC8, 0, 0, 0xC0, 0x3F), sent.get(0));

        submit("/labelling/movement/saveCurveType", "operation", "WRITE", "value", "SLOW").andExpect(shows("Saved"));
        // SLOW is written as code 2 to variable 0xD6; the READ below gets that 2 back from table,
        // and the page marks SLOW selected.
        assertArrayEquals(frame(1, WRITE, 0xD6, 2, 0, 0, 0), sent.get(1));
        submit("/labelling/movement/saveCurveType", "operation", "READ").andExpect(shows("value=\"SLOW\" selected=\"selected\""));
    }
}
