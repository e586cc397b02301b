/*
 * Previews a camera into a TextureView through Camera2 while MediaRecorder writes H.264/AAC video
 * into an MPEG-4 file, reopening the camera after a non-final stop. onResume starts a background
 * handler thread, then opens the camera at once or from the texture listener; openCameraDevice
 * reads characteristics, picks sizes, makes a new recorder and calls initCameraOpen. The device
 * arrives in m_StateCallback.onOpened, whose startPreview prepares the recorder, gathers the
 * preview and recorder surfaces and creates a session, and m_SesCallback.onConfigured starts the
 * repeating request. A one-permit semaphore is held from openCamera until the device callback, so
 * closeCameraDevice never tears down during an open. Recording can start only after the session
 * exists, and stopRecordVideo closes everything, optionally reopening for the next take.
 */
package com.example.ogivitlib3;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

/**
 Video Camera with TextureView (as SurfaceView)
 MediaRecord MR;
 startRecord only after openCamera and configCallback!
 */
public class OgiVideoCam2
{
    String m_sLog = "VitLog-VideoCam2";

    /**
     * Used for the camera service, resources, display rotation in setUpMediaRecorder and the
     * isFinishing check in openCameraDevice.
     */
    Activity m_Activ = null;
    Resources m_Resource = null;

    /**
     * Receives the camera characteristics, then supplies the preview and video sizes and the
     * orientation hint.
     */
    public OgiCamUtils  m_CamUtils = null;
    /**
     * Receives the characteristics, the request builder and the configured session, so it must be
     * fed in that order by openCameraDevice, getSurfaces and onConfigured.
     */
    public OgiCamOptions m_CamOpt = null;

// Handling
    Semaphore m_Semaphore = new Semaphore(1);
    /**
     * Replaced in getSurfaces by a new TEMPLATE_RECORD builder that targets both surfaces;
     * updatePreview builds the repeating request from that one.
     */
    CaptureRequest.Builder m_PrevBuild = null;
    CameraManager m_CamManager = null;
    SurfaceTexture m_SurfTexture = null;
    /**
     * closeCameraDevice releases and nulls it, so openCameraDevice creates a new one for every
     * open.
     */
    MediaRecorder m_MediaRec = null; // android.media

    /**
     * Set in onOpened and nulled by closeCameraDevice, onDisconnected and onError;
     * getCaptureRequest, getSurfaces, startPreview and updatePreview do nothing while it is null.
     */
    CameraDevice      m_CamDevice = null;
    /**
     * Set only in onConfigured; closeCameraDevice closes it before the device.
     */
    CameraCaptureSession  m_PreviewSes = null;

  //android.hardware.camera2.*
    HandlerThread m_BackgroundThread = null;
    /**
     * Handler passed to openCamera, createCaptureSession and setRepeatingRequest; null until
     * startBackgroundThread runs.
     */
    Handler m_BgHandler = null;
    /**
     * Assigned the same Handler as m_BgHandler in startBackgroundThread.
     */
    Handler m_BackgroundHandler = null;

// Output Video specification
    public File  m_OutVideoFile = null;  // Output video file

    /**
     * Source of the preview SurfaceTexture and of the fallback buffer size; its availability
     * decides in onResume whether the camera opens now or from the listener.
     */
    TextureView m_TextureVW = null; // android.view.TextureView;

// ----------
    public Size[] m_arImageSizes = null;
    public Size   m_PreviewSize = null; // android.util.Size;
    /**
     * Chosen in openCameraDevice within m_nWmin..m_nWmax. When null, getSurfaces falls back to the
     * view size and setUpMediaRecorder to m_nCamW x m_nCamH.
     */
    public Size   m_VideoSize = null; // android.util.Size;
    /**
     * Filled with the first entry of the camera ID list in openCameraDevice and used by
     * initCameraOpen.
     */
    String m_sCamID = "";
    String m_sDataDir = "";
// Video  output
    String m_sVideoName = "";
    /**
     * Built as the data directory, a slash and the name, e.g. dir "/data/x" and name "a.mp4" give
     * "/data/x/a.mp4".
     */
    String m_sVideoPath = "";

public int m_nImgFormat = ImageFormat.JPEG;

// View
    int m_nTW=100, m_nTH=100;
  // Video Boarders
  public int m_nWmin = 1280; // 1280 - 1920, 640 x 480 too small
  /**
   * Both bounds are overwritten in the constructor from OgiAppUtils, so these values matter only
   * until then.
   */
  public int m_nWmax = 2900; // 2900

    /**
     * Recorder size fallback, replaced by m_VideoSize when one was found; onResume also passes it
     * to openCameraDevice.
     */
    int m_nCamW=640, m_nCamH=480;
/**
 * Set when the display is at ROTATION_270 and not cleared anywhere here, so it stays true for
 * later recordings of this instance.
 */
boolean m_bCamAngle270 = false;
/**
 * True only after MediaRecorder.start returned; closeCameraDevice calls stop only while it is
 * true, and stopRecordVideo clears it.
 */
boolean m_bRecord = false;

/*========================================
 OgiVideoCam2 Constructor

i_TextureVW   preview view
i_sDataDir    directory of the output video
==========================================*/
public OgiVideoCam2(Activity i_Activ, TextureView i_TextureVW, String i_sDataDir)
{
    m_Activ = i_Activ;
    m_TextureVW = i_TextureVW; // activity_surfaceView1

    m_CamManager = (CameraManager) i_Activ.getSystemService(Context.CAMERA_SERVICE);
    // TextureView returns null here while its texture is not yet available; getSurfaces fetches
    // the texture again instead of using this field.
    m_SurfTexture = m_TextureVW.getSurfaceTexture();
    m_MediaRec = new MediaRecorder();

    // Read at construction, so they are 0 if the view has not been laid out yet; getSurfaces uses
    // them only when no video size was found.
    m_nTW = m_TextureVW.getWidth();
    m_nTH = m_TextureVW.getHeight();

    m_Resource = i_Activ.getResources();
    m_CamUtils = new OgiCamUtils();
    m_CamOpt = new OgiCamOptions();

    m_sDataDir = i_sDataDir;
    // Static width bounds override the defaults before openCameraDevice uses them for size
    // selection.
    m_nWmin = OgiAppUtils.m_nMinWidth;
    m_nWmax = OgiAppUtils.m_nMaxWidth;
    Log.d(m_sLog, "090:  OgiVideoCam2, Dir="+ i_sDataDir);
}

/**************************************************
 Video file Name -
***************************************************/
public void setVideoFileName(String i_sName)
{
    // Must run before the camera opens: without m_OutVideoFile setUpMediaRecorder returns false
    // and startPreview creates no session.
    m_sVideoName = i_sName;
    m_sVideoPath = m_sDataDir+"/"+m_sVideoName;
    m_OutVideoFile = new File(m_sVideoPath);

    Log.d(m_sLog, "099: setVideoFileName, Path="+m_sVideoPath);
    Log.d(m_sLog, "-: Wmin="+m_nWmin+", Wmax="+m_nWmax);
}


/**************************************************
 11: start Preview - b2 set Builder, OgiCamOptions

 1: createCaptureSession
 startRecord only after openCamera and configCallback!
***************************************************/
    public void getCaptureRequest()
    {
        // Without a device the builder is left as it was; getSurfaces refuses to run while it is
        // still null.
        if (m_CamDevice == null) return; // can be done from main UI

        try
        {
            // CaptureRequest.Builder
            m_PrevBuild  = m_CamDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
        }
        catch(CameraAccessException ex)
        {
            Log.e(m_sLog, "114: onError getCaptureRequest, ex="+ ex.getMessage());
            ex.printStackTrace();
        }
    }
/**************************************************
 22: getSurfaces ---- start Camera Transfer
***************************************************/
public List<Surface> getSurfaces()
{
    Log.d(m_sLog, "122: getSurfaces ");
    // Needs both a device and a builder from getCaptureRequest, even though the builder is
    // recreated below.
    if (m_CamDevice == null) return null; // can be done from main UI
    if (m_PrevBuild == null) return null;

// Video Record Surfaces
    List<Surface>    lstSurfaces = new ArrayList<Surface>();
    try
    {
    // Preview Surface
        SurfaceTexture obTexture =  m_TextureVW.getSurfaceTexture();

        // Buffer size is the video size when known, else the view size: with a 1920x1080 video
        // size the preview texture gets 1920x1080 buffers, matching the recorded frames.
        int nPW = m_nTW;
        int nPH = m_nTH;
        if (m_VideoSize != null) {
            nPW = m_VideoSize.getWidth();
            nPH = m_VideoSize.getHeight();
        }
        Log.d(m_sLog, "136: Video Surface W="+nPW+", H="+nPH);
        obTexture.setDefaultBufferSize(nPW, nPH);

    // m_PrevBuild from CamDevice  - main thread
        m_PrevBuild = m_CamDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
        // CamOpt gets the new builder before targets are added, so its settings apply to the
        // request updatePreview repeats.
        m_CamOpt.setCaptureBuilder(m_PrevBuild);
        m_CamOpt.createTonemapChannels();

    // Preview Surface
        Surface prevSurf = new Surface(obTexture);
        lstSurfaces.add(prevSurf);
        m_PrevBuild.addTarget(prevSurf);

    // Record Surface
        Surface recSurf = m_MediaRec.getSurface();
        lstSurfaces.add(recSurf);
        m_PrevBuild.addTarget(recSurf);

        Log.d(m_sLog, "147: getSurfaces OK ");
    }
    catch(CameraAccessException cae)
    {
        Log.e(m_sLog, "151: getSurfaces failed, EX="+cae.getMessage());
        cae.printStackTrace();
    }
    // On CameraAccessException the list comes back with whatever was added before the failure,
    // possibly empty, rather than null.
    return (lstSurfaces);
}

/**************************************************
 24: startVideo, try to set Document File
***************************************************/
public boolean setUpMediaRecorder()
{
    // Needs the activity for rotation and a target file from setVideoFileName.
    if ((m_Activ == null) || (m_MediaRec == null) || (m_OutVideoFile == null))
    {
        Log.d(m_sLog, "163: cannot setUpMediaRecorder ");
        return false;
    }
    try
    {
        String sPath = m_OutVideoFile.getAbsolutePath();

        // MediaRecorder requires sources first, then output format, then file, size and encoders;
        // reordering these calls makes it throw.
        m_MediaRec.setAudioSource(MediaRecorder.AudioSource.MIC);
        m_MediaRec.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        Log.d(m_sLog, "172: set Media Sources  " );

        m_MediaRec.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        m_MediaRec.setOutputFile(sPath);
        Log.d(m_sLog, "175: set Media Format, File="+sPath);

        // 3,000,000 bits per second and 40 frames per second are requested; the encoder may not
        // reach the frame rate.
        m_MediaRec.setVideoEncodingBitRate(3000000);
        m_MediaRec.setVideoFrameRate(40);
        // The chosen video size replaces the 640x480 fallback, so the recorder size equals the
        // preview buffer size set in getSurfaces.
        if (m_VideoSize != null) {
            m_nCamW = m_VideoSize.getWidth();
            m_nCamH = m_VideoSize.getHeight();
            Log.d(m_sLog, "182: Cam W=" + m_nCamW + ", CamH=" + m_nCamH);
        }
        m_MediaRec.setVideoSize(m_nCamW,m_nCamH);
        m_MediaRec.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        m_MediaRec.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

    // Device Rotation
        int nRotat = m_Activ.getWindowManager().getDefaultDisplay().getRotation();
        Log.d(m_sLog, "187: Rotation="+nRotat);
        if (nRotat == Surface.ROTATION_270) { m_bCamAngle270 = true; }

    // The hint only tags the MP4 with a rotation in degrees; frames are stored unrotated.
    int nOrient = m_CamUtils.getVideoOrientation(nRotat,m_bCamAngle270);
    m_MediaRec.setOrientationHint(nOrient);
    // Only IOException is caught here. A failed prepare leaves the recorder without an input
    // surface, so false tells startPreview not to ask getSurfaces for it.
    m_MediaRec.prepare();
    Log.d(m_sLog, "193: setMediaRecorder OK ");
    }
    catch (IOException io)
    {
        Log.e(m_sLog, "197: setUpMediaRecorder failed, EX="+io.getMessage());
        io.printStackTrace();
        return false;
    }
    return true;
}

/**************************************************
 32: auto control mode for the capture request
***************************************************/
    protected  void setUpCaptureRequestBuilder(CaptureRequest.Builder builder) 
    {
        // AUTO lets the camera run its own exposure, focus and white balance routines as set by
        // their individual modes.
        builder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);
    }
/**************************************************
 33: updatePreview
***************************************************/
public void updatePreview()
{
    // Called from onConfigured, so both are normally set by then; a closed device or session in
    // between just returns.
    if ((m_CamDevice == null) || (m_PreviewSes == null))
    {
        Log.d(m_sLog, "214: updatePreview = 0 ");
        return;
    }
    try
    {
        Log.d(m_sLog, "220: updatePreview TRY ");
        // The mode is set on the builder that already holds both targets, and build() snapshots
        // it; the request then repeats until the session is closed or replaced.
        setUpCaptureRequestBuilder(m_PrevBuild);
    // background Thread
        HandlerThread thread = new HandlerThread("CameraPreview");
        thread.start();
        m_PreviewSes.setRepeatingRequest(m_PrevBuild.build(), null, m_BgHandler);
        Log.d(m_sLog, "225: updatePreview OK ");

    }
    catch (CameraAccessException AEX)
    {
        Log.e(m_sLog, "229: updatePreview failed, ex="+AEX.getMessage());
        AEX.printStackTrace();
    }
}

/**************************************************
 34
***************************************************/
public void startPreview()
{
    // Called from onOpened and stopRecordVideo; with no device nothing is prepared.
    if (m_CamDevice == null) return;

    try
    {
        Log.d(m_sLog, "266: startPreview TRY");
        // The recorder is prepared first, then its surface is collected, then the session is built
        // from those surfaces. Without a prepared recorder there is no session.
        if (!setUpMediaRecorder()) return; // prepare();
        List<Surface> lstSurf = getSurfaces(); // before createCaptureSession
        if (lstSurf == null) return;

    // @param handler The {@link Handler} on which the listener should be invoked, or {@code null}
    // if the listener should be invoked on the calling thread's looper.
        m_CamDevice.createCaptureSession(lstSurf, m_SesCallback, m_BgHandler);
        // Runs right after createCaptureSession returns, before onConfigured arrives on the
        // handler thread.
        m_CamOpt.getBrightRange();

        Log.d(m_sLog, "272: startPreview OK");
    }
    catch(CameraAccessException AEX)
    {
        Log.e(m_sLog, "276: startPreview Access failed, EX="+AEX.getMessage());
        AEX.printStackTrace();
    }
}
/**************************************************
 36 - start Creating Session
***************************************************/
  private CameraCaptureSession.StateCallback m_SesCallback = new CameraCaptureSession.StateCallback()
  {
     @Override
     public void onConfigured(CameraCaptureSession i_CamCaptureSession)
     {
         Log.d(m_sLog, "242: CameraCaptureSession  onConfigured ");
         // The session is stored before updatePreview, which returns early while it is null.
         m_PreviewSes = i_CamCaptureSession;
         m_CamOpt.setCaptureSession(m_PreviewSes);
         updatePreview();
     }
      @Override
      public void onConfigureFailed(CameraCaptureSession cameraCaptureSession)
      {
          // The session field stays null, so no preview starts and closeCameraDevice skips the
          // session.
          Log.d(m_sLog, "251: CameraCaptureSession  onConfigureFailed ");
      }
  };

/**************************************************
 90
***************************************************/
public void initCameraOpen()
{
    try
    {
        // hard to catch error
        // Held until the state callback comes, so closeCameraDevice waits for a pending open. The
        // callback goes to the background thread that onResume starts, since closeCameraDevice
        // waits on the main thread.
        m_Semaphore.acquireUninterruptibly();
        m_CamManager.openCamera(m_sCamID, m_StateCallback, m_BgHandler);
        Log.d(m_sLog, "323: Manager-openCamera ");
    }
    catch(CameraAccessException ex)
    {
        // No state callback will follow a thrown openCamera, so the permit is returned here
        // instead of in onOpened.
        m_Semaphore.release();
        Log.e(m_sLog, "327: CameraAccessException EX="+ex.getMessage() );
        ex.printStackTrace();
    }
    catch(SecurityException ex)
    {
        m_Semaphore.release();
        Log.e(m_sLog, "332: CameraAccessException EX="+ex.getMessage() );
        ex.printStackTrace();
    }
}
/**************************************************
 10:  View Size Change ( m_nWidth, m_nHeight )
***************************************************/
    public void openCameraDevice(int i_nWidth, int i_nHeight)
    {
        Log.d(m_sLog, "341: openCameraDevice  ");
        // Opening from a finishing activity is skipped.
        if ((m_Activ == null) || m_Activ.isFinishing())
        {
            Log.d(m_sLog, "344: openCameraDevice  NULL");
            return;
        }

        try
        {
            String[] lstCameraID = m_CamManager.getCameraIdList();
            // The first listed camera is always used.
            m_sCamID = lstCameraID[0];
            Log.d(m_sLog, "351: openCameraDevice ID=" + m_sCamID);

            // Both helpers get the characteristics before the size queries below, which read from
            // them.
            CameraCharacteristics camChar2 = m_CamManager.getCameraCharacteristics(m_sCamID);
            m_CamUtils.setCamCharact(camChar2);
            m_CamOpt.SetCharacteristics(camChar2);

            m_CamUtils.getCamVideoSizes();
            m_CamUtils.getCamImageSizes();
            m_PreviewSize = m_CamUtils.getSizeForPreview(m_nWmin, m_nWmax);
            m_VideoSize = m_CamUtils.getSizeForVideo(m_nWmin, m_nWmax, 1.1f,1.4f);
            if (m_VideoSize != null) {
                m_nCamW = m_VideoSize.getWidth();
                m_nCamH = m_VideoSize.getHeight();
                Log.d(m_sLog, "363: VideoSize W="+m_nCamW+", H="+m_nCamH);
                Log.d(m_sLog, "-: Wmin="+m_nWmin+", H="+m_nWmax);
            }

            // A fresh recorder, since the previous one was released by closeCameraDevice; the
            // reopen in stopRecordVideo depends on this.
            m_MediaRec = new MediaRecorder();
            initCameraOpen();
            Log.d(m_sLog, "370: openCameraDevice OK" );
        }
        catch(CameraAccessException ae)
        {
            Log.e(m_sLog, "374: openCameraDevice Access failed, EX="+ae.getMessage());
            ae.printStackTrace();
        }
    }
/*========================================================
 Stop  Camera
 =======================================================*/
    public void closeCameraDevice()
    {
        Log.d(m_sLog, "414: closeCameraDevice ");

        try
        {
            // The capture session is closed before the device. The recorder is stopped while it
            // records, which finishes the output file, and released last.
            m_Semaphore.acquire();
            if (null != m_PreviewSes)
            {
                m_PreviewSes.close();
                m_PreviewSes = null;
            }
            Log.d(m_sLog, "423: closeCameraDevice Session");

            if (null != m_CamDevice)
            {
                m_CamDevice.close();
                m_CamDevice = null;
            }
            Log.d(m_sLog, "431: closeCameraDevice CamDevice");
            if (null != m_MediaRec)
            {
                // stop finalizes the MP4 only for a recorder that started; an unstarted one is
                // just released.
                if (m_bRecord) m_MediaRec.stop();
                m_MediaRec.release();
                m_MediaRec = null;
            }
            Log.d(m_sLog, "438: closeCameraDevice MediaRec OK");
        }
        catch (InterruptedException ie)
        {
            Log.d(m_sLog, "442: closeCameraDevice Sfailed, IE="+ie.getMessage());
            ie.printStackTrace();
        }
        finally {m_Semaphore.release();}
    }
/*========================================
 startRecordVideo
==========================================*/
public void startRecordVideo()
{
    // Null after closeCameraDevice; start also needs a prepared recorder, else
    // IllegalStateException is caught and the flag stays false.
    if (m_MediaRec == null)
    {
        Log.d(m_sLog, "457: cannot startRecordVideo = null");
        return;
    }
    try
    {
        Log.d(m_sLog, "462: MediaRec start TRY");
        m_MediaRec.start();
        // Set only after start returns, so a failed start leaves closeCameraDevice releasing
        // without stop.
        m_bRecord = true;
        Log.d(m_sLog, "465: MediaRec start OK");
    }
    catch (IllegalStateException e)
    {
        Log.d(m_sLog, "469: startRecordVideo failed, EX="+e.getMessage());
        e.printStackTrace();
    }
}

/******************************************************
 * 60  stopRecordVideo
 *
i_bFinal for giveUpVideo
*****************************************************/
public void stopRecordVideo(boolean i_bFinal)
{
      Log.d(m_sLog, "478: stopRecordVideo");
      // m_bRecord is still true here, so closeCameraDevice stops the recorder and finishes the
      // file; clearing the flag first would skip stop.
      closeCameraDevice();
      m_bRecord = false;

      // For a non-final stop the camera is reopened with the same video size; the preview restarts
      // from onOpened once the new device arrives.
      if (!i_bFinal) {
          if (m_VideoSize != null) {
              int nCW = m_VideoSize.getWidth();
              int nCH = m_VideoSize.getHeight();
              openCameraDevice(nCW, nCH);
              startPreview();
          }
      }
}

/*==============================================
 2: startBackgroundThread
================================================*/
private void startBackgroundThread()
{
    Log.d(m_sLog, "493: startBackgroundThread ");
    m_BackgroundThread = new HandlerThread("CameraBackground");
    m_BackgroundThread.start();
    // Opening the camera through this handler keeps its callbacks off the main thread.
    m_BgHandler = m_BackgroundHandler = new Handler(m_BackgroundThread.getLooper());
}
/*==============================================
 10: stopBackgroundThread
================================================*/
private void stopBackgroundThread()
{
Log.d(m_sLog, "503: stopBackgroundThread ");
    // quitSafely lets messages already due run, then ends the loop; join waits for the thread to
    // exit.
    m_BackgroundThread.quitSafely();
    try
    {
    // wait for the background thread to finish what it is doing and exit
        m_BackgroundThread.join();
        m_BackgroundThread = null;
        m_BackgroundHandler = null;
    }
    catch (InterruptedException e)
    {
        Log.e(m_sLog, "513: InterruptedException ="+e.getMessage() );
        e.printStackTrace();
    }
}


/**************************************************
 5: m_TextureListener
 SurfaceTextureListener
***************************************************/
public TextureView.SurfaceTextureListener m_TextureListener = new TextureView.SurfaceTextureListener()
{
@Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int i_nWidth, int i_nHeight)
    {
        Log.d(m_sLog, "385: SurfaceTextureListener-onSurfaceTextureAvailable W="+i_nWidth+", H="+ i_nHeight );
        // Opens the camera as soon as the texture exists, so the preview surface is ready for
        // getSurfaces.
        openCameraDevice(i_nWidth, i_nHeight);
    }
@Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height)
    {
        Log.d(m_sLog, "392: onSurfaceTextureSizeChanged W="+ width+", H="+ height );
    }
@Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface)
    {
        Log.d(m_sLog, "399: onSurfaceTextureDestroyed ");
        // Returning true lets TextureView release the SurfaceTexture itself.
        return true;
    }
@Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {}
};
/**************************************************
 * 20: onResume - start
***************************************************/
    public void onResume()
    {
        Log.d(m_sLog, "522: onResume  ");
        startBackgroundThread();
        // The background thread is started before any open so its handler exists for openCamera.
        if (m_TextureVW.isAvailable()) { openCameraDevice(m_nCamW, m_nCamH); }
        else { m_TextureVW.setSurfaceTextureListener(m_TextureListener); } // start m_TextureListener
    }
/**************************************************
 * 30: onPause
***************************************************/
    public void onPause()
    {
        Log.d(m_sLog, "539: onPause  ");
        // A final stop closes everything without reopening the camera.
        if (m_bRecord) { stopRecordVideo(true); }
        else
        {
            // When not recording, closeCameraDevice releases the recorder without stop(), which a
            // recorder that never started refuses.
            closeCameraDevice();
        }
    }

// GETTERs
    public TextureView.SurfaceTextureListener getSurfaceListener()
    {
        // Lets the caller install the listener on a view itself.
        return (m_TextureListener);
    }

    public boolean isVideoRecording() {return (m_bRecord);}


/**************************************************
 3: camera device state callback
 @see #m_TextureListener
***************************************************/
private CameraDevice.StateCallback m_StateCallback = new CameraDevice.StateCallback()
{
@Override
    public void onOpened(CameraDevice i_CamDev)
    {
        Log.d(m_sLog, "289: StateCallback  onOpened ");
        // The device is stored before getCaptureRequest and startPreview, because both return
        // early while it is null. The open is released only then, so a close waiting for it finds
        // the device.
        m_CamDevice = i_CamDev;
        getCaptureRequest();
        startPreview();
        // Released after startPreview has stored nothing yet but the session request, so a waiting
        // close sees the device and closes it.
        m_Semaphore.release();
    }

@Override
    public void onDisconnected(CameraDevice camera)
    {
        // The open request has ended either way, so the waiting close may proceed.
        m_Semaphore.release();
        Log.d(m_sLog, "299: onDisconnected  cameraDevice.close()  ");
        // The failure can arrive before onOpened stored a device, so there may be nothing to
        // close.
        if (null == m_CamDevice) return;
        m_CamDevice.close();
        m_CamDevice = null;
    }

@Override
    public void onError(CameraDevice camera, int error)
    {
        // Released for the same reason as in onDisconnected: no onOpened will follow.
        m_Semaphore.release();
        Log.d(m_sLog, "309: onError cameraDevice.close -> null ");
        if (null == m_CamDevice) return;
        m_CamDevice.close();
        m_CamDevice = null;
    }

};

} // class OgiVideoCam2
