/*
 * Tests OgiVideoCam2, which joins a TextureView preview, a MediaRecorder and a camera opened
 * through the CameraStandIn shadows. The camera opens on its own thread, so the tests poll with
 * short sleeps, and until also idles the main looper, until the repeating request appears. They
 * check the recorder's output path and size, the two preview targets, starting and stopping a
 * recording, how setUpMediaRecorder reads the screen rotation, and how the recorder is released
 * and prepared again across pause and resume.
 */
package com.example.ogivitlib3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.Surface;
import android.view.TextureView;

import com.example.host.AppHost;
import com.example.host.CameraStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CameraStandIn.Manager.class, CameraStandIn.Texture.class, CameraStandIn.Reader.class})
public class OgiVideoCam2Test {
    @Test
    public void recordsVideoIntoDataFolder() throws Exception {
        AppHost.prepare();
        CameraStandIn.plugIn(new File("stubs/scene"));
        Activity activ = Robolectric.buildActivity(Activity.class).setup().get();
        String sDir = new OgiFileUtils(activ).getOrCreateDataDir().getAbsolutePath();
        TextureView texture = new TextureView(activ);
        OgiVideoCam2 cam = new OgiVideoCam2(activ, texture, sDir);
        cam.setVideoFileName("clip.mp4");
        cam.onResume();

        // the view shows: the camera opens, the recorder is prepared, the preview runs into both
        activ.setContentView(texture);
        shadowOf(Looper.getMainLooper()).idle();
        // Polls 100 times at 20 ms, about 2 s, for the camera thread to start the preview; the
        // main looper is not idled inside this loop.
        for (int i = 0; i < 100 && CameraStandIn.repeating() == null; i++) { Thread.sleep(20); }
        // Two targets: the preview runs into the texture's surface and into the recorder's
        // surface.
        assertEquals(2, CameraStandIn.repeating().getTargets().size());
        ShadowMediaRecorder rec = shadowOf(cam.m_MediaRec);
        // The output path is the data folder joined by a slash to the name given to
        // setVideoFileName.
        assertEquals(sDir + "/clip.mp4", rec.getOutputPath());
        // The recorder is prepared for 1280 by 960 video.
        assertEquals(1280, rec.getVideoWidth());
        assertEquals(960, rec.getVideoHeight());

        cam.startRecordVideo();
        assertTrue(cam.isVideoRecording());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, rec.getState());
        cam.stopRecordVideo(true);
        assertFalse(cam.isVideoRecording());
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, rec.getState());
    }

    @Test
    public void screenTurnedTo270IsSeen() {
        AppHost.prepare();
        Activity activ = Robolectric.buildActivity(Activity.class).setup().get();
        // The display reports ROTATION_270 before the camera object is built.
        shadowOf(activ.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_270);
        OgiVideoCam2 cam = new OgiVideoCam2(activ, new TextureView(activ), activ.getExternalFilesDir(null).getPath());
        cam.setVideoFileName("clip.mp4");
        // setUpMediaRecorder alone, with no camera opened, is enough to set m_bCamAngle270 from
        // the display rotation.
        cam.setUpMediaRecorder();
        assertTrue(cam.m_bCamAngle270);
    }

    /** Runs the main looper until the condition holds, while the camera thread goes on (2 s at most). */
    static void until(BooleanSupplier i_Cond) throws Exception {
        for (int i = 0; i < 100 && !i_Cond.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** An activity shows the preview; the camera is opened by onResume once the view is up. */
    static OgiVideoCam2 showPreview(Activity i_Activ) throws Exception {
        TextureView texture = new TextureView(i_Activ);
        // The view is attached and the looper idled before the camera object exists, so the
        // texture is ready by the time onResume is called.
        i_Activ.setContentView(texture);
        shadowOf(Looper.getMainLooper()).idle();
        OgiVideoCam2 cam = new OgiVideoCam2(i_Activ, texture, new OgiFileUtils(i_Activ).getOrCreateDataDir().getAbsolutePath());
        cam.setVideoFileName("clip.mp4");
        return cam;
    }

    @Test
    public void pausedBeforeTheCameraOpensLeavesItClosed() throws Exception {
        AppHost.prepare();
        CameraStandIn.plugIn(new File("stubs/scene"));
        OgiVideoCam2 cam = showPreview(Robolectric.buildActivity(Activity.class).setup().get());
        cam.onResume();
        // onPause follows onResume with no idle in between, so the camera open is still pending;
        // after the idle no device may be left open.
        cam.onPause();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, CameraStandIn.openDevices());
    }

    @Test
    public void pauseWithoutRecordingReleasesTheRecorder() throws Exception {
        AppHost.prepare();
        CameraStandIn.plugIn(new File("stubs/scene"));
        OgiVideoCam2 cam = showPreview(Robolectric.buildActivity(Activity.class).setup().get());
        cam.onResume();
        until(() -> CameraStandIn.repeating() != null);
        // Keeps the first recorder so that its state can still be read after onPause, when
        // cam.m_MediaRec is later checked for a newly prepared one.
        MediaRecorder rec = cam.m_MediaRec;
        cam.onPause();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(rec).getState());

        // back on the screen: a new recorder is prepared for the preview
        cam.onResume();
        // Waits for resume to prepare a recorder again; the field is checked for null first, as it
        // can be null while the camera reopens.
        until(() -> cam.m_MediaRec != null && shadowOf(cam.m_MediaRec).getState() == ShadowMediaRecorder.STATE_PREPARED);
        assertEquals(ShadowMediaRecorder.STATE_PREPARED, shadowOf(cam.m_MediaRec).getState());
        cam.onPause();
    }
}
