/*
 * Places a phone call for a home-screen shortcut: it reads the number and name extras, builds an
 * ACTION_CALL intent in a new task, starts it only if CALL_PHONE is already granted, and then
 * finishes without setting a layout.
 */
package com.cysatro.speeddial;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

public class CallActivity extends AppCompatActivity {
    String phoneNo = "";
    String name = "";
    Intent callIntent = null;
    static final int PERMISSIONS_REQUEST = 123;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	phoneNo = getIntent().getStringExtra("number");
	name = getIntent().getStringExtra("name");
	callIntent = new Intent(Intent.ACTION_CALL);
	callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	// A '#' must be percent-encoded in a tel: URI; a number that SpeedDial already encoded as %23
	// has no '#' left, so it passes through unchanged.
	callIntent.setData(Uri.parse("tel:" + phoneNo.replace("#", Uri.encode("#"))));
	callIntent.putExtra("number", phoneNo);
	callIntent.putExtra("name", name);
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED)
        startActivity(callIntent);
	// Runs whether or not the call started, so without the permission the activity simply ends.
	finish();
    }
}
