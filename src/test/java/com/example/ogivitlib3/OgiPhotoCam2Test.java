package com.example.ogivitlib3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.TextureView;

import com.example.host.AppHost;
import com.example.host.CameraStandIn;

import org.junit.Test;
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
        cam.startBackgroundThread();
        assertNull(CameraStandIn.repeating());

        // the view shows: the camera opens into it with a preview
        activ.setContentView(texture);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(CameraStandIn.repeating());

        cam.takePicture("photo.jpg");
        cam.waitEvent(3000);
        assertEquals(1, CameraStandIn.shots());
        assertArrayEquals(Files.readAllBytes(new File("stubs/scene/shot0.jpg").toPath()), Files.readAllBytes(new File(sDir, "photo.jpg").toPath()));
        cam.stopBackgroundThread();
        cam.closeCamera();
    }
}
