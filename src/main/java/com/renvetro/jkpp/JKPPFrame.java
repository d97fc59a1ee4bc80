/*
 * Plain mutable record of one frame's header fields, payload and CRC, filled by FrameReader and
 * read by FrameWriter; the constructor and clear both reset it to zeros and a shared empty
 * payload.
 */
package com.renvetro.jkpp;

public class JKPPFrame {
	/**
	 * One empty array is shared by all frames, so an empty frame allocates nothing.
	 */
	private static final byte[] EMPTY_BYTES = JKPPConst.EMPTY_BYTES;
	public static final int JKPP_FRAME_TYPE_DATA = 0;
	public static final int JKPP_FRAME_TYPE_ACK = 1;

	public byte frameType;
	public byte sequenceNumber;
	public byte windowCount;
	public long payloadSize;
	public byte[] payloadData;
	public int crc;

	public JKPPFrame() {
		frameType = 0;
		sequenceNumber = 0;
		windowCount = 0;
		payloadSize = 0;
		payloadData = EMPTY_BYTES;
		crc = 0;
	}
	
	public void clear() {
		frameType = 0;
		sequenceNumber = 0;
		windowCount = 0;
		payloadSize = 0;
		payloadData = EMPTY_BYTES;
		crc = 0;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("type=" + frameType + " ");
		sb.append("seq=" + sequenceNumber + " ");
		sb.append("size=" + payloadSize + " ");
		sb.append("data(" + payloadData.length + "bytes)=");
		for(int i = 0; i < payloadData.length; i++) {
			sb.append(String.format("%02x ", payloadData[i]));
			// The hex dump stops after 21 bytes, indices 0 to 20, then appends an ellipsis.
			if (20 <= i) {
				sb.append("...");
				break;
			}
		}
		return sb.toString();
	}

}
