/*
 * Opens the about screen by tapping the app name after a user login, then checks that its web link
 * starts a browsable view intent and that Back returns to the main screen.
 */
package com.example.diatrue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.example.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    @Test
    public void linksOpenBrowserAndBackReturnsToMain() {
        Activity about = AppHost.tap(Screens.loginAsUser(), R.id.textAppName);
        assertTrue(about instanceof MainOgiAbout);

        Intent link = SettingsTest.clickTo(about, "www.example.com");
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertTrue(link.hasCategory(Intent.CATEGORY_BROWSABLE));
        // The clicked link text is the bare host, yet the intent carries the full https address
        // with a trailing slash.
        assertEquals("https://www.example.com/", link.getDataString());

        assertTrue(AppHost.tap(about, "Back") instanceof MainActivity);
    }
}
