/*
 * Captures one jewellery snapshot into a file the caller names, using a worker thread, and then
 * refreshes the gem activity's snapshot list. startSnapProcess stores the directory, image path
 * and position, then starts the worker. The worker posts a capture to a main-looper handler, waits
 * for the camera, makes an icon only for position 0, and posts a view update. That update rebuilds
 * the snapshot views and button and resets white balance to auto. m_bWaitSnap stays true until the
 * worker returns.
 */
package com.example.diatrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.example.ogivitlib3.OgiAppUtils;
import com.example.ogivitlib3.OgiFileUtils;
import com.example.ogivitlib3.OgiStoreParams;
import com.example.ogivitlib3.VitBmpUtils;
import com.example.ogivitlib3.VitCameraImage;
import com.example.ogivitlib3.VitFileSerial;

public class ThrGemSnap {
    String m_sLog = "VLG-ThrGemSnap";
    MainCameraGem m_ActivGem = null;
    OgiAppUtils m_AU = null;
    OgiFileUtils m_FU = null;
    VitFileSerial m_VFS = null;
    OgiStoreParams m_Params = null;
    VitCameraImage m_CamImage = null;
    VitBmpUtils m_BmpBase = null;

    String m_sDataDir = "";
    String m_sDirPath = "";
    String m_sImagePath = "";
    String m_sIconPath0 = "";

    int m_niPos = 0;
    boolean m_bWaitSnap = false;

    public ThrGemSnap(MainCameraGem i_CamGem) {
        m_ActivGem = i_CamGem;
        m_AU = i_CamGem.m_AU;
        m_FU = m_ActivGem.m_FU;
        m_Params = m_ActivGem.m_Params;
        m_CamImage = m_ActivGem.m_CamImage;

        m_sDataDir = m_FU.getDataDir();
        m_BmpBase = new VitBmpUtils(m_ActivGem, m_sDataDir);
        m_VFS = m_ActivGem.m_VFS;
    }

    /**
     * A position of 0 marks the first snapshot of a set. The icon path is the directory plus the
     * serial helper's icon name; for example, a directory of /a gives /a/ followed by that name.
     */
    public void startSnapProcess(String i_sDirPath, String i_sFilePath, int i_niPos) {
        m_bWaitSnap = true;

        m_sDirPath = i_sDirPath;
        m_sImagePath = i_sFilePath;
        m_niPos = i_niPos;
        String sIconName = m_VFS.getFileIconName();
        m_sIconPath0 = m_sDirPath+"/"+sIconName;

        Thread obThreadGem = new Thread(null, m_GemThread, "take Jewellery Snaphot");
        obThreadGem.start();
    }

    private Runnable m_GemThread = new Runnable() {
        public void run() {
            gemBackgroundProcess();
            m_bWaitSnap = false;
        }
    };

    public void gemBackgroundProcess() {
        int nWaitCamMs = m_Params.m_nCameraWaitMs;

        Message msgSnap = new Message();
        msgSnap.arg1 = CMD_CAPTURE_GEM;
        // Set before the main thread starts the capture, so the wait cannot end before it began.
        m_CamImage.m_bCapturing = true;
        m_GemSnapHandler.sendMessage(msgSnap);

        // The wait result is ignored. After a timeout the worker still tries to make the icon and
        // still posts the view update; at position 0, a failed load only skips the icon.
        m_CamImage.waitCaptured(nWaitCamMs);
        OgiAppUtils.waitPauseMsec(200);

        // only the first snapshot produces the icon
        if (m_niPos == 0) {
            boolean bLoad = m_BmpBase.loadImageToBMP(m_sImagePath);
            if (bLoad) {
                m_BmpBase.resizeBitmap(VitFileSerial.m_nIconWidth, -1, false);
                m_BmpBase.saveImage(m_sIconPath0);
                OgiAppUtils.waitPauseMsec(100);
            }
        }

        // Posted after the icon save, so the view rebuild on the main thread runs after the icon
        // file is written.
        Message msgView = new Message();
        msgView.arg1 = CMD_UPDATE_VIEW;
        m_GemSnapHandler.sendMessage(msgView);

        // This pause keeps m_bWaitSnap true for 250 ms after the update is posted.
        OgiAppUtils.waitPauseMsec(250);
    }

    // ===============================================
    public static final int CMD_CAPTURE_GEM = 501;
    public static final int CMD_UPDATE_VIEW = 502;

    Handler m_GemSnapHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message i_sMsg) {
            int nArg1 = i_sMsg.arg1;
            switch (nArg1) {
                case CMD_CAPTURE_GEM:
                    m_CamImage.takeImage(m_sImagePath);
                    break;

                case CMD_UPDATE_VIEW:
                    int nGems = m_ActivGem.createSnapViews();
                    m_ActivGem.addSnapButton(nGems);
                    // After every snapshot, the camera's image correction goes back to auto white
                    // balance.
                    m_CamImage.m_ImageCorr.setModeAWB("auto");
                    break;
            }
        }
    };

}
