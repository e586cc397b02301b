/*
 * Drives a camera calibration screen: onCreate builds the preview, zoom, USB lamp control and the
 * snap and serial capture helpers, onStart applies the stored zoom and orientation and shows the
 * enabled correction seek bars, and onResume opens the camera and re-applies the saved image
 * corrections. Brightness, contrast, focus and white balance move two ways: loadCameraSettings
 * reads them from the params file into the camera and bars, while saveCamSettings copies the live
 * positions from m_CamImage.m_ImageCorr back into the file. Most click handlers save before
 * acting. The lamp setters keep the white light, UV and second UV lamps exclusive by switching the
 * other two off whenever one is switched on.
 */
package com.example.diatrue;

import android.annotation.SuppressLint;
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
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.example.ogivitlib3.EvWhiteBalance;
import com.example.ogivitlib3.OgiAppUtils;
import com.example.ogivitlib3.OgiFileUtils;
import com.example.ogivitlib3.OgiImageParams;
import com.example.ogivitlib3.OgiStoreParams;
import com.example.ogivitlib3.OgiUsbMotor;
import com.example.ogivitlib3.VitCameraImage;
import com.example.ogivitlib3.VitImageZoom;

/***********************
 * MainCamTest - camera image calibrations
 */
@SuppressLint("ClickableViewAccessibility")
public class MainCamTest extends AppCompatActivity {
    /**
     * Tag for every Log.d call in this activity.
     */
    String m_sLog = "VLG-CamTest";
    OgiAppUtils m_AU = null;     // application utils
    OgiFileUtils m_FU = null;     // file utils
    OgiStoreParams m_Params = null;     // all user parameters
    OgiImageParams m_ImgParams = null;     // image params

    OgiUsbMotor m_UsbMotor = null;     // usb Motor class
    VitCameraImage m_CamImage = null;     // Camera Image
    VitImageZoom m_ImgZoom = null;     //  Image Zoom

    /**
     * Capture helpers receive this activity in onCreate and are started from the snap and serial
     * buttons after the AWB mode has been pushed to the correction object.
     */
    ThrCamSnapT2 m_ThrCamSnap = null;
    ThrCamSerialT2 m_ThrCamSerial = null;

    // screen elements
    TextureView m_TextureCam = null;
    ImageView m_ImgUV = null;
    ImageView m_ImgUV2 = null;
    ImageView m_ImgLight = null;
    ImageView m_ImgPause = null;
    ImageView m_ImgSerial = null;
    ImageView m_ImgSnap = null;

    SeekBar m_BarBright = null;
    SeekBar m_BarContrast = null;
    SeekBar m_BarFocus = null;
    SeekBar m_BarAWB = null;

    TextView m_TextProgress;                // progress
    TextView m_TextAWB;                     // AWB value
    ImageButton m_BtnModeAWB;               // AWB mode
    String[] m_asAWB = {"auto", "incandescent", "fluorescent", "warm_fluor", "daylight", "cloudy_day", "twilight", "shade"};

    // user parameters
    String m_sAppName = "";
    String m_sDataDir = "";
    String m_sLastItemID = "ID";
    /**
     * Starts at "off", so the first AWB button press moves it to "auto" through the "off" case of
     * onClickModeAWB.
     */
    String m_sModeAWB = "off";

    /**
     * Zoom limits go to setZoomRange in onCreate; the initial zoom and shifts below are
     * overwritten from stored params in onStart and reused when the preview is unpaused.
     */
    float m_rZoomMin = 1.0f;
    float m_rZoomMax = 8.0f;
    float m_rInitZoom = 1.0f;
    int m_nLeftShift = 0;
    int m_nTopShift = 0;

    int m_nWaitLedUV = 1000;
    boolean m_bLogin = false;
    boolean m_bIsUsbDev = false;
    /**
     * Lamp flags are flipped by the click handlers and cleared by the lamp setters, which read
     * them to pick the icons.
     */
    boolean m_bLightON = false;
    boolean m_bUvON = false;
    boolean m_bUv2 = false;
    boolean m_bCamPause = false;

    boolean m_bEnbContrast = true;
    boolean m_bEnbFocus = true;
    boolean m_bEnbBright = true;

    @SuppressLint({"ClickableViewAccessibility", "NewApi", "WrongConstant"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // full screen
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(R.layout.activity_camtest);
        m_sAppName = getResources().getString(R.string.app_name);

        // remove the action bar
        ActionBar actBar = getSupportActionBar();
        actBar.hide();

        m_TextureCam = findViewById(R.id.textureCam);
        if (m_TextureCam == null) {
            // Camera preview, surface listener and zoom all depend on this view, so a layout
            // without it stops creation here.
            throw new AssertionError();
        }

        m_BarBright = findViewById(R.id.barBright);
        m_BarFocus = findViewById(R.id.barFocus);
        m_BarContrast = findViewById(R.id.barContrast);
        m_BarAWB = findViewById(R.id.barAWB);

        m_ImgUV = findViewById(R.id.imgUvLamp);
        m_ImgUV2 = findViewById(R.id.imgUV2);
        m_ImgLight = findViewById(R.id.imgLight);
        m_ImgPause = findViewById(R.id.pausePreview2);
        m_ImgSerial = findViewById(R.id.serialCam);
        m_ImgSnap = findViewById(R.id.snapCam);

        m_TextProgress = findViewById(R.id.textProgress);
        m_TextAWB = findViewById(R.id.textAWB);
        m_BtnModeAWB = findViewById(R.id.btnModeAWB);

        m_AU = new OgiAppUtils(this);          // application utilities
        m_AU.requestPermissions();          // try to get basic permissions
        // store current display sizes
        m_AU.getDisplaySize();

        // ask for path for data
        m_FU = new OgiFileUtils(this);
        m_FU.getOrCreateDataDir();          // get data dir
        // Data directory is resolved first because the image params and camera params below are
        // loaded from it.
        m_sDataDir = m_FU.getDataDir();

        // setup USB motor
        m_UsbMotor = new OgiUsbMotor(this);

        m_Params = new OgiStoreParams(this);
        m_Params.getOrCreateDataDir();      // data dir
        m_Params.loadUserParams();          // load all parameters

        // image params object
        m_ImgParams = new OgiImageParams();
        m_ImgParams.setDataDir(m_sDataDir);
        // Loaded params are shared with VitCameraImage through its constructor, so both read the
        // same correction values.
        m_ImgParams.loadParamsFile();       // image bright, contr

        // setup camera
        m_CamImage = new VitCameraImage(this, m_TextureCam, m_ImgParams);
        m_CamImage.loadCamParams(m_sDataDir);
        // Surface events go to the camera object's listener; onResume re-registers it when the
        // texture is not yet available.
        m_TextureCam.setSurfaceTextureListener(m_CamImage.m_TextureListener);

        // image zoom
        m_ImgZoom = new VitImageZoom(this, m_TextureCam);
        m_ImgZoom.setZoomRange(m_rZoomMin, m_rZoomMax);

        // photo and serial threads
        m_ThrCamSnap = new ThrCamSnapT2(this);
        m_ThrCamSerial = new ThrCamSerialT2(this);

    }

    @SuppressLint("WrongConstant")
    @Override
    protected void onStart() {
        super.onStart();
        // set user zoom
        m_rInitZoom = m_Params.m_rCamZoom;
        m_nLeftShift = m_Params.m_nCamLeft;
        m_nTopShift = m_Params.m_nCamTop;
        m_ImgZoom.setInitPos(m_rInitZoom, m_nLeftShift, m_nTopShift);      // ZOOM

        // set orientation
        if (m_Params.isReversePortraitScreen()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        }
        else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        boolean bAdminLog = m_Params.isSettingEnabled();
        // finish() does not return early, so the rest of onStart still runs before the activity
        // closes.
        if (!bAdminLog) {
            m_AU.shortToast("You Need ADMIN Access");
            finish();
        }

        m_ImgSerial.setVisibility(View.INVISIBLE);
        // Static field hands this screen's AWB label to EvWhiteBalance.
        EvWhiteBalance.m_TextAWB = m_TextAWB;

        // set correction bars
        m_BarContrast.setVisibility(View.INVISIBLE);
        m_BarFocus.setVisibility(View.INVISIBLE);
        m_BarAWB.setVisibility(View.INVISIBLE);
        m_BarBright.setVisibility(View.INVISIBLE);

        if (m_Params.isEnbContrastBar()) {
            m_CamImage.m_ImageCorr.activateSeekBar(m_BarContrast, "CONTRAST");
            m_BarContrast.setVisibility(View.VISIBLE);
        }
        if (m_Params.isEnbFocusBar()) {
            m_CamImage.m_ImageCorr.activateSeekBar(m_BarFocus, "FOCUS");
            m_BarFocus.setVisibility(View.VISIBLE);
        }
        if (m_Params.isEnbBarAWB()) {
            m_CamImage.m_ImageCorr.activateSeekBar(m_BarAWB, "AWB");
            m_BarAWB.setVisibility(View.VISIBLE);
        }
        if (m_Params.isEnbBrightnessBar()) {
            m_CamImage.m_ImageCorr.activateSeekBar(m_BarBright, "BRIGHT");
            m_BarBright.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        // Camera is released before the motor connection is paused.
        m_CamImage.closeCamera();
        m_UsbMotor.onPause();
        super.onPause();
    }

    @SuppressLint({"WrongConstant", "NewApi", "ClickableViewAccessibility"})
    @Override
    protected void onResume() {
        super.onResume();

        m_UsbMotor.onResume();

        // An already available texture (for example when returning from another screen or from the
        // pause button) lets the camera open at once and receive the saved corrections; otherwise
        // the listener is attached and waits for the surface.
        if (m_TextureCam.isAvailable()) {
            m_CamImage.openCamera();
            if (m_Params.isEnbBrightnessBar()) {
                m_CamImage.m_ImageCorr.setBrightnessPercent(m_ImgParams.m_nImgBright);
            }
            if ((m_Params.isEnbContrastBar())) {
                m_CamImage.m_ImageCorr.setContrastPercent(m_ImgParams.m_nImgContrast);
            }
            if (m_Params.isEnbFocusBar()) {
                m_CamImage.m_ImageCorr.setFocusPos(m_ImgParams.m_nImgFocus);
            }
            if (m_Params.isEnbBarAWB()) {
                m_CamImage.m_ImageCorr.setWhiteBalanceVector(m_ImgParams.m_nImgAWB);
            }

        }
        else {
            m_TextureCam.setSurfaceTextureListener(m_CamImage.m_TextureListener);
        }

        // Runs in both branches, re-reading the params file and pushing brightness, contrast and
        // focus to the camera and bars.
        loadCameraSettings();
    }

    @Override
    public void onDestroy() {
        m_UsbMotor.onDestroy();
        super.onDestroy();
    }

    @SuppressLint("NonConstantResourceId")
    public void onClickCameraMain(View i_VW) {
        // Each navigation handler writes the current correction positions to the params file
        // before starting the next activity.
        saveCamSettings();
        Intent obIntentMain = new Intent(this, MainActivity.class);
        startActivity(obIntentMain);
    }

    @SuppressLint("NonConstantResourceId")
    public void onClickGallery(View v) {
        saveCamSettings();
        Intent obIntentGal = new Intent(this, MainGallery.class);
        startActivity(obIntentGal);
    }

    @SuppressLint("NonConstantResourceId")
    public void onClickSettings(View i_VW) {
        saveCamSettings();
        Intent obIntentSet = new Intent(this, MainSettings.class);
        startActivity(obIntentSet);
    }

    @SuppressLint("NonConstantResourceId")
    public void onClickUsbUV(View i_VW) {
        saveCamSettings();
        // Toggled state is forwarded as is; switching on also turns the light and second UV lamp
        // off inside setUsbUv1.
        m_bUvON = !m_bUvON;
        if (!m_bUvON) {
            setUsbUv1(false);
        }
        else {
            m_bUvON = true;
            setUsbUv1(true);
        }
    }

    @SuppressLint("NonConstantResourceId")
    public void onClickUsbUV2(View i_VW) {
        saveCamSettings();
        m_bUv2 = !m_bUv2;
        setUsbUv2(m_bUv2);
        Log.d(m_sLog,"363: onClickUsbUv2 ="+m_bUv2);
        // Serial button ends hidden after this handler whether the second UV lamp was switched on
        // or off.
        m_ImgSerial.setVisibility(View.INVISIBLE);
    }

    // Light ON/OFF
    @SuppressLint("NonConstantResourceId")
    public void onClickLight(View i_VW) {
        saveCamSettings();
        m_bLightON = !m_bLightON;
        setLight(m_bLightON);
    }

    // pause / resume camera preview
    public void onClickCameraPause(View i_VW) {
        // Pause and play call onPause and onResume as plain methods to close and reopen the camera
        // without leaving the activity.
        m_bCamPause = !m_bCamPause;
        if (m_bCamPause) {
            saveCamSettings();
            m_ImgPause.setImageResource(R.drawable.play_on);
            this.onPause();
        }
        else {
            m_ImgPause.setImageResource(R.drawable.pause_off);
            m_UsbMotor.onResume();
            // Zoom is reset to the stored initial position before the camera reopens.
            m_ImgZoom.setInitPos(m_rInitZoom, m_nLeftShift, m_nTopShift);      // ZOOM
            this.onResume();
        }
    }

    @SuppressLint("NonConstantResourceId")
    public void onClickSerialImages(View i_VW) {
        saveCamSettings();
        // Current AWB mode is applied before capture so images use the mode selected with the AWB
        // button.
        m_CamImage.m_ImageCorr.setModeAWB(m_sModeAWB);
        m_ThrCamSerial.startSerialProcess();
    }

    @SuppressLint("NonConstantResourceId")
    public void onClickTakeImage(View i_VW) {
        saveCamSettings();
        m_CamImage.m_ImageCorr.setModeAWB(m_sModeAWB);
        m_ThrCamSnap.startSnapProcess();
    }

    // load correction parameters and apply them
    @SuppressLint("WrongConstant")
    public void loadCameraSettings() {
        m_ImgParams.setDataDir(m_sDataDir);
        // Re-reads the file so values saved elsewhere replace the ones loaded in onCreate.
        m_ImgParams.loadParamsFile();
        // set Brightness

        int nBright = m_ImgParams.m_nImgBright;
        int nContrast = m_ImgParams.m_nImgContrast;
        int nFocus = m_ImgParams.m_nImgFocus;
        int nAWB = m_ImgParams.m_nImgAWB;

        m_CamImage.setBrightness(nBright);
        m_BarBright.setProgress(nBright);

        // set parameters
        m_CamImage.setContrast(nContrast);
        m_BarContrast.setProgress(nContrast);

        m_CamImage.setFocus(nFocus);
        m_BarFocus.setProgress(nFocus);

        // AWB value is only shown on its bar here; the camera gets it in onResume through
        // setWhiteBalanceVector when that bar is enabled.
        m_BarAWB.setProgress(nAWB);
    }

    public void saveCamSettings() {
        // parameters
        m_ImgParams.setDataDir(m_sDataDir);
        // Live positions come from the correction object that the seek bars drive, not from the
        // bars themselves.
        int nBright = m_CamImage.m_ImageCorr.m_nBrightPos;
        int nContr = m_CamImage.m_ImageCorr.m_nContrastPos;
        int nFocus = m_CamImage.m_ImageCorr.m_nFocusPos;
        int nAWB = m_CamImage.m_ImageCorr.m_nAwbPos;
        m_ImgParams.m_nImgBright = nBright;
        m_ImgParams.m_nImgContrast = nContr;
        m_ImgParams.m_nImgFocus = nFocus;
        m_ImgParams.m_nImgAWB = nAWB;
        // save
        m_ImgParams.m_nImgUserBright = nBright;
        m_ImgParams.m_nImgContrast = nContr;
        m_ImgParams.m_nImgUserFocus = nFocus;
        m_ImgParams.m_nImgAWB = nAWB;
        m_ImgParams.saveParamsFile();
    }

    // LED cam1
    public void setLight(boolean i_bON) {
        Log.d(m_sLog, "467: setLigh="+i_bON);
        m_UsbMotor.setLed1(i_bON);
        // Icon follows the m_bLightON field rather than i_bON, so callers set the field first;
        // setUsbUv1 and setUsbUv2 clear it before calling setLight(false).
        if (!m_bLightON) {
            m_ImgLight.setImageResource(R.drawable.flash_off);
        }
        else {
            m_ImgLight.setImageResource(R.drawable.flash_on);
            // set preset brightness of the picture
            int nPosLed = m_ImgParams.m_nImgBright;
            // Switching the light on restores the stored brightness from the params file, not the
            // live bar position.
            m_CamImage.m_ImageCorr.setBrightnessPercent(nPosLed);

            m_bUvON = false;
            m_bUv2 = false;
            // Recursion stops here because the off branches of setUsbUv1 and setUsbUv2 never call
            // the other setters.
            setUsbUv1(false);
            setUsbUv2(false);
            m_ImgSerial.setVisibility(View.INVISIBLE);
        }
    }

    public void setUsbUv1(boolean i_bON) {
        m_UsbMotor.switchUsbUV(i_bON);
        Log.d(m_sLog, "492: UV="+i_bON);
        if (!i_bON) {
            m_ImgUV.setImageResource(R.drawable.uv_inactive);
            m_ImgSerial.setVisibility(View.INVISIBLE);
        }
        else {
            // Switching UV on clears the other two flags and switches those lamps off through
            // their off branches, then shows the serial button.
            m_bLightON = false;
            m_bUv2 = false;
            setLight(false);
            setUsbUv2(false);
            m_ImgUV.setImageResource(R.drawable.uv_active);
            m_ImgSerial.setVisibility(View.VISIBLE);
        }
    }

    public void setUsbUv2(boolean i_bON) {
        m_UsbMotor.setLed2(i_bON);
        Log.d(m_sLog, "519: Led2="+i_bON);
        if (!i_bON) {
            m_ImgUV2.setImageResource(R.drawable.flash_uv2_off);
            m_ImgSerial.setVisibility(View.INVISIBLE);
        } else {
            // Mirrors setUsbUv1: the second UV lamp turns off the light and first UV lamp before
            // showing the serial button.
            m_bLightON = false;
            m_bUvON = false;
            setLight(false);
            setUsbUv1(false);
            m_ImgUV2.setImageResource(R.drawable.flash_uv2_on);
            m_ImgSerial.setVisibility(View.VISIBLE);
        }
    }

    /***********************
     * sendToResultActivity
     * starts report activity
     */
    public void sendToResultActivity() {
        // With no item id there is nothing to report, so no activity is started.
        if ("".equals(m_sLastItemID)) {
            return;
        }
        Intent intentRes = new Intent(this, MainResult.class);
        intentRes.putExtra(OgiAppUtils.m_sEXTRA_MSG_IMAGE_ID, m_sLastItemID);
        // ZOOM
        String sSendZoom = m_ImgZoom.getZoomParamsBuf();
        intentRes.putExtra(OgiAppUtils.m_sEXTRA_DATA_STR, sSendZoom);
        startActivity(intentRes);
    }

    public void onClickSaveParams(View i_VW) {
        saveCamSettings();
        m_AU.shortToast("Parameters Saved");
    }

    @SuppressLint("NonConstantResourceId")
    public void onClickModeAWB(View i_VW) {
        // Cycles auto, incandescent, fluorescent, warm_fluorescent, daylight, cloudy_day,
        // twilight, shade, off and back to auto, each with its own button colour; any unknown
        // value falls to the default and becomes "auto".
        switch (m_sModeAWB) {
            case "auto":
                m_sModeAWB = "incandescent";
                m_BtnModeAWB.setBackgroundColor(Color.parseColor("#80C0C0"));
                break;
            case "incandescent":
                m_sModeAWB = "fluorescent";
                m_BtnModeAWB.setBackgroundColor(Color.parseColor("#E0FF00"));
                break;
            case "fluorescent":
                m_sModeAWB = "warm_fluorescent";
                m_BtnModeAWB.setBackgroundColor(Color.parseColor("#FFFF00"));
                break;
            case "warm_fluorescent":
                m_sModeAWB = "daylight";
                m_BtnModeAWB.setBackgroundColor(Color.parseColor("#FFFFFF"));
                break;
            case "daylight":
                m_sModeAWB = "cloudy_day";
                m_BtnModeAWB.setBackgroundColor(Color.parseColor("#E0E0E0"));
                break;
            case "cloudy_day":
                m_sModeAWB = "twilight";
                m_BtnModeAWB.setBackgroundColor(Color.parseColor("#0000FF"));
                break;
            case "twilight":
                m_sModeAWB = "shade";
                m_BtnModeAWB.setBackgroundColor(Color.parseColor("#00C0D0"));
                break;
            case "shade":
                m_sModeAWB = "off";
                m_BtnModeAWB.setBackgroundColor(Color.parseColor("#000000"));
                break;
            case "off":
            default:
                m_sModeAWB = "auto";
                m_BtnModeAWB.setBackgroundColor(Color.parseColor("#808080"));
                break;
        }
        // New mode is applied to the camera correction at once and shown in the AWB label.
        m_CamImage.m_ImageCorr.setModeAWB(m_sModeAWB);
        m_TextAWB.setText(m_sModeAWB);
    }
}
