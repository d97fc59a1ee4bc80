/*
 * The start: runs the app in Robolectric the way a phone does, with Bluetooth on and its
 * permissions granted, and the head-unit stand-in at the other end of the link; then prints what
 * the home screen shows. README's start command runs it; the normal test run leaves it out.
 */
package hk.com.quanevio.jvcremote;

import static headunit.HeadUnit.runAppUntil;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import headunit.HeadUnit;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HeadUnit.Adapter.class)
public class StartApp {

    /**
     * Starts the activity that an intent names: the component's class is loaded by name and built
     * with that intent, and setup takes it through create, start and resume, so its views exist on
     * return.
     */
    private Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /**
     * Reads a TextView's current text; the id must name a TextView in that activity, or the cast
     * or the null view throws.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void start() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // Permissions are granted and Bluetooth is enabled before anything is launched;
        // HomeMainActivityTest shows that without them the home screen requests permissions or
        // asks for Bluetooth to be turned on instead of listening.
        shadowOf(application).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);

        Activity welcome = launch(application.getPackageManager().getLaunchIntentForPackage(application.getPackageName()));
        // The splash opens the home screen after one second, so a one-second idle lets it start
        // the next activity, whose intent is then launched here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Activity home = launch(shadowOf(welcome).getNextStartedActivity());

        HeadUnit headUnit = new HeadUnit("Car head unit");
        headUnit.connect();
        // Each wait confirms that the last step reached the screen before the next text is sent,
        // so the printout shows all of them.
        runAppUntil(() -> text(home, R.id.id_home_popup_connection_text).equals("Connected"));
        headUnit.sendText(0, "USB");
        runAppUntil(() -> text(home, R.id.id_source_text).equals("USB"));
        headUnit.sendText(1, "Track 01");
        runAppUntil(() -> text(home, R.id.id_drvier_other_text_1).equals("Track 01"));

        System.out.println("Connection tab: " + text(home, R.id.id_home_popup_connection_text));
        System.out.println("Mode tab:       " + text(home, R.id.id_home_popup_mode_text));
        System.out.println("Source:         " + text(home, R.id.id_source_text));
        // The four other-text lines of driver mode; the head unit's slot 1 fills the first of
        // them.
        int[] lines = {R.id.id_drvier_other_text_1, R.id.id_drvier_other_text_2,
                R.id.id_drvier_other_text_3, R.id.id_drvier_other_text_4};
        for (int i = 0; i < lines.length; i++) {
            System.out.println("Line " + (i + 1) + ":         " + text(home, lines[i]));
        }
    }
}
