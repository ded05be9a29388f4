/*
 * Drives the serial-movement pages through MockMvc against the simulated drive from MpDriveTest,
 * checking both the rendered page and the raw frames recorded in sent. A write is followed by a
 * read of the same page, so the form must be refilled from what the drive returns rather than from
 * the request.
 */
package com.allatra.java.automationsystem.controller;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.allatra.java.automationsystem.MpDriveTest;

import org.junit.jupiter.api.Test;
import org.springframework.security.test.context.support.WithMockUser;

@WithMockUser
class MpSerialControllerTest extends MpDriveTest {

    @Test
    void startsInStepsAndReadsBackTheHomeCheck() throws Exception {
        // START in STEPS mode must leave as a single write frame to variable 90 with value 1,
        // addressed to drive 1.
        submit("/serial/movement/saveStartStop", "type", "STEPS", "action", "START").andExpect(shows("Saved"));
        assertArrayEquals(frame(1, WRITE, 90, 1, 0, 0, 0), sent.get(0));

        submit("/serial/movement/saveHome1", "operation", "WRITE", "steps", "10", "stepsRamp", "5", "check", "true")
                .andExpect(shows("Saved"));
        submit("/serial/movement/saveHome1", "operation", "READ")
                .andExpect(shows("value=\"10\"")).andExpect(shows("checked=\"checked\""));
    }

    @Test
    void startStopWithoutTypeShowsTheErrorAndTrackReadShowsTheDrivesTrack() throws Exception {
        submit("/serial/movement/saveStartStop", "type", "", "action", "START").andExpect(shows("Value cannot be null"));
        submit("/serial/movement/saveStartStop", "type", "", "action", "STOP").andExpect(shows("Value cannot be null"));
        // Both rejected requests stop before the port, so no frame may be recorded.
        assertEquals(0, sent.size());

        submit("/serial/movement/saveTrack", "operation", "WRITE", "value", "ID_2").andExpect(shows("Saved"));
        // The read submits ID_0, yet ID_2 must be selected, which proves the read replaces the
        // form value with the drive's value.
        submit("/serial/movement/saveTrack", "operation", "READ", "value", "ID_0")
                .andExpect(shows("<option value=\"ID_2\" selected=\"selected\">")).andExpect(shows("Saved"));
    }
}
