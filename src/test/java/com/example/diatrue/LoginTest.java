/*
 * Walks the first start through the launcher: a wrong password keeps the login screen and shows a
 * toast, the stored password opens the main screen, and a later launch skips the login.
 */
package com.example.diatrue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.example.host.AppHost;
import com.example.ogivitlib3.OgiStoreParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Test
    public void loginThroughLauncher() {
        AppHost.prepare();
        Activity front = AppHost.launch();
        assertTrue(front instanceof MainLogin);

        front = Screens.typePassword(front, "wrong");
        assertTrue(front instanceof MainLogin);
        assertEquals("User Password is incorrect", ShadowToast.getTextOfLatestToast());

        // OgiStoreParams.m_sNeedPSW is the password the login screen accepts.
        front = Screens.typePassword(front, OgiStoreParams.m_sNeedPSW);
        assertTrue(front instanceof MainActivity);

        // the next start goes straight to the main screen
        assertTrue(AppHost.launch() instanceof MainActivity);
    }
}
