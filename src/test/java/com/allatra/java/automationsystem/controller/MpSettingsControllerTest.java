/*
 * Checks how the settings pages encode values into write frames: the drive id, the operation mode
 * code, and the key or pin packed into the value bytes after it. Later requests use the identifier
 * written earlier, so the order of frames in sent matters.
 */
package com.allatra.java.automationsystem.controller;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.allatra.java.automationsystem.MpDriveTest;

import org.junit.jupiter.api.Test;
import org.springframework.security.test.context.support.WithMockUser;

@WithMockUser
class MpSettingsControllerTest extends MpDriveTest {

    @Test
    void newIdentifierAndOperationModeAreWritten() throws Exception {
        submit("/settings/controller/saveNewIdentifier", "operation", "WRITE", "value", "2").andExpect(shows("Saved"));
        assertArrayEquals(frame(1, WRITE, 3, 2, 0, 0, 0), sent.get(0));
        submit("/settings/controller/saveNewIdentifier", "operation", "READ").andExpect(shows("value=\"2\""));
        // Once the identifier is 2, the read frame is addressed to drive 2, and so is the mode
        // write below.
        assertEquals(2, sent.get(1)[0]);

        submit("/settings/workMode/saveOperationModeUser1", "operation", "WRITE", "value", "LABELLING");
        assertArrayEquals(frame(2, WRITE, 6, 4, 0, 0, 0), sent.get(2));
    }

    @Test
    void activationKeyAndPinFollowTheMode() throws Exception {
        submit("/settings/workMode/saveOperationModeUser2", "operation", "WRITE", "value", "LABELLING", "activationKey", "12AB");
        // Key "12AB" is read as hex 0x12AB and stored low byte first after mode 4, giving 0xAB and
        // then 0x12.
        assertArrayEquals(frame(1, WRITE, 6, 4, 0xAB, 0x12, 0), sent.get(0));

        submit("/settings/workMode/saveOperationModeSuperUser", "operation", "WRITE", "value", "SERIAL", "pin", "1234");
        // The pin is decimal: 1234 is 0x04D2, so 0xD2 and then 0x04 follow mode code 1.
        assertArrayEquals(frame(1, WRITE, 6, 1, 0xD2, 0x04, 0), sent.get(1));

        submit("/settings/workMode/saveOperationModeSuperUser", "operation", "WRITE", "value", "SERIAL", "pin", "")
                .andExpect(shows("Value cannot be null"));
        submit("/settings/workMode/saveOperationModeUser2", "operation", "WRITE", "value", "", "activationKey", "")
                .andExpect(shows("Value cannot be null"));
        // Both invalid submissions are refused, leaving only the two earlier frames.
        assertEquals(2, sent.size());
    }
}
