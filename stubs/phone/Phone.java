/*
 * Grants the package's requested permissions, then branches once on the settings property;
 * otherwise state passes through the Contacts provider, the Launcher receiver's shortcut list and
 * the latest dialog. The main looper is idled after the pick and again after the chooser is
 * answered, so queued dialogs and shortcut broadcasts arrive before they are read; a chooser with
 * no row matching the number property is cancelled.
 */
package phone;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cysatro.speeddial.R;
import com.cysatro.speeddial.Settings;
import com.cysatro.speeddial.SpeedDial;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: plays the phone under Robolectric, with the stand-in Contacts app
 * and home screen. Runs only when named:
 *   mvn -q test -Dtest=Phone -Dcontact="Bob Ray" [-Dnumber="555 0103"] [-Dcontacts=file]
 *   mvn -q test -Dtest=Phone -Dsettings
 * It installs the app as Android installs a targetSdk 22 app (every permission of its manifest
 * granted), starts SpeedDial from the launcher, picks -Dcontact, chooses -Dnumber when the chooser
 * shows, and prints each shortcut installed and the call that opening it places. -Dsettings starts
 * Settings and prints what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Phone {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        if (System.getProperty("settings") != null) {
            Settings settings = launch(Settings.class).get();
            System.out.println(((TextView) settings.findViewById(R.id.myTitle)).getText());
            GradientDrawable swatch = (GradientDrawable) settings.findViewById(R.id.btnBorderColor).getBackground();
            System.out.printf("border colour: #%08X%n", swatch.getColor().getDefaultColor());
            System.out.println("transparency: " + ((TextView) settings.findViewById(R.id.txtimgalpha)).getText());
            for (int id : new int[] {R.id.radiocurved, R.id.radiosquare, R.id.radiotrans, R.id.radionontrans}) {
                RadioButton button = settings.findViewById(id);
                System.out.println((button.isChecked() ? "(*) " : "( ) ") + button.getText());
            }
            return;
        }

        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        Launcher launcher = Launcher.install(app);
        SpeedDial speedDial = launch(SpeedDial.class).get();
        Contacts.pick(speedDial, System.getProperty("contact"));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.component_list) != null) {
            System.out.println("chooser: " + ((TextView) dialog.findViewById(R.id.dialog_title)).getText());
            ListView list = dialog.findViewById(R.id.component_list);
            Adapter rows = list.getAdapter();
            int chosen = -1;
            for (int i = 0; i < rows.getCount(); i++) {
                View row = rows.getView(i, null, list);
                CharSequence type = ((TextView) row.findViewById(R.id.title)).getText();
                CharSequence number = ((TextView) row.findViewById(R.id.subtitle)).getText();
                System.out.println("  " + type + ": " + number);
                if (number.toString().equals(System.getProperty("number")))
                    chosen = i;
            }
            if (chosen < 0)
                dialog.cancel();
            else
                list.performItemClick(null, chosen, chosen);
        } else if (dialog != null && dialog.isShowing()) {
            System.out.println("error dialog: the contact has no number");
        }
        shadowOf(Looper.getMainLooper()).idle();

        for (Intent shortcut : launcher.shortcuts) {
            Intent call = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
            Bitmap icon = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
            System.out.println("shortcut \"" + shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME) + "\": " + call.getData()
                    + " " + call.getExtras() + ", icon " + icon.getWidth() + "x" + icon.getHeight());
            Activity opened = Launcher.open(shortcut);
            Intent placed = shadowOf(opened).getNextStartedActivity();
            System.out.println("  opened: " + (placed == null ? "no call" : placed.getAction() + " " + placed.getData()));
        }
        System.out.println(speedDial.isFinishing() ? "SpeedDial ended" : "SpeedDial waits in the picker");
    }

    private static <T extends Activity> org.robolectric.android.controller.ActivityController<T> launch(Class<T> activity) {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), activity);
        return Robolectric.buildActivity(activity, main).setup();
    }
}
