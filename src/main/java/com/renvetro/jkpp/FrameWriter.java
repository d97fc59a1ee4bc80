/*
 * Serializes a JKPPFrame as the start marker, then the escaped type, sequence, window, four-byte
 * size, payload and two-byte CRC, then the end marker, flushing after each frame; this is the
 * layout FrameReader parses. Any byte equal to a marker value is sent as the escape byte followed
 * by its escape code.
 */
package com.renvetro.jkpp;

import java.io.IOException;
import java.io.OutputStream;

public class FrameWriter {
	
	private OutputStream _out = null;

	public FrameWriter() {
	}
	
	public FrameWriter(OutputStream out) {
		_out = out;
	}
	
	public OutputStream getOutputStream() {
		return _out;
	}
	
	public OutputStream setOutputStrem(OutputStream out) {
		OutputStream prev = _out;
		_out = out;
		return prev;
	}
	
	public void writeFrame(JKPPFrame frame) throws IOException {
		_out.write(JKPPConst.JKPP_FRAME_START);
		
		writeFrameByte(frame.frameType);
		writeFrameByte(frame.sequenceNumber);
		writeFrameByte(frame.windowCount);
		writeFrameDWord(frame.payloadSize);
		writeFrameBytes(frame.payloadData);
		writeFrameWord(frame.crc);
		
		_out.write(JKPPConst.JKPP_FRAME_END);
		
		_out.flush();
	}

	/**
	 * Masking maps negative byte values to 0..255 before matching; e.g. (byte)0xFE arrives as -2
	 * and becomes 254, the start marker, so it is escaped.
	 */
	public void writeFrameByte(int b) throws IOException {
		b &= 0xff;

		switch(b) {
		case JKPPConst.JKPP_FRAME_END:
			_out.write(JKPPConst.JKPP_FRAME_ESCAPE);
			_out.write(JKPPConst.JKPP_FRAME_ESCAPE_END);
			break;
		case JKPPConst.JKPP_FRAME_ESCAPE:
			_out.write(JKPPConst.JKPP_FRAME_ESCAPE);
			_out.write(JKPPConst.JKPP_FRAME_ESCAPE_ESCAPE);
			break;
		case JKPPConst.JKPP_FRAME_START:
			_out.write(JKPPConst.JKPP_FRAME_ESCAPE);
			_out.write(JKPPConst.JKPP_FRAME_ESCAPE_START);
			break;
		default:
			_out.write(b);
			break;
		}
	}
	
	public void writeFrameBytes(byte[] data) throws IOException {
		for (byte b : data) {
			writeFrameByte(b);
		}
	}
	
	public void writeFrameWord(int value) throws IOException {
		// High byte first; e.g. 0x1234 sends 0x12 then 0x34, each escaped as needed.
		byte[] dataBuffer = new byte[]{(byte)(value >> 8), (byte)value};
		writeFrameBytes(dataBuffer);
	}
	
	public void writeFrameDWord(long value) throws IOException {
		// Only the low 32 bits are sent, most significant byte first.
		byte[] dataBuffer = new byte[]{(byte)(value >> 24), (byte)(value >> 16), (byte)(value >> 8), (byte)value};
		writeFrameBytes(dataBuffer);
	}
	
	public void close() throws IOException {
		_out.close();
	}

}
