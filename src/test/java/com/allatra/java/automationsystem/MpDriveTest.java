/*
 * Base class for the controller tests: before each test a fresh mock port records every written
 * frame in sent and hands it to responder, and that reply comes back on the following read.
 * Because the default answer keeps written values in table, a WRITE followed by a READ of the same
 * variable round-trips. Subclasses post forms with submit, check page text with shows, and build
 * expected bytes with frame.
 */
package com.allatra.java.automationsystem;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import com.allatra.java.automationsystem.dto.MpCommPortDto;
import com.allatra.java.automationsystem.service.MpSerialService;
import com.allatra.java.automationsystem.util.MpPlotUtils;
import com.fazecast.jSerialComm.SerialPort;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;

import org.hamcrest.Matchers;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.mockito.MockedStatic;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.webmvc.test.autoconfigure.AutoConfigureMockMvc;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.ResultMatcher;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

/**
 * The application on an in-memory database, with jSerialComm's SerialPort replaced at the edge by a mock
 * that answers each written frame like the drive: READ gives the stored value, WRITE stores it and
 * acknowledges. A test may set {@link #responder} to answer otherwise.
 */
@SpringBootTest(properties = "spring.datasource.url=jdbc:h2:mem:automationsystem")
@AutoConfigureMockMvc
public abstract class MpDriveTest {

    /**
     * Operation codes carried in byte 1 of a frame, which answer and the tests compare against.
     */
    protected static final int READ = 32;
    protected static final int WRITE = 16;
    protected static final int ERROR = 48;

    @Autowired
    protected MockMvc mvc;

    @Autowired
    protected MpSerialService serialService;

    protected SerialPort port;
    /**
     * Every frame written, in order, each as a copy; JUnit makes a new instance per test, so
     * sent.get(0) is always that test's first frame.
     */
    protected final List<byte[]> sent = new ArrayList<>();
    /**
     * Maps a variable number to its four value bytes as last written, low byte first as the tests
     * read them; tests seed it to script a READ.
     */
    protected final Map<Byte, byte[]> table = new HashMap<>();
    protected UnaryOperator<byte[]> responder = this::answer;
    protected MockedStatic<SerialPort> serialPorts;
    /**
     * Reply for the next readBytes; it is cleared after one read, so further reads return 0 bytes
     * until another frame is written.
     */
    private byte[] pending;

    @BeforeEach
    void connectDrive() {
        port = mock(SerialPort.class);
        when(port.getSystemPortName()).thenReturn("ttyMP0");
        when(port.writeBytes(any(byte[].class), anyInt())).thenAnswer(call -> {
            // Cloned because the caller may reuse its buffer, which would otherwise change the
            // recorded frame.
            byte[] frame = ((byte[]) call.getArgument(0)).clone();
            sent.add(frame);
            pending = responder.apply(frame);
            return frame.length;
        });
        when(port.readBytes(any(byte[].class), anyInt())).thenAnswer(call -> {
            if (pending == null) {
                return 0;
            }
            // Assumes the caller's buffer holds at least pending.length bytes; otherwise arraycopy
            // throws.
            System.arraycopy(pending, 0, call.getArgument(0), 0, pending.length);
            int read = pending.length;
            pending = null;
            return read;
        });
        // Static mock so that SerialPort.getCommPorts returns only the mock port for the rest of
        // the test.
        serialPorts = mockStatic(SerialPort.class);
        serialPorts.when(SerialPort::getCommPorts).thenReturn(new SerialPort[]{port});
        // Selects that port with id 1, the id the tests expect in byte 0 of the frames they check.
        serialService.setSelectedCommPort(new MpCommPortDto("ttyMP0", (byte) 1));
    }

    @AfterEach
    void disconnectDrive() {
        // A static mock stays registered on the thread until it is closed, and an open one makes
        // the next test's mockStatic fail.
        serialPorts.close();
    }

    /**
     * Echoes the request's id and variable; a WRITE stores bytes 3 to 6 and is acknowledged with 6
     * in the first value byte, while a READ returns the stored bytes.
     */
    private byte[] answer(byte[] request) {
        byte variable = request[2];
        if (request[1] == WRITE) {
            table.put(variable, Arrays.copyOfRange(request, 3, 7));
            return frame(request[0], WRITE, variable, 6, 0, 0, 0);
        }
        // Variable 0 always reads as 1, and a variable never written reads as four zero bytes.
        byte[] val = variable == 0 ? new byte[]{1, 0, 0, 0} : table.getOrDefault(variable, new byte[4]);
        return frame(request[0], READ, variable, val[0], val[1], val[2], val[3]);
    }

    /** Posts a form to the url, with the CSRF token and the name / value pairs given. */
    protected ResultActions submit(String url, String... params) throws Exception {
        MockHttpServletRequestBuilder request = MockMvcRequestBuilders.post(url).with(csrf());
        // params alternate name and value, so an odd count throws ArrayIndexOutOfBoundsException
        // on the last name.
        for (int i = 0; i < params.length; i += 2) {
            request.param(params[i], params[i + 1]);
        }
        return mvc.perform(request);
    }

    protected static ResultMatcher shows(String text) {
        // Passes when the body contains the text anywhere, for example value="12345" inside an
        // input tag.
        return content().string(Matchers.containsString(text));
    }

    /** An 8-byte frame: id, operation, variable, 4 value bytes and the XOR checksum. */
    protected static byte[] frame(int id, int operation, int variable, int... val) {
        // val needs at least four entries; extra entries are ignored, and each int is cut to its
        // low byte, so 0xD2 is stored as (byte) -46.
        byte[] frame = new byte[8];
        frame[0] = (byte) id;
        frame[1] = (byte) operation;
        frame[2] = (byte) variable;
        for (int i = 0; i < 4; i++) {
            frame[3 + i] = (byte) val[i];
        }
        // Added only after all seven earlier bytes are set, so the checksum covers their final
        // values.
        MpPlotUtils.addCheckSum(frame);
        return frame;
    }
}
