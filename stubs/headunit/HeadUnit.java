/*
 * Stand-in for the car head unit, the Bluetooth device at the other end of the app's link. It is
 * not the head unit's software: under Robolectric it connects to the RFCOMM server socket that the
 * app listens on, the way Robolectric lets a device connect (ShadowBluetoothServerSocket
 * .deviceConnected, as a device with a name and a Bluetooth class), and speaks JKPP on that
 * socket's streams with the project's own JKPPComm. It acks and keeps what the app sends, and sends
 * what a head unit sends: text packets (command 17) and the end-session command (2).
 * Robolectric has to run with @Config(shadows = HeadUnit.Adapter.class), so that the stand-in finds
 * the app's server socket.
 */
package headunit;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.os.Looper;

import com.renvetro.jkpp.Accessory;
import com.renvetro.jkpp.IAccessory;
import com.renvetro.jkpp.IAccessoryListener;
import com.renvetro.jkpp.IJKPPCommDelegate;
import com.renvetro.jkpp.JKPPComm;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class HeadUnit implements IJKPPCommDelegate {

    private static final int CMD_END_SESSION = 2;
    private static final int CMD_NOTIFY_TEXT = 17;
    /** Audio/video service, car audio device. */
    private static final int CAR_AUDIO_CLASS = 0x200420;

    /** Robolectric's Bluetooth adapter, keeping the server socket that the app listens on last. */
    @Implements(BluetoothAdapter.class)
    public static class Adapter extends ShadowBluetoothAdapter {
        private volatile BluetoothServerSocket mListening;

        @Implementation
        @Override
        protected BluetoothServerSocket listenUsingRfcommWithServiceRecord(String name, UUID uuid) throws IOException {
            BluetoothServerSocket serverSocket = super.listenUsingRfcommWithServiceRecord(name, uuid);
            mListening = serverSocket;
            return serverSocket;
        }
    }

    private final BluetoothDevice mDevice;
    private final JKPPComm mComm;
    private final Semaphore mConnectRequests = new Semaphore(0);
    private final Semaphore mConnected = new Semaphore(0);
    private final Semaphore mDisconnected = new Semaphore(0);
    private final LinkedBlockingQueue<byte[]> mReceived = new LinkedBlockingQueue<>();
    private volatile BluetoothServerSocket mUsedServerSocket;

    public HeadUnit(String name) {
        mDevice = ShadowBluetoothDevice.newInstance("00:1A:7D:DA:71:13");
        ShadowBluetoothDevice device = shadowOf(mDevice);
        device.setName(name);
        device.setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
                ClassParameter.from(int.class, CAR_AUDIO_CLASS)));
        mComm = new JKPPComm(new IAccessoryListener() {
            @Override
            public void init() {
            }

            @Override
            public IAccessory listen() throws IOException {
                return connectToApp();
            }

            @Override
            public void cancelListen() {
            }
        });
        mComm.setDeleage(this);
        mComm.start();
    }

    /**
     * Connects to the server socket that the app opened last and waits, at most five seconds,
     * until the JKPP link is up on this side.
     */
    public void connect() throws InterruptedException {
        mConnectRequests.release();
        if (!mConnected.tryAcquire(5, TimeUnit.SECONDS)) {
            throw new IllegalStateException("the app is not listening");
        }
    }

    /** Waits, at most five seconds, until the app has closed the link. */
    public boolean awaitDisconnect() throws InterruptedException {
        return mDisconnected.tryAcquire(5, TimeUnit.SECONDS);
    }

    /**
     * The next message that the app sent, or null when none came within five seconds. The app's
     * main looper runs meanwhile, as the caller runs on the app's main thread.
     */
    public byte[] nextMessage() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        byte[] message = null;
        while (message == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            message = mReceived.poll(10, TimeUnit.MILLISECONDS);
        }
        return message;
    }

    /** Runs the app's main looper until the condition holds, for at most five seconds. */
    public static boolean runAppUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        for (;;) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() >= deadline) {
                return false;
            }
            Thread.sleep(10);
        }
    }

    /** Whether the app has a server socket open that this stand-in has not connected to. */
    public boolean isAppListening() {
        BluetoothServerSocket serverSocket = listening();
        return serverSocket != null && serverSocket != mUsedServerSocket;
    }

    private static BluetoothServerSocket listening() {
        Adapter adapter = Shadow.extract(BluetoothAdapter.getDefaultAdapter());
        return adapter.mListening;
    }

    public void send(byte[] message) {
        if (!mComm.sendMessage(message)) {
            throw new IllegalStateException("not connected");
        }
    }

    /**
     * A text packet: command word, length word (the bytes after the first four), packet id word,
     * text length word, the UTF-8 text, then the position byte and the font byte.
     */
    public void sendText(int position, String text) {
        byte[] utf8 = text.getBytes(StandardCharsets.UTF_8);
        byte[] packet = new byte[10 + utf8.length];
        putWord(packet, 0, CMD_NOTIFY_TEXT);
        putWord(packet, 2, packet.length - 4);
        putWord(packet, 4, 1);
        putWord(packet, 6, utf8.length);
        System.arraycopy(utf8, 0, packet, 8, utf8.length);
        packet[packet.length - 2] = (byte) position;
        packet[packet.length - 1] = 0;
        send(packet);
    }

    public void endSession() {
        byte[] packet = new byte[4];
        putWord(packet, 0, CMD_END_SESSION);
        send(packet);
    }

    private static void putWord(byte[] packet, int offset, int word) {
        packet[offset] = (byte) (word >> 8);
        packet[offset + 1] = (byte) word;
    }

    private IAccessory connectToApp() throws IOException {
        try {
            mConnectRequests.acquire();
            BluetoothServerSocket serverSocket;
            while ((serverSocket = listening()) == null || serverSocket == mUsedServerSocket) {
                Thread.sleep(10);
            }
            mUsedServerSocket = serverSocket;
            ShadowBluetoothSocket socket = shadowOf(shadowOf(serverSocket).deviceConnected(mDevice));
            return new Accessory(socket.getOutputStreamSink(), socket.getInputStreamFeeder());
        } catch (InterruptedException e) {
            throw new InterruptedIOException();
        }
    }

    @Override
    public void accessoryDidConnect(JKPPComm comm, Map<String, Object> props) {
        mConnected.release();
    }

    @Override
    public void accessoryDidDisconnect(JKPPComm comm, Map<String, Object> props) {
        mDisconnected.release();
    }

    @Override
    public void didReceiveMessage(JKPPComm comm, byte[] message) {
        mReceived.add(message);
    }

    @Override
    public void didFailWithErrorType(JKPPComm comm, TransportErrorType type, Exception exception) {
    }
}
