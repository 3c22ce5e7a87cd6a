/*
 * Builds a list of phone contacts and records the user's choice in one of three stores, depending
 * on the launch mode. onCreate reads the mode, opens the DatabaseHelper kept in db and calls
 * loadContacts, which collapses the per-number contact map into one row per contact id. In mode 0
 * rows toggle checkboxes gathered in checkBoxes, which OK reads; in the other modes a tap goes to
 * onContactSelected, which writes and finishes. db is closed in onDestroy.
 */
package gmin.app.flashsms.free;

import app.backup.CallRuleStore;
import app.backup.ContactEntry;
import app.backup.ContactLoader;
import app.backup.DatabaseHelper;
import app.backup.ExcludedNumberStore;
import app.backup.SelectedPhoneStore;
import app.backup.ThemeUtil;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Lists the phone's contacts that have numbers, one row per contact, by name. Extra "m" picks the
 * use: 1 adds the tapped contact to CallRuleStore, 2 to ExcludedNumberStore, and 0 (default)
 * shows a checkbox per contact whose ticked set OK saves through SelectedPhoneStore.
 */
public class PhoneContactsListAct extends Activity {
    Activity activity = this;
    private DatabaseHelper db = null;
    private int mode;
    /** Mode 0 only: the checkbox of each row, keyed by the contact's phonebook id. */
    private final HashMap<Integer, CheckBox> checkBoxes = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ThemeUtil.applyTheme(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.phone_contacts_list_act);

        // A missing intent or extra gives mode 0; a value other than 0, 1 or 2 still shows tap
        // rows, but onContactSelected then writes nothing and finishes with RESULT_OK.
        mode = getIntent() != null ? getIntent().getIntExtra("m", 0) : 0;
        db = new DatabaseHelper(getApplicationContext());

        // Only mode 0 has something to confirm; the pickers finish on a tap.
        findViewById(R.id.ok_btn).setVisibility(mode == 0 ? View.VISIBLE : View.GONE);
        findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ids come in HashMap order, not row order, and only ticked ones are kept, so
                // saveSelectedIds gets an empty list when nothing is ticked.
                ArrayList<Integer> ids = new ArrayList<>();
                for (Map.Entry<Integer, CheckBox> e : checkBoxes.entrySet())
                    if (e.getValue().isChecked())
                        ids.add(e.getKey());
                SelectedPhoneStore.saveSelectedIds(activity, db, ids);
                activity.setResult(RESULT_OK);
                finish();
            }
        });
        findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel leaves every store untouched.
                activity.setResult(RESULT_CANCELED);
                finish();
            }
        });

        loadContacts();
    }

    @Override
    protected void onDestroy() {
        if (db != null)
            db.close();
        super.onDestroy();
    }

    /**
     * The contact map has one entry per number, keyed 0, 1, 2… in name order; the first entry of
     * each contact id gives its row.
     */
    private void loadContacts() {
        HashMap<Integer, ContactEntry> map = ContactLoader.loadContactMap(activity);
        LinkedHashMap<Integer, String> contacts = new LinkedHashMap<>();
        // The LinkedHashMap keeps first-seen order. Example: entries 0 (id 7, Ann), 1 (id 7, Ann,
        // second number), 2 (id 3, Bob) give rows Ann (7), then Bob (3).
        for (int i = 0; i < map.size(); i++)
            if (!contacts.containsKey(map.get(i).id))
                contacts.put(map.get(i).id, map.get(i).name);

        // Only mode 0 preselects boxes from the saved ids; the pickers start with an empty list.
        ArrayList<Integer> selected = mode == 0 ? SelectedPhoneStore.getSelectedIds(activity, db) : new ArrayList<Integer>();

        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rowParams.setMargins(0, getResources().getDimensionPixelSize(R.dimen.formInputLabel_paddingV), 0, getResources().getDimensionPixelSize(R.dimen.formInputLabel_paddingV));

        LinearLayout rows = findViewById(R.id.rows_ll);
        // Clearing both keeps checkBoxes in step with the rows on screen if the list is rebuilt.
        rows.removeAllViews();
        checkBoxes.clear();

        for (Map.Entry<Integer, String> c : contacts.entrySet()) {
            // Final copy so the click listeners below can capture this contact's id.
            final int phonebookId = c.getKey();

            LinearLayout ll = new LinearLayout(activity);
            ll.setOrientation(LinearLayout.HORIZONTAL);
            ll.setGravity(Gravity.CENTER_VERTICAL);
            ll.setBackgroundResource(R.drawable.list_item_selector);

            if (mode == 0) {
                final CheckBox cb = new CheckBox(activity);
                // The box has no listener, so ticking it only changes its state until OK reads it.
                cb.setChecked(selected.contains(phonebookId));
                checkBoxes.put(phonebookId, cb);
                ll.addView(cb);
                ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The whole row toggles the box, so a tap on the name ticks it too.
                        cb.toggle();
                    }
                });
            } else {
                ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onContactSelected(phonebookId);
                    }
                });
            }

            TextView lblName = new TextView(activity);
            ThemeUtil.applyTextStyle(activity, lblName, R.style.dataForm_labelStyle);
            lblName.setTextColor(ThemeUtil.resolveColor(activity, R.attr.textWhiteColor));
            lblName.setSingleLine();
            lblName.setPadding(getResources().getDimensionPixelSize(R.dimen.formInputLabel_paddingH),
                    2 * getResources().getDimensionPixelSize(R.dimen.formInputLabel_paddingV),
                    getResources().getDimensionPixelSize(R.dimen.formInputLabel_paddingH),
                    2 * getResources().getDimensionPixelSize(R.dimen.formInputLabel_paddingV));
            lblName.setText(c.getValue());
            ll.addView(lblName);

            rows.addView(ll, rowParams);
        }
    }

    /**
     * Mode 1 writes call rules, mode 2 excluded numbers: the contact's phonebook id with empty
     * number and name, unless the same row is already there.
     */
    private void onContactSelected(int phonebookId) {
        // The row carries only the phonebook id, with empty number and name; the same values serve
        // as the duplicate check below, so picking a contact twice stores it once.
        ContentValues cv = new ContentValues();
        cv.put(getString(R.string.tc_phonebookID), phonebookId);
        cv.put(getString(R.string.tc_cn_number), "");
        cv.put(getString(R.string.tc_cn_name), "");

        if (mode == 1) {
            if (!CallRuleStore.exists(activity, cv))
                CallRuleStore.insert(cv, activity, db);
        } else if (mode == 2) {
            if (!ExcludedNumberStore.exists(activity, cv))
                ExcludedNumberStore.insert(cv, activity, db);
        }
        // RESULT_OK is returned even when the row already existed.
        activity.setResult(RESULT_OK);
        finish();
    }
}
