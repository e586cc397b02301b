/*
 * Runs MainCamera2 under Robolectric with the camera manager, texture and image reader replaced by
 * CameraStandIn shadows whose pictures come from a scene folder, and a UsbBox whose LED and UV
 * outputs the tests read. Most tests reach the screen through open(), which logs in with the box
 * plugged in and pumps the main looper until the preview request exists and the init thread is
 * done. open() records the screen in m_Cam so the @After step pauses and stops it and waits for
 * its UV timer thread before the next test. The tests cover the light, UV and pause buttons, the
 * snapshot and the serial scan, the bars' effect on the capture request and the parameter file,
 * and the failure paths.
 */
package com.example.diatrue;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.hardware.camera2.CaptureRequest;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.example.host.AppHost;
import com.example.host.CameraStandIn;
import com.example.host.UsbBox;
import com.example.ogivitlib3.EvWhiteBalance;
import com.example.ogivitlib3.OgiAppUtils;
import com.example.ogivitlib3.OgiImageParams;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {CameraStandIn.Manager.class, CameraStandIn.Texture.class, CameraStandIn.Reader.class})
public class Camera2Test {
    // Scene with pictures; shot0.jpg is what a snapshot must return byte for byte.
    static final File SCENE = new File("stubs/scene");
    // A fresh empty folder per test, used as a scene that gives no picture.
    @Rule public TemporaryFolder m_Tmp = new TemporaryFolder();
    UsbBox m_Box;
    // Set by open() and by tests that reach the screen another way, so the @After step can leave
    // it; null when a test never opened this screen.
    MainCamera2 m_Cam;

    /** Logged in with the box plugged in and the camera on a scene: the main screen. */
    static MainActivity loginWithBox(File i_Scene) {
        // The scene is set before Screens.loginWithBox, so the screens the login starts already
        // find this camera.
        CameraStandIn.plugIn(i_Scene);
        return Screens.loginWithBox();
    }

    /** Runs the main looper until the condition holds, while worker threads go on; false on time-out. */
    static boolean until(BooleanSupplier i_Cond, int i_nMaxMs) {
        // Time is wall-clock, so slow idles mean fewer rounds; 2000 ms gives at most about 100
        // rounds of idle plus 20 ms sleep, and a limit of 0 or less returns false with no check.
        // The condition is tested after each idle, so work the worker threads posted to the main
        // thread has run first.
        for (long end = System.currentTimeMillis() + i_nMaxMs; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (i_Cond.getAsBoolean()) { return true; }
            // An interrupt turns into an unchecked exception, which fails the test.
            try { Thread.sleep(20); } catch (InterruptedException ex) { throw new IllegalStateException(ex); }
        }
        return false;
    }

    /** The drawable an image view shows now. */
    static int shows(Activity i_Activ, int i_nViewID) {
        // The id is the shadow's record of the resource the drawable was made from, so tests
        // compare it with R.drawable ids.
        return shadowOf(((ImageView) i_Activ.findViewById(i_nViewID)).getDrawable()).getCreatedFromResId();
    }

    /** Leaves a screen as the user does and waits until its UV timer has let go, before the next run. */
    static void leave(Activity i_Activ, BooleanSupplier i_TimerDone) {
        Instrumentation ins = InstrumentationRegistry.getInstrumentation();
        // A screen that is no longer resumed, for example after a test moved on to another screen,
        // is not paused a second time.
        if (ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(i_Activ) == Stage.RESUMED) {
            ins.callActivityOnPause(i_Activ);
            ins.callActivityOnStop(i_Activ);
        }
        // The result is ignored: after 5 s the run goes on even if the timer thread is still busy.
        until(i_TimerDone, 5000);
        // One more idle runs whatever the ending timer posted, inside this test rather than the
        // next one.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user leaves a screen and comes back to it. */
    static void comeBack(Activity i_Activ) {
        Instrumentation ins = InstrumentationRegistry.getInstrumentation();
        // The full leave-and-return order, so settings a screen reads only when it starts take
        // effect.
        ins.callActivityOnPause(i_Activ);
        ins.callActivityOnStop(i_Activ);
        ins.callActivityOnRestart(i_Activ);
        ins.callActivityOnStart(i_Activ);
        ins.callActivityOnResume(i_Activ);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void leaveScreen() {
        // The lambda reads m_Cam; the null test spares tests that never reached the camera screen.
        if (m_Cam != null) { leave(m_Cam, () -> !m_Cam.m_ThrStopUV.isProcess()); }
    }

    MainCamera2 open() {
        return open(SCENE);
    }

    MainCamera2 open(File i_Scene) {
        Activity front = AppHost.tap(loginWithBox(i_Scene), R.id.btnCamera);
        assertTrue(front instanceof MainCamera2);
        m_Box = UsbBox.current();
        // the preview runs and the screen's init has applied the stored settings, as before a user acts
        until(() -> CameraStandIn.repeating() != null && !((MainCamera2) front).m_ThrInitCam2.m_bProcess, 2000);
        // The wait's result is not asserted here; tests that need the preview assert it
        // themselves. settle() comes before the first read of the box's outputs, as it does after
        // each tap below.
        m_Box.settle();
        // Storing the screen in m_Cam is what makes the @After step leave it.
        return m_Cam = (MainCamera2) front;
    }

    @Test
    public void previewOpensWithLightOnAndBarsFollowSettings() {
        MainCamera2 cam = open();
        assertTrue(CameraStandIn.repeating() != null);
        // Before any tap the box's first LED is on and the light icon agrees.
        assertTrue(m_Box.led1());
        assertEquals(R.drawable.flash_on, shows(cam, R.id.imgLight));
        // by default only the colour and focus bars are hidden
        assertEquals(View.INVISIBLE, cam.findViewById(R.id.boxBarRed).getVisibility());
        assertEquals(View.INVISIBLE, cam.findViewById(R.id.boxFocus).getVisibility());
        assertEquals(View.VISIBLE, cam.findViewById(R.id.barBright).getVisibility());
        ((SeekBar) cam.findViewById(R.id.barBright)).setProgress(75);   // -12..12: 75% gives 6
        // 75% over -12..12 is -12 + 0.75 × 24 = 6.
        assertEquals(6, (int) CameraStandIn.repeating().get(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION));
        // the first tap on the light puts it out
        AppHost.tap(cam, R.id.imgLight);
        m_Box.settle();
        assertFalse(m_Box.led1());
        assertEquals(R.drawable.flash_off, shows(cam, R.id.imgLight));
        // the contrast switch shows the colour bars from the next start on
        AppHost.tap(cam, "Contrast");
        comeBack(cam);
        assertEquals(View.VISIBLE, cam.findViewById(R.id.boxBarRed).getVisibility());
    }

    @Test
    public void oneImageOpensResultOnIt() throws Exception {
        MainCamera2 cam = open();
        // The snapshot button leads straight to the result screen, which the tap returns as the
        // front screen.
        Activity front = AppHost.tap(cam, R.id.snapCam);
        assertTrue(front instanceof MainResult);
        String id = front.getIntent().getStringExtra(OgiAppUtils.m_sEXTRA_MSG_IMAGE_ID);
        File snap = new File(cam.m_sDataDir, "Capt_" + id + "_Snap_.jpg");
        // The capture file is named from the image id the result screen got, and byte equality
        // shows it holds exactly the camera's JPEG.
        assertArrayEquals(Files.readAllBytes(new File(SCENE, "shot0.jpg").toPath()), Files.readAllBytes(snap.toPath()));
    }

    @Test
    public void uvOnThenSerialImagesOpensResult() throws Exception {
        MainCamera2 cam = open();
        assertEquals(View.INVISIBLE, cam.findViewById(R.id.serialCam).getVisibility());
        AppHost.tap(cam, R.id.imgUvLamp);
        m_Box.settle();
        // Turning UV on also puts the white light out and starts the UV timer thread.
        assertTrue(m_Box.uv() && !m_Box.led1());
        assertEquals(R.drawable.uv_active, shows(cam, R.id.imgUvLamp));
        assertEquals(View.VISIBLE, cam.findViewById(R.id.serialCam).getVisibility());
        assertTrue(cam.m_ThrStopUV.isProcess());

        cam.findViewById(R.id.serialCam).performClick();
        // A one-slot array lets the lambda hand back the intent it found; getNextStartedActivity
        // takes it off the queue, so it is read once.
        Intent[] next = new Intent[1];
        assertTrue(until(() -> (next[0] = shadowOf(cam).getNextStartedActivity()) != null, 15000));
        assertEquals(MainResult.class.getName(), next[0].getComponent().getClassName());
        assertEquals("TMP", next[0].getStringExtra(OgiAppUtils.m_sEXTRA_MSG_IMAGE_ID));
        m_Box.settle();
        assertFalse(m_Box.uv());
        // Two shots, one per scan step, from which the three result files are written.
        assertEquals(2, CameraStandIn.shots());
        for (String suffix : new String[]{"UV", "HPHT", "Filtered"}) {
            assertTrue(suffix, new File(cam.m_sDataDir, "Serial_TMP_" + suffix + "_.jpg").length() > 0);
        }
        // The control bars come back once the scan is done.
        assertEquals(View.VISIBLE, cam.findViewById(R.id.boxControlBars).getVisibility());
    }

    @Test
    public void uvTimerLetsGoWhileScanWaitsForCamera() throws Exception {
        MainCamera2 cam = open(m_Tmp.newFolder("silent"));       // a camera that gives no picture
        AppHost.tap(cam, R.id.imgUvLamp);
        assertTrue(cam.m_ThrStopUV.isProcess());
        cam.findViewById(R.id.serialCam).performClick();
        // The UV timer thread ends within 2.5 s of the scan start, while the scan still waits for
        // a picture and UV stays on.
        assertTrue(until(() -> !cam.m_ThrStopUV.isProcess(), 2500));
        m_Box.settle();
        assertTrue(m_Box.uv() && ThrSerialCam2.isProcessing());
        assertTrue(until(() -> !ThrSerialCam2.isProcessing(), 15000));
        // 100 ms more of looper pumping lets the scan's last message reach the screen.
        until(() -> false, 100);
        assertEquals("Cannot take UV Image", ((TextView) cam.findViewById(R.id.textProgress)).getText().toString());
        assertEquals(View.VISIBLE, cam.findViewById(R.id.boxControlBars).getVisibility());
        m_Box.settle();
        // After the failed scan UV goes off and the scan button hides again.
        assertFalse(m_Box.uv());
        assertEquals(View.INVISIBLE, cam.findViewById(R.id.serialCam).getVisibility());
    }

    @Test
    public void uvTimeoutLeavesUvReadyForTheNextTap() {
        MainCamera2 cam = open();
        AppHost.tap(cam, R.id.imgUvLamp);
        assertTrue(until(() -> !cam.m_ThrStopUV.isProcess(), 65000));   // the limit is at least 60 s
        until(() -> false, 100);
        assertEquals("Stop UV by Timeout", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, cam.findViewById(R.id.serialCam).getVisibility());
        // After a timeout the lamp counts as off, so one tap turns it back on.
        AppHost.tap(cam, R.id.imgUvLamp);
        m_Box.settle();
        assertTrue(m_Box.uv());
    }

    @Test
    public void uvSwitchedOffByHandSaysSo() {
        MainCamera2 cam = open();
        AppHost.tap(cam, R.id.imgUvLamp);
        // The second tap switches UV off by hand, which the timer reports with its own toast.
        AppHost.tap(cam, R.id.imgUvLamp);
        assertTrue(until(() -> !cam.m_ThrStopUV.isProcess(), 3000));
        until(() -> false, 100);
        assertEquals("Stop UV by User", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.uv_inactive, shows(cam, R.id.imgUvLamp));
    }

    @Test
    public void uvBackOnRunsOneCountdown() throws Exception {
        MainCamera2 cam = open();
        AppHost.tap(cam, R.id.imgUvLamp);
        AppHost.tap(cam, R.id.imgUvLamp);
        AppHost.tap(cam, R.id.imgUvLamp);              // on again before the countdown has seen the off
        // A plain sleep with no looper pumping; the countdown goes on without the main thread.
        Thread.sleep(3000);
        assertTrue(cam.m_ThrStopUV.m_nTimePassedSec < 5);   // two countdowns would count 6 s
    }

    @Test
    public void pauseDefaultsAndSaveAwb() {
        MainCamera2 cam = open();
        // Pause also puts the light out and shows the play icon.
        AppHost.tap(cam, R.id.pausePreview2);
        m_Box.settle();
        assertEquals(R.drawable.play_on, shows(cam, R.id.pausePreview2));
        assertFalse(m_Box.led1());
        assertEquals(R.drawable.flash_off, shows(cam, R.id.imgLight));
        AppHost.tap(cam, R.id.pausePreview2);
        assertEquals(R.drawable.pause_off, shows(cam, R.id.pausePreview2));
        // The preview restarts after the play tap; the wait result is not checked.
        until(() -> CameraStandIn.repeating() != null, 2000);
        AppHost.tap(cam, R.id.imgLight);                 // the first tap after the pause puts the light on
        m_Box.settle();
        assertTrue(m_Box.led1());

        ((SeekBar) cam.findViewById(R.id.barVectWB)).setProgress(60);
        AppHost.tap(cam, "Save AWB");
        assertEquals("The Parameters Saved", ShadowToast.getTextOfLatestToast());
        assertEquals("T=6920K", ((TextView) cam.findViewById(R.id.textAWB)).getText().toString());
        // A new OgiImageParams reads the same data folder, so the check sees the stored file
        // rather than the screen's own copy.
        OgiImageParams saved = new OgiImageParams();
        saved.setDataDir(cam.m_sDataDir);
        saved.loadParamsFile();
        assertEquals(60, saved.m_nImgAWB);

        ((SeekBar) cam.findViewById(R.id.barBright)).setProgress(90);
        // Defaults moves the bright bar back to 50, on screen and in the camera options, and the
        // AWB text back to the default temperature.
        AppHost.tap(cam, "Defaults");
        assertEquals(50, ((SeekBar) cam.findViewById(R.id.barBright)).getProgress());
        assertEquals(50, cam.m_Camera2.m_CamOpt.m_nBrightPos);
        assertEquals("T=3070K", ((TextView) cam.findViewById(R.id.textAWB)).getText().toString());
    }

    @Test
    public void focusAndContrastTogglesStartFromStoredSettings() {
        CameraStandIn.plugIn(SCENE);
        Activity settings = Screens.loginAsAdmin();
        // The focus bar switch sits on the settings screen the admin login opens, the contrast bar
        // switch on admin page 1; both are saved before the camera screen starts.
        settings.findViewById(R.id.chkUserFocus).performClick();
        AppHost.tap(settings, "Save");
        Activity page1 = AppHost.tap(settings, "Admin Settings");
        page1.findViewById(R.id.chkBarContrast).performClick();
        AppHost.tap(page1, "Save");
        // m_Cam is set by hand so the @After step leaves this screen too.
        MainCamera2 cam = m_Cam = (MainCamera2) AppHost.tap(AppHost.tap(page1, "Camera"), R.id.btnCamera);
        assertEquals(View.VISIBLE, cam.findViewById(R.id.boxFocus).getVisibility());
        assertEquals(View.VISIBLE, cam.findViewById(R.id.boxBarRed).getVisibility());
        AppHost.tap(cam, "Focus");              // one tap each switches the bar off from the next start on
        AppHost.tap(cam, "Contrast");
        comeBack(cam);
        assertEquals(View.INVISIBLE, cam.findViewById(R.id.boxFocus).getVisibility());
        assertEquals(View.INVISIBLE, cam.findViewById(R.id.boxBarRed).getVisibility());
    }

    @Test
    public void savedBrightAndAwbReachCameraOnNextVisit() {
        MainCamera2 cam = open();
        ((SeekBar) cam.findViewById(R.id.barBright)).setProgress(80);   // -12..12: 80% gives 7
        ((SeekBar) cam.findViewById(R.id.barVectWB)).setProgress(35);
        AppHost.tap(cam, "Save AWB");
        // Main leaves the screen and the camera button opens a new MainCamera2, which m_Cam now
        // points at.
        m_Cam = (MainCamera2) AppHost.tap(AppHost.tap(cam, "Main"), R.id.btnCamera);
        until(() -> !m_Cam.m_ThrInitCam2.m_bProcess, 2000);
        shadowOf(Looper.getMainLooper()).idle();
        // 80% over -12..12 is -12 + 0.8 × 24 = 7.2, set as 7.
        assertEquals(7, (int) CameraStandIn.repeating().get(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION));
        assertEquals(EvWhiteBalance.setColorTemperature(35), CameraStandIn.repeating().get(CaptureRequest.COLOR_CORRECTION_GAINS));
        // After the second screen has left through Main, the file holds both positions.
        AppHost.tap(m_Cam, "Main");
        OgiImageParams saved = new OgiImageParams();
        saved.setDataDir(cam.m_sDataDir);
        saved.loadParamsFile();
        assertEquals(80, saved.m_nImgBright);
        assertEquals(35, saved.m_nImgAWB);
    }

    @Test
    public void focusBarStaysWithinTheLensRange() {
        CameraStandIn.plugIn(SCENE);
        m_Cam = (MainCamera2) AppHost.tap(CameraTest.withFocusBar(Screens.loginWithBox()), R.id.btnCamera);
        until(() -> CameraStandIn.repeating() != null, 2000);
        SeekBar bar = m_Cam.findViewById(R.id.barFocus);
        bar.setProgress(0);
        assertEquals(0f, CameraStandIn.repeating().get(CaptureRequest.LENS_FOCUS_DISTANCE), 0.001f);
        bar.setProgress(100);
        assertEquals(10f, CameraStandIn.repeating().get(CaptureRequest.LENS_FOCUS_DISTANCE), 0.001f);   // the lens: 0..10 diopters
    }

    @Test
    public void cameraWithoutMinimumFocusDistancePreviews() {
        // null as the second argument plugs in a camera that reports no minimum focus distance.
        CameraStandIn.plugIn(SCENE, null);
        MainActivity main = Screens.loginWithBox();
        // The main screen's preview request is kept so the wait below can tell when MainCamera2
        // has set its own.
        CaptureRequest mainPreview = CameraStandIn.repeating();
        m_Cam = (MainCamera2) AppHost.tap(main, R.id.btnCamera);
        assertTrue(until(() -> CameraStandIn.repeating() != mainPreview, 2000));
    }

    @Test
    public void cameraTakenByAnotherAppTakesNoPicture() {
        MainCamera2 cam = open();
        // The camera becomes busy only after the screen opened, so the snapshot tap must take no
        // picture.
        CameraStandIn.takenByAnotherApp();
        AppHost.tap(cam, R.id.snapCam);
        assertEquals(0, CameraStandIn.shots());
    }

    @Test
    public void contrastAndColourBarsScaleTheCurveOutputsTogether() {
        CameraStandIn.plugIn(SCENE);
        // With a linear tone curve each output is the plain product of the gains, so the expected
        // numbers can be worked by hand.
        CameraStandIn.linearToneCurve();
        MainCamera2 cam = m_Cam = (MainCamera2) AppHost.tap(Screens.loginWithBox(), R.id.btnCamera);
        AppHost.tap(cam, "Contrast");
        // comeBack makes the switched-on bars appear before their positions are set.
        comeBack(cam);
        ((SeekBar) cam.findViewById(R.id.barBright)).setProgress(80);        // -12..12: 80% gives 7
        ((SeekBar) cam.findViewById(R.id.barContrast)).setProgress(0);       // contrast 0.2
        ((SeekBar) cam.findViewById(R.id.barRed)).setProgress(40);           // red gain 0.4
        assertArrayEquals(new float[]{0f, 0f, 1f, 0.08f}, CameraTest.redCurve(), 0.001f);   // outputs only, 0.2 * 0.4
        assertEquals(7, (int) CameraStandIn.repeating().get(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION));
    }

    @Test
    public void bottomButtonsOpenTheirScreens() {
        MainCamera2 cam = open();
        assertTrue(AppHost.tap(cam, "Gallery") instanceof MainGallery);
        assertTrue(AppHost.tap(cam, "Settings") instanceof MainSettings);
        assertTrue(AppHost.tap(cam, "About") instanceof MainOgiAbout);
        assertTrue(AppHost.tap(cam, "Main") instanceof MainActivity);
    }
}
