/*
 * Shows a gem image named by an intent extra and lets the user fill in and store a report for it:
 * date, report ID, gem counts by kind, carat weight and comments. onCreate finds the views and
 * builds the helpers. Each onStart reloads the image, sets the orientation, attaches one shared
 * text watcher once, and fills the date and any stored report unless edits are pending. The flag
 * m_bEdTextChanged ties everything together. The watcher sets it, and save, load and the dialog
 * clear it. Each navigation click and each pause, stop or destroy checks it and raises the save
 * dialog instead of going on.
 */
package com.example.diatrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.example.ogivitlib3.OgiAppUtils;
import com.example.ogivitlib3.OgiFileUtils;
import com.example.ogivitlib3.OgiReportParams;
import com.example.ogivitlib3.OgiStoreParams;
import com.example.ogivitlib3.VitBmpUtils;
import com.example.ogivitlib3.VitImageZoom;

import java.io.File;

public class MainEditReport extends AppCompatActivity {
    /**
     * Log tag for the error messages written by receiveGemsImage and the save dialog.
     */
    String m_sLog = "VLG-MainReport";
    OgiAppUtils     m_AU = null;
    OgiFileUtils    m_FU = null;
    VitBmpUtils     m_BMU = null;
    OgiStoreParams  m_Params = null;
    VitImageZoom    m_ImgZoom = null;
    OgiReportParams m_Report = null;

    TextView  m_TextAppName = null;
    ImageView m_ImageGems = null;
    EditText  m_EdReportID = null;
    EditText  m_EdNumGems = null;
    EditText  m_EdGemsCt = null;
    EditText  m_EdNumDMN = null;
    EditText  m_EdNumCVD = null;
    EditText  m_EdNumHPHT = null;
    EditText  m_EdNumCZ = null;
    EditText  m_EdNumMSN = null;
    EditText  m_EdComments = null;
    TextView  m_TextDate = null;

    String m_sAppName = "APP";
    String m_sDataDir = "";
    String m_sImageName = "";
    String m_sCurDate = "";
    String m_sReportName = "";
    /**
     * Degrees by which the loaded bitmap is turned before display; onStart adds a further view
     * rotation of plus or minus 90 degrees.
     */
    float m_rRotGrad = 180.f;
    /**
     * Zoom limits are given to the zoom helper in onCreate; the initial zoom and the shifts on the
     * next line are overwritten on each onStart from the stored report view params.
     */
    float m_rZoomMin = 1.0f, m_rZoomMax = 8.0f, m_rInitZoom = 1.f;
    int   m_nLeftShift = 0, m_nTopShift = 0;
    /**
     * Holds whether the last loadReport found and read a stored report file.
     */
    boolean  m_bLoadReport = false;
    /**
     * True after any watched box changed and before the next save, load or dialog answer; every
     * exit path tests it.
     */
    boolean  m_bEdTextChanged = false;
    /**
     * Guards against attaching the watcher again, since onStart runs on every return to the
     * screen.
     */
    boolean  m_bWatched = false;

    /**
     * One watcher instance serves all nine edit boxes, and only afterTextChanged acts. Text set by
     * code, as in loadReport, trips it just like typing does.
     */
    private TextWatcher m_TextWatch = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        { }

        @Override
        public void afterTextChanged(Editable i_Ed) {
            m_bEdTextChanged = true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Both window calls must come before setContentView, which is an Android rule for window
        // features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_main_edit_report);

        m_sAppName = getResources().getString(R.string.app_name);

        ActionBar actBar = getSupportActionBar();
        actBar.hide();
        m_TextAppName = findViewById(R.id.textTitleReport);
        m_ImageGems   = findViewById(R.id.imageUserEdit);
        m_EdReportID  = findViewById(R.id.edRepotID);
        m_EdNumGems   = findViewById(R.id.edNumGems);
        m_EdGemsCt    = findViewById(R.id.edWeightCt);
        m_EdNumDMN    = findViewById(R.id.edNumDiamonds);
        m_EdNumCVD    = findViewById(R.id.edNumCVD);
        m_EdNumHPHT   = findViewById(R.id.edNumHPHT);
        m_EdNumCZ     = findViewById(R.id.edNumCZ);
        m_EdNumMSN    = findViewById(R.id.edNumMoissanite);
        m_EdComments  = findViewById(R.id.edComments);
        m_TextDate    = findViewById(R.id.textReportDate);

        // The helpers below depend on each other's order: the data directory from m_FU must be
        // known before VitBmpUtils is built with it.
        m_AU = new OgiAppUtils(this);
        // --- Request Permissions---
        m_AU.requestPermissions();
        m_AU.getDisplaySize();

        m_FU = new OgiFileUtils(this);
        m_FU.getOrCreateDataDir();
        m_sDataDir = m_FU.getDataDir();

        m_BMU = new VitBmpUtils(this,m_sDataDir);

        m_Params = new OgiStoreParams(this);
        m_Params.getOrCreateDataDir();
        m_Params.loadUserParams();

        // Pinch and pan on the gem image are handled by this helper, limited to the 1x to 8x
        // range.
        m_ImgZoom = new VitImageZoom(this, m_ImageGems);
        m_ImgZoom.setZoomRange(m_rZoomMin,m_rZoomMax);

        // A single report object is reused; setFilePath re-points it at the current image's params
        // file before each load or save.
        m_Report = new OgiReportParams();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // The user's app name replaces the resource name and is also used for the save dialog's
        // title and message.
        String sAppName = m_Params.getAppNameOfUser();
        m_TextAppName.setText(sAppName + " Edit Report");
        m_sAppName = sAppName;

        // The image is read from the intent again on every start, so it follows the intent that
        // launched this instance.
        receiveGemsImage();
        if(m_Params.isReversePortraitScreen()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
            m_ImageGems.setRotation(90f);
        }
        else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            m_ImageGems.setRotation(-90f);
        }

        // Listeners go on at the first start only (each call would add one more), before
        // loadReport(), so loading values trips the watcher. loadReport clears the flag again only
        // when a stored report was found.
        if(!m_bWatched) {
            m_bWatched = true;
            m_EdReportID.addTextChangedListener(m_TextWatch);
            m_EdNumGems.addTextChangedListener(m_TextWatch);
            m_EdGemsCt.addTextChangedListener(m_TextWatch);
            m_EdNumDMN.addTextChangedListener(m_TextWatch);
            m_EdNumCVD.addTextChangedListener(m_TextWatch);
            m_EdNumHPHT.addTextChangedListener(m_TextWatch);
            m_EdNumCZ.addTextChangedListener(m_TextWatch);
            m_EdNumMSN.addTextChangedListener(m_TextWatch);
            m_EdComments.addTextChangedListener(m_TextWatch);
        }

        // A return to this screen with unsaved edits keeps them, with the date: today's date and
        // the stored report are put in only while nothing is edited.
        if(!m_bEdTextChanged) {
            m_sCurDate = OgiAppUtils.getCurrentDate();
            m_TextDate.setText(m_sCurDate);
            loadReport();
        }

        // Zoom and shift saved for the report view are applied each start, after the image is set.
        m_rInitZoom   = m_Params.m_rReportZoom;
        m_nLeftShift  = m_Params.m_nReportLeftShift;
        m_nTopShift   = m_Params.m_nReportTopShift;
        m_ImgZoom.setInitPos(m_rInitZoom,m_nLeftShift,m_nTopShift);
    }

    @Override
    protected void onStop() {
        // Leaving the screen with pending edits still raises the dialog; the lifecycle call goes
        // on regardless.
        if(m_bEdTextChanged) dlgToSaveReport();
        super.onStop();
    }

    @Override
    public void onDestroy()
    {
        if(m_bEdTextChanged) dlgToSaveReport();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if(m_bEdTextChanged) dlgToSaveReport();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back with unsaved edits only raises the dialog, as the buttons below do; the activity
        // stays, so the answer can still save the edits. Back again then leaves.
        if(m_bEdTextChanged) {
            dlgToSaveReport();
            return;
        }
        super.onBackPressed();
    }

    /**
     * Each navigation handler returns early with only the dialog while edits are pending, so the
     * user must answer before moving on.
     */
    public void onClickToCamera(View i_VW)
    {
        if(m_bEdTextChanged) {
            dlgToSaveReport();
            return;
        }

        Intent obIntentCam = new Intent(this, MainActivity.class);
        startActivity(obIntentCam);
    }

    public void onClickViewReport(View i_VW)
    {
        if(m_bEdTextChanged) {
            dlgToSaveReport();
            return;
        }
        // Without an image name there is no report to view, so the click does nothing.
        if(m_sImageName == "") return;
        Intent obIntentRep = new Intent(this, MainViewReport.class);
        obIntentRep.putExtra(OgiAppUtils.m_sEXTRA_MSG_IMAGE_NAME, m_sImageName);
        startActivity(obIntentRep);
    }

    public void onClickEditToGallery(View i_VW)
    {
        if(m_bEdTextChanged) {
            dlgToSaveReport();
            return;
        }
        Intent obIntentGalRep = new Intent(this, MainGalReports.class);
        startActivity(obIntentGalRep);
    }

    public void onClickEditToSettings(View i_VW)
    {
        if(m_bEdTextChanged) {
            dlgToSaveReport();
            return;
        }
        Intent obIntentSet = new Intent(this, MainSettings.class);
        startActivity(obIntentSet);
    }

    // ===========================================================
    public void receiveGemsImage()
    {
        Intent intentItem = getIntent();

        // A missing extra becomes an empty name, which later stops onClickViewReport.
        m_sImageName = intentItem.getStringExtra(OgiAppUtils.m_sEXTRA_MSG_IMAGE_NAME);
        if (m_sImageName == null) {
            m_sImageName = "";
            m_AU.showToast("No Result Image", true);
            return;
        }

        String sImgPath = m_sDataDir + File.separator + m_sImageName;
        m_BMU.loadImageToBMP(sImgPath);

        // First try: the exact named file, turned 180 degrees; on success nothing else runs.
        Bitmap bmpRot = m_BMU.rotateBitmap(m_BMU.m_BmpRgba, m_rRotGrad);
        if(bmpRot != null) {
            m_ImageGems.setImageBitmap(bmpRot);
            return;
        }

        // Fallback: take the serial ID out of the name and list the JPG files that share it, then
        // use the first one that loads.
        String sImageID = m_FU.getSerialIdFromName(m_sImageName);
        m_FU.readListSerialFilesByID(sImageID, OgiFileUtils.m_sExtJPG);
        int nFiles = m_FU.m_listFileNames.size();
        if(nFiles < 1){
            m_AU.showToast("No Result Images",true);
            return;
        }

        for(int nf=0; nf < nFiles; nf++) {
            String    sFileName = m_FU.m_listFileNames.get(nf);
            sImgPath = m_sDataDir + File.separator + sFileName;
            boolean bLoad1 = m_BMU.loadImageToBMP(sImgPath);
            // The loop stops at the first file that loads. If none loads, the rotation below uses
            // whatever bitmap the helper holds, and a null result is only logged.
            if(bLoad1 == true) break;
        }

        Bitmap bmpRot1 = m_BMU.rotateBitmap(m_BMU.m_BmpRgba, m_rRotGrad);
        if(bmpRot1 == null) {
            Log.e(m_sLog, "189: Cannot load BMP " + m_sImageName);
            return;
        }
        m_ImageGems.setImageBitmap(bmpRot1);
    }

    public void onClickSaveReport(View i_VW)
    {
        // The toast is shown only when saveReport really wrote the report file.
        if(saveReport())
            m_AU.showToast("Report Saved", true);
    }

    public void initEditBox() {

    }

// Save Report as Parameters
public boolean saveReport() {
    if(m_sImageName == null) return false;
        // The report's params file name is derived from the image name; an empty name ends the
        // save with false.
        String sFileData = m_FU.getFileParamsName(m_sImageName);
        if (sFileData == "") return false;

        String sDate = m_TextDate.getText().toString();
        String sID = m_EdReportID.getText().toString();
        String sComments = m_EdComments.getText().toString();

        String sGemsNum = m_EdNumGems.getText().toString();
        String sWeightCt = m_EdGemsCt.getText().toString();
        String sNumDia = m_EdNumDMN.getText().toString();
        String sNumCVD = m_EdNumCVD.getText().toString();
        String sNumHPHT = m_EdNumHPHT.getText().toString();
        String sNumCZ = m_EdNumCZ.getText().toString();
        String sNumMSN = m_EdNumMSN.getText().toString();

        m_Report.setFilePath(m_sDataDir, sFileData);
        m_Report.m_sDate = sDate;
        m_Report.m_sReportID = sID;
        m_Report.m_sComments = sComments;

        // Blank or non-numeric text is parsed with 0 as the fallback argument. For example, "3" in
        // the gems box gives m_nGems 3, and "1.25" in the carat box gives 1.25f.
        m_Report.m_nGems = OgiAppUtils.getIntValue(sGemsNum, 0);
        m_Report.m_rCarat = OgiAppUtils.getFloatValue(sWeightCt, 0.f);
        m_Report.m_nDIA = OgiAppUtils.getIntValue(sNumDia, 0);
        m_Report.m_nCVD = OgiAppUtils.getIntValue(sNumCVD, 0);
        m_Report.m_nHPHT = OgiAppUtils.getIntValue(sNumHPHT, 0);
        m_Report.m_nCZ = OgiAppUtils.getIntValue(sNumCZ, 0);
        m_Report.m_nMSN = OgiAppUtils.getIntValue(sNumMSN, 0);

        boolean bSaved = m_Report.saveParams();
        // The name is recorded and the edit flag cleared whatever saveParams returned; only the
        // return value tells the caller whether the file was written.
        m_sReportName = sFileData;
        m_bEdTextChanged = false;
        return bSaved;
    }

    public void loadReport()
    {
        // Same name derivation as saveReport. If no file loads, the boxes and the edit flag are
        // left as they are.
        String sFileData = m_FU.getFileParamsName(m_sImageName);
        m_Report.setFilePath(m_sDataDir, sFileData);
        m_bLoadReport = m_Report.loadParams();
        if (!m_bLoadReport) return;

        m_TextDate.setText(m_Report.m_sDate);
        m_EdReportID.setText(m_Report.m_sReportID);
        // Numbers go back as plain decimal text. For example, m_rCarat 1.25f shows "1.25", and a
        // count of 0 shows "0".
        m_EdNumGems.setText("" + m_Report.m_nGems);
        m_EdGemsCt.setText("" + m_Report.m_rCarat);
        m_EdNumDMN.setText("" + m_Report.m_nDIA);
        m_EdNumCVD.setText("" + m_Report.m_nCVD);
        m_EdNumHPHT.setText("" + m_Report.m_nHPHT);
        m_EdNumCZ.setText("" + m_Report.m_nCZ);
        m_EdNumMSN.setText("" + m_Report.m_nMSN);
        m_EdComments.setText(m_Report.m_sComments);

        // After a short pause, each box except comments gets its cursor at the end of its text.
        OgiAppUtils.waitPauseMsec(100);
        m_EdReportID.setSelection(m_EdReportID.getText().length());
        m_EdNumGems.setSelection(m_EdNumGems.getText().length());
        m_EdGemsCt.setSelection(m_EdGemsCt.getText().length());
        m_EdNumDMN.setSelection(m_EdNumDMN.getText().length());
        m_EdNumCVD.setSelection(m_EdNumCVD.getText().length());
        m_EdNumHPHT.setSelection(m_EdNumHPHT.getText().length());
        m_EdNumCZ.setSelection(m_EdNumCZ.getText().length());
        m_EdNumMSN.setSelection(m_EdNumMSN.getText().length());
        // Clears the flag that the setText calls above had set through the watcher, so a freshly
        // loaded report counts as unedited.
        m_bEdTextChanged = false;
    }
    /**
     * Builds a modal yes/no dialog. Yes stores the boxes through saveReport, and No reloads the
     * stored report, which discards the edits.
     */
    public void dlgToSaveReport()
    {
        AlertDialog.Builder m_Dialog = new AlertDialog.Builder(this);
        DialogInterface.OnClickListener m_dlgInter = new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int id){
                // Reloading the stored values overwrites the edited boxes. The flag is cleared
                // explicitly as well, because loadReport leaves it set when no stored report
                // exists.
                loadReport();
                m_bEdTextChanged = false;
                dialog.cancel();
            }
        };
        m_Dialog.setTitle(m_sAppName);
        m_Dialog.setMessage("Do you desire to Save Report " + m_sAppName + " ?");
        // Back and outside touches cannot dismiss it, so one of the two buttons must be chosen.
        m_Dialog.setCancelable(false);
        m_Dialog.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which)
            {
                // Any RuntimeException from saving is logged so that the dialog click itself does
                // not crash the activity.
                try {
                    saveReport();
                    m_bEdTextChanged = false;
                } catch ( RuntimeException EX){
                    Log.e(m_sLog,"356: cannot exit, EX=" + EX.getLocalizedMessage());
                }
            }
        });
        m_Dialog.setNegativeButton("NO", m_dlgInter);
        AlertDialog dlgUser = m_Dialog.create();
        dlgUser.show();
    }
}
