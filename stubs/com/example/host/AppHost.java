package com.example.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

/**
 * Stand-in for the Android host: Robolectric runs the app as a device would. It mounts the
 * external storage, grants the permissions the app asks for, starts the manifest's launcher
 * activity and brings each activity that the app starts to the front. Run as a test
 * (see README: the start command) it prints what the first screen shows and saves a picture of it;
 * the camera stand-in is plugged in with the scene folder -Dscene=folder (stubs/scene if none).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {CameraStandIn.Manager.class, CameraStandIn.Texture.class, CameraStandIn.Reader.class})
public class AppHost {
    static ActivityController<? extends Activity> s_Front = null;

    /** What a device has before the app starts: storage mounted, permissions granted, no USB box yet. */
    public static Application prepare() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.MANAGE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.ACCESS_MEDIA_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.INTERNET,
                Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);
        // Each run gets a new data folder, so the FileProvider roots that androidx keeps from an
        // earlier run in this process are dropped, as a new install has none.
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException(ex);
        }
        s_Front = null;
        UsbBox.reset();
        return app;
    }

    /** Starts the launcher activity of the manifest and follows the app to the screen in front. */
    public static Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ActivityInfo info = app.getPackageManager().resolveActivity(main, 0).activityInfo;
        main.setClassName(info.packageName, info.name);
        return start(main);
    }

    /** Starts the activity an intent names, as the host does, and follows on from it. */
    public static Activity start(Intent i_Intent) {
        try {
            Class<? extends Activity> cls = Class.forName(i_Intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            if (s_Front != null && !s_Front.get().isFinishing()) { s_Front.pause().stop(); }
            else if (s_Front != null) { s_Front.pause().stop().destroy(); }
            s_Front = Robolectric.buildActivity(cls, i_Intent).setup();
        } catch (ClassNotFoundException ex) {
            throw new IllegalStateException(ex);
        }
        return follow(s_Front.get());
    }

    /** The activity in front once the looper is idle: the next one the app started, if any. */
    public static Activity follow(Activity i_From) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(i_From).getNextStartedActivity();
        if (next == null || next.getComponent() == null) { return i_From; }
        return start(next);
    }

    /** Taps a view as a user does and returns the activity in front after it. */
    public static Activity tap(Activity i_Activ, int i_nViewID) {
        i_Activ.findViewById(i_nViewID).performClick();
        return follow(i_Activ);
    }

    /** Taps the visible view that shows a text (a button's word) and returns the activity in front. */
    public static Activity tap(Activity i_Activ, String i_sText) {
        View v = find(i_Activ.getWindow().getDecorView(), i_sText);
        if (v == null) { throw new AssertionError("No view shows " + i_sText); }
        v.performClick();
        return follow(i_Activ);
    }

    /** The visible view that shows a text (a button's word), or null. */
    public static View find(View i_View, String i_sText) {
        if (i_View.getVisibility() != View.VISIBLE) { return null; }
        if (i_View instanceof TextView && i_sText.contentEquals(((TextView) i_View).getText())) { return i_View; }
        if (i_View instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) i_View).getChildCount(); i++) {
                View v = find(((ViewGroup) i_View).getChildAt(i), i_sText);
                if (v != null) { return v; }
            }
        }
        return null;
    }

    /** The texts and images that a user sees on a screen, one line each. */
    public static String describe(View i_View) {
        if (i_View.getVisibility() != View.VISIBLE) { return ""; }
        StringBuilder sb = new StringBuilder();
        if (i_View instanceof TextView && ((TextView) i_View).getText().length() > 0) {
            sb.append(i_View.getClass().getSimpleName()).append(": ").append(((TextView) i_View).getText()).append('\n');
        } else if (i_View instanceof ImageView && i_View.getId() != View.NO_ID) {
            sb.append("Image: ").append(i_View.getResources().getResourceEntryName(i_View.getId())).append('\n');
        }
        if (i_View instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) i_View).getChildCount(); i++) {
                sb.append(describe(((ViewGroup) i_View).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** Saves a picture of the activity's window as a PNG file. */
    public static void savePicture(Activity i_Activ, File i_File) throws Exception {
        View root = i_Activ.getWindow().getDecorView();
        int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        try (FileOutputStream out = new FileOutputStream(i_File)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The start command: plugs the USB box in, launches the app and shows its first screen. */
    @Test
    public void start() throws Exception {
        prepare();
        UsbBox.plugIn();
        CameraStandIn.plugIn(new File(System.getProperty("scene", "stubs/scene")));   // a phone has its camera
        Activity front = launch();
        System.out.println("== Screen in front: " + front.getClass().getSimpleName());
        System.out.print(describe(front.getWindow().getDecorView()));
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
        File png = new File(System.getProperty("screen", "target/screen.png"));
        savePicture(front, png);
        System.out.println("== Picture: " + png.getAbsolutePath());
    }
}
