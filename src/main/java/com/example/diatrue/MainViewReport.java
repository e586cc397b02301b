/*
 * Shows one saved gem report: an image from the data directory, rotated for display, plus report
 * values read from a parameters file matched to that image's name, and a way to share a screenshot
 * of the screen. onCreate binds the views and builds the file, bitmap, parameter, zoom and report
 * helpers. onStart then sets the orientation, runs receiveGemsImage before loadReport because
 * loadReport derives its file from the m_sImageName set there, and applies the stored zoom and
 * shift. Click handlers open other activities. Sharing writes a screenshot JPEG through
 * takeScreenshot and sends it as a FileProvider URI.
 */
package com.example.diatrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.example.ogivitlib3.OgiAppUtils;
import com.example.ogivitlib3.OgiFileUtils;
import com.example.ogivitlib3.OgiReportParams;
import com.example.ogivitlib3.OgiStoreParams;
import com.example.ogivitlib3.VitBmpUtils;
import com.example.ogivitlib3.VitImageZoom;

import java.io.File;
import java.io.FileOutputStream;

//=============================================================================
public class MainViewReport extends AppCompatActivity
{
  /**
   * Tag used by every Log.e call in this class.
   */
  String         m_sLog    = "VLG-MainVwReport";

  OgiAppUtils    m_AU      = null; // Application Utilits
  OgiFileUtils    m_FU      = null; // App File Utilits
  VitBmpUtils      m_BMU     = null; // Prepare Bitmap
  OgiStoreParams m_Params  = null; // Parameters Store for Application

  VitImageZoom     m_ImgZoom = null; // обработчик Zoom
  OgiReportParams  m_Report  = null; // User Report params
  TextView       m_TextAppName   = null;
  TextView       m_TextGemsNum   = null;
  TextView       m_TextWeightCt  = null;
  TextView       m_TextEditDate  = null;
  TextView       m_TextReportID  = null;
  TextView       m_TextComments  = null;
  TextView       m_NumDiamonds   = null;
  TextView       m_NumCVD        = null;
  TextView       m_NumHPHT       = null;
  TextView       m_NumCZ         = null;
  TextView       m_NumMSN        = null;

  ImageView      m_ImageGems     = null;    // View для User Image

  /**
   * Replaced in onStart by the user's app name from m_Params.
   */
  String        m_sAppName      = "APP";   // Название приложения к заголовку
  String        m_sDataDir      = "";      // Data Directory
  /**
   * Set from the intent extra in receiveGemsImage; it stays the empty literal when the extra is
   * absent, which onClickViewToEdit checks for.
   */
  String        m_sImageName    = "";      // Имя Результирующего User Image

  /**
   * Last path written by takeScreenshot; it keeps its value across calls, so a failed screenshot
   * returns the previous path, or "" if none succeeded yet.
   */
  String        m_sSharePath    = "";      // Path for Share Image
  /**
   * Degrees passed to rotateBitmap for each displayed bitmap, applied on top of the view rotation
   * chosen in onStart.
   */
  float         m_rRotGrad      = 180;      // Угол поворота для View
  float         m_rZoomMin      = 1.0F;     // min fixed    zoom
  float         m_rZoomMax      = 8.0F;     // max possible zoom
  /**
   * These three are filled from m_Params in onStart and passed to setInitPos.
   */
  float         m_rInitZoom     = 1.0F;
  int           m_nLeftShift    = 0;
  int           m_nTopShift     = 0;

  //-------------------------------------------------------------------------
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    
    // requestWindowFeature has to run before setContentView, otherwise Android throws.
    requestWindowFeature(Window.FEATURE_NO_TITLE);                        // 1 - Убрать title
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,       // полный экран и убрать
      WindowManager.LayoutParams.FLAG_FULLSCREEN);              //   бар статуса сверху

    setContentView(R.layout.activity_main_viewreport);

    m_sAppName  = getResources().getString(R.string.app_name);
    ActionBar actBar = getSupportActionBar();
    actBar.hide();

    m_TextAppName  = findViewById(R.id.textAppNameReport);
    m_TextReportID = findViewById(R.id.textReportID);
    m_TextGemsNum  = findViewById(R.id.textGemsNum);
    m_TextWeightCt = findViewById(R.id.textWeightCt);
    m_TextEditDate = findViewById(R.id.textReportDate);
    m_ImageGems    = findViewById(R.id.imageUserGems);  // View для User Image
    m_NumDiamonds  = findViewById(R.id.numDiamonds);
    m_NumCVD       = findViewById(R.id.numCVD);
    m_NumHPHT      = findViewById(R.id.numHPHT);
    m_NumCZ        = findViewById(R.id.numCZ);
    m_NumMSN       = findViewById(R.id.numMSN);
    m_TextComments = findViewById(R.id.textUserComments);

    m_AU  = new OgiAppUtils(this);  // Application Utils
    m_AU.requestPermissions();     // Read and Write permissions
    m_AU.getDisplaySize();         // Display Window W x H

    m_FU  = new OgiFileUtils(this); // File Utility Object
    m_FU.getOrCreateDataDir();
    m_sDataDir = m_FU.getDataDir(); // get Data Directory from fileUtils

    m_BMU = new VitBmpUtils(this, m_sDataDir); // Working with Bitmap
    m_Params = new OgiStoreParams(this); // User and Global Parameters
    m_Params.getOrCreateDataDir();
    m_Params.loadUserParams();           //  OgiStoreParams - User parameters

    // The zoom handler is bound to m_ImageGems, so it must be created after that view is looked
    // up.
    m_ImgZoom = new VitImageZoom(this, m_ImageGems);  // Обработчик Zoom MotionEvent

    m_ImgZoom.setZoomRange(m_rZoomMin,m_rZoomMax);  // Set Zoom    Range

    // Holds no report data until loadReport reads the file.
    m_Report = new OgiReportParams(); // User Report params

  } // onCreate()

  //-------------------------------------------------------------------------
  @Override
  public void onStart()
  {
    super.onStart();
    String sAppName = m_Params.getAppNameOfUser();
    m_TextAppName.setText(sAppName+" Report");
    m_sAppName = sAppName;

    // Reverse portrait turns the image view 90 degrees and normal portrait turns it -90, so the
    // picture keeps the same look in either orientation.
    if(m_Params.isReversePortraitScreen())
      {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        m_ImageGems.setRotation(90);    // Page image ImageView rotate
      }else{
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        m_ImageGems.setRotation(-90);    // Page image ImageView rotate
      }
    // Must run before loadReport, which builds its parameters file name from m_sImageName.
    receiveGemsImage();  // Прием User Image
    loadReport();
    // The stored zoom and shifts are reapplied on each start, so returning to this screen resets
    // the view position.
    m_rInitZoom  = m_Params.m_rReportZoom;
    m_nLeftShift = m_Params.m_nReportLeftShift;
    m_nTopShift  = m_Params.m_nReportTopShift;
    m_ImgZoom.setInitPos(m_rInitZoom,m_nLeftShift,m_nTopShift);
  }

  //-------------------------------------------------------------------------
  public void onClickToCamera(View i_VW)  // Выйти в главное меню MainActivity
  {
    Intent obIntentCam = new Intent(this, MainActivity.class);
    startActivity(obIntentCam);
  } // onClickToCamera()

  //-------------------------------------------------------------------------
  public void onClickGallery(View i_vw)  // Перейти в галерею MainGallery
  {
    Intent obIntentGal = new Intent(this, MainGallery.class);
    startActivity(obIntentGal);
  }

  //-------------------------------------------------------------------------
  public void onClickViewToEdit(View i_VW)  // Перейти к редактированию отчета
  {
    // Leaves when receiveGemsImage found no name extra and stored the empty literal.
    if(m_sImageName == "") return;
    Intent obIntentEdRep = new Intent(this, MainEditReport.class);
    // Uses the same extra key this activity reads, so MainEditReport receives the image name.
    obIntentEdRep.putExtra(OgiAppUtils.m_sEXTRA_MSG_IMAGE_NAME, m_sImageName);
    startActivity(obIntentEdRep);
  } // onClickViewToEdit()

  //-------------------------------------------------------------------------
  public void onClickViewToGalReports(View i_VW)  // Перейти в галерею отчетов
  {
    Intent obIntentGalRep = new Intent(this, MainGalReports.class);
    startActivity(obIntentGalRep);
  } // onClickViewToGalReports()

  //-------------------------------------------------------------------------
  public void receiveGemsImage()  // Прием User Image
  {
    Intent intentItem = getIntent();   // Это окно генерируется IntentItem
    m_sImageName =
      intentItem.getStringExtra(OgiAppUtils.m_sEXTRA_MSG_IMAGE_NAME);  // Image name
    // getStringExtra gives null when the activity was started without the extra.
    if(m_sImageName == null)     // no User Image
    {
      m_sImageName = "";
      m_AU.showToast("No User Image",true);
      return;
    }

    // For example, data dir "/d" and name "a.jpg" give "/d/a.jpg".
    String sImgPath = m_sDataDir+File.separator+m_sImageName;
    boolean bLoad = m_BMU.loadImageToBMP(sImgPath);
    Bitmap bmpRot;
    if(bLoad)
    {
      // loadImageToBMP leaves the loaded image in m_BMU.m_BmpRgba, which is rotated here.
      bmpRot = m_BMU.rotateBitmap(m_BMU.m_BmpRgba,m_rRotGrad);
      if(bmpRot != null)
      {
        m_ImageGems.setImageBitmap(bmpRot);
        return;
      }
    }

      // Fallback: load the first loadable image with the same serial ID
    String sImageID  = m_FU.getSerialIdFromName(m_sImageName);
    // Refills m_FU.m_listFileNames with the JPG files sharing the serial ID taken from the name.
    m_FU.readListSerialFilesByID(sImageID, OgiFileUtils.m_sExtJPG);
    int nFiles = m_FU.m_listFileNames.size();
    if(nFiles < 1)     // no User Image
    {
      m_AU.showToast("No Result Images",true);
      return;
    }
    // Stops at the first file that loads; if none loads, the loop ends with bLoad false.
    for(int nf = 0; nf < nFiles; nf++)
      {
        String sFileName = m_FU.m_listFileNames.get(nf);
        sImgPath = m_sDataDir+File.separator+sFileName;
        bLoad = m_BMU.loadImageToBMP(sImgPath);
        if(bLoad) break;
      }
    // Runs whatever the loop left; on a null result the error is logged and the view keeps its
    // earlier content.
    bmpRot = m_BMU.rotateBitmap(m_BMU.m_BmpRgba,m_rRotGrad);
    if(bmpRot == null)
    {
      Log.e(m_sLog,"189: Cannot load BMP "+m_sImageName);
      return;
    }
    m_ImageGems.setImageBitmap(bmpRot);
  } // receiveGemsImage()

  //-------------------------------------------------------------------------
  public void onClickLoadReport(View i_VW)
  {
  } //  onClickLoadReport()

  //-------------------------------------------------------------------------
  public void onClickSaveReport(View i_VW)
  {

  } // onClickSaveReport()

  //-------------------------------------------------------------------------
  public void loadReport() // Загрузить из файла параметров пользователи
  {
    // m_FU maps the image name to its report parameters file name.
    String sFileData = m_FU.getFileParamsName(m_sImageName);
    m_Report.setFilePath(m_sDataDir,sFileData);
    boolean bLoad = m_Report.loadParams(); // Загрузить из файла параметров пользователи
    // On failure the text views keep the text they already show.
    if(!bLoad)
    {
      Log.e(m_sLog,"197: Cannot load Report");
      return;
    }
    m_TextEditDate.setText(m_Report.m_sDate);
    m_TextReportID.setText(m_Report.m_sReportID);
    // With m_nGems 3 this reads "Stones: 3".
    m_TextGemsNum.setText("Stones: "+m_Report.m_nGems);
    m_TextWeightCt.setText("Weight: "+m_Report.m_rCarat+"ct");
    m_TextComments.setText(m_Report.m_sComments);
    // Prefixing "" turns each count into a string; setText with a bare int would be taken as a
    // resource ID.
    m_NumDiamonds.setText(""+m_Report.m_nDIA);
    m_NumCVD.setText(""+m_Report.m_nCVD);
    m_NumHPHT.setText(""+m_Report.m_nHPHT);
    m_NumCZ.setText(""+m_Report.m_nCZ);
    m_NumMSN.setText(""+m_Report.m_nMSN);
  }

  //-------------------------------------------------------------------------
  public void onClickShareResult(View i_VW) // Поделиться снимком экрана отчета
  {
    // Returns m_sSharePath, which stays "" until a screenshot is first saved.
    String sSharePath = takeScreenshot();
    OgiAppUtils.waitPauseMsec(100);
    if(sSharePath == "") return;

    File obFile   = new File(sSharePath);
    // Shares only when the returned path names an existing file.
    boolean  bIs       = obFile.isFile();
    if(bIs == true)
    {
        // FileProvider needs this authority to match a provider declared for the app, or
        // getUriForFile throws.
        Uri imageURI = FileProvider.getUriForFile(this,"com.example.diatrue"+".provider",obFile);
        Intent share = new Intent(Intent.ACTION_SEND);
        // The MIME type matches the JPEG format used in takeScreenshot.
        share.setType("image/jpeg");
        share.putExtra(Intent.EXTRA_STREAM, imageURI);
        startActivity(Intent.createChooser(share, "Share"));
    }
  }

  //-------------------------------------------------------------------------
  public String takeScreenshot()
  {
    try
    {
      // The root of the decor view covers the whole window, so the capture holds the full report
      // layout.
      View v1 = getWindow().getDecorView().getRootView();
      v1.setDrawingCacheEnabled(true);
      // The bitmap is created while the drawing cache is still enabled, since getDrawingCache
      // needs the cache turned on.
      Bitmap obBmp = Bitmap.createBitmap(v1.getDrawingCache());
      v1.setDrawingCacheEnabled(false);

      // The serial ID gives a fixed name "Report_<ID>_Screen_.jpg", so each new screenshot of the
      // same ID overwrites the last one.
      String sImageID  = m_FU.getSerialIdFromName(m_sImageName);
      String sImgPath   = m_sDataDir+"/"+"Report_"+sImageID+"_Screen_"+".jpg";
      String sSavePath = m_sDataDir+"/"+"Report_"+sImageID+"_Screen_"+".jpg";
      // The captured height is kept for cutBitmapHeight after the file is read back.
      int  nBH = obBmp.getHeight();

      File imageFile = new File(sImgPath);
      // The stream is closed also when compress or flush throws.
      try (FileOutputStream outStream = new FileOutputStream(imageFile)) {
        // 100 is the top of JPEG's 0 to 100 quality range.
        int nQuality = 100;
        obBmp.compress(Bitmap.CompressFormat.JPEG, nQuality, outStream);
        outStream.flush();
      }

      OgiAppUtils.waitPauseMsec(100);
      // Reads the saved file back into m_BMU, cuts it to the captured height and saves it over the
      // same path.
      m_BMU.loadImageToBMP(sImgPath);
      m_BMU.cutBitmapHeight(nBH);
      m_BMU.saveImage(sSavePath);
      // Set only after every step has passed; an exception skips it, so the previous value is
      // returned.
      m_sSharePath = sSavePath;
    }
    catch(Throwable ex)
    {
      // Catching Throwable also covers errors such as running out of memory while building the
      // bitmap.
      Log.e(m_sLog,"255: Cannot take Screenshot, EX="+ex.getMessage());
      ex.printStackTrace();
    }

    return m_sSharePath;
  }

} // MainViewReport
