/*
 * Checks the main screen after login under Robolectric: without the USB box it stays locked, and
 * with a box plugged in through UsbBox its lamps, UV countdown, pause, reset, bars, navigation and
 * back key are driven by taps. Lamp state is checked both in the screen's icons and in the box
 * itself, and after each lamp tap UsbBox.current().settle() runs before any assert. UV countdown
 * tests sleep on the test thread while m_ThrUvStop counts, then idle the main looper so posted
 * toasts and icon changes land. Two tests add CameraStandIn shadows rooted in a temporary folder
 * so that a camera device opens.
 */
package com.example.diatrue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.host.AppHost;
import com.example.host.CameraStandIn;
import com.example.host.UsbBox;
import com.example.ogivitlib3.OgiStoreParams;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The main screen as a user sees it after logging in, with and without the OGI USB box. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * A fresh folder for each test, given to CameraStandIn.plugIn by the camera tests.
     */
    @Rule public TemporaryFolder m_Tmp = new TemporaryFolder();

    /**
     * Only VISIBLE counts as shown; INVISIBLE and GONE both read as hidden.
     */
    static boolean shown(MainActivity i_Main, int i_nViewID) {
        return i_Main.findViewById(i_nViewID).getVisibility() == View.VISIBLE;
    }

    static String icon(MainActivity i_Main, int i_nViewID) {
        ImageView img = i_Main.findViewById(i_nViewID);
        // Names the drawable by its resource entry, e.g. flash_on, through the resource ID
        // Robolectric recorded when the drawable was created from a resource.
        return i_Main.getResources().getResourceEntryName(shadowOf(img.getDrawable()).getCreatedFromResId());
    }

    /** Taps a lamp icon and waits until the box has taken the commands. */
    static void tapLamp(MainActivity i_Main, int i_nViewID) {
        i_Main.findViewById(i_nViewID).performClick();
        UsbBox.current().settle();
    }

    @Test
    public void withoutBoxScreenIsLocked() {
        MainActivity main = Screens.loginAsUser();
        assertEquals("Connect OGI USB Device", ((TextView) main.findViewById(R.id.textProgress)).getText().toString());
        assertTrue(shown(main, R.id.textProgress) && shown(main, R.id.boxConnectWarning) && shown(main, R.id.textLockApp));
        // While locked, the camera view, the camera controls and all three navigation buttons are
        // hidden; a failure names the view by its entry name.
        for (int id : new int[]{R.id.textureCam, R.id.boxControlCam2, R.id.btnGallery, R.id.btnSettings, R.id.btnCamera}) {
            assertTrue(main.getResources().getResourceEntryName(id), !shown(main, id));
        }
        main.findViewById(R.id.btnGallery).performClick();
        main.findViewById(R.id.btnSettings).performClick();
        // Clicking the hidden buttons starts nothing: no intent is recorded.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void laterStartAsksForNoPermissionAgain() {
        Screens.loginAsUser();
        // all-files access is no runtime permission: a device grants it in its settings only, and the check says denied
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        // Launched again after the denial, the app must reach the main screen without requesting a
        // permission.
        Activity front = AppHost.launch();
        assertTrue(front instanceof MainActivity);
        assertNull(shadowOf(front).getLastRequestedPermission());
    }

    @Test
    public void withBoxControlsShow() {
        MainActivity main = Screens.loginWithBox();
        assertTrue(shown(main, R.id.boxControlCam2) && shown(main, R.id.boxBottomMenu) && shown(main, R.id.btnGallery));
        assertTrue(!shown(main, R.id.boxConnectWarning) && !shown(main, R.id.textLockApp));
    }

    @Test
    public void laterStartWithBoxOpensMainScreenUnlocked() {
        Screens.loginWithBox();
        AppHost.prepare();                 // the start command: box plugged in, then the launch
        UsbBox box = UsbBox.plugIn();
        Activity front = AppHost.launch();
        assertTrue(front instanceof MainActivity);
        assertTrue(shown((MainActivity) front, R.id.boxControlCam2) && !shown((MainActivity) front, R.id.textLockApp));
        // The light comes on at start; settle first so the box's lamp state is read after it has
        // taken the commands.
        box.settle();
        assertTrue(box.led1() && "flash_on".equals(icon((MainActivity) front, R.id.imgLight)));
    }

    @Test
    public void boxPluggedInLaterUnlocksWithoutTheWarning() {
        MainActivity main = Screens.loginAsUser();
        UsbBox.plugIn();
        // Reset after plugging in picks up the box and unlocks the screen without showing the
        // progress text.
        AppHost.tap(main, "Reset");
        assertTrue(shown(main, R.id.boxControlCam2) && !shown(main, R.id.textProgress));
    }

    @Test
    public void unpluggedBoxFailsCommandsAndAppDropsIt() {
        MainActivity main = Screens.loginWithBox();
        UsbBox.current().unplug();
        tapLamp(main, R.id.imgLight);      // before the detach broadcast arrives: the transfer fails
        // The failed transfer is logged under the VLG-UsbCallback tag with FAILURE in the message.
        assertTrue(ShadowLog.getLogsForTag("VLG-UsbCallback").stream().anyMatch(l -> l.msg.contains("FAILURE")));
        // Idling runs the detach handling on the main thread, after which the app shows the Usb
        // disconnected toast.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Usb disconnected", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anotherUsbDeviceUnpluggedLeavesTheBoxInUse() {
        MainActivity main = Screens.loginWithBox();
        // A device with other vendor and product IDs; its detach must not drop the box, so the UV
        // lamp still answers.
        UsbDevice stick = new UsbDevice.Builder("/dev/bus/usb/001/003", 0x0781, 0x5581, 0, 0, 0, "Stick", "USB stick", "1.0",
                new UsbConfiguration[0], "0002", false, false, false, false, false).build(new IUsbSerialReader.Default());
        main.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, stick));
        shadowOf(Looper.getMainLooper()).idle();
        tapLamp(main, R.id.imgUvLamp);
        assertLamps(main, false, true, false);
        // Tapped again to switch UV off, which ends its countdown as
        // uvSwitchedOffByHandCancelsTheTimer shows.
        tapLamp(main, R.id.imgUvLamp);
    }

    @Test
    public void lampIconsSwitchBoxLampsOneAtATime() {
        MainActivity main = Screens.loginWithBox();
        assertLamps(main, true, false, false);   // each start switches the light on
        // At most one lamp is on after a tap: tapping the lit lamp switches all off, and tapping
        // another moves the light to it, UV included.
        tapLamp(main, R.id.imgLight);
        assertLamps(main, false, false, false);
        tapLamp(main, R.id.imgUvLamp);
        assertLamps(main, false, true, false);
        tapLamp(main, R.id.ImgLampFluor);
        assertLamps(main, false, false, true);
        tapLamp(main, R.id.imgLight);
        assertLamps(main, true, false, false);
    }

    /** The box's lamps and the icons on the screen agree. */
    static void assertLamps(MainActivity i_Main, boolean i_bLight, boolean i_bUV, boolean i_bLed2) {
        // Each icon's resource name follows its lamp's state; the last three asserts read the box
        // itself.
        assertEquals(i_bLight ? "flash_on" : "flash_off", icon(i_Main, R.id.imgLight));
        assertEquals(i_bUV ? "uv_active" : "uv_inactive", icon(i_Main, R.id.imgUvLamp));
        assertEquals(i_bLed2 ? "flash_uv2_on" : "flash_uv2_off", icon(i_Main, R.id.ImgLampFluor));
        assertEquals("light", i_bLight, UsbBox.current().led1());
        assertEquals("UV", i_bUV, UsbBox.current().uv());
        assertEquals("LED2", i_bLed2, UsbBox.current().led2());
    }

    @Test
    public void uvSwitchesOffAfterTheLimit() throws Exception {
        MainActivity main = Screens.loginWithBox();
        main.m_Params.m_nUvMaxTimeSec = 10;   // stored below the floor: the limit is 30 s
        main.m_Params.updateUserParams();
        long t0 = System.currentTimeMillis();
        tapLamp(main, R.id.imgUvLamp);
        assertTrue(UsbBox.current().uv() && main.m_ThrUvStop.isProcess());
        // Sleeps on the test thread while the countdown runs, up to 45 s; at least 30 s must have
        // passed, so the stored 10 s was raised to 30.
        while (main.m_ThrUvStop.isProcess() && System.currentTimeMillis() - t0 < 45000) { Thread.sleep(100); }
        assertTrue(System.currentTimeMillis() - t0 >= 30000);
        // Idling runs what the countdown posted to the main thread, and settle lets the box take
        // the lamp-off command.
        shadowOf(Looper.getMainLooper()).idle();
        UsbBox.current().settle();
        assertEquals("Stop UV by Timeout", ShadowToast.getTextOfLatestToast());
        assertLamps(main, false, false, false);
        assertTrue(!shown(main, R.id.serialCam));   // no scan without UV
        tapLamp(main, R.id.imgUvLamp);           // the next tap switches UV on again
        assertLamps(main, false, true, false);
        tapLamp(main, R.id.imgUvLamp);
    }

    @Test
    public void uvTimeoutSwitchesTheSecondLampOffToo() throws Exception {
        MainActivity main = Screens.loginWithBox();
        main.m_Params.m_nUvMaxTimeSec = 10;   // the limit is 30 s
        main.m_Params.updateUserParams();
        long t0 = System.currentTimeMillis();
        tapLamp(main, R.id.imgUvLamp);
        tapLamp(main, R.id.ImgLampFluor);        // the countdown goes on for the second lamp
        while (main.m_ThrUvStop.isProcess() && System.currentTimeMillis() - t0 < 45000) { Thread.sleep(100); }
        shadowOf(Looper.getMainLooper()).idle();
        UsbBox.current().settle();
        // The timeout switched off the second lamp as well as UV.
        assertLamps(main, false, false, false);
        tapLamp(main, R.id.ImgLampFluor);        // the next tap switches it on again
        assertLamps(main, false, false, true);
        tapLamp(main, R.id.ImgLampFluor);
    }

    @Test
    public void uvBackOnRunsOneCountdown() throws Exception {
        MainActivity main = Screens.loginWithBox();
        tapLamp(main, R.id.imgUvLamp);
        tapLamp(main, R.id.ImgLampFluor);        // the countdown goes on for the second lamp
        tapLamp(main, R.id.imgUvLamp);
        // After 1 s a single countdown has counted about 1000 ms; the 1500 ms bound leaves room
        // for scheduling.
        Thread.sleep(1000);
        assertTrue(main.m_ThrUvStop.m_nTimePassedMSec < 1500);   // two countdowns would count 2 s
        // UV off again to end the countdown.
        tapLamp(main, R.id.imgUvLamp);
    }

    @Test
    public void leavingForGallerySwitchesUvOff() {
        MainActivity main = Screens.loginWithBox();
        tapLamp(main, R.id.imgUvLamp);
        // tap returns the screen opened; leaving for it must switch UV off on the box.
        assertTrue(AppHost.tap(main, R.id.btnGallery) instanceof MainGallery);
        UsbBox.current().settle();
        assertTrue(!UsbBox.current().uv());
    }

    @Test
    public void uvSwitchedOffByHandCancelsTheTimer() throws Exception {
        MainActivity main = Screens.loginWithBox();
        tapLamp(main, R.id.imgUvLamp);
        tapLamp(main, R.id.imgUvLamp);
        // Polls for up to 2 s, 20 rounds of 100 ms, for the countdown thread to stop.
        for (int i = 0; i < 20 && main.m_ThrUvStop.isProcess(); i++) { Thread.sleep(100); }
        assertTrue(!main.m_ThrUvStop.isProcess());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Stop UV Lamp by User", ShadowToast.getTextOfLatestToast());   // not by timeout
        assertLamps(main, false, false, false);
    }

    @Test
    public void pauseSwitchesUvOffAndHidesSnapshotUntilResumed() {
        MainActivity main = Screens.loginWithBox();
        tapLamp(main, R.id.imgUvLamp);
        // Pause shows the play icon, switches every lamp off and hides the snapshot control.
        tapLamp(main, R.id.pausePreview2);
        assertEquals("play_on", icon(main, R.id.pausePreview2));
        assertLamps(main, false, false, false);
        assertTrue(!shown(main, R.id.snapCam));
        // UV is refused while paused, with a toast.
        tapLamp(main, R.id.imgUvLamp);
        assertEquals("Camera in Pause", ShadowToast.getTextOfLatestToast());
        tapLamp(main, R.id.pausePreview2);
        assertEquals("pause_off", icon(main, R.id.pausePreview2));
        assertTrue(shown(main, R.id.snapCam) && shown(main, R.id.imgUvLamp));
        tapLamp(main, R.id.imgUvLamp);           // the first tap after the pause switches UV on
        assertLamps(main, false, true, false);
        tapLamp(main, R.id.imgUvLamp);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = {CameraStandIn.Manager.class, CameraStandIn.Texture.class, CameraStandIn.Reader.class})
    public void pausedPreviewStaysClosedWhenTheAppComesBack() {
        // With the CameraStandIn shadows rooted in the temporary folder, the main screen opens a
        // camera device.
        CameraStandIn.plugIn(m_Tmp.getRoot());
        MainActivity main = Screens.loginWithBox();
        // m_CamDevice is set while the camera is open and becomes null once pause closes it.
        assertNotNull(main.m_CamImage.m_CamDevice);
        tapLamp(main, R.id.pausePreview2);
        assertNull(main.m_CamImage.m_CamDevice);
        Camera2Test.comeBack(main);              // the user leaves the app and comes back
        assertNull(main.m_CamImage.m_CamDevice);
        AppHost.tap(main, R.id.pausePreview2);   // play opens it
        assertNotNull(main.m_CamImage.m_CamDevice);
    }

    @Test
    public void resetWindowRestoresStartStateAndZoomOffGoesBackTo1x() {
        MainActivity main = Screens.loginWithBox();
        main.m_Params.m_rCamZoom = 2.0f;      // the stored start zoom (admin settings)
        main.m_Params.updateUserParams();
        tapLamp(main, R.id.ImgLampFluor);
        tapLamp(main, R.id.pausePreview2);
        // Reset brings back the stored 2x zoom, the pause icon, the snapshot control, the light on
        // and UV off, whatever was paused or lit before.
        AppHost.tap(main, "Reset");
        UsbBox.current().settle();
        View cam = main.findViewById(R.id.textureCam);
        assertEquals(2.0f, cam.getScaleX(), 0.001f);
        assertEquals("pause_off", icon(main, R.id.pausePreview2));
        assertTrue(shown(main, R.id.snapCam) && shown(main, R.id.imgUvLamp));
        assertLamps(main, true, false, false);
        tapLamp(main, R.id.imgUvLamp);           // running again: UV switches on
        assertLamps(main, false, true, false);
        // 1x returns the texture to scale 1 and scroll 0.
        AppHost.tap(main, "1x");
        assertEquals(1.0f, cam.getScaleX(), 0.001f);
        assertEquals(0, cam.getScrollY());
    }

    @Test
    public void barTogglesShowAndHideAndPositionsComeBackOnNextStart() {
        MainActivity main = Screens.loginWithBox();
        // Tapping the label toggles its bar: the first tap hides it, the second shows it.
        AppHost.tap(main, "Bright");
        assertTrue(!shown(main, R.id.barBright));
        AppHost.tap(main, "Bright");
        assertTrue(shown(main, R.id.barBright));
        ((SeekBar) main.findViewById(R.id.barBright)).setProgress(70);
        MainActivity next = (MainActivity) AppHost.launch();   // the main screen leaves, then starts again
        // The new instance finds the parameter file written when the old one left and restores
        // brightness 70 from it.
        assertTrue(next != main && new File(next.getExternalFilesDir(null), "OgiImageParams.txt").isFile());
        assertEquals(70, ((SeekBar) next.findViewById(R.id.barBright)).getProgress());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = {CameraStandIn.Manager.class, CameraStandIn.Texture.class, CameraStandIn.Reader.class})
    public void barBoxesFollowUserSettings() {
        CameraStandIn.plugIn(m_Tmp.getRoot());
        MainActivity main = Screens.loginWithBox();
        AppHost.tap(main, "Reset");            // the camera's texture is up now: the bars are set up
        // With default settings the brightness box shows and the focus and white balance boxes are
        // hidden.
        assertTrue(shown(main, R.id.boxBright) && !shown(main, R.id.boxFocus) && !shown(main, R.id.boxAWB));
        Activity settings = AppHost.tap(main, R.id.btnSettings);
        // Each click flips one setting; after Save and the return through Camera, Reset rebuilds
        // the boxes from the new settings, reversing all three.
        settings.findViewById(R.id.chkUseBright).performClick();
        settings.findViewById(R.id.chkUserFocus).performClick();
        settings.findViewById(R.id.chkBarAWB).performClick();
        AppHost.tap(settings, "Save");
        main = (MainActivity) AppHost.tap(settings, "Camera");
        AppHost.tap(main, "Reset");
        assertTrue(!shown(main, R.id.boxBright) && shown(main, R.id.boxFocus) && shown(main, R.id.boxAWB));
        // With focus in use, its label toggles its bar, so one tap hides it.
        AppHost.tap(main, "Focus");
        assertTrue(!shown(main, R.id.barFocus));
    }

    @Test
    public void buttonsOpenTheirScreens() {
        MainActivity main = Screens.loginWithBox();
        assertOpens(main, R.id.btnGallery, MainGallery.class);
        assertOpens(main, R.id.btnSettings, MainSettings.class);
        assertOpens(main, R.id.btnCamera, MainCamera2.class);
        assertOpens(main, R.id.textAppName, MainOgiAbout.class);
        tapLamp(main, R.id.imgUvLamp);        // the gem camera shows while UV is on
        assertOpens(main, R.id.serialGemCamera, MainCameraGem.class);
        // UV switched off again to end its countdown.
        tapLamp(main, R.id.imgUvLamp);
    }

    static void assertOpens(MainActivity i_Main, int i_nViewID, Class<?> i_Screen) {
        assertTrue(shown(i_Main, i_nViewID));
        i_Main.findViewById(i_nViewID).performClick();
        // getNextStartedActivity takes the intent off the queue, so each call reads the one its
        // own click started.
        assertEquals(i_Screen.getName(), shadowOf(i_Main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backAsksAndNoKeepsTheApp() {
        MainActivity main = Screens.loginWithBox();
        // A down and then an up event, as a key press arrives; the back key asks in a dialog
        // before closing.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AlertDialog dlg = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dlg).getMessage().toString().startsWith("Are you sure to Close "));
        // No dismisses the dialog and keeps the activity; idling runs what the click posted before
        // the check.
        dlg.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!dlg.isShowing() && !main.isFinishing());
    }
}
