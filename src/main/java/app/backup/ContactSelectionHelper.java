/*
 * Gathers one contact's details into a ContentValues by running four queries on the Data table,
 * each filtered by contact id and by one MIME type: structured name, phone, e-mail and postal
 * address. Only the first row of each query is read, and a missing row yields an empty string.
 * Number, e-mail and street are stored under "tn", "em" and "ad". The display name is split on
 * spaces and tabs into "fn", its first token, and "nm", the remaining tokens joined by spaces.
 */
package app.backup;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

public class ContactSelectionHelper {
	/**
	 * Loads the name, phone number, e-mail and street of a contact.
	 */
	public static ContentValues loadValues(Context context, int contactId) {
		Cursor contactsCursor;
		String contactName = "";
		ContentValues values = new ContentValues();
		
		// Contact name
		contactsCursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
				new String[] {ContactsContract.Data._ID, ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME},
				ContactsContract.CommonDataKinds.StructuredName.CONTACT_ID + "=? AND " + ContactsContract.CommonDataKinds.StructuredName.MIMETYPE + "='" + ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE + "'"
				, new String[]{String.valueOf(contactId)}, null);
		
		// With no name row contactName stays empty, which later gives empty fn and nm.
		if (contactsCursor.moveToNext())
			contactName = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME));
		contactsCursor.close();

		// Contact phone
		contactsCursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
				new String[] {ContactsContract.Data._ID, ContactsContract.CommonDataKinds.Phone.NUMBER},
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=? AND " + ContactsContract.CommonDataKinds.Phone.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'"
				, new String[]{String.valueOf(contactId)}, null);
		// Only the first phone row is read; a contact with several numbers keeps just one.
		values.put("tn", contactsCursor.moveToNext() ? contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)) : "");
		contactsCursor.close();
		
		// Contact email
		contactsCursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
				new String[] {ContactsContract.Data._ID, ContactsContract.CommonDataKinds.Email.DATA},
				ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=? AND " + ContactsContract.CommonDataKinds.Email.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE + "'"
				, new String[]{String.valueOf(contactId)}, null);
		values.put("em", contactsCursor.moveToNext() ? contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA)) : "");
		contactsCursor.close();
		
		// Contact address
		contactsCursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
				new String[] {ContactsContract.Data._ID, ContactsContract.CommonDataKinds.StructuredPostal.STREET},
				ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID + "=? AND " + ContactsContract.CommonDataKinds.StructuredPostal.MIMETYPE + "='" + ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE + "'"
				, new String[]{String.valueOf(contactId)}, null);
		values.put("ad", contactsCursor.moveToNext() ? contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET)) : "");
		
		// First token of the name goes to "fn", the rest to "nm"
		String fn = "", nm = "";
		// Example: "Anna Maria Lee" splits into three tokens, giving fn "Anna" and nm "Maria Lee";
		// an empty name splits into one empty token, so fn and nm are both empty.
		for (int i = 0, tkns = contactName.split("[ \t]").length; i < tkns; ++ i) {
			
			if (i == 0)
				fn = contactName.split("[ \t]")[i];
			else {
				// The separator is added only once nm holds text, so nm does not start with a
				// space.
				if (nm.length() > 0)
					nm = nm + " ";		
				nm = nm + contactName.split("[ \t]")[i];
			}
		}
		values.put("fn", fn);
		values.put("nm", nm);

		// The address cursor stays open through the name split and is closed here.
		contactsCursor.close();
		
		
		return values;
	}
}
