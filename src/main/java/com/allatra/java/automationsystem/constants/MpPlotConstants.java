/*
 * Collects the byte operation codes and fixed string values used to build serial plots for the
 * device, grouped by function. The groups are communication, basic settings, inputs and outputs,
 * encoders, motion, homing, motor and driver, labelling, and pulse/direction. The class holds only
 * static constants, and its private no-argument constructor keeps it from being instantiated.
 */
package com.allatra.java.automationsystem.constants;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class MpPlotConstants {
	
	/**
	 * ID's Especiales
	 */
	public static final byte BROADCAST_ID = '0';
	
	/**
	 * GENERAL
	 */
	// Establecer comunicación
	public static final byte COM_PORT_REQUEST_OP = 0;
	/**
	 * Request and response use the same op code 0 and the same value string.
	 */
	public static final String COM_PORT_REQUEST_VALUE = "0X01000000";
	public static final byte COM_PORT_RESPONSE_OP = 0;
	public static final String COM_PORT_RESPONSE_VALUE = "0X01000000";
	// Variables básicas
	public static final byte ADVANCED_HARDWARE_SERIAL_NUMBER_OP = 1;
	/**
	 * The advanced controller reads and writes op 1 as INT, and op 2 and ops 44 and 45 as FLOAT.
	 */
	public static final byte ADVANCED_FIRMWARE_SERIAL_NUMBER_OP = 2;
	public static final byte ADVANCED_KPC_OP = 44;
	public static final byte ADVANCED_KIC_OP = 45;
	/**
	 * Codes are not in numeric order, since 3 and 6 follow 44 and 45, so always refer to a code by
	 * its name.
	 */
	public static final byte SETTINGS_NEW_IDENTIFIER_OP = 3;
	public static final byte SETTINGS_OPERATION_MODE_OP = 6;
	
	/**
	 * ENTRADAS / SALIDAS
	 */
	// Salidas digitales
	public static final byte IO_DIGITAL_OUTPUTS_OP = 110; 
	/**
	 * These are two-character values, unlike the ten-character "0X..." strings used elsewhere in
	 * this class.
	 */
	public static final String IO_DIGITAL_OUTPUTS_ON_VALUE = "01";
	public static final String IO_DIGITAL_OUTPUTS_OFF_VALUE = "00";
	// Lectura de valores de sensores
	public static final byte IO_AUX_INPUTS_OP = 100;
	/**
	 * Input reads use the consecutive codes 100 to 105.
	 */
	public static final byte IO_LIMIT_SWITCH_INPUTS_OP = 101;
	public static final byte IO_ANALOG_INPUT_1_OP = 102;
	public static final byte IO_ANALOG_INPUT_2_OP = 103;
	public static final byte IO_ANALOG_INPUT_3_OP = 104;
	public static final byte IO_ANALOG_INPUT_4_OP = 105;
	// Lectura y escritura de encoders
	public static final byte IO_ENCODER_1_RANGE_OP = 60;
	/**
	 * The encoder codes interleave: ranges are 60 and 61, speeds 120 and 121, and positions 122
	 * and 123.
	 */
	public static final byte IO_ENCODER_1_POSITION_OP = 122;
	public static final byte IO_ENCODER_1_SPEED_OP = 120;
	public static final byte IO_ENCODER_2_RANGE_OP = 61;
	public static final byte IO_ENCODER_2_POSITION_OP = 123;
	public static final byte IO_ENCODER_2_SPEED_OP = 121;
	
	
	/**
	 * SERIAL
	 */
	// Movimiento
	public static final byte SERIAL_MOVEMENT_STEPS_OP = 90;
	public static final byte SERIAL_MOVEMENT_CONTINUOUS_OP = 91;
	/**
	 * SERIAL_MOVEMENT_START and SERIAL_MOVEMENT_STOP hold the same strings as
	 * SERIAL_HOME_CHECK_TRUE and SERIAL_HOME_CHECK_FALSE, and START also equals the communication
	 * request value.
	 */
	public static final String SERIAL_MOVEMENT_START = "0X01000000";
	public static final String SERIAL_MOVEMENT_STOP = "0X00000000";
	public static final byte SERIAL_FC1_OP = 92;
	public static final byte SERIAL_FC2_OP = 93;
	/**
	 * Java bytes are signed, so codes above 127 are written as negative casts; -126 is the
	 * unsigned byte 130.
	 */
	public static final byte SERIAL_MOTOR_STATUS_OP = (byte) -126;
	// Parámetros de movimiento
	public static final byte SERIAL_ACCELERATION_STEPS_OP = 72;
	public static final byte SERIAL_DECELERATION_STEPS_OP = 73;
	public static final byte SERIAL_SPEED_OP = 63;
	public static final byte SERIAL_POSITION_OP = 62;
	// Homes
	public static final byte SERIAL_HOME_1_STEPS_OP = 80;
	/**
	 * Homes 1 and 2 use the parallel blocks 80 to 82 and 83 to 85.
	 */
	public static final byte SERIAL_HOME_1_STEPS_RAMP_OP = 81;
	public static final byte SERIAL_HOME_1_CHECK_OP = 82;
	public static final byte SERIAL_HOME_2_STEPS_OP = 83;
	public static final byte SERIAL_HOME_2_STEPS_RAMP_OP = 84;
	public static final byte SERIAL_HOME_2_CHECK_OP = 85;
	public static final String SERIAL_HOME_CHECK_TRUE = "0X01000000";
	public static final String SERIAL_HOME_CHECK_FALSE = "0X00000000";
	/**
	 * As an unsigned byte this is 140.
	 */
	public static final byte SERIAL_TRACK_OP = (byte) -116;
	// Motor y Driver
	public static final byte SERIAL_MOTOR_CURRENT_OP = 50;
	public static final byte MOTOR_TYPE_OP = 10;
	public static final byte MOTOR_NORMAL_CURRENT_OP = 28;
	public static final byte MOTOR_INDUCTANCE_OP = 21;
	public static final byte MOTOR_RESISTANCE_OP = 20;
	// Etiquetadora
	public static final byte LABELLING_RAMP_UP_TIME_CURVE_0 = (byte) -56;
	public static final byte LABELLING_RAMP_UP_TIME_CURVE_1 = (byte) -55;
	public static final byte LABELLING_RAMP_UP_TIME_CURVE_2 = (byte) -54;
	public static final byte LABELLING_RAMP_DOWN_TIME_CURVE_0 = (byte) -53;
	public static final byte LABELLING_RAMP_DOWN_TIME_CURVE_1 = (byte) -52;
	public static final byte LABELLING_RAMP_DOWN_TIME_CURVE_2 = (byte) -51;
	public static final byte LABELLING_SPEED_FILTER = (byte) -50;
	public static final byte LABELLING_PULSE_UNIT_FIX = (byte) -49;
	public static final byte LABELLING_ENCODER_FIX = (byte) -48;
	/**
	 * This code is a small positive value, unlike the negative labelling codes around it.
	 */
	public static final byte LABELLING_PULSES_REVOLUTION_ENCODER_1 = 12;
	public static final byte LABELLING_STATUS = (byte) -46;
	public static final byte LABELLING_MANUAL_CYCLE = (byte) -45;
	public static final byte LABELLING_AUTO_CYCLE = (byte) -44;
	public static final byte LABELLING_MONO_MULTI_MODE = (byte) -43;
	public static final byte LABELLING_CURVE_TYPE = (byte) -42;
	public static final byte LABELLING_DIRECTION = (byte) -41;
	public static final byte LABELLING_START_DELAY = (byte) -40;
	public static final byte LABELLING_STOP_DELAY = (byte) -39;
	public static final byte LABELLING_BELT_SPEED = (byte) -38;
	public static final byte LABELLING_SYNC_MODE = (byte) -37;
	public static final byte LABELLING_PRODUCT_LENGTH = (byte) -36;
	public static final byte LABELLING_LABEL_FILTER = (byte) -35;
	public static final byte LABELLING_LABEL_NUMBER = (byte) -34;
	// Pulse / Dir
	public static final byte PULSE_DIR_MICRO_STEPS_OP = 11;
	/**
	 * Codes 94 and 95 follow SERIAL_FC2_OP (93) numerically.
	 */
	public static final byte PULSE_DIR_INPUT_TYPE_OP = 94;
	public static final byte PULSE_DIR_USE_ENCODER_OP = 95;
	
	
	
}
