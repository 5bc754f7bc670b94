package phone;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts.Photo;

import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import static android.provider.ContactsContract.Contacts.CONTENT_URI;
import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the phone's Contacts app, which can't be had here. Its provider (authority
 * com.android.contacts, registered with Robolectric.setupContentProvider) answers the queries
 * SpeedDial makes from the address book in the file -Dcontacts (default stubs/contacts.txt, which
 * says its format); pick() is its contact picker.
 */
public class Contacts extends ContentProvider {

    private final List<String[]> people = new ArrayList<>();
    private Path folder;

    @Override
    public boolean onCreate() {
        Path file = Paths.get(System.getProperty("contacts", "stubs/contacts.txt"));
        folder = file.toAbsolutePath().getParent();
        try {
            for (String line : Files.readAllLines(file))
                if (!line.isEmpty() && !line.startsWith("#"))
                    people.add(line.split("\\|", -1));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    /** contacts (all of them), contacts/<id>, contacts/<id>/photo, and data/phones for "contact_id = <id>". */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The projection, sort order and selection arguments are ignored and the columns are fixed
        // in this stub, whereas the Android contacts provider returns only the requested columns.
        List<String> path = uri.getPathSegments();
        if (path.get(0).equals("data")) {
            MatrixCursor phones = new MatrixCursor(new String[] {Phone.TYPE, Phone.NUMBER, Phone.LABEL});
            String[] person = find(selection.replace(Phone.CONTACT_ID + " = ", ""));
            for (int i = 3; person != null && i < person.length; i++) {
                String[] number = person[i].split(",", 3);
                phones.addRow(new Object[] {Integer.valueOf(number[1]), number[0], number.length > 2 ? number[2] : null});
            }
            return phones;
        }
        if (path.size() == 3) {
            MatrixCursor photo = new MatrixCursor(new String[] {Photo.PHOTO});
            String[] person = find(path.get(1));
            if (person != null && !person[2].isEmpty()) {
                try {
                    photo.addRow(new Object[] {Files.readAllBytes(folder.resolve(person[2]))});
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
            return photo;
        }
        MatrixCursor contacts = new MatrixCursor(new String[] {ContactsContract.Contacts._ID,
                ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
        for (String[] person : people)
            if (path.size() == 1 || person[0].equals(path.get(1)))
                contacts.addRow(new Object[] {Long.valueOf(person[0]), person[1], person.length > 3 ? 1 : 0});
        return contacts;
    }

    private String[] find(String id) {
        for (String[] person : people)
            if (person[0].equals(id.trim()))
                return person;
        return null;
    }

    /**
     * The picker: answers the activity's pending ACTION_PICK on contacts as the Contacts app does,
     * RESULT_OK with the URI of the contact of that display name, or RESULT_CANCELED for null.
     */
    public static void pick(Activity activity, String name) {
        ShadowActivity shadow = shadowOf(activity);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        if (!Intent.ACTION_PICK.equals(pick.getAction()) || !CONTENT_URI.equals(pick.getData()))
            throw new IllegalStateException("no contact picker was started: " + pick);
        if (name == null) {
            shadow.receiveResult(pick, Activity.RESULT_CANCELED, null);
            return;
        }
        try (Cursor c = activity.getContentResolver().query(CONTENT_URI, null, null, null, null)) {
            while (c.moveToNext())
                if (c.getString(1).equals(name)) {
                    shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(ContentUris.withAppendedId(CONTENT_URI, c.getLong(0))));
                    return;
                }
        }
        throw new IllegalArgumentException("no contact named " + name);
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every URI in this stub, while the Android contacts provider returns a
        // MIME type for its contact and phone URIs.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Writes do nothing in this stub: insert gives null, and delete and update report 0 rows,
        // while the Android contacts provider stores and changes rows.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
