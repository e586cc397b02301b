/*
 * Shows the exit dialog on a Robolectric activity and reads it back through ShadowAlertDialog,
 * checking that it is on screen with the title and message it was given.
 */
package com.example.ogivitlib3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import com.example.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class OgiAppUtilsTest {
    @Test
    public void dlgMessageExitShowsItsTitleAndMessage() {
        // AppHost.prepare mounts storage, grants the permissions and clears the cached
        // FileProvider roots, so the activity starts as on a fresh device.
        AppHost.prepare();
        Activity activ = Robolectric.buildActivity(Activity.class).setup().get();
        new OgiAppUtils(activ).dlgMessageExit("Exit", "Close the app?");
        // Takes the last dialog built, so it assumes dlgMessageExit shows exactly one.
        AlertDialog dlg = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dlg.isShowing());
        assertEquals("Exit", shadowOf(dlg).getTitle().toString());
        assertEquals("Close the app?", shadowOf(dlg).getMessage().toString());
    }
}
