/*
 * Writes the pulse and direction input type and reads it back.
 */
package com.allatra.java.automationsystem.controller;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import com.allatra.java.automationsystem.MpDriveTest;

import org.junit.jupiter.api.Test;
import org.springframework.security.test.context.support.WithMockUser;

@WithMockUser
class MpPulseDirControllerTest extends MpDriveTest {

    @Test
    void writesAndReadsBackTheInputType() throws Exception {
        submit("/pulseDir/main/saveInputType", "operation", "WRITE", "value", "PNP").andExpect(shows("Saved"));
        // PNP goes out as code 1 on variable 94; the READ then finds 1 in table, and the page
        // marks PNP selected.
        assertArrayEquals(frame(1, WRITE, 94, 1, 0, 0, 0), sent.get(0));

        submit("/pulseDir/main/saveInputType", "operation", "READ").andExpect(shows("value=\"PNP\" selected=\"selected\""));
    }
}
