/*
 * Holds the command byte values used in the actor frames: 0 through 22 in sequence, then 27, 56,
 * 57, 58, 62 and 63.
 */
package velsato.ise.framework.comm.fhz1000.data.constants;

public class FS20Commands {

	public static final byte COMMAND_OFF = 0;
	public static final byte COMMAND_DIM1 = 1;
	public static final byte COMMAND_DIM2 = 2;
	public static final byte COMMAND_DIM3 = 3;
	public static final byte COMMAND_DIM4 = 4;
	public static final byte COMMAND_DIM5 = 5;
	public static final byte COMMAND_DIM6 = 6;
	public static final byte COMMAND_DIM7 = 7;
	public static final byte COMMAND_DIM8 = 8;
	public static final byte COMMAND_DIM9 = 9;
	public static final byte COMMAND_DIM10 = 10;
	public static final byte COMMAND_DIM11 = 11;
	public static final byte COMMAND_DIM12 = 12;
	public static final byte COMMAND_DIM13 = 13;
	public static final byte COMMAND_DIM14 = 14;
	public static final byte COMMAND_DIM15 = 15;
	public static final byte COMMAND_DIM16 = 16;
	public static final byte COMMAND_ON = 17;
	public static final byte COMMAND_ONETOUCH = 18;
	public static final byte COMMAND_DIM_DOWN = 19;
	public static final byte COMMAND_DIM_UP = 20;
	public static final byte COMMAND_TOGGLE = 21;
	public static final byte COMMAND_SETTIMER = 22;
	public static final byte COMMAND_RESET = 27;
	/**
	 * Values 56, 57, 58, 62 and 63 (0x38, 0x39, 0x3A, 0x3E, 0x3F) have both 0x30 bits set, so
	 * GetActor and SetActor add an extra byte for them. Every lower value here, such as 22 (0x16,
	 * giving 0x10), gets none.
	 */
	public static final byte COMMAND_OFFFORTIME = 56;
	public static final byte COMMAND_DIM16FORTIME = 57;
	public static final byte COMMAND_ONFORTIME = 58;
	public static final byte COMMAND_DIM16FORTIME_THENOLDVALUE = 62;
	public static final byte COMMAND_ONFORTIME_THENOLDVALUE = 63;

}
