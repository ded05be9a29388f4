/*
 * Round-trips MpPlotConverter between DTOs and eight-byte frames laid out as id, operation,
 * variable, four value bytes and a checksum. Both helpers fix id 1 and variable 44. toEntity
 * always writes, while toDto takes the operation and value bytes and lets MpPlotUtils.addCheckSum
 * set the last byte. Unparsable or oversized values make dtoToEntity return null.
 */
package com.allatra.java.automationsystem.converter;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.allatra.java.automationsystem.dto.MpPlotDto;
import com.allatra.java.automationsystem.entity.MpPlotEntity;
import com.allatra.java.automationsystem.enumeration.MpNumberType;
import com.allatra.java.automationsystem.enumeration.MpOperation;
import com.allatra.java.automationsystem.util.MpPlotUtils;

import org.junit.jupiter.api.Test;

class MpPlotConverterTest {

    private final MpPlotConverter converter = new MpPlotConverter();

    private MpPlotEntity toEntity(String val, MpNumberType numberType) {
        MpPlotDto dto = new MpPlotDto();
        dto.setId((byte) 1);
        dto.setOp(MpOperation.WRITE);
        dto.setVariable((byte) 44);
        dto.setVal(val);
        dto.setNumberType(numberType);
        return converter.dtoToEntity(dto);
    }

    private MpPlotDto toDto(MpNumberType numberType, int op, int... val) {
        MpPlotEntity entity = new MpPlotEntity();
        // Value bytes are placed in the order given, so callers pass INT and FLOAT values least
        // significant byte first.
        byte[] plot = {1, (byte) op, 44, (byte) val[0], (byte) val[1], (byte) val[2], (byte) val[3], 0};
        MpPlotUtils.addCheckSum(plot);
        entity.setPlot(plot);
        entity.setNumberType(numberType);
        return converter.entityToDto(entity);
    }

    @Test
    void framesEachNumberTypeWithTheChecksumLast() {
        // INT 258 is 0x0102 and is written low byte first as 2, 1, 0, 0, and the checksum is
        // 1^16^44^2^1 = 0x3E. FLOAT 1.5 is IEEE 754 0x3FC00000, which is also written low byte
        // first.
        assertArrayEquals(new byte[]{1, 16, 44, 2, 1, 0, 0, 0x3E}, toEntity("258", MpNumberType.INT).getPlot());
        assertArrayEquals(new byte[]{1, 16, 44, 0, 0, (byte) 0xC0, 0x3F, (byte) 0xC2}, toEntity("1.5", MpNumberType.FLOAT).getPlot());
        // HEX keeps the digit order of the text, so 0x01020304 becomes 1, 2, 3, 4. A value wider
        // than four bytes yields null.
        assertArrayEquals(new byte[]{1, 16, 44, 1, 2, 3, 4, 0x39}, toEntity("0x01020304", MpNumberType.HEX).getPlot());
        assertNull(toEntity("1.5", MpNumberType.INT));
        assertNull(toEntity("0x100000000", MpNumberType.HEX));
    }

    @Test
    void valueWithoutNumberTypeIsTakenAsHexThenIntThenFloat() {
        // "0x10" and "16" are the same number but get different types, so the prefix is what
        // selects hex.
        assertEquals(MpNumberType.HEX, toEntity("0x10", null).getNumberType());
        assertEquals(MpNumberType.INT, toEntity("16", null).getNumberType());
        assertEquals(MpNumberType.FLOAT, toEntity("1.6", null).getNumberType());
        assertNull(toEntity("sixteen", null));
    }

    @Test
    void decodesReadRepliesAcknowledgementsAndErrors() {
        assertEquals("-2", toDto(MpNumberType.INT, 32, 0xFE, 0xFF, 0xFF, 0xFF).getVal());
        assertEquals("1.5", toDto(MpNumberType.FLOAT, 32, 0, 0, 0xC0, 0x3F).getVal());
        assertEquals("0X01020304", toDto(MpNumberType.HEX, 32, 1, 2, 3, 4).getVal());
        // A write reply (operation 16) is shown as hex whatever the number type, and value 6 is
        // what isAck accepts.
        assertEquals("0X06000000", toDto(MpNumberType.FLOAT, 16, 6, 0, 0, 0).getVal());
        assertTrue(MpPlotUtils.isAck(toDto(MpNumberType.FLOAT, 16, 6, 0, 0, 0)));

        // Operation 48 decodes to ERROR, and the first value byte becomes the error code. isAck
        // rejects 6 under this operation.
        MpPlotDto error = toDto(MpNumberType.INT, 48, 5, 0, 0, 0);
        assertEquals(MpOperation.ERROR, error.getOp());
        assertEquals("5", error.getVal());
        assertEquals(5, MpPlotUtils.getErrorCode(error));
        assertFalse(MpPlotUtils.isAck(toDto(MpNumberType.INT, 48, 6, 0, 0, 0)));
    }

    @Test
    void checksumIsTheXorOfTheOtherBytes() {
        // 1^32^44 is 13, and ^1^2^3^4 then gives 9, which matches the last byte. Changing a value
        // byte breaks the match.
        byte[] plot = {1, 32, 44, 1, 2, 3, 4, 0x09};
        assertTrue(MpPlotUtils.isCheckSumValid(plot));
        plot[4] = 9;
        assertFalse(MpPlotUtils.isCheckSumValid(plot));
    }
}
