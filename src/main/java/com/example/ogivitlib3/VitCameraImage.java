/*
 * Runs one Android camera2 camera as a live preview on a TextureView and takes single still images
 * to a file. The path starts at m_TextureListener: once the surface exists, openCamera picks a
 * camera and a size and opens it. m_StateCallback.onOpened then calls createCameraPreview, whose
 * session callback calls updatePreview to start the repeating request and apply the bar settings
 * through setCameraBars. camTakePicture opens a separate session with an ImageReader, writes the
 * image bytes to m_CamFile, and rebuilds the preview when the capture completes. m_ImageCorr
 * always works on whichever builder and session were handed to it last, and m_bCapturing links the
 * capture to waitCaptured and isCapturing.
 */
package com.example.ogivitlib3;

import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.util.Log;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class VitCameraImage {

    // Resolution
    public static float m_rWHmin = 1.0f;             //WidthHeightMinRatio
    public static float m_rWHmax = 1.4f;             //WidthHeightMaxRatio
    /**
     * Width bounds that go, with the ratio bounds, to getSizeForImage in openCamera and
     * createCameraPreview. Because they are static, a change affects every instance. It takes
     * effect only at the next openCamera, since createCameraPreview keeps an existing
     * m_szImageDimension.
     */
    public static int m_nWmin = 960;               //WidthImageMin
    public static int m_nWmax = 1600;              //WidthImageMax

    String m_sLog = "VLG-camImage";

    public VitCamCorrection m_ImageCorr = null;  // Save and prepare correction arguments
    public VitCamHelper m_CamHelp = null;     // Camera helper methods

    public OgiImageParams m_ImgParam = null;
    public OgiStoreParams m_Params = null;
    public Activity m_Activity = null;
    public Context m_Context = null;
    public TextureView m_TextureView = null;
    /**
     * Builder for the repeating preview request. camTakePicture points m_ImageCorr at its own
     * still builder, and only the next createCameraPreview replaces this one and points
     * m_ImageCorr back at it.
     */
    public CaptureRequest.Builder m_CaptRequestBuilder = null;
    public CameraCaptureSession m_CamCaptureSessions = null;
    public CameraDevice m_CamDevice = null;                 // открытая camera
    public CameraCharacteristics m_CamCharacteristics = null; // характеристики camera
    /**
     * Left null unless set from outside. With a null handler, camera2 and ImageReader deliver
     * callbacks on the Looper of the calling thread.
     */
    public Handler m_BackgroundHandler = null;
    public File m_CamFile = null;
    /**
     * One size serves both the preview buffer and the ImageReader, so the preview shows the same
     * frame shape as the saved image.
     */
    public Size m_szImageDimension = null;          //Full Image size
    public String m_sDataDir = "";
    /**
     * Index into CameraManager.getCameraIdList(). An index past the end throws
     * ArrayIndexOutOfBoundsException, which openCamera does not catch.
     */
    public int m_niCamera = 0;
    public int m_nImgFormat = ImageFormat.JPEG;
    /**
     * Set true at the start of camTakePicture and cleared only in saveImage. If the session or the
     * file write fails, it stays true and waitCaptured runs to its timeout.
     */
    public boolean m_bCapturing = false;
    /**
     * Second switch for contrast and colour: setCameraBars applies them only when this flag and
     * the stored contrast bar flag are both true.
     */
    public boolean m_bEnbContrast = false; // последнее изменение в контрасте ?
    public boolean m_bUserPos = false;     // bars apply the user's brightness and focus (main screen)

    /**
     * Only stores references and builds helpers; nothing opens until m_TextureListener is attached
     * to the TextureView or openCamera is called.
     */
    public VitCameraImage(Activity i_AC, TextureView i_TexVw, OgiImageParams i_ImgParams) {
        m_Activity = i_AC;
        m_Context = i_AC.getApplicationContext();
        m_TextureView = i_TexVw;
        m_ImgParam = i_ImgParams;
        m_Params = new OgiStoreParams(m_Activity);
        m_ImageCorr = new VitCamCorrection(); // Save and prepare correction arguments
        m_CamHelp = new VitCamHelper();    // Camera helper methods
    }

    /**
     * i_sDataDir is only stored and does not affect getOrCreateDataDir. User params must be loaded
     * before the preview starts, because onConfigured reads the focus range and setCameraBars
     * reads the bar flags from m_Params.
     */
    public void loadCamParams(String i_sDataDir) {
        // Directory to save Images
        m_Params.getOrCreateDataDir();
        m_Params.loadUserParams();
        m_sDataDir = i_sDataDir;
    }

    /**
     * Called from onOpened and again after every still capture. The new session replaces whatever
     * session the device had.
     */
    public void createCameraPreview( ) {
        if (m_TextureView == null || m_CamDevice == null) {
            Log.e(m_sLog, "100: Cannot createCameraPreview - Texture or Camera Device not set");
            return;
        }
        try {
            SurfaceTexture obTexture = m_TextureView.getSurfaceTexture();
            // A missing SurfaceTexture raises AssertionError, which the CameraAccessException
            // handler below does not catch, so it reaches the caller.
            if (obTexture == null) throw new AssertionError();

            if (m_szImageDimension == null) {
                // Full Image size - default
                m_szImageDimension = m_CamHelp.getSizeForImage(m_nWmin, m_nWmax, m_rWHmin, m_rWHmax);
            }
            // If no size fits the bounds, the method returns without a session and the preview
            // never starts.
            if (m_szImageDimension == null) return;

            int nDW = m_szImageDimension.getWidth();
            int nDH = m_szImageDimension.getHeight();
            obTexture.setDefaultBufferSize(nDW, nDH);
            Surface obSurface = new Surface(obTexture);

            m_CaptRequestBuilder = m_CamDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            // The builder goes to m_ImageCorr before the session exists, so tonemap channels and
            // exposure ranges are prepared against this new preview request.
            m_ImageCorr.setCaptureBuilder(m_CaptRequestBuilder); // save Builder to correction

            m_ImageCorr.createTonemapChannels(); // setup channels for TonemapMode
            m_ImageCorr.getExposureAndSensitiveRange();

            m_CaptRequestBuilder.addTarget(obSurface);

            m_CamDevice.createCaptureSession(Arrays.asList(obSurface),
                    new CameraCaptureSession.StateCallback(){
                        @Override
                        public void onConfigured( CameraCaptureSession cameraCaptureSession){
                            if (m_CamDevice == null) {
                                Log.e(m_sLog, "119: createCaptureSession cameraDevice=null ");
                                return;
                            }
                            Log.d(m_sLog, "123: createCaptureSession updatePreview ");
                            m_CamCaptureSessions = cameraCaptureSession;

                            // The session and builder are handed to m_ImageCorr again here. After
                            // a still capture, m_ImageCorr still points at the capture builder and
                            // session until this runs.
                            m_ImageCorr.setCaptureSession(m_CamCaptureSessions); // save
                            m_ImageCorr.setCaptureBuilder(m_CaptRequestBuilder); // save
                            m_ImageCorr.createTonemapChannels();
                            m_CaptRequestBuilder.addTarget(obSurface);
                            m_ImageCorr.getCameraBrightRange(); // определяем diapason

                            m_ImageCorr.setFocusRange(m_Params.m_rFocusMin, m_Params.m_rFocusMax);
                            // Runs last, so the repeating request starts only after the session,
                            // brightness range and focus range are in place.
                            updatePreview();
                        }
                        @Override
                        public void onConfigureFailed(CameraCaptureSession cameraCaptureSession) {
                            Log.e(m_sLog, "135: onConfigureFailed ");
                            // A failed configuration only logs and shows a toast; no retry is
                            // made, and the old session state is left as it was.
                            Toast.makeText(m_Activity, "CameraPreview  Failed", Toast.LENGTH_SHORT).show();//
                        }
                    },
                    null);
        } catch (CameraAccessException e) {
            Log.e(m_sLog, "142: CameraAccessException EX=" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Each correction is written into whichever builder m_ImageCorr holds at the time: the preview
     * builder when called from updatePreview, the still builder when called from camTakePicture.
     * Only settings whose bar is enabled in m_Params are touched.
     */
    public void setCameraBars(){
        // Correction from scroll bars
        boolean bIsContrast = m_Params.isEnbContrastBar();
        boolean bIsFocus = m_Params.isEnbFocusBar();
        boolean bIsAWB = m_Params.isEnbBarAWB();
        boolean bIsBright = m_Params.isEnbBrightnessBar();

        if (bIsContrast && m_bEnbContrast) {
            int nContr = m_ImgParam.m_nImgContrast;
            m_ImageCorr.setContrastPercent(nContr);
            m_ImageCorr.setAllColors(m_ImgParam.m_nImgRed,
                    m_ImgParam.m_nImgGreen, m_ImgParam.m_nImgBlue);
        }
        if (bIsFocus ) {
            // m_bUserPos picks the user value over the base value. For example, with m_bUserPos
            // true and m_nImgUserFocus 40, the focus position is 40 whatever m_nImgFocus holds.
            int nFocus = m_bUserPos ? m_ImgParam.m_nImgUserFocus : m_ImgParam.m_nImgFocus; // Fine Adjust
            m_ImageCorr.setFocusPos(nFocus);
        }
        // With the AWB bar disabled, the mode saved in m_ImageCorr.m_sModeAWB is applied instead
        // of a fine-adjust vector.
        if (bIsAWB) {
            int nAWB = m_ImgParam.m_nImgAWB; // Fine Adjust
            m_ImageCorr.setWhiteBalanceVector(nAWB); // remove OFF option - Auto
        } else {
            // рабочий вариант включения AUTO WB
            m_ImageCorr.setModeAWB(m_ImageCorr.m_sModeAWB);
        }
        if (bIsBright ) {
            int nBright = m_bUserPos ? m_ImgParam.m_nImgUserBright : m_ImgParam.m_nImgBright;
            m_ImageCorr.setBrightnessPercent(nBright);
        }
        if(m_ImageCorr.m_bUseExpo) {
            m_ImageCorr.setSensitivePos(-1); // not used
            m_ImageCorr.setExposurePos(-1); // not used
        }
    }

    public void updatePreview(){
        if (m_CamDevice == null || m_CamCaptureSessions == null || m_CaptRequestBuilder == null) {
            Log.e(m_sLog, "225: updatePreview, cameraDevice OR Session = null ");
            return;
        }

        // Every preview start sets AE exposure compensation to 1, counted in the camera's
        // compensation step units, overriding the template value.
        m_CaptRequestBuilder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, 1);
        // associated CaptureR.Builder
        try {
            m_CamCaptureSessions.setRepeatingRequest(m_CaptRequestBuilder.build(), null,
                    m_BackgroundHandler);
            // setCameraBars runs after the request has been built and submitted.
            setCameraBars(); // update Bars if set
        } catch (CameraAccessException e) {
            Log.e(m_sLog, "240: CameraAccessException ex=" + e.getMessage());
            e.printStackTrace();
        }
    }

    public void openCamera() {
        CameraManager obCamManager = (CameraManager) m_Activity.getSystemService(Context.CAMERA_SERVICE);
        try {
            // The characteristics go to both helpers before any size is asked for, since
            // getCamImageSizes and getSizeForImage read the camera set through them.
            String sCameraId = obCamManager.getCameraIdList()[m_niCamera];
            m_CamCharacteristics = obCamManager.getCameraCharacteristics(sCameraId);
            m_ImageCorr.SetCamCharacteristics(m_CamCharacteristics);
            m_CamHelp.setCamCharact(m_CamCharacteristics);

            m_CamHelp.getCamImageSizes(m_nImgFormat);

            StreamConfigurationMap obMap = m_CamCharacteristics.get(
                    CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            // A camera without a stream configuration map aborts with AssertionError, which the
            // catch below does not handle.
            if (obMap == null) {
                throw new AssertionError();
            }
            // Size  for image
            m_szImageDimension = m_CamHelp.getSizeForImage(m_nWmin, m_nWmax, m_rWHmin, m_rWHmax);
            int nW = m_szImageDimension.getWidth();
            int nH = m_szImageDimension.getHeight();

            // Open Camera
            obCamManager.openCamera(sCameraId, m_StateCallback, null);
        } catch (CameraAccessException e) {
            Log.e(m_sLog, "271: CameraAccessException EX=" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * onOpened stores the device that createCameraPreview and camTakePicture require.
     * onDisconnected and onError clear it, so later calls return early.
     */
    public CameraDevice.StateCallback m_StateCallback = new CameraDevice.StateCallback(){
        @Override
        public void onOpened(CameraDevice i_CamDev) {
            //This is called when the camera is open
            m_CamDevice = i_CamDev;
            createCameraPreview();
        }
        @Override
        public void onDisconnected(CameraDevice i_CamDev) {
            // This may come instead of onOpened; as in onError, a closed device is not kept.
            i_CamDev.close();
            m_CamDevice = null;
        }
        @Override
        public void onError(CameraDevice i_CamDev, int error) {
            Log.e(m_sLog, "170: onError cameraDevice.close -> null ");
            // Works on the stored device, so an error arriving after closeCamera or onDisconnected
            // only logs.
            if(m_CamDevice  == null) return;
            m_CamDevice.close();
            m_CamDevice = null;
        }
    };

    // Opens the camera as soon as the preview surface is ready
    public TextureView.SurfaceTextureListener m_TextureListener = new TextureView.SurfaceTextureListener() {
        // Size changes are ignored: the buffer keeps m_szImageDimension until the next
        // createCameraPreview.
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture i_Surface, int i_nWidth, int i_nHeight) {
            openCamera();
        }
        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture i_Surface, int i_nWidth, int i_nHeight) {
        }
        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture i_Surface) {
            // Returning false tells TextureView not to release the SurfaceTexture after this call.
            return false;
        }
        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture i_Surface) {
        }
    };


    /**
     * Asynchronous: it returns once the session is requested, and the file is written later in
     * readerListener. Callers use waitCaptured or isCapturing to learn when the file is done.
     */
    public void camTakePicture( File i_FileSave) {
        if(m_CamDevice == null || i_FileSave == null || m_TextureView == null) {
            Log.e(m_sLog, "274: cannot takePicture, some params = null");
            return;
        }
        try {
            m_bCapturing = true;
            m_CamFile = i_FileSave;
            // Resolution
            int nWidth = m_szImageDimension.getWidth();
            int nHeight = m_szImageDimension.getHeight();

            // A reader holding at most one image; acquireLatestImage below takes that single
            // still.
            ImageReader imgReader = ImageReader.newInstance(nWidth, nHeight,
                    m_nImgFormat, 1);
            List<Surface> obOutSurfaces = new ArrayList<>(2);
            obOutSurfaces.add(imgReader.getSurface());
            // The texture surface is among the session outputs, but the still request targets only
            // the reader surface.
            obOutSurfaces.add(new Surface(m_TextureView.getSurfaceTexture()));

            // Capture to Builder
            final CaptureRequest.Builder captureBuilder = m_CamDevice.createCaptureRequest(
                    CameraDevice.TEMPLATE_STILL_CAPTURE);

            // m_ImageCorr is redirected to the still builder so that setCameraBars writes the
            // current corrections into the capture request, not the preview one.
            m_ImageCorr.setCaptureBuilder(captureBuilder);
            captureBuilder.addTarget(imgReader.getSurface());

            setCameraBars();

            int nRot0 = m_Activity.getWindowManager().getDefaultDisplay().getRotation();
            int nSenOr = m_CamHelp.getSensorOrientation();
            // The JPEG orientation comes from the current display rotation through the helper, so
            // the saved file records how the device was held.
            int nNeedOrient = m_CamHelp.getImageOrientation(nRot0);
            captureBuilder.set(CaptureRequest.JPEG_ORIENTATION, nNeedOrient);

            // Сам слушатель способа получения изображения
            ImageReader.OnImageAvailableListener readerListener = new ImageReader.OnImageAvailableListener() {
                @Override
                public void onImageAvailable(ImageReader i_ImgReader) {
                    Image camImage = null;
                    try {
                        // IO Могут быть System Ex !!!
                        camImage = i_ImgReader.acquireLatestImage();

                        // A JPEG arrives as a single plane. The whole buffer capacity is copied,
                        // so the file gets every byte in that buffer.
                        ByteBuffer byBuffer = camImage.getPlanes()[0].getBuffer();
                        byte[] acBytes = new byte[byBuffer.capacity()];
                        byBuffer.get(acBytes);
                        saveImage(acBytes); // Stop capturing here and save bytes to File
                    } catch (FileNotFoundException e) {
                        Log.e(m_sLog, "333: readerListener FileNotFoundException Ex=" + e.getMessage());
                        e.printStackTrace();
                    } catch (IOException e) {
                        Log.e(m_sLog, "378: readerListener IOException Ex=" + e.getMessage());
                        e.printStackTrace();
                    } finally {
                        if (camImage != null) {
                            camImage.close();
                        }
                    }
                }
                // The flag is cleared only after the stream opened; if FileOutputStream throws,
                // m_bCapturing stays true.
                public void saveImage(byte[] arBytes) throws IOException {
                    OutputStream output = null;
                    try {
                        output = new FileOutputStream(m_CamFile);
                        output.write(arBytes);
                        m_bCapturing = false;
                    } finally {
                        if (null != output) {
                            output.close();
                            m_bCapturing = false; // finish capturing
                        }
                    }
                }
            };

            imgReader.setOnImageAvailableListener(readerListener,
                    m_BackgroundHandler);
            final CameraCaptureSession.CaptureCallback captureListener = new CameraCaptureSession.CaptureCallback() {
                @Override
                public void onCaptureCompleted(CameraCaptureSession i_Session, CaptureRequest i_Request,
                                               TotalCaptureResult i_Result) {
                    // Completion of the capture result starts createCameraPreview, which opens a
                    // new preview session replacing this one. The image bytes arrive separately
                    // through readerListener.
                    super.onCaptureCompleted(i_Session, i_Request, i_Result);
                    // preview when Capture Done
                    createCameraPreview();
                }
            };

            m_CamDevice.createCaptureSession(obOutSurfaces, new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession i_Session) {
                    try {
                        // m_ImageCorr gets the still session while the single capture is pending.
                        m_ImageCorr.setCaptureSession(i_Session);
                        i_Session.capture(captureBuilder.build(), captureListener,
                                m_BackgroundHandler);
                    } catch (CameraAccessException e) {
                        Log.e(m_sLog, "451: CameraAccessException EX=" + e.getMessage());
                        e.printStackTrace();
                    }
                }
                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                    Log.e(m_sLog, "459: onConfigureFailed ");
                }
            }, m_BackgroundHandler);
        } catch (CameraAccessException ex) {
            Log.e(m_sLog, "465: CameraAccessException ex=" + ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Does not wait; pair it with waitCaptured before reading the file.
     */
    public void takeImage(String i_sImagePath) {
        File obFile = new File(i_sImagePath);
        camTakePicture(obFile);
    }

    /**
     * Only the device is released. The session and builder fields keep their old values, and a new
     * openCamera is needed before preview or capture.
     */
    public void closeCamera() {
        if (m_CamDevice != null) {
            m_CamDevice.close();
            m_CamDevice = null;
        }
    }

    public boolean waitCaptured(int i_nMaxMsec) {
        boolean bRet = false;
        int nWaitNow = 0;
        int nStep = 50;

        // Step count rounds half-up after adding 0.5. For 1000 ms: 1000/50 = 20, plus 0.5 is 20.5,
        // which rounds to 21 sleeps of 50 ms, about 1050 ms. An input of 0 still gives one 50 ms
        // sleep.
        float rSteps = (float)i_nMaxMsec /(float)nStep + 0.5f;
        try {
            int nSteps = Math.round(rSteps);
            for(int nt = 0; nt < nSteps; nt++) {
                TimeUnit.MILLISECONDS.sleep(nStep);
                nWaitNow += nStep;
                if(!m_bCapturing)break;
            }
            // False on a timeout (the image was not saved) or when the sleep throws.
            bRet = !m_bCapturing;
        } catch (Exception ex) {
            Log.e(m_sLog, "517: Timeout " + i_nMaxMsec + " sec,  Failed.ex=" + ex.getMessage());
            ex.printStackTrace();
        }
        return bRet;
    }

    public boolean waitTime(int i_nTimeMsec) {
        boolean bRet = false;
        int nWaitNow = 0;
        int nStep = 10;

        // For 100 ms: 100/10 = 10, plus 0.5 is 10.5, which rounds to 11 sleeps of 10 ms, about 110
        // ms. The result is true unless a sleep throws.
        float rSteps = (float)i_nTimeMsec /(float)nStep + 0.5f;
        try {
            int nSteps = Math.round(rSteps);
            for(int nt = 0; nt < nSteps; nt++) {
                TimeUnit.MILLISECONDS.sleep(nStep);
                nWaitNow += nStep;
            }
            bRet = true;
        } catch (Exception ex) {
            Log.e(m_sLog, "543: WaitTime Failed " + i_nTimeMsec + " sec,  EX=" + ex.getMessage());
            ex.printStackTrace();
        }
        return bRet;
    }

    /**
     * These setters write straight into whichever builder m_ImageCorr holds now and do not
     * resubmit the repeating request here.
     */
    public void setBrightness(int i_nBrPercent){
        m_ImageCorr.setBrightnessPercent(i_nBrPercent);
    }

    public void setContrast(int i_nCrPercent){
        m_ImageCorr.setContrastPercent(i_nCrPercent);
    }

    public void setFocus(int i_nFcPercent){
        m_ImageCorr.setFocusPos(i_nFcPercent);
    }

    /**
     * Reads the flag that camTakePicture sets and saveImage clears; polling it is how waitCaptured
     * detects the end of a capture.
     */
    public boolean isCapturing() {return m_bCapturing; }




}
