/*
 * Tests the popup, confirmation, permission and theme helpers on a BlackListAct screen. A shared
 * recorder logs each posted message's arg1 and whether the popup was still showing at that moment.
 * This shows that the helpers dismiss first and post the result for a later looper turn. Theme
 * tests switch to the light theme and read resolved attributes on the current and a newly opened
 * screen. The last test checks time formatting under the 12- and 24-hour system settings.
 */
package app.backup;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import c4.CustomDialog;
import gmin.app.flashsms.free.BlackListAct;
import gmin.app.flashsms.free.R;
import gmin.app.flashsms.free.TimePickerDlgAct;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class UiHelpersTest {
    final List<Integer> got = new ArrayList<>();
    /**
     * Index-aligned with got: the popup's showing state at each delivery.
     */
    final List<Boolean> showingAtCallback = new ArrayList<>();

    @Before
    public void initDb() {
        // Writes config defaults before any screen is built.
        new ConfigDatabase(RuntimeEnvironment.getApplication()).initDatabase("US");
    }

    Handler.Callback recorder() {
        return new Handler.Callback() {
            public boolean handleMessage(Message m) {
                got.add(m.arg1);
                // Recording false here proves the popup was dismissed before the message was
                // handled.
                showingAtCallback.add(popup().isShowing());
                return true;
            }
        };
    }

    /**
     * The latest popup the application showed, which is the one click targets.
     */
    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static void click(int id) {
        popup().getContentView().findViewById(id).performClick();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Activity blackList() {
        return Robolectric.buildActivity(BlackListAct.class).setup().get();
    }

    @Test
    public void showPopupPostsClickedIdAfterClosing() {
        Activity a = blackList();
        PopupActions.showPopup(a, recorder(), R.layout.theme_sel_dlg,
                new int[]{R.id.theme_dark_btn, R.id.theme_light_btn}, "Pick", a.findViewById(R.id.ok_btn));
        assertTrue(popup().isShowing());
        assertEquals("Pick", ((TextView) popup().getContentView().findViewById(R.id.popup_title_tv)).getText().toString());
        click(R.id.theme_light_btn);
        assertFalse(popup().isShowing());
        assertTrue(got.isEmpty());   // queued, not called inside the click
        idle();
        assertEquals(List.of(R.id.theme_light_btn), got);
        assertEquals(List.of(false), showingAtCallback);
    }

    @Test
    public void confirmDialogPostsOkAndCancelFromADialogsButton() {
        Activity a = blackList();
        CustomDialog d = new CustomDialog(a, R.style.custom_dialog_style);
        // The anchor lives in a dialog's window, so the confirmation popup has to attach there
        // rather than to the activity.
        Button anchor = new Button(d.getContext());
        d.setContentView(anchor);
        ThemeUtil.styleDialog(d);
        d.show();
        idle();   // the dialog's window attaches
        for (int id : new int[]{R.id.cancel_btn, R.id.ok_btn}) {
            ConfirmDialog.show(anchor, "Delete it?", recorder(), false);
            assertEquals("Delete it?", ((TextView) popup().getContentView().findViewById(R.id.confirm_text_tv)).getText().toString());
            click(id);
            idle();
        }
        assertEquals(List.of(R.id.cancel_btn, R.id.ok_btn), got);
        assertEquals(List.of(false, false), showingAtCallback);
    }

    @Test
    public void permissionDialogPostsOneForOkAndZeroOtherwise() {
        Activity a = blackList();
        // 0 stands for no button: the popup is dismissed directly. Ok must post 1, while cancel
        // and a plain dismissal post 0.
        for (int id : new int[]{R.id.ok_btn, R.id.cancel_btn, 0}) {
            ThemeUtil.showPermissionDialog(a, recorder());
            if (id != 0) click(id); else popup().dismiss();
            idle();
        }
        assertEquals(List.of(1, 0, 0), got);
    }

    @Test
    public void themeChooserSwitchesAndKeepsTheme() {
        ActivityController<BlackListAct> c = Robolectric.buildActivity(BlackListAct.class).setup();
        // Before the switch, textWhiteColor resolves to opaque white.
        assertEquals(0xFFFFFFFF, ThemeUtil.resolveColor(c.get(), R.attr.textWhiteColor));
        ThemeUtil.showThemeChooser(c.get());
        click(R.id.theme_light_btn);
        idle();
        // Read again from the controller after the theme switch.
        Activity now = c.get();
        assertEquals(0xFF212121, ThemeUtil.resolveColor(now, R.attr.textWhiteColor));
        // The drawable attribute resolves to ic_footer_menu in the chosen theme.
        assertEquals(R.drawable.ic_footer_menu, ThemeUtil.resolveDrawable(now, R.attr.fotterMenuRoundMenu_ico));
        // a screen opened later starts in the chosen theme
        assertEquals(0xFF212121, ThemeUtil.resolveColor(blackList(), R.attr.textWhiteColor));
    }

    @Test
    public void timeFormatFollowsThe12And24HourSetting() {
        android.content.Context ctx = RuntimeEnvironment.getApplication();
        Calendar cal = Calendar.getInstance();
        // 13:07, so the two settings give visibly different hours.
        cal.set(2024, Calendar.MARCH, 5, 13, 7);

        Settings.System.putString(ctx.getContentResolver(), Settings.System.TIME_12_24, "24");
        assertTrue(TimeFormat.is24Hour(ctx));
        // In 24-hour mode hour 0 is padded to "00".
        assertEquals("00:05", TimeFormat.formatHourMinute(ctx, 0, 5));
        assertEquals("13:07", TimePickerDlgAct.formatTime(ctx, cal));
        assertTrue(TimeFormat.formatTime(ctx, cal).contains("13:07"));

        Settings.System.putString(ctx.getContentResolver(), Settings.System.TIME_12_24, "12");
        assertFalse(TimeFormat.is24Hour(ctx));
        // In 12-hour mode hour 0 prints as 12 with "A", and hour 12 as 12 with "P". The picker's
        // formatTime uses "PM" instead.
        assertEquals("12:05 A", TimeFormat.formatHourMinute(ctx, 0, 5));
        assertEquals("12:00 P", TimeFormat.formatHourMinute(ctx, 12, 0));
        assertEquals("1:07 PM", TimePickerDlgAct.formatTime(ctx, cal));
        assertTrue(TimeFormat.formatTime(ctx, cal).startsWith("1:07"));
        assertFalse(TimeFormat.formatTime(ctx, cal).contains("13"));
    }
}
