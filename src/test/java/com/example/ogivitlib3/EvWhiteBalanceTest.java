/*
 * Checks that setColorTemperature returns an RGGB gain vector in which both green channels carry
 * one gain above 0.5, at each of four slider positions from low to high.
 */
package com.example.ogivitlib3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.hardware.camera2.params.RggbChannelVector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EvWhiteBalanceTest {
    @Test
    public void bothGreenChannelsGetTheGreenGain() {
        for (int nPos : new int[] {30, 56, 57, 90}) {   // 4000K, 6600K, 6700K, 10000K
            RggbChannelVector v = EvWhiteBalance.setColorTemperature(nPos);
            assertTrue("pos " + nPos, v.getGreenEven() > 0.5f);
            // A delta of 0 demands that the even and odd green gains be equal as floats, bit for
            // bit.
            assertEquals("pos " + nPos, v.getGreenEven(), v.getGreenOdd(), 0f);
        }
    }
}
