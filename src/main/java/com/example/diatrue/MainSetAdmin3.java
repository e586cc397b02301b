/*
 * Third admin page for choosing the app name from a grid, the second UV lamp flag, a result
 * rotation angle, and zoom and shift values for smoothed and comparison images. onStart reloads
 * both parameter sets through loadParams, sets the orientation, fills the grid adapter and marks
 * the stored selection. A grid tap changes only m_niGridApp. Save copies that position, the
 * checkbox and all text fields into m_Params and writes them with updateUserParams. The defaults
 * button resets both parameter sets, saves them and reloads the fields.
 */
package com.example.diatrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.ogivitlib3.OgiAppUtils;
import com.example.ogivitlib3.OgiImageParams;
import com.example.ogivitlib3.OgiStoreParams;
import com.example.ogivitlib3.OgiTextAdapter;

public class MainSetAdmin3 extends AppCompatActivity {
    String          m_sLog = "VLG-Admin3";
    OgiAppUtils     m_AU = null;
    OgiStoreParams  m_Params = null;
    OgiImageParams  m_ImgParams = null;
    OgiTextAdapter m_TextAdap = null;

    GridView        m_GridAppNames;
    CheckBox        m_ChkEnbUV2;
    EditText        m_EdSmthLeft;
    EditText        m_EdSmthTop;
    EditText        m_EdSmthZoom;
    EditText        m_EdCmpLeft;
    EditText        m_EdCmpTop;
    EditText        m_EdCmpZoom;
    EditText        m_EdResultAngle;

    String          m_sAppName = "";
    String          m_sDataDir = "";

    /**
     * Grid position chosen for the app name. It is copied into m_Params.m_niAppName only by
     * saveParams.
     */
    int             m_niGridApp = 0;
    //---------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_set_admin3);

        m_sAppName = getResources().getString(R.string.app_name);
        setTitle(m_sAppName + " - ADMIN Settings3");

        m_GridAppNames = findViewById(R.id.gridAppNames);
        m_ChkEnbUV2 = findViewById(R.id.chkEnbUV2);
        m_EdResultAngle = findViewById(R.id.edAngleResult);
        
        m_EdSmthZoom = findViewById(R.id.edSmoothZoom);
        m_EdSmthLeft = findViewById(R.id.edSmoothLeft);
        m_EdSmthTop = findViewById(R.id.edSmoothTop);
        m_EdCmpZoom = findViewById(R.id.edCompareZoom);
        m_EdCmpLeft = findViewById(R.id.edCompareLeft);
        m_EdCmpTop = findViewById(R.id.edCompareTop);

        // Services
        m_AU = new OgiAppUtils (this);
        m_AU.requestPermissions();
        m_AU.getDisplaySize();

        m_Params = new OgiStoreParams(this);
        m_Params.getOrCreateDataDir();
        m_Params.loadUserParams();
        m_sDataDir = m_Params.getDataDir();

        m_ImgParams = new OgiImageParams();
        // Only the directory is set here; the image file is first read by loadParams, called from
        // onStart.
        m_ImgParams.setDataDir (m_sDataDir);

        m_TextAdap = new OgiTextAdapter(this);
    }
    //---------------------------------------------------------

    @Override
    public void onStart() {
        super.onStart();
        // Both params files are read again on every start, so a Save here after a return from
        // another page keeps what that page stored.
        loadParams();

        if (m_Params.isReversePortraitScreen()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // The adapter gets the static name list and the stored position before it is attached to
        // the grid.
        m_TextAdap.setItemsData(OgiStoreParams.m_asAppName);
        m_TextAdap.m_niSelItem = m_Params.getAppNamePos();
        // Save without a tap on the grid keeps the stored app name.
        m_niGridApp = m_TextAdap.m_niSelItem;
        boolean bEnbUV2 = m_Params.isEnabledLampUV2();
        m_GridAppNames.setAdapter (m_TextAdap);

        // The click listener is set again on every start, and each call replaces the previous
        // listener.
        setGridForAppNames();

        // The checkbox shows the stored flag; its state reaches m_Params only in saveParams.
        m_ChkEnbUV2.setChecked(bEnbUV2);
    }

    public void loadParams () {
        // Reads both stored sets and overwrites every text field, so unsaved edits are lost. The
        // grid and the checkbox are not touched here.
        m_Params.loadUserParams();
        m_ImgParams.loadParamsFile();

        // Result Correction parameters
        m_EdResultAngle.setText("" + m_Params.m_rRotationGrad);

        // Floats are shown with a decimal point, for example 1.0.
        m_EdSmthZoom.setText("" + m_Params.m_rSmoothZoom);
        m_EdSmthLeft.setText("" + m_Params.m_nSmoothLeftShift);
        m_EdSmthTop.setText("" + m_Params.m_nSmoothTopShift);

        m_EdCmpZoom.setText("" + m_Params.m_rCompareZoom);
        m_EdCmpLeft.setText("" + m_Params.m_nCompareLeftShift);
        m_EdCmpTop.setText("" + m_Params.m_nCompareTopShift);
    }
    //------------------------------------------------------------

    public void onClickToMain (View i_VW) {
        Intent obIntentMain = new Intent (this, MainActivity.class);
        startActivity(obIntentMain);
    }

    public void onClickToGallery (View i_VW) {
        Intent obIntentGal = new Intent (this, MainGallery.class);
        startActivity(obIntentGal);
    }

    public void onClickToSettings (View i_VW) {
        Intent obIntentSet = new Intent (this, MainSettings.class);
        startActivity(obIntentSet);
    }

    public void onClickSaveParams (View i_VW) {
        // The toast appears only after saveParams returns.
        saveParams();
        m_AU.showToast("The parameter saved", true);
    }

    public void saveParams() {
        // Uses the last tapped grid position, or the stored one set in onStart if no cell was
        // tapped.
        m_Params.m_niAppName = m_niGridApp;

        boolean bEnbUV2 = m_ChkEnbUV2.isChecked();
        m_Params.setEnbLampUV2(bEnbUV2);

        //--------------------------------- Result rotation angle
        float rAngle = OgiAppUtils.getFloatValue(
                m_EdResultAngle.getText().toString(), 90f);
        // The angle is stored as entered, with no range check; 90 is its default argument.
        m_Params.m_rRotationGrad = rAngle;

        //-------------------------------  Smooth zoom and Shift parameters
        String sSmthZoom = m_EdSmthZoom.getText().toString();
        float rZoom = OgiAppUtils.getFloatValue(sSmthZoom, 1f);
        // Unlike page 2, the zooms here have no 0.25 floor, so 0 or negative input is stored as it
        // is.
        m_Params.m_rSmoothZoom = rZoom;

        int nLeft = OgiAppUtils.getIntValue(m_EdSmthLeft.getText().toString(), 0);
        m_Params.m_nSmoothLeftShift = nLeft;

        String sSmthTop = m_EdSmthTop.getText().toString();
        int nTop = OgiAppUtils.getIntValue(sSmthTop, 0);
        m_Params.m_nSmoothTopShift = nTop;

        //---------------------------------- Comparison Zoom and Shift parameters
        String sCmpZoom = m_EdCmpZoom.getText().toString();
        float rCmpZoom = OgiAppUtils.getFloatValue(sCmpZoom, 1f);
        m_Params.m_rCompareZoom = rCmpZoom;

        String sCmpLeft = m_EdCmpLeft.getText().toString();
        // The shifts default to 0 and are stored unbounded.
        int nCmpLeft = OgiAppUtils.getIntValue(sCmpLeft,0);
        m_Params.m_nCompareLeftShift = nCmpLeft;

        String sCmpTop = m_EdCmpTop.getText().toString();
        int nCmpTop = OgiAppUtils.getIntValue(sCmpTop,0);
        m_Params.m_nCompareTopShift = nCmpTop;

        // One write for everything assigned above.
        m_Params.updateUserParams();
    }
    //------------------------------------------------------

    public void onClickPage1 (View i_VW) {
        Intent obIntentSet1 = new Intent (this, MainSetAdmin1.class);
        startActivity(obIntentSet1);
    }

    public void onClickPage2 (View i_VW) {
        Intent obIntentSet2 = new Intent (this, MainSetAdmin2.class);
        startActivity(obIntentSet2);
    }

    public void onClickToCamera2 (View i_vw) {
        Intent obIntentCam2 = new Intent(this, MainCamera2.class);
        startActivity(obIntentCam2);
    }
    //-----------------------------------------------------------

    public void setGridForAppNames() {
        m_GridAppNames.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> i_Adap, View i_VW, int i_niPos, long i_mID) {
                // The position is the 0-based index that the GridView reports.
                m_niGridApp = i_niPos;
                m_TextAdap.selectItem (m_niGridApp);
                // The adapter is set again so the grid rebuilds its cells after selectItem.
                m_GridAppNames.setAdapter (m_TextAdap);
            }
        });
    }
    //-----------------------------------------------------------
    public void onClickEnbLampUV2 (View i_VW) {
    }

    /**
     * This restores image params, admin params and control-bar defaults, saves them all at once
     * with updateUserParams and shows them, so a Save that follows keeps them.
     */
    public void onBtnDefaultParams (View i_VW) {
        // Image defaults go to their own file first; the admin and control-bar defaults then
        // follow in m_Params.
        m_ImgParams.setDefaultParams();
        m_ImgParams.saveParamsFile();
        m_Params.setDefaultAdminParams();
        m_Params.setDefaultControlBars();
        m_Params.updateUserParams();
        // loadParams reads both sets back and refreshes the text fields. The UV2 checkbox is not
        // refreshed, so it keeps its shown state, and that state is what the next Save writes.
        loadParams();
        // The grid position is taken from the restored params, so a Save that follows writes the
        // default app name.
        m_niGridApp = m_Params.getAppNamePos();
        m_TextAdap.selectItem(m_niGridApp);
        m_AU.showToast("The Default Values saved", true);
    }
}
