/*
 * Screen that shows a stored image of one item and smooths it with a chosen window size,
 * optionally copying the result over that image. onStart takes the item ID from the intent, lists
 * the item's JPG files and picks the first non-icon file of the filtered or snap type as
 * m_sImageRed, which is both the smoothing source and the file that Save overwrites. Each
 * smoothing button resets zoom, builds a target file name from the smooth prefix, item ID and a
 * FilteredN suffix, and hands the work to ThrSharpImage with window N. Save then loads
 * m_sTargetImage from the data dir and writes it to the m_sImageRed path, so it does nothing until
 * a smoothing run has set the target.
 */
package com.example.diatrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.example.ogivitlib3.OgiAppUtils;
import com.example.ogivitlib3.OgiFileUtils;
import com.example.ogivitlib3.OgiImageParams;
import com.example.ogivitlib3.OgiStoreParams;
import com.example.ogivitlib3.ThrSharpImage;
import com.example.ogivitlib3.VitBmpUtils;
import com.example.ogivitlib3.VitImageZoom;
import com.example.ogivitlib3.VitSmoothImage;

// Smooth the Red image for better visiblity

public class MainSmthUV extends AppCompatActivity
{
    String m_sLog = "VLG-MainSmth";

    OgiAppUtils     m_AU = null;
    OgiFileUtils    m_FU = null;
    OgiStoreParams  m_Params = null;    // User params storer
    VitBmpUtils     m_BMU = null;
    VitImageZoom    m_ImgZoom = null;	// Image Soom and Shift
    ThrSharpImage   m_ThrSharp = null;      // Thread of smooth Image
    OgiImageParams  m_ImgParam = null;      // Storer of image params

    ImageView   m_ImgSmth = null;   // Result image
    ProgressBar m_ProgBar = null;   // Progress bar

    String m_sAppName = "APP";
    String m_sDataDir = "";

    /**
     * Item ID from the intent; an empty string when the extra is absent.
     */
    String m_sItemID = "";
    String m_sImageType = "";   // Type of result smooth image
    String m_sImageName = "";

    /**
     * File name of the source image chosen by showImageUV; Save writes the smoothed image to this
     * same name.
     */
    String m_sImageRed = "";
    String m_sImageHPHT = "";  // Name of HPF or HT image
    String m_sImageUV = "";    // Image UV
    String m_sSuffix = "UV";
    String m_sTargetImage = "";      // Selected image for smooth

    /**
     * Zoom limits applied to the image view in onCreate; the initial zoom and shifts are replaced
     * from the stored parameters in onStart.
     */
    float   m_rZoomMin = 1.0f;    // Min size koeff
    float   m_rZoomMax = 8.0f;    // Max size koeff
    float   m_rInitZoom = 1.0f;
    int m_nLeftShift = 0;
    int m_nTopShift = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main_smth_uv);

        ActionBar actBar = getSupportActionBar();
        actBar.hide();

        m_sAppName = getResources().getString(R.string.app_name);

        m_ImgSmth = findViewById(R.id.imageSmooth);
        m_ProgBar = findViewById(R.id.progbarSmth);

        m_AU = new OgiAppUtils(this);
        m_AU.requestPermissions();
        m_AU.getDisplaySize();

        m_FU = new OgiFileUtils(this);
        m_FU.getOrCreateDataDir();
        m_sDataDir = m_FU.getDataDir();

        m_Params = new OgiStoreParams(this);
        m_Params.getOrCreateDataDir();
        m_Params.loadUserParams();

        m_BMU = new VitBmpUtils(this, m_sDataDir);

        m_ImgZoom = new VitImageZoom(this, m_ImgSmth);
        m_ImgZoom.setZoomRange(m_rZoomMin, m_rZoomMax);

        m_ImgParam = new OgiImageParams();
        m_ImgParam.setDataDir(m_sDataDir);
        m_ImgParam.loadParamsFile();

        // The smoothing thread shares the image parameters loaded above and drives the progress
        // bar passed to it.
        m_ThrSharp = new ThrSharpImage(this, m_ImgParam);
        m_ThrSharp.setProgressBar(m_ProgBar);
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        if(m_Params.isReversePortraitScreen())
        {
            // Change portait and reverse portrait to each other
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        }
        else
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Stored zoom and shifts are kept so every button can restore the same starting view.
        m_rInitZoom = m_Params.m_rSmoothZoom;
        m_nLeftShift = m_Params.m_nSmoothLeftShift;
        m_nTopShift = m_Params.m_nSmoothTopShift;

        // Loads the file list and shows the source image before rotation and zoom are applied
        // below.
        receiveImageID();   // Image ID from intent

        // Rotation comes from the stored image angle, applied to the view rather than to the
        // bitmap.
        float rRotGrad = m_Params.getImageAngleGrad();
        m_ImgSmth.setRotation(rRotGrad);

        m_ImgZoom.setInitPos(m_rInitZoom, m_nLeftShift, m_nTopShift);

        m_ProgBar.setVisibility(View.INVISIBLE);
    }

    public void onClickToMain(View i_VW)
    {
        Intent obIntentMain = new Intent(this, MainActivity.class);
        startActivity(obIntentMain);
    }

    public void onClickToGallery(View i_VW)
    {
        Intent obIntentGal= new Intent(this, MainGallery.class);
        startActivity(obIntentGal);
    }

    public void onClickToSettings(View i_VW)
    {
        Intent obIntentSet= new Intent(this, MainSettings.class);
        startActivity(obIntentSet);
    }

    // Save smoothed file over the Red image
    public void onClickSaveParams(View i_VW)
    {
        // An empty target means no smoothing has been started in this screen, so nothing is
        // overwritten.
        if(m_sTargetImage == "")
        {
            return;
        }

        String sSmthPath = m_sDataDir + "/" + m_sTargetImage;
        String sRedPath = m_sDataDir + "/" + m_sImageRed;

        // If the target file cannot be loaded the method returns before writing, leaving the
        // source image untouched.
        boolean bLoad = m_BMU.loadImageToBMP(sSmthPath);
        if(!bLoad)
        {
            return;
        }

        // Overwrite the Red image
        m_BMU.saveImage(sRedPath);

        m_AU.showToast("Red Filtered Image updated", true);
    }

    // Receive intent
    public void receiveImageID()
    {
        Intent intentItem = getIntent();
        m_sItemID = intentItem.getStringExtra(OgiAppUtils.m_sEXTRA_MSG_IMAGE_ID);

        // A missing extra becomes an empty string, so the file lookup gets an empty ID rather than
        // null.
        if(m_sItemID == null)
        {
            m_sItemID = "";
        }

        loadImages(m_sItemID);
    }

    public void loadImages(String i_sID)
    {
        // Fills m_FU.m_listFileNames with the item's JPG file names, which showImageUV reads next.
        m_FU.readListSerialFilesByID(i_sID, OgiFileUtils.m_sExtJPG);

        if(m_FU.m_listFileNames.size() < 1)
        {
            return; // No one file
        }

        // Original image file name
        m_sImageName = m_FU.m_listFileNames.get(0);

        // Pauses 100 ms before the image is loaded and shown.
        OgiAppUtils.waitPauseMsec(100);

        showImageUV();
    }

    // Show first Red or Snap image of the item
    public void showImageUV()
    {
        int nFiles = m_FU.m_listFileNames.size();
        if(nFiles < 1)
        {
            return;
        }

        String sTypeRed = m_FU.getSerialSuffix(OgiFileUtils.ITEM_FILTERED);
        String sTypeSnap = m_FU.getSerialSuffix(OgiFileUtils.ITEM_SNAP);

        // Find first image of type Red or Snap that is not an icon
        for(int ni = 0; ni < nFiles; ni++)
        {
            String sImageName = m_FU.m_listFileNames.get(ni);
            String sImgPath = m_sDataDir + "/" + sImageName;

            String sType = m_FU.getSerialTypeFromName(sImageName);	// Suffix - UV, GRE, ...
            if(!m_FU.isFileNameIcon(sImageName) && (sType.equalsIgnoreCase(sTypeRed) || sType.equalsIgnoreCase(sTypeSnap)))
            {
                // Update Bitmap for Rotation
                m_BMU.loadImageToBMP(sImgPath);

                // Name of Red Image
                m_sImageRed = sImageName;

                m_ImgSmth.setImageBitmap(m_BMU.m_BmpRgba);
                break;
            }
        }
    }

    public void onClickLoadUV(View i_VW)
    {
        // Resets zoom first, then reloads the unsmoothed source from disk, replacing any smoothed
        // result shown.
        m_ImgZoom.setInitPos(m_rInitZoom, m_nLeftShift, m_nTopShift);

        if(m_sImageRed == "")
        {
            return;
        }

        String sImgPath = m_sDataDir + "/" + m_sImageRed;
        m_BMU.loadImageToBMP(sImgPath);

        // Show Image
        m_ImgSmth.setImageBitmap(m_BMU.m_BmpRgba);
    }

    public void startSmoothImage(String i_sImgSourName, String i_sTargetImageName, int i_nSmthWin)
    {
        // While the thread reports a run in progress the click is refused, so a second run cannot
        // start on the same view.
        if(m_ThrSharp.m_bSharpProcess)
        {
            m_AU.showToast("Wait Result", true);
            return; // Prevent collision while thread is working
        }
        // Set only after the busy check, so a refused click does not change which file Save
        // copies.
        m_sTargetImage = i_sTargetImageName;   // Saved only once the smoothing starts

        int nSmthType = VitSmoothImage.SMTH_SMOOTH;  // Smooth parameter
        // The window passed by the buttons is 3, 5, 7 or 9.
        m_ThrSharp.setSmoothFrame(i_nSmthWin);

        m_ThrSharp.setImageView(m_ImgSmth, null);
        m_ThrSharp.startSharpProcess(i_sImgSourName, i_sTargetImageName, nSmthType);
    }

    /**
     * Window 3 run: the target name uses the Filtered3 suffix, and the other buttons below differ
     * only in the suffix and window size.
     */
    public void onClickSmoothP3(View i_VW)
    {
        m_ImgZoom.setInitPos(m_rInitZoom, m_nLeftShift, m_nTopShift);

        // Collect file name for Smooth image
        String sSmthPrefix = m_FU.getSmoothPrefix();
        m_sSuffix = "Filtered3";

        String sTargetImage = m_FU.getSerialFileName(sSmthPrefix, m_sItemID, "Filtered3");

        startSmoothImage(m_sImageRed, sTargetImage, 3);
    }

    public void onClickSmoothP5(View i_VW)
    {
        m_ImgZoom.setInitPos(m_rInitZoom, m_nLeftShift, m_nTopShift);

        // Collect file name for Smooth image
        String sSmthPrefix = m_FU.getSmoothPrefix();
        m_sSuffix = "Filtered5";

        String sTargetImage = m_FU.getSerialFileName(sSmthPrefix, m_sItemID, "Filtered5");

        startSmoothImage(m_sImageRed, sTargetImage, 5);
    }

    public void onClickSmoothP7(View i_VW)
    {
        m_ImgZoom.setInitPos(m_rInitZoom, m_nLeftShift, m_nTopShift);

        // Collect file name for Smooth image
        String sSmthPrefix = m_FU.getSmoothPrefix();
        m_sSuffix = "Filtered7";

        String sTargetImage = m_FU.getSerialFileName(sSmthPrefix, m_sItemID, "Filtered7");

        startSmoothImage(m_sImageRed, sTargetImage, 7);
    }

    public void onClickSmoothP9(View i_VW)
    {
        m_ImgZoom.setInitPos(m_rInitZoom, m_nLeftShift, m_nTopShift);

        // Collect file name for Smooth image
        String sSmthPrefix = m_FU.getSmoothPrefix();
        m_sSuffix = "Filtered9";

        String sTargetImage = m_FU.getSerialFileName(sSmthPrefix, m_sItemID, "Filtered9");

        startSmoothImage(m_sImageRed, sTargetImage, 9);
    }
}
