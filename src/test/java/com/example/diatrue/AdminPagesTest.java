/*
 * Drives the three admin settings pages as a logged-in admin: typing into fields, saving, and then
 * reopening a page by hopping to another page and back, so its fields are read again from what was
 * stored. The tests pin the range rules applied on save, the values each Defaults button puts
 * back, the toast each save shows and the screen each navigation button starts. One test walks a
 * back stack by hand to check that a page saving from underneath keeps what a newer page stored.
 */
package com.example.diatrue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.example.host.AppHost;
import com.example.ogivitlib3.OgiTextAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdminPagesTest {
    /**
     * Every test in this class reaches the pages from here, so a change to the admin login or to
     * the Admin Settings button fails at this assertion rather than later.
     */
    static Activity openPage1() {
        Activity page1 = AppHost.tap(Screens.loginAsAdmin(), "Admin Settings");
        assertTrue(page1 instanceof MainSetAdmin1);
        return page1;
    }

    /**
     * The id must belong to an EditText on that page: otherwise the cast throws, or findViewById
     * gives null and setText throws.
     */
    static void type(Activity i_Activ, int i_nViewID, String i_sText) {
        ((EditText) i_Activ.findViewById(i_nViewID)).setText(i_sText);
    }

    /**
     * Reads what the field shows now, which after a reopen is the stored value.
     */
    static String field(Activity i_Activ, int i_nViewID) {
        return ((EditText) i_Activ.findViewById(i_nViewID)).getText().toString();
    }

    static boolean checked(Activity i_Activ, int i_nViewID) {
        return ((CheckBox) i_Activ.findViewById(i_nViewID)).isChecked();
    }

    /**
     * Gives the class the click would start; the click must produce an explicit intent, because a
     * null component would throw here.
     */
    static String opens(Activity i_Activ, String i_sWord) {
        return SettingsTest.clickTo(i_Activ, i_sWord).getComponent().getClassName();
    }

    /** The Back key on a page: it closes, and the page under it comes to the front again. */
    static Activity back(Activity i_From, Activity i_Under) {
        // Only the top page gets the Back key; the page under it is brought back by the next three
        // calls in the platform's order, restart, start, resume, and the test below relies on a
        // page showing stored values again after that return.
        i_From.onBackPressed();
        Instrumentation ins = InstrumentationRegistry.getInstrumentation();
        ins.callActivityOnRestart(i_Under);
        ins.callActivityOnStart(i_Under);
        ins.callActivityOnResume(i_Under);
        return i_Under;
    }

    @Test
    public void saveAfterBackKeepsWhatAnotherPageSaved() {
        Activity page1 = openPage1();
        Activity page2 = AppHost.tap(page1, "Page 2");
        Activity page3 = AppHost.tap(page2, "Page 3");
        // A second page 1 on top of the first; both edit the same stored values.
        Activity last = AppHost.tap(page3, "Page 1");
        type(last, R.id.edHphtPause, "700");
        AppHost.tap(last, "Save");
        // Pages 3 and 2 save as each comes back to the front; their saves must leave the pause
        // value that the newer page 1 stored.
        AppHost.tap(back(last, page3), "Save");
        AppHost.tap(back(page3, page2), "Save");
        // The first page 1 sat under everything while 700 was saved, so this reads what it shows
        // after coming back.
        assertEquals("700", field(back(page2, page1), R.id.edHphtPause));
        AppHost.tap(page1, "Save");
        // Saving the old page 1 again and reopening proves 700 is what is stored, not only what
        // was on screen.
        assertEquals("700", field(AppHost.tap(AppHost.tap(page1, "Page 2"), "Page 1"), R.id.edHphtPause));
    }

    @Test
    public void page1SavesReloadsAndPutsDefaultsBack() {
        Activity page1 = openPage1();
        // Each click flips a box from its stored state: the reload below shows median smoothing
        // started cleared and reverse portrait started set.
        page1.findViewById(R.id.chkMedianSmooth).performClick();
        page1.findViewById(R.id.chkReversePortrait).performClick();
        type(page1, R.id.edContrastHPHT, "70");
        type(page1, R.id.edBrightHPHT, "20");
        type(page1, R.id.edHphtPause, "5000");      // kept within 0..3000
        type(page1, R.id.edWaitResult, "100");
        type(page1, R.id.edWaitUvOFF, "200");
        type(page1, R.id.edFocusMin, "1.5");
        type(page1, R.id.edFocusMax, "1.0");        // kept 0.2 above the minimum
        AppHost.tap(page1, "Save");
        assertEquals("Parameters Saved", ShadowToast.getTextOfLatestToast());

        // Hopping to page 2 and back gives a new page 1 whose fields come from storage, not from
        // the typing above.
        page1 = AppHost.tap(AppHost.tap(page1, "Page 2"), "Page 1");
        assertTrue(checked(page1, R.id.chkMedianSmooth));
        assertFalse(checked(page1, R.id.chkReversePortrait));
        assertEquals("70", field(page1, R.id.edContrastHPHT));
        assertEquals("20", field(page1, R.id.edBrightHPHT));
        // 5000 comes back as 3000, the top of the range.
        assertEquals("3000", field(page1, R.id.edHphtPause));
        assertEquals("100", field(page1, R.id.edWaitResult));
        assertEquals("200", field(page1, R.id.edWaitUvOFF));
        assertEquals("1.5", field(page1, R.id.edFocusMin));
        // 1.0 typed under a 1.5 minimum is raised to 1.5 + 0.2 = 1.7.
        assertEquals("1.7", field(page1, R.id.edFocusMax));

        // Defaults is followed by a reopen with no Save, so Defaults itself stores the values.
        AppHost.tap(page1, "Defaults");
        page1 = AppHost.tap(AppHost.tap(page1, "Page 2"), "Page 1");
        assertFalse(checked(page1, R.id.chkMedianSmooth));
        assertTrue(checked(page1, R.id.chkReversePortrait));
        assertEquals("100", field(page1, R.id.edContrastHPHT));
        assertEquals("10", field(page1, R.id.edBrightHPHT));
        assertEquals("500", field(page1, R.id.edHphtPause));
        assertEquals("-1.0", field(page1, R.id.edFocusMin));
        assertEquals("2.0", field(page1, R.id.edFocusMax));

        // Four buttons are checked by the intent their click starts; Settings is followed to its
        // screen instead.
        assertEquals(MainCamTest.class.getName(), opens(page1, "Camera Test"));
        assertEquals(MainEditSharp.class.getName(), opens(page1, "Sharpen"));
        assertEquals(MainGallery.class.getName(), opens(page1, "Gallery"));
        assertEquals(MainActivity.class.getName(), opens(page1, "Camera"));
        assertTrue(AppHost.tap(page1, "Settings") instanceof MainSettings);
    }

    @Test
    public void page2SavesAndReloadsZoomAndShifts() {
        Activity page2 = AppHost.tap(openPage1(), "Page 2");
        type(page2, R.id.edCameraZoom, "0.1");       // zooms keep a 0.25 floor
        type(page2, R.id.edLeftCamera, "5");
        type(page2, R.id.edTopCamera, "-6");
        type(page2, R.id.edInitZoom, "1.5");
        type(page2, R.id.edZoomCoef, "0.7");
        type(page2, R.id.edLeftShift, "7");
        type(page2, R.id.edTopShift, "8");
        type(page2, R.id.edReportZoom, "1.1");
        type(page2, R.id.edReportLeft, "9");
        type(page2, R.id.edReportTop, "10");
        AppHost.tap(page2, "Save");

        page2 = AppHost.tap(AppHost.tap(page2, "Page 1"), "Page 2");
        // 0.1 lies below the floor and comes back as 0.25; the shifts keep their signs, as -6
        // shows.
        assertEquals("0.25", field(page2, R.id.edCameraZoom));
        assertEquals("5", field(page2, R.id.edLeftCamera));
        assertEquals("-6", field(page2, R.id.edTopCamera));
        assertEquals("1.5", field(page2, R.id.edInitZoom));
        assertEquals("0.7", field(page2, R.id.edZoomCoef));
        assertEquals("7", field(page2, R.id.edLeftShift));
        assertEquals("8", field(page2, R.id.edTopShift));
        assertEquals("1.1", field(page2, R.id.edReportZoom));
        assertEquals("9", field(page2, R.id.edReportLeft));
        assertEquals("10", field(page2, R.id.edReportTop));
        assertTrue(AppHost.tap(page2, "Page 3") instanceof MainSetAdmin3);
    }

    @Test
    public void page3SavesKeepsAppNameAndPutsDefaultsBack() {
        Activity page3 = AppHost.tap(openPage1(), "Page 3");
        // Selects the grid's third name, index 2, which the adapter's m_niSelItem holds after the
        // reload.
        SettingsTest.tapGrid(page3, R.id.gridAppNames, 2);
        // The UV2 box starts set, so this one click clears it.
        page3.findViewById(R.id.chkEnbUV2).performClick();
        type(page3, R.id.edAngleResult, "45");
        type(page3, R.id.edSmoothZoom, "1.3");
        type(page3, R.id.edSmoothLeft, "11");
        type(page3, R.id.edSmoothTop, "12");
        type(page3, R.id.edCompareZoom, "1.4");
        type(page3, R.id.edCompareLeft, "13");
        type(page3, R.id.edCompareTop, "14");
        AppHost.tap(page3, "Save");
        assertEquals("The parameter saved", ShadowToast.getTextOfLatestToast());

        page3 = AppHost.tap(AppHost.tap(page3, "Page 2"), "Page 3");
        GridView grid = page3.findViewById(R.id.gridAppNames);
        assertEquals(2, ((OgiTextAdapter) grid.getAdapter()).m_niSelItem);
        assertFalse(checked(page3, R.id.chkEnbUV2));
        // The angle reads back as a decimal value: typed 45 comes back as 45.0.
        assertEquals("45.0", field(page3, R.id.edAngleResult));
        assertEquals("1.3", field(page3, R.id.edSmoothZoom));
        assertEquals("11", field(page3, R.id.edSmoothLeft));
        assertEquals("12", field(page3, R.id.edSmoothTop));
        assertEquals("1.4", field(page3, R.id.edCompareZoom));
        assertEquals("13", field(page3, R.id.edCompareLeft));
        assertEquals("14", field(page3, R.id.edCompareTop));

        // Save without a tap on the grid keeps the app name; the main screen follows
        AppHost.tap(page3, "Save");
        // The main screen's title and its lamp view follow page 3's saved grid choice and the
        // cleared UV2 box.
        MainActivity main = (MainActivity) AppHost.tap(page3, "Camera");
        assertEquals("Veltano Camera", ((TextView) main.findViewById(R.id.textAppName)).getText().toString());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.ImgLampFluor).getVisibility());

        // Back to page 3 through the main screen's settings button and the admin button, a route
        // other than the page hops.
        page3 = AppHost.tap(AppHost.tap(AppHost.tap(main, R.id.btnSettings), "Admin Settings"), "Page 3");
        assertEquals(MainCamera2.class.getName(), opens(page3, "Camera2"));
        // On page 3 Defaults stores at once, as its toast says; the reopen shows the first grid
        // item selected and the default smooth and compare values.
        AppHost.tap(page3, "Defaults");
        assertEquals("The Default Values saved", ShadowToast.getTextOfLatestToast());
        page3 = AppHost.tap(AppHost.tap(page3, "Page 1"), "Page 3");
        grid = page3.findViewById(R.id.gridAppNames);
        assertEquals(0, ((OgiTextAdapter) grid.getAdapter()).m_niSelItem);
        assertEquals("1.2", field(page3, R.id.edSmoothZoom));
        assertEquals("0", field(page3, R.id.edSmoothLeft));
        assertEquals("0", field(page3, R.id.edCompareLeft));
    }

    @Test
    public void page3SaveAfterDefaultsKeepsThem() {
        Activity page3 = AppHost.tap(openPage1(), "Page 3");
        SettingsTest.tapGrid(page3, R.id.gridAppNames, 2);
        type(page3, R.id.edSmoothZoom, "1.3");
        AppHost.tap(page3, "Save");
        // Defaults changes the open page as well as storage: 1.2 shows with no reopen.
        AppHost.tap(page3, "Defaults");
        assertEquals("1.2", field(page3, R.id.edSmoothZoom));
        // This save follows Defaults on the same page instance, so it must write the defaults,
        // grid index 0 included, and not the index 2 tapped before.
        AppHost.tap(page3, "Save");
        page3 = AppHost.tap(AppHost.tap(page3, "Page 1"), "Page 3");
        assertEquals(0, ((OgiTextAdapter) ((GridView) page3.findViewById(R.id.gridAppNames)).getAdapter()).m_niSelItem);
        assertEquals("1.2", field(page3, R.id.edSmoothZoom));
    }
}
