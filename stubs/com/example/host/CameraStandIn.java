package com.example.host;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.impl.CameraMetadataNative;
import android.hardware.camera2.params.InputConfiguration;
import android.hardware.camera2.params.OutputConfiguration;
import android.hardware.camera2.params.TonemapCurve;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.Looper;
import android.util.Range;
import android.util.Rational;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowTextureView;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

/**
 * Stand-in for the phone's camera (camera2). Camera "0" has the characteristics the app reads;
 * sessions and captures run their callbacks on the given handler or, with a null handler, on the
 * calling thread's looper, as on a device. A still capture answers with the next JPEG of a scene
 * folder (the run's input), delivered through the ImageReader the app made, then
 * onCaptureCompleted. A TextureView gets its SurfaceTexture and calls its listener once attached.
 * Use: {@code @Config(shadows = {CameraStandIn.Manager.class, CameraStandIn.Texture.class,
 * CameraStandIn.Reader.class})} with {@code @GraphicsMode(NATIVE)}, then {@link #plugIn(File)}.
 */
public class CameraStandIn {
    static List<File> s_Scene = new ArrayList<>();
    static int s_nNext = 0;
    static int s_nShots = 0;
    static CaptureRequest s_Repeating = null;
    static CaptureRequest s_Still = null;
    static TonemapCurve s_Curve = null;
    static boolean s_bTaken = false;
    static final Map<CameraDevice, CameraDevice.StateCallback> s_Open = new ConcurrentHashMap<>();
    static final Map<Surface, ImageReader> s_Readers = new HashMap<>();
    /** The internal format of JPEG streams (HAL_PIXEL_FORMAT_BLOB). */
    static final int HAL_BLOB = 0x21;

    /** Plugs camera "0" in; its still captures show the JPEGs of the folder in name order, in turn. */
    public static void plugIn(File i_SceneDir) {
        plugIn(i_SceneDir, 10f);
    }

    /** As {@link #plugIn(File)}, with this closest focus distance in diopters, or without one (the key is optional). */
    public static void plugIn(File i_SceneDir, Float i_rMinFocus) {
        File[] files = i_SceneDir.listFiles((d, n) -> n.toLowerCase().matches(".*\\.jpe?g"));
        s_Scene = new ArrayList<>(Arrays.asList(files == null ? new File[0] : files));
        s_Scene.sort(null);
        s_nNext = 0;
        s_nShots = 0;
        s_Repeating = null;
        s_Still = null;
        s_Curve = null;
        s_bTaken = false;
        s_Open.clear();
        CameraCharacteristics chars = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics sc = shadowOf(chars);
        sc.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(HAL_BLOB, new Size(1280, 960)).addOutputSize(HAL_BLOB, new Size(640, 480))
                .addOutputSize(new Size(1280, 960)).addOutputSize(new Size(640, 480)).build());
        sc.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        sc.set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES, new int[] {
                CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE,
                CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_MANUAL_SENSOR});
        if (i_rMinFocus != null) { sc.set(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE, i_rMinFocus); }
        sc.set(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS, new float[] {4.2f});
        sc.set(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE, new Range<>(-12, 12));
        sc.set(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP, new Rational(1, 6));
        sc.set(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES, new Range[] {new Range<>(15, 30)});
        sc.set(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE, new Range<>(100, 3200));
        sc.set(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE, new Range<>(100_000L, 500_000_000L));
        sc.set(CameraCharacteristics.SENSOR_INFO_MAX_FRAME_DURATION, 500_000_000L);
        CameraManager manager = (CameraManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CAMERA_SERVICE);
        shadowOf(manager).addCamera("0", chars);
    }

    /** From now on the camera's requests start with a linear tone curve (0,0)-(1,1), as a camera with manual tone mapping gives. */
    public static void linearToneCurve() {
        float[] line = {0f, 0f, 1f, 1f};
        s_Curve = new TonemapCurve(line, line, line);
    }

    /**
     * Another app takes the camera: each open device gets onDisconnected, and from now on opening
     * the camera ends in onDisconnected instead of onOpened, as on a device.
     */
    public static void takenByAnotherApp() {
        s_bTaken = true;
        for (Map.Entry<CameraDevice, CameraDevice.StateCallback> open : new ArrayList<>(s_Open.entrySet())) {
            open.getValue().onDisconnected(open.getKey());
        }
    }

    /** The repeating (preview) request that the app runs now, or null. */
    public static CaptureRequest repeating() { return s_Repeating; }

    /** How many still images the camera has delivered. */
    public static int shots() { return s_nShots; }

    /** The last still-capture request the app sent, or null. */
    public static CaptureRequest still() { return s_Still; }

    /** How many camera devices the app has opened and not closed. */
    public static int openDevices() { return s_Open.size(); }

    static void post(Handler i_Handler, Runnable i_Run) {
        (i_Handler != null ? i_Handler : new Handler(Looper.myLooper())).post(i_Run);
    }

    /** The camera service: opens the stand-in device. */
    @Implements(CameraManager.class)
    public static class Manager extends ShadowCameraManager {
        @Implementation
        protected void openCamera(String i_sId, CameraDevice.StateCallback i_Callback, Handler i_Handler) {
            getCameraCharacteristics(i_sId); // an unknown id throws, as on a device
            Device dev = new Device(i_sId);
            post(i_Handler, () -> {
                if (s_bTaken) { i_Callback.onDisconnected(dev); return; }
                s_Open.put(dev, i_Callback);
                i_Callback.onOpened(dev);
            });
        }

        @Resetter
        public static void reset() {
            ShadowCameraManager.reset();
            s_Readers.clear();
            s_Scene = new ArrayList<>();
            s_Repeating = null;
            s_Still = null;
            s_Curve = null;
            s_bTaken = false;
            s_Open.clear();
        }
    }

    /** A TextureView that gets its SurfaceTexture once attached and tells its listener. */
    @Implements(TextureView.class)
    public static class Texture extends ShadowTextureView {
        @Implementation
        protected void onAttachedToWindow() {
            TextureView m_View = (TextureView) realView;
            reflector(TextureViewReflector.class, m_View).onAttachedToWindow();
            m_View.post(() -> {
                if (m_View.getSurfaceTexture() != null) { return; }
                SurfaceTexture st = new SurfaceTexture(false);
                m_View.setSurfaceTexture(st);
                if (m_View.getSurfaceTextureListener() != null) {
                    m_View.getSurfaceTextureListener().onSurfaceTextureAvailable(st, m_View.getWidth(), m_View.getHeight());
                }
            });
        }
    }

    @ForType(TextureView.class)
    interface TextureViewReflector {
        @Direct
        void onAttachedToWindow();
    }

    /** An ImageReader with no native buffers: it receives the stand-in camera's JPEG images. */
    @Implements(ImageReader.class)
    public static class Reader {
        @RealObject ImageReader m_Reader;
        Image m_Pending = null;

        @Implementation
        protected static void __staticInitializer__() { }

        @Implementation
        protected Surface nativeGetSurface() {
            Surface s = new Surface();
            s_Readers.put(s, m_Reader);
            return s;
        }

        @Implementation
        protected Image acquireLatestImage() {
            Image img = m_Pending;
            m_Pending = null;
            return img;
        }

        void deliver(byte[] i_Jpeg) {
            m_Pending = new StillImage(i_Jpeg, m_Reader.getWidth(), m_Reader.getHeight());
            Executor ex = ReflectionHelpers.getField(m_Reader, "mListenerExecutor");
            ImageReader.OnImageAvailableListener l = ReflectionHelpers.getField(m_Reader, "mListener");
            if (ex != null && l != null) { ex.execute(() -> l.onImageAvailable(m_Reader)); }
        }
    }

    /** A JPEG still: the encoded bytes in plane 0. */
    static class StillImage extends Image {
        final ByteBuffer m_Bytes;
        final int m_nW, m_nH;

        StillImage(byte[] i_Jpeg, int i_nW, int i_nH) {
            m_Bytes = ByteBuffer.wrap(i_Jpeg);
            m_nW = i_nW;
            m_nH = i_nH;
            mIsImageValid = true;
        }
        @Override public int getFormat() { return ImageFormat.JPEG; }
        @Override public int getWidth() { return m_nW; }
        @Override public int getHeight() { return m_nH; }
        @Override public long getTimestamp() { return 0; }
        @Override public int getTransform() { return 0; }
        @Override public int getScalingMode() { return 0; }
        @Override public void close() { mIsImageValid = false; }
        @Override public Plane[] getPlanes() {
            return new Plane[] {new Plane() {
                @Override public int getRowStride() { return 0; }
                @Override public int getPixelStride() { return 0; }
                @Override public ByteBuffer getBuffer() { return m_Bytes; }
            }};
        }
    }

    /** The open camera: makes requests and sessions; once closed, it throws on use, as on a device. */
    static class Device extends CameraDevice {
        final String m_sId;
        boolean m_bClosed = false;

        Device(String i_sId) { m_sId = i_sId; }
        void checkOpen() {
            if (m_bClosed) { throw new IllegalStateException("CameraDevice was already closed"); }
        }
        @Override public String getId() { return m_sId; }
        @Override public CaptureRequest.Builder createCaptureRequest(int i_nTemplate) {
            checkOpen();
            CaptureRequest.Builder builder = new CaptureRequest.Builder(new CameraMetadataNative(), false, -1, m_sId, null);
            if (s_Curve != null) { builder.set(CaptureRequest.TONEMAP_CURVE, s_Curve); }
            return builder;
        }
        @Override public void createCaptureSession(List<Surface> i_Outputs,
                CameraCaptureSession.StateCallback i_Callback, Handler i_Handler) {
            checkOpen();
            Session ses = new Session(this);
            post(i_Handler, () -> i_Callback.onConfigured(ses));
        }
        @Override public void close() {
            m_bClosed = true;
            s_Open.remove(this);
        }
        @Override public void createCaptureSessionByOutputConfigurations(List<OutputConfiguration> o,
                CameraCaptureSession.StateCallback c, Handler h) { throw new UnsupportedOperationException(); }
        @Override public void createReprocessableCaptureSession(InputConfiguration i, List<Surface> o,
                CameraCaptureSession.StateCallback c, Handler h) { throw new UnsupportedOperationException(); }
        @Override public void createReprocessableCaptureSessionByConfigurations(InputConfiguration i,
                List<OutputConfiguration> o, CameraCaptureSession.StateCallback c, Handler h) {
            throw new UnsupportedOperationException(); }
        @Override public void createConstrainedHighSpeedCaptureSession(List<Surface> o,
                CameraCaptureSession.StateCallback c, Handler h) { throw new UnsupportedOperationException(); }
        @Override public void createCustomCaptureSession(InputConfiguration i, List<OutputConfiguration> o, int m,
                CameraCaptureSession.StateCallback c, Handler h) { throw new UnsupportedOperationException(); }
        @Override public CaptureRequest.Builder createReprocessCaptureRequest(TotalCaptureResult r) {
            throw new UnsupportedOperationException(); }
    }

    /**
     * A capture session: keeps the repeating request and completes one frame of it, answers a still
     * capture with the scene's next JPEG.
     */
    static class Session extends CameraCaptureSession {
        final Device m_Device;

        Session(Device i_Device) { m_Device = i_Device; }
        @Override public CameraDevice getDevice() { return m_Device; }
        @Override public int setRepeatingRequest(CaptureRequest i_Request, CaptureCallback i_Callback, Handler i_Handler) {
            m_Device.checkOpen(); // a session whose camera is closed refuses, as on a device
            s_Repeating = i_Request;
            if (i_Callback != null) {
                post(i_Handler, () -> i_Callback.onCaptureCompleted(this, i_Request,
                        new TotalCaptureResult(new CameraMetadataNative(), 0)));
            }
            return 1;
        }
        @Override public int capture(CaptureRequest i_Request, CaptureCallback i_Callback, Handler i_Handler) {
            s_Still = i_Request;
            post(i_Handler, () -> {
                for (Surface s : i_Request.getTargets()) {
                    ImageReader reader = s_Readers.get(s);
                    if (reader == null || s_Scene.isEmpty()) { continue; }
                    try {
                        byte[] jpeg = Files.readAllBytes(s_Scene.get(s_nNext++ % s_Scene.size()).toPath());
                        s_nShots++;
                        ((Reader) Shadow.extract(reader)).deliver(jpeg);
                    } catch (IOException ex) {
                        throw new IllegalStateException(ex);
                    }
                }
                if (i_Callback != null) {
                    post(i_Handler, () -> i_Callback.onCaptureCompleted(this, i_Request,
                            new TotalCaptureResult(new CameraMetadataNative(), 0)));
                }
            });
            return 2;
        }
        @Override public void stopRepeating() { s_Repeating = null; }
        @Override public void abortCaptures() { }
        @Override public void close() { }
        @Override public void prepare(Surface s) { }
        @Override public void prepare(int n, Surface s) { }
        @Override public void tearDown(Surface s) { }
        @Override public void finalizeOutputConfigurations(List<OutputConfiguration> o) { }
        @Override public int captureBurst(List<CaptureRequest> r, CaptureCallback c, Handler h) {
            throw new UnsupportedOperationException(); }
        @Override public int setRepeatingBurst(List<CaptureRequest> r, CaptureCallback c, Handler h) {
            throw new UnsupportedOperationException(); }
        @Override public boolean isReprocessable() { return false; }
        @Override public Surface getInputSurface() { return null; }
    }
}
