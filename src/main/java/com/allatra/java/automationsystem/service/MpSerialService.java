/*
 * Finds devices on the machine's serial ports and exchanges request/reply frames with them through
 * jSerialComm. getCommPorts opens each system port in turn, sends a broadcast read and keeps the
 * ports whose reply carries the response op, taking the first value byte as the device id.
 * setSelectedCommPort stores one port and id and opens that port. read and write build a frame DTO
 * and hand it to writeAndRead, which converts it to bytes, sends it, gathers the reply, checks it
 * and converts it back. The selected port and id are shared state: whenever both are set,
 * writeAndRead reopens the selected port if it has closed, even when the frame goes to a different
 * port.
 */
package com.allatra.java.automationsystem.service;

import static com.allatra.java.automationsystem.constants.MpPlotConstants.BROADCAST_ID;
import static com.allatra.java.automationsystem.constants.MpPlotConstants.COM_PORT_REQUEST_OP;
import static com.allatra.java.automationsystem.constants.MpPlotConstants.COM_PORT_RESPONSE_OP;

import com.fazecast.jSerialComm.SerialPort;
import com.fazecast.jSerialComm.SerialPortDataListener;
import com.fazecast.jSerialComm.SerialPortEvent;
import com.allatra.java.automationsystem.converter.MpPlotConverter;
import com.allatra.java.automationsystem.dto.MpCommPortDto;
import com.allatra.java.automationsystem.dto.MpPlotDto;
import com.allatra.java.automationsystem.dto.MpReadPlotDto;
import com.allatra.java.automationsystem.dto.MpWritePlotDto;
import com.allatra.java.automationsystem.entity.MpPlotEntity;
import com.allatra.java.automationsystem.enumeration.MpNumberType;
import com.allatra.java.automationsystem.enumeration.MpOperation;
import com.allatra.java.automationsystem.util.MpPlotUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;
import org.springframework.web.server.ResponseStatusException;

@Service
public class MpSerialService {

    private static final Logger logger = LoggerFactory.getLogger(MpSerialService.class);

    private final MpPlotConverter plotConverter;

    /**
     * Passed to setComPortTimeouts as the read timeout; with semi-blocking reads this is how long
     * a readBytes call waits for the first byte.
     */
    private final int readTimeout;
    private final int writeTimeout;
    /**
     * Used as the baud rate when a port is opened in connect.
     */
    private final int writeBandwidth;
    /**
     * When true, the scan stops at the first port that answers, so the result has at most one
     * entry.
     */
    private final boolean breakWhenFirstPortFound;

    /**
     * Null until setSelectedCommPort finds a port by name; getCommPorts closes it and sets it back
     * to null.
     */
    @Getter
    private SerialPort selectedCommPort;

    /**
     * Device id paired with the selected port; writeAndRead only reconnects when both this and the
     * port are set.
     */
    @Getter
    @Setter
    private Byte selectedId;

    public MpSerialService(MpPlotConverter plotConverter,
                           @Value("${serial.read-timeout}") int readTimeout,
                           @Value("${serial.write-timeout}") int writeTimeout,
                           @Value("${serial.write-bandwidth}") int writeBandwidth,
                           @Value("${serial.break-when-first-port-found}") boolean breakWhenFirstPortFound) {
        this.plotConverter = plotConverter;
        this.readTimeout = readTimeout;
        this.writeTimeout = writeTimeout;
        this.writeBandwidth = writeBandwidth;
        this.breakWhenFirstPortFound = breakWhenFirstPortFound;
    }

    public List<MpCommPortDto> getCommPorts() {
        List<MpCommPortDto> responseList = new ArrayList<>();
        // Scanning forgets the selected port, so a port must be selected again after each scan
        // before writeAndRead will reopen it.
        if (selectedCommPort != null) {
            selectedCommPort.closePort();
            selectedCommPort = null;
        }
        SerialPort[] commPorts = SerialPort.getCommPorts();
        for (SerialPort currCommPort : commPorts) {
            connect(currCommPort);
            logger.info("Sending testing message {}", currCommPort.getSystemPortName());
            MpReadPlotDto readPlot = new MpReadPlotDto();
            readPlot.setId(BROADCAST_ID);
            readPlot.setVariable(COM_PORT_REQUEST_OP);
            // Starts as an empty DTO with a null variable, so a port that throws below fails the
            // check that follows.
            MpPlotDto plot = new MpPlotDto();
            try {
                // read throws ResponseStatusException on an empty reply, a bad checksum or a frame
                // the converter rejects; any exception only marks this port as silent.
                plot = read(currCommPort, readPlot);
            } catch (Exception e) {
                logger.info("No response. Skipping port {}", currCommPort.getSystemPortName());
            }
            // A port counts as found only if the reply's variable equals the response op and has
            // at least one value byte, which becomes the device id.
            if (plot.getVariable() != null && plot.getVariable() == COM_PORT_RESPONSE_OP && plot.getValBytes() != null && plot.getValBytes().length > 0) {
                MpCommPortDto responseListItem = new MpCommPortDto();
                responseListItem.setCommPort(currCommPort.getSystemPortName());
                responseListItem.setId(plot.getValBytes()[0]);
                responseList.add(responseListItem);
            }
            // Each port is closed after probing, including ports that answered, so none stays open
            // after the scan.
            currCommPort.removeDataListener();
            currCommPort.closePort();
            if (breakWhenFirstPortFound && !responseList.isEmpty()) {
                logger.info("Port found - finishing loop");
                break;
            }
        }
        return responseList;
    }

    /**
     * Removes any earlier listener first, so each port holds at most one disconnect listener; that
     * listener closes the port, and reconnectSelectedCommPort later reopens it.
     */
    private void connect(SerialPort commPort) {
        commPort.removeDataListener();
        commPort.addDataListener(new SerialPortDataListener() {
            @Override
            public int getListeningEvents() {
                return SerialPort.LISTENING_EVENT_PORT_DISCONNECTED;
            }

            @Override
            public void serialEvent(SerialPortEvent serialPortEvent) {
                if (serialPortEvent.getEventType() == SerialPort.LISTENING_EVENT_PORT_DISCONNECTED) {
                    logger.warn("Port {} disconnected", commPort.getSystemPortName());
                    commPort.closePort();
                }
            }
        });
        // The port is closed before opening it, so a port that is already open is reset and gets
        // the settings below.
        commPort.closePort();
        commPort.openPort();
        // Eight data bits, one stop bit and no parity, at the configured baud rate.
        commPort.setComPortParameters(writeBandwidth, 8, 1, 0);
        // With semi-blocking reads, readBytes returns as soon as any bytes are available, or
        // returns 0 after the read timeout; writes block for up to the write timeout.
        commPort.setComPortTimeouts(SerialPort.TIMEOUT_READ_SEMI_BLOCKING | SerialPort.TIMEOUT_WRITE_BLOCKING,
                readTimeout,
                writeTimeout);
        logger.info("Connected to {}", commPort.getSystemPortName());
    }

    /**
     * Matches on the system port name; if no port has that name, the selected port and id stay as
     * they were.
     */
    public void setSelectedCommPort(MpCommPortDto selectedCommPort) {
        SerialPort[] commPorts = SerialPort.getCommPorts();
        for (SerialPort commPort : commPorts) {
            if (commPort.getSystemPortName().equals(selectedCommPort.getCommPort())) {
                this.selectedCommPort = commPort;
                this.selectedId = selectedCommPort.getId();
                reconnectSelectedCommPort();
                break;
            }
        }
    }

    /**
     * Needs a selected port; the port is only reopened when it is closed, for example after the
     * disconnect listener closed it.
     */
    public void reconnectSelectedCommPort() {
        if (!selectedCommPort.isOpen()) {
            logger.info("Trying to reconnect {}", selectedCommPort.getSystemPortName());
            connect(selectedCommPort);
        }
    }

    public MpPlotDto write(SerialPort commPort, MpWritePlotDto writePlot) {
        MpPlotDto plot = new MpPlotDto();
        plot.setId(writePlot.getId());
        plot.setOp(MpOperation.WRITE);
        plot.setVariable(writePlot.getVariable());
        plot.setVal(writePlot.getVal());
        plot.setNumberType(writePlot.getNumberType());
        return writeAndRead(commPort, plot);
    }

    public MpPlotDto read(SerialPort commPort, MpReadPlotDto readPlot) {
        MpPlotDto plot = new MpPlotDto();
        plot.setId(readPlot.getId());
        plot.setOp(MpOperation.READ);
        plot.setVariable(readPlot.getVariable());
        // Read frames still carry a value field; when none is given, "0x00" is used for HEX and
        // "0" otherwise, so the converter gets a number in the right format.
        if (StringUtils.isNotBlank(readPlot.getVal())) {
            plot.setVal(readPlot.getVal());
        } else if (MpNumberType.HEX.equals(readPlot.getNumberType())) {
            plot.setVal("0x00");
        } else {
            plot.setVal("0");
        }
        plot.setNumberType(readPlot.getNumberType());
        return writeAndRead(commPort, plot);
    }

    private MpPlotDto writeAndRead(SerialPort commPort, MpPlotDto plot) {
        MpPlotEntity entity = plotConverter.dtoToEntity(plot);
        // A null entity means the value text could not be encoded for its number type.
        if (entity == null) {
            throw new ResponseStatusException(HttpStatus.BAD_REQUEST, "Invalid number format");
        }
        if (logger.isInfoEnabled()) {
            logger.info("SEND: {}", MpPlotUtils.printByteArray(entity.getPlot()));
        }
        if (selectedCommPort != null && selectedId != null) {
            reconnectSelectedCommPort();
        }
        if (logger.isDebugEnabled()) {
            logger.debug("BEFORE flushIOBuffers");
        }
        // Discards stale bytes, so only the reply to this frame is read.
        commPort.flushIOBuffers();
        if (logger.isDebugEnabled()) {
            logger.debug("BEFORE commPort.writeBytes");
        }
        commPort.writeBytes(entity.getPlot(), entity.getPlot().length);
        List<Byte> result = new ArrayList<>();
        byte[] buffer = new byte[1024];
        int read;
        // Keeps reading until a call returns no bytes; for example, replies arriving as 6 bytes
        // and then 3 bytes take three reads, with the last one ending after one read timeout of
        // silence.
        do {
            if (logger.isDebugEnabled()) {
                logger.debug("BEFORE commPort.readBytes");
            }
            read = commPort.readBytes(buffer, buffer.length);
            // A negative count means a port error; it is skipped, and because it is not positive
            // it also ends the loop.
            if (read >= 0) {
                for (byte b : Arrays.copyOfRange(buffer, 0, read)) {
                    result.add(b);
                }
            }
        } while (read > 0);
        byte[] data = ArrayUtils.toPrimitive(result.toArray(new Byte[0]));
        if (logger.isInfoEnabled()) {
            logger.info("RECEIVE: {}", MpPlotUtils.printByteArray(data));
        }
        if (data != null && data.length != 0) {
            // drop leading bytes until the response starts with the same byte as the sent frame
            while (data.length > 0 && data[0] != entity.getPlot()[0]) {
                // For example, if the reply is two stray bytes followed by a frame whose first
                // byte equals the sent frame's first byte, two bytes are dropped; if no byte
                // matches, data ends up empty and the checksum check below fails.
                data = Arrays.copyOfRange(data, 1, data.length);
            }
            if (logger.isInfoEnabled()) {
                logger.info("RECEIVE AFTER FIX: {}", MpPlotUtils.printByteArray(data));
            }
            if (!MpPlotUtils.isCheckSumValid(data)) {
                logger.error("Bad checksum");
                throw new ResponseStatusException(HttpStatus.INTERNAL_SERVER_ERROR, "Bad checksum");
            }
            // The entity keeps the sent frame's fields until its bytes are replaced with the
            // reply, so entityToDto decodes the device's answer.
            entity.setPlot(data);
            commPort.flushIOBuffers();
            return plotConverter.entityToDto(entity);
        } else {
            logger.error("Empty plot - possible timeout");
            throw new ResponseStatusException(HttpStatus.INTERNAL_SERVER_ERROR, "Empty plot - possible timeout");
        }
    }

}
