/*
 * Builds a colour picker from arguments that newInstance stores in a Bundle, so the fragment can
 * be recreated from them. Each time onCreateDialog builds the dialog, it reads the initial colour
 * into the color field. One seek bar per channel then rewrites that field's byte and repaints the
 * swatch. The positive button passes the field's value as it is at that moment to the host
 * activity. The cancel button only closes the dialog, so edits are dropped, and onDismiss reports
 * the dialog id after any dismissal.
 */
package com.cysatro.speeddial.colorchooser;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * A plain colour picker: a swatch of the current colour above one seek bar a channel (alpha only
 * when asked for, then red, green and blue). OK hands the colour to the hosting activity's
 * onColorSelected; every dismissal calls its onDialogDismissed.
 */
public class ColorPickerDialogFragment extends DialogFragment {

    /**
     * Implemented by the hosting activity; both calls carry the id given to newInstance, so one
     * activity can tell several pickers apart.
     */
    public interface ColorPickerDialogListener {
        void onColorSelected(int dialogId, int color);

        void onDialogDismissed(int dialogId);
    }

    /**
     * Working colour as ARGB, reset from the arguments whenever the dialog is built and changed in
     * place by every seek bar.
     */
    private int color;

    public static ColorPickerDialogFragment newInstance(int dialogId, String title, String okButtonText,
            int initialColor, boolean showAlphaSlider)
    {
        ColorPickerDialogFragment f = new ColorPickerDialogFragment();
        Bundle args = new Bundle();
        args.putInt("id", dialogId);
        // A null title or button text is replaced before storing, so the dialog always gets a
        // title and an OK label.
        args.putString("title", title == null ? "Choose a colour" : title);
        args.putString("ok", okButtonText == null ? "OK" : okButtonText);
        args.putInt("color", initialColor);
        args.putBoolean("alpha", showAlphaSlider);
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        final Bundle args = getArguments();
        color = args.getInt("color");
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        final View swatch = new View(getActivity());
        swatch.setBackgroundColor(color);
        layout.addView(swatch, LinearLayout.LayoutParams.MATCH_PARENT, 120);

        // A channel's bits start at its shift: alpha 24, red 16, green 8, blue 0.
        for (int shift = args.getBoolean("alpha") ? 24 : 16; shift >= 0; shift -= 8)
        {
            // A final copy of the loop variable gives each anonymous listener its own shift; with
            // alpha shown the loop runs 24, 16, 8, 0 for four bars, without it 16, 8, 0 for three.
            final int channel = shift;
            SeekBar bar = new SeekBar(getActivity());
            bar.setMax(255);
            // Starts at the channel's current byte: for 0x80102030 and shift 16, (color >>> 16) &
            // 0xFF is 0x10.
            bar.setProgress((color >>> channel) & 0xFF);
            bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Clears the channel's byte and ors in the new one: with 0x80102030, shift 0
                    // and progress 0xFF, (color & ~0xFF) | 0xFF gives 0x801020FF. Progress stays
                    // within 0..255 because the max is 255, so no other byte is touched.
                    color = (color & ~(0xFF << channel)) | (progress << channel);
                    swatch.setBackgroundColor(color);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            layout.addView(bar);
        }

        return new AlertDialog.Builder(getActivity(), getTheme())
                .setTitle(args.getString("title"))
                .setView(layout)
                .setPositiveButton(args.getString("ok"), new DialogInterface.OnClickListener() {
                    // Sends the field as it stands when OK is tapped, which already holds every
                    // bar change.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((ColorPickerDialogListener) getActivity()).onColorSelected(args.getInt("id"), color);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        // Runs on every dismissal, OK included; the host is told only if it implements the
        // listener.
        super.onDismiss(dialog);
        if (getActivity() instanceof ColorPickerDialogListener)
            ((ColorPickerDialogListener) getActivity()).onDialogDismissed(getArguments().getInt("id"));
    }
}
