/*
 * Writes the digital outputs and reads analog input 1.
 */
package com.allatra.java.automationsystem.controller;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import com.allatra.java.automationsystem.MpDriveTest;

import org.junit.jupiter.api.Test;
import org.springframework.security.test.context.support.WithMockUser;

@WithMockUser
class MpIoControllerTest extends MpDriveTest {

    @Test
    void writesDigitalOutputsAndReadsAnAnalogInput() throws Exception {
        submit("/io/others/saveDigitalOutputs", "operation", "WRITE", "value1", "true", "value3", "true").andExpect(shows("Saved"));
        // Checked outputs 1 and 3 set value bytes 0 and 2 to 1; outputs that are not sent stay 0.
        assertArrayEquals(frame(1, WRITE, 110, 1, 0, 1, 0), sent.get(0));

        // 0xD2, 0x04 read low byte first is 0x04D2 = 1234, shown as the Double 1234.0.
        table.put((byte) 102, new byte[]{(byte) 0xD2, 0x04, 0, 0});
        submit("/io/others/saveAnalogInput1").andExpect(shows("value=\"1234.0\""));
    }
}
