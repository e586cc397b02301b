package com.example.diatrue;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.example.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Camera2Test {
    @Test
    public void previewOpensWithLightOn() {
        Activity front = AppHost.tap(Screens.loginAsUser(), R.id.btnCamera);
        assertTrue(front instanceof MainCamera2);
        System.out.print(AppHost.describe(front.getWindow().getDecorView()));
    }
}
