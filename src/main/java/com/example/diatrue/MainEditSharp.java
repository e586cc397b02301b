/*
 * Shows a source image named by an intent extra and lets the user pick a sharpening strength on a
 * seek bar, sharpen the image into a new file, and store that strength in the image params file.
 * onCreate builds the helpers, loads the params, and hands the image view, result text and params
 * to the sharpening worker. Each onStart applies the stored result zoom and the orientation,
 * reloads the source image, and connects the seek bar to the worker. getUserImage splits the
 * source name into prefix, ID, suffix and extension, and onClickToSharpImage reuses the ID and
 * suffix to name the target file.
 */
package com.example.diatrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.ogivitlib3.OgiAppUtils;
import com.example.ogivitlib3.OgiFileUtils;
import com.example.ogivitlib3.OgiImageParams;
import com.example.ogivitlib3.OgiStoreParams;
import com.example.ogivitlib3.ThrSharpImage;
import com.example.ogivitlib3.VitBmpUtils;
import com.example.ogivitlib3.VitImageZoom;
import com.example.ogivitlib3.VitSmoothImage;

public class MainEditSharp extends AppCompatActivity {

    String m_sLog = "VLG-EditSharp";

    OgiAppUtils m_AU = null;
    OgiFileUtils m_FU = null;
    OgiStoreParams m_Params = null;
    OgiImageParams m_ImgParam = null;
    VitBmpUtils m_BMU = null;
    VitImageZoom m_ImgZoom = null;
    ThrSharpImage m_ThrSharp = null;

    TextView m_textSharpRes = null;
    ImageView m_ImageSharp = null;
    SeekBar   m_BarSharp = null;

    String m_sAppName = "";
    String m_sDataDir = "";
    String m_sImageID = "";
    /**
     * These are filled from the split source name. If the split returns null, they keep their
     * previous values.
     */
    String m_sPrefix = "", m_sSuffix = "", m_sImgExt = ".jpg";
    String m_sSourImageName = "";
    String m_sTargetImage = "";
    /**
     * The bitmap is not turned; orientation is handled by the view rotation in onStart.
     */
    float m_rRotGrad = 0f;

    float m_rZoomMin = 1.0f, m_rZoomMax = 8.0f, m_rInitZoom = 0f;
    int m_nLeftShift = 0, m_nTopShift = 0, m_nEditBmpW = 640;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_edit_sharp);

        m_sAppName = getResources().getString(R.string.app_name);
        setTitle(m_sAppName + " - Edit Sharp");

        m_textSharpRes = findViewById(R.id.textSharpResult);
        m_ImageSharp = findViewById(R.id.imageSharp);
        m_BarSharp = findViewById(R.id.barSharp);

        // -------------------------------------------------------------------
        m_AU = new OgiAppUtils(this);
        // --- Request Permissions---
        m_AU.requestPermissions();
        m_AU.getDisplaySize();

        m_FU = new OgiFileUtils(this);
        m_FU.getOrCreateDataDir();
        m_sDataDir = m_FU.getDataDir();

        m_Params = new OgiStoreParams(this);
        m_Params.getOrCreateDataDir();
        m_Params.loadUserParams();

        // The params must be loaded before the worker is built with them and before the bar reads
        // m_nImgSharp.
        m_ImgParam = new OgiImageParams();
        m_ImgParam.setDataDir(m_sDataDir);
        m_ImgParam.loadParamsFile();
        m_BMU = new VitBmpUtils(this, m_sDataDir);

        Intent intentItem = getIntent();
        // Read here and again in getUserImage on each start; a missing extra becomes an empty
        // name.
        m_sSourImageName = intentItem.getStringExtra(OgiAppUtils.m_sEXTRA_MSG_IMAGE_NAME);
        if (m_sSourImageName == null) {
            m_sSourImageName = "";
        }

        m_ImgZoom = new VitImageZoom(this,m_ImageSharp);
        m_ImgZoom.setZoomRange(m_rZoomMin,m_rZoomMax);

        m_ThrSharp = new ThrSharpImage(this, m_ImgParam);
        m_ThrSharp.setImageView(m_ImageSharp, m_textSharpRes);
        m_BarSharp.setProgress(m_ImgParam.m_nImgSharp);
    }

    @Override
    public void onStart() {
        super.onStart();
        String sAppName = m_Params.getAppNameOfUser();
        setTitle(sAppName + " Edit Sharp");
        m_sAppName = sAppName;

        m_rInitZoom   = m_Params.m_rResultZoom;
        m_nLeftShift  = m_Params.m_nResultLeftShift;
        m_nTopShift   = m_Params.m_nResultTopShift;
        // Zoom and shift saved for the result view are applied on each start.
        m_ImgZoom.setInitPos(m_rInitZoom,m_nLeftShift,m_nTopShift);

        if (m_Params.isReversePortraitScreen()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // Only the portrait case rotates the view; -270 degrees gives the same turn as +90.
            m_ImageSharp.setRotation(-270f);
        }

        // The image is loaded before the bar is connected, so the worker starts from the displayed
        // source.
        getUserImage();

        // The stored strength is given to the worker before the bar is activated.
        m_ThrSharp.setSharpPos(m_ImgParam.m_nImgSharp);
        m_ThrSharp.activateBarSharp(m_BarSharp);
    }

    // --------------------------------------------------------------------
    public void getUserImage() {

        Intent intentItem = getIntent();
        m_sSourImageName = intentItem.getStringExtra(OgiAppUtils.m_sEXTRA_MSG_IMAGE_NAME);
        if (m_sSourImageName == null) {
            m_sSourImageName = "";
            m_AU.showToast("No User Image", true);
            return;
        }
        // The four parts are, in order, prefix, ID, suffix and extension, as used by the
        // assignments below.
        String[] asParts = m_FU.splitSerialImageName(m_sSourImageName);
        if (asParts != null) {
            m_sPrefix = asParts[0];
            m_sImageID = asParts[1];
            m_sSuffix = asParts[2];
            m_sImgExt = asParts[3];
        }
        m_textSharpRes.setText("Source: " + m_sSourImageName);

        String sImgPath = m_sDataDir + "/" + m_sSourImageName;
        m_BMU.loadImageToBMP(sImgPath);

        Bitmap bmpRot = m_BMU.rotateBitmap(m_BMU.m_BmpRgba, m_rRotGrad);
        if(bmpRot == null) {
            return;
        }
        m_ImageSharp.setImageBitmap(bmpRot);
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

    public void onClickMainSet(View i_VW)
    {
        Intent obIntentSet = new Intent(this, MainSettings.class);
        startActivity(obIntentSet);
    }

    public void onClickToSaveSharp(View i_VW)
    {
        // The strength comes from the worker rather than the bar itself, and it is written to the
        // shared image params file.
        int nSharpPos = m_ThrSharp.getSharpPos();
        m_ImgParam.m_nImgSharp = nSharpPos;
        m_ImgParam.saveParamsFile();
        m_AU.showToast("Sharp Param.Saved = " + nSharpPos, true);
        m_textSharpRes.setText("Sharp Coef. Saved: " + nSharpPos);
    }

    public void onClickToSharpImage(View i_VW) {

        // The target keeps the source's ID and suffix but takes the sharp prefix, so the source
        // file is not overwritten.
        String sSharpPrefix = m_FU.getSharpPrefix();
        m_sTargetImage = m_FU.getSerialFileName(sSharpPrefix, m_sImageID, m_sSuffix);

        m_AU.showToast("Sharpening Process", true);
        m_textSharpRes.setText("Sharp Process for \n" + m_sTargetImage);

        // Sharpening runs through the worker, which receives the source name, the target name and
        // the sharpen mode, and the call then waits on its result.
        m_ThrSharp.startSharpProcess(m_sSourImageName, m_sTargetImage, VitSmoothImage.SMTH_SHARP);
        m_ThrSharp.waitSharpResult(1000);
    }

    /**
     * Reloads the unsharpened source so it can be compared with the sharpened result.
     */
    public void onClickToSourceImage(View i_VW)
    {
        m_textSharpRes.setText("Source: " + m_sSourImageName);
        String sImgPath = m_sDataDir + "/" + m_sSourImageName;
        m_BMU.loadImageToBMP(sImgPath);
        Bitmap bmpRot = m_BMU.rotateBitmap(m_BMU.m_BmpRgba, m_rRotGrad);
        if(bmpRot == null) {
            return;
        }
        m_ImageSharp.setImageBitmap(bmpRot);
    }
}
