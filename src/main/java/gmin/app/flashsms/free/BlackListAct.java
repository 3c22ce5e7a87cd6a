/*
 * Screen that lists the stored call rules and lets the user add or remove them. refreshRows reads
 * every rule through CallRuleStore, builds one label per rule, sorts the labels and redraws the
 * row container. It runs from onStart and after each add or delete. Adding starts from a popup
 * whose choice arrives in menuHandler, which opens either a picker activity or a number dialog
 * that answers to addHandler. Tapping a row stores its id in selectedId and asks for confirmation,
 * and deleteHandler then removes that id.
 */
package gmin.app.flashsms.free;

import app.backup.CallRuleStore;
import app.backup.DatabaseHelper;
import app.backup.FooterMenuAnimator;
import app.backup.ContactLoader;
import app.backup.NumberDescrDialog;
import app.backup.PopupActions;
import app.backup.ScreenUtil;
import app.backup.ConfirmDialog;
import app.backup.ThemeUtil;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

public class BlackListAct extends Activity {
    /**
     * Dismissed in onDestroy only if it is still showing.
     */
    private static Dialog dialog = null;
    /**
     * Row size values, computed in onStart from the screen size and dimension resources; each is
     * -1 until then.
     */
    int width = -1, height = -1, marginBottom = -1;
    private FooterMenuAnimator helper;
    Activity activity = this;
    /**
     * Opened in onCreate and closed in onDestroy. refreshRows and deleteHandler use it, while
     * addHandler opens a helper of its own.
     */
    private DatabaseHelper db = null;
    LinearLayout.LayoutParams rowLayoutParams = null;
    /**
     * Id of the last row tapped. The row click listener sets it, and deleteHandler reads it once
     * the user confirms.
     */
    long selectedId;

    /**
     * msg.arg1 carries the id of the chosen popup button. The call-log picker gets extra m = 0 and
     * the contacts picker gets m = 1, both with request code 1120. Entering a number opens the
     * number dialog in mode 10, and its answer goes to addHandler.
     */
    Handler.Callback menuHandler = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Intent intent;
            switch (msg.arg1) {
                case R.id.fromcalllog_btn:
                    intent = new Intent(activity, CallLogAct.class);
                    intent.putExtra("m", 0);
                    startActivityForResult(intent, 1120);
                    return true;

                case R.id.fromcontacts_btn:
                    intent = new Intent(activity, PhoneContactsListAct.class);
                    intent.putExtra("m", 1);
                    startActivityForResult(intent, 1120);
                    return true;

                case R.id.enternumber_btn:
                    NumberDescrDialog.showNumberDialog(activity, addHandler, "",
                            10, findViewById(R.id.ft_menu));
                    return true;
            }
            // Any other button id is still reported as handled.
            return true;
        }
    };

    /**
     * Expects msg.obj to be ContentValues holding t as the number and d as its description. A
     * message missing either is swallowed without saving anything.
     */
    final Handler.Callback addHandler = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.arg1) {
                case R.id.ok_btn:
                    if (msg.obj == null)
                        return true;
                    if (!((ContentValues) msg.obj).containsKey("t"))
                        return true;
                    if (!((ContentValues) msg.obj).containsKey("d"))
                        return true;

                    ContentValues cv = new ContentValues();
                    // A phonebook id of -1 marks a manually entered number. refreshRows relies on
                    // this to show the stored name and number instead of a contact name.
                    cv.put(getString(R.string.tc_phonebookID), -1);
                    cv.put(getString(R.string.tc_cn_number), ((ContentValues) msg.obj).getAsString("t"));
                    cv.put(getString(R.string.tc_cn_name), ((ContentValues) msg.obj).getAsString("d"));

                    // The existence check keeps a number from being stored twice. The list is
                    // redrawn only when something was inserted.
                    if (!CallRuleStore.exists(activity, cv)) {
                        // A short-lived helper is opened and closed around the insert instead of
                        // using the db field.
                        DatabaseHelper db = new DatabaseHelper(getApplicationContext());
                        CallRuleStore.insert(cv, activity, db);
                        db.close();
                        refreshRows();
                    }
                    return true;

                default:
                    // Buttons other than OK are left unhandled.
                    return false;
            }
        }
    };

    final Handler.Callback deleteHandler = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.arg1) {

                case R.id.ok_btn:
                    // Deletes whichever id the last tapped row stored, then redraws the list so
                    // that row disappears.
                    CallRuleStore.delete(selectedId, activity, db);
                    refreshRows();
                    return true;

                default:
                    return false;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent d) {
        super.onActivityResult(requestCode, resultCode, d);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is applied and the title feature is requested before setContentView. Android
        // requires window features to be set before content is added, and the layout inflates with
        // the theme that is active at that point.
        ThemeUtil.applyTheme(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.black_list_act);

        db = new DatabaseHelper(getApplicationContext());

        helper = new FooterMenuAnimator();
        helper.setup(activity);
        findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // OK reports RESULT_OK to the caller and closes the screen.
                activity.setResult(RESULT_OK);
                finish();
            }
        });
        findViewById(R.id.add_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the three add options from add_blacklist_item_dlg, anchored to the pressed
                // button. The chosen button id reaches menuHandler.
                PopupActions.showPopup(activity, menuHandler, R.layout.add_blacklist_item_dlg,
                        new int[]{
                                R.id.fromcalllog_btn,
                                R.id.fromcontacts_btn,
                                R.id.enternumber_btn
                        }, "?", v);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Releases the helper opened in onCreate.
        if (db != null)
            db.close();
        if (dialog != null)
            if (dialog.isShowing())
                dialog.dismiss();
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

        // Row width is 65% of the first value returned by ScreenUtil.getScreenSize; for 1080 it is
        // (int) 702.0 = 702. Height is twice a text-size dimension.
        width = (int) (0.65 * ScreenUtil.getScreenSize(activity)[0]);
        height = 2 * getResources().getDimensionPixelSize(R.dimen.dailyPeriods_graphicsTextSize_sp);
        marginBottom = getResources().getDimensionPixelSize(R.dimen.dailyPeriods_dayLbl_marginBottom);

        rowLayoutParams = new LinearLayout.LayoutParams(width, height);
        // Top margin is a fixed 10 px; the bottom margin comes from a dimension resource.
        rowLayoutParams.setMargins(0, 10, 0, marginBottom);

        // onStart runs again each time the screen becomes visible, including on return from the
        // call-log or contacts picker. Rules those screens stored therefore appear without any
        // handling in onActivityResult.
        refreshRows();
    }

    /**
     * Display label paired with the rule's database id, ordered by label ignoring case.
     */
    class ContactRow implements Comparable<ContactRow> {
        private long id;
        private String label;

        ContactRow(String lb, long i) {
            label = lb;
            id = i;
        }

        @Override
        public int compareTo(ContactRow arg0) {
            // Lower-casing both sides makes the sort case-insensitive. "bob" sorts before "Carl";
            // a plain compareTo would reverse them because uppercase letters come first.
            return getLabel().toLowerCase().compareTo(arg0.getLabel().toLowerCase());
        }

        public long getId() {
            return id;
        }

        public String getLabel() {
            return label;
        }
    }

    private void refreshRows() {
        ArrayList<ContactRow> rowList = new ArrayList<>();

        // One label is built per stored rule before any view is touched, so the rows can be sorted
        // first.
        for (ContentValues v : CallRuleStore.loadRules(activity, db)) {
            long id = v.getAsLong("_id");

            String name = "";

            // A phonebook id other than -1 names a contact, so the label is that contact's current
            // display name. Rows with -1 are manual entries and are labelled from their own
            // columns.
            if (v.getAsInteger(getString(R.string.tc_phonebookID)) != -1) {
                name = ContactLoader.findDisplayName(activity, v.getAsInteger(getString(R.string.tc_phonebookID)),
                        "contact_id");
            } else {
                // A non-empty stored name gives "name / number", so Office and 555 give "Office /
                // 555". Otherwise the label is the number alone.
                if (v.getAsString(getString(R.string.tc_cn_name)) != null && !v.getAsString(getString(R.string.tc_cn_name)).isEmpty())
                    name = v.getAsString(getString(R.string.tc_cn_name)) + " / " + v.getAsString(getString(R.string.tc_cn_number));
                else
                    name = v.getAsString(getString(R.string.tc_cn_number));
            }
            rowList.add(new ContactRow(name, id));
        }

        Collections.sort(rowList);

        // These layout objects are built once and shared by every row added below.
        LinearLayout.LayoutParams userLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        userLayoutParams.setMargins(0, 1 * activity.getResources().getDimensionPixelSize(R.dimen.formInputLabel_paddingV), 0, 1 * activity.getResources().getDimensionPixelSize(R.dimen.formInputLabel_paddingV));

        LinearLayout.LayoutParams iconParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        iconParam.setMargins(2 * getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding), 0, 2 * getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding), 0);
        iconParam.gravity = Gravity.CENTER_VERTICAL;

        LinearLayout.LayoutParams nameParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        nameParam.setMargins(1, 0, 1, 0);
        nameParam.gravity = Gravity.CENTER_VERTICAL;

        ((LinearLayout) findViewById(R.id.rows_ll)).removeAllViews();

        // The container was emptied just above, so each refresh replaces the rows instead of
        // appending to them.
        for (ContactRow cr : rowList) {
            // Copied into a final local so each row's listener keeps its own id.
            final long _id = cr.getId();

            LinearLayout ll = new LinearLayout(activity);

            ll.setOrientation(LinearLayout.HORIZONTAL);
            ll.setBackgroundResource(R.drawable.list_item_selector);
            ll.setPadding(0, 0, 0, 0);

            ImageView iv = new ImageView(activity);
            iv.setImageResource(ThemeUtil.resolveDrawable(activity, R.attr.ic_black_list));
            iv.setPadding(0, 3 * activity.getResources().getDimensionPixelSize(R.dimen.formInputLabel_paddingV), 0,
                    3 * activity.getResources().getDimensionPixelSize(R.dimen.formInputLabel_paddingH));

            TextView lblName = new TextView(activity);
            ThemeUtil.applyTextStyle(activity, lblName, R.style.dataForm_labelStyle);
            lblName.setTextColor(ThemeUtil.resolveColor(activity, R.attr.textWhiteColor));
            lblName.setMinEms(5);
            lblName.setSingleLine();
            lblName.setGravity(Gravity.LEFT);
            lblName.setPadding(activity.getResources().getDimensionPixelSize(R.dimen.formInputLabel_paddingH),
                    2 * activity.getResources().getDimensionPixelSize(R.dimen.formInputLabel_paddingV),
                    activity.getResources().getDimensionPixelSize(R.dimen.formInputLabel_paddingH),
                    2 * activity.getResources().getDimensionPixelSize(R.dimen.formInputLabel_paddingV));

            final String name = cr.getLabel();

            lblName.setText(cr.getLabel());

            ll.addView(iv, iconParam);
            ll.addView(lblName, nameParam);

            ((LinearLayout) findViewById(R.id.rows_ll)).addView(ll, userLayoutParams);

            ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    selectedId = _id;
                    // A tap only records the id and shows a confirmation naming the entry.
                    // Deletion waits until deleteHandler receives OK.
                    ConfirmDialog.show(arg0, activity.getString(R.string.text_BlackListNumbersC) + "   " + name,
                            deleteHandler, false);
                }
            });
        }
    }
}
