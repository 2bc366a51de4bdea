/*
 * Tests the contacts tab on the main tab. A content provider is registered under the contacts
 * authority and holds phone rows, one per number. Every query returns all rows sorted by display
 * name, with the columns asked for. Each test loads two contacts first, then checks the listing
 * and number format. It also checks filtering by name, clearing the filter, the call dialog and
 * ACTION_CALL intent, and the permission request when contacts and calling are not yet allowed.
 */
package com.elrivio.rainbirdgeo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elrivio.rainbirdgeo.ext.ContactUtil;
import com.elrivio.rainbirdgeo.model.CKContact;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class ContactsTabTest extends MainTabTestBase {

    /** The phone's contacts: one row per number, answered with the columns asked for, by name. */
    public static class PhoneContacts extends ContentProvider {
        /**
         * Held in insertion order; the query sorts them.
         */
        final List<ContentValues> rows = new ArrayList<>();

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The cursor's columns are the projection, so each value is looked up by column name;
            // a column never put reads as null.
            MatrixCursor c = new MatrixCursor(projection);
            rows.stream().sorted(Comparator.comparing(r -> r.getAsString(Phone.DISPLAY_NAME))).forEach(r -> {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < row.length; i++) row[i] = r.get(projection[i]);
                c.addRow(row);
            });
            return c;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Keeps the values and gives back the same uri.
            rows.add(values);
            return uri;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUpContacts() {
        // Queries on Phone.CONTENT_URI go to the contacts authority, so they reach this provider;
        // it is set up anew before each test.
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        contact(1, "010-1234-5678", "Kim Minsu");
        contact(2, "0212345678", "Lee Jiwon");
    }

    static void contact(long id, String number, String name) {
        ContentValues v = new ContentValues();
        v.put(Phone.CONTACT_ID, id);
        v.put(Phone.NUMBER, number);
        v.put(Phone.DISPLAY_NAME, name);
        // Inserted through the content resolver, so the row lands in the registered provider.
        app().getContentResolver().insert(Phone.CONTENT_URI, v);
    }

    /** The rows the list shows, "name number". */
    String shown() {
        ListView list = v(R.id.listView);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Builds each row with no view to reuse, so every adapter row is read, not just those
            // on screen.
            View row = list.getAdapter().getView(i, null, list);
            s.append(((TextView) row.findViewById(R.id.tv_name)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.tv_phoneNumber)).getText()).append(';');
        }
        return s.toString();
    }

    void search(String text) {
        ((EditText) v(R.id.et_searchContact)).setText(text);
    }

    @Test
    public void contactsAreListedFilteredAndCalled() throws Exception {
        // Granted before the tab opens, so the list loads without a permission request.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE);
        openMainTab();
        click(R.id.iv_tab_contact);
        assertEquals(View.VISIBLE, v(R.id.lv_contact).getVisibility());
        // "0212345678" has 10 digits and shows as 021-234-5678, split 3-3-4.
        assertEquals("Kim Minsu 010-1234-5678;Lee Jiwon 021-234-5678;", shown());

        search("Lee");
        assertEquals("Lee Jiwon 021-234-5678;", shown());
        // Spaces around the text still match a name.
        search(" Minsu ");
        assertEquals("Kim Minsu 010-1234-5678;", shown());
        search("Park");
        assertEquals("", shown());
        // Cancel clears the field and the full list comes back.
        click(R.id.btn_searchCancel);
        assertEquals("", ((EditText) v(R.id.et_searchContact)).getText().toString());
        assertEquals("Kim Minsu 010-1234-5678;Lee Jiwon 021-234-5678;", shown());

        ListView list = v(R.id.listView);
        // Clicking the second row asks whether to call its formatted number; OK starts an
        // ACTION_CALL for that number.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("021-234-5678", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(200);
        Intent call = shadowOf(dashboard.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:021-234-5678", call.getDataString());
    }

    @Test
    public void withoutPermissionsTheyAreAskedAndGrantingLoadsTheList() throws Exception {
        openMainTab();
        click(R.id.iv_tab_contact);
        // Without the permissions nothing is listed, and both permissions are requested together.
        assertEquals("", shown());
        ShadowActivity.PermissionsRequest asked = shadowOf(dashboard.get()).getLastRequestedPermission();
        String[] perms = {Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE};
        assertArrayEquals(perms, asked.requestedPermissions);

        shadowOf(app()).grantPermissions(perms);
        // The result is delivered by hand after the shadow app grants both permissions.
        dashboard.get().onRequestPermissionsResult(asked.requestCode, perms,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        run(100);
        assertEquals("Kim Minsu 010-1234-5678;Lee Jiwon 021-234-5678;", shown());
    }

    /** Dashes go; 10 digits read 3-3-4, 9 or more 3-4-rest, 8 or fewer stay. */
    @Test
    public void numbersAreFormattedByTheirLength() {
        // "012-345-678" becomes 9 digits, so 3-4-rest gives 012-3456-78.
        contact(3, "012-345-678", "C9");
        // The plus counts as a character: 12 characters give +85-5123-45678.
        contact(4, "+85512345678", "D12");
        // With 8 characters after the dash goes, 12345678 stays unsplit.
        contact(5, "1234-5678", "E8");
        StringBuilder s = new StringBuilder();
        for (CKContact c : new ContactUtil(app()).getContactList()) s.append(c.id).append('=').append(c.phoneNumber).append(' ');
        // The order follows the provider's sort by name: C9, D12, E8, then the two contacts added
        // before each test.
        assertEquals("3=012-3456-78 4=+85-5123-45678 5=12345678 1=010-1234-5678 2=021-234-5678 ", s.toString());
    }
}
