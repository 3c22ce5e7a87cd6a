/*
 * Exercises the black and white list screens with the call-log and contact pickers they start, the
 * selected-contacts screen and its store, and ContactSelectionHelper.loadValues. setUp fills fake
 * contacts and call-log providers: contact 7, Ann, has two numbers and contact 8, Bob, has one.
 * Pickers are built as separate activities from the intent the list screen started. Their outcome
 * is checked through the finishing state and result code, never fed back by hand. The list screen
 * is then cycled through restart and resume before its rows are read again.
 */
package gmin.app.flashsms.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.backup.ConfigDatabase;
import app.backup.ContactSelectionHelper;
import app.backup.DatabaseHelper;
import app.backup.SelectedPhoneStore;
import gmin.app.flashsms.free.testutil.FakeCallLogProvider;
import gmin.app.flashsms.free.testutil.FakeContactsProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        new ConfigDatabase(app).initDatabase("US");
        FakeContactsProvider.install();
        FakeContactsProvider.addContact(7, "Ann", "5550001", "5550002");
        FakeContactsProvider.addContact(8, "Bob", "5550003");
        FakeCallLogProvider.install();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View popup(int id) {
        return shadowOf(app).getLatestPopupWindow().getContentView().findViewById(id);
    }

    /** Clicks a button of the popup shown last and runs the message it posts. */
    private void clickPopup(int id) {
        popup(id).performClick();
        idle();
    }

    private void typeNumber(String number, String descr) {
        ((EditText) popup(R.id.number_et)).setText(number);
        ((EditText) popup(R.id.descr_et)).setText(descr);
        clickPopup(R.id.ok_btn);
    }

    /**
     * Takes the text of the last child of every row in rows_ll, which is where both list and
     * picker rows put their label.
     */
    private static List<String> labels(Activity a) {
        ArrayList<String> out = new ArrayList<>();
        ViewGroup rows = a.findViewById(R.id.rows_ll);
        for (int i = 0; i < rows.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(i);
            out.add(((TextView) row.getChildAt(row.getChildCount() - 1)).getText().toString());
        }
        return out;
    }

    /**
     * A missing label gives index -1, for which getChildAt returns null, so a following click
     * fails with a NullPointerException.
     */
    private static View rowOf(Activity a, String label) {
        return ((ViewGroup) a.findViewById(R.id.rows_ll)).getChildAt(labels(a).indexOf(label));
    }

    /** Opens the add popup, picks a source and returns the picker the list screen started. */
    private Intent pick(Activity list, int btn, Class<?> picker, int mode) {
        list.findViewById(R.id.add_btn).performClick();
        clickPopup(btn);
        // The picker is started for a result; its class and "m" extra are checked against the
        // expected picker and mode.
        Intent i = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(picker.getName(), i.getComponent().getClassName());
        assertEquals(mode, i.getIntExtra("m", -1));
        return i;
    }

    private static void assertFinished(Activity a, int result) {
        assertTrue(a.isFinishing());
        assertEquals(result, shadowOf(a).getResultCode());
    }

    /**
     * One black or white list screen: typed number (an empty one adds nothing), a named and an
     * unnamed incoming call from the call log, a contact (again: no duplicate), then delete with
     * cancel and with OK.
     */
    private void listFlow(Class<? extends Activity> cls, int logMode, int contactsMode) {
        // The fourth argument orders the calls: Ann at 3000 is the newest incoming call, then
        // 5559999 at 2000 and 5557777 at 1000; the outgoing call at 4000 must not be listed.
        FakeCallLogProvider.addCall("555-0002", "Ann", CallLog.Calls.INCOMING_TYPE, 3000);
        FakeCallLogProvider.addCall("5559999", null, CallLog.Calls.INCOMING_TYPE, 2000);
        FakeCallLogProvider.addCall("5558888", "Out", CallLog.Calls.OUTGOING_TYPE, 4000);
        FakeCallLogProvider.addCall("5557777", null, CallLog.Calls.INCOMING_TYPE, 1000);

        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls).setup();
        Activity list = c.get();
        // A fresh database gives an empty list.
        assertEquals(Collections.emptyList(), labels(list));

        list.findViewById(R.id.add_btn).performClick();
        clickPopup(R.id.enternumber_btn);
        // An empty number with a description adds no row.
        typeNumber("", "nothing");
        list.findViewById(R.id.add_btn).performClick();
        clickPopup(R.id.enternumber_btn);
        // The description is trimmed and the row reads "description / number", so " office "
        // becomes "office / 5551234".
        typeNumber("5551234", " office ");
        assertEquals(Arrays.asList("office / 5551234"), labels(list));

        // Call log: newest incoming first, outgoing left out; a named call stores its contact.
        Intent i = pick(list, R.id.fromcalllog_btn, CallLogAct.class, logMode);
        // The same picker intent builds each CallLogAct instance, so every round runs in the same
        // mode.
        Activity log = Robolectric.buildActivity(CallLogAct.class, i).setup().get();
        assertEquals(Arrays.asList("Ann / 555-0002", "5559999", "5557777"), labels(log));
        // Picking the named call returns OK at once and, as the final list shows, adds Ann as a
        // contact row rather than a number row.
        rowOf(log, "Ann / 555-0002").performClick();
        assertFinished(log, Activity.RESULT_OK);
        // An unnamed call asks for a description with the number fixed.
        log = Robolectric.buildActivity(CallLogAct.class, i).setup().get();
        rowOf(log, "5559999").performClick();
        idle();
        // The popup for an unnamed call hides the number field, so only the description is typed;
        // the row later reads "shop / 5559999".
        assertEquals(View.GONE, popup(R.id.number_et).getVisibility());
        typeNumber("", "shop");
        assertFinished(log, Activity.RESULT_OK);
        log = Robolectric.buildActivity(CallLogAct.class, i).setup().get();
        // Cancel finishes with RESULT_CANCELED and adds nothing.
        log.findViewById(R.id.cancel_btn).performClick();
        assertFinished(log, Activity.RESULT_CANCELED);

        // Contacts: one row per contact; picking one already listed adds no second row.
        i = pick(list, R.id.fromcontacts_btn, PhoneContactsListAct.class, contactsMode);
        // Bob is picked first, then Ann, who is already listed from the call log, so the final
        // list holds a single Ann row.
        for (String name : new String[] {"Bob", "Ann"}) {
            Activity pc = Robolectric.buildActivity(PhoneContactsListAct.class, i).setup().get();
            assertEquals(Arrays.asList("Ann", "Bob"), labels(pc));
            rowOf(pc, name).performClick();
            assertFinished(pc, Activity.RESULT_OK);
        }

        // Cycling through restart and resume makes the list screen show the rows its pickers
        // stored.
        c.pause().stop().restart().resume();
        assertEquals(Arrays.asList("Ann", "Bob", "office / 5551234", "shop / 5559999"), labels(list));

        // Clicking a row opens a confirmation popup: cancel keeps all four rows, OK removes only
        // Bob.
        rowOf(list, "Bob").performClick();
        idle();
        clickPopup(R.id.cancel_btn);
        assertEquals(4, labels(list).size());
        rowOf(list, "Bob").performClick();
        idle();
        clickPopup(R.id.ok_btn);
        assertEquals(Arrays.asList("Ann", "office / 5551234", "shop / 5559999"), labels(list));
        c.pause().stop().destroy();
    }

    @Test
    public void blackList_addsFromEachSourceAndDeletes() {
        // The black list takes the call log in mode 0 and contacts in mode 1; the white list uses
        // 1 and 2.
        listFlow(BlackListAct.class, 0, 1);
    }

    @Test
    public void whiteList_addsFromEachSourceAndDeletes() {
        listFlow(WhiteListAct.class, 1, 2);
    }

    @Test
    public void footerMenuShowsAndHidesButtons() {
        Activity list = Robolectric.buildActivity(BlackListAct.class).setup().visible().get();
        View footer = list.findViewById(R.id.footer_btns_layout);
        // The footer starts INVISIBLE; each tap on ft_menu flips it, and one second of idling lets
        // delayed work from the tap finish before the check.
        assertEquals(View.INVISIBLE, footer.getVisibility());
        for (int visibility : new int[] {View.VISIBLE, View.INVISIBLE}) {
            list.findViewById(R.id.ft_menu).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(visibility, footer.getVisibility());
        }
    }

    /**
     * Reads the checkbox that is the first child of each row, in row order.
     */
    private List<Boolean> ticks(Activity a) {
        ArrayList<Boolean> out = new ArrayList<>();
        ViewGroup rows = a.findViewById(R.id.rows_ll);
        for (int i = 0; i < rows.getChildCount(); i++)
            out.add(((CheckBox) ((LinearLayout) rows.getChildAt(i)).getChildAt(0)).isChecked());
        return out;
    }

    @Test
    public void selectedContacts_okSavesTickedSetAndCancelKeepsIt() {
        DatabaseHelper db = new DatabaseHelper(app);
        // Stores Ann's id 7 as the only selected contact before the screen opens.
        SelectedPhoneStore.saveSelectedIds(app, db, Arrays.asList(7));

        Activity a = Robolectric.buildActivity(PhoneContactsListAct.class).setup().get();
        // Ann's row comes first, so the ticks read Ann selected and Bob not.
        assertEquals(Arrays.asList(true, false), ticks(a));
        // Clicking a row flips its tick, Ann off and Bob on, and OK replaces the stored set with
        // just 8.
        rowOf(a, "Ann").performClick();
        rowOf(a, "Bob").performClick();
        a.findViewById(R.id.ok_btn).performClick();
        assertFinished(a, Activity.RESULT_OK);
        assertEquals(Arrays.asList(8), SelectedPhoneStore.getSelectedIds(app, db));

        // Opened with an "m" extra of 0, the screen still shows the stored ticks; cancel drops the
        // change to Ann and 8 stays stored.
        a = Robolectric.buildActivity(PhoneContactsListAct.class, new Intent().putExtra("m", 0)).setup().get();
        assertEquals(Arrays.asList(false, true), ticks(a));
        rowOf(a, "Ann").performClick();
        a.findViewById(R.id.cancel_btn).performClick();
        assertFinished(a, Activity.RESULT_CANCELED);
        assertEquals(Arrays.asList(8), SelectedPhoneStore.getSelectedIds(app, db));
        db.close();
    }

    /**
     * Builds the ContentValues loadValues is expected to return, under the five keys it fills.
     */
    private ContentValues values(String fn, String nm, String tn, String em, String ad) {
        ContentValues v = new ContentValues();
        v.put("fn", fn); v.put("nm", nm); v.put("tn", tn); v.put("em", em); v.put("ad", ad);
        return v;
    }

    @Test
    public void loadValues_givesEachKindOfDataOrEmpty() {
        // The display name holds two spaces; the expected values split it into "Anna" and "Maria
        // Berg" with no leading space left.
        FakeContactsProvider.addContact(1, "Anna  Maria Berg", "5551111", "5552222");
        FakeContactsProvider.addData(1, Email.CONTENT_ITEM_TYPE, "data1", "anna@example.com");
        FakeContactsProvider.addData(1, StructuredPostal.CONTENT_ITEM_TYPE, StructuredPostal.STREET, "Main St 1");
        FakeContactsProvider.addData(2, Email.CONTENT_ITEM_TYPE, "data1", "x@example.com");

        // Contact 1 has two numbers and only the first, 5551111, is returned.
        assertEquals(values("Anna", "Maria Berg", "5551111", "anna@example.com", "Main St 1"),
                ContactSelectionHelper.loadValues(app, 1));
        // Contact 2 has only an email row, so each other value is an empty string, not null or
        // absent.
        assertEquals(values("", "", "", "x@example.com", ""), ContactSelectionHelper.loadValues(app, 2));
        assertEquals(values("Bob", "", "5550003", "", ""), ContactSelectionHelper.loadValues(app, 8));
        // An unknown id gives all five values as empty strings.
        assertEquals(values("", "", "", "", ""), ContactSelectionHelper.loadValues(app, 99));
        // Every cursor the fake provider handed out must be closed once loadValues returns.
        for (android.database.Cursor c : FakeContactsProvider.cursors)
            assertTrue(c.isClosed());
    }
}
