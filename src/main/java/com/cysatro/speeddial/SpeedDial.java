/*
 * Turns picked contacts into home-screen call shortcuts, one after another. onCreate reads the
 * look preferences, chooses the default icon and corner radius, and opens the contact picker.
 * onActivityResult reads the chosen contact's photo and phone numbers, then builds a shortcut at
 * once for a single number or shows a list dialog to choose one. createSpeedDial packs a
 * CallActivity intent, the name and an icon drawn by getRoundedCornerBitmap into an
 * install-shortcut broadcast, and the picker reopens after each shortcut. contactPic carries the
 * photo from the result handler to the shortcut builder; backing out of the picker or cancelling
 * either dialog finishes the activity.
 */
package com.cysatro.speeddial;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class SpeedDial extends Activity {
    /**
     * Alpha from 0 to 255, applied to the icon mask and the type badge.
     */
    private int transparency;
    /**
     * Numbers of the current contact, rebuilt on every picker result.
     */
    private List<Component> my_list;
    private MyAdapter array_adapter;
    public static final int PICK_CONTACT = 1;
    public Context context;
    private Dialog list_dialog,err_dialog;
    private int defaultIcon,borderRadius,borderColor;
    private String strName,strBorderType,strTrans;
    /**
     * Photo of the current contact, or null; createSpeedDial uses it once and then resets it.
     */
    private Bitmap contactPic = null;
    private AppPreference preference = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        my_list = new ArrayList<Component>();
        preference = new AppPreference(getApplicationContext());
        borderColor = preference.getBorderColor();
        strBorderType = preference.getBorder();
        strTrans = preference.getIcontrans();
        transparency = preference.getTransparencyLevel();

        // The four checks cover each shape and style pair, case-insensitively; any other pair
        // leaves defaultIcon and borderRadius at 0. borderRadius is in dp and sets the corner size
        // in getRoundedCornerBitmap.
        if (strBorderType.equalsIgnoreCase("Curved") && (strTrans.equalsIgnoreCase("Transparent")))
             {
                 defaultIcon = R.drawable.ic_launcher;
                 borderRadius = 10;
             }
        if (strBorderType.equalsIgnoreCase("Curved") && (strTrans.equalsIgnoreCase("Non Transparent")))
            {
                defaultIcon = R.drawable.ic_curvenontrans;
                borderRadius = 10;
            }
        if (strBorderType.equalsIgnoreCase("Square") && (strTrans.equalsIgnoreCase("Non Transparent")))
            {
                defaultIcon = R.drawable.ic_squarenontrans;
                borderRadius = 0;
            }
        if (strBorderType.equalsIgnoreCase("Square") && (strTrans.equalsIgnoreCase("Transparent")))
            {
                defaultIcon = R.drawable.ic_squaretrans;
                borderRadius = 0;
            }

        // Opens the picker at once; this activity sets no layout of its own and shows only the
        // dialogs built in onActivityResult.
        contactPicker();

    }

    private void contactPicker()
    {
        Intent intent = new Intent(Intent.ACTION_PICK,
                ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(intent, PICK_CONTACT);
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        // Cleared first so that a phoneless pick leaves the list empty and neither branch at the
        // end of the method runs.
        my_list.clear();
        String strPhoneType;

        switch (reqCode) {
            case (PICK_CONTACT):
                // Any result other than RESULT_OK, such as backing out of the picker, ends the
                // activity and so the loop.
                if (resultCode == Activity.RESULT_OK) {
                    Uri contactData = data.getData();
                    Cursor c = getContentResolver().query(contactData, null, null, null, null);
                    if(c.moveToFirst()){

                        String contactId = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));
                        strName = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                        String hasPhone = c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                        // HAS_PHONE_NUMBER is read as a string and must be exactly "1"; contacts
                        // without a number get the error dialog instead.
                        if (hasPhone.equalsIgnoreCase("1"))
                        {

                            // The photo is read before the numbers so contactPic is ready when
                            // createSpeedDial runs; with no photo it stays null, as
                            // createSpeedDial left it.
                            Uri photoUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId));
                            InputStream inStream = ContactsContract.Contacts.openContactPhotoInputStream(this.getContentResolver(), photoUri);
                            if (inStream != null)
                            {
                                contactPic = BitmapFactory.decodeStream(inStream);
                                try { inStream.close(); } catch (IOException e) { }
                            }

                            // Selects every phone row whose CONTACT_ID equals the chosen contact's
                            // id, written as a raw selection string.
                            Cursor phones = getContentResolver().query( ContactsContract.CommonDataKinds.Phone.CONTENT_URI,null,ContactsContract.CommonDataKinds.Phone.CONTACT_ID +" = "+ contactId,null, null);
                            while (phones.moveToNext())
                            {
                                int phoneType = phones.getInt(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                                String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                String customLabel = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL));
                                // getTypeLabel gives the localized type name, or customLabel for a
                                // custom type; this text becomes the badge on the icon.
                                CharSequence pType = ContactsContract.CommonDataKinds.Phone.getTypeLabel(getResources(), phoneType, customLabel);
                                strPhoneType = (String) pType;

                                // Each Component pairs the type label with its number;
                                // createSpeedDial later gets the subtitle as the number and the
                                // title as the type.
                                my_list.add(new Component(strPhoneType,phoneNumber));
                            }
                            phones.close();
                        }
                        else
                        {
                            err_dialog = new Dialog(context);
                            err_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            err_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                            err_dialog.setContentView(R.layout.error_dialog);
                            err_dialog.setCancelable(true);
                            // Cancelling this dialog finishes the activity, while its button
                            // reopens the picker.
                            closeActivity(err_dialog);

                            Button positiveButton = (Button) err_dialog.findViewById(R.id.positive_button);
                            positiveButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    err_dialog.dismiss();
                                    contactPicker();
                                }
                            });

                            err_dialog.show();
                        }
                    }
                    c.close();
                }
                else
                    finish();
                break;
        }

        // With one number the shortcut is made without asking; e.g. a contact with only a mobile
        // number goes straight to a shortcut and the picker reopens.
        if(my_list.size() == 1)
        {
            createSpeedDial(strName,my_list.get(0).getSubtitle(),my_list.get(0).getTitle());
            contactPicker();
        }
        else if (my_list.size() != 0)
        {

            // Two or more numbers are shown in a list dialog titled with the contact's name.
            array_adapter = new MyAdapter(context,R.layout.component, my_list);
            list_dialog = new Dialog(context);
            list_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            list_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            list_dialog.setContentView(R.layout.list_dialog);
            list_dialog.setCancelable(true);
            closeActivity(list_dialog);

            TextView txtName = (TextView)list_dialog.findViewById(R.id.dialog_title);
            txtName.setText(strName);
            ListView list = (ListView) list_dialog.findViewById(R.id.component_list);
            list.setAdapter(array_adapter);

            AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent,View container, int position, long id) {

                    list_dialog.dismiss();

                    // The tapped row's number and type become the shortcut, and the picker then
                    // reopens for the next contact.
                    createSpeedDial(strName,array_adapter.getItem(position).getSubtitle(),array_adapter.getItem(position).getTitle());
                    contactPicker();
                }
            };

            list.setOnItemClickListener(itemClickListener);
            list_dialog.show();
        }
    }

    /**
     * Cancelling the given dialog, e.g. with the back key, finishes the activity.
     */
    private void closeActivity(Dialog dialog)
    {
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
    }

    /**
     * Draws the icon: the bitmap clipped to a rounded rectangle at the chosen transparency, a
     * border stroke, and a type badge in the lower left. The output size comes from bitmap and the
     * drawing area from w and h, which both callers set to the same size.
     */
    public Bitmap getRoundedCornerBitmap(Context context, Bitmap bitmap, int
            w, int h, String numType) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        // The 5 dp border width and borderRadius dp corner are converted to pixels for this
        // screen.
        int borderSizePx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context
                .getResources().getDisplayMetrics());

        int cornerSizePx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, borderRadius, context
                .getResources().getDisplayMetrics());

        // Only the mask shape matters, and its alpha is replaced by
        // transparency.
        final int color = Color.WHITE;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, w,
                h);
        RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);

        paint.setColor(color);
        paint.setAlpha(transparency);
        paint.setStyle(Paint.Style.FILL);

        // Clears to fully transparent so pixels outside the rounded shape stay see-through.
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(rectF, cornerSizePx, cornerSizePx, paint);

        // SRC_IN keeps the image only where the mask was drawn, scaled by the mask's alpha; the
        // paint's own transparency alpha from above also applies to this draw.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        // setColor replaces the paint alpha with borderColor's own; the paint still uses SRC_IN,
        // so the stroke shows only over pixels already drawn inside the shape.
        paint.setColor(borderColor);
        paint.setStyle(Paint.Style.STROKE);

        paint.setStrokeWidth(borderSizePx);
        canvas.drawRoundRect(rectF, cornerSizePx, cornerSizePx, paint);

        Paint paintText = new Paint(Paint.ANTI_ALIAS_FLAG);
        String strPhoneType = numType;
        // Labels longer than 6 characters are cut to 6 plus a dot to fit the badge, e.g. Assistant
        // becomes Assist.
        if (strPhoneType.length() > 6)
        {
            strPhoneType = strPhoneType.substring(0, 6);
            strPhoneType += ".";
        }
        Rect recText = new Rect();
        paintText.setTextSize(20);
        paintText.getTextBounds(strPhoneType, 0, strPhoneType.length(), recText);
        // The badge box runs from the left edge to text width + 12, and from text height + 5 above
        // the bottom down to the bottom.
        RectF recF = new RectF(0, canvas.getHeight() - recText.height()-5,
                recText.width() + 12, canvas.getHeight());
        paintText.setColor(borderColor);
        // The badge uses borderColor at the icon transparency; setting the text color to white
        // below resets the alpha, so the text is opaque.
        paintText.setAlpha(transparency);

        //calculating radius
        int cornerPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context
                .getResources().getDisplayMetrics());
        // adding rectangle
        canvas.drawRoundRect(recF, cornerPx,cornerPx, paintText);

        paintText.setColor(Color.WHITE);
        paintText.setStyle(Paint.Style.FILL);
        paintText.setTypeface(Typeface.SANS_SERIF);
        // adding text
        canvas.drawText(strPhoneType, 2, canvas.getHeight()-5, paintText);

        return output;
    }

    private void createSpeedDial(String strName,String subtitle,String numType){

        final String HASH = "#";
        Intent intent = new Intent(SpeedDial.this, CallActivity.class);
        // A trailing '#', as in a USSD code like *100#, is encoded first; the replace below then
        // encodes any other '#', giving *100%23.
        String s = ""+subtitle.charAt(subtitle.length()-1);
        if(HASH.equals(s))
            subtitle = subtitle.substring(0, subtitle.length()-1)+Uri.encode(HASH);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse("tel:"+subtitle.replace(HASH, Uri.encode(HASH))));
        // This extra is the number CallActivity dials; its '#' is already %23, so CallActivity's
        // own replace leaves it as it is.
        intent.putExtra("number",subtitle);
        intent.putExtra("name", strName);

        Intent shortcutIntent = new Intent();
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,strName);

        if (contactPic != null)
        {
            BitmapDrawable bitmapDrawable = new BitmapDrawable(getApplicationContext().getResources(),contactPic);
            final DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            // The icon side in pixels grows with screen density, e.g. 480 dpi gives (int)(480 /
            // 3.3) = 145.
            int wxh = (int) (dm.densityDpi / 3.3f);
            Bitmap pic = getRoundedCornerBitmap(context, Bitmap.createScaledBitmap(bitmapDrawable.getBitmap(), wxh, wxh, true), wxh, wxh,numType);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, pic);
        }
        else
        {
            // Without a photo, the default icon chosen in onCreate gets the same frame at its own
            // size.
            Bitmap bm = BitmapFactory.decodeResource(this.getResources(), defaultIcon);
            Bitmap picfinal = getRoundedCornerBitmap(context, bm, bm.getWidth(), bm.getHeight(),numType);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, picfinal);
        }

        // Reset so the next contact, which may have no photo, does not reuse this one.
        contactPic = null;
        // The launcher's install-shortcut action; a launcher that handles it builds the shortcut
        // from the name, icon and CallActivity intent.
        shortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");

        sendBroadcast(shortcutIntent);
    }

}
