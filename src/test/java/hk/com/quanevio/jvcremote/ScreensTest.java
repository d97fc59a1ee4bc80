/*
 * Runs the screens that work without a head-unit link under Robolectric: the splash timer, the
 * warning dialog for a failed listener, rotation in the two modes, and the settings, about, legal
 * and help pages. The tests drive the main looper by hand, so anything posted to it, such as a
 * fragment change after a click, happens only when idle or idleFor runs. List rows are read
 * through the adapter, which builds a fresh row view for a position.
 */
package hk.com.quanevio.jvcremote;

import static headunit.HeadUnit.runAppUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renvetro.jkpp.JKPPComm;
import com.renvetro.jkpp.JKPPCommTest;

import hk.com.quanevio.jvcremote.home.HomeMainActivity;
import hk.com.quanevio.jvcremote.home.OrientationEventListenerImpl;
import hk.com.quanevio.jvcremote.home.SettingMainActivity;
import hk.com.quanevio.jvcremote.welcome.WelcomeMainActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The screens that need no head unit. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Runs every main-looper task that is due now, without moving the clock on.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static View item(Activity activity, int listId, int position) {
        ListView list = (ListView) activity.findViewById(listId);
        // Passes no view to reuse, so the adapter inflates a new row; this works whether or not
        // the list has laid that row out.
        return list.getAdapter().getView(position, null, list);
    }

    private static SettingMainActivity openAbout() {
        SettingMainActivity settings = Robolectric.setupActivity(SettingMainActivity.class);
        ListView list = (ListView) settings.findViewById(R.id.id_setting_list);
        // Clicking row 0, About, of the settings list opens the About fragment once the looper
        // idles.
        list.performItemClick(null, 0, 0);
        idle();
        return settings;
    }

    private static void openAboutEntry(SettingMainActivity settings, int position) {
        ((ListView) settings.findViewById(R.id.id_about_list)).performItemClick(null, position, 0);
        idle();
    }

    @Test
    public void splashOpensHomeAfterOneSecond() {
        WelcomeMainActivity welcome = Robolectric.buildActivity(WelcomeMainActivity.class).create().get();
        // At 999 ms nothing has started; the one millisecond more reaches the one-second delay,
        // and the welcome screen starts home and finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertNull(shadowOf(welcome).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(HomeMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void connectionFailureShowsTheWarningDialogOnceAndOkClosesIt() throws Exception {
        HomeMainActivity home = Robolectric.setupActivity(HomeMainActivity.class);
        JKPPComm comm = new JKPPComm(JKPPCommTest.FAILING_LISTENER);
        // The home activity is the delegate, so the listener's init failure reaches it as a
        // connection error and shows a dialog.
        comm.setDeleage(home);

        comm.start();
        assertTrue(runAppUntil(() -> ShadowDialog.getLatestDialog() != null));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        comm.stop();
        // A second failure after stop and start, given 200 ms on comm's thread and an idle for the
        // posted work, must not show a second dialog.
        comm.start();
        Thread.sleep(200);
        idle();
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        dialog.findViewById(R.id.ok_btn).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void rotationTurnsTheScreenInDriverModeOnlyAndResizesTheModeScreen() {
        ActivityController<HomeMainActivity> controller = Robolectric.buildActivity(HomeMainActivity.class).setup();
        HomeMainActivity home = controller.get();
        // Home starts in portrait; only the listener in mode 0 here, the driver one, turns it to
        // landscape at 270 degrees, while mode 1 leaves portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, home.getRequestedOrientation());

        OrientationEventListenerImpl passenger = new OrientationEventListenerImpl(home);
        passenger.setMode(1);
        passenger.onOrientationChanged(270);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, home.getRequestedOrientation());

        OrientationEventListenerImpl driver = new OrientationEventListenerImpl(home);
        driver.setMode(0);
        driver.onOrientationChanged(270);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, home.getRequestedOrientation());

        Configuration landscape = new Configuration(home.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The configuration change keeps the same activity instance instead of recreating it, and
        // the control area gets a weight of 0.4 in landscape.
        controller.configurationChange(landscape);
        assertSame(home, controller.get());
        View control = home.findViewById(R.id.id_control_layout);
        assertEquals(0.4f, ((LinearLayout.LayoutParams) control.getLayoutParams()).weight, 0f);
    }

    @Test
    public void settingsListAboutAndBackCloses() {
        SettingMainActivity settings = Robolectric.setupActivity(SettingMainActivity.class);

        assertEquals(1, ((ListView) settings.findViewById(R.id.id_setting_list)).getAdapter().getCount());
        assertEquals("About", text(item(settings, R.id.id_setting_list, 0), R.id.id_item_main_text));

        settings.findViewById(R.id.id_setting_back_btn).performClick();
        // Back on the settings list finishes the activity rather than popping a fragment.
        assertTrue(settings.isFinishing());
    }

    @Test
    public void aboutListsFourEntriesEndingInTheVersionAndBackReturns() {
        SettingMainActivity settings = openAbout();

        assertEquals(4, ((ListView) settings.findViewById(R.id.id_about_list)).getAdapter().getCount());
        assertEquals("Legal agreement", text(item(settings, R.id.id_about_list, 0), R.id.id_item_main_text));
        View version = item(settings, R.id.id_about_list, 3);
        // The last row, the version, hides its enter arrow.
        assertEquals("Ver: 1.1.2", text(version, R.id.id_item_describe_text));
        assertEquals(View.GONE, version.findViewById(R.id.id_list_enter).getVisibility());

        settings.findViewById(R.id.id_about_back_btn).performClick();
        idle();
        // Back from About empties the fragment root and leaves the plain settings list.
        assertNull(settings.getFragmentManager().findFragmentById(R.id.id_fragment_root));
    }

    @Test
    public void legalAgreementShowsTitleAndTextAndOkReturns() {
        SettingMainActivity settings = openAbout();
        openAboutEntry(settings, 0);

        assertEquals("Legal agreement", text(settings.getWindow().getDecorView(), R.id.id_setting_title_text));
        assertTrue(text(settings.getWindow().getDecorView(), R.id.id_setting_text).startsWith("Use this app"));

        // The legal page's OK button pops back to the About list: the title view is gone and the
        // four-row list is found again.
        settings.findViewById(R.id.id_setting_btn).performClick();
        idle();
        assertNull(settings.findViewById(R.id.id_setting_title_text));
        assertEquals(4, ((ListView) settings.findViewById(R.id.id_about_list)).getAdapter().getCount());
    }

    @Test
    public void helpListsElevenGesturesWithTextsAndImages() throws InterruptedException {
        SettingMainActivity settings = openAbout();
        // Row 2 of the About list opens help.
        openAboutEntry(settings, 2);

        ListView list = (ListView) settings.findViewById(R.id.id_help_list);
        assertEquals(11, list.getAdapter().getCount());
        assertEquals("Tap the screen", text(item(settings, R.id.id_help_list, 0), R.id.id_help_item_text));
        assertEquals("Slide down with two fingers", text(item(settings, R.id.id_help_list, 10), R.id.id_help_item_text));
        ImageView image = (ImageView) list.getChildAt(0).findViewById(R.id.id_help_item_gif_image);
        // The first row's image is filled in after the row appears, so the test waits for a
        // drawable instead of reading it at once.
        assertTrue(runAppUntil(() -> image.getDrawable() != null));

        // Help's back button pops the back stack to the About list.
        settings.findViewById(R.id.id_help_back_btn).performClick();
        idle();
        assertEquals(4, ((ListView) settings.findViewById(R.id.id_about_list)).getAdapter().getCount());
    }
}
