/*
 * Robolectric tests of ThrAWB, the worker that switches auto white balance for the main screen.
 * switchAWB starts the worker, polls m_bProcess until it clears, then follows the main screen that
 * starts afterwards. storedAWB reads the AWB value back from the params file, not from memory. The
 * tests check that switching off keeps the stored value and switching on stores 10, including when
 * the AWB bar is enabled and moved.
 */
package com.example.diatrue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.SeekBar;

import com.example.host.AppHost;
import com.example.host.CameraStandIn;
import com.example.ogivitlib3.OgiImageParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class ThrAWBTest {
    /** Switches AWB on the main screen, waits for the worker and returns the screen in front. */
    static Activity switchAWB(MainActivity i_Main, boolean i_bOn) throws InterruptedException {
        // The worker runs apart from the test thread, so the loop waits, checking every 20 ms,
        // until m_bProcess clears.
        ThrAWB awb = new ThrAWB(i_Main);
        awb.startSwitchAWB(i_bOn);
        while (awb.m_bProcess) { Thread.sleep(20); }
        return AppHost.follow(i_Main);
    }

    /** The AWB value stored in the data folder's OgiImageParams.txt. */
    static int storedAWB(MainActivity i_Main) {
        // A separate params object loads the file, so the value checked is the one written to
        // disk.
        OgiImageParams params = new OgiImageParams();
        params.setDataDir(i_Main.m_sDataDir);
        params.loadParamsFile();
        return params.m_nImgAWB;
    }

    @Test
    public void switchesWhiteBalanceAndRestartsMainScreen() throws Exception {
        MainActivity main = Screens.loginAsUser();
        // Storing 3 first gives a value the off switch can be seen to keep.
        main.m_ImgParam.m_nImgAWB = 3;
        main.m_ImgParam.saveParamsFile();

        // off: the stored value stays, the main screen starts again
        Activity front = switchAWB(main, false);
        assertTrue(front instanceof MainActivity);
        // A different instance shows the main screen was started again rather than just updated.
        assertNotSame(main, front);
        assertEquals(3, storedAWB(main));

        // on: AWB 10 is stored
        main = (MainActivity) front;
        front = switchAWB(main, true);
        assertTrue(front instanceof MainActivity);
        assertNotSame(main, front);
        assertEquals(10, storedAWB(main));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = {CameraStandIn.Manager.class, CameraStandIn.Texture.class, CameraStandIn.Reader.class})
    public void switchedOnWithTheAWBBarComesBackWithAWB10() throws Exception {
        // The AWB bar is enabled in Settings and saved, then the main screen is reached by
        // "Camera" and "Reset".
        Activity settings = AppHost.tap(Camera2Test.loginWithBox(Camera2Test.SCENE), R.id.btnSettings);
        settings.findViewById(R.id.chkBarAWB).performClick();
        AppHost.tap(settings, "Save");
        MainActivity main = (MainActivity) AppHost.tap(AppHost.tap(settings, "Camera"), "Reset");
        ((SeekBar) main.findViewById(R.id.barAWB)).setProgress(40);   // the user's last position
        main = (MainActivity) switchAWB(main, true);
        // Switching on gives 10, whatever position the bar was left at.
        assertEquals(10, main.m_ImgParam.m_nImgAWB);
    }
}
