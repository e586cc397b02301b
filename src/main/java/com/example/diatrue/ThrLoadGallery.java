/*
 * Fills a gallery grid adapter with images named in a list of files in the data directory. A
 * worker thread paces the work, and a main-looper handler touches the adapter and views. Callers
 * supply the adapter and data dir through setAdapter, and the gallery and progress bar through
 * setGallery, before calling startUploadData. The worker posts one load message per file index, a
 * grid refresh after index 0 and after every sixth index, a final refresh, and then a message that
 * hides the progress bar.
 */
package com.example.diatrue;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.example.ogivitlib3.OgiAppUtils;
import com.example.ogivitlib3.VitGridAdapter;

import java.util.ArrayList;

public class ThrLoadGallery {
    String m_sLog = "VLG-LoadGallery";
    Activity m_Activ = null;
    MainGallery m_MainGal = null;
    OgiAppUtils m_AppUtils = null;
    ProgressBar m_ProgBar = null;
    VitGridAdapter m_Adapter = null;

    ArrayList<String> m_ListFileNames = null;
    String m_sDataDir = "";
    boolean m_bProcess = false;

    public ThrLoadGallery(Activity i_Activ) {
        m_Activ = i_Activ;
    }

    public void setAdapter(VitGridAdapter i_Adapt, String i_sDataDir) {
        m_Adapter = i_Adapt;
        m_sDataDir = i_sDataDir;
    }

    public void setGallery(MainGallery i_Gal, ProgressBar i_Bar) {
        m_MainGal = i_Gal;
        m_ProgBar = i_Bar;
        m_AppUtils = i_Gal.m_AU;
    }

    /**
     * The list is kept by reference and read again on the main thread as each message arrives, so
     * it must not shrink while loading. A null progress bar is allowed.
     */
    public void startUploadData(ArrayList<String> i_listFileNames) {
        m_ListFileNames = i_listFileNames;
        m_bProcess = true;
        if (m_ProgBar != null)
            m_ProgBar.setVisibility(View.VISIBLE);
        Thread obThrGallery = new Thread(null, m_LoadItemsThr, "Load Gallery");
        obThrGallery.start();
        int nImages = m_ListFileNames.size();
        Log.d(m_sLog,"074: Start Load Gallery, Files="+nImages);
    }


    private Runnable m_LoadItemsThr = new Runnable() {
        @Override
        public void run() {
            m_bProcess = false;
            // An empty list posts nothing, so the progress bar stays visible.
            if (m_ListFileNames.size() < 1) return;
            executeBgCommand(0);
            m_bProcess = false;
        }
    };

    // =========================
    public static final int THRGAL_LOAD_IMAGE = 1001;
    public static final int THRGAL_UPDATE_GRID = 1002;
    public static final int THRGAL_HIDE_PROGBAR = 1003;
    Handler m_HandLoadFiles = new Handler(Looper.getMainLooper()) {
        @Override

        public void handleMessage(Message i_sMsg) {
            int nCode = i_sMsg.arg1;
            int niFile = i_sMsg.arg2;
            String  sFile = "";

            switch (nCode) {
                case THRGAL_LOAD_IMAGE:
                    // A negative index loads nothing and is only logged. Otherwise the file name
                    // is joined to m_sDataDir at handling time.
                    if (niFile >= 0) {
                        sFile = m_ListFileNames.get(niFile);
                        String sFilePath = m_sDataDir+"/"+sFile;
                        m_Adapter.loadImageToItem(sFilePath, true);
                    }
                    Log.d(m_sLog,"135: Load File Pos="+niFile+", Name="+sFile);
                    break;

                case THRGAL_UPDATE_GRID:
                    m_MainGal.updateGrid();
                    Log.d(m_sLog,"141: Update Grid");
                    break;

                case THRGAL_HIDE_PROGBAR:
                    if (m_ProgBar != null) {
                        m_ProgBar.setVisibility(View.INVISIBLE);
                    }
                    Log.d(m_sLog,"146: LoadGrid Finished");
                    break;
            }
        }
    };

    // ===============================================================
    public void executeBgCommand(int i_nCode) {
        int nFiles = m_ListFileNames.size();
        for (int ns=0; ns < nFiles; ns++) {
            Message msgLoad = new Message();
            msgLoad.arg1 = THRGAL_LOAD_IMAGE;
            msgLoad.arg2 = ns;
            m_HandLoadFiles.sendMessage(msgLoad);
            OgiAppUtils.waitPauseMsec(50);

            // refresh the grid every 6 loaded files
            if (ns % 6 == 0) {
                Message msgGrid = new Message();
                msgGrid.arg1 = THRGAL_UPDATE_GRID;
                msgGrid.arg2 = ns;
                m_HandLoadFiles.sendMessage(msgGrid);
                OgiAppUtils.waitPauseMsec(200);
            }
        }

        Log.d(m_sLog,"110: Loading Data OK, Files N="+nFiles);
        Message msgGrid = new Message();
        msgGrid.arg1 = THRGAL_UPDATE_GRID;
        // The update case does not read arg2; only the load case uses it.
        msgGrid.arg2 = nFiles - 1;
        m_HandLoadFiles.sendMessage(msgGrid);
        OgiAppUtils.waitPauseMsec(500);

        Message msgEnd = new Message();
        msgEnd.arg1 = THRGAL_HIDE_PROGBAR;
        msgEnd.arg2 = -1;
        // The bar is hidden only after the final refresh and a 500 ms pause.
        m_HandLoadFiles.sendMessage(msgEnd);
        OgiAppUtils.waitPauseMsec(100);
    }

}
