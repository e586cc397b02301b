/*
 * Lets the user correct one stored image with brightness, contrast, colour, rotation, grey,
 * invert, RGB-expand and gamma controls, then save the result. The image name arrives in the
 * launching Intent; onStart loads it, writes a working copy under an edit-prefixed serial name,
 * reloads that copy and shows it as the ImageView's foreground drawable. The seek bars are wired
 * straight into VitBmpUtils, which redraws as they move, while the checkboxes, gamma radios and
 * the 90-degree button forward their values through the click handlers. Correction values are
 * shared with OgiImageParams, loaded into both the widgets and VitBmpUtils on each start and
 * written back to its params file on save.
 */
package com.example.diatrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.ogivitlib3.OgiAppUtils;
import com.example.ogivitlib3.OgiFileUtils;
import com.example.ogivitlib3.OgiImageParams;
import com.example.ogivitlib3.OgiStoreParams;
import com.example.ogivitlib3.VitBmpUtils;
import com.example.ogivitlib3.VitImageZoom;

/***********************************************************************
 * activity - it will edit one image
 ***********************************************************************/

public class MainEditImage extends AppCompatActivity
{
    String              m_sLog = "VLG-EditImage";
    OgiAppUtils         m_AU = null;
    OgiFileUtils        m_FU = null;
    OgiStoreParams      m_Params = null;
    OgiImageParams      m_ImgParam = null;
    VitBmpUtils         m_BMU = null;
    VitImageZoom        m_ImgZoom = null;


    ImageView           m_ImageVW = null;
    TextView            m_TextImageName = null;
    TextView            m_TextOper = null;           // modified operation
    SeekBar             m_sbBright = null;
    SeekBar             m_sbContrast = null;
    SeekBar             m_sbRed = null;
    SeekBar             m_sbGreen = null;
    SeekBar             m_sbBlue = null;
    SeekBar             m_sbRotate = null;
    CheckBox            m_cbGrey = null;
    CheckBox            m_cbInvert = null;
    CheckBox            m_cbExpandRGB = null;
    RadioGroup          m_RadioGamma = null;

    String              m_sAppName = "";
    String              m_sDataDir = "";
    String              m_sImageID = "";
    String              m_sImageName = "";
    String              m_sEditedImage = "";
    /**
     * Rotation in degrees kept across onStart calls, so a reload reapplies it; changed in
     * 90-degree steps by onBtnAdd90grad and cleared by onBtnReset.
     */
    float               m_rAngle = 0;
    float               m_rZoomMin = 1.0f;          // ZoomOff
    float               m_rZoomMax = 8.0f;          // ZoomTo 8 times
    /**
     * Initial value only; loadImageToView replaces it with the loaded bitmap's width before
     * resizing.
     */
    int                 m_nEditBmpW = 960;          // Width to edit

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_edit_image);

        m_sAppName =  getResources().getString(R.string.app_name);
        setTitle(m_sAppName + " - Correction of Image");

        m_TextImageName = findViewById(R.id.textImageName);
        m_TextOper = findViewById(R.id.textOperation);
        m_ImageVW = findViewById(R.id.imageViewBMP);

        m_sbBright = findViewById( R.id.barBright);
        m_sbContrast = findViewById(R.id.barContrast);
        m_sbRed = findViewById(R.id.barRed);
        m_sbGreen = findViewById(R.id.barGreen);
        m_sbBlue = findViewById(R.id.barBlue);
        m_sbRotate = findViewById( R.id.barRotateGrad);
        m_cbGrey = findViewById( R.id.checkBoxGrey);
        m_cbInvert = findViewById( R.id.checkBoxInvert);
        m_cbExpandRGB = findViewById( R.id.chkExpandRGB);
        m_RadioGamma = findViewById( R.id.radioGamma );
        //--------------------------------------------------------------------------
        m_AU = new OgiAppUtils( this);
        m_AU.requestPermissions();
        m_AU.getDisplaySize();
        //--------------------------------------------------------------------------
        m_FU =  new OgiFileUtils( this);
        // The data directory must exist and be read before VitBmpUtils and OgiImageParams are
        // built, because both are given this path.
        m_FU.getOrCreateDataDir();
        m_sDataDir = m_FU.getDataDir();
        m_Params = new OgiStoreParams(this);
        m_Params.getOrCreateDataDir();
        m_Params.loadUserParams();

        m_ImgParam = new OgiImageParams();
        m_ImgParam.setDataDir( m_sDataDir);
        m_ImgParam.loadParamsFile();
        //--------------------------------------------------------------------------
        m_BMU = new VitBmpUtils( this, m_sDataDir);
        m_BMU.setManualCorrection( true);
        // Each slider is registered with VitBmpUtils under a key, so slider movement reaches the
        // drawing code without a handler in this activity.
        m_BMU.activateSeekBar( m_sbBright, "BRIGHT" );
        m_BMU.activateSeekBar( m_sbContrast, "CONTRAST" );
        m_BMU.activateSeekBar( m_sbRed, "RED" );
        m_BMU.activateSeekBar( m_sbGreen, "GREEN" );
        m_BMU.activateSeekBar( m_sbBlue, "BLUE" );
        m_BMU.activateSeekBar( m_sbRotate, "ROTATE" );
//--------------------------------------------------------------------------
        Intent intentItem = getIntent();                     // bunch of data
        m_sImageName = intentItem.getStringExtra(OgiAppUtils.m_sEXTRA_MSG_IMAGE_NAME);
        // A missing extra becomes an empty name, which makes loadImageToView return at once and
        // leaves no edited-file name, so saving then does nothing.
        if ( m_sImageName == null) m_sImageName = "";
//--------------------------------------------------------------------------
        m_ImgZoom = new VitImageZoom( this, m_ImageVW);
        m_ImgZoom.setZoomRange( m_rZoomMin, m_rZoomMax);    // Min... Max
    }
    @Override
    public void onStart()
    {
        super.onStart();
//--------------------------------------------------------------------------
        // The image is loaded first: loading resets VitBmpUtils' brightness and contrast, which
        // loadImgParams then sets from the saved settings.
        loadImageToView();
        loadImgParams();
        m_ImgZoom.setZoomOFF( m_rZoomMin);
//--------------------------------------------------------------------------
        if ( m_Params.isReversePortraitScreen())
        {                                                       // reverse portrait here
            setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
            m_ImageVW.setRotation( 180.0f);
        }
        else
        {                                                       // fixed portrait
            setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            m_ImageVW.setRotation( 0.0f);                   // not reversed(normal)
        }
    }
    //-------------------------------------------------------------------------------------
    public void onClickToMain( View i_VW)               // this is main activity
    {
        Intent obIntentCam = new Intent( this, MainActivity.class);
        startActivity( obIntentCam);
    }
    //-------------------------------------------------------------------------------------
    public void onClickToGallery( View i_VW)
    {
        Intent obIntentGal = new Intent( this, MainGallery.class);
        startActivity( obIntentGal);
    }
    //-------------------------------------------------------------------------------------
    public void onClickToSettings( View i_VW)
    {
        Intent obIntentSet = new Intent( this, MainSettings.class);
        startActivity( obIntentSet);
    }
    //-------------------------------------------------------------------------------------
    public void onClickImageActivity( View i_VW)
    {
        Intent obIntentImage = new Intent( this, MainViewImage.class);
        // The ID is filled only when the loaded name could be split into serial parts; otherwise
        // the next activity starts without an image ID extra.
        if ( m_sImageID != "")
        {
            obIntentImage.putExtra( OgiAppUtils.m_sEXTRA_MSG_IMAGE_ID, m_sImageID);
        }
        startActivity( obIntentImage);
    }
    //-------------------------------------------------------------------------------------
    public void onBtnAdd90grad( View i_VW)
    {
        m_TextOper.setText("Rotation add 90grad");
        // Steps through 90, 180, 270, 360, then 450 becomes 90; 360 itself is kept because only
        // values above 360 are reduced.
        m_rAngle += 90;
        if ( m_rAngle > 360f)
            m_rAngle -= 360f;
        else if ( m_rAngle < 0f)
            m_rAngle += 360f;
        m_BMU.setRotAngle( m_rAngle);
    }
    //-----------------------------------------------------------------------------------------
    public void onBtnSaveImage( View i_VW)
    {
        m_TextOper.setText("Save Edited Image");
        // The edited-file name is set only by loadImageToView, so without a loaded image there is
        // nothing to save.
        if ( m_sEditedImage == "") return;
        // Settings are written before the image; the image then overwrites the working copy that
        // loadImageToView created under the same name.
        saveImgParams();
        String sNewPath = m_sDataDir + "/" + m_sEditedImage;       // full folder path
        m_BMU.saveImage( sNewPath);
        m_TextImageName.setText("Saved as: " + m_sEditedImage);
    }
    //-----------------------------------------------------------------------------------------
    public void onBtnReset( View i_VW)
    {
        m_TextOper.setText("Reset Image");
        // Both the stored parameter object and every widget are put back to defaults, and then
        // VitBmpUtils is reset, so all three agree afterwards.
        m_ImgParam.setDefaultParams();
        m_sbBright.setProgress( 50);
        m_sbContrast.setProgress( 50);
        m_sbRed.setProgress( 50);
        m_sbGreen.setProgress( 50);
        m_sbBlue.setProgress( 50);
        m_sbRotate.setProgress( 720);
        m_rAngle = 0.0f;                        // to original BMP
        m_cbGrey.setChecked( false);
        m_cbInvert.setChecked( false);
        m_cbExpandRGB.setChecked( false);       // resetParams switches expand off
        m_RadioGamma.check(R.id.radioNone);
//--------------------------------------------------------------------------
        m_BMU.resetParams();
        m_BMU.setRotAngle( m_rAngle);
    }
    //------------------------------------------------------------------------------
    public void onClickZoomOFF( View i_VW)
    {
        m_ImgZoom.setZoomOFF( m_rZoomMin);
    }
    //-----------------------------------------------------------------------------------------
    public void onChkGreyScale(View i_VW)               // Grey Scale CheckBox
    {
        m_TextOper.setText("set Grey Scale");
        boolean bGrey = m_cbGrey.isChecked();      // Get the value of the Grey Scale
        m_BMU.setGreyScale( bGrey);
    }
    //-----------------------------------------------------------------------------------------
    public void onChkInvertRGB(View i_VW)
    {
        m_TextOper.setText("Invert RGB");
        boolean bInvert = m_cbInvert.isChecked();      // Get the value
        m_BMU.setInvertRGB( bInvert);
    }
    //-----------------------------------------------------------------------------------------
    public void onChkExpandRGB(View i_VW)
    {
        m_TextOper.setText("it will ExpandRGB");
        boolean bExpand = m_cbExpandRGB.isChecked();      // Get the value
        m_BMU.setExpandRGB( bExpand);
    }
    //-----------------------------------------------------------------------------------------
    // Gamma Correction Mode
    //-----------------------------------------------------------------------------------------
    public void onChkRadioGamma( View i_VW)
    {
        // Invoked from each gamma radio button; the clicked view's ID picks the mode, and an ID
        // outside the three cases leaves mode 0 with an empty label.
        RadioButton rbRadio = (RadioButton) i_VW;
        boolean bChk = rbRadio.isChecked();
        int nID = i_VW.getId();
        String sItemChk = "";
        int nGamma = 0;

        switch ( nID)
        {
            case R.id.radioNone:
                sItemChk = sItemChk + "No Gamma ";
                nGamma = 0;
                break;
            case R.id.radioGammaSqrt:
                sItemChk = sItemChk + "Gamma Sqrt ";
                nGamma = 1;
                break;
            case R.id.radioGammaPow2:
                sItemChk = sItemChk + "Gamma Pow2 ";
                nGamma = 2;
                break;
        }
        m_BMU.setGamma( nGamma);
        m_TextOper.setText( "Gamma Correction Type: " + sItemChk);
    }
    //-----------------------------------------------------------------------------------------
    public void loadImageToView()
    {
        // Runs on every onStart; after the first run m_sImageName holds the edited name, so later
        // starts load from the working copy rather than the name in the Intent.
        if ( m_sImageName == "")
            return;

        m_TextImageName.setText( m_sImageName);
        String sImagePath = m_sDataDir + "/" + m_sImageName;         // full folder path
        String sPrefix = m_FU.getEditPrefix();
        // Element 1 is used as the image ID and element 2 as the suffix; when the name does not
        // split, the ID keeps its previous value and the suffix becomes "Undef".
        String [] asParts = m_FU.splitSerialImageName( m_sImageName);
        String sSuffix = "Undef";
        if ( asParts != null)
        {
            m_sImageID = asParts[1];
            sSuffix = asParts[2];
        }
        // The working copy gets the edit prefix with the same ID and suffix, so it is kept apart
        // from the original file.
        String sEditName = m_FU.getSerialFileName( sPrefix, m_sImageID, sSuffix);
        m_sEditedImage = sEditName;
        String sEditPath = m_sDataDir +"/"+ sEditName;
//--------------------------------------------------------------------------
        m_BMU.loadImageToBMP( sImagePath);
        // A failed decode leaves the bitmap null; the method stops here before any copy is
        // written.
        if ( m_BMU.m_BmpRgba == null)
        {
            m_TextOper.setText("Image failed to Load");
            return;
        }
//--------------------------------------------------------------------------
        m_BMU.setRotAngle( m_rAngle);       // angle could be set previously
        // Resizing to the bitmap's own width, for example 1200 to 1200, keeps the width unchanged
        // while passing the bitmap through the resize step before it is saved.
        m_nEditBmpW = m_BMU.m_BmpRgba.getWidth();
        m_BMU.resizeBitmap( m_nEditBmpW, -1, true);
        m_BMU.saveImage( sEditPath);
        // The saved copy is read back so that later edits and the save in onBtnSaveImage work on
        // the working file rather than on the original.
        m_BMU.loadImageToBMP( sEditPath);
//--------------------------------------------------------------------------
        m_sImageName = sEditName;                   // use edited
        if ( m_BMU.m_BmpRgba == null)
        {
            m_TextOper.setText("Image failed to Load");
            return;
        }
        // VitBmpUtils is itself the drawable, set as foreground so its redraws show over the view.
        m_ImageVW.setForeground( m_BMU);                    // Drawable
    }
    //-----------------------------------------------------------------------------------------
    public void saveImgParams()
    {
        // Only brightness, contrast, the three colour levels, expand and gamma are stored; grey,
        // invert and rotation are not written to the params file.
        int nBright = m_sbBright.getProgress();
        int nContrast = m_sbContrast.getProgress();
        m_ImgParam.m_nImgBright = nBright;
        m_ImgParam.m_nImgContrast = nContrast;
        m_ImgParam.m_nImgRed = m_sbRed.getProgress();
        m_ImgParam.m_nImgGreen = m_sbGreen.getProgress();
        m_ImgParam.m_nImgBlue = m_sbBlue.getProgress();

        // Stored as 1 or 0, and loadImgParams treats any value above 0 as checked.
        if ( m_cbExpandRGB.isChecked())
                m_ImgParam.m_nExpandRGB = 1;        // true
        else
            m_ImgParam.m_nExpandRGB = 0;

        // When no radio is checked this ID matches no case, so the previously stored gamma value
        // is kept.
        int nRbtnID = m_RadioGamma.getCheckedRadioButtonId();
        switch ( nRbtnID)
        {
            case R.id.radioNone:
                m_ImgParam.m_nGamma = 0;
                break;
            case R.id.radioGammaSqrt:
                m_ImgParam.m_nGamma = 1;
                break;
            case R.id.radioGammaPow2:
                m_ImgParam.m_nGamma = 2;
                break;
        }
        m_ImgParam.saveParamsFile();
        m_AU.showToast( "Correction saved", true);
    }
    //-----------------------------------------------------------------------------------------
    public void loadImgParams()
    {

        // The file is read again on every start, so values saved from this screen are picked up
        // the next time it starts.
        m_ImgParam.loadParamsFile();
        m_sbBright.setProgress(  m_ImgParam.m_nImgBright );
        m_sbContrast.setProgress(  m_ImgParam.m_nImgContrast );

        m_sbRed.setProgress( m_ImgParam.m_nImgRed );
        m_sbGreen.setProgress( m_ImgParam.m_nImgGreen  );
        m_sbBlue.setProgress( m_ImgParam.m_nImgBlue  );

        // Setting these widgets programmatically is followed by direct assignments to VitBmpUtils
        // below, so the drawing uses the loaded values as well.
        m_cbExpandRGB.setChecked( m_ImgParam.m_nExpandRGB > 0);

        int nGamma = m_ImgParam.m_nGamma;
        switch ( nGamma)
        {
            case 0:
            default:
                m_RadioGamma.check(R.id.radioNone);
                break;
            case 1:
                m_RadioGamma.check(R.id.radioGammaSqrt);
                break;
            case 2:
                m_RadioGamma.check(R.id.radioGammaPow2);
        }
        // VitBmpUtils draws with its own values, so the loaded settings are applied there too.
        m_BMU.m_nBright = m_ImgParam.m_nImgBright;
        m_BMU.m_nContrast = m_ImgParam.m_nImgContrast;
        m_BMU.setExpandRGB( m_ImgParam.m_nExpandRGB > 0);
        m_BMU.setGamma( ( nGamma == 1 || nGamma == 2) ? nGamma : 0);

    }
    //-----------------------------------------------------------------------------------------
}
