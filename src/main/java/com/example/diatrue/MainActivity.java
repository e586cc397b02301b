/*
 * Runs the main camera screen. It checks the stored login, shows a live preview on a TextureView
 * with optional correction seek bars, and switches a white light, a UV lamp and a second LED on a
 * USB device, keeping at most one of them on. Bar positions pass through m_ImgParam:
 * loadCameraSettings pushes stored values to the bars and the camera, and saveCamSettings writes
 * the bars back before capture, navigation or pause. lockAppOnUSB hides the controls while the
 * device is absent. A UV timer thread reports back through m_ProcessResult. The lifecycle order
 * matters: onCreate builds the helpers, onStart reloads user settings and hides the bar boxes, and
 * onResume shows the enabled boxes and opens the camera.
 */
package com.example.diatrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.example.ogivitlib3.IvStepProcess;
import com.example.ogivitlib3.OgiAppUtils;
import com.example.ogivitlib3.OgiFileUtils;
import com.example.ogivitlib3.OgiImageParams;
import com.example.ogivitlib3.OgiStoreParams;
import com.example.ogivitlib3.OgiUsbMotor;
import com.example.ogivitlib3.VitCameraImage;
import com.example.ogivitlib3.VitImageZoom;

/**
 * Each m_ field is either a helper object or a view reference. They are filled in onCreate and
 * used only after it; most start as null.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Tag used by every Log call in this class.
     */
    String m_sLog = "VLG-Main";
    // Classes:

    OgiAppUtils m_AU = null;
    OgiFileUtils m_FU = null;
    OgiUsbMotor m_UsbMotor = null;
    VitCameraImage m_CamImage = null;
    OgiImageParams m_ImgParam = null;
    OgiStoreParams m_Params = null;
    VitImageZoom m_ImgZoom = null;
    /**
     * The three thread helpers receive this activity. The UV-stop thread reports through
     * m_ProcessResult, which onStart registers with it.
     */
    ThrCamSerial2 m_ThrCamSerial = null;
    ThrStopUV m_ThrUvStop = null;
    ThrCamSnap2 m_ThrCamSnap = null;

    // Controls:

    TextureView m_TextureCam = null;
    SeekBar m_BarBright = null;
    SeekBar m_BarContrast = null;
    SeekBar m_BarFocus = null;
    ProgressBar m_ProgBar = null;

    ImageButton m_BtnSettings;
    ImageButton m_BtnCamera;
    ImageButton m_BtnGallery;

    ImageView m_ImgUV = null;
    ImageView m_ImgLed2 = null;
    ImageView m_ImgLight = null;

    ImageView m_ImgPause = null;
    ImageView m_ImgSerial = null;
    ImageView m_ImgSnap = null;
    ImageView m_BtnSLW = null;
    ImageView m_BtnSerialGem = null;

    TextView m_TextAppName = null;
    TextView m_TextWaitUV = null;
    TextView m_TextLockApp = null;
    TextView m_TextProgress = null;

    LinearLayout m_BoxControlCam = null;
    LinearLayout m_BoxContrast = null;
    LinearLayout m_BoxFocus = null;
    LinearLayout m_BoxBright = null;
    LinearLayout m_BoxAWB = null;
    LinearLayout m_BoxSens = null;
    LinearLayout m_BoxExpo = null;
    LinearLayout m_BoxRed = null;
    LinearLayout m_BoxGreen = null;
    LinearLayout m_BoxBlue = null;
    LinearLayout m_BoxBottomMenu = null;
    LinearLayout m_BoxTopMenu = null;
    /**
     * These bars are attached to the camera corrector only when the matching user setting is
     * enabled (see ActivateCorrectionBars).
     */
    SeekBar m_BarAWB = null;
    SeekBar m_BarSens = null;
    SeekBar m_BarExpo = null;

    SeekBar m_BarRed = null;
    SeekBar m_BarGreen = null;
    SeekBar m_BarBlue = null;

    LinearLayout m_BoxWarning;
    TextView m_TextShortVer;

    // Other:

    String m_sAppName = "APP";
    /**
     * Filled from m_FU in onCreate. It is handed to m_ImgParam before each load and save, so both
     * always use the same folder.
     */
    String m_sDataDir = "";
    /**
     * sendToResultActivity does nothing when this is empty.
     */
    String m_sLastItemID = "ID";
    String m_sImageName = "";
    String m_sImagePath = "";
    String m_sSerialName = "";
    String m_sColorAWB = "#80C0FF";

    /**
     * Limits given to m_ImgZoom in onCreate. The minimum is also the level that onClickZoomOFF
     * returns to.
     */
    float m_rZoomMin = 1.0f;
    float m_rZoomMax = 8.0f;
    /**
     * Refreshed from the user params in onStart and reapplied when the preview resumes from pause
     * or the window is reset.
     */
    float m_rInitZoom = 1.0f;
    int m_nLeftShift = 0;
    int m_nTopShift = 0;

    int m_nWaitLedUV = 1000; // msec
    boolean m_bLogin = false;
    boolean m_bIsUsbDev = false;
    /**
     * Tracks the white light. setLight chooses its icon and side effects from this field, not from
     * its argument, so callers set the field first.
     */
    boolean m_bLightON = false;
    boolean m_bUvON = false;
    boolean m_bLedOn2 = false;
    /**
     * Set by the pause button. While true, onResume keeps the camera closed and setUsbUv1 does not
     * switch the UV output on.
     */
    boolean m_bCamPause = false;
    /**
     * Set by ActivateCorrectionBars when the contrast setting is on, and flipped by
     * onBtnEnableContrast. onResume applies the stored contrast only when both this flag and the
     * setting are true.
     */
    boolean m_bEnbContrast = false;
    boolean m_bEnbFocus = true;
    boolean m_bEnbBright = true;
    boolean m_bEnbAWB = true;
    /**
     * Cleared before each capture and on every pause toggle.
     */
    boolean m_bNewSerialDir = false ;
    boolean m_bEnbBarSens = false;
    boolean m_bEnbBarExpo = false;
    boolean m_bEnbBarRed = false;
    boolean m_bEnbBarGreen = false;
    boolean m_bEnbBarBlue = false;

    /**
     * When false, lockAppOnUSB treats the device as present and shows a yellow test banner in
     * place of the lock screen.
     */
    boolean m_bNeedUSB = true;

    /**
     * The build order is fixed. The data folder comes from m_FU before m_ImgParam loads from it.
     * m_ImgParam is loaded before VitCameraImage, which receives it. The texture listener is
     * registered so the preview can start once the surface exists. The login check runs last
     * because it may finish this activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView, or the framework rejects the
        // request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        m_sAppName = getResources().getString(R.string.app_name);

        ActionBar actBar = getSupportActionBar();
        actBar.hide();

        m_BoxTopMenu = findViewById(R.id.boxTopCtrl);

        // Prepare Controls:

        m_TextureCam = findViewById(R.id.textureCam);
        assert m_TextureCam != null;
        m_TextAppName = findViewById(R.id.textAppName);
        m_TextWaitUV = findViewById(R.id.textWaitUV2);
        m_TextProgress = findViewById(R.id.textProgress);

        m_ProgBar = findViewById(R.id.progressSerial);

        m_BarBright = findViewById(R.id.barBright);
        m_BarFocus = findViewById(R.id.barFocus);
        m_BarContrast = findViewById(R.id.barContrast);
        m_BarAWB = findViewById(R.id.barAWB);
        m_BarSens = findViewById(R.id.barSensitive);
        m_BarExpo = findViewById(R.id.barExposure);
        m_BarRed = findViewById(R.id.barRed);
        m_BarGreen = findViewById(R.id.barGreen);
        m_BarBlue = findViewById(R.id.barBlue);

        m_TextLockApp = findViewById(R.id.textLockApp);
        m_ImgUV = findViewById(R.id.imgUvLamp);
        m_ImgLed2 = findViewById(R.id.ImgLampFluor);

        m_ImgLight = findViewById(R.id.imgLight);
        m_ImgPause = findViewById(R.id.pausePreview2);
        m_ImgSerial = findViewById(R.id.serialCam);
        m_ImgSnap = findViewById(R.id.snapCam);
        m_BtnSerialGem = findViewById(R.id.serialGemCamera);

        m_BoxControlCam = findViewById(R.id.boxControlCam2);
        m_BoxBottomMenu = findViewById(R.id.boxBottomMenu);
        m_BoxContrast = findViewById(R.id.boxContrast);
        m_BoxFocus = findViewById(R.id.boxFocus);
        m_BoxBright = findViewById(R.id.boxBright);
        m_BoxAWB = findViewById(R.id.boxAWB);
        m_BtnSLW = findViewById(R.id.btnSLW);
        m_BoxSens = findViewById(R.id.boxSensitive);
        m_BoxExpo = findViewById(R.id.boxBarExposure);
        m_BoxRed = findViewById(R.id.boxBarRed);
        m_BoxGreen = findViewById(R.id.boxBarGreen);
        m_BoxBlue = findViewById(R.id.boxBarBlue);

        m_BoxWarning = findViewById(R.id.boxConnectWarning);
        m_TextShortVer = findViewById(R.id.textShortVer);

        m_BtnGallery = findViewById(R.id.btnGallery);
        m_BtnSettings = findViewById(R.id.btnSettings);
        m_BtnCamera = findViewById(R.id.btnCamera);

        // Preparations

        m_AU = new OgiAppUtils(this);
        m_AU.requestPermissions();
        m_AU.getDisplaySize();

        m_FU = new OgiFileUtils(this);
        // The folder is created before its path is read on the next line.
        m_FU.getOrCreateDataDir();
        m_sDataDir = m_FU.getDataDir();

        m_UsbMotor = new OgiUsbMotor(this);

        m_Params = new OgiStoreParams(this);
        m_Params.getOrCreateDataDir();
        m_Params.loadUserParams();
        // Kept for reference only; isUserLogin asks m_Params again.
        m_bLogin = m_Params.isLoginOK();

        m_ImgParam = new OgiImageParams();
        m_ImgParam.setDataDir(m_sDataDir);
        m_ImgParam.loadParamsFile();

        m_CamImage = new VitCameraImage(this, m_TextureCam, m_ImgParam );
        m_CamImage.loadCamParams(m_sDataDir);
        m_CamImage.m_bUserPos = true;           // this screen's bars keep the user's brightness and focus
        // The camera opens from this listener once the surface becomes available, not directly
        // from onCreate.
        m_TextureCam.setSurfaceTextureListener(m_CamImage.m_TextureListener);

        m_ImgZoom = new VitImageZoom(this, m_TextureCam);
        m_ImgZoom.setZoomRange(m_rZoomMin, m_rZoomMax);

        m_ThrCamSerial = new ThrCamSerial2(this);
        m_ThrUvStop = new ThrStopUV(this);
        m_ThrCamSnap = new ThrCamSnap2(this);

        // Init sequence:
        isUserLogin();

    }// End of OnCreate()

    /**
     * Prepares the screen each time it becomes visible. It reloads the user's app name, zoom and
     * position, registers the UV timer callback and sets the orientation. It hides every optional
     * bar box so that onResume, through ActivateCorrectionBars, shows only the enabled ones. It
     * checks USB, turns the white light on and restores the stored bar positions.
     */
    @Override
    protected void onStart() {
        super.onStart();
        String sAppName = m_Params.getAppNameOfUser();
        m_TextAppName.setText(sAppName + " Camera");
        m_sAppName = sAppName;
        m_TextWaitUV.setVisibility(View.INVISIBLE);
        m_ProgBar.setVisibility(View.INVISIBLE);

        m_Params.loadUserParams();
        m_rInitZoom = m_Params.m_rCamZoom;
        m_nLeftShift = m_Params.m_nCamLeft;
        m_nTopShift = m_Params.m_nCamTop;
        m_ImgZoom.setInitPos(m_rInitZoom,m_nLeftShift,m_nTopShift);
        // The callback is set before any UV timer can run, so a timeout always reaches
        // m_ProcessResult.
        m_ThrUvStop.setMainCallback(m_ProcessResult);

        if( m_Params.isReversePortraitScreen() ){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
            // Turning the preview 180 degrees keeps the image upright when the screen is held in
            // reverse portrait.
            m_TextureCam.setRotation( 180.0f);
        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            m_TextureCam.setRotation( 0.0f);
        }

        m_BoxContrast.setVisibility(View.INVISIBLE);
        m_BoxFocus.setVisibility(View.INVISIBLE);
        m_BoxAWB.setVisibility(View.INVISIBLE);
        m_BoxExpo.setVisibility(View.INVISIBLE);
        m_BoxSens.setVisibility(View.INVISIBLE);
        m_BoxRed.setVisibility(View.INVISIBLE);
        m_BoxGreen.setVisibility(View.INVISIBLE);
        m_BoxBlue.setVisibility(View.INVISIBLE);
        m_TextLockApp.setVisibility(View.INVISIBLE);

        lockAppOnUSB();
        // The flag is set before setLight because setLight reads it. Turning the light on this way
        // also switches UV and the second LED off.
        m_bLightON = true;
        setLight(true);

        boolean bEnbUV2 = m_Params.isEnabledLampUV2();
        // The second lamp's icon appears only when that lamp is enabled in the user settings.
        if( !bEnbUV2 ){ m_ImgLed2.setVisibility(View.INVISIBLE); }
        else{ m_ImgLed2.setVisibility(View.VISIBLE); }

        loadCameraSettings();
    }

    /**
     * The UV timer is cancelled so it cannot report a timeout after the screen has stopped.
     */
    @Override
    protected void onStop() {
        m_ThrUvStop.cancelProcess();
        m_TextWaitUV.setVisibility(View.INVISIBLE);
        super.onStop();
    }

    /**
     * The UV timer is cancelled, UV is switched off and bar positions are saved before the camera
     * closes, so the saved positions are the last ones the user set.
     */
    @Override
    public void onPause() {
        m_ThrUvStop.cancelProcess();
        m_bUvON = false;                // the flag follows the lamp switched off here
        setUsbUv1(false);
        saveCamSettings();
        m_CamImage.closeCamera();
        m_UsbMotor.onPause();
        m_TextWaitUV.setVisibility(View.INVISIBLE);
        lockAppOnUSB();
        super.onPause();
    }

    /**
     * The USB helper is resumed before its LED is set. User params are reloaded before the bars
     * are attached, because ActivateCorrectionBars decides from them. The stored correction values
     * are applied only after openCamera.
     */
    @Override
    protected void onResume() {
        super.onResume();
        m_UsbMotor.onResume();
        m_UsbMotor.setLed1(m_bLightON);     // the box is open now: its light follows the icon

        m_Params.loadUserParams();

        ActivateCorrectionBars();

        // The surface is not ready yet. The listener is registered again so the camera can start
        // once the texture appears, and the camera values below are skipped for this pass: the
        // preview start applies them (setCameraBars).
        if (!m_TextureCam.isAvailable()) {
            m_TextureCam.setSurfaceTextureListener(m_CamImage.m_TextureListener);
            lockAppOnUSB();
            return;
        }
        // While the preview is paused the camera stays closed: the play button opens it.
        if( m_bCamPause ){ lockAppOnUSB(); return; }
        // After opening, each enabled correction gets its stored value, so the preview starts with
        // the user's last positions.
        m_CamImage.openCamera();
        if( m_Params.isEnbBrightnessBar() ){
            m_CamImage.m_ImageCorr.setBrightnessPercent(m_ImgParam.m_nImgUserBright);
        }
        if( m_Params.isEnbContrastBar() && m_bEnbContrast ){
            m_CamImage.m_ImageCorr.setContrastPercent(m_ImgParam.m_nImgContrast);
        }

        if( m_Params.isEnbFocusBar() ){
            m_CamImage.m_ImageCorr.setFocusPos(m_ImgParam.m_nImgUserFocus);
        }

        // Sensitivity is applied, and its bar moved, together with exposure under the exposure
        // setting; m_bUseExpo tells the corrector to use these values.
        int nSens = m_ImgParam.m_nImgSens;
        int nExpo = m_ImgParam.m_nImgExpo;
        if( m_Params.isEnbExpoBar() ) {
            m_CamImage.m_ImageCorr.setExposurePos(nExpo);
            m_CamImage.m_ImageCorr.setSensitivePos(nSens);
            m_BarSens.setProgress(nSens);
            m_BarExpo.setProgress(nExpo);
            m_CamImage.m_ImageCorr.m_bUseExpo = true;
        }

        // With the AWB bar disabled the camera goes back to automatic white balance, so a stored
        // vector has no effect.
        if( m_Params.isEnbBarAWB() ){
            m_CamImage.m_ImageCorr.setWhiteBalanceVector(m_ImgParam.m_nImgAWB);
        }else{
            m_CamImage.m_ImageCorr.setModeAWB("auto");
        }

        // Runs on every exit from onResume, so the lock state is always refreshed.
        lockAppOnUSB();
    }

    /**
     * Cancels the UV timer before the USB helper is released, so no timeout callback touches the
     * device afterwards.
     */
    @Override
    public void onDestroy() {
        m_ThrUvStop.cancelProcess();
        m_UsbMotor.onDestroy();
        super.onDestroy();
    }


    // *************************************** //
    // *****      Local Functions        ***** //
    // *************************************** //

    public void ActivateCorrectionBars(){

        // Attaches each enabled bar to the camera corrector under its key string, shows its box
        // and sets its local flag. The contrast and RGB boxes are only ever shown here; onStart
        // hides them. The focus, brightness and AWB boxes are hidden first and shown again only
        // when enabled.
        if( m_Params.isEnbContrastBar() ){
            m_CamImage.m_ImageCorr.activateSeekBar(m_BarContrast, "CONTRAST");
            m_bEnbContrast = true;
            m_BoxContrast.setVisibility(View.VISIBLE);
        }

        if( m_Params.isEnbBarsRGB() ){
            m_CamImage.m_ImageCorr.activateSeekBar(m_BarRed, "TONE_RED") ;
            m_CamImage.m_ImageCorr.activateSeekBar(m_BarGreen, "TONE_GREEN");
            m_CamImage.m_ImageCorr.activateSeekBar(m_BarBlue, "TONE_BLUE");

            m_BoxRed.setVisibility(View.VISIBLE);
            m_BoxGreen.setVisibility(View.VISIBLE);
            m_BoxBlue.setVisibility(View.VISIBLE);

            m_bEnbBarRed = true;
            m_bEnbBarGreen = true;
            m_bEnbBarBlue = true;
        }

        // Hiding first means a setting turned off since the last pass leaves no visible box.
        m_BoxFocus.setVisibility(View.INVISIBLE);
        if( m_Params.isEnbFocusBar() ) {
            m_CamImage.m_ImageCorr.activateSeekBar(m_BarFocus, "FOCUS");
            m_BoxFocus.setVisibility(View.VISIBLE);
        }

        m_BoxBright.setVisibility(View.INVISIBLE);
        if( m_Params.isEnbBrightnessBar() ) {
            m_CamImage.m_ImageCorr.activateSeekBar(m_BarBright, "BRIGHT");
            m_BoxBright.setVisibility(View.VISIBLE);
        }
        m_BoxAWB.setVisibility(View.INVISIBLE);
        m_bEnbAWB =  m_Params.isEnbBarAWB();
        if( m_Params.isEnbBarAWB() ){
            m_BoxAWB.setVisibility(View.VISIBLE);
            m_CamImage.m_ImageCorr.activateSeekBar(m_BarAWB, "AWB");
            m_bEnbAWB = true;
        }else{
            // A disabled AWB bar also returns the camera to automatic white balance.
            m_CamImage.m_ImageCorr.setModeAWB("auto");
            m_bEnbAWB = false;
        }

        // m_bUseExpo and m_bUseSens tell the corrector whether to use the exposure and sensitivity
        // positions. Each follows its own setting here.
        if( !m_Params.isEnbExpoBar() ){
            m_BoxExpo.setVisibility(View.INVISIBLE);
            m_CamImage.m_ImageCorr.m_bUseExpo = false;
        }else {
            m_BoxExpo.setVisibility(View.VISIBLE);
            m_CamImage.m_ImageCorr.activateSeekBar(m_BarExpo, "EXPOSURE");
            m_CamImage.m_ImageCorr.m_bUseExpo = true;
            m_bEnbBarExpo = true;
        }

        if( !m_Params.isEnbBarSens() ){
            m_BoxSens.setVisibility(View.INVISIBLE);
            m_CamImage.m_ImageCorr.m_bUseSens = false;
        }else {
            m_BoxSens.setVisibility(View.VISIBLE);
            m_CamImage.m_ImageCorr.activateSeekBar(m_BarSens, "SENSITIV");
            m_CamImage.m_ImageCorr.m_bUseSens = true;
            m_bEnbBarSens = true;
        }
    }

    /**
     * Returns at once when a login is stored. Otherwise it opens the login screen and finishes
     * this one. Finishing inside onCreate means Android skips onStart and onResume and goes
     * straight to onDestroy.
     */
    public void isUserLogin( ){
        boolean bLog = m_Params.isLoginOK();
        if( bLog ){ return; }
        Intent obIntentLog = new Intent(this, MainLogin.class);
        startActivity(obIntentLog);
        this.finish(); // Close this Activity
    }

    /**
     * Bar positions are saved before leaving, so they are not lost if this screen is stopped.
     */
    public void onClickAbout( View i_VW ){
        saveCamSettings();
        Intent obIntentOgi = new Intent(this, MainOgiAbout.class);
        startActivity(obIntentOgi);
    }

    /**
     * Re-reads the params file and, for each enabled setting, moves the bar and sends the same
     * value to the camera, so the bar and the image agree.
     */
    public void loadCameraSettings(){
        m_ImgParam.setDataDir(m_sDataDir);
        m_ImgParam.loadParamsFile();
        int nBright = m_ImgParam.m_nImgUserBright;
        int nFocus = m_ImgParam.m_nImgUserFocus;
        int nContrast = m_ImgParam.m_nImgContrast;
        int nRed = m_ImgParam.m_nImgRed;
        int nGreen = m_ImgParam.m_nImgGreen;
        int nBlue = m_ImgParam.m_nImgBlue;

        if( m_Params.isEnbBrightnessBar() ) {
            m_CamImage.setBrightness(nBright);
            m_BarBright.setProgress(nBright);
        }

        // Red, green and blue tones are restored only under the contrast setting, the same
        // condition saveCamSettings uses to store them.
        if( m_Params.isEnbContrastBar() ) {
            m_BarContrast.setProgress(nContrast);
            m_CamImage.setContrast(nContrast);

            m_BarRed.setProgress( nRed );
            m_BarGreen.setProgress( nGreen );
            m_BarBlue.setProgress( nBlue );
            m_CamImage.m_ImageCorr.setColorPos( nRed, "RED");
            m_CamImage.m_ImageCorr.setColorPos( nGreen, "GREEN");
            m_CamImage.m_ImageCorr.setColorPos( nBlue, "BLUE");
        }

        if( m_Params.isEnbFocusBar() ) {
            m_BarFocus.setProgress(nFocus);
            m_CamImage.setFocus(nFocus);
        }

        if( m_Params.isEnbBarAWB() ){
            int nAWB = m_ImgParam.m_nImgAWB;
            m_BarAWB.setProgress( nAWB );
            m_CamImage.m_ImageCorr.setWhiteBalanceVector(nAWB);
        }

        if( m_Params.isEnbExpoBar() ){
            m_BarSens.setProgress( m_ImgParam.m_nImgSens );
            m_BarExpo.setProgress( m_ImgParam.m_nImgExpo );
            m_CamImage.m_ImageCorr.setExposurePos(m_ImgParam.m_nImgExpo);
            m_CamImage.m_ImageCorr.setSensitivePos(m_ImgParam.m_nImgSens);
        }

    }

    /**
     * Copies the positions of the enabled bars into m_ImgParam and writes the file. Disabled
     * groups keep the values loaded earlier, so hidden bars never overwrite stored values. The
     * file is written even when no setting is enabled.
     */
    public void saveCamSettings(){
        m_ImgParam.setDataDir(m_sDataDir);
        if( m_Params.isEnbContrastBar() ) {
            m_ImgParam.m_nImgContrast = m_BarContrast.getProgress();

            m_ImgParam.m_nImgRed = m_BarRed.getProgress();
            m_ImgParam.m_nImgGreen = m_BarGreen.getProgress();
            m_ImgParam.m_nImgBlue = m_BarBlue.getProgress();
         }

        if( m_Params.isEnbFocusBar() ){
           m_ImgParam.m_nImgUserFocus = m_BarFocus.getProgress();
        }

        if( m_Params.isEnbBrightnessBar() ){
            m_ImgParam.m_nImgUserBright = m_BarBright.getProgress();
         }

        if( m_Params.isEnbBarAWB() ){
            m_ImgParam.m_nImgAWB = m_BarAWB.getProgress();
        }

        if( m_Params.isEnbExpoBar() ){
            m_ImgParam.m_nImgSens = m_BarSens.getProgress();
            m_ImgParam.m_nImgExpo = m_BarExpo.getProgress();
        }

        m_ImgParam.saveParamsFile();
    }

    /**
     * Toggles the white light. Turning it on also switches off UV and the second LED inside
     * setLight, and clears the UV wait text.
     */
    public void onClickLight( View i_VW ) {
        saveCamSettings();
        m_bLightON = !m_bLightON;
        setLight(m_bLightON);
        if( m_bLightON ){
            m_TextWaitUV.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Toggles UV. setUsbUv1(true) clears m_bUvON again when the preview is paused, so the check
     * below reads the flag afterwards. For example, if paused, the flag ends false and the timer
     * is not started.
     */
    public void onClickUsbUV( View i_VW ) {
        saveCamSettings();

        // Called by UV Button
        m_bUvON = !m_bUvON ;
        if( !m_bUvON ){ setUsbUv1(false); }else{ m_bUvON = true; setUsbUv1( m_bUvON ); }

        if( !m_bUvON ){ return; }
        startUvControlThr();
    }

    public void onClickUsbLed2( View i_VW ) {
        saveCamSettings();
        // The assignment flips the flag, and the new value goes to the device.
        setUsbLed2( m_bLedOn2 = !m_bLedOn2 );
        m_ImgSerial.setVisibility(View.INVISIBLE);
        m_BtnSerialGem.setVisibility(View.INVISIBLE);
        m_TextWaitUV.setVisibility(View.INVISIBLE);
    }

    /**
     * The flag flips first so the lifecycle methods called below see the new state. Pausing saves
     * the bars, turns UV off, hides the snap and UV icons and runs this activity's onPause, which
     * closes the camera. Resuming restores the icons and zoom and runs onResume, which now sees
     * m_bCamPause as false and opens the camera.
     */
    public void onClickCameraPause( View i_VW ){
        m_bCamPause = !m_bCamPause;
        m_bNewSerialDir = false;
        if( m_bCamPause ) {
            saveCamSettings();
            m_ImgPause.setImageResource( R.drawable.play_on);
            m_bUvON = false;
            setUsbUv1(false);
            m_ImgSnap.setVisibility(View.INVISIBLE);
            m_ImgUV.setVisibility(View.INVISIBLE);
            this.onPause();
        }else {

            m_ImgPause.setImageResource(R.drawable.pause_off);
            m_UsbMotor.onResume();
            m_ImgZoom.setInitPos(m_rInitZoom,m_nLeftShift,m_nTopShift);
            m_ImgSnap.setVisibility(View.VISIBLE);
            m_ImgUV.setVisibility(View.VISIBLE);
            this.onResume();
        }
    }

    /**
     * Returns the zoom to its minimum, 1.0, after saving the bars.
     */
    public void onClickZoomOFF( View i_VW ){
        saveCamSettings();
        m_ImgZoom.setZoomOFF( m_rZoomMin);
    }

    /**
     * Does nothing while the device is absent. The save-then-load pair makes the camera use
     * exactly the stored values. Temporary files from earlier runs are deleted before the serial
     * capture thread starts.
     */
    public void onClickSerialImages( View i_VW ) {
        boolean bUSB = lockAppOnUSB();
        if( !bUSB ) { return; }
        saveCamSettings();
        loadCameraSettings();
        m_bNewSerialDir = false;
        removeTmpFiles();
        m_TextWaitUV.setVisibility(View.INVISIBLE);
        m_ThrCamSerial.startSerialProcess();
    }

    /**
     * Same steps as a serial capture, but the user params are reloaded first so settings changed
     * on other screens apply to this snapshot.
     */
    public void onClickTakeImage(View i_VW) {
        boolean bUSB = lockAppOnUSB();
        if( !bUSB ) { return; }
        m_Params.loadUserParams();
        saveCamSettings();
        loadCameraSettings();
        m_bNewSerialDir = false;
        removeTmpFiles();
        m_TextWaitUV.setVisibility(View.INVISIBLE);
        m_ThrCamSnap.startSnapProcess();
    }

    public void onClickGallery(View i_VW) {
        boolean bUSB = lockAppOnUSB();
        if( !bUSB ) { return; }
        saveCamSettings();
        Intent obIntentGal = new Intent(this, MainGallery.class);
        // If the gallery is already in the task, the screens above it are cleared and that
        // instance is brought to the front.
        obIntentGal.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity( obIntentGal);
    }

    public void onClickSettings(View i_VW) {
        boolean bUSB = lockAppOnUSB();
        if( !bUSB ) { return; }
        saveCamSettings();
        Intent obIntentSet = new Intent(this, MainSettings.class);
        startActivity( obIntentSet);
    }

    /**
     * Unlike the other navigation handlers, this one opens the screen without saving bar positions
     * first.
     */
    public void onClickCamera2(View i_VW) {
        Intent obIntentCam2 = new Intent(this, MainCamera2.class);
        startActivity( obIntentCam2);
    }

    /**
     * Rebuilds the screen by running onStart and onResume directly. In between it forces the
     * running state, restores the zoom and icons, and sets the camera button colour from the
     * contrast flag.
     */
    public void onClickResetWin(View i_VW) {
        saveCamSettings();
        this.onStart();
        m_bCamPause = false;                    // the window comes back running, as its icon shows
        m_ImgPause.setImageResource( R.drawable.pause_off);
        m_UsbMotor.onResume();

        m_ImgZoom.setInitPos(m_rInitZoom,m_nLeftShift,m_nTopShift);

        m_ImgSnap.setVisibility(View.VISIBLE);
        m_ImgUV.setVisibility(View.VISIBLE);

        if( m_Params.isEnbContrastBar() ) {
            m_CamImage.m_bEnbContrast = m_bEnbContrast;
            if (!m_bEnbContrast) {
                // Yellow marks contrast as off. Green, set below, marks it as on, with its bar
                // attached again.
                m_BtnCamera.setBackgroundColor(Color.parseColor("#FFFF00"));
            } else {
                m_CamImage.m_ImageCorr.activateSeekBar(m_BarContrast, "CONTRAST");
                m_BtnCamera.setBackgroundColor(Color.parseColor("#80FF80"));
            }
        }
        this.onResume();
    }

    /**
     * The device LED follows the argument, but the icon and the rest follow m_bLightON. For
     * example, setUsbUv1(true) clears the field and then calls setLight(false): LED off, off icon,
     * return. When on, the stored brightness is reapplied, and the UV timer, UV and second LED are
     * all switched off.
     */
    public void setLight(boolean i_bON){
        m_UsbMotor.setLed1(i_bON);
        if( !m_bLightON ){
            m_ImgLight.setImageResource(R.drawable.flash_off);
            return;
        }
        m_ImgLight.setImageResource(R.drawable.flash_on);
        int nPosLed = m_ImgParam.m_nImgUserBright;
        m_CamImage.m_ImageCorr.setBrightnessPercent(nPosLed);

        // The timer is cancelled before UV goes off, so no timeout fires for a lamp that is
        // already off.
        m_ThrUvStop.cancelProcess();
        m_bUvON = false;
        m_bLedOn2 = false;
        setUsbUv1( false );
        setUsbLed2( false );
        m_ImgSerial.setVisibility(View.INVISIBLE);
        m_BtnSerialGem.setVisibility(View.INVISIBLE);
        m_TextWaitUV.setVisibility(View.INVISIBLE);
    }

    /**
     * The three lamp setters call each other only with false, and false takes the off branch at
     * once, so the calls never loop back. The on path clears the light and second LED flags before
     * calling their setters, so both run their off branches.
     */
    public void setUsbUv1(boolean i_bON){
        if( !i_bON ) {
            m_UsbMotor.switchUsbUV(false);
            m_ImgUV.setImageResource(R.drawable.uv_inactive);
            m_ImgSerial.setVisibility(View.INVISIBLE);
            m_BtnSerialGem.setVisibility(View.INVISIBLE);
            m_ThrUvStop.cancelProcess();
            return;
        }
        m_bLightON = false;
        m_bLedOn2 = false;
        setLight(false);
        setUsbLed2( false );

        // While paused, the UV output is not switched, its flag is cleared and only a toast is
        // shown, but the timer below is still reinitialised.
        if( m_bCamPause ){m_AU.shortToast("Camera in Pause"); m_bUvON = false;
        } else {
            m_UsbMotor.switchUsbUV(true);
            m_ImgUV.setImageResource(R.drawable.uv_active);
            m_ImgSerial.setVisibility(View.VISIBLE);
            m_BtnSerialGem.setVisibility(View.VISIBLE);
        }
        // Only reinitialises the timer. startUvControlThr is what starts it.
        m_ThrUvStop.reinitProcess();
    }

    /**
     * The device is set first, then the icons follow. Switching on turns the white light and UV
     * off through their off branches. Both paths reinitialise the UV timer.
     */
    public void setUsbLed2(boolean i_bON){
        m_UsbMotor.setLed2(i_bON);
        if( !i_bON ){
            m_ImgLed2.setImageResource(R.drawable.flash_uv2_off);
            m_ImgSerial.setVisibility(View.INVISIBLE);
            m_BtnSerialGem.setVisibility(View.INVISIBLE);
            m_ThrUvStop.reinitProcess();
            return;
        }else{
            m_bLightON = false;
            m_bUvON = false;
            setLight(false);
            setUsbUv1(false);
            m_ImgLed2.setImageResource(R.drawable.flash_uv2_on);
            m_ImgSerial.setVisibility(View.VISIBLE);
            m_BtnSerialGem.setVisibility(View.VISIBLE);
        }
        m_ThrUvStop.reinitProcess();
    }

    /**
     * Stores the answer in m_bIsUsbDev as well as returning it.
     */
    public boolean isUsbDevice( ){
        boolean bIsUsb = m_UsbMotor.isUsbUvPresent();
        m_bIsUsbDev =  bIsUsb ;
        return bIsUsb;
    }

    /**
     * Passes the image id and the zoom state string as extras, so the result screen can show the
     * same zoom.
     */
    public void sendToResultActivity(){
        if( "".equals(m_sLastItemID) ){return; }

        Intent intentRes = new Intent(this, MainResult.class);
        intentRes.putExtra(OgiAppUtils.m_sEXTRA_MSG_IMAGE_ID, m_sLastItemID);
        String sSendZoom = m_ImgZoom.getZoomParamsBuf();
        intentRes.putExtra(OgiAppUtils.m_sEXTRA_DATA_STR, sSendZoom);
        startActivity(intentRes);
    }

    /**
     * Any running timer is cancelled first, so at most one timer is running. A new one is started
     * only when the UV flag is on.
     */
    public void startUvControlThr( ){
        if( m_ThrUvStop == null ) { return; }
        if( m_ThrUvStop.isProcess() ) { m_ThrUvStop.cancelProcess(); }
        if( !m_bUvON ){ return; }
        m_ThrUvStop.reinitProcess();
        m_ThrUvStop.startUvControl();
    }

    /**
     * Returns true when the controls are unlocked: either the device is present or m_bNeedUSB is
     * false. When locked, it shows the connect warning and hides the preview, the lamp icons and
     * the navigation buttons. Callers use the result to refuse capture and navigation.
     */
    protected boolean lockAppOnUSB(){
        boolean bIsUsb = m_UsbMotor.isUsbUvPresent();
        if( !m_bNeedUSB){
            bIsUsb = true;
            m_TextWaitUV.setVisibility(View.VISIBLE);
            if( m_Params.isReversePortraitScreen() ){
                m_TextWaitUV.setText("TEST without USB, Reversed Portrait");
            }else { m_TextWaitUV.setText("TEST without USB, Portrait");    }
            m_TextWaitUV.setBackgroundColor(Color.parseColor("#FFFF00"));
            m_BoxWarning.setVisibility(View.INVISIBLE);
        }

        if( bIsUsb ) {
            m_BoxControlCam.setVisibility(View.VISIBLE);
            m_BoxBottomMenu.setVisibility(View.VISIBLE);
            // The wait text is hidden only with a real device, so the test banner above stays
            // visible in test mode.
            if( m_bNeedUSB ){ m_TextWaitUV.setVisibility(View.INVISIBLE); }
            m_TextProgress.setVisibility(View.INVISIBLE);
            m_ImgUV.setVisibility(View.VISIBLE);
            m_ImgLight.setVisibility(View.VISIBLE);
            m_TextLockApp.setVisibility(View.INVISIBLE);
            m_TextureCam.setVisibility(View.VISIBLE);
            m_BoxWarning.setVisibility(View.INVISIBLE);
            m_BtnGallery.setVisibility(View.VISIBLE);
            m_BtnSettings.setVisibility(View.VISIBLE);
            m_BtnCamera.setVisibility(View.VISIBLE);
            return true;
        }else{
            m_BoxWarning.setVisibility(View.VISIBLE);
            m_BoxControlCam.setVisibility(View.INVISIBLE);
            m_BoxContrast.setVisibility(View.INVISIBLE);
            m_BoxFocus.setVisibility(View.INVISIBLE);
            m_TextProgress.setVisibility(View.VISIBLE);
            m_TextProgress.setText("Connect OGI USB Device");
            m_ImgUV.setVisibility(View.INVISIBLE);
            m_ImgLight.setVisibility(View.INVISIBLE);
            m_TextLockApp.setVisibility(View.VISIBLE);
            m_TextureCam.setVisibility(View.INVISIBLE);
            m_TextShortVer.setVisibility(View.VISIBLE);
            m_BtnGallery.setVisibility(View.INVISIBLE);
            m_BtnSettings.setVisibility(View.INVISIBLE);
            m_BtnCamera.setVisibility(View.INVISIBLE);
            return false;
        }
    }

    /**
     * Saves the bars and asks for confirmation. The dialog cannot be dismissed from outside, so
     * only its two buttons close it.
     */
    @Override
    public void onBackPressed() {
        saveCamSettings();
        AlertDialog.Builder m_Dialog = new AlertDialog.Builder(this);
        DialogInterface.OnClickListener m_dlgInter = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        };
        m_Dialog.setTitle(m_sAppName);
        m_Dialog.setMessage("Are you sure to Close " + m_sAppName + " ?");
        m_Dialog.setCancelable(false);

        // Yes closes the camera and releases the USB helper. A failure there is logged, and the
        // finally block still ends every activity of the task and the process.
        m_Dialog.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    m_CamImage.closeCamera();
                    m_UsbMotor.onDestroy();
                } catch (RuntimeException EX) {
                    Log.e(m_sLog, "533: cannot exit, EX=" +EX.getLocalizedMessage() );
                } finally {
                    finishAffinity();
                    System.exit(0);
                    finish();
                }
            }
        });
        // NO only closes the dialog, and the screen stays as it was.
        m_Dialog.setNegativeButton("NO", m_dlgInter);
        AlertDialog dlgUser = m_Dialog.create();
        dlgUser.show();
    }


    /**
     * Only changes the bar's visibility and the camera object's contrast flag; nothing is saved.
     */
    public void onBtnEnableContrast(View i_VW){
        m_bEnbContrast = !m_bEnbContrast;
        if( m_bEnbContrast ) { m_BarContrast.setVisibility(View.VISIBLE); }
        else{ m_BarContrast.setVisibility(View.INVISIBLE);     }
        m_CamImage.m_bEnbContrast = m_bEnbContrast;
    }

    /**
     * Unlike the sibling toggles, this one also passes the new state to m_Params.setEnbFocusBar.
     */
    public void onBtnEnableFocus(View i_VW){
        m_bEnbFocus = !m_bEnbFocus;
        if( m_bEnbFocus ) { m_BarFocus.setVisibility(View.VISIBLE); }
        else{ m_BarFocus.setVisibility(View.INVISIBLE);     }
        m_Params.setEnbFocusBar(m_bEnbFocus);
    }

    public void onBtnEnableBright(View i_VW){
        m_bEnbBright = !m_bEnbBright;
        if( m_bEnbBright ) { m_BarBright.setVisibility(View.VISIBLE); }
        else{ m_BarBright.setVisibility(View.INVISIBLE); }
    }

    /**
     * Turning on attaches the bar, takes its position as the AWB value, saves it and applies it.
     * Turning off hides the bar and switches to automatic, keeping the stored value. Both paths
     * then store the brightness bar position in m_nImgBright and write the file.
     */
    public void onBtnEnableAWB(View i_VW){
        m_bEnbAWB = !m_bEnbAWB ;
        int nAWB = m_ImgParam.m_nImgAWB;
        Log.d(m_sLog, "889: Enb=" + m_bEnbAWB+", AWB=" +nAWB);
        if( m_bEnbAWB ){
            m_BarAWB.setVisibility(View.VISIBLE);
            m_CamImage.m_ImageCorr.activateSeekBar(m_BarAWB, "AWB");
            nAWB = m_BarAWB.getProgress();
            m_ImgParam.m_nImgAWB = nAWB;

            m_ImgParam.saveParamsFile();
            m_CamImage.m_ImageCorr.setWhiteBalanceVector(nAWB);
        }else{
            m_BarAWB.setVisibility(View.INVISIBLE);
            m_CamImage.m_ImageCorr.setModeAWB("auto");
        }
        m_ImgParam.m_nImgAWB = nAWB;
        m_ImgParam.m_nImgBright = m_BarBright.getProgress();
        m_ImgParam.saveParamsFile();
    }

    /**
     * Bar positions are saved before the other camera screen opens.
     */
    public void onClickToSerialCamera(View i_VW){
        saveCamSettings();
        Intent obIntentCam3 = new Intent(this, MainCameraGem.class);
        startActivity(obIntentCam3);
    }

    /**
     * The read fills m_FU.m_listFileNames, which the delete uses, so the read must run first.
     */
    public void removeTmpFiles(){
        m_FU.readListSerialFilesByID( OgiFileUtils.m_sTmpID , "");
        m_FU.deleteAllFilesByList(m_sDataDir, m_FU.m_listFileNames );
    }

    /**
     * Called by the UV timer. Step 1 is the timeout: only if the device reports either UV lamp on,
     * both are switched off, the flags and icons are reset and a toast is shown. Step 2 switches
     * UV off and warns in red when the device is no longer connected. Other step values are
     * ignored.
     */
    IvStepProcess m_ProcessResult = new IvStepProcess() {
        @Override
        public void stepProcess(int i_niStep, String i_sMsg, String i_sColorBG) {
            try {
                // The colour string is only parsed. A bad value is logged and the steps below
                // still run.
                if( i_sColorBG != null && !i_sColorBG.isEmpty() ){
                    Color.parseColor(i_sColorBG);
                }
            }catch( IllegalArgumentException EA) {
                Log.e(m_sLog, "683: Wrong Color BG=" + i_sColorBG + ", EX=" + EA.getMessage());
                EA.printStackTrace();
            }
            // Decides whether the second lamp's icon is reset at step 1.
            boolean bEnbUV2 = m_Params.isEnabledLampUV2( );
            switch( i_niStep ){

                case 1: // Stop UV1 and UV2 by Timer
                    boolean bIsUV = m_UsbMotor.isUvON();
                    boolean bIsUV2on = m_UsbMotor.isUv2on();
                    if( bIsUV || bIsUV2on ){
                        m_UsbMotor.switchUsbUV(false);
                        m_UsbMotor.setLed2(false);
                        m_bUvON = false;
                        m_bLedOn2 = false;
                        m_ImgUV.setImageResource(R.drawable.uv_inactive);
                        if( bEnbUV2 ) { m_ImgLed2.setImageResource(R.drawable.flash_uv2_off);  }
                        m_ImgSerial.setVisibility(View.INVISIBLE);      // no scan without UV
                        m_BtnSerialGem.setVisibility(View.INVISIBLE);
                        m_AU.showToast("Stop UV by Timeout", true);
                        m_TextWaitUV.setVisibility(View.INVISIBLE);
                    }
                    break;

                case 2: // For USB Disabled
                    m_UsbMotor.switchUsbUV(false);
                    m_ImgUV.setImageResource(R.drawable.uv_inactive);
                    m_AU.showToast("Stop2 UV by Timeout",true);
                    // The device is checked after the switch-off attempt, so the red banner shows
                    // when the command may not have reached the lamp.
                    boolean bIsUsb = m_UsbMotor.isUsbUvPresent();
                    if( bIsUsb ) {
                        m_TextWaitUV.setVisibility(View.INVISIBLE);
                        Log.d(m_sLog,"726: Stop 2 UV");
                    }else{
                        Log.d(m_sLog,"730: USB Disconnected - Cannot Stop UV");
                        m_TextWaitUV.setVisibility(View.VISIBLE);
                        m_TextWaitUV.setText("USB Disconnected-Cannot Stop UV");
                        m_TextWaitUV.setBackgroundColor(Color.parseColor("#FF0000"));
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Only the visibility changes. m_bEnbBarSens starts false and becomes true only through
     * ActivateCorrectionBars when the setting is on, so with the setting on, the first tap hides
     * the bar.
     */
    public void onBtnEnableBarSensitive(View i_VW){
        m_bEnbBarSens = !m_bEnbBarSens ;
        if( m_bEnbBarSens ) { m_BarSens.setVisibility(View.VISIBLE); }
        else{ m_BarSens.setVisibility(View.INVISIBLE); }
    }

    /**
     * Same pattern for exposure. ActivateCorrectionBars sets the flag when the exposure setting is
     * on.
     */
    public void onBtnEnableBarExposure(View i_VW){
        m_bEnbBarExpo = !m_bEnbBarExpo ;
        if( m_bEnbBarExpo ) { m_BarExpo.setVisibility(View.VISIBLE); }
        else{ m_BarExpo.setVisibility(View.INVISIBLE); }
    }

    /**
     * ActivateCorrectionBars sets all three colour flags when the RGB setting is on. With that
     * setting on, the first tap hides the red bar.
     */
    public void onBtnEnbBarRed(View i_VW){
        m_bEnbBarRed = !m_bEnbBarRed ;
        if( m_bEnbBarRed ) { m_BarRed.setVisibility(View.VISIBLE); }
        else{ m_BarRed.setVisibility(View.INVISIBLE); }
    }

    public void onBtnEnbBarGreen(View i_VW){
        m_bEnbBarGreen = !m_bEnbBarGreen ;
        if( m_bEnbBarGreen ) { m_BarGreen.setVisibility(View.VISIBLE); }
        else{ m_BarGreen.setVisibility(View.INVISIBLE); }
    }

    public void onBtnEnbBarBlue(View i_VW){
        m_bEnbBarBlue = !m_bEnbBarBlue ;
        if( m_bEnbBarBlue ) { m_BarBlue.setVisibility(View.VISIBLE); }
        else{ m_BarBlue.setVisibility(View.INVISIBLE); }
    }


} // End of MainActivity Class
