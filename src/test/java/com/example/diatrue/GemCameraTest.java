/*
 * Drives the gem camera screen with the camera shadowed and the USB box simulated. It checks the
 * UV lamp and its countdown thread, the light toggle and the brightness bar. It also checks the
 * rows of thumbnails that grow as pictures are added to a new OGI_ series folder. open logs in
 * with the box, taps the gem camera button, waits for a repeating capture request and settles the
 * box before a test begins. It records the screen in m_Gem, which the After method uses to leave
 * the screen, passing a condition that holds once m_ThrUvStop has stopped. A test that reaches the
 * screen another way sets m_Gem itself for the same cleanup.
 */
package com.example.diatrue;

import static com.example.diatrue.Camera2Test.shows;
import static com.example.diatrue.Camera2Test.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.example.host.AppHost;
import com.example.host.CameraStandIn;
import com.example.host.UsbBox;
import com.example.ogivitlib3.OgiAppUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {CameraStandIn.Manager.class, CameraStandIn.Texture.class, CameraStandIn.Reader.class})
public class GemCameraTest {
    UsbBox m_Box;
    MainCameraGem m_Gem;

    @After
    public void leaveScreen() {
        // m_Gem is still null when a test failed before reaching the screen, and then there is
        // nothing to leave.
        if (m_Gem != null) { Camera2Test.leave(m_Gem, () -> !m_Gem.m_ThrUvStop.isProcess()); }
    }

    MainCameraGem open() {
        Activity front = AppHost.tap(Camera2Test.loginWithBox(Camera2Test.SCENE), R.id.serialGemCamera);
        assertTrue(front instanceof MainCameraGem);
        m_Box = UsbBox.current();
        // Waits for the camera's repeating request before any check, then settles the box so its
        // lamp state is current.
        until(() -> CameraStandIn.repeating() != null, 2000);
        m_Box.settle();
        return m_Gem = (MainCameraGem) front;
    }

    static LinearLayout row(Activity i_Activ, int i_nRow) {
        // Row 1 maps to its own box; any other number gives row 2.
        return i_Activ.findViewById(i_nRow == 1 ? R.id.boxImagesRow1 : R.id.boxImagesRow2);
    }

    @Test
    public void opensWithUvOnAndTogglesLightAndUv() {
        MainCameraGem gem = open();
        // The screen opens with UV on and the light off.
        assertTrue(m_Box.uv() && !m_Box.led1());
        assertEquals(R.drawable.uv_active, shows(gem, R.id.imgUvLamp));
        assertTrue(gem.m_ThrUvStop.isProcess());
        // Before any picture the first row holds only the add cell.
        assertEquals(1, row(gem, 1).getChildCount());
        // The view button stays hidden until a picture exists.
        assertEquals(View.INVISIBLE, gem.findViewById(R.id.imgBtnViewGem).getVisibility());

        AppHost.tap(gem, R.id.imgLight);
        m_Box.settle();
        assertTrue(m_Box.led1() && !m_Box.uv());
        assertEquals(R.drawable.flash_on, shows(gem, R.id.imgLight));
        // Turning the light on also turns UV off and switches its icon to inactive, and the
        // reverse holds.
        assertEquals(R.drawable.uv_inactive, shows(gem, R.id.imgUvLamp));
        AppHost.tap(gem, R.id.imgUvLamp);
        m_Box.settle();
        assertTrue(m_Box.uv() && !m_Box.led1());
        assertEquals(R.drawable.flash_off, shows(gem, R.id.imgLight));

        ((SeekBar) gem.findViewById(R.id.barGemBright)).setProgress(70);
        // The bar position is stored unchanged: 70 gives 70.
        assertEquals(70, gem.m_CamImage.m_ImageCorr.m_nBrightPos);
    }

    @Test
    public void uvStaysOnWhenEnteredWithUvOn() {
        MainActivity main = Camera2Test.loginWithBox(Camera2Test.SCENE);
        MainScreenTest.tapLamp(main, R.id.imgUvLamp);
        m_Gem = (MainCameraGem) AppHost.tap(main, R.id.serialGemCamera);
        until(() -> !main.m_ThrUvStop.isProcess(), 2000);      // the main screen's countdown has let go
        // Waits a further 100 ms before reading the box.
        until(() -> false, 100);
        UsbBox.current().settle();
        // Entering with UV already on keeps it on rather than toggling it.
        assertTrue(UsbBox.current().uv());
        assertEquals(R.drawable.uv_active, shows(m_Gem, R.id.imgUvLamp));
    }

    @Test
    public void uvBackOnRunsOneCountdown() throws Exception {
        MainCameraGem gem = open();
        AppHost.tap(gem, R.id.imgUvLamp);
        AppHost.tap(gem, R.id.imgUvLamp);              // on again before the countdown has seen the off
        Thread.sleep(3000);
        assertTrue(gem.m_ThrUvStop.m_nTimePassedSec < 5);   // two countdowns would count 6 s
    }

    @Test
    public void addCellTakesPicturesIntoNewSeries() {
        MainCameraGem gem = open();
        row(gem, 1).getChildAt(0).performClick();
        // The row grows to the new thumbnail plus the add cell; the shot is waited for up to 10 s.
        assertTrue(until(() -> row(gem, 1).getChildCount() == 2, 10000));
        File[] series = new File(gem.m_VFS.getMainDataDir()).listFiles((d, n) -> n.matches("OGI_\\d{8}_\\d{6}"));
        // The first shot creates exactly one series folder, holding the icon and the first image.
        assertEquals(1, series.length);
        String[] names = series[0].list();
        Arrays.sort(names);
        assertArrayEquals(new String[]{"IconPos_000.jpg", "Image_000.jpg"}, names);

        int[] first = ImageToolsTest.pixels((ImageView) row(gem, 1).getChildAt(0));
        row(gem, 1).getChildAt(1).performClick();                 // the add cell, after the thumbnail
        assertTrue(until(() -> row(gem, 1).getChildCount() == 3, 10000));
        assertArrayEquals(first, ImageToolsTest.pixels((ImageView) row(gem, 1).getChildAt(0)));   // shooting order
        assertTrue(new File(series[0], "Image_001.jpg").length() > 0);
        // The camera fired once for each add-cell tap.
        assertEquals(2, CameraStandIn.shots());

        assertEquals(View.VISIBLE, gem.findViewById(R.id.imgBtnViewGem).getVisibility());
        Activity front = AppHost.tap(gem, R.id.imgBtnViewGem);
        assertTrue(front instanceof MainGalleryGem);
        // The view button opens the gem gallery on that same folder; both sides are compared as
        // absolute paths.
        assertEquals(series[0].getAbsolutePath(),
                new File(front.getIntent().getStringExtra(OgiAppUtils.m_sEXTRA_SERIAL_IMAGES_DIR)).getAbsolutePath());
    }

    @Test
    public void returningShowsOneAddCell() {
        MainCameraGem gem = open();
        Camera2Test.comeBack(gem);
        // Coming back does not add a second add cell, and row 2 stays empty.
        assertEquals(1, row(gem, 1).getChildCount());
        assertEquals(0, row(gem, 2).getChildCount());
    }
}
