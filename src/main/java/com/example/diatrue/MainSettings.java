/*
 * Settings screen that loads stored user parameters, shows device and app info, and lets the user
 * change the UV lamp time, the red level, the camera bar options and the admin access state.
 * onCreate builds the helpers, loads the parameters and sets up the UV grid before anything reads
 * them; onStart runs on every return to the screen and refreshes the info texts, orientation,
 * checkboxes and red level from the same OgiStoreParams instance. The grid index m_niGridUV and
 * the red level text are copied back into the parameters only when Save runs saveCommonParams,
 * which then persists them with updateUserParams. Whether the admin box is visible is tracked in
 * m_bShowAdmin and shown through showAdminBox.
 */
package com.example.diatrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.example.ogivitlib3.OgiAppUtils;
import com.example.ogivitlib3.OgiBtnAdapter;
import com.example.ogivitlib3.OgiStoreParams;

public class MainSettings extends AppCompatActivity
{
    String m_sLog = "VLG-MainSet";

    OgiAppUtils     m_AU = null;
    OgiStoreParams  m_Params = null;    // User params storer

    OgiBtnAdapter   m_UvAdapt = null;   // Adapter of GridButton for UV
    GridView        m_GridMaxUV = null;
    ImageView       m_ImgMaxUV = null;
    ImageButton     m_ImgBtnSave = null;    // Save params
    ImageButton     m_ImgSetAdmin = null;   // Set admin
    Button          m_BtnSetLog = null;     // Button of show Admin box
    TextView        m_TextAppName = null;       // Info App Name
    TextView        m_TextMaxUV = null;     // Info about UV time
    TextView        m_TextModel = null;     // Info about Device Model
    TextView        m_TextName = null;     // Info about Device Name
    TextView        m_TextAndroidVer;       // Android version
    TextView        m_TextFreeSpaceMB;      // Disk Free Space
    TextView        m_TextAppVer;           // App version
    TextView        m_TextDisplayPX;        // Display size W x H in px
    CheckBox        m_ChkBarFocus = null;   // Enable Focus Autofocus Bar at Top
    CheckBox        m_ChkBarBright = null;  // Enable Picture exposure Bar
    CheckBox        m_ChkBarAWB = null;     // Enable Awb Autowhite Bar
    CheckBox        m_ChkShowPSW = null;    // Show Admin Password
    LinearLayout    m_BoxAdmin1 = null;     // Admin setting box
    EditText        m_EdRedLevel = null;    // 0 to 255

    String m_sAppName = "APP";
    String m_sAdmin = "ADMIN";
    String m_sDevModel = "";
    String m_sDevName = "";
    String m_sDataDir = "";
    /**
     * Parallel icon arrays handed to the UV grid adapter as its off and on icon sets; entries at
     * the same index belong to the same grid cell.
     */
    int[] m_anUvOff = {R.drawable.btn1, R.drawable.btn2};
    int[] m_anUvOn = {R.drawable.btn1s, R.drawable.btn2s};

    /**
     * Grid index stored as minutes minus one, so index 0 means 60 s and index 1 means 120 s; it is
     * loaded by loadGridParams, changed by grid clicks and written back only by saveCommonParams.
     */
    int m_niGridUV = 1;     // Minutes for UV, 2 minutes
    boolean m_bShowAdmin = false;   // State of AdminBox

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main_settings);

        m_sAppName = getResources().getString(R.string.app_name);

        ActionBar actBar = getSupportActionBar();
        actBar.hide();

        m_TextAppName = findViewById(R.id.textAppNameSet);
        m_TextModel = findViewById(R.id.textDevModel);
        m_TextName = findViewById(R.id.textDevName);
        m_TextAndroidVer = findViewById(R.id.textAndroidVer);
        m_TextMaxUV = findViewById(R.id.textUvMaxTime);
        m_TextAppVer = findViewById(R.id.textVersion);
        m_TextFreeSpaceMB = findViewById(R.id.textFreeSpace);
        m_TextDisplayPX = findViewById(R.id.textSreenPX);

        m_ImgMaxUV = findViewById(R.id.imgUvLamp2);
        m_GridMaxUV = findViewById(R.id.gridMaxTimeUV);
        m_ChkBarBright = findViewById(R.id.chkUseBright);
        m_ChkBarFocus = findViewById(R.id.chkUserFocus);
        m_ChkBarAWB = findViewById(R.id.chkBarAWB);
        m_ChkShowPSW = findViewById(R.id.chkShowPSW);
        m_BoxAdmin1 = findViewById(R.id.boxAdminSettings);
        m_BtnSetLog = findViewById(R.id.btnSetLogin);
        m_EdRedLevel = findViewById(R.id.editRedLevel);

        // The display size is fetched here, before the adapter is given OgiAppUtils.m_nWinW and
        // m_nWinH further down.
        m_AU = new OgiAppUtils(this);
        m_AU.requestPermissions();
        m_AU.getDisplaySize();

        // Parameters must be loaded before loadGridParams runs, since it reads m_nUvMaxTimeSec,
        // and the data dir is kept for the free space check in onStart.
        m_Params = new OgiStoreParams(this);
        m_Params.getOrCreateDataDir();
        m_Params.loadUserParams();
        m_sDataDir = m_Params.getDataDir();

        m_UvAdapt = new OgiBtnAdapter(this);

        // Init selected item for UV
        loadGridParams();
        // Icons and the initial selection are set before setAdapter so the grid's first draw
        // already shows the stored UV time.
        m_UvAdapt.m_anResOff = m_anUvOff;    // Resource icons OFF
        m_UvAdapt.m_anResOn = m_anUvOn;     // Resource icons ON
        m_UvAdapt.m_niSelected = m_niGridUV;
        m_UvAdapt.setDisplaySize(OgiAppUtils.m_nWinW, OgiAppUtils.m_nWinH);
        m_GridMaxUV.setAdapter(m_UvAdapt);

        // Receive message
        Intent intentAdmLog = getIntent();
        m_sAdmin = intentAdmLog.getStringExtra(OgiAppUtils.m_sEXTRA_MSG_IMAGE_ID);

        // Admin state here comes from the stored setting or, failing that, the intent extra equal
        // to ADMIN_OPTIONS.
        checkAdminON();
        showAdminBox(m_bShowAdmin);
        setGridForLampUV();
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // onStart runs on every return to this screen, so the name and device texts are re-read
        // from the parameters each time.
        String sAppName = m_Params.getAppNameOfUser();
        m_TextAppName.setText(sAppName + " Settings");
        m_sAppName = sAppName;

        m_sDevModel = m_Params.getDeviceModel();
        m_sDevName = m_Params.getDeviceName();
        m_TextModel.setText("Device Model: " + m_sDevModel);
        m_TextName.setText("Device Name: " + m_sDevName);

        long nFreeMB = OgiAppUtils.getFreeSpaceMb(m_sDataDir);
        m_TextFreeSpaceMB.setText("Free Space " + nFreeMB + " MB");
        // Below 200 MB the free space text gets an orange background; 150 MB turns it orange, 250
        // MB leaves the default.
        if(nFreeMB < 200)
        {
            m_TextFreeSpaceMB.setBackgroundColor(Color.parseColor("#FF8000"));  // Orange background
        }

        // App display size
        m_TextDisplayPX.setText("Display WxH [px]: " + OgiAppUtils.m_nWinW + "x" + OgiAppUtils.m_nWinH);

        // The stored screen flag picks reverse portrait or normal portrait each time the screen
        // starts.
        if(m_Params.isReversePortraitScreen())
        {
            // Change portait and reverse portrait to each other
            // This value is actual for MainSettings
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        }
        else
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Check if admin box is enabled
        m_bShowAdmin = m_Params.isSettingEnabled();
        showAdminBox(m_bShowAdmin);

        // Info about API Android OS version
        int nApiVer = m_AU.getSdkVersion();
        String sAndroidOS = m_AU.getAndroidOS();
        m_TextAndroidVer.setText("OS: Android " + sAndroidOS + ", API "+ nApiVer);

        setCheckBox();

        // 0..255
        int nRedLevel = (Math.min(Math.max(m_Params.m_nRedLevel, 0), 255));
        m_EdRedLevel.setText("" + nRedLevel);

        String sAppOgi = getResources().getString(R.string.app_ogi);
        // The comparison ignores case, so an app_ogi resource of diatest or DIATEST also gets the
        // orange version label.
        if(sAppOgi.equalsIgnoreCase("Diatest"))
        {
            // Add seporate field for Diatest
            m_TextAppVer.setBackgroundColor(Color.parseColor("#FF8000"));
            String sAppVer = getResources().getString(R.string.app_version);
            m_TextAppVer.setText(sAppOgi + " OGI " + sAppVer);
        }

        // The AWB checkbox is set by setCheckBox but hidden on every start.
        m_ChkBarAWB.setVisibility(View.INVISIBLE);
    }

    public void onClickSetToMain(View i_VW)
    {
        Intent obIntentMain = new Intent(this, MainActivity.class);
        startActivity(obIntentMain);
    }

    public void onClickSetToGallery(View i_VW)
    {
        Intent obIntentGal = new Intent(this, MainGallery.class);
        startActivity(obIntentGal);
    }

    /**
     * Acts as a toggle: with the box hidden it opens the admin login screen, with the box shown it
     * stores Stop as the setting password, saves, and hides the box.
     */
    public void onClickAdminLogin(View i_VW)
    {
        if(!m_bShowAdmin)
        {
            Intent obIntentSetLog = new Intent(this, MainLogAdmin.class);
            startActivity(obIntentSetLog);
        }
        else
        {
            m_Params.m_sSetPSW = "Stop";
            m_Params.updateUserParams();
            m_AU.showToast("Admin Access disabled", true);
            m_bShowAdmin = false;
            showAdminBox(m_bShowAdmin);
        }
    }

    // Click button Set Admin
    public void onClickSetAdmin1(View i_VW)
    {
        Intent obIntentSetAdm = new Intent(this, MainSetAdmin1.class);
        startActivity(obIntentSetAdm);
    }

    public void onClickSaveParams(View i_VW)
    {
        saveCommonParams();

        Toast obToast = Toast.makeText(this, "Parameters Updated", Toast.LENGTH_SHORT);
        obToast.setGravity(Gravity.CENTER, 0, 0);
        obToast.show();
    }

    public void onClickUsbLed(View i_VW)
    {
    }

    /**
     * Converts stored seconds to a grid index: 120 s rounds to 2 minutes and gives index 1, 90 s
     * rounds to 2 and gives 1, 80 s rounds to 1 and gives 0, and 0 s gives -1 which is raised to
     * 0.
     */
    public void loadGridParams()
    {
        int nMaxMinutesUV = Math.round(m_Params.m_nUvMaxTimeSec / 60.0f);
        m_niGridUV = Math.max(nMaxMinutesUV - 1, 0);
    }

    public void setGridForLampUV()
    {
        m_GridMaxUV.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> i_Adap, View i_View, int i_niPos, long i_mID)
            {
                // Only the in-memory index changes here; resetting the adapter redraws the grid
                // with the new selection, and nothing is stored until Save.
                m_niGridUV = i_niPos;
                m_UvAdapt.selectItem(m_niGridUV);
                m_GridMaxUV.setAdapter(m_UvAdapt);
            }
        });
    }

    /**
     * Copies the stored focus, password, brightness and AWB flags into the checkboxes.
     */
    public void setCheckBox()
    {
        // Update Checkboxes
        m_Params.isUseUsbLeds();

        m_ChkBarFocus.setChecked(m_Params.isEnbFocusBar());
        m_ChkShowPSW.setChecked(m_Params.isShowPassword());
        m_ChkBarBright.setChecked(m_Params.isEnbBrightnessBar());
        m_ChkBarAWB.setChecked(m_Params.isEnbBarAWB());

        m_ChkBarBright.setVisibility(View.INVISIBLE); // Hide "UseBright" checkbox
    }

    public void saveCommonParams()
    {
        // Scan time is always written as 20 s, whatever was stored before.
        m_Params.m_nScanTimeSec = 20;

        // Inverse of loadGridParams: index 0 stores 60 s, index 1 stores 120 s.
        m_Params.m_nUvMaxTimeSec = (m_niGridUV + 1) * 60;

        // Both zoom limits are clamped constants, so the stored values are always 1.0 and 5.0.
        m_Params.m_rBmpZoomMin = Math.max(Math.min(1.0f, 1.5f), 0.25f);
        m_Params.m_rBmpZoomMax = Math.max(Math.min(5.0f, 10.0f), 2.0f);

        // 0..255
        int nRedLevel = (Math.min(Math.max(OgiAppUtils.getIntValue(m_EdRedLevel.getText().toString(), 40), 0), 255));
        m_Params.m_nRedLevel = nRedLevel;

        // Every field assigned above is persisted in one call.
        m_Params.updateUserParams();
    }

    public void onClickShowPassword(View i_VW)
    {
        boolean bShow = m_ChkShowPSW.isChecked();

        // Only the in-memory flag changes; it reaches storage with the next updateUserParams call,
        // such as Save, logout or admin toggle.
        if(bShow)
            m_Params.m_nShowPSW = 1;
        else
            m_Params.m_nShowPSW = 0;
    }

    /**
     * Returns true when the stored setting enables admin access; otherwise the intent extra
     * decides, a missing extra (null) leaving the box hidden.
     */
    public boolean checkAdminON()
    {
        m_bShowAdmin = m_Params.isSettingEnabled();
        if(m_bShowAdmin)
        {
            // User has administrator access, show admin settings
            m_sAdmin = "ADMIN_OPTIONS";
            m_bShowAdmin = true;
            return true;
        }

        Intent intentSet = getIntent();
        String stringExtra = intentSet.getStringExtra(OgiAppUtils.m_sEXTRA_MSG_IMAGE_ID);
        m_sAdmin = stringExtra;

        if(m_sAdmin != null && m_sAdmin.equalsIgnoreCase("ADMIN_OPTIONS"))
        {
            m_bShowAdmin = true;
        }

        return m_bShowAdmin;
    }

    public void onClickUserLogout(View i_VW)
    {
        // Clears the stored user password and persists it immediately.
        m_Params.m_sPSW = "";
        m_Params.updateUserParams();
    }

    // Change admin box visibility
    public void showAdminBox(boolean i_bShow)
    {
        // Returns without change when the layout has no admin box view.
        if(m_BoxAdmin1 == null)
        {
            return;
        }

        if(i_bShow)
        {
            m_BoxAdmin1.setVisibility(View.VISIBLE);

            m_BtnSetLog.setText("Hide Admin Settings");
        }
        else
        {
            // INVISIBLE keeps the box's space in the layout, so the screen does not shift when it
            // is toggled.
            m_BoxAdmin1.setVisibility(View.INVISIBLE);

            m_BtnSetLog.setText("Show Admin Settings");
        }
    }

    // Show upper bar Focus and Autofocus
    public void onClickEnbFocus(View i_VW)
    {
        boolean bFocus = m_ChkBarFocus.isChecked();
        m_Params.setEnbFocusBar(bFocus);
    }

    // Enable brightness bar
    public void onClickEnbBright(View i_VW)
    {
        boolean bBright = m_ChkBarBright.isChecked();
        m_Params.setEnbBrightnessBar(bBright);
    }

    public void onClickEnbAWB(View i_VW)
    {
        boolean bAWB = m_ChkBarAWB.isChecked();
        m_Params.setEnbBarAWB(bAWB);
    }
}
