/*
 * Tests the main screen's camera work under Robolectric, with the camera classes shadowed so
 * pictures come from JPEG scene files the tests draw, and a UsbBox standing for the box. The
 * helpers draw a scene, log in on a new install with box and camera present, wait on worker
 * threads by pumping the main looper, and read the pictures the screen writes to its data folder.
 * The tests follow a snapshot and a UV/HPHT scan from the button to the files and the result
 * screen, the messages when no picture comes or it cannot be decoded, and how the bars reach the
 * repeating capture request.
 */
package com.example.diatrue;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.TonemapCurve;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.host.AppHost;
import com.example.host.CameraStandIn;
import com.example.host.UsbBox;
import com.example.ogivitlib3.OgiAppUtils;
import com.example.ogivitlib3.OgiStoreParams;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** The main screen's camera jobs: preview, snapshot and UV/HPHT scan, with the box and the camera plugged in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {CameraStandIn.Manager.class, CameraStandIn.Texture.class, CameraStandIn.Reader.class})
public class CameraTest {
    // Each test gets this folder fresh and writes its scene files into it.
    @Rule public TemporaryFolder m_Tmp = new TemporaryFolder();

    /** A scene folder of JPEGs: each a dark frame with a square of one colour, the n-th at the n-th place. */
    static File scene(File i_Dir, int... i_Colors) throws Exception {
        // No colours give an empty folder, a camera with no picture. Squares are 60 by 60 at x
        // from 10 + 80 × i to 70 + 80 × i and y 30..90 on a 160 by 120 frame, so the centres are
        // (40, 60) for shot0 and (120, 60) for shot1, and only the first two squares fit inside
        // the width.
        for (int i = 0; i < i_Colors.length; i++) {
            Bitmap bmp = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
            Canvas cv = new Canvas(bmp);
            // The background is near black rather than black, and the filtered scan picture is
            // checked against this exact shade.
            cv.drawColor(Color.rgb(8, 8, 8));
            Paint p = new Paint();
            p.setColor(i_Colors[i]);
            cv.drawRect(10 + 80 * i, 30, 70 + 80 * i, 90, p);
            try (FileOutputStream out = new FileOutputStream(new File(i_Dir, "shot" + i + ".jpg"))) {
                bmp.compress(Bitmap.CompressFormat.JPEG, 95, out);
            }
        }
        return i_Dir;
    }

    /** A new install with the box and the camera (a scene of these colours) plugged in, logged in as a user. */
    static MainActivity loginWithCamera(File i_Dir, int... i_Colors) throws Exception {
        // Scene first, then a new install, then the box, so the app's first start already has
        // both.
        CameraStandIn.plugIn(scene(i_Dir, i_Colors));
        AppHost.prepare();
        UsbBox box = UsbBox.plugIn();
        // The first launch asks for a password; typing the stored one leads to the main screen.
        MainActivity main = (MainActivity) Screens.typePassword(AppHost.launch(), OgiStoreParams.m_sNeedPSW);
        // settle() and an idle let the box and posted main-thread work finish before the test
        // reads anything.
        box.settle();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Whether a pixel shows a colour, give or take what JPEG changes. */
    static boolean near(int i_nColor, int i_nPixel) {
        // Each channel may differ by at most 39, and all three must pass.
        return Math.abs(Color.red(i_nColor) - Color.red(i_nPixel)) < 40
                && Math.abs(Color.green(i_nColor) - Color.green(i_nPixel)) < 40
                && Math.abs(Color.blue(i_nColor) - Color.blue(i_nPixel)) < 40;
    }

    static Bitmap picture(MainActivity i_Main, String i_sName) {
        // decodeFile gives null for a missing or undecodable file, so a test reading pixels then
        // fails with a NullPointerException.
        return BitmapFactory.decodeFile(new File(i_Main.m_sDataDir, i_sName).getPath());
    }

    /** Settings opened from the main screen, the focus bar switched on and saved, then back to the main screen. */
    static MainActivity withFocusBar(MainActivity i_Main) {
        // The saved switch takes effect when the Camera button brings a main screen back.
        Activity settings = AppHost.tap(i_Main, R.id.btnSettings);
        settings.findViewById(R.id.chkUserFocus).performClick();
        AppHost.tap(settings, "Save");
        return (MainActivity) AppHost.tap(settings, "Camera");
    }

    /** Taps a view, then runs the main looper while the screen's worker thread works, till it starts a screen. */
    static Activity tapAndWait(Activity i_Activ, int i_nViewID, int i_nMaxMs) throws Exception {
        i_Activ.findViewById(i_nViewID).performClick();
        // Rounds are i_nMaxMs / 20, each an idle plus a 20 ms sleep, so 20000 allows 1000 rounds.
        // peekNextStartedActivity leaves the intent queued for AppHost.follow; the tests expect
        // the same screen back when nothing was started.
        for (int i = 0; i < i_nMaxMs / 20 && shadowOf(i_Activ).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return AppHost.follow(i_Activ);
    }

    /** A UV/HPHT scan as a user runs it: UV on, then the scan button; returns the screen in front after it. */
    static Activity scan(MainActivity i_Main) throws Exception {
        // Hidden before UV and shown after, so this helper fails at once if the UV tap does not
        // reach the box.
        assertEquals(View.INVISIBLE, i_Main.findViewById(R.id.serialCam).getVisibility());
        i_Main.findViewById(R.id.imgUvLamp).performClick();
        UsbBox.current().settle();
        assertTrue(UsbBox.current().uv());
        assertEquals(View.VISIBLE, i_Main.findViewById(R.id.serialCam).getVisibility());
        return tapAndWait(i_Main, R.id.serialCam, 20000);
    }

    @Test
    public void previewRunsOnceTextureIsAvailable() throws Exception {
        MainActivity main = loginWithCamera(m_Tmp.getRoot(), Color.WHITE);
        assertTrue(main.m_TextureCam.isAvailable());
        CaptureRequest preview = CameraStandIn.repeating();
        assertNotNull(preview);
        // The preview goes to a single surface.
        assertEquals(1, preview.getTargets().size());
        // That surface is a target of the screen's own request builder, so the running preview is
        // the request the screen built.
        assertTrue(main.m_CamImage.m_CaptRequestBuilder.build().containsTarget(preview.getTargets().iterator().next()));
        ((SeekBar) main.findViewById(R.id.barBright)).setProgress(75);   // the first start's bar: -12..12, 75% gives 6
        assertEquals(6, (int) CameraStandIn.repeating().get(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION));
    }

    @Test
    public void savedBarPositionsReachTheCameraOnNextStart() throws Exception {
        MainActivity main = withFocusBar(loginWithCamera(m_Tmp.getRoot(), Color.WHITE));
        ((SeekBar) main.findViewById(R.id.barBright)).setProgress(80);
        ((SeekBar) main.findViewById(R.id.barFocus)).setProgress(30);
        main = (MainActivity) AppHost.launch();        // the main screen leaves, saving its bars, and starts again
        assertEquals(View.VISIBLE, main.findViewById(R.id.boxFocus).getVisibility());
        CaptureRequest preview = CameraStandIn.repeating();
        assertEquals(7, (int) preview.get(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION));   // 80% of -12..12
        // 5 + 0.3 × 5 = 6.5.
        assertEquals(6.5f, preview.get(CaptureRequest.LENS_FOCUS_DISTANCE), 0.01f);            // 30% of 5..10
    }

    @Test
    public void snapshotWritesImageAndIconThenOpensResult() throws Exception {
        MainActivity main = loginWithCamera(m_Tmp.getRoot(), Color.GREEN);
        Activity front = tapAndWait(main, R.id.snapCam, 20000);
        assertTrue(front instanceof MainResult);
        assertEquals("TMP", front.getIntent().getStringExtra(OgiAppUtils.m_sEXTRA_MSG_IMAGE_ID));
        // (40, 60) is the middle of shot0's square.
        assertTrue(near(Color.GREEN, picture(main, "Capt_TMP_Snap_.jpg").getPixel(40, 60)));
        Bitmap icon = picture(main, "IconSnap_TMP_Snap_.jpg");
        // The icon is twice the 160-pixel scene width, so the square's middle moves from (40, 60)
        // to (80, 120).
        assertEquals(320, icon.getWidth());
        assertTrue(near(Color.GREEN, icon.getPixel(80, 120)));
    }

    @Test
    public void snapshotWithoutImageSaysSoAndStays() throws Exception {
        MainActivity main = loginWithCamera(m_Tmp.getRoot());
        // The shorter 8 s limit suits a run in which no screen starts.
        Activity front = tapAndWait(main, R.id.snapCam, 8000);
        assertTrue(front == main);
        assertEquals("Cannot take Snap Image", ((TextView) main.findViewById(R.id.textProgress)).getText().toString());
        // No icon is written when no picture came.
        assertFalse(new File(main.m_sDataDir, "IconSnap_TMP_Snap_.jpg").exists());
        assertEquals(View.VISIBLE, main.findViewById(R.id.boxControlCam2).getVisibility());   // the controls come back
    }

    @Test
    public void snapshotOfUnreadableImageSaysSoAndGivesControlsBack() throws Exception {
        File scene = m_Tmp.newFolder("scene");
        // The scene's only file is text under a JPEG name.
        Files.write(new File(scene, "broken.jpg").toPath(), "not a picture".getBytes());
        CameraStandIn.plugIn(scene);
        MainActivity main = Screens.loginWithBox();
        main.findViewById(R.id.snapCam).performClick();
        // Waits on the snapshot thread's flag, since no screen starts here.
        assertTrue(Camera2Test.until(() -> !main.m_ThrCamSnap.m_bSnapProcess, 8000));
        Camera2Test.until(() -> false, 100);
        // The message differs from the no-picture case: here loading the snapshot fails.
        assertEquals("Cannot load Snapshot Image", ((TextView) main.findViewById(R.id.textProgress)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.boxControlCam2).getVisibility());
    }

    @Test
    public void scanWithoutImageSaysSoAndEndsWithUvOff() throws Exception {
        MainActivity main = loginWithCamera(m_Tmp.getRoot());
        // Unlike scan(), no settle and no visibility checks come between the two clicks.
        main.findViewById(R.id.imgUvLamp).performClick();
        main.findViewById(R.id.serialCam).performClick();
        // The scan's static busy flag is polled until the scan gives up.
        assertTrue(Camera2Test.until(() -> !ThrCamSerial2.isProcessing(), 20000));
        Camera2Test.until(() -> false, 100);
        assertEquals("Cannot take UV Image", ((TextView) main.findViewById(R.id.textProgress)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.boxControlCam2).getVisibility());
        UsbBox.current().settle();
        assertFalse(UsbBox.current().uv());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.serialCam).getVisibility());
    }

    @Test
    public void scanLaysHphtIntoRedOfUvThenOpensResult() throws Exception {
        // shot0 is the blue UV picture and shot1 the white HPHT picture, as the files below show.
        MainActivity main = loginWithCamera(m_Tmp.getRoot(), Color.BLUE, Color.WHITE);
        Activity front = scan(main);
        assertTrue(front instanceof MainResult);
        UsbBox.current().settle();
        assertFalse(UsbBox.current().uv());
        assertEquals(2, CameraStandIn.shots());
        assertTrue(near(Color.BLUE, picture(main, "Serial_TMP_UV_.jpg").getPixel(40, 60)));
        assertTrue(near(Color.WHITE, picture(main, "Serial_TMP_HPHT_.jpg").getPixel(120, 60)));
        Bitmap filtered = picture(main, "Serial_TMP_Filtered_.jpg");
        assertTrue(near(Color.BLUE, filtered.getPixel(40, 60)));     // the UV picture
        assertTrue(near(Color.RED, filtered.getPixel(120, 60)));     // the HPHT picture, in red
        // (80, 10) lies outside both squares, so the background stays as drawn.
        assertTrue(near(Color.rgb(8, 8, 8), filtered.getPixel(80, 10)));
        // The red icon, like the snapshot icon, is 320 pixels wide.
        assertEquals(320, picture(main, "IconRed_TMP_Filtered_.jpg").getWidth());
    }

    @Test
    public void scanHidesItsProgressWhenTheResultOpens() throws Exception {
        MainActivity main = loginWithCamera(m_Tmp.getRoot(), Color.BLUE, Color.WHITE);
        main.findViewById(R.id.imgUvLamp).performClick();
        main.findViewById(R.id.serialCam).performClick();
        // peek keeps the start pending, so the progress text is checked just as the result is
        // about to open.
        assertTrue(Camera2Test.until(() -> shadowOf(main).peekNextStartedActivity() != null, 20000));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.textProgress).getVisibility());
    }

    @Test
    public void focusBarStaysWithinTheLensRange() throws Exception {
        MainActivity main = withFocusBar(loginWithCamera(m_Tmp.getRoot(), Color.WHITE));
        AppHost.tap(main, "Reset");
        SeekBar bar = main.findViewById(R.id.barFocus);
        bar.setProgress(0);
        // Values come from the screen's request builder, not from the running request.
        float rNear = main.m_CamImage.m_CaptRequestBuilder.get(CaptureRequest.LENS_FOCUS_DISTANCE);
        bar.setProgress(100);
        float rFar = main.m_CamImage.m_CaptRequestBuilder.get(CaptureRequest.LENS_FOCUS_DISTANCE);
        // Only the order and the bounds are checked, not exact numbers.
        assertTrue(rNear + " .. " + rFar, rNear > 0 && rFar > rNear && rFar <= 10);   // the lens: 0..10 diopters
    }

    @Test
    public void cameraWithoutMinimumFocusDistancePreviews() throws Exception {
        // null as the second argument plugs in a camera without a minimum focus distance; the
        // preview must start anyway.
        CameraStandIn.plugIn(scene(m_Tmp.getRoot(), Color.WHITE), null);
        Screens.loginWithBox();
        assertNotNull(CameraStandIn.repeating());
    }

    @Test
    public void cameraTakenByAnotherAppLeavesNoDevice() throws Exception {
        CameraStandIn.plugIn(scene(m_Tmp.getRoot(), Color.WHITE));
        CameraStandIn.takenByAnotherApp();
        MainActivity main = Screens.loginWithBox();
        // A camera busy at start leaves the screen with no device and no running preview.
        assertTrue(main.m_CamImage.m_CamDevice == null && CameraStandIn.repeating() == null);
    }

    /** An admin switches the contrast and RGB bars on (admin page 1), then the main screen and Reset, on a camera with a linear tone curve. */
    static MainActivity withToneBars(File i_Dir) throws Exception {
        CameraStandIn.plugIn(scene(i_Dir, Color.WHITE));
        CameraStandIn.linearToneCurve();
        // The admin login leads to the settings screen, which carries the Admin Settings button.
        Activity page1 = AppHost.tap(Screens.loginAsAdmin(), "Admin Settings");
        page1.findViewById(R.id.chkBarContrast).performClick();
        page1.findViewById(R.id.chkBarRGB).performClick();
        AppHost.tap(page1, "Save");
        MainActivity main = (MainActivity) AppHost.tap(page1, "Camera");
        AppHost.tap(main, "Reset");            // the camera's texture is up now: the bars are set up
        return main;
    }

    /** The red tone curve of the preview: (in, out) pairs. */
    static float[] redCurve() {
        // Reads the running request, so a preview must be up or this throws.
        TonemapCurve tc = CameraStandIn.repeating().get(CaptureRequest.TONEMAP_CURVE);
        // Twice the point count, since copyColorCurve writes input and output values in turn.
        float[] points = new float[tc.getPointCount(TonemapCurve.CHANNEL_RED) * 2];
        tc.copyColorCurve(TonemapCurve.CHANNEL_RED, points, 0);
        return points;
    }

    @Test
    public void contrastBarScalesTheCurveOutputsAndKeepsTheColours() throws Exception {
        MainActivity main = withToneBars(m_Tmp.getRoot());
        // saved positions 50: contrast 0.75 and colour gains 0.5 on the outputs, the inputs kept
        assertArrayEquals(new float[]{0f, 0f, 1f, 0.375f}, redCurve(), 0.001f);
        ((SeekBar) main.findViewById(R.id.barContrast)).setProgress(0);      // contrast 0.5
        // Position 0 gives 0.5 here but 0.2 on MainCamera2: 0.5 × 0.5 = 0.25.
        assertArrayEquals(new float[]{0f, 0f, 1f, 0.25f}, redCurve(), 0.001f);
    }

    @Test
    public void colourBarScalesItsCurveOutputsAndKeepsContrastAndBrightness() throws Exception {
        MainActivity main = withToneBars(m_Tmp.getRoot());
        ((SeekBar) main.findViewById(R.id.barBright)).setProgress(80);       // -12..12: 80% gives 7
        ((SeekBar) main.findViewById(R.id.barRed)).setProgress(40);          // red gain 0.4, contrast 0.75
        // 0.75 × 0.4 = 0.3; the bright bar change leaves the curve alone.
        assertArrayEquals(new float[]{0f, 0f, 1f, 0.3f}, redCurve(), 0.001f);
        // 80% over -12..12 is 7.2, set as 7.
        assertEquals(7, (int) CameraStandIn.repeating().get(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION));
    }
}
