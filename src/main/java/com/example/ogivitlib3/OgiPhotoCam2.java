/*
 * Drives one Camera2 device to show a live preview on a TextureView and to save single still
 * images as files in a data directory. The caller sets a texture listener or calls onResume. Once
 * the texture exists, openCamera opens the first camera id, and the device callback builds the
 * preview session, whose builder and session are handed to the OgiCamOptions object. takePicture
 * builds a separate session with an ImageReader, sends one still capture, writes the image bytes
 * to the file on the background handler, and then rebuilds the preview. m_bWaitImage links that
 * save to waitEvent, which polls it, and the flash choice stored by setFlashLight is applied to
 * the next still.
 */
package com.example.ogivitlib3;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Rect;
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
import android.os.HandlerThread;
import android.util.Log;
import android.util.Range;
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

public class OgiPhotoCam2 
{
    String m_sLog = "VitLog-CamV2";
    /**
     * Static, so the manager and the open device are shared by every instance of this class;
     * constructing or closing through one instance changes them for all.
     */
    static CameraManager m_CamManager      = null;
    static CameraDevice 		m_CamDevice  = null;    //camera device attributes
    public OgiFileUtils m_FU             = null;
    public OgiCamOptions m_CamOpt        = null;
    public OgiCamUtils m_CamUtils        = null;
    public float 			maximumZoomLevel;
    public Rect zoom;
    PackageManager          m_PackMan    = null;
    /**
     * Replaced whenever a session is configured or a capture completes; setFlashLight needs it
     * non-null to resubmit the preview.
     */
    CameraCaptureSession    m_CamCaptureSes;
    CaptureRequest          m_CaptRequest;   //captureRequest handler
    /**
     * Preview request builder, created fresh by each createCameraPreview call; setCameraAWB and
     * setFlashLight write into it, so they act only after a preview has been built.
     */
    CaptureRequest.Builder  m_CaptReqBuilder = null;
    CameraCharacteristics   m_CamCharact = null;
    ImageReader             m_ImgReader  = null;
    /**
     * Created from the background thread's looper in startBackgroundThread; takeImage posts its
     * session, capture and image-reader callbacks here, so they run off the calling thread.
     */
    Handler                 m_BgHandler  = null;    //handler for the background thread
    HandlerThread           m_BgThread   = null;   //background thread for the camera
    Activity                m_Activ      = null;
    Context                 m_Context    = null;
    TextureView             m_Texture    = null;
    public OgiAppUtils m_AU              = null;
    /**
     * Set in openCamera to the first size the stream map lists for SurfaceTexture output.
     */
    Size m_szImageDimens   = null;
    String m_sCamID        = "0";   // set from cameraManager.getCameraIdList()[0]
    /// -------------- Settings ------------------
    public String           m_sDataDir      = "";
    public String           m_sFileImg      = "";
    public String           m_sImagePath    = "";
    /**
     * m_bIsFlashMode records whether the device has a flash at all; m_bIsFlashON is the request
     * from setFlashLight. takeImage applies flash settings only when both are true.
     */
    public boolean          m_bIsFlashMode  = false;
    public boolean          m_bIsFlashON    = false;
    /**
     * Cached capture size: chosen on the first preview, then used both as the preview buffer size
     * and as the ImageReader size in takeImage. While it is null, takeImage falls back to 640x480.
     */
    public Size             m_szOptimalImageSize  = null;
    /**
     * Width bounds and preferred ratio passed to m_CamUtils.getSizeForImagesRange when the size is
     * first chosen; setImageDesirableSize changes them.
     */
    public int              m_nWmin         = 1280;
    public int              m_nWmax         = 2900;
    public float            m_rPrefRatio    = 1.3f;
    //------------ zoom
    public float 			fingerSpacing = 0;
    public float 			zoomLevel = 1;
    //------------- Waiting
    public boolean  m_bWaitImage   = false;
    /**
     * Raised for the span of setFlashLight and lowered on every way out of it, including after an
     * exception.
     */
    public boolean  m_bWaitFlash   = false;
    public boolean  m_bScanMode    = false;
    public int      m_niScanPos    = 0;
    public String   m_sScanID      = "ID";

    //---------------
    String m_sPrefix = "Camsnap"; //image file prefix
//--------------------------------------------------------------

// ***************** Init Section ********************
    public OgiPhotoCam2(Activity i_Activ, OgiFileUtils i_FU, String i_sDir)
    {
        m_Activ     = i_Activ;
        // The application context, not the activity, is kept for the toast shown when the preview
        // session fails to configure.
        m_Context   = m_Activ.getApplicationContext();
        //-------- Check camera driver
        m_PackMan         = m_Activ.getPackageManager();
        // Recorded once here; setFlashLight and takeImage read this flag instead of asking the
        // package manager again.
        m_bIsFlashMode  = m_PackMan.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        m_CamManager      = (CameraManager)m_Activ.getSystemService(Context.CAMERA_SERVICE);
        //---------------------------------- app dirs
        m_AU    = new OgiAppUtils(m_Activ);
        m_FU    = i_FU;
        m_sDataDir = i_sDir;
        //---------------------------------
        m_CamOpt    = new OgiCamOptions();
        m_CamUtils  = new OgiCamUtils();
    }
    /// -------- Texture ---
    public void setTextureListener(TextureView i_TexV)
    {
        // Registers the listener so the camera opens as soon as the view's surface texture becomes
        // available; the same texture is the preview target and the second output of still
        // sessions.
        m_Texture = i_TexV;
        m_Texture.setSurfaceTextureListener(m_TextureListener);
    }
    //--------------
    TextureView.SurfaceTextureListener m_TextureListener = new TextureView.SurfaceTextureListener()
    {
        @Override
        public void 	onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height)
        {
            // Opening only from here or from onResume with an available texture means
            // createCameraPreview finds the SurfaceTexture it reads back from m_Texture.
            openCamera(); //Camera setup func.
        }

        @Override
        public void 	onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height){}

        @Override
        public boolean 	onSurfaceTextureDestroyed(SurfaceTexture surface){return false;}

        @Override
        public void 	onSurfaceTextureUpdated(SurfaceTexture surface) {}

    };

// ---------------------------------
    public void startBackgroundThread()
    {
        // Must run before takeImage, since its session, capture and reader callbacks are all given
        // m_BgHandler.
        m_BgThread   = new HandlerThread("Camera Background");
        m_BgThread.start(); //thread  start
        m_BgHandler=new Handler(m_BgThread.getLooper ());//run the thread handler
    }
//--------------------------------------------------------------------------
    public void stopBackgroundThread()
    {
        // Does nothing when no thread was started, so a second call or a call before
        // startBackgroundThread returns at once.
        if(m_BgThread==null)return;
        // quitSafely lets messages already queued, such as a pending image save, run before the
        // looper stops; join then blocks the caller until the thread ends, and only then are the
        // thread and handler cleared. If the join is interrupted both fields keep their values.
        m_BgThread.quitSafely ();//safely exit
        try
        {
            m_BgThread.join ();
            m_BgThread=null;
            m_BgHandler=null;
        }
        catch (InterruptedException e)
        {
            e.printStackTrace ();
        }
    }
//---------------------------------------------------------------------------------
    public void takePicture(String i_sImageName)
    {
        m_sFileImg   = i_sImageName;
        // The path is data directory, slash, name: directory d and name p.jpg give d/p.jpg. No
        // extension is added, so the name is written as given.
        m_sImagePath = m_sDataDir+"/"+ m_sFileImg;
        takeImage(m_sImagePath);
    }
//--------------------------------------------------------------------------------------------
    protected void takeImage(String ImageSavePath)
    {
        CaptureRequest.Builder obCaptBuilder;
        // Without an open device nothing is captured and m_bWaitImage keeps its previous value.
        if(m_CamDevice == null)
        {
            Log.e(m_sLog, "256C: cameraDevice is null");
            return;
        }
        //-----------------
        m_CamOpt.setBeforeCaptureImage();
        if(m_CamManager==null)return;
        // Raised before any session work and cleared only by the save callback, so if a camera
        // exception ends this method, waitEvent waits until its limit and reports false.
        m_bWaitImage = true;
        try
        {
            // Refreshes m_CamCharact from the id of the device that is open now.
            m_CamCharact    = m_CamManager.getCameraCharacteristics(m_CamDevice.getId()); //--- get camera characteristics
            // 640x480 applies only before any preview has chosen a size; after that the still
            // matches the preview buffer size.
            int nWidth      = 640;  int nHeight = 480;  // Default
            if(m_szOptimalImageSize != null)
            {
                nWidth  = m_szOptimalImageSize.getWidth();
                nHeight = m_szOptimalImageSize.getHeight();
            }
            // Room for one image, in the format m_CamUtils holds; the listener below closes each
            // image it acquires, which frees that single slot.
            ImageReader reader = ImageReader.newInstance(nWidth, nHeight, m_CamUtils.m_nImageFormat,1);
            // The session gets both the reader and the preview texture as outputs, but the still
            // request targets only the reader, so this frame reaches the file and not the screen.
            List<Surface> outputSurfaces = new ArrayList<Surface>(2);
            outputSurfaces.add(reader.getSurface());
            outputSurfaces.add(new Surface(m_Texture.getSurfaceTexture()));
            obCaptBuilder = m_CamDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            // The still builder is handed to m_CamOpt before the tone-map channels are made, so
            // those calls act on this builder rather than on the preview builder.
            m_CamOpt.setCaptureBuilder(obCaptBuilder); // SETUP Capture Builder
            m_CamOpt.createTonemapChannels();
            obCaptBuilder.addTarget(reader.getSurface());
            //---------------
            int nRot0        = m_Activ.getWindowManager().getDefaultDisplay().getRotation(); //--- Screen orientation (device)
            int nSensOri     = m_CamUtils.getSensorOrientation();    //--- Camera orientation (sensor)
            // The orientation written into the request is computed by m_CamUtils from the display
            // rotation at the moment of the shot.
            int nNeedOrient  = m_CamUtils.getImageOrientation(nRot0);
            //--- set rotation from screen to image
            obCaptBuilder.set(CaptureRequest.JPEG_ORIENTATION, nNeedOrient);
            m_CamOpt.resetPrevParams();

            // With the flash on, its settings go to the still, after resetPrevParams; otherwise the
            // still keeps the auto exposure that resetPrevParams set.
            if(m_bIsFlashMode && m_bIsFlashON) setAutoCorrection(obCaptBuilder);
            //--------------- Prepare
            m_sImagePath = ImageSavePath;  final File imgFile = new File(m_sImagePath);
            // Runs on m_BgHandler when the single image is ready: it copies plane 0 into an array
            // sized to the buffer's capacity and writes those bytes to the file unchanged.
            ImageReader.OnImageAvailableListener readerListener = new ImageReader.OnImageAvailableListener()
            {
                @Override
                public void onImageAvailable(ImageReader imageReader)
                {
                    Image image = null;
                    try
                    {
                        image = imageReader.acquireLatestImage();
                        ByteBuffer buffer = image.getPlanes()[0].getBuffer();
                        byte[] bytes = new byte[buffer.capacity()];
                        buffer.get(bytes);
                        save(bytes);
                    }
                    catch (FileNotFoundException e)
                    {
                        e.printStackTrace();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                    finally
                    {
                        // Closing the image returns the reader's only slot, and it runs even when
                        // saving throws.
                        if(image != null)
                        {
                            image.close();
                        }
                    }
                }

                // Opening and writing failures are caught and logged inside, since
                // FileNotFoundException is an IOException, so the catches in onImageAvailable see
                // only a failure of close.
                private void save(byte[] bytes) throws IOException
                {
                    OutputStream output = null;  //outputstream to save the byte/array or the bitmap as a picture
                    try
                    {
                        output = new FileOutputStream(imgFile);
                        output.write(bytes);
                    }
                    catch(IOException ex)
                    {
                        Log.e(m_sLog, "358: EX="+ex.getMessage());
                    }
                    finally
                    {
                        // m_bWaitImage is cleared whenever the stream was opened, even if the
                        // write then failed; if the file could not be opened the flag stays true
                        // and waitEvent times out.
                        if(output!= null)
                        {
                            output.close();  //close the outputstream when finished
                            m_bWaitImage = false;
                        }
                    }
                }
            };
            // The save and the flag change happen on the background thread while waitEvent polls
            // from whichever thread called it.
            reader.setOnImageAvailableListener(readerListener,m_BgHandler);
            // After the still completes, the session is stored and the preview is rebuilt;
            // createCameraPreview opens a new session on the texture alone, which replaces this
            // capture session.
            final CameraCaptureSession.CaptureCallback captureListener = new CameraCaptureSession.CaptureCallback()
            {
                @Override
                public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result)
                {
                    super.onCaptureCompleted(session, request, result);
                    m_CamCaptureSes = session;
                    m_CamOpt.setCaptureSession(m_CamCaptureSes);
                    createCameraPreview();   //call the preview again.
                }
            };
            //--------------------------------------------------------
            m_CamDevice.createCaptureSession(outputSurfaces, new CameraCaptureSession.StateCallback()
            {
                @Override
                public void onConfigured(CameraCaptureSession session)
                {
                    if(session == null)return;
                    try
                    {
                        // A single capture, not a repeating request, so one frame reaches the
                        // reader and triggers one save.
                        session.capture(obCaptBuilder.build(),captureListener, m_BgHandler);
                        m_CamCaptureSes = session;
                        m_CamOpt.setCaptureSession(m_CamCaptureSes);
                    }

                    catch(CameraAccessException ex)
                    {
                        Log.e(m_sLog, "414C: CameraAccessException EX="+ex.getMessage());
                        ex.printStackTrace();
                    }
                    catch(IllegalStateException ex)
                    {
                        Log.e(m_sLog, "419C: IllegalStateException EX="+ex.getMessage());
                        ex.printStackTrace();
                    }
                }

                // On a failed configuration nothing is logged or reset, so m_bWaitImage remains
                // set and waitEvent reports false after its limit.
                @Override
                public void onConfigureFailed(CameraCaptureSession session){}
            },m_BgHandler);

        }
        catch (CameraAccessException e)
        {
            e.printStackTrace();
        }
    }
    //-----------------------------------------------------------------
    public void setCameraAWB()
    {
        // Maps a white-balance name to its Camera2 constant, with unknown names falling back to
        // auto, and writes it into the preview builder.
        String sAWB = "auto"; int nAWB = CaptureRequest.CONTROL_AWB_MODE_AUTO;
        switch(sAWB)
        {
            case "off": nAWB = CaptureRequest.CONTROL_AWB_MODE_OFF; break;
            case "auto": nAWB = CaptureRequest.CONTROL_AWB_MODE_AUTO; break;
            case "incandescent": nAWB = CaptureRequest.CONTROL_AWB_MODE_INCANDESCENT; break;
            case "fluorescent": nAWB = CaptureRequest.CONTROL_AWB_MODE_FLUORESCENT; break;
            case "warm_fluor": nAWB = CaptureRequest.CONTROL_AWB_MODE_WARM_FLUORESCENT; break;
            case "daylight": nAWB = CaptureRequest.CONTROL_AWB_MODE_DAYLIGHT; break;
            case "cloudy": nAWB = CaptureRequest.CONTROL_AWB_MODE_CLOUDY_DAYLIGHT; break;
            case "cloudy_day": nAWB = CaptureRequest.CONTROL_AWB_MODE_CLOUDY_DAYLIGHT; break;
            case "twilight": nAWB = CaptureRequest.CONTROL_AWB_MODE_TWILIGHT; break;
            case "shade": nAWB = CaptureRequest.CONTROL_AWB_MODE_SHADE; break;
            default:
                nAWB = CaptureRequest.CONTROL_AWB_MODE_AUTO;
        }
        m_CaptReqBuilder.set(CaptureRequest.CONTROL_AWB_MODE, nAWB);
        Log.d(m_sLog, "478: Set AWB="+sAWB+", Code="+ nAWB);
    }
    //---------------------------------
    private Range<Integer> getRange()
    {
        // Picks, among the target fps ranges reported for m_sCamID, the one with the smallest
        // upper bound that is still at least 10; on ties the first listed stays. Example: [5,10],
        // [15,30], [30,30] gives [5,10]; with only [5,8] and [7,9] none qualifies and the first,
        // [5,8], is returned. A camera access failure returns null.
        try
        {
            CameraCharacteristics chars = m_CamManager.getCameraCharacteristics(m_sCamID);
            Range<Integer>[] ranges = chars.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
            Range<Integer> result = null;
            for (Range<Integer> range : ranges)
            {
                int upper = range.getUpper();
                if (upper >= 10)
                {
                    if (result == null || upper < result.getUpper().intValue())
                        result = range;
                }
            }
            if (result == null) result = ranges[0]; //default
            return result;
        }
        catch(CameraAccessException e)
        {
            e.printStackTrace();
        }
        return null;
    }
//------------------------------------------------------
    protected void createCameraPreview()
    {
        try
        {
            m_CamOpt.setBeforePreview();
            SurfaceTexture obTexture = m_Texture.getSurfaceTexture();
            // With no SurfaceTexture this throws AssertionError, which neither catch below
            // handles.
            if(obTexture == null) throw new AssertionError();
            // The size is chosen once and then cached; setImageDesirableSize must be called before
            // the first preview to have any effect.
            if(m_szOptimalImageSize == null)
                m_szOptimalImageSize = m_CamUtils.getSizeForImagesRange(m_nWmin, m_nWmax, m_rPrefRatio);
            if(m_szOptimalImageSize == null) throw new AssertionError();

            // The default buffer size makes the preview stream use the same dimensions as the
            // still captures.
            int nDW = m_szOptimalImageSize.getWidth();
            int nDH = m_szOptimalImageSize.getHeight();
            obTexture.setDefaultBufferSize(nDW, nDH);
            Surface obSurf    = new Surface(obTexture); //access texture
            // A new preview builder replaces the previous one on every call, so flash settings
            // that setFlashLight wrote into the old builder are not carried over.
            m_CaptReqBuilder  = m_CamDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            //--------------------------- PREW ---
            int nRot0        = m_Activ.getWindowManager().getDefaultDisplay().getRotation(); //--- Screen orientation (device)
            int nSensOri     = m_CamUtils.getSensorOrientation();    //--- Camera orientation (sensor)
            int nNeedOrient  = m_CamUtils.getImageOrientation(nRot0);
            //--------------------------------------
            m_CaptReqBuilder.set(CaptureRequest.JPEG_ORIENTATION, nNeedOrient);
            //---------------------------
            setCameraAWB();
            //---------------------------
            m_CaptReqBuilder.addTarget(obSurf);
            // From here m_CamOpt holds the preview builder, replacing the still builder it may
            // have had from takeImage.
            m_CamOpt.setCaptureBuilder(m_CaptReqBuilder); // SETUP Capture Builder
            m_CamOpt.createTonemapChannels();
            // A null handler delivers these session callbacks on the calling thread's looper
            // rather than on m_BgHandler.
            m_CamDevice.createCaptureSession(Arrays.asList(obSurf), new CameraCaptureSession.StateCallback()
            {
               @Override
               public void onConfigured(CameraCaptureSession i_cameraCaptureSession)
               {
                   // The device may have been closed between the request and this callback; then
                   // the session is ignored and no preview starts.
                   if(m_CamDevice == null)return;
                   //----------------------
                   m_CamCaptureSes = i_cameraCaptureSession; //cam sesion form cam device
                   // The session reaches m_CamOpt before its range queries and before
                   // updatePreview asks it to reset the preview parameters.
                   m_CamOpt.setCaptureSession(m_CamCaptureSes);
                   m_CamOpt.getBrightRange();
                   m_CamOpt.createTonemapChannels();
                   m_CamOpt.getExposureAndSensitiveRange();
                   updatePreview();
               }

               @Override
               public void onConfigureFailed(CameraCaptureSession cameraCaptureSession)
               {
                   Toast.makeText(m_Context,"Configuration changed",Toast.LENGTH_SHORT).show();
               }
           },null);
        }
        catch(CameraAccessException ex)
        {
            Log.e(m_sLog, "454: createCameraPreview failed, ex="+ex.getMessage());
            ex.printStackTrace();
        }
        catch(IllegalStateException ex)
        {
            Log.e(m_sLog, "459: createCameraPreview failed, ex="+ex.getMessage());
            ex.printStackTrace();
        }
    }
    /**
     * Opens the first camera id the manager lists. The characteristics reach m_CamUtils and
     * m_CamOpt before the device is requested, so they are in place when onOpened calls
     * createCameraPreview.
     */
    public void openCamera()
    {
        if(m_CamManager == null)return;
        try
        {
            m_sCamID                = m_CamManager.getCameraIdList()[0]; //get first camera id
            CameraCharacteristics obCamCharact = m_CamManager.getCameraCharacteristics(m_sCamID);
            m_CamUtils.setCamCharact(obCamCharact);
            m_CamUtils.getCamImageSizes();
            StreamConfigurationMap map = obCamCharact.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            // A camera with no stream configuration map ends here with AssertionError, which is
            // not caught.
            if(map == null) throw new AssertionError();
            //----------------------------------
            m_CamOpt.SetCharacteristics(obCamCharact);
            m_CamOpt.getBrightRange();
            //------------------
            m_szImageDimens         = map.getOutputSizes(SurfaceTexture.class)[0]; // size of camera
            m_AU.checkCameraPermission(); //check the permissions
            // With a null handler the state callbacks arrive on the calling thread's looper, so
            // onOpened, and with it createCameraPreview, run there.
            m_CamManager.openCamera(m_sCamID, m_StateCallback, null); //open the camera
        }
        catch(CameraAccessException e)
        {
            e.printStackTrace();
        }
    }
//-----------------------------------------------------------------
// ----------- Brightness ---
//-----------------------------
    public void setBrightness(int i_nPos)
    {
        m_CamOpt.setBrightnessPos(i_nPos);
    }
//--------------------------------------
    private final CameraDevice.StateCallback m_StateCallback = new CameraDevice.StateCallback()
    {
        @Override
        public void onOpened(CameraDevice camera)
        {
            m_CamDevice = camera;
            createCameraPreview();//call the updated preview
        }

        @Override
        public void onDisconnected(CameraDevice camera)
        {
            camera.close(); m_CamDevice = null; //close the camera driver
        }

        @Override
        public void onError(CameraDevice camera, int error)
        {
            Log.e(m_sLog, " stateCallback - onError close Camera->null");
            camera.close(); m_CamDevice = null;
        }
    };
//----------------------------------------------------------------
// ------------------- Update screen ----------------------------
    protected void updatePreview()
    {
        // A null device is only logged; the reset below still runs, and its failures are caught
        // and logged rather than thrown.
        if(m_CamDevice == null)
        {
            Log.e(m_sLog, "467: updatePreview error, camDevice = null");
        }
        try
        {
            m_CamOpt.resetPrevParams();
        }
        catch(IllegalStateException es)
        {
            Log.e(m_sLog, "613: IllegalStateException, ES="+es.getMessage());
            es.printStackTrace();
        }
        catch(Exception ex)
        {
            Log.e(m_sLog, "618: CameraAccessException, ES="+ex.getMessage());
            ex.printStackTrace();
        }
    }
//-----------------------------------------------------------------
    public void closeCamera()
    {
        // Clearing the static device makes takeImage stop at its first check, for every instance,
        // until the camera is opened again.
        if(m_CamDevice != null)
        {
            m_CamDevice.close();
            m_CamDevice = null;
        }
        if(m_ImgReader != null)
        {
            Log.d(m_sLog, "639: closeCamera - imageReader.close -> null ");
            m_ImgReader.close();
            m_ImgReader = null;
        }
    }
//---------------------------------------------------------------------
// ------------------- Lifecycle --------------------------
//---------------------------------------------------------------------
    protected void onResume()
    {
        // The background thread starts first so captures after reopening have a handler; an
        // available texture opens the camera now, otherwise the listener opens it when the surface
        // arrives.
        startBackgroundThread();  //create background thread
        if(m_Texture.isAvailable())openCamera(); //check if texture is available and if so start it
        else  m_Texture.setSurfaceTextureListener(m_TextureListener); ///create the listener of texture
    }
    //-----------------------------------------
    protected void onPause()
    {
        Log.d(m_sLog, "548: onPause");
        // The background queue is drained and the thread stopped before the device is closed.
        stopBackgroundThread();
        closeCamera();   // onResume opens it again
    }
// ------------------- Set Flash --------------------------
// ---------------------------------------------------------
    public void setAutoCorrection(CaptureRequest.Builder i_Build)
    {
        // When m_CamOpt reports exposure use, both the sensitivity and exposure positions are set
        // to -1 before the flash settings are added.
        if(m_CamOpt.m_bUseExpo)
        {
            m_CamOpt.setSensitivePos(-1);
            m_CamOpt.setExposurePos(-1);
        }
        //------------------
        if(m_bIsFlashON)
        {
            // In torch mode the flash stays lit through the whole still frame instead of being
            // fired by auto exposure.
            i_Build.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
            // Each set on CONTROL_AE_MODE replaces the previous value, so only the last one, ON,
            // stays in the builder: the auto-flash modes would ignore the torch.
            i_Build.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
            i_Build.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH_REDEYE);
            i_Build.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
            Log.d(m_sLog, "691: Camera Flash ON");
        }
        else
        {
            // With flash off, auto exposure is turned off too; takeImage calls this only with the
            // flash on, so from there this branch is not reached.
            i_Build.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
            i_Build.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_OFF);
            Log.d(m_sLog, "697: Camera Flash OFF");
        }
    }
    //---------------------------------------------------
    public void setFlashLight(boolean i_bON)
    {
        m_bWaitFlash = true;
        Log.d(m_sLog, "680C: FlashLight Mode="+m_bIsFlashMode+", Set Flash= "+i_bON);
        // Stored before the feature check; captures apply it only when the camera has a flash.
        m_bIsFlashON = i_bON;
        if(!m_bIsFlashMode)
        {
            return;  // no flash in camera
        }
        // Without a preview builder and session nothing more happens, but the stored flag still
        // applies to the next takeImage.
        if(m_CaptReqBuilder == null)return;
        if(m_CamCaptureSes == null)return;
        //-----------------
        try
        {
            if(i_bON)
            {
                // The same compensation value, 1, is set in both branches.
                m_CaptReqBuilder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, 1);
                m_CaptReqBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
                // The CONTROL_AE_MODE set last, ON, overrides the one above, as the auto-flash
                // mode (4) would ignore the torch. This branch only changes the builder and submits
                // nothing, so it takes effect when the builder is next built and sent.
                m_CaptReqBuilder.set(CaptureRequest.CONTROL_AE_MODE, 4);
                m_CaptReqBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
                Log.d(m_sLog, "701C: Camera Flash ON");
            }
            else
            {
                m_CaptReqBuilder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, 1);
                m_CaptReqBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
                m_CaptReqBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
                // Resubmits the preview as a repeating request in the running session, with no
                // per-frame callback.
                m_CamCaptureSes.setRepeatingRequest(m_CaptReqBuilder.build(), null, m_BgHandler);
                Log.d(m_sLog, "709C: Camera Flash OFF");
            }
        }
        catch(Exception ex)
        {
            m_bWaitFlash = false;
            Log.e(m_sLog, "715C: Camera Flash ON failed, EX=" + ex.getMessage());
        }
        m_bWaitFlash = false;
        Log.d(m_sLog, "718C: FlashLight = " + i_bON);
    }
    // ----------------------
    final CameraCaptureSession.CaptureCallback m_CaptCallbackListener = new CameraCaptureSession.CaptureCallback()
    {
          @Override
          public void onCaptureCompleted(CameraCaptureSession i_Ses, CaptureRequest i_Req, TotalCaptureResult i_CaptRes)
          {
            super.onCaptureCompleted(i_Ses, i_Req, i_CaptRes);
            m_CamCaptureSes = i_Ses;
            m_CamOpt.setCaptureSession(m_CamCaptureSes);
            createCameraPreview();
          }
    };
    //-----------------------------------------------------------
    public boolean waitEvent(int i_nMaxMsec)
    {
        // Polls in 50 ms steps; the step count is i_nMaxMsec / 50 plus 0.5, rounded. 1000 ms gives
        // 20.5, rounded to 21 steps, so up to 1050 ms; 1020 gives 20.9, also 21; 0 gives 0.5 and
        // still one step.
        boolean bRet = true;
        int nStep = 50;
        float rCnt   = (float)i_nMaxMsec / nStep + 0.5f; //+ 0.5 to round
        try
        {
            int nWaitSteps = Math.round(rCnt); int nWaitMsec = 0;
            for(int nt = 0; nt < nWaitSteps; nt++)
            {
                // The flag is checked after each sleep, so any limit of 0 or more sleeps at least
                // 50 ms, even when no image is pending.
                TimeUnit.MILLISECONDS.sleep(nStep); //wait for image capture
                nWaitMsec += nStep;
                if(m_bWaitImage == false)break;
            }
            bRet = !m_bWaitImage;   // false when the image did not come within the limit
            Log.d(m_sLog, "814C: Picture Saved in [ms] = " + nWaitMsec + " from ms " + i_nMaxMsec);
        }
        catch(Exception ex)
        {
            // An interrupted sleep also lands here and reports false.
            bRet = false;
            Log.e(m_sLog, "840C: Timeout " + i_nMaxMsec + " sec Failed.ex=" + ex.getMessage());
            ex.printStackTrace();
        }
        return bRet;
    }

    public boolean isContrastAndRGB()
    {
        // Returns the tone-map flag held by m_CamOpt.
        return m_CamOpt.m_bIsToneMap;
    }

    /**
     * The values are read only when createCameraPreview finds no cached size; after the first
     * preview they change nothing while m_szOptimalImageSize stays set.
     */
    public void setImageDesirableSize(int i_nWmin, int i_nWmax, float i_rPrefRatio) // call it before preview !!!
    {
        m_nWmin      = i_nWmin;
        m_nWmax      = i_nWmax;
        m_rPrefRatio = i_rPrefRatio;
    }
//-----------------------------------------------------------

}
