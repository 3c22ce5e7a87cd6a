/*
 * Picker screen that lists incoming calls from the system call log and saves the tapped caller
 * into one of two stores. The extra m picks the store: 0 for CallRuleStore and 1 for
 * ExcludedNumberStore. A caller with a cached name is matched to a phonebook contact and saved by
 * contact id. A caller without a name goes through a number dialog whose answer reaches
 * saveHandler, which saves the typed number and description. Both paths end by returning RESULT_OK
 * and closing once an entry has been handled, whether or not it was already stored.
 */
package gmin.app.flashsms.free;

import app.backup.CallRuleStore;
import app.backup.ContactEntry;
import app.backup.ContactLoader;
import app.backup.DatabaseHelper;
import app.backup.ExcludedNumberStore;
import app.backup.NumberDescrDialog;
import app.backup.ThemeUtil;
import app.backup.TimeFormat;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.telephony.PhoneNumberUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class CallLogAct extends Activity {
    Activity activity = this;
    /**
     * 0 or 1, read from the m extra in onCreate. Any other value skips both stores.
     */
    private int mode;

    /**
     * Returns the id of the first contact holding a matching number, or -1 when the contact map is
     * null or nothing matches.
     */
    private int findPhonebookId(final String number) {
        HashMap<Integer, ContactEntry> phoneContacts = ContactLoader.loadContactMap(activity);

        if (phoneContacts == null) return -1;

        // The numbers of every contact are queried in turn, so the cost grows with the size of the
        // phonebook. HashMap order decides which contact wins when several share the number.
        for (Map.Entry<Integer, ContactEntry> entry : phoneContacts.entrySet()) {
            String[] pn = ContactLoader.findPhoneNumbers(activity, entry.getValue().id);
            for (String s : pn)
                if (PhoneNumberUtils.toCallerIDMinMatch(s).equals(PhoneNumberUtils.toCallerIDMinMatch(number)))
                    return entry.getValue().id;
        }
        return -1;
    }

    private void onNumberSelected(String name, String number) {

        ContentValues cv = new ContentValues();

        // A cached name means the call log knew the caller as a contact. The entry is then stored
        // by contact id, with empty number and name.
        if (!name.isEmpty()) {
            long phonebookID = findPhonebookId(number);

            // If no contact matches, nothing is saved and the screen stays open.
            if (phonebookID != -1) {
                cv.put(getString(R.string.tc_phonebookID), phonebookID);
                cv.put(getString(R.string.tc_cn_number), "");
                cv.put(getString(R.string.tc_cn_name), "");

                DatabaseHelper db = new DatabaseHelper(getApplicationContext());

                // The existence check keeps duplicates out of whichever store the mode selects.
                if (mode == 0) {
                    if (!CallRuleStore.exists(activity, cv))
                        CallRuleStore.insert(cv, activity, db);
                } else if (mode == 1) {
                    if (!ExcludedNumberStore.exists(activity, cv))
                        ExcludedNumberStore.insert(cv, activity, db);
                }

                db.close();
                activity.setResult(RESULT_OK);
                finish();
            }
        } else {

            // 10 is the default, so a mode outside 0 and 1 still opens the dialog; mode 1 asks for
            // 11.
            int dlgMode = 10;

            if (mode == 0) {
                dlgMode = 10;
            } else if (mode == 1) {
                dlgMode = 11;
            }

            // The dialog is prefilled with the caller's number and answers through saveHandler.
            NumberDescrDialog.showNumberDialog(activity, saveHandler, number, dlgMode, findViewById(R.id.ft_menu));
        }
    }

    private void loadCallLog() {

        LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lllp.setMargins(1, 1, 1, 1);

        LinearLayout.LayoutParams cellLllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        cellLllp.setMargins(1, 1, 1, 1);

        ContentResolver cr = activity.getContentResolver();
        // Fetches all columns, newest call first.
        Cursor cur = cr.query(CallLog.Calls.CONTENT_URI, null, null, null, "date DESC");

        // Without a cursor, the existing rows stay as they are.
        if (cur == null) return;

        // Column indices are looked up once and reused for every row.
        int numberColumn = cur.getColumnIndex(CallLog.Calls.NUMBER);
        int call_type = cur.getColumnIndex(CallLog.Calls.TYPE);
        int call_date = cur.getColumnIndex(CallLog.Calls.DATE);
        int call_duration = cur.getColumnIndex(CallLog.Calls.DURATION);
        int nameColumn = cur.getColumnIndex(CallLog.Calls.CACHED_NAME);

        String number = "", name = "", strDate = "", _callType = "";
        TextView lblTime;
        TextView lblCachedName;
        TextView lblDate;

        Calendar cal = Calendar.getInstance();

        ((LinearLayout) findViewById(R.id.rows_ll)).removeAllViews();

        if (cur.moveToFirst()) {
            do {

                number = cur.getString(numberColumn);
                // Null columns become empty strings so the label code below can call isEmpty and
                // concatenate safely.
                if (number == null) number = "";

                _callType = cur.getString(call_type);
                if (_callType == null) _callType = "";

                strDate = cur.getString(call_date);
                if (strDate == null) strDate = "";

                name = cur.getString(nameColumn);
                if (name == null) name = "";

                // Type and date arrive as text and are parsed here. A single Calendar is reused:
                // it is set to each call's time just before that row's labels are formatted.
                int dircode = Integer.parseInt(_callType);
                cal.setTimeInMillis(Long.valueOf(strDate));

                // Only incoming calls get a row; outgoing and other call types are skipped.
                if (dircode == CallLog.Calls.INCOMING_TYPE) {

                    LinearLayout ll2 = new LinearLayout(activity);
                    ll2.setOrientation(LinearLayout.HORIZONTAL);
                    ll2.setBackgroundResource(R.drawable.list_item_selector);
                    ll2.setPadding(1, 2 * activity.getResources().getDimensionPixelSize(R.dimen.formInputLabel_paddingV), 1, 2 * activity.getResources().getDimensionPixelSize(R.dimen.formInputLabel_paddingV));
                    ll2.setLayoutParams(lllp);

                    lblTime = new TextView(activity);
                    lblTime.setText(TimeFormat.formatTime(activity, cal));
                    ThemeUtil.applyTextStyle(activity, lblTime, R.style.dataForm_labelStyle);
                    lblTime.setTextColor(ThemeUtil.resolveColor(activity, R.attr.textColor_r1));
                    lblTime.setMinEms(5);
                    lblTime.setSingleLine();
                    lblTime.setGravity(Gravity.RIGHT);
                    lblTime.setPadding(activity.getResources().getDimensionPixelSize(R.dimen.formInputLabel_paddingH), 1,
                            activity.getResources().getDimensionPixelSize(R.dimen.formInputLabel_paddingH), 1);

                    lblDate = new TextView(activity);
                    lblDate.setText(TimeFormat.formatDate(activity, cal));
                    ThemeUtil.applyTextStyle(activity, lblDate, R.style.dataForm_labelStyle);
                    lblDate.setTextColor(ThemeUtil.resolveColor(activity, R.attr.textColor_r3));
                    lblDate.setMinEms(5);
                    lblDate.setSingleLine();
                    lblDate.setGravity(Gravity.RIGHT);
                    lblDate.setPadding(activity.getResources().getDimensionPixelSize(R.dimen.formInputLabel_paddingH), 1,
                            activity.getResources().getDimensionPixelSize(R.dimen.formInputLabel_paddingH) * 2, 1);

                    lblCachedName = new TextView(activity);
                    // The label is the number alone, or "name / number" when the call log has a
                    // cached name.
                    if (name.isEmpty())
                        lblCachedName.setText(number);
                    else
                        lblCachedName.setText(name + " / " + number);

                    ThemeUtil.applyTextStyle(activity, lblCachedName, R.style.dataForm_labelStyle);
                    lblCachedName.setTextColor(ThemeUtil.resolveColor(activity, R.attr.textWhiteColor));
                    lblCachedName.setSingleLine();
                    lblCachedName.setPadding(activity.getResources().getDimensionPixelSize(R.dimen.formInputLabel_paddingH), 1,
                            activity.getResources().getDimensionPixelSize(R.dimen.formInputLabel_paddingH), 1);

                    // Final copies keep this row's values, because name and number are reassigned
                    // on the next iteration.
                    final String clickName = name;
                    final String clickNumber = number;

                    ll2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            onNumberSelected(clickName, clickNumber);
                        }
                    });

                    ll2.addView(lblTime, cellLllp);
                    ll2.addView(lblDate, cellLllp);
                    ll2.addView(lblCachedName, cellLllp);

                    ((LinearLayout) findViewById(R.id.rows_ll)).addView(ll2, lllp);
                }

            } while (cur.moveToNext());
        }

        cur.close();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent d) {
        super.onActivityResult(requestCode, resultCode, d);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ThemeUtil.applyTheme(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.call_log_act);

        // Without an intent or an m extra, the mode falls back to 0.
        if (getIntent() != null) {
            if (getIntent().hasExtra("m"))
                mode = getIntent().getIntExtra("m", 0);
            else
                mode = 0;
        } else
            mode = 0;

        findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Cancel reports RESULT_CANCELED so the caller knows nothing was chosen.
                activity.setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the list is rebuilt from the current call log each time the
        // screen becomes visible.
        loadCallLog();
    }

    /**
     * msg.arg1 is not checked here, so any message whose obj holds t and d saves the entry.
     */
    Handler.Callback saveHandler = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.obj == null) return true;
            if (!((ContentValues) msg.obj).containsKey("t")) return true;
            if (!((ContentValues) msg.obj).containsKey("d")) return true;

            ContentValues cv = new ContentValues();
            // A phonebook id of -1 marks a typed entry, with t as the number and d as its
            // description.
            cv.put(getString(R.string.tc_phonebookID), -1);
            cv.put(getString(R.string.tc_cn_number), ((ContentValues) msg.obj).getAsString("t"));
            cv.put(getString(R.string.tc_cn_name), ((ContentValues) msg.obj).getAsString("d"));

            DatabaseHelper db = new DatabaseHelper(getApplicationContext());

            if (mode == 0) {
                if (!CallRuleStore.exists(activity, cv))
                    CallRuleStore.insert(cv, activity, db);
            } else if (mode == 1) {
                if (!ExcludedNumberStore.exists(activity, cv))
                    ExcludedNumberStore.insert(cv, activity, db);
            }

            db.close();
            // The screen closes even when the entry already existed and nothing was inserted.
            activity.setResult(RESULT_OK);
            activity.finish();

            return true;
        }
    };
}
