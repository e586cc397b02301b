/*
 * Runs one Android camera through the camera2 API to show a live preview on a TextureView and to
 * save single still images to files. The texture listener or onResume calls openCamera. The device
 * callback then calls createCameraPreview, which builds a preview request and session and, once
 * the session is configured, applies exposure, color and flash settings through updatePreview.
 * takePicture and takeImage replace the preview with a one-shot still session, save the image from
 * an ImageReader on the background thread, and then rebuild the preview. The save callback and
 * waitEvent share the m_bWaitImage flag, and every instance shares the static camera manager and
 * device fields.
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

public class OgiCamera2 {
  String m_sLog = "VLG-Cam2";

  Activity m_Activ = null;
  Context m_Context = null;

  /**
   * These are static, so every instance shares one manager and one open device, and a second
   * instance overwrites them.
   */
  static CameraManager m_CamManager = null;
  static CameraDevice m_CamDevice = null;


  public OgiAppUtils   m_AU = null;
  public OgiFileUtils  m_FU = null;   //класс для файловых операций
  public OgiCamOptions m_CamOpt = null;
  public OgiCamUtils   m_CamUtils = null;
  public OgiStoreParams m_Params = null;

  PackageManager m_PackMan = null;

  /**
   * Holds the current session, which is replaced each time a preview or still session is
   * configured; setFlashLight sends its repeating request through it.
   */
  CameraCaptureSession m_CamCaptureSes = null;
  CaptureRequest m_CaptRequest = null;
  /**
   * Preview request builder, recreated by every createCameraPreview. setAutoCorrection,
   * setFlashLight and setCameraAWB write into it, so a preview must be built before they are
   * called.
   */
  CaptureRequest.Builder m_CaptReqBuilder = null;
  CameraCharacteristics m_CamCharact = null;
  ImageReader         m_ImgReader = null;

  Handler            m_BgHandler = null;
  HandlerThread      m_BgThread = null;

  TextureView        m_Texture = null;
  /**
   * Set in openCamera to the first SurfaceTexture output size the camera reports.
   */
  Size               m_szImageDimens = null;

  String m_sCamID = "0"; //по умолчанию - основная камера
  public String m_sDataDir   = ""; //data dir for images
  public String m_sFileImg   = ""; //current image name
  public String m_sImagePath = ""; //current full image path

  public boolean m_bIsFlashMode = false;  //-if flash exists in system
  public boolean m_bIsFlashON = false;

  /**
   * Chosen on the first preview and then used both for the preview buffer and for takeImage's
   * ImageReader.
   */
  public Size    m_szOptimalImageSize = null;
  public float maximumZoomLevel;
  public Rect zoom;
  public float zoomLevel = 1f;
  /**
   * takeImage sets this to true before the capture. The save callback clears it on the background
   * thread once the output stream is closed, and waitEvent polls it.
   */
  public boolean     m_bWaitImage = false;  //wait while image saved
  public boolean     m_bWaitFlash = false;  //wait while flash toggle

  public boolean  m_bScanMode = false;    //set in true for acquire images
  public int      m_niScanPos = 0;        //scan step
  public String   m_sScanID   = "ID";
  String    m_sPrefix  = "Diatrue";

  public int m_nWmin = 960;            //< Начальная ширина
  public int m_nWmax = 1600;           //< MaxWidth
  public float m_rPrefRatio = 1.4f;    //< Высота в ~1.4 раза больше ширины

  /**
   * Opens the camera as soon as the texture has a surface; size changes and frame updates are
   * ignored.
   */
  TextureView.SurfaceTextureListener m_TextureListener =
      new TextureView.SurfaceTextureListener() {
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
      openCamera();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
      // Returning false tells the TextureView not to release the SurfaceTexture itself.
      return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
  };


  /**
   * On open, the device is stored and the preview is started. On error, the device is closed and
   * the static field cleared, so takeImage returns early and closeCamera skips it.
   */
  private final CameraDevice.StateCallback m_StateCallback = new CameraDevice.StateCallback() {
    @Override
    public void onOpened(CameraDevice camera) {
      m_CamDevice = camera;
      createCameraPreview();
     }

    @Override
    public void onDisconnected(CameraDevice camera) {
      // As in onError: this may come instead of onOpened, and a closed device is not kept.
      camera.close();
      m_CamDevice = null;
    }

    @Override
    public void onError(CameraDevice camera, int error) {
      Log.e(m_sLog, "187: stateCallback - onError close Camera->null");
      camera.close();
      m_CamDevice = null;
    }
  };

  /**
   * After a completed capture, stores the session, hands it to m_CamOpt and rebuilds the preview,
   * the same steps as the still capture listener in takeImage.
   */
  final CameraCaptureSession.CaptureCallback m_CaptCallbackListener =
      new CameraCaptureSession.CaptureCallback() {
    @Override
    public void onCaptureCompleted(CameraCaptureSession i_Ses,
      CaptureRequest i_Req,TotalCaptureResult i_CaptRes) {
      super.onCaptureCompleted(i_Ses, i_Req, i_CaptRes);
      m_CamCaptureSes = i_Ses;
      m_CamOpt.setCaptureSession(m_CamCaptureSes);
      createCameraPreview();
    }
  };
 

  /**
   * The Activity's package manager tells whether the device has a flash, and its system service
   * supplies the camera manager. OgiStoreParams prepares the data dir and loads user params before
   * any camera call.
   */
  public OgiCamera2(Activity i_Activ) {
    m_Activ = i_Activ;
    m_Context = m_Activ.getApplicationContext();

    m_PackMan = m_Activ.getPackageManager();
    m_bIsFlashMode = m_PackMan.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

    m_CamManager = (CameraManager) m_Activ.getSystemService(Context.CAMERA_SERVICE);
    m_AU = new OgiAppUtils(m_Activ);

    m_CamOpt = new OgiCamOptions();
    m_CamUtils = new OgiCamUtils();

    m_Params = new OgiStoreParams(m_Activ);
    m_Params.getOrCreateDataDir();
    m_Params.loadUserParams();
  }

  /**
   * Must run before onResume, which reads m_Texture. The view is rotated 180 degrees when the
   * stored params ask for reverse portrait, and the listener that opens the camera is then
   * registered.
   */
  public void setTextureListener(TextureView i_TexV) {
    m_Texture = i_TexV;
    if(m_Params.isReversePortraitScreen()) m_Texture.setRotation(180);
      else  m_Texture.setRotation(0);

    m_Texture.setSurfaceTextureListener(m_TextureListener);
  }


  /**
   * m_sDataDir becomes the folder that takePicture joins file names to.
   */
  public void setDataUtils(OgiFileUtils i_FU, String i_sDir){
    m_FU = i_FU;
    m_sDataDir = i_sDir;
  }

  public void startBackgroundThread(){
    // takeImage's reader and session callbacks run on this thread's looper through m_BgHandler.
    // User params are reloaded here, so settings changed while paused apply on resume.
    m_BgThread = new HandlerThread("Camera Background");
    m_BgThread.start();
    m_BgHandler = new Handler(m_BgThread.getLooper());
    m_Params.loadUserParams();
  }

  public void stopBackgroundThread(){
    // quitSafely lets messages already queued finish, and join waits for the thread to end before
    // the handler is dropped. If join is interrupted, both fields keep their old values.
    m_BgThread.quitSafely();
    try{
      m_BgThread.join();
      m_BgThread = null;
      m_BgHandler = null;
    }
    catch(InterruptedException e){
      e.printStackTrace();
     }
  }

  public void takePicture(String i_sImageName){
    m_sFileImg = i_sImageName;
    // With the default empty m_sDataDir, the path becomes "/" plus the name, for example "/a.jpg".
    m_sImagePath = m_sDataDir + "/" + m_sFileImg;
    takeImage(m_sImagePath);
  }

  public void takeImage(String i_sImageSavePath) {
    if(m_CamDevice== null) {
      Log.e(m_sLog, "251: cameraDevice is null");
      return;
    }
    m_CamOpt.setBeforeCaptureImage();

    if(m_CamManager == null) return;
    // The flag is set before the steps that can fail, so if the file is never written, waitEvent
    // runs out its time and returns false.
    m_bWaitImage = true;
    try{
		m_CamCharact = m_CamManager.getCameraCharacteristics(m_CamDevice.getId());
		// 640x480 is used only if no preview has chosen m_szOptimalImageSize yet.
		int nWidth  = 640;
		int nHeight = 480;

    //Set in image size and ratio from advanced setup Options
    if(m_szOptimalImageSize != null){
		  nWidth  = m_szOptimalImageSize.getWidth();
		  nHeight = m_szOptimalImageSize.getHeight();
    }

    // The reader holds at most one image, so each image must be closed in the listener before
    // another can be acquired.
    final ImageReader reader = ImageReader.newInstance(nWidth, nHeight, m_CamUtils.m_nImageFormat, 1);
		// The session is configured with both the reader and the preview texture surface, but the
		// still request targets only the reader.
		List<Surface> outputSurfaces = new ArrayList<Surface>(2);
		outputSurfaces.add(reader.getSurface());
		outputSurfaces.add(new Surface(m_Texture.getSurfaceTexture()));
		final CaptureRequest.Builder obCaptBuilder =
			m_CamDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);

    m_CamOpt.setCaptureBuilder(obCaptBuilder);
    m_CamOpt.createTonemapChannels();

		obCaptBuilder.addTarget(reader.getSurface());

		// As in createCameraPreview, the orientation comes from the current display rotation and
		// is written as JPEG_ORIENTATION, here on the still request.
		int nRot0 = m_Activ.getWindowManager().getDefaultDisplay().getRotation();
		m_CamUtils.getSensorOrientation();
		
		int nNeedOrient = m_CamUtils.getImageOrientation(nRot0);

		obCaptBuilder.set(CaptureRequest.JPEG_ORIENTATION, nNeedOrient);
		// Writes flash and AE mode into m_CaptReqBuilder, so a preview must have been built first.
		setAutoCorrection();

		m_sImagePath = i_sImageSavePath;
		final File imgFile = new File(m_sImagePath);

		ImageReader.OnImageAvailableListener readerListener = new ImageReader.OnImageAvailableListener() {
  		@Override
	    public void onImageAvailable(ImageReader reader) {
		    Image image = null;
    		try{
	    		image = reader.acquireLatestImage();
		    	// Copies the whole capacity of the first plane into a new array, which save writes
		    	// unchanged to imgFile.
		    	ByteBuffer buffer = image.getPlanes()[0].getBuffer();   
		    	byte[] bytes = new byte[buffer.capacity()];
        	buffer.get(bytes);
    			save(bytes);
    		}
	    	catch(FileNotFoundException e){
		    	e.printStackTrace();
		    }
		    catch(IOException e){
    			e.printStackTrace();
		    }
		    finally{
		    	// Closing the image frees the reader's single slot.
		    	if(image != null){
				    image.close();
    			}
	    	}
	    }

		  private void save(byte[] bytes) throws IOException{
  			OutputStream output = null;
	    	try{
		    	output = new FileOutputStream(imgFile);
    			output.write(bytes);
		    }
		    catch(IOException ex){
          Log.e(m_sLog, "344: EX="+ex.getMessage());
			  }
		    finally{
  			  if(null != output){
	    			output.close();
            // Cleared only when the stream was opened; if FileOutputStream throws, m_bWaitImage
            // stays true.
            m_bWaitImage = false;
  		    }
	    	}
		  }
	  };

    // The listener fires on the background thread once the still frame reaches the reader.
    reader.setOnImageAvailableListener(readerListener, m_BgHandler);
		final CameraCaptureSession.CaptureCallback captureListener
      = new CameraCaptureSession.CaptureCallback() {
			@Override
			public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request,
        TotalCaptureResult result) {
				super.onCaptureCompleted(session, request, result);
				m_CamCaptureSes = session;
        m_CamOpt.setCaptureSession(m_CamCaptureSes);

				// The still session has replaced the preview one, so the preview session and
				// request are rebuilt from scratch.
				createCameraPreview();
			}
		};

		// Creating a new session on the device closes the running preview session, because camera2
		// keeps one active session per device.
		m_CamDevice.createCaptureSession(outputSurfaces, new CameraCaptureSession.StateCallback() {
			@Override
			public void onConfigured(CameraCaptureSession session) {
				if(null == session){
					return;
				}
				try{
					// A single capture, not a repeating one; the preview resumes only through
					// captureListener.
					session.capture(obCaptBuilder.build(), captureListener, m_BgHandler);
					m_CamCaptureSes = session;
          m_CamOpt.setCaptureSession(m_CamCaptureSes);
				}
				catch(CameraAccessException ex){
					Log.e(m_sLog, "393: CameraAccessException EX="+ex.getMessage());
					ex.printStackTrace();
				}
				catch(IllegalStateException ex){ 
					Log.e(m_sLog, "398: IllegalStateException EX="+ex.getMessage());
					ex.printStackTrace();
				}
			}

			@Override
			public void onConfigureFailed(CameraCaptureSession session) {
			}
		}, m_BgHandler);

    }
    catch(CameraAccessException e){
        e.printStackTrace();
    }
  }

  public void setCameraAWB(){
    String sAWB = "auto";
    int nAWB = CaptureRequest.CONTROL_AWB_MODE_AUTO;
    // sAWB is fixed to "auto", so this always sets CONTROL_AWB_MODE_AUTO (1). Requires
    // m_CaptReqBuilder to be built already.
    switch(sAWB){

       case "off":
        nAWB = CaptureRequest.CONTROL_AWB_MODE_OFF;
        break;
      case "auto":
        nAWB = CaptureRequest.CONTROL_AWB_MODE_AUTO;
        break;
      case "incandescent":
        nAWB = CaptureRequest.CONTROL_AWB_MODE_INCANDESCENT;
        break;
      case "fluorescent":
        nAWB = CaptureRequest.CONTROL_AWB_MODE_FLUORESCENT;
        break;
      case "warm_fluorescent":
        nAWB = CaptureRequest.CONTROL_AWB_MODE_WARM_FLUORESCENT;
        break;
      case "daylight":
        nAWB = CaptureRequest.CONTROL_AWB_MODE_DAYLIGHT;
        break;
      case "cloudy_day":
        nAWB = CaptureRequest.CONTROL_AWB_MODE_CLOUDY_DAYLIGHT;
        break;
      case "twilight":
        nAWB = CaptureRequest.CONTROL_AWB_MODE_TWILIGHT;
        break;
      case "shade":   //MODE_SHADE = 8;
        nAWB = CaptureRequest.CONTROL_AWB_MODE_SHADE;
        break;
    } 
    m_CaptReqBuilder.set(CaptureRequest.CONTROL_AWB_MODE, nAWB);
  }

  /**
   * Among the AE target FPS ranges, picks the one with the smallest upper bound that is at least
   * 10, and ties keep the earlier range. For [7,7], [15,15], [15,30], [30,30], the upper bound 7
   * is skipped and [15,15] wins over [15,30], whose upper bound is 30. If no upper bound reaches
   * 10, the first range is returned; on CameraAccessException the result is null.
   */
  private Range<Integer> getRange(){
    try{
      CameraCharacteristics chars = m_CamManager.getCameraCharacteristics(m_sCamID);
      Range<Integer>[] ranges = chars.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);

      Range<Integer> result = null;
      for(Range<Integer> range : ranges){
        int upper = range.getUpper();
        if(upper >= 10){
          if(result == null || upper < result.getUpper().intValue()){
            result = range;
          }
        }
      }
      if(result == null){
        result = ranges[0];
      }
      return result;
    }
    catch(CameraAccessException e){
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Runs after the device opens and after every still capture. It builds a TEMPLATE_PREVIEW
   * request that targets only the texture surface and creates a session for it. Once configured,
   * it reads the brightness and tone-map data and applies settings through updatePreview.
   */
  protected void createCameraPreview(){
    try{
      m_CamOpt.setBeforePreview();

      SurfaceTexture obTexture = m_Texture.getSurfaceTexture();
      if(obTexture == null) throw new AssertionError();

      // The size is picked only once and then kept. Calls to setImageDesirableSize after the first
      // preview do not change it, and takeImage reuses it so the still image and the preview
      // buffer share one size.
      if(m_szOptimalImageSize == null){ //select properly from user size and ratio parms
        m_szOptimalImageSize = m_CamUtils.getSizeForImagesRange(m_nWmin, m_nWmax, m_rPrefRatio);
      }

      if(m_szOptimalImageSize == null) throw new AssertionError();
      int nDW = m_szOptimalImageSize.getWidth();
      int nDH = m_szOptimalImageSize.getHeight();
      // The texture buffer gets the same size as the still images, so the preview framing matches
      // the saved image.
      obTexture.setDefaultBufferSize(nDW,nDH);

      Surface obSurf = new Surface(obTexture);
      // A fresh builder is made each time, so settings made on the old one are lost unless
      // updatePreview writes them again.
      m_CaptReqBuilder = m_CamDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);

      int nRot0 = m_Activ.getWindowManager().getDefaultDisplay().getRotation();
      m_CamUtils.getSensorOrientation();

      int nNeedOrient = m_CamUtils.getImageOrientation(nRot0);
      m_CaptReqBuilder.set(CaptureRequest.JPEG_ORIENTATION, nNeedOrient);

      m_CaptReqBuilder.addTarget(obSurf);

      m_CamOpt.setCaptureBuilder(m_CaptReqBuilder);
      m_CamOpt.createTonemapChannels();

      // With a null handler, the session callbacks run on the calling thread's looper.
      m_CamDevice.createCaptureSession(Arrays.asList(obSurf), new CameraCaptureSession.StateCallback(){
        @Override
        public void onConfigured(CameraCaptureSession i_cameraCaptureSession) {
          // The device may be closed between the request and this callback.
          if(null == m_CamDevice) return;

          m_CamCaptureSes = i_cameraCaptureSession;
          m_CamOpt.setCaptureSession(m_CamCaptureSes);

          m_CamOpt.getBrightRange();
          m_CamOpt.createTonemapChannels(); //get optimal Tone Map Correction
          // Exposure and sensitivity ranges are read only when the contrast bar is enabled.
          if(m_Params.isEnbContrastBar())
            m_CamOpt.getExposureAndSensitiveRange();

          Log.d(m_sLog,"550: createCameraPreview - cameraCaptureSessions ");
          updatePreview();
        }

        @Override
        public void onConfigureFailed(CameraCaptureSession cameraCaptureSession){
          Toast.makeText(m_Context, "Configuration changed", Toast.LENGTH_SHORT).show();
        }
      }, null);
      }
    catch(CameraAccessException ex){
      Log.e(m_sLog,"561: createCameraPreview failed, ex=" + ex.getMessage());
      ex.printStackTrace();
    }
    catch(IllegalStateException ex){
      Log.e(m_sLog,"566: createCameraPreview failed, ex=" + ex.getMessage());
      ex.printStackTrace();
    }
  }

  /**
   * Takes the first id from the camera list and hands its characteristics to m_CamUtils and
   * m_CamOpt before opening it. m_StateCallback then continues with createCameraPreview.
   */
  public void openCamera(){
    if(m_CamManager==null) return;

    try {
      String sCamID = m_CamManager.getCameraIdList()[0]; //first camera in the list
      m_sCamID = sCamID;
      CameraCharacteristics obCamCharact =
       m_CamManager.getCameraCharacteristics(sCamID);

      m_CamUtils.setCamCharact(obCamCharact);
      m_CamUtils.getCamImageSizes();

      StreamConfigurationMap map = obCamCharact
        .get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
      if(map == null) throw new AssertionError();
      m_CamOpt.SetCharacteristics(obCamCharact);
      m_CamOpt.getBrightRange();
      m_szImageDimens = map.getOutputSizes(SurfaceTexture.class)[0];
      // With a null handler, the device state callback runs on the calling thread's looper.
      m_CamManager.openCamera(m_sCamID, m_StateCallback, null);

    }
    catch(CameraAccessException e){
      e.printStackTrace();
    }
  }


  /**
   * Writes the exposure, flash, brightness and white-balance state kept in m_CamOpt and in this
   * class into the newly built preview request.
   */
  protected void updatePreview(){
    if(m_CamDevice== null){
      Log.e(m_sLog, "607: updatePreview error, camDevice = null");
    }

    try {
      setAutoCorrection();
      m_CamOpt.setBrightnessPos(-1);   // the kept brightness and AWB go to the new request
      m_CamOpt.setWhiteBalanceVector(m_CamOpt.m_nAwbPos);
    }
    catch(IllegalStateException es){
      Log.e(m_sLog, "616: IllegalStateException, ES=" + es.getMessage());
      es.printStackTrace();
    }
    catch(Exception ex){
      Log.e(m_sLog, "621: CameraAccessException, ES=" + ex.getMessage());
      ex.printStackTrace();
    }
  }

  /**
   * Clearing the static device makes a later takeImage return early until openCamera runs again.
   */
  public void closeCamera(){
    if (null != m_CamDevice) {
      m_CamDevice.close();
      m_CamDevice = null;
    }
    if (null != m_ImgReader) {
      Log.d(m_sLog, "640: closeCamera - imageReader.close -> null ");
      m_ImgReader.close();
      m_ImgReader = null;
    }
  }

  /**
   * Restarts the background thread, then opens the camera at once if the texture already has a
   * surface; otherwise the listener opens it when the surface appears.
   */
  protected void onResume() { //for reopen Camera
    startBackgroundThread();
    if(m_Texture.isAvailable()){
      openCamera();
    } else {
      m_Texture.setSurfaceTextureListener(m_TextureListener);
    }
  }

  protected void onPause(){
    //ONLY for stop BACKGraund Thread
    stopBackgroundThread();
  }

  /**
   * With m_bUseExpo set, the sensitivity and exposure positions are applied with -1, the same
   * value updatePreview passes for brightness.
   */
  public void setAutoCorrection(){
    if(m_CamOpt.m_bUseExpo){
      m_CamOpt.setSensitivePos(-1);
      m_CamOpt.setExposurePos(-1);
    }
    m_CamOpt.restorePrevColors();

    if(m_bIsFlashON){
      m_CaptReqBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
      // Each set of CONTROL_AE_MODE replaces the previous one, so only the last value, ON, takes
      // effect: the torch lights only with AE mode ON (or OFF), the auto-flash modes ignore it.
      m_CaptReqBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
      m_CaptReqBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH_REDEYE);
      m_CaptReqBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
    } else {
      m_CaptReqBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
      // With AE mode OFF, the camera uses the exposure time, sensitivity and frame duration set in
      // the request instead of its auto-exposure routine.
      m_CaptReqBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_OFF);
    }
  }

  /**
   * The wanted state is recorded first, so even when the method returns early, the next
   * setAutoCorrection applies it. When a preview is running, the change goes straight into the
   * preview builder and is resent as the repeating request. m_bWaitFlash is true only while this
   * method runs.
   */
  public void setFlashLight(boolean i_bON) {
    m_bWaitFlash = true; //wait flash ON workSET
    m_bIsFlashON = i_bON; //ON=true, OFF=false
    if (!m_bIsFlashMode) return;//if HW not support flash
    if(m_CaptReqBuilder == null) return; //if not Created Camera
    if(m_CamCaptureSes == null) return; //if not Created Capture Session

    try{
      if(i_bON) {
        m_CaptReqBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
        m_CaptReqBuilder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, 1);
        // As in setAutoCorrection, only the last CONTROL_AE_MODE written, ON, is sent with the
        // repeating request, so the torch flash mode applies.
        m_CaptReqBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
        m_CaptReqBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH_REDEYE);
        m_CaptReqBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
        m_CamCaptureSes.setRepeatingRequest(m_CaptReqBuilder.build(), null, null);
        Log.d(m_sLog,"701C: Camera Flash ON");
      } else {
        // Exposure compensation is set to 1 in both branches, so turning the flash off does not
        // reset it.
        m_CaptReqBuilder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, 1);
        m_CaptReqBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
        m_CaptReqBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_OFF);
        m_CamCaptureSes.setRepeatingRequest(m_CaptReqBuilder.build(), null, null);
        Log.d(m_sLog, "709C: Camera Flash OFF");
      }
    } catch (Exception ex) {
      m_bWaitFlash = false;
      Log.e(m_sLog, "738: Camera Flash ON failed, EX="+ex.getMessage());
    }
	   m_bWaitFlash = false;
     Log.d(m_sLog, "741: FlashLight = "+i_bON);
  }

  /**
   * Sleeps in 50 ms steps and stops early once m_bWaitImage is cleared. The step count is
   * round(i_nMaxMsec / 50 + 0.5): 1000 gives 20.5, which rounds to 21 steps (up to 1050 ms), and 0
   * still gives one step. It returns true only when the image was saved in time.
   */
  public boolean waitEvent(int i_nMaxMsec){
	  boolean bOK = false;
	  int nStepMsec = 50;
	  float rSteps   = (float) i_nMaxMsec / nStepMsec +0.5f;

	  try{
		  int nSteps = Math.round(rSteps);
      int nDelayMsec = 0;
		  for(int nt = 0; nt<nSteps; nt++){
			  TimeUnit.MILLISECONDS.sleep(nStepMsec);
			  nDelayMsec += nStepMsec;
		    if(!m_bWaitImage) break; //m_bWaitImage is reset when the image is saved
		  }
		  // An interrupted sleep jumps to the catch and leaves bOK false.
		  bOK = !m_bWaitImage;
  		Log.d(m_sLog, "761: Picture Saved in [ms] = "+nDelayMsec+" from ms "+i_nMaxMsec);
	  }
	  catch(Exception ex){
      Log.e(m_sLog, "765: Timeout "+i_nMaxMsec+" sec Failed."+
        "ex="+ex.getMessage());
		  ex.printStackTrace();
    }
  	return bOK;
  }


  public boolean isContrastAndRGB(){
    // Reports the tone-map flag kept by m_CamOpt.
    return m_CamOpt.m_bIsToneMap;
  }

  /**
   * Stores the width bounds and ratio that createCameraPreview passes to getSizeForImagesRange.
   */
  public void setImageDesirableSize(int i_nWmin, int i_nWmax, float i_rPrefRatio){
    m_nWmin = i_nWmin;
    m_nWmax = i_nWmax;
    m_rPrefRatio = i_rPrefRatio;
  }

}
