/*
 * Reads the hardware serial number from the drive and writes Kpc.
 */
package com.allatra.java.automationsystem.controller;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import com.allatra.java.automationsystem.MpDriveTest;

import org.junit.jupiter.api.Test;
import org.springframework.security.test.context.support.WithMockUser;

@WithMockUser
class MpAdvancedControllerTest extends MpDriveTest {

    @Test
    void readsHardwareSerialNumberAndWritesKpc() throws Exception {
        // The bytes 0x39, 0x30, read low byte first, give 0x3039 = 12345, which the page must
        // show.
        table.put((byte) 1, new byte[]{0x39, 0x30, 0, 0});
        submit("/advanced/serialNumber/saveHardware", "operation", "READ").andExpect(shows("value=\"12345\""));

        submit("/advanced/controller/saveKpc", "operation", "WRITE", "value", "0.5").andExpect(shows("Saved"));
        // 0.5 as a float is 0x3F000000, sent low byte first; the index is 1 because the READ was
        // frame 0.
        assertArrayEquals(frame(1, WRITE, 44, 0, 0, 0, 0x3F), sent.get(1));
    }
}
