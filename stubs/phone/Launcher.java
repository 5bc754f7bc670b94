package phone;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the home screen, which can't be had here: it takes the launcher's
 * INSTALL_SHORTCUT broadcasts and keeps each shortcut; open() starts a shortcut as a tap on it does.
 */
public class Launcher extends BroadcastReceiver {

    public final List<Intent> shortcuts = new ArrayList<>();

    public static Launcher install(Context context) {
        Launcher launcher = new Launcher();
        context.registerReceiver(launcher, new IntentFilter("com.android.launcher.action.INSTALL_SHORTCUT"));
        return launcher;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        shortcuts.add(intent);
    }

    /**
     * Starts the activity that the shortcut's intent names, with that intent, and returns it; what
     * was started before leaves the record, so what that activity starts is next there.
     */
    @SuppressWarnings("unchecked")
    public static Activity open(Intent shortcut) throws ClassNotFoundException {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Intent intent = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        Class<? extends Activity> activity = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(activity, intent).create().get();
    }
}
