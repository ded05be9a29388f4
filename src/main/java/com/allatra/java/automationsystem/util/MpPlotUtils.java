/*
 * Static helpers for the device frame format: they turn number text into 4-byte values and back,
 * format bytes for logs, compute the XOR checksum kept in a frame's last byte, and read ack and
 * error replies. Float and int values use little-endian order, while hex values stay big-endian.
 * Text that cannot be parsed gives an empty array instead of an exception.
 */
package com.allatra.java.automationsystem.util;

import com.allatra.java.automationsystem.dto.MpPlotDto;
import com.allatra.java.automationsystem.enumeration.MpOperation;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import org.apache.commons.lang3.math.NumberUtils;

public class MpPlotUtils {

    private MpPlotUtils() {
    }

    public static byte[] get4ByteArrayFromFloat(String s) {
        try {
            Float n = Float.parseFloat(s);
            return ByteBuffer.allocate(4).order(
                    ByteOrder.LITTLE_ENDIAN).putFloat(n).array();
        } catch (NumberFormatException e) {
            return new byte[0];
        }
    }

    public static byte[] get4ByteArrayFromInt(String s) {
        try {
            Integer n = Integer.parseInt(s);
            return ByteBuffer.allocate(4).order(
                    ByteOrder.LITTLE_ENDIAN).putInt(n).array();
        } catch (NumberFormatException e) {
            return new byte[0];
        }
    }

    public static byte[] get4ByteArrayFromHex(String s) {
        try {

            // A "0x" prefix is required in either letter case; decimal text gives an empty array.
            if (!s.toLowerCase().startsWith("0x")) {
                return new byte[0];
            }

            Number n = NumberUtils.createNumber(s);
            // Values above 0xffffffff are rejected; for example, "0x100000000" parses to a Long
            // greater than the limit and gives an empty array.
            if (n instanceof BigInteger || n.longValue() > NumberUtils.createNumber("0xffffffff").longValue()) {
                return new byte[0];
            }
            // Big-endian, unlike the float and int encoders: "0x1A" gives 00 00 00 1A, and
            // "0xffffffff" has an int value of -1 and gives FF FF FF FF.
            return ByteBuffer.allocate(4).putInt(n.intValue()).array();
        } catch (NumberFormatException e) {
            return new byte[0];
        }
    }

    public static String printByteArray(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Each byte is written as "0x" plus two uppercase hex digits and a space; for example,
            // the byte -1 prints as "0xFF ".
            sb.append("0x").append(String.format("%02X ", b));
        }
        return sb.toString();
    }

    public static float getFloatFrom4ByteArray(byte[] bytes) {
        return ByteBuffer.wrap(bytes).order(
                ByteOrder.LITTLE_ENDIAN).getFloat();
    }

    public static int getIntFrom4ByteArray(byte[] bytes) {
        return ByteBuffer.wrap(bytes).order(
                ByteOrder.LITTLE_ENDIAN).getInt();
    }

    /**
     * Writes the bytes in array order after an uppercase "0X"; for example, 00 00 00 1A gives
     * "0X0000001A".
     */
    public static String getHexFrom4ByteArray(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        sb.append("0X");
        for (byte b : bytes) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    public static int getErrorFrom4ByteArray(byte[] bytes) {
        // The first byte is sign-extended, so 0xFF gives -1.
        return bytes[0];
    }

    /**
     * The last byte is overwritten, so callers must reserve it for the checksum; arrays of length
     * 0 or 1 are left as they are.
     */
    public static void addCheckSum(byte[] bytes) {
        if (bytes.length > 1) {
            bytes[bytes.length - 1] = getCheckSum(bytes);
        }
    }

    public static boolean isCheckSumValid(byte[] bytes) {
        // Arrays shorter than two bytes have no data to check and always count as invalid.
        if (bytes.length > 1) {
            byte checksum = getCheckSum(bytes);
            return checksum == bytes[bytes.length - 1];
        }
        return false;
    }

    // XOR of all bytes except the last one, which holds the checksum
    private static byte getCheckSum(byte[] bytes) {
        byte checksum = 0;
        for (int i = 0; i < bytes.length - 1; i++) {
            checksum = (byte) (checksum ^ bytes[i]);
        }
        return checksum;
    }

    public static boolean isAck(MpPlotDto dto) {
        // A reply is an ack when its op is not ERROR and its value bytes are exactly 06 00 00 00.
        return dto.getOp() != MpOperation.ERROR && Arrays.equals(new byte[]{0x06, 0x00, 0x00, 0x00}, dto.getValBytes());
    }

    public static int getErrorCode(MpPlotDto dto) {
        // Returns -1 when there is no DTO, the op is not ERROR or there are no value bytes;
        // otherwise it returns the first value byte, sign-extended.
        if (dto == null) {
            return -1;
        }
        if (dto.getOp() != MpOperation.ERROR) {
            return -1;
        }
        if (dto.getValBytes().length == 0) {
            return -1;
        }
        return dto.getValBytes()[0];
    }

}
