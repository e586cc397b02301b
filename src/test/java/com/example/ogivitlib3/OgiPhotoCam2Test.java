/*
 * Drives OgiPhotoCam2 against the CameraStandIn shadows of the camera manager, texture view and
 * image reader, with a scene folder as what the camera sees. Each test builds an activity, wires a
 * TextureView to the camera and idles the main looper so that the attached view gets its surface
 * and a repeating preview request appears. The tests then take pictures, pause and resume, lose
 * the camera to another app or switch the flash. They check shot counts, open devices, the saved
 * bytes and the capture requests sent.
 */
package com.example.ogivitlib3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.os.Looper;
import android.view.TextureView;

import com.example.host.AppHost;
import com.example.host.CameraStandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {CameraStandIn.Manager.class, CameraStandIn.Texture.class, CameraStandIn.Reader.class})
public class OgiPhotoCam2Test {
    // Gives each test a fresh folder that is removed afterwards; used here as a scene folder with
    // no images in it.
    @Rule public TemporaryFolder m_Tmp = new TemporaryFolder();
    // Data folder from the last showCamera call, kept so that a test can check which files were
    // saved there.
    String m_sDir;

    /** A phone with a flash, whose camera is on the scene: an activity shows the camera's preview (resumed). */
    OgiPhotoCam2 showCamera(File i_Scene) {
        AppHost.prepare();
        CameraStandIn.plugIn(i_Scene);
        Activity activ = Robolectric.buildActivity(Activity.class).setup().get();
        // Declares a flash on the package manager, so the device reports FEATURE_CAMERA_FLASH to
        // the code under test.
        shadowOf(activ.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        OgiFileUtils fu = new OgiFileUtils(activ);
        m_sDir = fu.getOrCreateDataDir().getAbsolutePath();
        OgiPhotoCam2 cam = new OgiPhotoCam2(activ, fu, m_sDir);
        TextureView texture = new TextureView(activ);
        cam.setTextureListener(texture);
        // onResume comes before the view is attached; the idle below lets the attached texture
        // become available, after which a preview is expected.
        cam.onResume();
        activ.setContentView(texture);
        shadowOf(Looper.getMainLooper()).idle();
        // A non-null repeating request means the preview session runs, so every caller starts from
        // a live preview.
        assertNotNull(CameraStandIn.repeating());
        return cam;
    }

    @Test
    public void opensPreviewAndTakesPictureIntoDataFolder() throws Exception {
        AppHost.prepare();
        CameraStandIn.plugIn(new File("stubs/scene"));

        Activity activ = Robolectric.buildActivity(Activity.class).setup().get();
        OgiFileUtils fu = new OgiFileUtils(activ);
        String sDir = fu.getOrCreateDataDir().getAbsolutePath();
        OgiPhotoCam2 cam = new OgiPhotoCam2(activ, fu, sDir);
        TextureView texture = new TextureView(activ);
        cam.setTextureListener(texture);
        // Starts only the background thread, not onResume, then checks that no preview runs until
        // the texture is on screen.
        cam.startBackgroundThread();
        assertNull(CameraStandIn.repeating());

        // the view shows: the camera opens into it with a preview
        activ.setContentView(texture);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(CameraStandIn.repeating());

        cam.takePicture("photo.jpg");
        // Blocks up to 3000 ms for the capture event; the checks below read what was saved.
        cam.waitEvent(3000);
        assertEquals(1, CameraStandIn.shots());
        // The saved photo must equal the scene's shot0.jpg byte for byte, so the JPEG reaches the
        // data folder unchanged.
        assertArrayEquals(Files.readAllBytes(new File("stubs/scene/shot0.jpg").toPath()), Files.readAllBytes(new File(sDir, "photo.jpg").toPath()));
        cam.stopBackgroundThread();
        cam.closeCamera();
    }

    @Test
    public void pauseClosesTheCameraAndResumeOpensItAgain() {
        OgiPhotoCam2 cam = showCamera(new File("stubs/scene"));
        // One device open after showCamera; onPause must bring the count to zero, closing the
        // camera, not just stopping the preview.
        assertEquals(1, CameraStandIn.openDevices());
        cam.onPause();
        assertEquals(0, CameraStandIn.openDevices());

        cam.onResume();
        // Idles so that resume can reopen the camera through the texture that is still attached;
        // the picture taken next shows that the reopened camera works.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, CameraStandIn.openDevices());
        cam.takePicture("photo.jpg");
        assertTrue(cam.waitEvent(3000));
        cam.onPause();
    }

    @Test
    public void cameraTakenByAnotherAppTakesNoPicture() {
        OgiPhotoCam2 cam = showCamera(new File("stubs/scene"));
        // The loss of the camera is delivered through the looper, so the idle lets OgiPhotoCam2
        // see it before takePicture is called.
        CameraStandIn.takenByAnotherApp();
        shadowOf(Looper.getMainLooper()).idle();

        cam.takePicture("photo.jpg");
        // No capture reaches the camera once it is lost.
        assertEquals(0, CameraStandIn.shots());
        cam.onPause();
    }

    @Test
    public void pictureThatNeverComesIsNotReportedSaved() throws Exception {
        OgiPhotoCam2 cam = showCamera(m_Tmp.newFolder("dark"));   // the camera delivers no image
        cam.takePicture("photo.jpg");
        // With no image delivered, waitEvent gives up after 300 ms and returns false, and no photo
        // file may be left behind.
        assertFalse(cam.waitEvent(300));
        assertFalse(new File(m_sDir, "photo.jpg").exists());
        cam.onPause();
    }

    @Test
    public void flashOffKeepsThePreviewSession() {
        OgiPhotoCam2 cam = showCamera(new File("stubs/scene"));
        // Keeps the session object to check, by identity, that switching the flash off does not
        // build a new session.
        CameraCaptureSession ses = cam.m_CamCaptureSes;
        cam.setFlashLight(false);
        // Idles the camera's background looper first, then the main looper, so that anything
        // posted from the background runs too.
        shadowOf(cam.m_BgThread.getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(ses, cam.m_CamCaptureSes);
        cam.onPause();
    }

    @Test
    public void pictureWithFlashOnAsksForTheFlash() {
        OgiPhotoCam2 cam = showCamera(new File("stubs/scene"));
        cam.setFlashLight(true);
        // With the flash on, the preview request builder keeps auto-exposure ON, read right after
        // setFlashLight.
        assertEquals(CaptureRequest.CONTROL_AE_MODE_ON, (int) cam.m_CaptReqBuilder.get(CaptureRequest.CONTROL_AE_MODE));
        cam.takePicture("photo.jpg");
        assertTrue(cam.waitEvent(3000));
        // The still request from takePicture carries torch flash mode together with AE ON, so the
        // flash is lit during the capture.
        assertEquals(CaptureRequest.FLASH_MODE_TORCH, (int) CameraStandIn.still().get(CaptureRequest.FLASH_MODE));
        assertEquals(CaptureRequest.CONTROL_AE_MODE_ON, (int) CameraStandIn.still().get(CaptureRequest.CONTROL_AE_MODE));
        cam.onPause();
    }
}
