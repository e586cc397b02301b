/*
 * Second admin page that edits zoom factors and left/top shifts for the camera view, the result
 * image and the report. onCreate binds the ten text fields and loads m_Params. onStart reloads
 * m_Params, sets the orientation and copies the values into the fields with initParams. Save reads
 * every field back, floors each zoom at 0.25, keeps the shifts as entered and writes everything
 * with one updateUserParams call. The remaining handlers open other activities.
 */
package com.example.diatrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.example.ogivitlib3.OgiAppUtils;
import com.example.ogivitlib3.OgiStoreParams;

public class MainSetAdmin2 extends AppCompatActivity {
    String          m_sLog = "VLG-Admin2";
    OgiAppUtils     m_AU = null;
    OgiStoreParams  m_Params = null;

    EditText        m_EdCamZoom = null;
    EditText        m_EdCamLeft = null;
    EditText        m_EdCamTop = null;

    EditText        m_EdInitZoom;
    EditText        m_EdResultCoef;

    EditText        m_EdLeftShift;
    EditText        m_EdTopShift;

    EditText        m_EdReportZoom;
    EditText        m_EdReportLeft;
    EditText        m_EdReportTop;

    String          m_sAppName = "";
    String          m_sDataDir = "";
    //---------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_set_admin2);

        m_sAppName = getResources().getString(R.string.app_name);
        setTitle(m_sAppName + " - ADMIN Settings2");

        m_EdCamZoom = findViewById(R.id.edCameraZoom);
        m_EdCamLeft = findViewById(R.id.edLeftCamera);
        m_EdCamTop = findViewById(R.id.edTopCamera);

        m_EdInitZoom = findViewById(R.id.edInitZoom);
        m_EdResultCoef = findViewById(R.id.edZoomCoef);

        m_EdLeftShift = findViewById(R.id.edLeftShift);
        m_EdTopShift = findViewById(R.id.edTopShift);

        m_EdReportZoom =findViewById(R.id.edReportZoom);
        m_EdReportLeft = findViewById(R.id.edReportLeft);
        m_EdReportTop = findViewById(R.id.edReportTop);

        // Services
        m_AU = new OgiAppUtils (this);
        m_AU.requestPermissions();
        m_AU.getDisplaySize();

        m_Params = new OgiStoreParams(this);
        // The data directory is prepared before the first loadUserParams.
        m_Params.getOrCreateDataDir();
        m_Params.loadUserParams();
        m_sDataDir = m_Params.getDataDir();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Read again on every start, so a Save here after a return from another page keeps what
        // that page stored.
        m_Params.loadUserParams();
        if (m_Params.isReversePortraitScreen())
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // initParams runs after the reload, so every field shows the stored value and any unsaved
        // edits made before leaving the page are overwritten.
        initParams();
    }
    //----------------------------------------------------------

    public void onClickSetToMain (View i_VW) {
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

    public void onClickSaveParams (View i_VW) {
        //----------------------------------- Main Camera params
        String sZoom = m_EdCamZoom.getText().toString();
        // The default arguments are 1 for the zoom and 0 for both shifts.
        float rCamZoom = OgiAppUtils.getFloatValue(sZoom, 1f);
        int nCamDX = OgiAppUtils.getIntValue(m_EdCamLeft.getText().toString(),0);
        int nCamDY = OgiAppUtils.getIntValue(m_EdCamTop.getText().toString(),0);

        // A zoom below 0.25 is raised to 0.25, so 0.1 is stored as 0.25. The shifts may be any
        // int, negative included.
        m_Params.m_rCamZoom = Math.max(rCamZoom, 0.25f);
        m_Params.m_nCamLeft = nCamDX;
        m_Params.m_nCamTop = nCamDY;

        // The log shows the zoom as read, before the 0.25 floor, so it can differ from the stored
        // value.
        Log.d(m_sLog, "112: Camera Zoom=" + rCamZoom + ", Left=" + nCamDX + ", Top=" + nCamDY);

        //--------------------------------- Result Zoom and Shift params
        String sCoef = m_EdInitZoom.getText().toString();
        float rInitZoom = OgiAppUtils.getFloatValue(sCoef, 1f);
        sCoef = m_EdResultCoef.getText().toString();
        // The result coefficient uses 0.8 as its default argument, unlike the zoom fields, which
        // use 1.
        float rZoomCoef = OgiAppUtils.getFloatValue(sCoef, 0.8f);

        sCoef = m_EdLeftShift.getText().toString();
        int nLeftDX = OgiAppUtils.getIntValue(sCoef, 0);
        sCoef = m_EdTopShift.getText().toString();
        int nTopDY = OgiAppUtils.getIntValue(sCoef, 0);

        m_Params.m_rResultZoom = Math.max(rInitZoom, 0.25f);
        // Both result values share the 0.25 floor.
        m_Params.m_rResultCoef = Math.max(rZoomCoef, 0.25f);
        m_Params.m_nResultLeftShift = nLeftDX;
        m_Params.m_nResultTopShift = nTopDY;

        Log.d(m_sLog, "125: Result Zoom=" + rInitZoom + ", CoefZ=" + rZoomCoef
                + ", Left=" + nLeftDX + ", Top=" + nTopDY);

        //----------------------------------- Report Shift parameters
        float rRepZoom = OgiAppUtils.getFloatValue(
                m_EdReportZoom.getText().toString(), 1f);

        int nRepLeft = OgiAppUtils.getIntValue(
                m_EdReportLeft.getText().toString(), 0);

        int nRepTop = OgiAppUtils.getIntValue(
                m_EdReportTop.getText().toString(), 0);

        // The report zoom gets the same 0.25 floor; the report shifts are stored unbounded.
        m_Params.m_rReportZoom = Math.max(rRepZoom, 0.25f);
        m_Params.m_nReportLeftShift = nRepLeft;
        m_Params.m_nReportTopShift = nRepTop;

        // All three groups reach storage only through this single call at the end.
        m_Params.updateUserParams();

        m_AU.showToast("Parameters Saved", true);
    }
    //-------------------------------------------------------

    public void initParams() {
        // Camera Parameters
        m_EdCamZoom.setText("" + m_Params.m_rCamZoom);
        // Values are turned into text by concatenation, so floats appear as 1.0. Zooms are shown
        // as stored, without the 0.25 floor.
        m_EdCamLeft.setText("" + m_Params.m_nCamLeft);
        m_EdCamTop.setText("" + m_Params.m_nCamTop);

        // Result Zoom and Shift parameters
        m_EdInitZoom.setText("" + m_Params.m_rResultZoom);
        m_EdResultCoef.setText("" + m_Params.m_rResultCoef);
        m_EdLeftShift.setText("" + m_Params.m_nResultLeftShift);
        m_EdTopShift.setText("" + m_Params.m_nResultTopShift);

        // Report Shift parameters
        m_EdReportZoom.setText("" + m_Params.m_rReportZoom);
        m_EdReportLeft.setText("" + m_Params.m_nReportLeftShift);
        m_EdReportTop.setText("" + m_Params.m_nReportTopShift);
    }
    //---------------------------------------------

    public void onClickPage1 (View i_VW) {
        // Opens admin page 1 as a new activity; this page stays on the back stack.
        Intent obIntentSet1 = new Intent (this, MainSetAdmin1.class);
        startActivity(obIntentSet1);
    }

    public void onClickPage3 (View i_VW) {
        Intent obIntentSet3 = new Intent (this, MainSetAdmin3.class);
        startActivity(obIntentSet3);
    }
}
