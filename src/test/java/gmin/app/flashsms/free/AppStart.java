/*
 * Starts the settings screen the way a first launch with permissions granted would, then dumps
 * what is on it. The storage-documents provider is pointed at a folder under target/ and
 * registered before the activity is built, so document lookups made while it starts resolve there.
 * After the main looper idles, print walks the decor view tree depth-first. The same decor is then
 * drawn into an ARGB_8888 bitmap sized to its laid-out width and height and compressed to PNG.
 */
package gmin.app.flashsms.free;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.externalstorage.ExternalStorageProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import app.backup.PermissionHelper;

/**
 * Starts the app in Robolectric as a new user would see it: prints the settings screen's labels and
 * values and writes target/app_config.png. Not part of the test run; start it with
 * mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h1000dp-xhdpi")
public class AppStart {
    /**
     * Native graphics mode on the class is what makes decor.draw produce real pixels, and the
     * qualifiers fix the screen size the decor is laid out at.
     */
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the permissions a new user grants at the first prompt
        Field base = PermissionHelper.class.getDeclaredField("allPermissions");
        base.setAccessible(true);
        shadowOf(app).grantPermissions((String[]) base.get(null));
        // the phone's storage-documents provider, serving a folder under target/
        ExternalStorageProvider.setRootDir(new File("target/app_start_storage"));
        Robolectric.setupContentProvider(ExternalStorageProvider.class, ExternalStorageProvider.AUTHORITY);

        // visible() attaches the window so the decor is laid out with a nonzero size;
        // Bitmap.createBitmap throws on a width or height of zero.
        Activity activity = Robolectric.buildActivity(AppConfigActivity.class).create().start().resume().visible().get();
        shadowOf(Looper.getMainLooper()).idle();

        View decor = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getString(R.string.app_name) + " - settings screen ==");
        print(decor);

        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target", "app_config.png");
        // Creates target/ if it is absent, so the output stream can open.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getAbsolutePath());
    }

    private static void print(View v) {
        // isShown is false when this view or any ancestor is not visible, so a hidden container
        // drops its whole subtree from the dump.
        if (!v.isShown())
            return;
        if (v instanceof TextView) {
            // Views without an id get an empty first column; %-24s pads the id to 24 characters so
            // the texts line up.
            String id = v.getId() == View.NO_ID ? "" : v.getResources().getResourceEntryName(v.getId());
            System.out.println(String.format("%-24s %s", id, ((TextView) v).getText()));
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                print(((ViewGroup) v).getChildAt(i));
    }
}
