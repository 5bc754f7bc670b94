/*
 * Lets the user edit the shortcut look stored in AppPreference: border color, transparency level,
 * border shape and transparency style. onCreate loads the stored values into a color swatch
 * button, a percentage label and two radio groups, then attaches listeners that save each radio
 * change at once. BorderColor opens a color picker whose choice comes back through
 * onColorSelected, and ChangeAlpha opens a dialog with a slider and live preview whose value is
 * saved only on OK. Only shortcuts that SpeedDial creates afterwards pick up the changes, because
 * it reads the preferences when it starts.
 */
package com.cysatro.speeddial;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Service;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cysatro.speeddial.colorchooser.ColorPickerDialogFragment;

public class Settings extends Activity implements ColorPickerDialogFragment.ColorPickerDialogListener {
    private ScrollView scrollView;
    private AppPreference preference = null;
    private GradientDrawable drawable = null;
    private TextView textAlphaLevel;
    private RadioGroup radioTransparency, radioBorderShape;
    private String strTrans, strBorderType;
    private RadioButton rbtnTrans, rbtnCurve,  rbtnSquare, rbtnNontrans;
    private LinearLayout titleLayout;
    /**
     * Held as a field so the OK and Cancel handlers built inside ChangeAlpha can dismiss the
     * dialog created at the end of that method.
     */
    private AlertDialog dialog = null;
    private static final int DIALOG_ID = 0 ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        // requestWindowFeature must come before setContentView; it returns false when the custom
        // title can't be used, and then the title setup below is skipped.
        boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.settings);
        scrollView = (ScrollView) findViewById(R.id.settingslayout);
        setFinishOnTouchOutside(false);
        preference = new AppPreference(getApplicationContext());
        strBorderType = preference.getBorder();
        strTrans = preference.getIcontrans();

        if (customTitleSupported) {
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
            titleLayout = (LinearLayout)findViewById(R.id.titlelayout);
            TextView txtTitle = (TextView)findViewById(R.id.myTitle);
            txtTitle.setText("Settings");
        }

        Button btnBorderColor = (Button) findViewById(R.id.btnBorderColor);

        // The button's background is used as a color swatch; onColorSelected later recolors this
        // same drawable object.
        drawable = (GradientDrawable) btnBorderColor.getBackground();
        drawable.setColor(preference.getBorderColor());

        textAlphaLevel = (TextView) findViewById(R.id.txtimgalpha);
        // Turns the 0–255 alpha into a truncated percentage, e.g. 200 gives 20000 / 255 = 78%.
        int calVal = ((preference.getTransparencyLevel() * 100) / 255);
        textAlphaLevel.setText(calVal + "%");

        radioTransparency = (RadioGroup) findViewById(R.id.radiotranstype);
        radioBorderShape = (RadioGroup) findViewById(R.id.radioicontype);
        rbtnTrans = (RadioButton) findViewById(R.id.radiotrans);
        rbtnNontrans = (RadioButton) findViewById(R.id.radionontrans);
        rbtnCurve = (RadioButton) findViewById(R.id.radiocurved);
        rbtnSquare = (RadioButton) findViewById(R.id.radiosquare);

        // Any stored shape other than Square (case-insensitive) checks Curved; likewise any style
        // other than Transparent checks the non-transparent button.
        if (strBorderType.equalsIgnoreCase("Square"))
        {
            rbtnSquare.setChecked(true);
            rbtnCurve.setChecked(false);
        }
        else
        {
            rbtnSquare.setChecked(false);
            rbtnCurve.setChecked(true);
        }
        if (strTrans.equalsIgnoreCase("Transparent"))
        {
            rbtnTrans.setChecked(true);
            rbtnNontrans.setChecked(false);
        }
        else
        {
            rbtnTrans.setChecked(false);
            rbtnNontrans.setChecked(true);
        }


        // Listeners are attached after the initial setChecked calls, so loading the screen does
        // not write the preferences back.
        radioTransparency.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton rb = (RadioButton) group.findViewById(checkedId);
                // checkedId is -1 when the group is cleared, and then nothing is stored.
                if(null != rb && checkedId > -1){
                    // The stored value is the button's trimmed label, which SpeedDial compares
                    // against Transparent and Non Transparent, so the label text decides what
                    // SpeedDial matches.
                    preference.setIcontrans(rb.getText().toString().trim());
                }
            }
        });

        radioBorderShape.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton rb = (RadioButton) group.findViewById(checkedId);
                if(null != rb && checkedId > -1){
                    // Stores the shape label the same way; SpeedDial picks its default icon and
                    // corner radius from Curved or Square.
                    preference.setBorder(rb.getText().toString().trim());
                }
            }
        });

    }

    public void BorderColor(View v) {
        // Passes DIALOG_ID and the stored border color to the picker; the chosen color arrives
        // later in onColorSelected, not as a return value.
        ColorPickerDialogFragment f= ColorPickerDialogFragment.newInstance(DIALOG_ID, null, null,
                preference.getBorderColor(), true);
                System.out.println(Color.BLACK);
                f.setStyle(DialogFragment.STYLE_NORMAL, R.style.LightPickerDialogTheme);
                f.show(getFragmentManager(), "d");
    }

    public void ChangeAlpha(View v) {
        AlertDialog.Builder popDialog = new AlertDialog.Builder(this);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        View viewLayout = inflater.inflate(R.layout.settings_alpha,
                null);

        RelativeLayout layout = (RelativeLayout) viewLayout
                .findViewById(R.id.layout_dialog);

        ImageView image = (ImageView) viewLayout.findViewById(R.id.imgView);
        TextView textOpacitySetting = (TextView) viewLayout.findViewById(R.id.tvLabel2);

        final SeekBar barOpacity = (SeekBar) viewLayout.findViewById(R.id.sbBar);

        Button btnOk = (Button) viewLayout.findViewById(R.id.btn_ok);
        Button btnCancel = (Button) viewLayout.findViewById(R.id.btn_cancel);

        int alpha = preference.getTransparencyLevel();
        System.out.println("alpha "+alpha);
        // The slider, the percent label and the preview image all start from the stored alpha, so
        // they agree before any drag.
        barOpacity.setProgress(alpha);

        int calVal = ((alpha * 100) / 255);

        textOpacitySetting.setText(String.valueOf(calVal) + "%");
        image.setAlpha(alpha);

        // A hand-styled TextView replaces the dialog's default title.
        TextView txtTitle = new TextView(getApplicationContext());
        txtTitle.setText("Choose Transparency");
        txtTitle.setGravity(Gravity.CENTER);
        txtTitle.setTypeface(Typeface.SANS_SERIF);
        txtTitle.setTextSize(23);
        txtTitle.setTextColor(Color.rgb(51, 181, 229));

        txtTitle.setPadding(0, 10, 0, 10);
        popDialog.setCustomTitle(txtTitle);
        popDialog.setView(viewLayout);

        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Only OK saves: the raw progress is stored, while both labels show its truncated
                // percentage, e.g. 128 becomes 12800 / 255 = 50%.
                int setValue = barOpacity.getProgress();
                int calAlpha = (setValue * 100) / 255;

                textAlphaLevel.setText(calAlpha + "%");
                textOpacitySetting.setText(calAlpha + "%");
                preference.setTransparencyLevel(setValue);
                System.out.println("set val "+setValue);
                dialog.dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Cancel drops the slider position; the stored level and the settings label keep
                // their old value.
                dialog.dismiss();
            }
        });


        barOpacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar barOpacity, int progress, boolean fromUser) {

                {
                    // Each move updates only the dialog's percent label and preview alpha; nothing
                    // is saved until OK.
                    int alpha = barOpacity.getProgress();
                    int calVal = ((alpha * 100) / 255);
                    textOpacitySetting.setText(String.valueOf(calVal) + "%");
                    image.setAlpha(alpha);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar barOpacity) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar barOpacity) {

            }
        });

        // Assigns the field the click handlers above use; they can't fire before show().
        dialog = popDialog.create();
        dialog.show();
    }
    @Override
    public void onColorSelected(int dialogId, int color) {
        // When drawable is null the chosen color is neither shown nor saved.
        if (drawable != null)
        {
            drawable.setColor(color);
            preference.setBorderColor(color);
        }
    }

    /**
     * Dismissing the picker without a choice leaves the stored color unchanged.
     */
    @Override
    public void onDialogDismissed(int dialogId) {
    }
}
