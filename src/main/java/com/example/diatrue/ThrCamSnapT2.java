/*
 * Takes one camera snapshot for the test activity and makes an icon from it. startSnapProcess
 * builds the snapshot and icon paths from a temporary ID and serial names, shows the progress
 * text, and starts a worker thread. The worker posts a capture request to a main-looper handler
 * and blocks until the camera reports the capture or the wait ends. It then loads the saved file,
 * scales it to icon width and saves the icon. Last, it posts a message that hides the progress
 * text and hands the ID to the activity's result screen. m_bSnapProcess stays true from the start
 * until the worker returns.
 */
package com.example.diatrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.example.ogivitlib3.OgiAppUtils;
import com.example.ogivitlib3.OgiFileUtils;
import com.example.ogivitlib3.OgiImageParams;
import com.example.ogivitlib3.OgiStoreParams;
import com.example.ogivitlib3.OgiUsbMotor;
import com.example.ogivitlib3.VitBmpUtils;
import com.example.ogivitlib3.VitCameraImage;

public class ThrCamSnapT2 {
    String m_sLog = "VLG-ThrCamSnap2";
    MainCamTest m_Activ = null;
    OgiAppUtils m_AU = null;
    OgiFileUtils m_FU = null;
    OgiUsbMotor m_UsbMotor = null;
    VitCameraImage m_CamPhoto = null;
    VitBmpUtils m_BmpBase = null;
    OgiStoreParams m_Params = null;
    OgiImageParams m_ImgParam = null;
    TextView m_TextProgress = null;

    String m_sDataDir = "";
    String m_sImageID = "ID";
    String m_sImageName = "";
    String m_sImagePath = "";
    String m_sMsgForUser = "";
    String m_sIconSnap = "";
    String m_sImgIconPath = "";


    /**
     * Every collaborator is taken from the activity, so the activity must create them before this
     * constructor runs; only the bitmap helper is created here.
     */
    public ThrCamSnapT2(MainCamTest i_Activ) {
        m_Activ = i_Activ;
        m_AU = i_Activ.m_AU;
        m_FU = m_Activ.m_FU;
        m_CamPhoto = m_Activ.m_CamImage;
        m_UsbMotor = m_Activ.m_UsbMotor;
        m_Params = m_Activ.m_Params;
        m_ImgParam = m_Activ.m_ImgParams;
        m_TextProgress = m_Activ.m_TextProgress;

        m_sDataDir = m_FU.getDataDir();
        m_BmpBase = new VitBmpUtils(i_Activ, m_sDataDir);
    }



    /**
     * Must be called on the main thread because it changes a view's visibility. It reloads user
     * params and reads the data dir again on each call, so the worker uses current timing values.
     * The snapshot and icon paths share one ID and suffix and differ only in prefix.
     */
    public void startSnapProcess() {
        m_bSnapProcess = true;
        m_sDataDir = m_FU.getDataDir();
        m_Params.loadUserParams();
        String sSnapPrefix = m_FU.getSnapPrefix();
        m_sImageID = m_FU.getTemporaryID();
        String sSuff = m_FU.getSerialSuffix(OgiFileUtils.ITEM_SNAP);
        m_sImageName = m_FU.getSerialFileName(sSnapPrefix,m_sImageID,sSuff);
        m_sImagePath = m_FU.getSerialFilePath(sSnapPrefix,m_sImageID,sSuff);
        m_sIconSnap = m_FU.getIconSnapPrefix();
        m_sImgIconPath = m_FU.getSerialFilePath(m_sIconSnap,m_sImageID,sSuff);
        m_TextProgress.setVisibility(View.VISIBLE);
        Log.d(m_sLog, "089: SnapID=" + m_sImageID+", Name="+m_sImageName+
                ", IconPath="+m_sImgIconPath);

        Thread obThrAll = new Thread(null, m_CameraThread, "take Camera Snaphot Image");
        obThrAll.start();
    }

    /**
     * Cleared by the worker after camBackgroundProcess returns, through either an early return or
     * the normal end.
     */
    public boolean m_bSnapProcess = false;
    private Runnable m_CameraThread = new Runnable() {
        public void run() {
            camBackgroundProcess();
            m_bSnapProcess = false;
        }
    };

    /**
     * Runs on the worker thread and sleeps between steps, so it must not run on the main thread.
     * An early return leaves the progress text visible and never calls the result screen.
     */
    public void camBackgroundProcess() {
        int nWaitCamMs = m_Params.m_nCameraWaitMs;

        m_sMsgForUser = "Snapshot for one Image";
        m_AU.showMessageOnActivity(m_TextProgress,m_sMsgForUser);

        Message msgTakeImage = new Message();
        msgTakeImage.arg1 = DTR_CAPTURE_IMAGE;
        // Set before posting, so waitCaptured cannot see the finished state of an earlier capture
        // before the main thread starts this one.
        m_CamPhoto.m_bCapturing = true;
        m_CamSnapHandler.sendMessage(msgTakeImage);

        boolean bWait = m_CamPhoto.waitCaptured(nWaitCamMs);
        // A false result from the wait ends the snapshot here, with no load, no icon and no
        // result.
        if (!bWait) {
            m_sMsgForUser = "Cannot take Snap Image";
            Log.d(m_sLog,"099: Cannot capture Snapshot Image "+m_sImageName);
            return;
        }

        int nSharpPos = m_ImgParam.m_nImgSharp;
        // Sharpening is requested only when the position is strictly above the minimum. The 500 ms
        // pause gives the main thread time to handle that request.
        if (nSharpPos > m_ImgParam.m_nMinSharpPos) {
            m_sMsgForUser = "Sharpening of Image";
            m_AU.showMessageOnActivity(m_TextProgress,m_sMsgForUser);

            Message msgSharp = new Message();
            msgSharp.arg1 = DTR_SHARP_SNAP;
            m_CamSnapHandler.sendMessage(msgSharp);

            OgiAppUtils.waitPauseMsec(500);
        }

        // Waits m_nSnapTimeMs before reading the snapshot back from m_sImagePath.
        OgiAppUtils.waitPauseMsec(m_Params.m_nSnapTimeMs);
        boolean bLoadSnap = m_BmpBase.loadImageToBMP(m_sImagePath);
        Log.d(m_sLog,"151: Snap Image "+m_sImagePath+", Load="+bLoadSnap);
        if (!bLoadSnap) {         // check if Snap is OK
            m_sMsgForUser = "Cannot load Snapshot Image";
            m_AU.showMessageOnActivity(m_TextProgress,m_sMsgForUser);

            return;
        }
        OgiAppUtils.waitPauseMsec(100);
        // Scales the bitmap held in m_BmpBase to the icon width and saves it under the icon path,
        // so the icon shares the snapshot's ID.
        m_BmpBase.resizeBitmap(OgiFileUtils.m_nIconWidth, -1, false);
        m_BmpBase.saveImage(m_sImgIconPath);
        OgiAppUtils.waitPauseMsec(100);
        Log.d(m_sLog, "161: Snap Icon " + m_sImgIconPath);

        // Posted only after the icon is saved, so the result step runs after both files have been
        // written.
        Message msgResult = new Message();
        msgResult.arg1 = DTR_SEND_IMAGE;
        m_CamSnapHandler.sendMessage(msgResult);
    }

    // ===============================================

    public static final int DTR_CAPTURE_IMAGE = 1121;
    /**
     * These are the arg1 codes for m_CamSnapHandler; the handler reads only arg1.
     */
    public static final int DTR_SEND_IMAGE = 1122;
    public static final int DTR_SHARP_SNAP = 1123;

    // Runs the camera and UI steps on the main thread
    Handler m_CamSnapHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message i_sMsg) {
            int nArg1 = i_sMsg.arg1;
            switch (nArg1) {
                case DTR_CAPTURE_IMAGE:
                    m_CamPhoto.takeImage(m_sImagePath);
                    break;

                case DTR_SEND_IMAGE:
                    m_TextProgress.setVisibility(View.INVISIBLE);
                    // m_sLastItemID is set before sendToResultActivity runs, so the ID is already
                    // in place during that call.
                    m_Activ.m_sLastItemID = m_sImageID;
                    m_Activ.sendToResultActivity();
                    break;

                case DTR_SHARP_SNAP:
                    break;
            }
        }
    };
}
