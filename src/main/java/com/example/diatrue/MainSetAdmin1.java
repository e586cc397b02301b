/*
 * Admin settings page that shows and edits display flags, HPHT image-process values, timing delays
 * and the focus range. onCreate binds the views and builds the three helper objects. onStart
 * reloads both stored parameter sets, picks portrait or reverse portrait, and fills the views
 * through initParams. Each checkbox tap writes its one flag into m_Params at once. The Save button
 * reads every text field, clamps it, writes the image values with saveParamsFile and the rest with
 * updateUserParams. The other buttons only start other activities.
 */
package com.example.diatrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.example.ogivitlib3.OgiAppUtils;
import com.example.ogivitlib3.OgiImageParams;
import com.example.ogivitlib3.OgiStoreParams;

public class MainSetAdmin1 extends AppCompatActivity {
    String          m_sLog = "VLG-Admin1";
    OgiAppUtils     m_AU = null;
    OgiStoreParams  m_Params = null;
    OgiImageParams  m_ImgParams = null;

    CheckBox        m_ChkReverse = null;
    CheckBox        m_ChkBarContrast;
    CheckBox        m_ChkBarRGB;
    CheckBox        m_ChkBarExpo;
    CheckBox        m_ChkBarSens;
    CheckBox        m_ChkBarAWB;

    EditText        m_EdContrastHPHT = null;
    EditText        m_EdBrightHPHT = null;
    CheckBox        m_ChkMedianSmoothing = null;
    EditText        m_EdPauseHPHT = null;
    EditText        m_EdSnapTime = null;
    EditText        m_EdUvOffMs = null;

    EditText        m_EdFocusMin = null;
    EditText        m_EdFocusMax = null;

    String          m_sAppName = "";
    /**
     * Data directory taken from m_Params, kept so m_ImgParams can be pointed at it again in
     * onClickDefaultSet.
     */
    String          m_sDataDir = "";
    //---------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_set_admin1);

        m_sAppName = getResources().getString(R.string.app_name);
        setTitle(m_sAppName + " - ADMIN Settings1");

        m_ChkReverse = findViewById(R.id.chkReversePortrait);
        m_ChkBarContrast = findViewById(R.id.chkBarContrast);
        m_ChkBarRGB = findViewById(R.id.chkBarRGB);
        m_ChkBarExpo = findViewById(R.id.chkBarExpo);
        m_ChkBarSens = findViewById(R.id.chkBarSens);
        m_ChkBarAWB = findViewById(R.id.chkBarSL);

        m_ChkMedianSmoothing = findViewById(R.id.chkMedianSmooth);

        m_EdContrastHPHT = findViewById(R.id.edContrastHPHT);
        m_EdBrightHPHT = findViewById(R.id.edBrightHPHT);
        m_EdPauseHPHT = findViewById(R.id.edHphtPause);
        m_EdSnapTime = findViewById(R.id.edWaitResult);
        m_EdUvOffMs = findViewById(R.id.edWaitUvOFF);

        m_EdFocusMin = findViewById(R.id.edFocusMin);
        m_EdFocusMax = findViewById(R.id.edFocusMax);

        // Services
        m_AU = new OgiAppUtils (this);
        m_AU.requestPermissions();
        m_AU.getDisplaySize();

        // m_ImgParams gets its directory from m_Params, so m_Params is set up and loaded first.
        m_Params = new OgiStoreParams(this);
        m_Params.getOrCreateDataDir();
        m_Params.loadUserParams();
        m_sDataDir = m_Params.getDataDir();

        m_ImgParams = new OgiImageParams();
        // The directory is set before loadParamsFile is called.
        m_ImgParams.setDataDir (m_sDataDir);
        m_ImgParams.loadParamsFile();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Both files are read again on every start, so a Save here after a return from another
        // admin page writes that page's stored values back, not the ones read in onCreate.
        m_Params.loadUserParams();
        m_ImgParams.loadParamsFile();
        if (m_Params.isReversePortraitScreen())
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        initParams();
    }
    //----------------------------------------------

    public void initParams() {
        // Presentation
        boolean bRever = m_Params.isReversePortraitScreen();
        boolean bContrast = m_Params.isEnbContrastBar();
        boolean bExpo = m_Params.isEnbExpoBar();
        boolean bSmooth = m_Params.isEnbMedianSmoothing();


        // Delays stored as negative are shown as 0, so -50 appears as 0. The stored values change
        // only when Save is pressed.
        int nHphtMsec = Math.max(m_Params.m_nUvToHphtMsec,0);
        int nWaitResult = Math.max(m_Params.m_nSnapTimeMs,0);
        int nWaitUvSwitch = Math.max(m_Params.m_nWaitUvSwitchMs,0);

        // Fills the views from m_Params and m_ImgParams as last loaded. It runs from onStart and
        // after defaults are restored, and writes nothing back.
        m_ChkReverse.setChecked(bRever);
        m_ChkBarContrast.setChecked (bContrast);
        m_ChkBarRGB.setChecked (m_Params.isEnbBarsRGB());
        m_ChkBarExpo.setChecked (bExpo);
        m_ChkBarSens.setChecked (m_Params.isEnbBarSens());
        m_ChkBarAWB.setChecked (m_Params.isEnbBarAWB());
        m_ChkMedianSmoothing.setChecked(bSmooth);

        OgiAppUtils.waitPauseMsec(50);

        // Image Process
        m_EdContrastHPHT.setText("" + m_ImgParams.m_nContrastHPHT);
        // Contrast and brightness are shown as stored, without the 0..100 clamp that Save applies.
        m_EdBrightHPHT.setText("" + m_ImgParams.m_nBrightHPHT);
        m_EdPauseHPHT.setText("" + nHphtMsec);
        m_EdSnapTime.setText("" + nWaitResult);
        m_EdUvOffMs.setText("" + nWaitUvSwitch);

        // Focus Range
        m_EdFocusMin.setText("" + m_Params.m_rFocusMin);
        // The focus bounds are floats, so the text carries a decimal point, for example -1.0.
        m_EdFocusMax.setText("" + m_Params.m_rFocusMax);
    }
    //-----------------------------------------------------------

    public void onClickSetToMain (View i_VW) {
        // Every navigation handler starts a new activity and never calls finish, so this page
        // stays on the back stack.
        Intent obIntentMain = new Intent (this, MainActivity.class);
        startActivity(obIntentMain);
    }

    public void onClickSetToGallery (View i_VW) {
        Intent obIntentGal = new Intent (this, MainGallery.class);
        startActivity(obIntentGal);
    }

    public void onClickMainSet (View i_VW) {
        Intent obIntentSet = new Intent (this, MainSettings.class);
        startActivity(obIntentSet);
    }

    public void onClickReversePortrait (View i_VW) {
        // The checkbox handlers copy one flag into m_Params at tap time. Screen orientation is
        // requested only in onStart, so a new orientation is not applied by this tap.
        boolean bReverse = m_ChkReverse.isChecked();
        m_Params.setReversePortraitScreen(bReverse);
    }

    public void onClickEnbContrast (View i_VW) {
        boolean bContr = m_ChkBarContrast.isChecked();
        m_Params.setEnbContrastBar(bContr);
    }

    public void onClickEnbRGB (View i_VW) {
        boolean bRGB = m_ChkBarRGB.isChecked();
        m_Params.setEnbBarsRGB(bRGB);
    }

    public void onClickEnbExpo (View i_VW) {
        boolean bExpo = m_ChkBarExpo.isChecked();
        m_Params.setEnbExpoBar(bExpo);
    }
    public void onClickEnbSens (View i_VW) {
        boolean bSens = m_ChkBarSens.isChecked();
        m_Params.setEnbBarSens(bSens);
    }
    public void onClickEnbAWB (View i_VW) {
        boolean bAWB = m_ChkBarAWB.isChecked();
        m_Params.setEnbBarAWB(bAWB);
    }

    public void onClickEnbSmoothing (View i_VW) {
        boolean bSmth = m_ChkMedianSmoothing.isChecked();
        m_Params.setEnbMedianSmoothing(bSmth);
    }

    public void onClickSaveCamParams (View i_VW) {
        String sPauseHPHT, sSnapTime, sUvOffMs;
        // Contrast
        String sVal = m_EdContrastHPHT.getText().toString();
        // getIntValue is given 100 as its default argument. The result is then clamped to 0..100,
        // so 150 becomes 100 and -5 becomes 0.
        int nContr = OgiAppUtils.getIntValue(sVal, 100);
        nContr = Math.min(Math.max(nContr,0),100);

        //Brightness
        sVal = m_EdBrightHPHT.getText().toString();
        // Brightness uses 10 as its default argument and the same 0..100 clamp.
        int nBright = OgiAppUtils.getIntValue(sVal, 10);
        nBright = Math.min(Math.max(nBright,0),100);

        // apply image process parameters
        m_ImgParams.m_nContrastHPHT = nContr;
        m_ImgParams.m_nBrightHPHT = nBright;
        // The image values go to their own file here, separately from the user params written at
        // the end of the method.
        m_ImgParams.saveParamsFile();

        // Pause HPHT
        sPauseHPHT = m_EdPauseHPHT.getText().toString();
        int nHphtMsec = OgiAppUtils.getIntValue(sPauseHPHT, 100);
        // The HPHT pause and the snap time are clamped to 0..3000 ms, so 4500 becomes 3000. The
        // UV-off wait below has a 2000 ms ceiling instead.
        nHphtMsec = Math.min(Math.max(nHphtMsec,0),3000);

        sSnapTime = m_EdSnapTime.getText().toString();
        int nSnapTime = OgiAppUtils.getIntValue(sSnapTime, 250);
        nSnapTime = Math.min(Math.max(nSnapTime,0),3000);

        // Wait Lamp UV switching off
        sUvOffMs = m_EdUvOffMs.getText().toString();
        int nUvOffMs = OgiAppUtils.getIntValue(sUvOffMs, 300);
        nUvOffMs = Math.min(Math.max(nUvOffMs,0),2000);

        float rFmin = 0;
        sVal = m_EdFocusMin.getText().toString();
        // Focus min has no clamp; -1 is its default argument.
        rFmin = OgiAppUtils.getFloatValue(sVal, -1f);

        float rFmax = 0;
        sVal = m_EdFocusMax.getText().toString();
        rFmax = OgiAppUtils.getFloatValue(sVal, 2f);
        // Max is kept at least 0.2 above min. With min 1.0 and max 0.5 entered, max is saved as
        // 1.2.
        rFmax = Math.max (rFmin + 0.2f, rFmax);


        // update Activity parameters
        m_Params.m_nUvToHphtMsec = nHphtMsec;
        m_Params.m_nSnapTimeMs = nSnapTime;
        m_Params.m_nWaitUvSwitchMs = nUvOffMs;

        m_Params.m_rFocusMin = rFmin;
        m_Params.m_rFocusMax = rFmax;

        // All delays and focus bounds are assigned first and then stored by this one
        // updateUserParams call.
        m_Params.updateUserParams();

        m_AU.showToast("Parameters Saved", true);
    }
    //----------------------------------------------------------

    public void onClickDefaultSet (View i_VW)
    {
        // Admin parameters
        m_Params.setDefaultAdminParams();

        // Admin defaults are written first, then the image defaults go to their own file.
        m_Params.updateUserParams();

        // Image process parameters
        m_ImgParams.setDefaultParams();
        m_ImgParams.saveParamsFile();

        OgiAppUtils.waitPauseMsec(100);

        // Both sets are read back from storage and shown, so the views reflect what was written
        // rather than only the in-memory defaults.
        m_Params.loadUserParams();
        // The directory is set again before the reload, the same order as in onCreate.
        m_ImgParams.setDataDir (m_sDataDir);
        m_ImgParams.loadParamsFile();

        initParams();
        m_AU.showToast("Default Values saved", true);
    }
    //--------------------------------------------------------

    public void onClickEditSharp (View i_VW) {
        Intent obIntentSharp = new Intent(this, MainEditSharp.class);
        startActivity(obIntentSharp);
    }

    public void onClickPage2 (View i_VW) {
        Intent obIntentSet2 = new Intent (this, MainSetAdmin2.class);
        startActivity(obIntentSet2);
    }
    public void onClickPage3 (View i_VW) {
        Intent obIntentSet3 = new Intent (this, MainSetAdmin3.class);
        startActivity(obIntentSet3);
    }

    public void onClickCamTest (View i_VW) {
        Intent obIntentCamTest = new Intent (this, MainCamTest.class);
        startActivity(obIntentCamTest);
    }
}
