/*
 * Starts Settings through Robolectric with its full lifecycle and uses it only through its views:
 * the border-colour button opens the colour picker, the transparency label opens a slider dialog,
 * and the radio buttons choose shape and background. Each test compares what is shown with what a
 * separate AppPreference on the same application reads, so a change must be stored and not only
 * displayed. The helpers look views up in the current activity, and open() replaces that activity,
 * so after a second open() they see the new instance.
 */
package com.cysatro.speeddial;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.ArrayList;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 7 to 9: Settings as the launcher starts it, used through its own views and dialogs. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Built before any open(), so values set through it in a test are what Settings reads when it
     * starts.
     */
    private final AppPreference preference = new AppPreference(app);
    private Settings settings;

    private void open() {
        settings = Robolectric.buildActivity(Settings.class).setup().get();
    }

    /**
     * Clicks the view, then runs the main looper so the dialog it opens is shown. Returns the
     * newest dialog's decor view for lookups by id, so it is only meant for clicks that open a
     * dialog.
     */
    private View click(int id) {
        settings.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private String text(int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }

    private int swatch() {
        // The colour shown is the solid colour of the button's GradientDrawable background.
        return ((GradientDrawable) settings.findViewById(R.id.btnBorderColor).getBackground()).getColor().getDefaultColor();
    }

    private boolean checked(int id) {
        return ((RadioButton) settings.findViewById(id)).isChecked();
    }

    /** Opens the colour picker and returns its seek bars, in their order. */
    private List<SeekBar> openPicker() {
        List<SeekBar> bars = new ArrayList<>();
        seekBars(click(R.id.btnBorderColor), bars);
        return bars;
    }

    /**
     * Depth-first walk that appends seek bars in child order, so the list follows the order the
     * picker added them, with alpha first when it is shown.
     */
    private static void seekBars(View view, List<SeekBar> found) {
        if (view instanceof SeekBar)
            found.add((SeekBar) view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            seekBars(((ViewGroup) view).getChildAt(i), found);
    }

    @Test
    public void opensWithItsTitleAndTheStoredValues() {
        open();
        assertEquals("Settings", text(R.id.myTitle));
        assertEquals(0xFF0489B1, swatch());
        // The default level 200 of 255 is about 78.4 percent, shown as 78%.
        assertEquals("78%", text(R.id.txtimgalpha));
        assertTrue(checked(R.id.radiocurved) && checked(R.id.radiotrans));
        assertFalse(checked(R.id.radiosquare) || checked(R.id.radionontrans));
    }

    @Test
    public void theColourChosenInThePickerIsStoredAndShownOnlyOnOk() {
        // Stored before Settings opens so the picker starts from it; with all four bytes
        // different, a bar reading the wrong channel would show.
        preference.setBorderColor(0x80102030);
        open();
        List<SeekBar> bars = openPicker();
        // Alpha, red, green and blue, at the saved colour.
        assertEquals(4, bars.size());
        assertEquals(List.of(0x80, 0x10, 0x20, 0x30), List.of(bars.get(0).getProgress(),
                bars.get(1).getProgress(), bars.get(2).getProgress(), bars.get(3).getProgress()));
        // Red is raised to FF and the picker then cancelled, so neither the stored colour nor the
        // swatch may change.
        bars.get(1).setProgress(0xFF);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(0x80102030, preference.getBorderColor());
        assertEquals(0x80102030, swatch());

        // A new picker starts again from the stored colour, so the red change is gone; blue to FF
        // then gives 0x801020FF once OK is pressed.
        bars = openPicker();
        bars.get(3).setProgress(0xFF);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(0x801020FF, preference.getBorderColor());
        assertEquals(0x801020FF, swatch());
    }

    @Test
    public void theTransparencyIsPreviewedAndStoredOnlyOnOk() {
        open();
        View dialog = click(R.id.txtimgalpha);
        SeekBar bar = dialog.findViewById(R.id.sbBar);
        assertEquals(200, bar.getProgress());
        // Moving the slider updates the percentage label and the preview image's alpha at once,
        // before any OK.
        bar.setProgress(255);
        assertEquals("100%", ((TextView) dialog.findViewById(R.id.tvLabel2)).getText().toString());
        assertEquals(255, ((ImageView) dialog.findViewById(R.id.imgView)).getImageAlpha());
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertEquals(200, preference.getTransparencyLevel());
        assertEquals("78%", text(R.id.txtimgalpha));

        dialog = click(R.id.txtimgalpha);
        ((SeekBar) dialog.findViewById(R.id.sbBar)).setProgress(0);
        dialog.findViewById(R.id.btn_ok).performClick();
        // OK closes the dialog, and the level 0 is stored and shown as 0%.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, preference.getTransparencyLevel());
        assertEquals("0%", text(R.id.txtimgalpha));
    }

    @Test
    public void theShapeAndBackgroundChosenAreStoredAndCheckedAgain() {
        // Reads the raw preference file so that a stored value can be told apart from a default
        // returned for a missing key.
        open();
        // Restoring the checks on opening stores nothing.
        assertFalse(app.getSharedPreferences("SpeedDial", 0).contains("border"));
        assertFalse(app.getSharedPreferences("SpeedDial", 0).contains("icontrans"));
        // A click on an unchecked radio button must store the new choice at once, with no OK step.
        settings.findViewById(R.id.radiosquare).performClick();
        settings.findViewById(R.id.radionontrans).performClick();
        assertEquals("Square", preference.getBorder());
        assertEquals("Non Transparent", preference.getIcontrans());

        // Reopening must restore the checks from the stored values, not from the defaults.
        open();
        assertTrue(checked(R.id.radiosquare) && checked(R.id.radionontrans));
        assertFalse(checked(R.id.radiocurved) || checked(R.id.radiotrans));
    }
}
