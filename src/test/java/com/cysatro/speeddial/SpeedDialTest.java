/*
 * Drives SpeedDial from its start through the contact picker to the shortcuts it broadcasts. A
 * contacts content provider is registered under the ContactsContract authority, and a Launcher
 * receiver records every INSTALL_SHORTCUT broadcast. Each test starts the activity, answers its
 * pending pick request with a display name and runs the main looper. It then checks the dialogs
 * shown, the recorded shortcut intents and whether the picker was started again. The expected
 * numbers, types and photos depend on the address-book file the provider reads.
 */
package com.cysatro.speeddial;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import phone.Contacts;
import phone.Launcher;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1 to 6: SpeedDial, started from the launcher, against the stand-in Contacts app and home screen. */
@RunWith(RobolectricTestRunner.class)
public class SpeedDialTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private Launcher launcher;
    private SpeedDial speedDial;

    /**
     * Runs before each test, so every test gets a fresh provider and an empty shortcut list.
     */
    @Before
    public void installContactsAndLauncher() {
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        launcher = Launcher.install(app);
    }

    private void start() {
        speedDial = Robolectric.buildActivity(SpeedDial.class).setup().get();
    }

    /** Answers the open picker with the named contact (null cancels it). */
    private void pick(String name) {
        // Each call consumes one pending pick request, so two calls in a row work only if the
        // first answer started the picker again.
        Contacts.pick(speedDial, name);
        shadowOf(getMainLooper()).idle();
    }

    private boolean pickerOpen() {
        // Peeks without consuming, so a later pick() can still answer the same request.
        return shadowOf(speedDial).peekNextStartedActivityForResult() != null;
    }

    private Intent call(int shortcut) {
        // The call intent rides in the broadcast as a parcelable extra, and the index follows the
        // order in which shortcuts were received.
        return launcher.shortcuts.get(shortcut).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
    }

    private String icon(int shortcut) {
        Bitmap icon = launcher.shortcuts.get(shortcut).getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
        // Width, height and Robolectric's bitmap description, which names the source drawable or
        // the scaling applied.
        return icon.getWidth() + "x" + icon.getHeight() + " " + shadowOf(icon).getDescription();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void oneNumberInstallsItsShortcutAndReopensThePicker() {
        start();
        pick("Ann Lee");
        assertEquals(1, launcher.shortcuts.size());
        assertEquals("Ann Lee", launcher.shortcuts.get(0).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        assertEquals(CallActivity.class.getName(), call(0).getComponent().getClassName());
        assertEquals("tel:555 0101", call(0).getDataString());
        assertEquals("555 0101", call(0).getStringExtra("number"));
        assertEquals("Ann Lee", call(0).getStringExtra("name"));
        // After sending a shortcut, SpeedDial starts the picker again and stays open for the next
        // contact.
        assertTrue(pickerOpen());
        assertFalse(speedDial.isFinishing());
    }

    @Test
    public void severalNumbersAreListedUnderTheNameAndTheTappedOneInstalled() {
        start();
        pick("Bob Ray");
        Dialog chooser = ShadowDialog.getLatestDialog();
        assertEquals("Bob Ray", text(chooser.getWindow().getDecorView(), R.id.dialog_title));
        ListView list = chooser.findViewById(R.id.component_list);
        // Expected rows in list order, each a type label and then a number.
        String[][] rows = {{"Mobile", "555 0102"}, {"Work Fax", "555 0103"}, {"Voicemail", "*123#"}};
        assertEquals(rows.length, list.getAdapter().getCount());
        for (int i = 0; i < rows.length; i++) {
            // Builds each row through the adapter directly, with no view to recycle.
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(rows[i][0], text(row, R.id.title));
            assertEquals(rows[i][1], text(row, R.id.subtitle));
        }
        // Nothing is installed until a row is tapped.
        assertTrue(launcher.shortcuts.isEmpty());

        // Taps the third row, passing its position as the id too.
        list.performItemClick(null, 2, 2);
        shadowOf(getMainLooper()).idle();
        assertFalse(chooser.isShowing());
        assertEquals(1, launcher.shortcuts.size());
        // The trailing '#' would start a fragment: it is encoded.
        assertEquals("tel:*123%23", call(0).getDataString());
        assertEquals("*123%23", call(0).getStringExtra("number"));
        assertTrue(pickerOpen());
    }

    @Test
    public void noNumberShowsTheErrorDialogWhoseButtonReopensThePicker() {
        start();
        // This contact has no number, so an error dialog is shown instead of a chooser.
        pick("Dan Poe");
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        assertFalse(pickerOpen());
        // The error button both closes the dialog and starts the picker again.
        error.findViewById(R.id.positive_button).performClick();
        assertFalse(error.isShowing());
        assertTrue(pickerOpen());
        assertFalse(speedDial.isFinishing());
        assertTrue(launcher.shortcuts.isEmpty());
    }

    @Test
    public void cancellingThePickerOrADialogEndsSpeedDial() {
        start();
        pick(null);
        assertTrue(speedDial.isFinishing());

        // Cancelling the number chooser and the error dialog must each finish SpeedDial; start()
        // makes a new activity for each name.
        for (String name : new String[] {"Bob Ray", "Dan Poe"}) {
            start();
            pick(name);
            ShadowDialog.getLatestDialog().cancel();
            shadowOf(getMainLooper()).idle();
            assertTrue(name, speedDial.isFinishing());
        }
        assertTrue(launcher.shortcuts.isEmpty());
    }

    @Test
    public void theIconIsThePhotoElseTheDefaultIconOfTheStoredStyle() {
        start();
        pick("Cat Fox");
        // The photo is scaled to densityDpi / 3.3: 48 px at 160 dpi.
        assertTrue(icon(0), icon(0).startsWith("48x48 ") && icon(0).contains("scaled to 48 x 48"));
        // The next contact has no photo: the previous one's isn't reused.
        pick("Ann Lee");
        // Falls back to the default icon at 96 by 96, unlike the photo scaled to 48.
        assertTrue(icon(1), icon(1).startsWith("96x96 ") && icon(1).contains("drawable/ic_launcher "));

        // The last row is in lower case and still expects ic_squaretrans, so the test requires the
        // style match to ignore case.
        String[][] styles = {{"Curved", "Non Transparent", "ic_curvenontrans"},
                {"Square", "Non Transparent", "ic_squarenontrans"}, {"square", "transparent", "ic_squaretrans"}};
        for (int i = 0; i < styles.length; i++) {
            new AppPreference(app).setBorder(styles[i][0]);
            new AppPreference(app).setIcontrans(styles[i][1]);
            start();
            pick("Ann Lee");
            // The launcher receiver lives for the whole test, so shortcuts pile up across
            // restarts, hence index 2 + i.
            assertTrue(icon(2 + i), icon(2 + i).contains("drawable/" + styles[i][2] + " "));
        }
    }

    @Test
    public void theShortcutPlacesTheCallOnlyWithCallPhone() throws Exception {
        start();
        pick("Ann Lee");
        // This contact's number begins with #31#, so its shortcut checks the encoding of a '#'
        // inside a number.
        pick("Eve Kim");
        Activity call = Launcher.open(launcher.shortcuts.get(0));
        // Without CALL_PHONE the call activity starts nothing and still finishes.
        assertNull(shadowOf(call).getNextStartedActivity());
        assertTrue(call.isFinishing());

        // Granting the permission to the application lets the next opening place an ACTION_CALL.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        call = Launcher.open(launcher.shortcuts.get(0));
        Intent placed = shadowOf(call).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, placed.getAction());
        assertEquals("tel:555 0101", placed.getDataString());
        assertEquals("Ann Lee", placed.getStringExtra("name"));
        assertTrue(call.isFinishing());
        // A '#' inside the number is encoded as well, so it starts no fragment and all is dialled.
        placed = shadowOf(Launcher.open(launcher.shortcuts.get(1))).getNextStartedActivity();
        assertEquals("#31#555 0105", placed.getData().getSchemeSpecificPart());
    }
}
