package com.example.diatrue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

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

        ((EditText) front.findViewById(R.id.editTextPSW)).setText("wrong");
        front = AppHost.tap(front, "OK");
        assertTrue(front instanceof MainLogin);
        assertEquals("User Password is incorrect", ShadowToast.getTextOfLatestToast());

        ((EditText) front.findViewById(R.id.editTextPSW)).setText(OgiStoreParams.m_sNeedPSW);
        front = AppHost.tap(front, "OK");
        assertTrue(front instanceof MainActivity);

        // the next start goes straight to the main screen
        assertTrue(AppHost.launch() instanceof MainActivity);
    }
}
