/*
 * Tests framing and error reporting in MpSerialService against the port simulated by MpDriveTest,
 * where responder chooses the reply to each request. Failures surface as ResponseStatusException
 * reasons, which the controllers render into the page. Port discovery is tested by replacing the
 * static SerialPort.getCommPorts with a list that also holds a mock port that never answers.
 */
package com.allatra.java.automationsystem.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import com.allatra.java.automationsystem.MpDriveTest;
import com.allatra.java.automationsystem.dto.MpCommPortDto;
import com.allatra.java.automationsystem.dto.MpReadPlotDto;
import com.allatra.java.automationsystem.dto.MpWritePlotDto;
import com.allatra.java.automationsystem.enumeration.MpNumberType;
import com.fazecast.jSerialComm.SerialPort;

import java.util.List;

import org.hamcrest.Matchers;
import org.junit.jupiter.api.Test;
import org.springframework.security.test.context.support.WithMockUser;
import org.springframework.web.server.ResponseStatusException;

@WithMockUser
class MpSerialServiceTest extends MpDriveTest {

    private static MpReadPlotDto readHardwareSerialNumber() {
        MpReadPlotDto dto = new MpReadPlotDto();
        dto.setId((byte) 1);
        dto.setVariable((byte) 1);
        dto.setNumberType(MpNumberType.INT);
        return dto;
    }

    private String readFailure() {
        // Returns only the exception reason, so each case compares its message text.
        return assertThrows(ResponseStatusException.class, () -> serialService.read(port, readHardwareSerialNumber())).getReason();
    }

    @Test
    void dropsBytesBeforeTheReplyId() {
        // The two leading bytes come before the reply id 1 and are discarded. The checksum of the
        // remaining frame is 1^32^1^7 = 39.
        responder = request -> new byte[]{0x55, 0x30, 1, 32, 1, 7, 0, 0, 0, 39};
        assertEquals("7", serialService.read(port, readHardwareSerialNumber()).getVal());
    }

    @Test
    void failsOnBadChecksumNoReplyAndTextThatIsNoNumber() throws Exception {
        // Same frame, but its last byte is 0 instead of 39.
        responder = request -> new byte[]{1, 32, 1, 7, 0, 0, 0, 0};
        assertEquals("Bad checksum", readFailure());

        responder = request -> null;
        assertEquals("Empty plot - possible timeout", readFailure());
        // The page shows the reason HTML-escaped, together with advice to choose the port again.
        submit("/advanced/controller/saveKpc", "operation", "READ")
                .andExpect(shows("Exception: 500 INTERNAL_SERVER_ERROR &quot;Empty plot - possible timeout&quot;"))
                .andExpect(shows("choose the port again"));

        MpWritePlotDto dto = new MpWritePlotDto();
        dto.setId((byte) 1);
        dto.setVariable((byte) 1);
        dto.setVal("twelve");
        // With no number type set, "twelve" fails every parse attempt, and write reports it as a
        // format error.
        assertEquals("Invalid number format",
                assertThrows(ResponseStatusException.class, () -> serialService.write(port, dto)).getReason());
    }

    @Test
    void errorReplyShowsItsCodeAndNoSavedMessage() throws Exception {
        // The reply echoes the request's id and variable with operation ERROR and code 5.
        responder = request -> frame(request[0], ERROR, request[2], 5, 0, 0, 0);
        submit("/advanced/controller/saveKpc", "operation", "WRITE", "value", "0.5")
                .andExpect(shows("Error code 5"))
                .andExpect(content().string(Matchers.not(Matchers.containsString("Saved"))));
    }

    @Test
    void portSearchSkipsAPortThatDoesNotAnswer() {
        SerialPort silent = mock(SerialPort.class);
        when(silent.getSystemPortName()).thenReturn("ttyS0");
        serialPorts.when(SerialPort::getCommPorts).thenReturn(new SerialPort[]{silent, port});

        // The mock has no stubbed replies, so it yields no drive, and only ttyMP0 with drive id 1
        // is returned.
        assertEquals(List.of(new MpCommPortDto("ttyMP0", (byte) 1)), serialService.getCommPorts());
    }
}
