/*
 * Runs a two-shot capture on a background thread and builds a red-filtered image from it. It takes
 * a UV photo, switches the UV lamp off, takes an HPHT photo, optionally sharpens and
 * median-smooths the images, overlays the HPHT image on the UV image as red, and saves the result.
 * startSerialProcess builds the three file paths from one prefix, ID and suffix set, then starts
 * the worker. cameraBackground drives the steps, posting every camera, lamp and view action to
 * m_CameraHandler on the main looper and blocking on the camera's wait flag between shots. The
 * final DTR_SEND_RESULTS message hands the serial ID to the activity and opens the result screen.
 */
package com.example.diatrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.ogivitlib3.OgiAppUtils;
import com.example.ogivitlib3.OgiCamera2;
import com.example.ogivitlib3.OgiFileUtils;
import com.example.ogivitlib3.OgiImageParams;
import com.example.ogivitlib3.OgiStoreParams;
import com.example.ogivitlib3.OgiUsbMotor;
import com.example.ogivitlib3.ThrSharpImage;
import com.example.ogivitlib3.VitBmpUtils;
import com.example.ogivitlib3.VitSmoothImage;

/** Takes serial snapshots (UV and HPHT) and saves the images.
 *  The HPHT image is added to the UV image as red (red filtering).
 */

public class ThrSerialCam2 {
    String m_sLog = "VLG-ThrCam2";
         //  sequence of Callback Ids
          public static final int DTR_NONE = 200;   //without processing
    /**
     * These codes travel in Message.arg1 from the worker thread to m_CameraHandler, which switches
     * on them to run the matching step on the main thread.
     */
    final public static int DTR_UV_OFF = 201;   //switch OFF UV lamp
    final public static int DTR_SEND_RESULTS = 202;   //send message to Result
    final public static int DTR_CAM_UV = 210;   //photo with UV
    final public static int DTR_CAM_HPHT = 211;   //photo with HPHT
    final public static int DTR_CAM_FILTERED = 212; //take photo filtered
    final public static int DTR_SHARP_UV = 220; //sharp UV image
    /**
     * Static, so it is shared by every instance. It is set on the main thread before the worker
     * starts and cleared by m_CameraThread once cameraBackground returns, whether the sequence
     * completes or stops early.
     */
    public static boolean m_bThreadActive = false;

    // Get Objects from Activity

    MainCamera2 m_Activ = null;
    OgiAppUtils m_AU = null;
    OgiFileUtils  m_FU = null;
    OgiUsbMotor m_UsbMotor = null;
    OgiCamera2 m_CamPhoto = null;
    OgiStoreParams m_Params = null;
    OgiImageParams m_ImgParam = null;
    VitBmpUtils m_BmpBase = null;
    /**
     * Holds the HPHT image; its RGBA buffer is what gets added as red into m_BmpBase.
     */
    VitBmpUtils m_BmpToAdd = null;
    /**
     * One smoother per image, so smoothing the UV image never shares a source buffer with the HPHT
     * image.
     */
    VitSmoothImage m_SmthUV = null;
    VitSmoothImage m_SmthHPHT = null;
    ThrSharpImage m_ThrSharp = null;

    ImageView m_ImgLight = null;
    ImageView m_ImgUV = null;
    TextView m_TextProgress = null;
    LinearLayout m_BoxControlCam = null;

    String m_sDataDir = "";
    String m_sSerialPrefix = "Auto";
    String m_sSerialID = "TestID";
    String m_sImgUvName = "";
    String m_sImgHphtName = "";
    String m_sImgFilteredName = "";
    String m_sImgUvPath = "";
    String m_sImgHphtPath = "";
    String m_sImgFilteredPath = "";
    String m_sTimeRest = "0";
    String m_sMsgForUser = "";   //message shown to user

    int m_nWaitUvWarmSec = 5;
    boolean m_bUseLed = false;
    /**
     * True only while the images are loaded, smoothed and merged in cameraBackground.
     */
    boolean m_bRedFiltering = false;

    //.......... dynamical Objects
    private Runnable m_CameraThread = new Runnable() {
        public void run() {
            // The flag is cleared only here, after the whole sequence, so isProcessing stays true
            // through both shots and the filtering.
            cameraBackground();
            m_bThreadActive = false;
        }
    };

    // ================= Constructor =============================

    public ThrSerialCam2(MainCamera2 i_Activ) {
        m_Activ = i_Activ;
        m_AU = m_Activ.m_AU;
        m_FU = m_Activ.m_FU;
        m_CamPhoto = m_Activ.m_Camera2;
        m_UsbMotor = m_Activ.m_UsbMotor;
        m_ImgLight = m_Activ.m_ImgLight;
        m_ImgUV = m_Activ.m_ImgUV;
        m_TextProgress = m_Activ.m_TextProgress;
        m_BoxControlCam = m_Activ.m_BoxControlCam;
        m_sDataDir = m_FU.getDataDir();
        m_BmpBase = new VitBmpUtils(m_Activ, m_sDataDir);
        m_BmpToAdd = new VitBmpUtils(m_Activ, m_sDataDir);
        m_Params = m_Activ.m_Params;
        m_bUseLed = m_Params.isUseUsbLeds();
        m_ImgParam = m_Activ.m_ImgParam;
        m_SmthUV = new VitSmoothImage(m_sDataDir);
        m_SmthHPHT = new VitSmoothImage(m_sDataDir);
        m_ThrSharp = new ThrSharpImage(m_Activ, m_ImgParam);
        // No image view is passed, so sharpening progress appears only in the progress text.
        m_ThrSharp.setImageView(null, m_TextProgress);
    } //  ================= Constructor =============================

    public void startSerialProcess() {
        // Set before the thread starts, so isProcessing reports true as soon as this method
        // returns.
        m_bThreadActive = true;
        m_sDataDir = m_FU.getDataDir();
        m_BoxControlCam.setVisibility(View.INVISIBLE);
        m_TextProgress.setVisibility(View.VISIBLE);
        m_TextProgress.setText("Start Scanning");

        // Reloaded on every scan, so changed settings take effect without recreating this object.
        m_Params.loadUserParams();
        m_nWaitUvWarmSec = m_Params.m_nScanTimeSec;
        m_sSerialPrefix = m_FU.getSerialPrefix();
        m_sSerialID = m_FU.getTemporaryID();
        String sUvSuffix = m_FU.getSerialSuffix(OgiFileUtils.ITEM_UV);        // UV image
        String sHphtSuffix = m_FU.getSerialSuffix(OgiFileUtils.ITEM_HPHT);      // HPHT image
        String sFilteredSuffix = m_FU.getSerialSuffix(OgiFileUtils.ITEM_FILTERED);              // filtered image
        // Paths are used for capture and bitmap loading, and names for smoothing and sharpening.
        // Both come from the same prefix, ID and suffix, so each name and its path refer to the
        // same file.
        m_sImgUvPath = m_FU.getSerialFilePath(m_sSerialPrefix, m_sSerialID, sUvSuffix);
        m_sImgHphtPath = m_FU.getSerialFilePath(m_sSerialPrefix, m_sSerialID, sHphtSuffix);
        m_sImgFilteredPath = m_FU.getSerialFilePath(m_sSerialPrefix, m_sSerialID, sFilteredSuffix);
        m_sImgUvName = m_FU.getSerialFileName(m_sSerialPrefix, m_sSerialID, sUvSuffix);
        m_sImgHphtName = m_FU.getSerialFileName(m_sSerialPrefix, m_sSerialID, sHphtSuffix);
        m_sImgFilteredName = m_FU.getSerialFileName(m_sSerialPrefix, m_sSerialID, sFilteredSuffix);
        Thread obThrAll = new Thread(null, m_CameraThread, "take Camera Serial Images");
        obThrAll.start();
    } // startSerialProcess ===========================


    //%%%%%%%%%%%%%%%%%%%%%% Big Block of Camera Control %%%%%%%%%%%%%%%%%%%%%%%%%%%

    /** A failed capture: UV off with its flag, as after a scan, and the camera controls back. */
    private Runnable m_ScanFailed = new Runnable() {
        public void run() {
            m_Activ.m_bUvON = false;
            m_Activ.setUsbUv(false);
            m_BoxControlCam.setVisibility(View.VISIBLE);
        }
    };

     /** Start Process in Separate Thread */

    public void cameraBackground() {
        // Per-shot timeout: each waitEvent below gives up after this many milliseconds.
        int nWaitCamMs = m_Params.m_nCameraWaitMs;
        int nPauseUsb = m_Params.m_nWaitUvSwitchMs;

        //..................... get UV Image ....................................

        m_sMsgForUser = "Get UV Image";
        m_AU.showMessageOnActivity(m_TextProgress, "Get UV Image");

        Message msgTakeImageUV = new Message();
        msgTakeImageUV.arg1 = DTR_CAM_UV;
        // Set before the main thread starts the capture, so the wait cannot end before it began.
        m_CamPhoto.m_bWaitImage = true;
        m_CameraHandler.sendMessage(msgTakeImageUV);
        // On timeout the method returns without DTR_SEND_RESULTS, so no result is sent:
        // m_ScanFailed ends the scan on the screen, and the message stays.
        boolean bWait = m_CamPhoto.waitEvent(nWaitCamMs);
        if (!bWait) {   //Camera not responded
            m_sMsgForUser = "Cannot take UV Image";
            m_AU.showMessageOnActivity(m_TextProgress, "Cannot take UV Image");
            m_CameraHandler.post(m_ScanFailed);
            return;
        }
        // The last image is remembered only after the UV shot has arrived.
        m_Params.m_sLastImage = m_sImgUvName;
        m_Params.updateUserParams();   // save remembered Last Image
        //............ Get HPHT Image ....................................

        m_sMsgForUser = "Get HPHT Image";
        m_AU.showMessageOnActivity(m_TextProgress, "Get HPHT Image");
        // Exposure settings for HPHT are changed before the lamp goes off. Contrast is touched
        // only when the contrast bar is enabled.
        m_CamPhoto.m_CamOpt.setBrightnessPos(m_ImgParam.m_nBrightHPHT);
        if(m_Params.isEnbContrastBar())
            m_CamPhoto.m_CamOpt.setContrastPos(m_ImgParam.m_nContrastHPHT);
        OgiAppUtils.waitPauseMsec(20);

        Message msgUvOFF = new Message();
        msgUvOFF.arg1 = DTR_UV_OFF;
        m_CameraHandler.sendMessage(msgUvOFF);
        // The lamp-off message is handled on the main thread, and this pause gives the lamp time
        // to go dark before the HPHT shot is requested.
        OgiAppUtils.waitPauseMsec(m_Params.m_nUvToHphtMsec); //waits before HPHT

        Message msgTakeHPHT = new Message();
        msgTakeHPHT.arg1 = DTR_CAM_HPHT;
        // Armed again before sending, for the same reason as the UV shot.
        m_CamPhoto.m_bWaitImage = true;
        m_CameraHandler.sendMessage(msgTakeHPHT);
        if (!m_CamPhoto.waitEvent(nWaitCamMs)) {   //Camera not responded
            m_sMsgForUser = "Cannot take HPHT Image";
            m_AU.showMessageOnActivity(m_TextProgress, "Cannot take HPHT Image");
            m_CameraHandler.post(m_ScanFailed);
            return;
        }
        //------- sharpening UV Image before Red filtering- if necessary ---
        int nSharpPos = m_ImgParam.m_nImgSharp;
        if(nSharpPos > m_ImgParam.m_nMinSharpPos) {
            m_sMsgForUser = "Sharpening UV Image";
            m_AU.showMessageOnActivity(m_TextProgress, "Sharpening UV Image");
            Message msgSharp = new Message();
            msgSharp.arg1 = DTR_SHARP_UV;
            m_CameraHandler.sendMessage(msgSharp);
            // Sharpening reads and writes the same UV name, so the worker pauses and then waits
            // for it. This keeps the bitmap loaded below from being read before sharpening
            // finishes.
            OgiAppUtils.waitPauseMsec(500);
            m_ThrSharp.waitSharpResult(1000); // 1000 msec
        }
        //----------- Red Filtering ----------------------------------------

        m_bRedFiltering = true;
        if(m_Params.isEnbMedianSmoothing())
            m_sMsgForUser = "Smoothing of Images";
        else
            m_sMsgForUser = "Applying Red Filter";
        m_AU.showMessageOnActivity(m_TextProgress, m_sMsgForUser);
        // Configured pause before the saved files are read back.
        OgiAppUtils.waitPauseMsec(m_Params.m_nLoadImageToItemMs);

        boolean bLoadUV  = m_BmpBase.loadImageToBMP(m_sImgUvPath);
        boolean bAddHPHT = m_BmpToAdd.loadImageToBMP(m_sImgHphtPath);
        // Both images must load. If either fails, no filtered file is written, but the sequence
        // still reaches DTR_SEND_RESULTS.
        if(bLoadUV && bAddHPHT) {
            if(m_Params.isEnbMedianSmoothing()) {
                m_SmthUV.setImageSour(m_BmpBase.m_BMP);
                m_SmthUV.smoothPixelBufToRgb();
                // The smoothed image is written under the UV name, and the next load reads it back
                // from the path, so m_BmpBase then holds the smoothed pixels.
                m_SmthUV.createSmoothedImage(m_sImgUvName, VitSmoothImage.SMTH_MEDIAN);
                OgiAppUtils.waitPauseMsec(100);
                m_BmpBase.loadImageToBMP(m_sImgUvPath);
                m_SmthHPHT.setImageSour(m_BmpToAdd.m_BMP);
                m_SmthHPHT.smoothPixelBufToRgb();
                m_SmthHPHT.createSmoothedImage(m_sImgHphtName, VitSmoothImage.SMTH_MEDIAN);
                // Same reload for HPHT, so m_BmpToAdd.m_BmpRgba reflects the smoothed image before
                // the merge.
                m_BmpToAdd.loadImageToBMP(m_sImgHphtPath);
                m_sMsgForUser = "Applying Red Filter";
                m_AU.showMessageOnActivity(m_TextProgress, "Applying Red Filter");
            }

            int nRedLevel = m_Params.m_nRedLevel;
            // The HPHT image is placed at offset 0,0 of the UV image, with m_nRedLevel passed as
            // the red level.
            m_BmpBase.addBitmapAsRed(m_BmpToAdd.m_BmpRgba, 0, 0, nRedLevel);
            m_BmpBase.saveImage(m_sImgFilteredPath);
            OgiAppUtils.waitPauseMsec(nPauseUsb);
       }
       else {
                m_sMsgForUser = "Cannot apply Red Filter";
                m_AU.showMessageOnActivity(m_TextProgress, "Cannot apply Red Filter");
        }
        // Cleared on both the success and the load-failure paths.
        m_bRedFiltering = false;
        OgiAppUtils.waitPauseMsec(100);
        Message msgResult = new Message();
        msgResult.arg1 = DTR_SEND_RESULTS;
        // Sent after a failed filter as well; only camera timeouts skip the result screen.
        m_CameraHandler.sendMessage(msgResult);
    } // cameraBackground ----------------------------------------------------------

    /**
     * Bound to the main looper, so camera calls, lamp switching and view changes requested by the
     * worker all run on the UI thread in the order sent.
     */
    Handler m_CameraHandler = new Handler(Looper.getMainLooper())
    {   public void handleMessage(Message i_sMsg) {
            switch(i_sMsg.arg1) {
                case DTR_CAM_UV: {
                    m_CamPhoto.takeImage(m_sImgUvPath);
                    break;
                }
                case DTR_CAM_HPHT: {
                    m_CamPhoto.takeImage(m_sImgHphtPath);
                    break;
                }
                case DTR_SHARP_UV: {
                    // Checks the sharpness setting again at handling time. Source and target are
                    // the same UV name.
                    if (m_ImgParam.m_nImgSharp > m_ImgParam.m_nMinSharpPos) {
                        m_ThrSharp.startSharpProcess(m_sImgUvName, m_sImgUvName, VitSmoothImage.SMTH_SHARP);
                    }
                    break;
                }
                case DTR_CAM_FILTERED: {
                    break;
                }
                case DTR_UV_OFF: {
                    // Switches the lamp off on the device and shows the inactive icon, keeping the
                    // icon in step with the lamp.
                    m_UsbMotor.switchUsbUV(false);
                    m_ImgUV.setImageResource(R.drawable.uv_inactive);
                    break;
                    }
                case  DTR_SEND_RESULTS: {
                    // The ID is stored before the result screen is opened, so that screen can read
                    // the current item.
                    m_Activ.m_sLastItemID = m_sSerialID;
                    m_BoxControlCam.setVisibility(View.VISIBLE);   //show again

                    m_Activ.sendToResultActivity();
                    break;
                    }
            } //switch
        } // handleMessage
    };//  Handler

    /**
     * Static, so other code can check whether a serial capture is running without holding an
     * instance.
     */
    public static boolean isProcessing() {
        return m_bThreadActive;
    }



} //public class ThrSerialCam2 ---------------------------------------------------
