package app.backup;

/** One phone-view row of a contact: its display name and contact ID. */
public class ContactEntry {
	public String name;
	/**
	 * Held as an int, which is how the stores read phonebook ids.
	 */
	public int id;

	public ContactEntry(String name, int id) {
		this.name = name;
		this.id = id;
	}
}
