/*
 * Checks that the start page finds the drive on the mocked port and that choosing it updates the
 * serial service.
 */
package com.allatra.java.automationsystem.controller;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;

import com.allatra.java.automationsystem.MpDriveTest;

import org.junit.jupiter.api.Test;
import org.springframework.security.test.context.support.WithMockUser;

@WithMockUser
class MpMainControllerTest extends MpDriveTest {

    @Test
    void findsTheDriveAndSelectsItsPort() throws Exception {
        // Answers every frame, whatever it asks, as a READ of variable 0 with 7 in its first value
        // byte, so the scan reports one drive with id 7.
        responder = request -> frame(request[0], READ, 0, 7, 0, 0, 0);

        mvc.perform(get("/"))
                .andExpect(shows("ttyMP0 (id 7)"));
        // The scan's first frame is a READ of variable 0 whose id byte is the character '0', which
        // is 48.
        assertArrayEquals(frame('0', READ, 0, 0, 0, 0, 0), sent.get(0));

        // The choice arrives as JSON text naming the port and id, and a valid choice redirects to
        // the settings page.
        mvc.perform(post("/").with(csrf()).param("commPort", "{\"commPort\":\"ttyMP0\",\"id\":7}"))
                .andExpect(redirectedUrl("/settings"));
        // assertSame shows the service kept the very port object that getCommPorts returned.
        assertSame(port, serialService.getSelectedCommPort());
        assertEquals((byte) 7, serialService.getSelectedId());
    }
}
