/*
 * Drives the admin camera-test screen under Robolectric, with the camera classes replaced by the
 * shadows named in the Config annotation, so capture requests and the simulated USB box's lamps
 * can be checked directly. openAsAdmin plugs the camera onto a scene folder, logs in as admin and
 * walks Admin Settings to Camera Test. It then waits for a repeating capture request before a test
 * touches the screen. resultOf clicks a button whose work ends off the main thread and checks that
 * exactly one MainResult screen follows. The tests cover refusal without admin access, the
 * brightness bar, white-balance modes, lamp switching, saving, snapshots and serial scans,
 * including a scene of undecodable images.
 */
package com.example.diatrue;

import static com.example.diatrue.Camera2Test.shows;
import static com.example.diatrue.Camera2Test.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.camera2.CaptureRequest;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.host.AppHost;
import com.example.host.CameraStandIn;
import com.example.host.UsbBox;
import com.example.ogivitlib3.OgiAppUtils;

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

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {CameraStandIn.Manager.class, CameraStandIn.Texture.class, CameraStandIn.Reader.class})
public class CameraTestScreenTest {
    // JUnit makes a fresh folder for each test and deletes it afterwards; only the
    // unreadable-scene test uses it.
    @Rule public TemporaryFolder m_Tmp = new TemporaryFolder();
    // Set only by openAsAdmin, so it stays null in tests that never call it.
    UsbBox m_Box;

    /** An admin opens the camera test from the admin settings, with the box and the camera on a scene. */
    MainCamTest openAsAdmin(File i_Scene) {
        CameraStandIn.plugIn(i_Scene);
        Activity settings = Screens.loginAsAdmin();
        m_Box = UsbBox.current();
        // Each tap returns the activity that comes to the front, so the two taps chain from
        // settings to the admin page to the camera test.
        Activity front = AppHost.tap(AppHost.tap(settings, "Admin Settings"), "Camera Test");
        assertTrue(front instanceof MainCamTest);
        // Later checks read CameraStandIn.repeating(), so the camera must have started its
        // repeating request first.
        until(() -> CameraStandIn.repeating() != null, 2000);
        return (MainCamTest) front;
    }

    /** Taps a button whose work ends on a worker thread: the one result screen it opens. */
    static Intent resultOf(Activity i_Activ, int i_nViewID) {
        i_Activ.findViewById(i_nViewID).performClick();
        // A one-element array lets the lambda store the intent, because a lambda may only capture
        // effectively final locals.
        Intent[] next = new Intent[1];
        // Polls for up to 15 s, since the result screen is started from a worker thread.
        assertTrue(until(() -> (next[0] = shadowOf(i_Activ).getNextStartedActivity()) != null, 15000));
        assertEquals(MainResult.class.getName(), next[0].getComponent().getClassName());
        // The condition never holds, so this waits out the 500 ms; a second start would show up in
        // the next check.
        until(() -> false, 500);
        assertNull(shadowOf(i_Activ).getNextStartedActivity());
        return next[0];
    }

    @Test
    public void userWithoutAdminIsTurnedAway() {
        CameraStandIn.plugIn(Camera2Test.SCENE);
        MainActivity main = Screens.loginAsUser();
        Activity front = AppHost.start(new Intent(main, MainCamTest.class));
        assertEquals("You Need ADMIN Access", ShadowToast.getTextOfLatestToast());
        // The screen shows the toast and then finishes itself instead of staying open.
        assertTrue(front.isFinishing());
    }

    @Test
    public void adminCalibratesLampsAndShoots() throws Exception {
        MainCamTest cam = openAsAdmin(Camera2Test.SCENE);
        assertEquals(View.VISIBLE, cam.findViewById(R.id.barBright).getVisibility());
        // Only the brightness bar is offered; the contrast bar stays hidden.
        assertEquals(View.INVISIBLE, cam.findViewById(R.id.barContrast).getVisibility());
        ((SeekBar) cam.findViewById(R.id.barBright)).setProgress(75);   // -12..12: 75% gives 6
        // The compensation is read back from the live repeating request, so moving the bar must
        // already have rebuilt it.
        assertEquals(6, (int) CameraStandIn.repeating().get(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION));

        TextView awb = cam.findViewById(R.id.textAWB);
        AppHost.tap(cam, R.id.btnModeAWB);
        assertEquals("auto", awb.getText().toString());
        // Each tap moves to the next white-balance mode: the first gives auto, the second
        // incandescent.
        AppHost.tap(cam, R.id.btnModeAWB);
        assertEquals("incandescent", awb.getText().toString());

        AppHost.tap(cam, R.id.imgUvLamp);
        m_Box.settle();
        // The lamps are exclusive: turning one on leaves the others off, and this is checked after
        // every tap.
        assertTrue(m_Box.uv() && !m_Box.led1());
        // The serial scan button appears once UV is on.
        assertEquals(View.VISIBLE, cam.findViewById(R.id.serialCam).getVisibility());
        AppHost.tap(cam, R.id.imgUV2);
        m_Box.settle();
        assertTrue(m_Box.led2() && !m_Box.uv());
        assertEquals(R.drawable.flash_uv2_on, shows(cam, R.id.imgUV2));
        AppHost.tap(cam, R.id.imgLight);
        m_Box.settle();
        assertTrue(m_Box.led1() && !m_Box.led2() && !m_Box.uv());
        assertEquals(R.drawable.flash_on, shows(cam, R.id.imgLight));

        AppHost.tap(cam, "Save");
        assertEquals("Parameters Saved", ShadowToast.getTextOfLatestToast());

        // A snapshot is filed under the fixed ID TMP, and its frame is written to the screen's
        // data folder.
        Intent snap = resultOf(cam, R.id.snapCam);
        assertEquals("TMP", snap.getStringExtra(OgiAppUtils.m_sEXTRA_MSG_IMAGE_ID));
        assertTrue(new File(cam.m_sDataDir, "Capt_TMP_Snap_.jpg").length() > 0);

        // The light tap left UV off, so it is turned back on before the serial scan.
        AppHost.tap(cam, R.id.imgUvLamp);
        resultOf(cam, R.id.serialCam);
        assertTrue(new File(cam.m_sDataDir, "Serial_TMP_Filtered_.jpg").length() > 0);
    }

    @Test
    public void serialScanOfUnreadableImagesOpensOneResult() throws Exception {
        File scene = m_Tmp.newFolder("scene");
        // The scene holds one file whose bytes are plain text, so no image can be decoded from it.
        Files.write(new File(scene, "broken.jpg").toPath(), "not a picture".getBytes());
        MainCamTest cam = openAsAdmin(scene);
        AppHost.tap(cam, R.id.imgUvLamp);
        // Even when every image fails, the scan still opens exactly one result screen.
        resultOf(cam, R.id.serialCam);
        assertEquals("Cannot apply Red Filter", ((TextView) cam.findViewById(R.id.textProgress)).getText().toString());
    }
}
