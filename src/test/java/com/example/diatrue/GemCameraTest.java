package com.example.diatrue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.widget.LinearLayout;

import androidx.test.platform.app.InstrumentationRegistry;

import com.example.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GemCameraTest {
    static MainCameraGem open() {
        Activity front = AppHost.tap(Screens.loginAsUser(), R.id.serialGemCamera);
        assertTrue(front instanceof MainCameraGem);
        return (MainCameraGem) front;
    }

    @Test
    public void returningShowsOneAddCell() {
        MainCameraGem gem = open();
        Instrumentation ins = InstrumentationRegistry.getInstrumentation();
        // the user leaves the screen and comes back to it
        ins.callActivityOnPause(gem);
        ins.callActivityOnStop(gem);
        ins.callActivityOnRestart(gem);
        ins.callActivityOnStart(gem);
        ins.callActivityOnResume(gem);
        assertEquals(1, ((LinearLayout) gem.findViewById(R.id.boxImagesRow1)).getChildCount());
        assertEquals(0, ((LinearLayout) gem.findViewById(R.id.boxImagesRow2)).getChildCount());
    }
}
