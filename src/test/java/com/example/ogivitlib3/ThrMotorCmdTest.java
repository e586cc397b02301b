/*
 * Runs ThrMotorCmd against the UsbBox and checks the motor settings and step counts that the box
 * receives. The settings come from JboxParams.txt in the data folder, read as written, or created
 * with defaults when the file is absent. startMotorProcess runs on a motor thread that keeps
 * m_bProcess set while it works. finish waits for that flag to clear, then idles the main looper
 * so the commands posted there run, and settles the box so that they arrive.
 */
package com.example.ogivitlib3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.example.host.AppHost;
import com.example.host.UsbBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ThrMotorCmdTest {
    /** Waits for the motor thread, runs the commands it posted and lets them reach the box. */
    static void finish(ThrMotorCmd i_Motor, UsbBox i_Box) throws InterruptedException {
        // Busy-waits on m_bProcess with no timeout, so a motor run that never ends hangs the test.
        while (i_Motor.m_bProcess) { Thread.sleep(10); }
        shadowOf(Looper.getMainLooper()).idle();
        i_Box.settle();
    }

    @Test
    public void drivesMotorWithJboxParams() throws Exception {
        AppHost.prepare();
        Activity activ = Robolectric.buildActivity(Activity.class).setup().get();
        String sDir = new OgiFileUtils(activ).getOrCreateDataDir().getAbsolutePath();
        Files.write(new File(sDir, "JboxParams.txt").toPath(),
                "MotorDelayHigh=300\nMotorDelayLow=20\nMicrostepsPerStep=4\nWaitMotorStepMs=1\n".getBytes());
        UsbBox box = UsbBox.plugIn();
        ThrMotorCmd motor = new ThrMotorCmd(activ, sDir);
        // The USB motor is resumed by hand, since no activity lifecycle calls onResume on it here.
        motor.m_UsbMotor.onResume();

        // motor 1, five steps clockwise, with the file's settings
        motor.startMotorProcess(1, 5, false);
        finish(motor, box);
        UsbBox.Motor m1 = box.motor(1);
        assertEquals(4, m1.microstep);
        assertEquals(300, m1.delayHigh);
        assertEquals(20, m1.delayLow);
        assertTrue(m1.clockwise);
        // 5 steps at 4 microsteps per step reach the box as 20 microsteps.
        assertEquals(5 * 4, m1.steps);
        // The initial delay equals MotorDelayLow from the file.
        assertEquals(20, m1.initDelay);
        // The motor is disabled once its steps are done.
        assertFalse(m1.enabled);
        assertEquals(0, box.motor(0).microstep);     // the other motor is left alone

        // 0 steps: motor 0 turns counter-clockwise until stopMotor
        motor.startMotorProcess(0, 0, true);
        // Settles the box without waiting for the thread, so the motor is seen enabled while the
        // endless run is still going.
        box.settle();
        assertTrue(box.motor(0).enabled);
        Thread.sleep(50);
        assertTrue(motor.m_bProcess);
        motor.stopMotor();
        finish(motor, box);
        UsbBox.Motor m0 = box.motor(0);
        assertFalse(m0.clockwise);
        assertFalse(m0.enabled);
        // Whatever count it reached, it stopped on a whole step: at least one step of 4
        // microsteps, and a multiple of 4.
        assertTrue(m0.steps >= 4 && m0.steps % 4 == 0);
        assertEquals(4, m0.microstep);
        // Motor 1 still holds the 20 from the first run.
        assertEquals(20, m1.steps);
    }

    @Test
    public void withoutJboxParamsWritesDefaultsAndUsesThem() throws Exception {
        AppHost.prepare();
        Activity activ = Robolectric.buildActivity(Activity.class).setup().get();
        String sDir = new OgiFileUtils(activ).getOrCreateDataDir().getAbsolutePath();
        UsbBox box = UsbBox.plugIn();
        ThrMotorCmd motor = new ThrMotorCmd(activ, sDir);
        motor.m_UsbMotor.onResume();
        motor.startMotorProcess(0, 3, true);
        finish(motor, box);
        // The defaults are written into the data folder, including MicrostepsPerStep=1.
        assertTrue(new String(Files.readAllBytes(new File(sDir, "JboxParams.txt").toPath()))
                .contains("MicrostepsPerStep=1\n"));
        assertEquals(1, box.motor(0).microstep);
        assertEquals(50, box.motor(0).delayHigh);
        // At 1 microstep per step, 3 steps reach the box as 3.
        assertEquals(3, box.motor(0).steps);
    }
}
