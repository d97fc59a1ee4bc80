/*
 * Parses frames from a byte stream in three layers: readFrameByteCore undoes byte escaping and
 * maps the start marker, the end marker and end of stream to negative sentinel codes.
 * readFrameByte turns those sentinels into exceptions while fixed header fields are read, and
 * readFrame assembles the JKPPFrame. Bytes before a start marker are skipped, a start marker seen
 * mid-frame restarts the header parse, and the end marker completes a frame. An input stream must
 * be set before reading.
 */
package com.renvetro.jkpp;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class FrameReader {
	
	private InputStream _in = null;

	public FrameReader () {
	}
	
	public FrameReader (InputStream in) {
		_in = in;
	}

	public InputStream getInputStream() {
		return _in;
	}

	public InputStream setInputStream(InputStream in) {
		InputStream prev = _in;
		_in = in;
		return prev;
	}
	
	public JKPPFrame readFrame() throws EOFException, IOException, FrameReadException {
		for(;;) {
			int b = readFrameByteCore();
			if (b == READ_FRAME_START) {
				JKPPFrame frame = new JKPPFrame();
				
				// Each pass parses one header into the cleared frame; a start marker met in the
				// header (FrameStartException) or in the body (continue L1) restarts here.
				L1:for(;;) {
					try {
						frame.clear();
						
						frame.frameType = readFrameByte();
						frame.sequenceNumber = readFrameByte();
						frame.windowCount = readFrameByte();
						
						// Payload size is four bytes, most significant first; e.g. 00 00 01 02
						// gives 258.
						for(int i = 0; i < 4; i++) {
							frame.payloadSize <<= 8;
							frame.payloadSize |= readFrameByte() & 0xff;
						}
						
						// The body passes through a two-byte delay line, so the last two bytes
						// before the end marker become the CRC, not data; e.g. D1 D2 C1 C2 leaves
						// data D1 D2 and buffer C1 C2.
						byte[] crcBuffer = new byte[2];
						crcBuffer[0] = readFrameByte();
						crcBuffer[1] = readFrameByte();

						ByteArrayOutputStream dataBuffer = new ByteArrayOutputStream();
						L2:for(;;) {
							b = readFrameByteCore();
							
							if (b == READ_FRAME_END) {
								break L2;
							}
							else if (b == READ_EOF) {
								throw new EOFException();
							}
							else if (b == READ_FRAME_START) {
								// a new frame start restarts parsing from the header
								continue L1;
							}
							else {
								dataBuffer.write(crcBuffer[0]);
								
								crcBuffer[0] = crcBuffer[1];
								crcBuffer[1] = (byte)(b & 0xff);
							}
						}

						// CRC is assembled high byte first from the two held-back bytes.
						frame.crc = crcBuffer[0] & 0xff;
						frame.crc <<= 8;
						frame.crc |= crcBuffer[1] & 0xff;
						
						dataBuffer.flush();
						// With no payload bytes, payloadData keeps the shared empty array set by
						// clear.
						if (dataBuffer.size() > 0) {
							frame.payloadData = dataBuffer.toByteArray();
						}
						
						return frame;
					} catch (FrameStartException e) {
						// A start marker inside the header restarts parsing for the new frame.
						continue;
					} catch (FrameEndException e) {
						// An end marker inside the fixed header reaches the caller as a
						// FrameReadException instead of being skipped.
						throw e;
					}
				}
			}
			else if (b == READ_EOF) {
				throw new EOFException();
			}
		}
	}

	/**
	 * Returns one decoded data byte and converts each sentinel into an exception, so header reads
	 * need no per-byte checks.
	 */
	private byte readFrameByte() throws EOFException, FrameStartException, FrameEndException, IOException {
		int b = readFrameByteCore();

		if (b == READ_FRAME_END) {
			throw new FrameEndException();
		}
		else if (b == READ_FRAME_START) {
			throw new FrameStartException();
		}
		else if (b == READ_EOF) {
			throw new EOFException();
		}
		else {
			return (byte)(b & 0xff);
		}
	}
	
	/**
	 * Returns a decoded byte 0..255 or a negative sentinel. After an escape byte, further escape
	 * bytes are skipped and each escape code maps back to its literal marker value; a raw marker
	 * right after an escape is still reported as a marker, and any other byte is returned
	 * unchanged.
	 */
	private int readFrameByteCore() throws IOException {
		for(;;) {
			int b = _in.read();

			switch(b) {
			case READ_EOF:
				return b;
			case JKPPConst.JKPP_FRAME_START:
				return READ_FRAME_START;
			case JKPPConst.JKPP_FRAME_END:
				return READ_FRAME_END;
			case JKPPConst.JKPP_FRAME_ESCAPE:
				for(;;) {
					b = _in.read();
					if (b != JKPPConst.JKPP_FRAME_ESCAPE) {
						break;
					}
				}
				
				switch(b) {
				case READ_EOF:
					return b;
				case JKPPConst.JKPP_FRAME_START:
					return READ_FRAME_START;
				case JKPPConst.JKPP_FRAME_END:
					return READ_FRAME_END;
				case JKPPConst.JKPP_FRAME_ESCAPE_END:
					return JKPPConst.JKPP_FRAME_END;
				case JKPPConst.JKPP_FRAME_ESCAPE_ESCAPE:
					return JKPPConst.JKPP_FRAME_ESCAPE;
				case JKPPConst.JKPP_FRAME_ESCAPE_START:
					return JKPPConst.JKPP_FRAME_START;
				default:
					return b;
				}
			default:
				return b;
			}
		}
	}
	
	public void close() throws IOException {
		_in.close();
	}

	/**
	 * Sentinels are negative so they never clash with decoded bytes 0..255; READ_EOF matches
	 * InputStream.read's end-of-stream value.
	 */
	private static final int READ_EOF = -1;
	private static final int READ_FRAME_START = -2;
	private static final int READ_FRAME_END = -3;

	private static class FrameEndException extends FrameReadException {
	}

	private static class FrameStartException extends FrameReadException {
	}
	
}
