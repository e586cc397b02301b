package com.example.diatrue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Test
    public void adminLoginShowsAdminPart() {
        Activity front = Screens.loginAsAdmin();
        assertTrue(front instanceof MainSettings);
        assertEquals(View.VISIBLE, front.findViewById(R.id.boxAdminSettings).getVisibility());
    }
}
