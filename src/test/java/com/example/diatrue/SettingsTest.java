/*
 * Robolectric tests of MainSettings as the main screen opens it after a login with the USB box.
 * They check the device-information texts, that choices saved here are loaded on the next launch,
 * that logout brings back the login screen, and how the admin part is opened and hidden. clickTo
 * returns the intent a button starts without following it. AppHost.tap follows into the next
 * screen.
 */
package com.example.diatrue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.example.host.AppHost;
import com.example.ogivitlib3.OgiBtnAdapter;
import com.example.ogivitlib3.OgiStoreParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /** Settings as the main screen opens it. */
    static Activity openSettings() {
        // Each call starts a new install and login, so tests do not share saved settings.
        return AppHost.tap(Screens.loginWithBox(), R.id.btnSettings);
    }

    /** Clicks the visible view showing a word and returns the intent it started, without following it. */
    static Intent clickTo(Activity i_Activ, String i_sWord) {
        ArrayList<View> views = new ArrayList<>();
        // findViewsWithText matches text that contains the word, ignoring case. The loop therefore
        // accepts only a view whose whole text equals the word.
        i_Activ.getWindow().getDecorView().findViewsWithText(views, i_sWord, View.FIND_VIEWS_WITH_TEXT);
        for (View v : views) {
            // Every match is cast to TextView, so a matching view of another kind throws.
            if (i_sWord.contentEquals(((TextView) v).getText())) {
                v.performClick();
                return shadowOf(i_Activ).getNextStartedActivity();
            }
        }
        // Reached when no view's text equals the word exactly, including when there are no matches
        // at all.
        throw new AssertionError("No view shows " + i_sWord);
    }

    static void tapGrid(Activity i_Activ, int i_nGridID, int i_niPos) {
        GridView grid = i_Activ.findViewById(i_nGridID);
        // getChildAt counts only the laid-out children, so the position equals the child index
        // only while the grid shows its first item at the top. The item ID passed is the position
        // itself.
        grid.performItemClick(grid.getChildAt(i_niPos), i_niPos, i_niPos);
    }

    static String text(Activity i_Activ, int i_nViewID) {
        return ((TextView) i_Activ.findViewById(i_nViewID)).getText().toString();
    }

    @Test
    public void settingsSavedAndUsedOnNextStart() {
        Activity set = openSettings();
        assertEquals("Lumera Settings", text(set, R.id.textAppNameSet));
        assertTrue(text(set, R.id.textDevModel).startsWith("Device Model: "));
        assertTrue(text(set, R.id.textDevName).startsWith("Device Name: "));
        assertTrue(text(set, R.id.textAndroidVer).startsWith("OS: Android "));
        // The free space and screen size must be whole numbers with these exact labels.
        assertTrue(text(set, R.id.textFreeSpace).matches("Free Space \\d+ MB"));
        assertTrue(text(set, R.id.textSreenPX).matches("Display WxH \\[px\\]: \\d+x\\d+"));
        // A user login shows no admin part.
        assertEquals(View.INVISIBLE, set.findViewById(R.id.boxAdminSettings).getVisibility());

        set.findViewById(R.id.chkUserFocus).performClick();
        // Position 1 is stored as 120 seconds, as checked after the next launch.
        tapGrid(set, R.id.gridMaxTimeUV, 1);        // 2 minutes of UV
        AppHost.tap(set, "Save");
        assertEquals("Parameters Updated", ShadowToast.getTextOfLatestToast());

        // A fresh launch reads the settings back from storage, so these checks show the save was
        // written rather than only kept in memory.
        MainActivity main = (MainActivity) AppHost.launch();
        assertTrue(main.m_Params.isEnbFocusBar());
        assertEquals(120, main.m_Params.m_nUvMaxTimeSec);

        set = AppHost.tap(main, R.id.btnSettings);
        assertTrue(((CheckBox) set.findViewById(R.id.chkUserFocus)).isChecked());
        GridView grid = set.findViewById(R.id.gridMaxTimeUV);
        // Reopening Settings shows the saved choices: the box checked and grid position 1
        // selected.
        assertEquals(1, ((OgiBtnAdapter) grid.getAdapter()).m_niSelected);
    }

    @Test
    public void settingsButtonsOpenMainAndGallery() {
        Activity set = openSettings();
        assertEquals(MainGallery.class.getName(), clickTo(set, "Gallery").getComponent().getClassName());
        assertTrue(AppHost.tap(set, "Camera") instanceof MainActivity);
    }

    @Test
    public void logoutAsksPasswordOnNextStart() {
        Activity set = openSettings();
        AppHost.tap(set, "Logout");
        // After logout, the launcher's next start shows the login screen instead of the main
        // screen.
        assertTrue(AppHost.launch() instanceof MainLogin);
    }

    @Test
    public void adminLoginRefusesWrongPasswordAndHideClosesAdminPart() {
        Activity admin = AppHost.tap(openSettings(), R.id.btnSetLogin);
        assertTrue(admin instanceof MainLogAdmin);
        ((EditText) admin.findViewById(R.id.editTextPSW)).setText("wrong");
        // A wrong password keeps the admin login in front and reports the error in a toast.
        assertTrue(AppHost.tap(admin, "OK") instanceof MainLogAdmin);
        assertEquals("Admin Password is incorrect", ShadowToast.getTextOfLatestToast());

        ((EditText) admin.findViewById(R.id.editTextPSW)).setText(OgiStoreParams.m_sNeedPSW2);
        Activity set = AppHost.tap(admin, "OK");
        assertTrue(set instanceof MainSettings);
        assertEquals(View.VISIBLE, set.findViewById(R.id.boxAdminSettings).getVisibility());
        // Once open, the admin part's button reads "Hide Admin Settings".
        assertEquals("Hide Admin Settings", text(set, R.id.btnSetLogin));

        AppHost.tap(set, "Hide Admin Settings");
        assertEquals(View.INVISIBLE, set.findViewById(R.id.boxAdminSettings).getVisibility());
        // the admin part stays closed on the next start of Settings
        set = AppHost.tap(AppHost.tap(set, "Camera"), R.id.btnSettings);
        // Hiding is kept on the next start of Settings, and the button then reads "Show Admin
        // Settings".
        assertEquals(View.INVISIBLE, set.findViewById(R.id.boxAdminSettings).getVisibility());
        // Showing the admin part again does not happen in place: the tap leaves Settings for
        // another screen.
        assertFalse(AppHost.tap(set, "Show Admin Settings") instanceof MainSettings);
    }
}
