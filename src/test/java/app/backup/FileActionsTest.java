/*
 * Tests the file menu dialog for backup entries: delete behind a confirmation popup, cancel, and
 * share. Each menu outcome reaches a Handler callback whose arg1 values are logged in order. The
 * confirmation popup decides whether the file is really deleted. Share starts an activity whose
 * wrapped send intent carries a content URI for the file.
 */
package app.backup;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.core.content.ContextCompat;

import gmin.app.flashsms.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileActionsTest {
    private final List<Integer> results = new ArrayList<>();
    private final Handler.Callback callback = m -> results.add(m.arg1);

    /**
     * Opens the menu and clicks a button in the newest dialog. It then idles the looper so posted
     * callbacks and dismissal finish.
     */
    private Dialog clickInMenu(Activity act, File file, int btnId) {
        FileActions.showFileMenu(act, file, callback);
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(btnId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return menu;
    }

    /**
     * Presses a button in the latest popup, which is the delete confirmation.
     */
    private void confirm(int btnId) {
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(btnId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deleteAfterConfirmCancelAndShare() throws Exception {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        File dir = new File(ContextCompat.getExternalFilesDirs(act, null)[0], "Backups");
        File old = new File(dir, "old");
        old.mkdirs();
        new File(old, "a.zip").createNewFile();
        File zip = new File(dir, "b.zip");
        zip.createNewFile();

        // The menu for a folder hides the share button.
        Dialog menu = clickInMenu(act, old, R.id.delete_btn);   // a folder: delete only
        assertEquals(View.GONE, menu.findViewById(R.id.share_btn).getVisibility());
        confirm(R.id.ok_btn);
        assertFalse(old.exists());
        assertFalse(menu.isShowing());

        menu = clickInMenu(act, zip, R.id.delete_btn);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.share_btn).getVisibility());
        confirm(R.id.cancel_btn);
        assertTrue(zip.exists());
        assertFalse(menu.isShowing());

        // Cancel in the menu itself posts nothing, so the log stays at [1, 0].
        assertFalse(clickInMenu(act, zip, R.id.cancel_btn).isShowing());   // closes without a report
        assertEquals(Arrays.asList(1, 0), results);

        clickInMenu(act, zip, R.id.share_btn);
        // The started intent wraps the send intent in EXTRA_INTENT, as a chooser does.
        Intent send = shadowOf(act).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getData();
        assertEquals("gmin.app.flashsms.free.provider", uri.getAuthority());
        // The URI path ends with the file's place below Backups, and the data and EXTRA_STREAM
        // hold the same URI.
        assertTrue(uri.getPath().endsWith("/Backups/b.zip"));
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
