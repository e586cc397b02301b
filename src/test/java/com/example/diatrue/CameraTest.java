package com.example.diatrue;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;

import com.example.host.AppHost;
import com.example.host.CameraStandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {CameraStandIn.Manager.class, CameraStandIn.Texture.class, CameraStandIn.Reader.class})
public class CameraTest {
    @Rule public TemporaryFolder m_Tmp = new TemporaryFolder();

    /** A scene folder of JPEGs: each a dark frame with a bright square of one colour at its own place. */
    static File scene(File i_Dir, int... i_Colors) throws Exception {
        for (int i = 0; i < i_Colors.length; i++) {
            Bitmap bmp = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
            Canvas cv = new Canvas(bmp);
            cv.drawColor(Color.rgb(20, 20, 20));
            Paint p = new Paint();
            p.setColor(i_Colors[i]);
            cv.drawRect(10 + 80 * i, 30, 70 + 80 * i, 90, p);
            try (FileOutputStream out = new FileOutputStream(new File(i_Dir, "shot" + i + ".jpg"))) {
                bmp.compress(Bitmap.CompressFormat.JPEG, 95, out);
            }
        }
        return i_Dir;
    }

    /** Whether a pixel shows a colour, give or take what JPEG changes. */
    static boolean near(int i_nColor, int i_nPixel) {
        return Math.abs(Color.red(i_nColor) - Color.red(i_nPixel)) < 40
                && Math.abs(Color.green(i_nColor) - Color.green(i_nPixel)) < 40
                && Math.abs(Color.blue(i_nColor) - Color.blue(i_nPixel)) < 40;
    }

    /** Runs the main looper while a worker thread of the main screen works, till it starts a screen. */
    static Activity waitForNextScreen(Activity i_Activ) throws Exception {
        for (int i = 0; i < 1000 && shadowOf(i_Activ).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return AppHost.follow(i_Activ);
    }

    @Test
    public void snapshotOpensResult() throws Exception {
        CameraStandIn.plugIn(scene(m_Tmp.getRoot(), Color.GREEN));
        MainActivity main = Screens.loginAsUser();
        shadowOf(Looper.getMainLooper()).idle();
        main.m_bNeedUSB = false;
        main.findViewById(R.id.snapCam).performClick();
        Activity front = waitForNextScreen(main);
        assertTrue(front instanceof MainResult);
        File dir = new File(main.m_sDataDir);
        Bitmap snap = BitmapFactory.decodeFile(new File(dir, "Capt_TMP_Snap_.jpg").getPath());
        assertTrue(near(Color.GREEN, snap.getPixel(40, 60)));
        assertTrue(new File(dir, "IconSnap_TMP_Snap_.jpg").isFile());
    }

    @Test
    public void previewRunsOnceTextureIsAvailable() throws Exception {
        CameraStandIn.plugIn(scene(m_Tmp.getRoot(), Color.WHITE));
        MainActivity main = Screens.loginAsUser();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.m_TextureCam.isAvailable());
        assertNotNull(CameraStandIn.repeating());
        assertNotNull(main.m_CamImage.m_CamCaptureSessions);
    }
}
