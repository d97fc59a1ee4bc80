package hk.com.quanevio.jvcremote.home;

import static headunit.HeadUnit.runAppUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import headunit.HeadUnit;
import hk.com.quanevio.jvcremote.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The jobs that run over the Bluetooth link, with the head-unit stand-in on the other end. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HeadUnit.Adapter.class)
public class HomeMainActivityTest {

    /**
     * The order matters: the request is compared element by element with this array, and the grant
     * results passed in the tests line up with it.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_SCAN};

    private HomeMainActivity home;
    private final HeadUnit headUnit = new HeadUnit("KW Car Stereo");

    @Before
    public void bluetoothOn() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    private void start(boolean granted) {
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        }
        home = Robolectric.buildActivity(HomeMainActivity.class).setup().get();
        // Runs the work posted during setup before the test looks at the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private boolean shows(int id) {
        return home.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void passengerMode() {
        home.findViewById(R.id.id_home_popup_mode_layout).performClick();
        // lays out the pages of the pager that has just been shown
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private void connect() throws InterruptedException {
        start(true);
        headUnit.connect();
        // Takes the app's first message on the link before waiting for the label, so any later
        // nextMessage sees only what follows it.
        assertArrayEquals(new byte[]{(byte) 0x80, 0x01}, headUnit.nextMessage());
        assertTrue(runAppUntil(() -> text(R.id.id_home_popup_connection_text).equals("Connected")));
    }

    private static MotionEvent touch(int action, float x, float y) {
        return MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
    }

    /** The 9-byte remote-control packet: 0x8021, length 5, packet id 1, type, item word. */
    private static byte[] remocon(int type, int item) {
        // Example: remocon(1, 11) gives 80 21 00 05 00 01 01 00 0B, and item 4097 gives the word
        // 10 01.
        return new byte[]{(byte) 0x80, 0x21, 0, 5, 0, 1, (byte) type, (byte) (item >> 8), (byte) item};
    }

    @Test
    public void startUpShowsDisconnectedAndListens() throws InterruptedException {
        start(true);

        assertEquals("Disconnected", text(R.id.id_home_popup_connection_text));
        assertEquals("Driver mode", text(R.id.id_home_popup_mode_text));
        // While disconnected the mode tab cannot be clicked; it becomes clickable on connect.
        assertFalse(home.findViewById(R.id.id_home_popup_mode_layout).isClickable());
        assertTrue(shows(R.id.id_disconnected_layout));
        assertFalse(shows(R.id.id_driver_mode_layout));
        assertTrue(headUnit.isAppListening());
        // Start-up also installs a log implementation.
        assertNotNull(com.renvetro.tools.AppLog.getImplement());
    }

    @Test
    public void missingPermissionsAreRequestedAndAGrantStartsListening() {
        start(false);

        assertArrayEquals(PERMISSIONS, shadowOf(home).getLastRequestedPermission().requestedPermissions);
        assertFalse(headUnit.isAppListening());

        // Only the first grant result decides: denied first with the rest granted starts nothing,
        // and granted first with the rest -1 starts listening, though these permissions were never
        // granted to the shadow.
        home.onRequestPermissionsResult(1001, PERMISSIONS, new int[]{PackageManager.PERMISSION_DENIED, 0, 0});
        assertFalse(headUnit.isAppListening());

        home.onRequestPermissionsResult(1001, PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED, -1, -1});
        assertTrue(headUnit.isAppListening());
    }

    @Test
    public void bluetoothOffAsksToEnableAndStateOnStartsListening() throws InterruptedException {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        start(true);

        // With Bluetooth off, the app asks the system to enable it instead of listening.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(home).getNextStartedActivity().getAction());
        assertFalse(headUnit.isAppListening());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // A state-on broadcast, with the adapter now enabled, is what starts the listening.
        home.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(headUnit.isAppListening());

        headUnit.connect();
        assertTrue(runAppUntil(() -> text(R.id.id_home_popup_connection_text).equals("Connected")));
        // A state-off broadcast while connected drops the link: the label changes and the head
        // unit sees the disconnect.
        home.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Disconnected", text(R.id.id_home_popup_connection_text));
        assertTrue(headUnit.awaitDisconnect());
    }

    @Test
    public void bluetoothOffWithoutPermissionsRequestsThemAndAGrantAsksToEnable() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        start(false);

        assertArrayEquals(PERMISSIONS, shadowOf(home).getLastRequestedPermission().requestedPermissions);
        // Clears the started activities so that the next check sees only what the grant starts.
        shadowOf(home).clearNextStartedActivities();

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        home.onRequestPermissionsResult(1001, PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED, 0, 0});
        // The enable request follows the grant, and listening still waits for Bluetooth.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(home).getNextStartedActivity().getAction());
        assertFalse(headUnit.isAppListening());
    }

    @Test
    public void headUnitConnectShowsConnectedDriverMode() throws InterruptedException {
        connect();

        assertTrue(home.findViewById(R.id.id_home_popup_mode_layout).isClickable());
        assertTrue(shows(R.id.id_driver_mode_layout));
        assertTrue(shows(R.id.id_driver_gesture_view));
        assertFalse(shows(R.id.id_disconnected_layout));
        assertFalse(shows(R.id.id_passenger_mode_layout));
    }

    @Test
    public void headUnitTextsFillTheirLinesAndMalformedOnesAreDropped() throws InterruptedException {
        connect();

        headUnit.sendText(0, "USB");
        // Slot 0 is the source line; slot 1 appears in both the passenger first line and the
        // driver first line.
        assertTrue(runAppUntil(() -> text(R.id.id_source_text).equals("USB")));
        headUnit.sendText(1, "Track 01");
        assertTrue(runAppUntil(() -> text(R.id.id_passenger_other_text_1).equals("Track 01")));
        assertEquals("Track 01", text(R.id.id_drvier_other_text_1));

        // The two messages below are malformed and must be dropped without ending the link.
        headUnit.send(new byte[]{0x11});
        // declares 40 bytes of text and holds 1
        headUnit.send(new byte[]{0, 0x11, 0, 9, 0, 1, 0, 40, 'A', 2, 0});
        headUnit.sendText(3, "Album");
        assertTrue(runAppUntil(() -> text(R.id.id_drvier_other_text_3).equals("Album")));
        assertEquals("", text(R.id.id_drvier_other_text_2));
    }

    @Test
    public void endSessionShowsDisconnectedAndTheAppListensAgain() throws InterruptedException {
        connect();

        // The head unit ends the session; the app shows Disconnected, closes its side and listens
        // again for the next connect.
        headUnit.endSession();
        assertTrue(runAppUntil(() -> text(R.id.id_home_popup_connection_text).equals("Disconnected")));
        assertTrue(shows(R.id.id_disconnected_layout));
        assertTrue(headUnit.awaitDisconnect());
        assertTrue(headUnit.isAppListening());

        headUnit.connect();
        assertTrue(runAppUntil(() -> text(R.id.id_home_popup_connection_text).equals("Connected")));
    }

    @Test
    public void modeTabTogglesDriverAndPassengerMode() throws InterruptedException {
        connect();

        home.findViewById(R.id.id_home_popup_mode_layout).performClick();
        assertEquals("Passenger mode", text(R.id.id_home_popup_mode_text));
        assertTrue(shows(R.id.id_passenger_mode_layout));
        assertFalse(shows(R.id.id_driver_mode_layout));

        home.findViewById(R.id.id_home_popup_mode_layout).performClick();
        assertEquals("Driver mode", text(R.id.id_home_popup_mode_text));
        assertTrue(shows(R.id.id_driver_mode_layout));
    }

    @Test
    public void passengerButtonsSendOnAfter250MsOffOnReleaseAndContinueWhileHeld() throws InterruptedException {
        connect();
        passengerMode();

        View play = home.findViewById(R.id.id_control_play_btn);
        // Play is pressed and released within 249 ms, yet the on packet still goes 250 ms after
        // the press, and the off packet follows within the next 249 ms.
        play.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 5, 5));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(249));
        play.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 5, 5));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertArrayEquals(remocon(1, 11), headUnit.nextMessage());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(249));
        assertArrayEquals(remocon(0, 11), headUnit.nextMessage());

        View volUp = home.findViewById(R.id.id_control_vol_up_btn);
        volUp.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 5, 5));
        // Held for 250 ms, vol up sends on and then keeps sending continue packets while it is
        // still held.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertArrayEquals(remocon(1, 2), headUnit.nextMessage());
        assertArrayEquals(remocon(2, 2), headUnit.nextMessage());
        assertArrayEquals(remocon(2, 2), headUnit.nextMessage());
        volUp.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 5, 5));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        // After release, continue packets already sent are skipped until the off packet, which
        // must come next; a null ends the loop and fails the check.
        byte[] message;
        do {
            message = headUnit.nextMessage();
        } while (message != null && message[6] == 2);
        assertArrayEquals(remocon(0, 2), message);
    }

    @Test
    public void passengerPagesFollowTheDotsAndTheSwipes() throws InterruptedException {
        connect();
        passengerMode();
        ViewPager pager = (ViewPager) home.findViewById(R.id.id_passenger_mode_view_pager);
        LinearLayout dots = (LinearLayout) home.findViewById(R.id.id_point_images);

        // Tapping dot 1 turns the pager to page 1; the dot for the current page is disabled and
        // the others are enabled.
        dots.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertFalse(dots.getChildAt(1).isEnabled());
        assertTrue(dots.getChildAt(0).isEnabled());

        // Changing the page from the pager itself, here with setCurrentItem, moves the disabled
        // dot back to 0.
        pager.setCurrentItem(0);
        assertFalse(dots.getChildAt(0).isEnabled());
        assertTrue(dots.getChildAt(1).isEnabled());
    }

    /** A one-finger slide from (x0, y0) to (x1, y1) in equal steps. */
    private static void slide(View pad, float x0, float y0, float x1, float y1, int steps) {
        // With steps intervals there are steps - 1 moves: slide(100, 200, 400, 200, 10) moves
        // through x = 130, 160 and on up to 370, then lifts at 400.
        pad.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x0, y0));
        for (int i = 1; i < steps; i++) {
            pad.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / steps, y0 + (y1 - y0) * i / steps));
        }
        pad.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x1, y1));
    }

    /** The on, continue and off packets that one recognised gesture sends. */
    private void assertGestureSent(int item) throws InterruptedException {
        assertArrayEquals(remocon(1, item), headUnit.nextMessage());
        assertArrayEquals(remocon(2, item), headUnit.nextMessage());
        assertArrayEquals(remocon(0, item), headUnit.nextMessage());
    }

    @Test
    public void rightSlideOnTheGesturePadSendsOnContinueOff() throws InterruptedException {
        connect();
        View pad = home.findViewById(R.id.id_driver_gesture_view);

        // A 300-pixel slide to the right is expected to send item 4097.
        slide(pad, 100, 200, 400, 200, 10);

        assertGestureSent(4097);
    }

    @Test
    public void quickAndSlightlyLeaningUpSlidesAreUpSlides() throws InterruptedException {
        connect();
        View pad = home.findViewById(R.id.id_driver_gesture_view);

        // one move between down and up
        slide(pad, 200, 600, 200, 300, 2);
        // Even with a single move the slide is recognised and sends item 4099, like the other up
        // slide.
        assertGestureSent(4099);

        // 8 pixels to the left over 300 up
        slide(pad, 200, 700, 192, 400, 10);
        // Only the on packet of the leaning slide is checked.
        assertArrayEquals(remocon(1, 4099), headUnit.nextMessage());
    }

    @Test
    public void headUnitWithoutANameConnects() throws InterruptedException {
        // A head unit that gives no name must still be accepted.
        HeadUnit nameless = new HeadUnit(null);
        start(true);

        nameless.connect();
        assertTrue(runAppUntil(() -> text(R.id.id_home_popup_connection_text).equals("Connected")));
    }

    @Test
    public void connectionTabListsTheHeadUnit() throws InterruptedException {
        connect();

        // The connection tab opens the connection list after an idle.
        home.findViewById(R.id.id_home_popup_connection_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) home.findViewById(R.id.id_listview);
        assertEquals(1, list.getAdapter().getCount());
        View item = list.getAdapter().getView(0, null, list);
        assertEquals("KW Car Stereo", ((TextView) item.findViewById(R.id.id_connection_device_name)).getText());
        // The row shows the head unit's name and an ID line.
        assertEquals("ID:200420", ((TextView) item.findViewById(R.id.id_connection_device_address)).getText());
    }
}
