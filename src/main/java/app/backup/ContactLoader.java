/*
 * Queries the contacts provider's phone table. loadContactMap lists every phone row with a
 * non-null display name, sorted by name, under keys counted up from 0. findPhoneNumbers gathers
 * the numbers of one contact id. findDisplayName reads the name from the first row matching an id
 * in the column picked by keyValue. Each method closes its cursor before returning and gives back
 * an empty map, array or string when nothing matches.
 */
package app.backup;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.HashMap;

public class ContactLoader {
	
	public static HashMap<Integer, ContactEntry> loadContactMap(Context context) {
		HashMap<Integer, ContactEntry> contacts = new HashMap<Integer, ContactEntry>();
		
		Cursor phones = null;
		
		// The columns we want to return for each row.
		String[] projection = {
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
		};
		
		// There is one phone row per number, so a contact with two numbers appears twice in the
		// map.
		phones = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				projection, null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
		
		if ((phones != null) && (phones.moveToFirst())) {
			// i grows only for stored rows, so keys stay dense: names Ann, null, Bob give keys 0
			// and 1.
			int i = 0;
			do {
				// In a do-while, continue jumps to the moveToNext test, so a skipped row still
				// advances the cursor.
				if (phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)) == null)
					continue;

				contacts.put(i,
						new ContactEntry(phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)),
								phones.getInt(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID))));
				i++;
			} while (phones.moveToNext());
		}
		
		// Close 
		if (phones != null)
			phones.close();
		
		
		return contacts;
	}
	
	public static String[] findPhoneNumbers(Context context, int contactId) {
		String phoneNumbers = "";
		
		Cursor phones = null;
		
		// The columns we want to return for each row.
		String[] projection = {
				ContactsContract.CommonDataKinds.Phone._ID,
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
				ContactsContract.CommonDataKinds.Phone.NUMBER
		};
	
		String selection = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?";
		String[] selectionArgs = {contactId + ""};
		
		phones = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, 
				selection, selectionArgs, null);
		
		if ((phones != null) && (phones.moveToFirst())) {
			do {
				if (phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)) == null) 
					continue;
				if (!phoneNumbers.isEmpty()) 
					phoneNumbers += ";";
				// Numbers are joined with ";" and split back at the end: rows 123, null, 456 build
				// "123;456" and return {"123", "456"}.
				phoneNumbers += phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
			} while (phones.moveToNext());
		}
		
		if (phones != null) 
			phones.close();
		
		// The empty case returns a new empty array, because splitting an empty string would yield
		// one empty element.
		if (!phoneNumbers.isEmpty())
			return phoneNumbers.split(";");

	    return new String[] {};
	}
	
	public static String findDisplayName(Context context, int contactId, String keyValue) {
		Cursor phones = null;
		String name = "";
		
		// The columns we want to return for each row.
		String[] projection = {
				ContactsContract.CommonDataKinds.Phone._ID,
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
		};
		
		String selection = "";
		
		// keyValue must not be null. Phone._ID matches one data row, while Phone.CONTACT_ID
		// matches any row of the contact; only the first row is used.
		if (keyValue.equals(ContactsContract.CommonDataKinds.Phone._ID)) {
			selection = ContactsContract.CommonDataKinds.Phone._ID + " = ?";
		}
		else if (keyValue.equals(ContactsContract.CommonDataKinds.Phone.CONTACT_ID)) {
			selection = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?";
		}
				
		String[] selectionArgs = {contactId + ""};
		
		phones = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, 
				selection, selectionArgs, null);
		
		if ((phones != null) && (phones.moveToFirst())) {
			// A null or empty name leaves the result as the empty string.
			if ((phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)) != null) &&  
					(!phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)).isEmpty()) ) {
				name = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
			}
		}
		
		// Close 
		if (phones != null)
			phones.close();

		return name;
	}

}
