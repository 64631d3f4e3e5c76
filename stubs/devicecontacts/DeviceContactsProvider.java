/*
 * Stand-in, not the product's code: the device's contacts provider (authority com.android.contacts), which is
 * the host's and which Robolectric does not have. It keeps the phone numbers of the contacts in an in-memory
 * SQLite table and answers queries of CommonDataKinds.Phone.CONTENT_URI (contact_id, display_name, data1 =
 * number) with the caller's projection, selection and order. A test or the start command installs it with
 * Robolectric.setupContentProvider(DeviceContactsProvider.class, ContactsContract.AUTHORITY) and adds
 * contacts with addContact.
 */
package devicecontacts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;

public class DeviceContactsProvider extends ContentProvider {
    private static final String TABLE = "phones";

    private SQLiteDatabase db;

    /** Adds a contact with its numbers, as the phone's contacts app would. */
    public static void addContact(Context context, String name, String... numbers) {
        for (String number : numbers) {
            ContentValues values = new ContentValues();
            values.put(Phone.DISPLAY_NAME, name);
            values.put(Phone.NUMBER, number);
            context.getContentResolver().insert(Phone.CONTENT_URI, values);
        }
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + Phone.CONTACT_ID
                + " INTEGER, " + Phone.DISPLAY_NAME + " TEXT, " + Phone.NUMBER + " TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        check(uri);
        return db.query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    /** A number of a contact: one already stored under that name gets it, otherwise a new contact. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        check(uri);
        String name = values.getAsString(Phone.DISPLAY_NAME);
        long contactId = DatabaseUtils.longForQuery(db, "SELECT IFNULL((SELECT " + Phone.CONTACT_ID + " FROM " + TABLE
                + " WHERE " + Phone.DISPLAY_NAME + " = ?), (SELECT IFNULL(MAX(" + Phone.CONTACT_ID + "), 0) + 1 FROM "
                + TABLE + "))", new String[]{name});
        ContentValues row = new ContentValues(values);
        row.put(Phone.CONTACT_ID, contactId);
        return Uri.withAppendedPath(uri, String.valueOf(db.insert(TABLE, null, row)));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("not used by the app");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("not used by the app");
    }

    @Override
    public String getType(Uri uri) {
        return Phone.CONTENT_TYPE;
    }

    private static void check(Uri uri) {
        if (!uri.toString().startsWith(Phone.CONTENT_URI.toString())) {
            throw new IllegalArgumentException("not kept by this stand-in: " + uri);
        }
    }
}
