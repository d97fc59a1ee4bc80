/*
 * Shared protocol constants: frame type codes, the three reserved marker byte values, and the
 * escape codes that stand for those markers inside a frame.
 */
package com.renvetro.jkpp;

public class JKPPConst {
	public static final byte[] EMPTY_BYTES = new byte[]{};

	public static final byte JKPP_FRAME_TYPE_DATA = 0x00;
	public static final byte JKPP_FRAME_TYPE_ACK = 0x01;

	public static final int JKPP_FRAME_END = 252;
	public static final int JKPP_FRAME_ESCAPE = 253;
	public static final int JKPP_FRAME_START = 254;
	public static final int JKPP_FRAME_ESCAPE_END = 92;
	public static final int JKPP_FRAME_ESCAPE_ESCAPE = 93;
	public static final int JKPP_FRAME_ESCAPE_START = 94;
}
