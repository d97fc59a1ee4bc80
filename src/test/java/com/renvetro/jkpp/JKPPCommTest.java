/*
 * Drives a JKPPComm through an accessory listener whose listen hands out queued accessories, each
 * one wired by piped streams to a peer that writes frames into comm and reads the frames comm
 * writes back. Every delegate callback becomes an entry in one event queue, which the tests read
 * in order with a five-second limit. Before each test comm is started and a first peer is plugged
 * in, so each test begins connected. inits counts listener init calls, which the tests expect once
 * at start and again each time listening restarts.
 */
package com.renvetro.jkpp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.renvetro.jkpp.IJKPPCommDelegate.TransportErrorType;

import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;

/** JKPPComm against a peer that writes and reads raw frames on piped streams. */
public class JKPPCommTest {

    private static final String CONNECTED = "connected";
    private static final String DISCONNECTED = "disconnected";

    /** What the JKPPComm under test reports: the two strings, messages and error types. */
    private final LinkedBlockingQueue<Object> events = new LinkedBlockingQueue<>();
    private final Semaphore inits = new Semaphore(0);
    private final LinkedBlockingQueue<IAccessory> accessories = new LinkedBlockingQueue<>();
    private final JKPPComm comm = new JKPPComm(new IAccessoryListener() {
        @Override
        public void init() {
            inits.release();
        }

        @Override
        public IAccessory listen() throws IOException {
            try {
                return accessories.take();
            } catch (InterruptedException e) {
                // An interrupted wait ends as InterruptedIOException, which is an IOException as
                // listen declares.
                throw new InterruptedIOException();
            }
        }

        // Nothing to cancel: a blocked listen ends only when an accessory is queued or the thread
        // is interrupted.
        @Override
        public void cancelListen() {
        }
    });
    /**
     * The peer's ends: toComm writes into the stream comm reads, and fromComm reads what comm
     * writes.
     */
    private FrameWriter toComm;
    private FrameReader fromComm;

    private final IJKPPCommDelegate recorder = new IJKPPCommDelegate() {
        @Override
        public void accessoryDidConnect(JKPPComm c, Map<String, Object> props) {
            events.add(CONNECTED);
        }

        @Override
        public void accessoryDidDisconnect(JKPPComm c, Map<String, Object> props) {
            events.add(DISCONNECTED);
        }

        @Override
        public void didReceiveMessage(JKPPComm c, byte[] message) {
            events.add(message);
        }

        @Override
        public void didFailWithErrorType(JKPPComm c, TransportErrorType type, Exception exception) {
            events.add(type);
        }
    };

    @Before
    public void connect() throws Exception {
        comm.setDeleage(recorder);
        comm.start();
        plugPeer();
    }

    /**
     * Plugs in a new peer once comm's receiver thread has ended; the peer before hangs up, which
     * ends the read that the thread is blocked in.
     */
    private void plugPeer() throws Exception {
        if (toComm != null) {
            toComm.close();
        }
        // Only bit 0b10, the receiver's flag as this helper reads it, has to clear; the other
        // thread bits may stay set.
        while ((comm.threadCondition() & 0b10) != 0) {
            Thread.sleep(10);
        }
        PipedInputStream commIn = new PipedInputStream();
        PipedInputStream peerIn = new PipedInputStream();
        toComm = new FrameWriter(new PipedOutputStream(commIn));
        fromComm = new FrameReader(peerIn);
        // Comm reads from commIn, which toComm feeds, and writes into peerIn, which fromComm
        // reads; queuing the accessory wakes the blocked listen.
        accessories.add(new Accessory(commIn, new PipedOutputStream(peerIn)));
        assertEquals(CONNECTED, next());
    }

    /**
     * Returns null after five seconds without an event, so a missing event fails the assertion
     * instead of hanging the test.
     */
    private Object next() throws InterruptedException {
        return events.poll(5, TimeUnit.SECONDS);
    }

    /**
     * Writes a data frame, with the frame type left at its default 0, whose two-byte payload is
     * cmd high byte first: cmd 0x11 gives {0, 0x11}.
     */
    private void sendData(int seq, int cmd) throws IOException {
        JKPPFrame frame = new JKPPFrame();
        frame.sequenceNumber = (byte) seq;
        frame.windowCount = 1;
        frame.payloadData = new byte[]{(byte) (cmd >> 8), (byte) cmd};
        frame.payloadSize = 2;
        toComm.writeFrame(frame);
    }

    /**
     * An ack is expected to come back with an empty payload array, as in assertFrame(1, 1).
     */
    private void assertFrame(int type, int seq, byte... payload) throws IOException {
        JKPPFrame frame = fromComm.readFrame();
        assertEquals(type, frame.frameType);
        assertEquals(seq, frame.sequenceNumber);
        assertArrayEquals(payload, frame.payloadData);
    }

    /**
     * An ack carries the next sequence the peer expects and no payload: acking data sent with
     * sequence 0 uses 1.
     */
    private void ack(int nextSeq) throws IOException {
        JKPPFrame frame = new JKPPFrame();
        frame.frameType = JKPPConst.JKPP_FRAME_TYPE_ACK;
        frame.sequenceNumber = (byte) nextSeq;
        toComm.writeFrame(frame);
    }

    @Test(timeout = 10000)
    public void messagesAreDeliveredOnceAndAckedBothWays() throws Exception {
        sendData(0, 0x11);
        // Comm delivers the payload, then acks with type 1 and sequence 1, the next sequence it
        // expects.
        assertArrayEquals(new byte[]{0, 0x11}, (byte[]) next());
        assertFrame(1, 1);

        assertTrue(comm.sendMessage(new byte[]{1, 2}));
        assertFrame(0, 0, (byte) 1, (byte) 2);
        ack(1);
        comm.sendMessage(new byte[]{3});
        assertFrame(0, 1, (byte) 3);
        // Two thread bits, the receiver's 0b10 among them, are set while the link is up; the empty
        // poll after it shows no retry failure or disconnect followed.
        assertEquals(0b110, comm.threadCondition());
        assertNull(events.poll(100, TimeUnit.MILLISECONDS));
    }

    @Test(timeout = 10000)
    public void unackedMessageIsTriedFiveTimesThenTypeTxAndDisconnect() throws Exception {
        comm.sendMessage(new byte[]{7});
        long start = System.currentTimeMillis();
        for (int i = 0; i < 5; i++) {
            assertFrame(0, 0, (byte) 7);
        }
        // Five sends span four gaps, which together last at least 4 × 750 = 3000 ms.
        assertTrue(System.currentTimeMillis() - start >= 4 * 750);

        // After the fifth unacked try comm reports TypeTx and then drops the link.
        assertEquals(TransportErrorType.TypeTx, next());
        assertEquals(DISCONNECTED, next());
    }

    @Test(timeout = 10000)
    public void repeatedSequenceIsAckedAgainAndNotDeliveredTwice() throws Exception {
        sendData(0, 0x11);
        // The same sequence again is a repeat: it is acked a second time with 1 but not delivered,
        // so only one message event arrives.
        sendData(0, 0x11);

        assertArrayEquals(new byte[]{0, 0x11}, (byte[]) next());
        assertFrame(1, 1);
        assertFrame(1, 1);
        assertNull(events.poll(200, TimeUnit.MILLISECONDS));
    }

    @Test(timeout = 10000)
    public void wrongSequenceIsTypeSeqThenDisconnectAndTheListenerListensAgain() throws Exception {
        // Comm expects sequence 0 first; 5 makes it report TypeSEQ and disconnect.
        sendData(5, 0x11);

        assertEquals(TransportErrorType.TypeSEQ, next());
        assertEquals(DISCONNECTED, next());
        // Two init calls, at start and on listening again, show that the listener was reopened,
        // and plugPeer then proves a new peer is accepted.
        assertTrue(inits.tryAcquire(2, 5, TimeUnit.SECONDS));
        plugPeer();
    }

    @Test(timeout = 10000)
    public void listedCommandPassesOnARepeatedSequence() throws Exception {
        // Command 0x11 is exempt from the sequence check, so the second frame, which repeats
        // sequence 0, is still delivered, while the third, a repeat carrying 0x01, is dropped with
        // no event at all.
        comm.setIgnoreSeqCheckCmds(new Integer[]{0x11});

        sendData(0, 0x01);
        sendData(0, 0x11);
        sendData(0, 0x01);

        assertArrayEquals(new byte[]{0, 0x01}, (byte[]) next());
        assertArrayEquals(new byte[]{0, 0x11}, (byte[]) next());
        assertNull(events.poll(200, TimeUnit.MILLISECONDS));
    }

    @Test(timeout = 10000)
    public void closeSessionListensAgainAndStopEndsEveryThread() throws Exception {
        // closeSession ends the link from comm's side: the peer's reader hits end of stream, and
        // listening restarts.
        comm.closeSession();
        assertEquals(DISCONNECTED, next());
        assertThrows(EOFException.class, () -> fromComm.readFrame());
        assertTrue(inits.tryAcquire(2, 5, TimeUnit.SECONDS));

        plugPeer();
        // stop closes comm's output at once, but the receiver ends only when the peer closes its
        // writer; the loop waits until no thread flag is left, and no init call may follow the two
        // already taken.
        comm.stop();
        assertThrows(EOFException.class, () -> fromComm.readFrame());
        toComm.close();
        while (comm.threadCondition() != 0) {
            Thread.sleep(10);
        }
        assertEquals(0, inits.availablePermits());
    }

    @Test(timeout = 10000)
    public void headUnitThatConnectsBeforeTheOldLinkHasEndedIsConnected() throws Exception {
        comm.closeSession();
        assertEquals(DISCONNECTED, next());
        accessories.add(new Accessory(new PipedInputStream(new PipedOutputStream()),
                new PipedOutputStream(new PipedInputStream())));
        // the old receiver is still in its read when the new link is accepted
        Thread.sleep(200);
        // Closing the old peer after the new link was queued must still end in a connect report,
        // which comes from the new link.
        toComm.close();

        assertEquals(CONNECTED, next());
    }

    /** A listener whose init fails, as when no server socket can be opened. */
    public static final IAccessoryListener FAILING_LISTENER = new IAccessoryListener() {
        @Override
        public void init() throws IOException {
            throw new IOException("no server socket");
        }

        @Override
        public IAccessory listen() {
            return null;
        }

        @Override
        public void cancelListen() {
        }
    };

    @Test(timeout = 10000)
    public void failedListenerInitIsTypeConnect() throws Exception {
        // The comm from the before-step keeps running, but its connect event has already been
        // taken, so the next event is this comm's TypeConnect.
        JKPPComm failing = new JKPPComm(FAILING_LISTENER);
        failing.setDeleage(recorder);
        failing.start();

        assertEquals(TransportErrorType.TypeConnect, next());
    }
}
