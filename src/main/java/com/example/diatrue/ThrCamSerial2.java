/*
 * Runs one scan that produces a filtered image from two camera captures and then opens the result
 * screen. startSerialProcess hides the camera controls, reloads user params, builds every file
 * name and path from the serial prefix, the temporary ID and the per-item suffixes, and starts a
 * worker running cameraBackground. The worker captures a UV image, turns the UV lamp off and
 * captures an HPHT image. It can then sharpen and smooth the UV image, blends the HPHT image into
 * it as red, and saves the result along with a resized icon. Each camera, USB and view action goes
 * as an arg1 code to m_CameraHandler on the main looper. The worker paces those actions with
 * capture waits or fixed pauses.
 */
package com.example.diatrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.ogivitlib3.OgiAppUtils;
import com.example.ogivitlib3.OgiFileUtils;
import com.example.ogivitlib3.OgiImageParams;
import com.example.ogivitlib3.OgiStoreParams;
import com.example.ogivitlib3.OgiUsbMotor;
import com.example.ogivitlib3.ThrSharpImage;
import com.example.ogivitlib3.VitBmpUtils;
import com.example.ogivitlib3.VitCameraImage;
import com.example.ogivitlib3.VitSmoothImage;

public class ThrCamSerial2 {
  String            m_sLog       = "VLG-ThrCam2";
  MainActivity      m_Activ      = null;
  OgiAppUtils       m_AU         = null;
  OgiFileUtils      m_FU         = null;
  OgiUsbMotor       m_UsbMotor   = null;
  VitCameraImage    m_CamPhoto   = null;
  OgiStoreParams    m_Params     = null ;
  OgiImageParams    m_ImgParam   = null ;
  VitBmpUtils       m_BmpBase    = null;
  VitBmpUtils       m_BmpToAdd   = null;
  VitSmoothImage    m_SmthUV     = null;
  ThrSharpImage     m_ThrSharp   = null;
  ImageView         m_ImgLight   = null;
  ImageView         m_ImgUV      = null;
  ProgressBar       m_ProgBar    = null;
  TextView          m_TextProgress = null;
  LinearLayout      m_BoxControlCam = null;

  /**
   * Read again at each scan start, so a data-directory change takes effect on the next scan.
   */
  String m_sDataDir                = "" ;
  String m_sSerialPrefix           = "Auto"  ;
  String m_sSerialID               = "TestID" ;
  String m_sImgUvName              = "" ;
  String m_sImgHphtName            = "" ;
  String m_sImgFilteredName        = "" ;
  String m_sImgUvPath              = "" ;
  String m_sImgHphtPath            = "" ;
  String m_sImgFilteredPath        = "" ;
  String m_sTimeRest               = "0";
  /**
   * Holds the last progress text the worker showed in m_TextProgress.
   */
  String m_sMsgForUser             = ""  ;
  String m_sIconSerial             = "";
  String m_sImgIconPath            = "";
  int    m_nWaitUvWarmSec          = 5;
  boolean     m_bUseLed            = false;
  /**
   * True from the start of the filter stage until the filtered image is saved, or until the load
   * fails. Both branches clear it.
   */
  boolean     m_bRedFiltering      = false ;
  /**
   * Codes carried in Message.arg1 and dispatched by m_CameraHandler.
   */
  public static final int DTR_NONE = 100;
  public static final int DTR_UV_OFF = 101;
  public static final int DTR_SEND_RESULTS = 102;
  public static final int DTR_CAM_UV = 110;
  public static final int DTR_CAM_HPHT     = 111;
  public static final int DTR_CAM_FILTERED = 112;
  public static final int DTR_SHARP_UV = 120;
  /**
   * Static, so it is shared by every instance. isProcessing reports a scan from any of them.
   */
  public static       boolean   m_bThreadActive = false ;

  public ThrCamSerial2(MainActivity   i_Activ) {
    m_Activ         = i_Activ ;
    m_AU            = i_Activ.m_AU ;
    m_FU            = m_Activ.m_FU ;
    m_CamPhoto      = m_Activ.m_CamImage ;
    m_UsbMotor      = m_Activ.m_UsbMotor ;
    m_ImgLight      = m_Activ.m_ImgLight;
    m_ImgUV         = m_Activ.m_ImgUV;
    m_ProgBar       = m_Activ.m_ProgBar ;
    m_TextProgress  = m_Activ.m_TextProgress ;
    m_BoxControlCam = m_Activ.m_BoxControlCam;
    m_sDataDir      = m_FU.getDataDir() ;
    m_BmpBase       = new VitBmpUtils(i_Activ, m_sDataDir) ;
    m_BmpToAdd      = new VitBmpUtils(i_Activ, m_sDataDir) ;
    m_Params        = i_Activ.m_Params  ;
    m_bUseLed       = m_Params.isUseUsbLeds() ;
    m_ImgParam      = m_Activ.m_ImgParam ;
    m_SmthUV        = new VitSmoothImage(m_sDataDir) ;
    m_ThrSharp      = new ThrSharpImage(i_Activ, m_ImgParam) ;
    // The sharpening helper gets no image view and reports its progress through the text view
    // only.
    m_ThrSharp.setImageView(null, m_TextProgress)  ;
  }

  public void startSerialProcess()  {
    // Raised before the thread starts, so isProcessing is already true when this method returns.
    m_bThreadActive = true  ;
    m_sDataDir      = m_FU.getDataDir() ;
    // Hide camera controls while scanning
    m_BoxControlCam.setVisibility(View.INVISIBLE)  ;
    m_TextProgress.setVisibility(View.VISIBLE) ;
    m_TextProgress.setText("Start Scanning")   ;
    // Params are reloaded on every scan so that settings changed since the last scan apply.
    m_Params.loadUserParams() ;
    m_nWaitUvWarmSec = m_Params.m_nScanTimeSec  ;
    m_sSerialPrefix  = m_FU.getSerialPrefix() ;
    m_sSerialID      = m_FU.getTemporaryID() ;

    String sSufUV    = m_FU.getSerialSuffix(OgiFileUtils.ITEM_UV) ;
    String sSufHPHT  = m_FU.getSerialSuffix(OgiFileUtils.ITEM_HPHT) ;
    String sSufFiltered = m_FU.getSerialSuffix(OgiFileUtils.ITEM_FILTERED) ;

    m_sImgUvPath     = m_FU.getSerialFilePath(m_sSerialPrefix, m_sSerialID, sSufUV) ;
    m_sImgHphtPath   = m_FU.getSerialFilePath(m_sSerialPrefix, m_sSerialID, sSufHPHT) ;
    m_sImgFilteredPath  = m_FU.getSerialFilePath(m_sSerialPrefix, m_sSerialID, sSufFiltered) ;

    // Bare names, not paths, go to the sharpening and smoothing steps. Their output is read back
    // through the matching path.
    m_sImgUvName        = m_FU.getSerialFileName(m_sSerialPrefix, m_sSerialID, sSufUV) ;
    m_sImgHphtName      = m_FU.getSerialFileName(m_sSerialPrefix, m_sSerialID, sSufHPHT) ;
    m_sImgFilteredName  = m_FU.getSerialFileName(m_sSerialPrefix, m_sSerialID, sSufFiltered) ;

    m_sIconSerial    = m_FU.getIconSerialPrefix() ;
    // The icon shares the scan's ID and filtered suffix and differs only by its prefix.
    m_sImgIconPath   = m_FU.getSerialFilePath(m_sIconSerial, m_sSerialID, sSufFiltered) ;

    Thread   obThrAll = new Thread(null, m_CameraThread, "take Camera Serial Images");
    obThrAll.start();
  }


  private Runnable m_CameraThread = new Runnable() {
    public void run() {
      cameraBackground() ;
      m_bThreadActive = false ;
    }
  };

  /** A failed capture: UV off as after a scan, contrast flag cleared and the camera controls back. */
  private Runnable m_ScanFailed = new Runnable() {
    public void run() {
      m_Activ.m_bUvON = false ;
      m_Activ.setUsbUv1(false) ;
      m_CamPhoto.m_bEnbContrast = false ;
      m_BoxControlCam.setVisibility(View.VISIBLE) ;
    }
  };

  /**
   * If a capture times out, this returns without sending DTR_SEND_RESULTS: m_ScanFailed ends the
   * scan on the screen, and the message stays.
   */
  public void cameraBackground() {
    int nWaitCamMs = m_Params.m_nCameraWaitMs ;
    int nPauseUsb  = m_Params.m_nWaitUvSwitchMs ;

    m_sMsgForUser = "Get UV Image" ;
    m_AU.showMessageOnActivity(m_TextProgress, m_sMsgForUser) ;

    // Take UV Image
    m_CamPhoto.m_bEnbContrast = false ;
    Message msgTakeImageUV = new Message ();
    msgTakeImageUV.arg1 = DTR_CAM_UV;
    // Set before the main thread starts each capture, so the wait cannot end before it began.
    m_CamPhoto.m_bCapturing = true ;
    m_CameraHandler.sendMessage(msgTakeImageUV);
    // A false result is treated as a failed capture and takes the early-return path.
    boolean bWait = m_CamPhoto.waitCaptured(nWaitCamMs ) ;
    if (bWait == false) {
      m_sMsgForUser = "Cannot take UV Image" ;
      m_AU.showMessageOnActivity(m_TextProgress, m_sMsgForUser) ;
      m_CameraHandler.post(m_ScanFailed) ;
      return;
    }

    // Remember last image name
    m_Params.m_sLastImage = m_sImgUvName ;
    m_Params.updateUserParams()  ;

    // Take HPHT Image
    m_sMsgForUser = "Get HPHT Image" ;
    m_AU.showMessageOnActivity(m_TextProgress, m_sMsgForUser) ;

    // When the contrast bar is disabled, m_bEnbContrast stays false from the UV step.
    if (m_Params.isEnbContrastBar()) {
      m_CamPhoto.m_bEnbContrast = true ;
      m_CamPhoto.setContrast(m_ImgParam.m_nContrastHPHT) ;
    }
    OgiAppUtils.waitPauseMsec(100)  ;
    // Turn OFF UV Light
    Message msgAction = new Message ();
    msgAction.arg1 = DTR_UV_OFF;
    m_CameraHandler.sendMessage(msgAction);
    // The worker waits m_nUvToHphtMsec after the lamp-off request so that the HPHT capture is sent
    // only after that switch.
    OgiAppUtils.waitPauseMsec(m_Params.m_nUvToHphtMsec ) ;


    Message msgTakeHPHT = new Message ();
    msgTakeHPHT.arg1 = DTR_CAM_HPHT;
    m_CamPhoto.m_bCapturing = true ;
    m_CameraHandler.sendMessage(msgTakeHPHT);
    bWait = m_CamPhoto.waitCaptured(nWaitCamMs);
    if (bWait == false) {
      m_sMsgForUser = "Cannot take HPHT Image" ;
      m_AU.showMessageOnActivity(m_TextProgress, m_sMsgForUser) ;
      m_CameraHandler.post(m_ScanFailed) ;
      return;
    }

    // perform sharpness
    int nSharpPos = m_ImgParam.m_nImgSharp ;
    // The handler checks the same condition again before sharpening. Sharpening overwrites the UV
    // file under its own name, so the UV image loaded below is the sharpened one.
    if (nSharpPos > m_ImgParam.m_nMinSharpPos) {
      m_sMsgForUser = "Sharpening UV Image";
      m_AU.showMessageOnActivity(m_TextProgress, m_sMsgForUser);
      Message msgSharp = new Message ();
      msgSharp.arg1 = DTR_SHARP_UV ;
      m_CameraHandler.sendMessage(msgSharp);
      OgiAppUtils.waitPauseMsec(500) ;
      // The result isn't checked, so the scan goes on whether or not sharpening finished within
      // the wait.
      m_ThrSharp.waitSharpResult(1200)  ;
    }

    m_bRedFiltering = true ;
    if (m_Params.isEnbMedianSmoothing()) {
      m_sMsgForUser = "Smoothing of Image";
    }
    else {
      m_sMsgForUser = "Applying Red Filter";
    }
    m_AU.showMessageOnActivity(m_TextProgress, m_sMsgForUser);
    OgiAppUtils.waitPauseMsec(m_Params.m_nLoadImageToItemMs)  ;

    // Both images must load for the blend. If either fails, the else branch runs.
    boolean bLoadUV  = m_BmpBase.loadImageToBMP(m_sImgUvPath)  ;
    boolean bAddHPHT = m_BmpToAdd.loadImageToBMP(m_sImgHphtPath) ;

    if ((bLoadUV == true) && (bAddHPHT == true)) {
      // Apply smoothing to UV pixel buffer
      if (m_Params.isEnbMedianSmoothing()) {
        // The smoothed image is written under the UV name. Reloading m_sImgUvPath below therefore
        // puts the smoothed pixels into m_BmpBase before the red blend.
        m_SmthUV.setImageSour(m_BmpBase.m_BMP);
        m_SmthUV.smoothPixelBufToRgb();
        m_SmthUV.createSmoothedImage(m_sImgUvName, VitSmoothImage.SMTH_MEDIAN);
        OgiAppUtils.waitPauseMsec(200);
        // Reload smoothed image and add RED
        m_BmpBase.loadImageToBMP(m_sImgUvPath);
        m_sMsgForUser = "Applying Red Filter";
        m_AU.showMessageOnActivity(m_TextProgress, m_sMsgForUser);
      }

     int nRedLevel = m_Params.m_nRedLevel ;
      // Adds the HPHT RGBA bitmap into the UV bitmap as red at offset 0,0, scaled by the user's
      // red level.
      m_BmpBase.addBitmapAsRed(m_BmpToAdd.m_BmpRgba, 0, 0, nRedLevel) ;

      m_BmpBase.saveImage(m_sImgFilteredPath);
      OgiAppUtils.waitPauseMsec(nPauseUsb) ;

      m_bRedFiltering = false   ;
      // The saved filtered image is reloaded and resized to the icon width, with -1 given for the
      // other dimension, then written to the icon path.
      m_BmpBase.loadImageToBMP(m_sImgFilteredPath);
      m_BmpBase.resizeBitmap(OgiFileUtils.m_nIconWidth, -1,  false);
      m_BmpBase.saveImage(m_sImgIconPath);

      OgiAppUtils.waitPauseMsec(200) ;
    }
    else {
      m_sMsgForUser = "Cannot apply Red Filter";
      m_AU.showMessageOnActivity(m_TextProgress, m_sMsgForUser);
      m_bRedFiltering = false ;
      OgiAppUtils.waitPauseMsec(100) ;
      // Unlike a capture timeout, a load failure still opens the result screen, though this run
      // saved no filtered image.
      Message msgReally = new Message ();
      msgReally.arg1 = DTR_SEND_RESULTS;
      m_CameraHandler.sendMessage(msgReally);
      return ;
    }

    // Send results
    Message msgReally = new Message ();
    msgReally.arg1 = DTR_SEND_RESULTS;
    m_CameraHandler.sendMessage(msgReally);
  }

  /**
   * Every arg1 code runs here on the UI thread, in the order the worker sent it.
   */
  Handler m_CameraHandler = new Handler(Looper.getMainLooper()) {
    public void handleMessage(Message msg) {
      int nCode  = msg.arg1;
      switch (nCode) {
        case DTR_CAM_UV:
          m_CamPhoto.takeImage(m_sImgUvPath);
          break;

        case DTR_CAM_HPHT:
          // White balance is switched to "auto" before the HPHT capture only.
          m_CamPhoto.m_ImageCorr.setModeAWB("auto") ;
          m_CamPhoto.takeImage(m_sImgHphtPath);
          break;

         case DTR_SHARP_UV:
           int nSharpPos = m_ImgParam.m_nImgSharp ;
           if (nSharpPos > m_ImgParam.m_nMinSharpPos) {
             // Source and target are the same name, so the sharpened image replaces the UV file.
             m_ThrSharp.startSharpProcess(m_sImgUvName, m_sImgUvName, VitSmoothImage.SMTH_SHARP);
           }
           break;
        case DTR_CAM_FILTERED:
          break;

        case DTR_UV_OFF:
          // Turns the USB UV output off and shows the inactive UV icon.
          m_UsbMotor.switchUsbUV(false) ;
          m_ImgUV.setImageResource(R.drawable.uv_inactive) ;
          break;

        case DTR_SEND_RESULTS:
          // Progress text, controls and the contrast flag are restored before the result activity opens.
          m_Activ.m_sLastItemID = m_sSerialID ;
          m_TextProgress.setVisibility(View.INVISIBLE);
          m_BoxControlCam.setVisibility(View.VISIBLE);
          m_CamPhoto.m_bEnbContrast = false ;
          m_Activ.sendToResultActivity()   ;
          break;
     }
    }
  };

  /**
   * True from startSerialProcess until the worker's cameraBackground returns, on success and on
   * early returns alike.
   */
  public static boolean isProcessing() {
    return (m_bThreadActive) ;
  }

}  // end ThrCamSerial2
