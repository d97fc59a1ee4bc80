/*
 * Checks FrameWriter and FrameReader against each other: a written frame must read back field for
 * field, the start and end bytes must stay out of the frame body, a start byte in the middle of a
 * frame restarts the read, and an end byte inside the header raises FrameReadException.
 */
package com.renvetro.jkpp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.junit.Test;

public class FrameTest {

    /**
     * Builds a frame with window count 1 and a fixed crc value; assertSameFrame then requires the
     * reader to return that same crc.
     */
    private static JKPPFrame frame(int type, int seq, byte... payload) {
        JKPPFrame frame = new JKPPFrame();
        frame.frameType = (byte) type;
        frame.sequenceNumber = (byte) seq;
        frame.windowCount = 1;
        frame.payloadData = payload;
        frame.payloadSize = payload.length;
        frame.crc = 0x9AB4;
        return frame;
    }

    private static byte[] write(JKPPFrame frame) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new FrameWriter(out).writeFrame(frame);
        return out.toByteArray();
    }

    /**
     * Joins the parts into one stream and reads a single frame, so bytes placed in front of a
     * whole frame test how the reader recovers from them.
     */
    private static JKPPFrame read(byte[]... parts) throws IOException {
        ByteArrayOutputStream in = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            in.write(part);
        }
        return new FrameReader(new ByteArrayInputStream(in.toByteArray())).readFrame();
    }

    private static void assertSameFrame(JKPPFrame expected, JKPPFrame actual) {
        assertEquals(expected.frameType, actual.frameType);
        assertEquals(expected.sequenceNumber, actual.sequenceNumber);
        assertEquals(expected.windowCount, actual.windowCount);
        assertEquals(expected.payloadSize, actual.payloadSize);
        assertArrayEquals(expected.payloadData, actual.payloadData);
        assertEquals(expected.crc, actual.crc);
    }

    @Test
    public void frameWithStartEndAndEscapeBytesComesBackWhole() throws IOException {
        // Type, sequence, window count and payload all hold 0xFE, 0xFC, 0xFD or 0x5C, so the start
        // and end values appear in both the header and the payload, and the round trip also covers
        // 0xFD and 0x5C.
        JKPPFrame sent = frame(0xFE, 0xFC, (byte) 0xFE, (byte) 0xFC, (byte) 0xFD, (byte) 0x5C, (byte) 0);
        sent.windowCount = (byte) 0xFD;
        byte[] bytes = write(sent);

        assertEquals((byte) 0xFE, bytes[0]);
        assertEquals((byte) 0xFC, bytes[bytes.length - 1]);
        for (int i = 1; i < bytes.length - 1; i++) {
            assertTrue(bytes[i] != (byte) 0xFE && bytes[i] != (byte) 0xFC);
        }
        assertSameFrame(sent, read(bytes));
        // toString ends with the payload as lowercase two-digit hex, each byte followed by a
        // space.
        assertTrue(sent.toString().endsWith("=fe fc fd 5c 00 "));
    }

    @Test
    public void newStartByteInsideAFrameRestartsIt() throws IOException {
        JKPPFrame sent = frame(0, 3, (byte) 'o', (byte) 'k');

        // A start byte and two header bytes come ahead of the whole frame; the whole frame's own
        // start byte must make the reader drop the partial one, in the header case and again in
        // the data case below.
        byte[] cutInHeader = {(byte) 0xFE, 0, 1};
        assertSameFrame(sent, read(cutInHeader, write(sent)));
        byte[] cutInData = {(byte) 0xFE, 0, 1, 1, 0, 0, 0, 4, 0x12, 0x34, 'x'};
        assertSameFrame(sent, read(cutInData, write(sent)));
    }

    @Test
    public void endByteInsideTheHeaderIsAFrameReadException() {
        assertThrows(FrameReadException.class, () -> read(new byte[]{(byte) 0xFE, 0, 1, (byte) 0xFC}));
    }
}
