/*
 * Reads every phone-number row from the device contacts provider, sorted by display name in a
 * locale-aware order. It turns each row into a CKContact with the number re-dashed. A contact with
 * several numbers yields several entries that share the same id.
 */
package com.elrivio.rainbirdgeo.ext;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.elrivio.rainbirdgeo.model.CKContact;

import java.util.ArrayList;

public class ContactUtil {

    private Context context;

    public ContactUtil(Context context) {
        this.context = context;
    }

    public ArrayList<CKContact> getContactList() {
        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;

        String[] projection = new String[] {
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
        };

        String[] selectionArgs = null;
        String sortOrder = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC";

        // No selection is given, so every phone row is returned.
        Cursor contactCursor = this.context.getContentResolver().query(uri, projection, null, selectionArgs, sortOrder);

        ArrayList<CKContact> contactList = new ArrayList<CKContact>();

        // An empty result skips the loop and returns an empty list.
        if (contactCursor.moveToFirst()) {
            do {
                // Existing dashes are stripped first. Ten digits become 3-3-4, so "0212345678"
                // becomes "021-234-5678". Nine or more than ten digits become 3-4-rest, so
                // "01012345678" becomes "010-1234-5678". Eight or fewer stay undashed.
                String phoneNumber = contactCursor.getString(1).replaceAll("-", "");
                if (phoneNumber.length() == 10) {
                    phoneNumber = phoneNumber.substring(0, 3) + "-" + phoneNumber.substring(3, 6) + "-" + phoneNumber.substring(6);
                } else if (phoneNumber.length() > 8) {
                    phoneNumber = phoneNumber.substring(0, 3) + "-" + phoneNumber.substring(3, 7) + "-" + phoneNumber.substring(7);
                }

                CKContact contact = new CKContact();
                // Column indexes follow the projection order: 0 is the contact id, 1 the number, 2
                // the display name.
                contact.id = contactCursor.getLong(0);
                contact.phoneNumber = phoneNumber;
                contact.name = contactCursor.getString(2);
                contactList.add(contact);

            } while (contactCursor.moveToNext());
        }
        contactCursor.close();

        return contactList;
    }
}
