/*
 * Converts between MpPlotDto and MpPlotEntity, whose plot is a byte frame. dtoToEntity turns the
 * DTO's value string into bytes, following the DTO's number type or, when the type is none of HEX,
 * INT or FLOAT, trying hex, then int, then float. It then builds the frame through dtoToByteArray.
 * entityToDto reverses this: it copies the header bytes and the value bytes that sit between the
 * header and the final byte. It then decodes the value according to the operation and the entity's
 * stored number type.
 */
package com.allatra.java.automationsystem.converter;

import com.allatra.java.automationsystem.dto.MpPlotDto;
import com.allatra.java.automationsystem.entity.MpPlotEntity;
import com.allatra.java.automationsystem.enumeration.MpNumberType;
import com.allatra.java.automationsystem.enumeration.MpOperation;
import com.allatra.java.automationsystem.util.MpPlotUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class MpPlotConverter {
    private static final Logger logger = LoggerFactory.getLogger(MpPlotConverter.class);

    /**
     * Returns null when an explicit HEX, INT or FLOAT conversion gives null or an empty array; in
     * that case no other type is tried, unlike the final branch.
     */
    public MpPlotEntity dtoToEntity(MpPlotDto dto){
        MpPlotEntity entity = new MpPlotEntity();
        entity.setNumberType(dto.getNumberType());
        byte[] val;
        // A null number type fails every equals check here and ends in the auto-detect branch.
        if(MpNumberType.HEX.equals(entity.getNumberType())){
            val = MpPlotUtils.get4ByteArrayFromHex(dto.getVal());
            if(val != null && val.length > 0){
                entity.setPlot(dtoToByteArray(dto, val));
                return entity;
            }
        }else if(MpNumberType.INT.equals(entity.getNumberType())){
            val = MpPlotUtils.get4ByteArrayFromInt(dto.getVal());
            if(val != null && val.length > 0){
                entity.setPlot(dtoToByteArray(dto, val));
                entity.setNumberType(MpNumberType.INT);
                return entity;
            }
        }else if(MpNumberType.FLOAT.equals(entity.getNumberType())){
            val = MpPlotUtils.get4ByteArrayFromFloat(dto.getVal());
            if(val != null && val.length > 0){
                entity.setPlot(dtoToByteArray(dto, val));
                entity.setNumberType(MpNumberType.FLOAT);
                return entity;
            }
        }else {
            return dtoToEntityAutoVal(dto, entity);
        }
        return null;
    }

    /**
     * Tries hex first, then int, then float, and overwrites the number type with whichever first
     * gives a non-empty array. A string the hex parser accepts is therefore stored as HEX even if
     * it would also parse as int.
     */
    private MpPlotEntity dtoToEntityAutoVal(MpPlotDto dto, MpPlotEntity entity){
        byte[] val = MpPlotUtils.get4ByteArrayFromHex(dto.getVal());
        if(val != null && val.length > 0){
            entity.setPlot(dtoToByteArray(dto, val));
            entity.setNumberType(MpNumberType.HEX);
            return entity;
        }
        val = MpPlotUtils.get4ByteArrayFromInt(dto.getVal());
        if(val != null && val.length > 0){
            entity.setPlot(dtoToByteArray(dto, val));
            entity.setNumberType(MpNumberType.INT);
            return entity;
        }
        val = MpPlotUtils.get4ByteArrayFromFloat(dto.getVal());
        if(val != null && val.length > 0){
            entity.setPlot(dtoToByteArray(dto, val));
            entity.setNumberType(MpNumberType.FLOAT);
            return entity;
        }
        // Null when none of the three parsers gives a non-empty array.
        return null;
    }

    // Frame layout: id, operation code, variable, value bytes, then one trailing byte for the checksum
    private byte[] dtoToByteArray(MpPlotDto dto, byte[] val){
        // Three header bytes plus the value plus one checksum byte; a 4-byte value gives an 8-byte
        // frame, with the value at indexes 3 to 6 and the checksum at index 7.
        byte[] bytes = new byte[4 + val.length];
        bytes[0] = dto.getId();
        // Only the low 8 bits of the operation code survive the cast.
        bytes[1] = (byte)dto.getOp().getCode();
        bytes[2] = dto.getVariable();
        for (int i = 0; i < val.length; i++) {
            bytes[3 + i] = val[i];
        }
        MpPlotUtils.addCheckSum(bytes);
        return bytes;
    }

    /**
     * Expects a plot of at least four bytes; a shorter one makes the data array size negative and
     * throws.
     */
    public MpPlotDto entityToDto(MpPlotEntity entity){
        MpPlotDto dto = new MpPlotDto();
        dto.setId(entity.getPlot()[0]);
        dto.setOp(MpOperation.valueOfCode(entity.getPlot()[1]));
        dto.setVariable(entity.getPlot()[2]);
        // The value length is the frame minus the three header bytes and the trailing checksum
        // byte. The loop copies indexes 3 through length-2, so an 8-byte plot yields data from
        // indexes 3 to 6.
        byte[] data = new byte[entity.getPlot().length - 4];
        float numberF;
        int numberI;
        String numberStr;
        for(int i=3; i<(entity.getPlot().length-1); i++){
            data[i-3] = entity.getPlot()[i];
        }
        dto.setValBytes(data);
        // An operation code that maps to no constant is handled like ERROR and decoded as an error
        // number.
        if(dto.getOp() == null || dto.getOp() == MpOperation.ERROR){
            numberI = MpPlotUtils.getErrorFrom4ByteArray(data);
            logger.info("RECEIVE VALUE ERROR: {}", numberI);
            dto.setVal(Integer.toString(numberI));
        } else {
            MpNumberType numberType = entity.getNumberType();
            // Acknowledged writes are rendered as hex whatever the stored number type is.
            if(dto.getOp() == MpOperation.WRITE && MpPlotUtils.isAck(dto)){
                numberStr = MpPlotUtils.getHexFrom4ByteArray(data);
                logger.info("RECEIVE VALUE ACK");
                dto.setVal(numberStr);
            } else {
                if(numberType == MpNumberType.FLOAT){
                    numberF = MpPlotUtils.getFloatFrom4ByteArray(data);
                    logger.info("RECEIVE VALUE FLOAT: {}", numberF);
                    dto.setVal(Float.toString(numberF));
                } else if(numberType == MpNumberType.INT){
                    numberI = MpPlotUtils.getIntFrom4ByteArray(data);
                    logger.info("RECEIVE VALUE INT: {}", numberI);
                    dto.setVal(Integer.toString(numberI));
                } else {
                    // Both HEX and a null number type end up here.
                    numberStr = MpPlotUtils.getHexFrom4ByteArray(data);
                    logger.info("RECEIVE VALUE HEX: {}", numberStr);
                    dto.setVal(numberStr);
                }
            }
        }
        return dto;
    }
}
