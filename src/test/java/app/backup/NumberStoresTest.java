/*
 * Tests the phone-number stores against a fake contacts provider that holds contact 7 with two
 * numbers. The call-rule and excluded-number stores keep rows of two kinds: a typed number with
 * phonebook ID -1, or a contact reference. Their containsNumber matches incoming numbers in other
 * formats against both kinds. The selected-phone store replaces its whole ID set on each save. The
 * day-period test pins local time to 12:00:30 to check the edges of isActiveNow's window.
 */
package app.backup;

import static org.junit.Assert.*;

import android.content.ContentValues;
import android.content.Context;

import gmin.app.flashsms.free.R;
import gmin.app.flashsms.free.testutil.FakeContactsProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class NumberStoresTest {
	private final Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * Opened in setUp after the defaults are written, and closed in tearDown.
	 */
	private DatabaseHelper db;

	@Before
	public void setUp() {
		new ConfigDatabase(ctx).initDatabase("app");
		db = new DatabaseHelper(ctx);
		FakeContactsProvider.install();
		// Contact 7 has a mobile and a landline number; both must match later in other formats.
		FakeContactsProvider.addContact(7, "Ann", "+48 601 234 567", "22 555 0101");
	}

	@After
	public void tearDown() { db.close(); }

	private ContentValues row(long phonebookId, String number, String name) {
		ContentValues cv = new ContentValues();
		cv.put(ctx.getString(R.string.tc_phonebookID), phonebookId);
		cv.put(ctx.getString(R.string.tc_cn_number), number);
		cv.put(ctx.getString(R.string.tc_cn_name), name);
		return cv;
	}

	@Test
	public void listStoreFindsTypedNumbersAndContactNumbersInOtherFormats() {
		ContentValues typed = row(-1, "601-111-222", "Office");
		assertFalse(CallRuleStore.exists(ctx, typed));
		CallRuleStore.insert(typed, ctx, db);
		// A contact row has ID 7 with empty number and name; its numbers come from the contacts
		// provider.
		CallRuleStore.insert(row(7, "", ""), ctx, db);
		assertTrue(CallRuleStore.exists(ctx, typed));
		assertTrue(CallRuleStore.exists(ctx, row(7, "", "")));
		// The same name with a different number is not the same rule, and contact 8 was never
		// stored.
		assertFalse(CallRuleStore.exists(ctx, row(-1, "999", "Office")));
		assertFalse(CallRuleStore.exists(ctx, row(8, "", "")));

		// The first loaded row is the typed one, which was inserted first.
		ContentValues stored = CallRuleStore.loadRules(ctx, db).get(0);
		assertEquals(2, CallRuleStore.loadRules(ctx, db).size());
		assertEquals(-1, (int) stored.getAsInteger(ctx.getString(R.string.tc_phonebookID)));
		assertEquals("Office", stored.getAsString(ctx.getString(R.string.tc_cn_name)));

		// "+1 601 111 222" matches the stored "601-111-222" despite the prefix and separators.
		// "0048601234567" matches contact 7's "+48 601 234 567", and "225550101" matches the
		// landline.
		assertTrue(CallRuleStore.containsNumber(ctx, "+1 601 111 222"));
		assertTrue(CallRuleStore.containsNumber(ctx, "0048601234567"));
		assertTrue(CallRuleStore.containsNumber(ctx, "225550101"));
		assertFalse(CallRuleStore.containsNumber(ctx, "601 999 999"));
		// Null and empty numbers match nothing.
		assertFalse(CallRuleStore.containsNumber(ctx, null));
		assertFalse(CallRuleStore.containsNumber(ctx, ""));

		// Deleting the typed row removes only its match; contact 7's numbers still match.
		CallRuleStore.delete(stored.getAsLong("_id"), ctx, db);
		assertFalse(CallRuleStore.containsNumber(ctx, "601111222"));
		assertTrue(CallRuleStore.containsNumber(ctx, "601234567"));
	}

	@Test
	public void whiteListKeepsItsOwnTable() {
		// The excluded-number store keeps its own table, so a row here is invisible to the
		// call-rule store.
		ExcludedNumberStore.insert(row(7, "", ""), ctx, db);
		assertTrue(ExcludedNumberStore.exists(ctx, row(7, "", "")));
		assertFalse(CallRuleStore.exists(ctx, row(7, "", "")));
		assertTrue(ExcludedNumberStore.containsNumber(ctx, "601 234 567"));
		assertFalse(CallRuleStore.containsNumber(ctx, "601 234 567"));
		ExcludedNumberStore.delete(ExcludedNumberStore.getAll(ctx, db).get(0).getAsLong("_id"), ctx, db);
		assertTrue(ExcludedNumberStore.getAll(ctx, db).isEmpty());
	}

	@Test
	public void selectedPhonesReplaceTheSetAndMatchContactNumbers() {
		FakeContactsProvider.addContact(9, "Bob", "0 700 800 900");
		// Each save replaces the whole set, so after saving only 9, contact 7's number no longer
		// matches.
		SelectedPhoneStore.saveSelectedIds(ctx, db, Arrays.asList(7, 9));
		assertTrue(SelectedPhoneStore.containsNumber(ctx, db, "601234567"));
		SelectedPhoneStore.saveSelectedIds(ctx, db, Collections.singleton(9));
		assertEquals(Arrays.asList(9), SelectedPhoneStore.getSelectedIds(ctx, db));
		// "+48 700-800-900" matches contact 9's "0 700 800 900".
		assertTrue(SelectedPhoneStore.containsNumber(ctx, db, "+48 700-800-900"));
		assertFalse(SelectedPhoneStore.containsNumber(ctx, db, "601234567"));
		assertFalse(SelectedPhoneStore.containsNumber(ctx, db, null));
	}

	/**
	 * Saves a single period for the given day and then asks isActiveNow, which reads the current
	 * time.
	 */
	private boolean activeWith(int day, int enabled, int fromH, int fromM, int toH, int toM) {
		ContentValues cv = new ContentValues();
		cv.put(ctx.getString(R.string.tc_dp_day_enabled), enabled);
		cv.put(ctx.getString(R.string.tc_dp_from_hour24), fromH);
		cv.put(ctx.getString(R.string.tc_dp_from_mins), fromM);
		cv.put(ctx.getString(R.string.tc_dp_to_hour24), toH);
		cv.put(ctx.getString(R.string.tc_dp_to_mins), toM);
		DayPeriodStore.saveDayPeriod(day, cv, ctx, db);
		return DayPeriodStore.isActiveNow(ctx);
	}

	@Test
	public void isActiveNowFollowsTodaysPeriod() {
		TimeZone saved = TimeZone.getDefault();
		// A zone whose local time is now 12:00:30, so the minute stays put during the test.
		long msOfDay = System.currentTimeMillis() % 86400000L;
		TimeZone.setDefault(new SimpleTimeZone((int) (12 * 3600000L + 30000 - msOfDay), "test"));
		try {
			int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
			assertEquals(12, Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
			// 12:00 to 12:01 includes 12:00:30. A window 11:00 to 12:00 ends before it, and 12:01
			// to 13:00 starts after it. A disabled day is inactive even inside its window.
			assertTrue(activeWith(today, 1, 12, 0, 12, 1));
			assertFalse(activeWith(today, 1, 11, 0, 12, 0));
			assertFalse(activeWith(today, 1, 12, 1, 13, 0));
			assertFalse(activeWith(today, 0, 11, 0, 13, 0));
		} finally {
			// Restores the default zone so later tests see the real clock.
			TimeZone.setDefault(saved);
		}
	}
}
