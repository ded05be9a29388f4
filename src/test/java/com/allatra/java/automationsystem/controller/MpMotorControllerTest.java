/*
 * Checks the motor page table and the frame for a normal current write.
 */
package com.allatra.java.automationsystem.controller;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.allatra.java.automationsystem.MpDriveTest;

import org.junit.jupiter.api.Test;
import org.springframework.security.test.context.support.WithMockUser;

@WithMockUser
class MpMotorControllerTest extends MpDriveTest {

    @Test
    void showsTheMotorTableAndWritesNormalCurrent() throws Exception {
        mvc.perform(get("/motor")).andExpect(shows("<th>Normal current (A)</th>")).andExpect(shows("<td>NEMA 17 - 42 mm</td>"));

        submit("/motor/general/saveNormalCurrent", "operation", "WRITE", "value", "2.5").andExpect(shows("Saved"));
        // 2.5 as a float is 0x40200000, written low byte first to variable 28.
        assertArrayEquals(frame(1, WRITE, 28, 0, 0, 0x20, 0x40), sent.get(0));
    }
}
