package com.example.diatrue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.host.AppHost;
import com.example.host.UsbBox;
import com.example.ogivitlib3.OgiStoreParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The main screen as a user sees it after logging in, with and without the OGI USB box. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    UsbBox m_Box = null;

    /** A new install with the box plugged in, logged in as a user: the main screen. */
    MainActivity loginWithBox() {
        AppHost.prepare();
        m_Box = UsbBox.plugIn();
        MainActivity main = (MainActivity) Screens.typePassword(AppHost.launch(), OgiStoreParams.m_sNeedPSW);
        m_Box.settle();
        return main;
    }

    static boolean shown(MainActivity i_Main, int i_nViewID) {
        return i_Main.findViewById(i_nViewID).getVisibility() == View.VISIBLE;
    }

    static String icon(MainActivity i_Main, int i_nViewID) {
        ImageView img = i_Main.findViewById(i_nViewID);
        return i_Main.getResources().getResourceEntryName(shadowOf(img.getDrawable()).getCreatedFromResId());
    }

    /** Taps a lamp icon and waits until the box has taken the commands. */
    void tapLamp(MainActivity i_Main, int i_nViewID) {
        i_Main.findViewById(i_nViewID).performClick();
        m_Box.settle();
    }

    @Test
    public void withoutBoxScreenIsLocked() {
        MainActivity main = Screens.loginAsUser();
        assertEquals("Connect OGI USB Device", ((TextView) main.findViewById(R.id.textProgress)).getText().toString());
        assertTrue(shown(main, R.id.textProgress) && shown(main, R.id.boxConnectWarning) && shown(main, R.id.textLockApp));
        for (int id : new int[]{R.id.textureCam, R.id.boxControlCam2, R.id.btnGallery, R.id.btnSettings, R.id.btnCamera}) {
            assertTrue(main.getResources().getResourceEntryName(id), !shown(main, id));
        }
        main.findViewById(R.id.btnGallery).performClick();
        main.findViewById(R.id.btnSettings).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void withBoxControlsShow() {
        MainActivity main = loginWithBox();
        assertTrue(shown(main, R.id.boxControlCam2) && shown(main, R.id.boxBottomMenu) && shown(main, R.id.btnGallery));
        assertTrue(!shown(main, R.id.boxConnectWarning) && !shown(main, R.id.textLockApp));
    }

    @Test
    public void laterStartWithBoxOpensMainScreenUnlocked() {
        loginWithBox();
        AppHost.prepare();                 // the start command: box plugged in, then the launch
        UsbBox.plugIn();
        Activity front = AppHost.launch();
        assertTrue(front instanceof MainActivity);
        assertTrue(shown((MainActivity) front, R.id.boxControlCam2) && !shown((MainActivity) front, R.id.textLockApp));
    }

    @Test
    public void unpluggedBoxFailsCommandsAndAppDropsIt() {
        MainActivity main = loginWithBox();
        m_Box.unplug();
        tapLamp(main, R.id.imgLight);      // before the detach broadcast arrives: the transfer fails
        assertTrue(ShadowLog.getLogsForTag("VLG-UsbCallback").stream().anyMatch(l -> l.msg.contains("FAILURE")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Usb disconnected", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lampIconsSwitchBoxLampsOneAtATime() {
        MainActivity main = loginWithBox();
        tapLamp(main, R.id.imgLight);        // the start switched the light on: now off
        assertLamps(main, false, false, false);
        tapLamp(main, R.id.imgUvLamp);
        assertLamps(main, false, true, false);
        tapLamp(main, R.id.ImgLampFluor);
        assertLamps(main, false, false, true);
        tapLamp(main, R.id.imgLight);
        assertLamps(main, true, false, false);
    }

    /** The box's lamps and the icons on the screen agree. */
    void assertLamps(MainActivity i_Main, boolean i_bLight, boolean i_bUV, boolean i_bLed2) {
        assertEquals(i_bLight ? "flash_on" : "flash_off", icon(i_Main, R.id.imgLight));
        assertEquals(i_bUV ? "uv_active" : "uv_inactive", icon(i_Main, R.id.imgUvLamp));
        assertEquals(i_bLed2 ? "flash_uv2_on" : "flash_uv2_off", icon(i_Main, R.id.ImgLampFluor));
        assertEquals("light", i_bLight, m_Box.led1());
        assertEquals("UV", i_bUV, m_Box.uv());
        assertEquals("LED2", i_bLed2, m_Box.led2());
    }
}
