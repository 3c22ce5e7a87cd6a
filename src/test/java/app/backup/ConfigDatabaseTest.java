/*
 * Tests the config store's setup and its backup-folder relocation. The first test checks that
 * initDatabase writes 11 default parameters, creates a backup directory under the first external
 * files dir and adds seven day-period rows. It then checks that a second call keeps edited values
 * and other tables and puts back only a deleted parameter. The second test checks that
 * relocateStorageDir moves a backup tree to the default directory and records the new path. It
 * also checks that the old path is kept when the move fails partway.
 */
package app.backup;

import static org.junit.Assert.*;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;

import androidx.core.content.ContextCompat;

import gmin.app.flashsms.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ConfigDatabaseTest {
	private final Context ctx = RuntimeEnvironment.getApplication();
	private final ConfigDatabase cfg = new ConfigDatabase(ctx);

	private String s(int id) { return ctx.getString(id); }

	/**
	 * Reads an integer column whose key is a string resource; unboxing throws if the column is
	 * absent.
	 */
	private int dp(ContentValues v, int col) { return v.getAsInteger(s(col)); }

	/**
	 * Expected default: the first external files directory plus the folder-name prefix string.
	 */
	private String defaultBackupDir() {
		return ContextCompat.getExternalFilesDirs(ctx, null)[0] + File.separator + s(R.string.appSafSubDirName_prefix);
	}

	@Test
	public void initDatabaseCreatesDefaultsOnceAndConfigValuesReadBack() {
		assertTrue(cfg.initDatabase("app"));
		ContentValues all = ConfigDatabase.readAllConfig(ctx);
		assertEquals(11, all.size());
		assertEquals(defaultBackupDir(), all.getAsString(s(R.string.appCfg_bcpPath)));
		assertTrue(new File(defaultBackupDir()).isDirectory());
		assertEquals("0", all.getAsString(s(R.string.appCfg_runState)));
		assertEquals("30000", all.getAsString(s(R.string.appCfg_alertPeriodMs)));
		assertEquals("5", all.getAsString(s(R.string.appCfg_rmdVolume)));
		assertEquals("2", all.getAsString(s(R.string.appCfg_alertType4OtherTns)));
		assertEquals("1", all.getAsString(s(R.string.appCfg_callSmsFilterEnabled)));

		DatabaseHelper db = new DatabaseHelper(ctx);
		// Calendar days run from 1 (Sunday) to 7 (Saturday).
		for (int d = Calendar.SUNDAY; d <= Calendar.SATURDAY; d++) {
			ContentValues p = DayPeriodStore.getDayPeriod(d, ctx, db);
			boolean weekend = d == Calendar.SUNDAY || d == Calendar.SATURDAY;
			// Every day is enabled by default except Saturday.
			assertEquals(d == Calendar.SATURDAY ? 0 : 1, dp(p, R.string.tc_dp_day_enabled));
			// Times are compared as minutes of the day: 540 is 09:00 and 450 is 07:30. Below, 1200
			// is 20:00 and 1335 is 22:15.
			assertEquals(weekend ? 540 : 450, dp(p, R.string.tc_dp_from_hour24) * 60 + dp(p, R.string.tc_dp_from_mins));
			assertEquals(weekend ? 1200 : 1335, dp(p, R.string.tc_dp_to_hour24) * 60 + dp(p, R.string.tc_dp_to_mins));
		}

		// A second call keeps changed values and rows, and only puts back a missing filter switch.
		cfg.setConfigValue(ctx, s(R.string.appCfg_runState), "1");
		cfg.updateConfigValue(ctx, s(R.string.appCfg_rmdVolume), "8");
		// Deletes the filter switch row, so the second init has to put it back with its default.
		db.getWritableDatabase().delete(s(R.string.tbl_config), s(R.string.tc_cfg_param_name) + " = ?",
				new String[] { s(R.string.appCfg_callSmsFilterEnabled) });
		ContentValues rule = new ContentValues();
		// Phonebook ID -1 marks a typed number rather than a contact, as in the number-store
		// tests.
		rule.put(s(R.string.tc_phonebookID), -1);
		rule.put(s(R.string.tc_cn_number), "555");
		CallRuleStore.insert(rule, ctx, db);
		db.close();

		assertTrue(cfg.initDatabase("app"));
		assertEquals("1", ConfigDatabase.getConfigValue(ctx, s(R.string.appCfg_runState)));
		assertEquals("8", ConfigDatabase.getConfigValue(ctx, s(R.string.appCfg_rmdVolume)));
		assertEquals("1", ConfigDatabase.getConfigValue(ctx, s(R.string.appCfg_callSmsFilterEnabled)));
		// An unknown parameter name reads back as null.
		assertNull(ConfigDatabase.getConfigValue(ctx, "noSuchParam"));
		assertEquals(11, ConfigDatabase.readAllConfig(ctx).size());
		// Still seven day rows, so the second init added no duplicates.
		assertEquals(7, DatabaseUtils.queryNumEntries(db.getReadableDatabase(), s(R.string.tbl_cb_day_periods)));
		assertEquals(1, CallRuleStore.loadRules(ctx, db).size());
		db.close();
	}

	@Test
	public void relocateStorageDirMovesBackupsToTheDefaultAndRecordsIt() throws Exception {
		cfg.initDatabase("app");
		File old = new File(ctx.getFilesDir(), "old/Backups");
		new File(old, "sub").mkdirs();
		// The file sits in a nested folder, to show that subfolders move as well.
		Files.write(new File(old, "sub/a.bcp").toPath(), "data".getBytes());
		cfg.setConfigValue(ctx, s(R.string.appCfg_bcpPath), old.getPath());

		ConfigDatabase.relocateStorageDir(ctx);

		assertEquals(defaultBackupDir(), ConfigDatabase.getConfigValue(ctx, s(R.string.appCfg_bcpPath)));
		assertEquals("data", new String(Files.readAllBytes(new File(defaultBackupDir(), "sub/a.bcp").toPath())));
		// After a successful move the old folder is gone.
		assertFalse(old.exists());

		// a move that fails partway keeps the old path, where the backups still are
		new File(old, "sub").mkdirs();
		Files.write(new File(old, "sub/b.bcp").toPath(), "data".getBytes());
		cfg.setConfigValue(ctx, s(R.string.appCfg_bcpPath), old.getPath());
		// Replaces the default's "sub" folder with a plain file, so moving old/sub there cannot
		// finish.
		File taken = new File(defaultBackupDir(), "sub");
		assertTrue(new File(taken, "a.bcp").delete() && taken.delete());
		Files.write(taken.toPath(), "a file, no folder".getBytes());
		ConfigDatabase.relocateStorageDir(ctx);
		// The recorded path stays the old one, which still holds b.bcp.
		assertEquals(old.getPath(), ConfigDatabase.getConfigValue(ctx, s(R.string.appCfg_bcpPath)));
		assertTrue(new File(old, "sub/b.bcp").isFile());
	}
}
