package com.example.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.AsyncTask;
import android.os.Parcelable;

import com.example.ogivitlib3.OgiUsbHID3;
import com.example.ogivitlib3.OgiUsbObserv3;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PipedOutputStream;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the OGI USB lamp/motor box (vendor 0x04D8, product 0x003F): a USB device with
 * interface 0 (endpoint 0 in, endpoint 1 out) registered with Robolectric's UsbManager, permission
 * granted. It takes in what the app sends on each connection it opens to the box and decodes the
 * "ogi" frames into the box's state: the lamps (LED1, LED2, UV) and, per motor, its settings and
 * the steps it was told to make. Plugging and unplugging send the attach/detach broadcasts, as a
 * device does; once unplugged, what the app sends fails.
 *
 * Robolectric's connection sends into a pipe of 1024 bytes that blocks unless read and drops what
 * waits in it when the app releases the interface; the box reads each transfer as it is written
 * instead, as a device has it once bulkTransfer returns.
 */
public class UsbBox implements Observer {
    public static final int VENDOR_ID = 0x04D8, PRODUCT_ID = 0x3F;

    /** One motor of the box, as the frames set it. */
    public static class Motor {
        public boolean enabled, clockwise;
        public int microstep, delayHigh, delayLow, initDelay;
        /** Sum of the step counts the motor was told to make. */
        public int steps;
    }

    static UsbBox s_Box = null;      // the box plugged in now

    final UsbDevice m_Device;
    final Motor[] m_aMotors = {new Motor(), new Motor()};
    volatile boolean m_bLed1 = false, m_bLed2 = false, m_bUV = false;
    volatile boolean m_bPlugged = false;
    /** Every connection the app opened on the box. */
    final Set<UsbDeviceConnection> m_Links = new HashSet<>();

    UsbBox() {
        UsbConfiguration cfg = new UsbConfiguration(1, "OGI", 0x80, 50);
        UsbInterface intf = new UsbInterface(0, 0, "OGI HID", 3, 0, 0);
        intf.setEndpoints(new Parcelable[]{new UsbEndpoint(0x81, 3, 64, 1), new UsbEndpoint(0x01, 3, 64, 1)});
        cfg.setInterfaces(new Parcelable[]{intf});
        m_Device = new UsbDevice.Builder("/dev/bus/usb/001/002", VENDOR_ID, PRODUCT_ID, 0, 0, 0,
                "OGI", "OGI USB box", "1.0", new UsbConfiguration[]{cfg}, "0001",
                false, false, false, false, false).build(new IUsbSerialReader.Default());
    }

    /** Plugs a new box in: registered with the UsbManager (permission granted), then the attach broadcast. */
    public static UsbBox plugIn() {
        if (s_Box != null) { s_Box.unplug(); }
        UsbBox box = new UsbBox();
        box.m_bPlugged = true;
        OgiUsbObserv3.getInstance().addObserver(box);
        shadowOf(usbManager()).addOrUpdateUsbDevice(box.m_Device, true);
        s_Box = box;
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED)
                .putExtra(UsbManager.EXTRA_DEVICE, box.m_Device));
        return box;
    }

    /** Pulls the box out: what the app sends now fails; it leaves the UsbManager and the detach broadcast goes out. */
    public void unplug() {
        if (!m_bPlugged) { return; }
        settle();
        stop();
        shadowOf(usbManager()).removeUsbDevice(m_Device);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED)
                .putExtra(UsbManager.EXTRA_DEVICE, m_Device));
    }

    /** A new app process: no box from an earlier run, and no device open in the app. */
    public static void reset() {
        if (s_Box != null) { s_Box.stop(); }
        s_Box = null;
        OgiUsbObserv3.getInstance().setUsbHID(null);
    }

    /** The box plugged in now, or null. */
    public static UsbBox current() { return s_Box; }

    public boolean led1() { return m_bLed1; }
    public boolean led2() { return m_bLed2; }
    public boolean uv() { return m_bUV; }
    /** Motor 0 or 1. */
    public Motor motor(int i_nIndex) { return m_aMotors[i_nIndex]; }

    /** Waits until every command the app has queued so far has been sent (and so decoded). */
    public void settle() {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);   // the app's commands run in order before it
        try {
            done.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException ex) {
            throw new IllegalStateException(ex);
        }
    }

    void stop() {
        m_bPlugged = false;
        OgiUsbObserv3.getInstance().deleteObserver(this);
    }

    static UsbManager usbManager() {
        return (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
    }

    /**
     * The app opened (or dropped) a device: a new connection on the box, opened and claimed, gets
     * the box's wire in place of Robolectric's pipe; what waited in the pipe goes through first.
     */
    @Override
    public synchronized void update(Observable i_Observ, Object i_Arg) {
        try {
            Field f = OgiUsbObserv3.class.getDeclaredField("m_UsbHID");
            f.setAccessible(true);
            OgiUsbHID3 hid = (OgiUsbHID3) f.get(OgiUsbObserv3.getInstance());
            UsbDeviceConnection conn = hid == null ? null : hid.getConnection();
            if (conn == null || !m_bPlugged || !m_Links.add(conn)) { return; }
            InputStream waiting = shadowOf(conn).getOutgoingDataStream();
            Wire wire = new Wire();
            byte[] buf = new byte[waiting.available()];
            if (buf.length > 0) { wire.write(buf, 0, waiting.read(buf)); }
            Field out = ShadowUsbDeviceConnection.class.getDeclaredField("outgoingDataPipedOutputStream");
            out.setAccessible(true);
            out.set(shadowOf(conn), wire);
        } catch (ReflectiveOperationException | IOException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /** One connection's wire into the box: each transfer is decoded as it comes; unplugged, it fails. */
    class Wire extends PipedOutputStream {
        final ByteArrayOutputStream m_Pending = new ByteArrayOutputStream();

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            synchronized (UsbBox.this) {
                if (!m_bPlugged) { throw new IOException("USB box unplugged"); }
                m_Pending.write(b, off, len);
                decode(m_Pending);
            }
        }

        @Override
        public void close() { }
    }

    /** Decodes every whole frame waiting: 6F 67 69, group, command, then its arguments. */
    void decode(ByteArrayOutputStream io_Pending) {
        byte[] b = io_Pending.toByteArray();
        int p = 0;
        while (b.length - p >= 5) {
            if (b[p] != 0x6F || b[p + 1] != 0x67 || b[p + 2] != 0x69) { p++; continue; }
            int group = b[p + 3], cmd = b[p + 4];
            int len = group == 8 && (cmd == 7 || cmd == 9) ? 8 : group == 8 && cmd == 13 ? 10 : group == 8 && cmd == 15 ? 6 : 7;
            if (b.length - p < len) { break; }
            apply(group, cmd, b, p + 5);
            p += len;
        }
        io_Pending.reset();
        io_Pending.write(b, p, b.length - p);
    }

    void apply(int i_nGroup, int i_nCmd, byte[] b, int a) {
        if (i_nGroup == 3 && i_nCmd == 1) {           // IO set: channel, value
            boolean on = b[a + 1] != 0;
            switch (b[a]) {
                case 0: m_bUV = on; break;
                case 1: m_bLed2 = on; break;
                case 2: m_bLed1 = on; break;
            }
            return;
        }
        if (i_nGroup != 8 || b[a] < 0 || b[a] >= m_aMotors.length) { return; }
        Motor m = m_aMotors[b[a]];
        switch (i_nCmd) {
            case 1: m.enabled = b[a + 1] != 0; break;
            case 3: m.clockwise = b[a + 1] != 0; break;
            case 5: m.microstep = b[a + 1] & 0xFF; break;
            case 7: m.delayHigh = word(b, a + 1); break;
            case 9: m.delayLow = word(b, a + 1); break;
            case 13:
                m.steps += word(b, a + 1);
                m.initDelay = word(b, a + 3);
                break;
        }
    }

    /** Two bytes, high byte first, as the app's short. */
    static int word(byte[] b, int i) { return (short) (((b[i] & 0xFF) << 8) | (b[i + 1] & 0xFF)); }
}
