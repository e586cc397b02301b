package com.example.diatrue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.example.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CameraTestScreenTest {
    @Test
    public void userWithoutAdminIsTurnedAway() {
        MainActivity main = Screens.loginAsUser();
        Activity front = AppHost.start(new Intent(main, MainCamTest.class));
        assertEquals("You Need ADMIN Access", ShadowToast.getTextOfLatestToast());
        assertTrue(front.isFinishing());
    }
}
