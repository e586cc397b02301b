package com.example.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.IUsbSerialReader;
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
import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the OGI USB lamp/motor box (vendor 0x04D8, product 0x003F): a USB device with
 * interface 0 (endpoint 0 in, endpoint 1 out) registered with Robolectric's UsbManager, permission
 * granted. While plugged in it keeps draining the outgoing stream of the connection that the app
 * opened and decodes the "ogi" frames into the box's state: the lamps (LED1, LED2, UV) and, per
 * motor, its settings and the steps it was told to make. Plugging and unplugging send the
 * attach/detach broadcasts, as a device does.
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
    volatile int m_nMotorChange = 0, m_nFrames = 0;
    volatile boolean m_bPlugged = false;
    Thread m_Drain = null;
    /** Every connection the app opened on the box, with the bytes of a frame not yet whole. */
    final Map<UsbDeviceConnection, ByteArrayOutputStream> m_Links = new LinkedHashMap<>();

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
        box.m_Drain = new Thread(box::drain, "UsbBox");
        box.m_Drain.setDaemon(true);
        box.m_Drain.start();
        OgiUsbObserv3.getInstance().addObserver(box);
        shadowOf(usbManager()).addOrUpdateUsbDevice(box.m_Device, true);
        s_Box = box;
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED)
                .putExtra(UsbManager.EXTRA_DEVICE, box.m_Device));
        return box;
    }

    /** Pulls the box out: it leaves the UsbManager, stops reading and the detach broadcast goes out. */
    public void unplug() {
        if (!m_bPlugged) { return; }
        settle();
        stop();
        synchronized (this) {     // the cable is out: what the app sends now fails
            for (UsbDeviceConnection conn : m_Links.keySet()) {
                try {
                    Field f = ShadowUsbDeviceConnection.class.getDeclaredField("outgoingDataPipedInputStream");
                    f.setAccessible(true);
                    ((InputStream) f.get(shadowOf(conn))).close();
                } catch (ReflectiveOperationException | IOException ex) {
                    throw new IllegalStateException(ex);
                }
            }
        }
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
    /** The last "motor change" value (IO channel 3). */
    public int motorChange() { return m_nMotorChange; }
    /** Motor 0 or 1. */
    public Motor motor(int i_nIndex) { return m_aMotors[i_nIndex]; }
    /** Frames decoded so far. */
    public int frames() { return m_nFrames; }

    /** Waits until every command the app has queued so far has been sent and decoded. */
    public void settle() {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);   // the app's commands run in order before it
        try {
            done.await(5, TimeUnit.SECONDS);
            for (int i = 0; i < 500 && m_bPlugged; i++) {
                synchronized (this) {
                    UsbDeviceConnection conn = appConnection();
                    if ((conn == null || m_Links.containsKey(conn)) && !readAll()) { return; }
                }
                Thread.sleep(5);
            }
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    /** The app opened (or dropped) a device: the box takes each connection the app opens on it. */
    @Override
    public synchronized void update(Observable i_Observ, Object i_Arg) {
        UsbDeviceConnection conn = appConnection();
        if (conn != null && !m_Links.containsKey(conn)) { m_Links.put(conn, new ByteArrayOutputStream()); }
    }

    void stop() {
        m_bPlugged = false;
        OgiUsbObserv3.getInstance().deleteObserver(this);
        if (m_Drain != null && m_Drain != Thread.currentThread()) {
            try { m_Drain.join(1000); } catch (InterruptedException ignored) { }
        }
    }

    static UsbManager usbManager() {
        return (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
    }

    /** The connection the app has open on this box, if any. */
    UsbDeviceConnection appConnection() {
        try {
            Field f = OgiUsbObserv3.class.getDeclaredField("m_UsbHID");
            f.setAccessible(true);
            OgiUsbHID3 hid = (OgiUsbHID3) f.get(OgiUsbObserv3.getInstance());
            return hid == null ? null : hid.getConnection();
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /** The box's reader: drains the app's connections (each pipe holds only 1024 bytes) and decodes. */
    void drain() {
        try {
            while (m_bPlugged) {
                boolean bRead;
                synchronized (this) {
                    update(null, null);
                    bRead = readAll();
                }
                if (!bRead) { Thread.sleep(5); }
            }
        } catch (Exception ex) {
            System.err.println("UsbBox: reader stopped: " + ex);
        }
    }

    /** Reads what waits on each connection and decodes it; false when nothing waited. */
    boolean readAll() throws IOException {
        boolean bRead = false;
        for (Map.Entry<UsbDeviceConnection, ByteArrayOutputStream> link : m_Links.entrySet()) {
            InputStream in = shadowOf(link.getKey()).getOutgoingDataStream();
            int n = in.available();
            if (n <= 0) { continue; }
            byte[] buf = new byte[n];
            link.getValue().write(buf, 0, in.read(buf));
            decode(link.getValue());
            bRead = true;
        }
        return bRead;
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
            m_nFrames++;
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
                case 3: m_nMotorChange = b[a + 1] & 0xFF; break;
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
