package com.example.diatrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.ogivitlib3.OgiAppUtils;
import com.example.ogivitlib3.OgiFileUtils;
import com.example.ogivitlib3.OgiImageParams;
import com.example.ogivitlib3.OgiStoreParams;
import com.example.ogivitlib3.VitBmpUtils;
import com.example.ogivitlib3.VitGridAdapter;
import com.example.ogivitlib3.VitGridItem;
import com.example.ogivitlib3.VitImageZoom;

//=============================================================================
public class MainViewImage extends AppCompatActivity
{
  String  m_sLog = "VLG-ViewImage";

  OgiAppUtils    m_AU     = null;
  OgiFileUtils   m_FU     = null;
  VitBmpUtils    m_BMU    = null;
  VitImageZoom   m_ImgZoom = null; // обработчик Zoom
  VitGridAdapter m_GridAdapt  = null;
  OgiImageParams  m_ImgParam  = null;
  OgiStoreParams m_Params = null;

  TextView   m_TextImageName = null;
  ImageView  m_ImageVW  = null;  // View ImageView
  GridView   m_GridVW   = null;  // GridView with Gallery

  String m_sAppName    = "";
  String m_sDataDir    = "";
  String m_sImageID    = "";    // ИД изображения
  String m_sImageName  = "";
  String m_sImagePath  = "";
  float  m_rAngle      = 0;
  float  m_rZoomMin    = 1.0F;  // min fixed    zoom
  float  m_rZoomMax    = 8.0F;  // max possible zoom

  int     m_niGridPos   = 0;
  boolean m_bSelectMode = false; // Edit Selection Mode - OFF
  boolean m_bSortUp     = true;  // Sort Order  Up

  //-------------------------------------------------------------------------
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main_view_image);

    m_sAppName   = getResources().getString(R.string.app_name);
    setTitle(m_sAppName+" - Image View");

    m_TextImageName = findViewById(R.id.textImageName);

    m_ImageVW     = findViewById(R.id.imageView);  // View ImageView
    m_GridVW      = findViewById(R.id.gridImages); // GridView with Gallery
    m_AU = new  OgiAppUtils(this);     // Application Utils
    m_AU.requestPermissions();         // Read and Write permissions
    // This fills the static OgiAppUtils.m_nWinW and m_nWinH, which the grid adapter reads further
    // down, so it must run first.
    m_AU.getDisplaySize();             // Display Window W x H

    m_FU = new OgiFileUtils(this);  // Create File Utils object
    // The data directory is created before its path is read and handed to the image params and the
    // bitmap utils.
    m_FU.getOrCreateDataDir();
    m_sDataDir = m_FU.getDataDir();  // get Data Directory from fileUtils

    m_Params = new OgiStoreParams(this);  // User and Global Parameters
    m_Params.getOrCreateDataDir();
    m_Params.loadUserParams();           //  OgiStoreParams - User parameters

    m_ImgParam = new OgiImageParams();  // Image parameters
    m_ImgParam.setDataDir(m_sDataDir);     // Data Directory
    m_ImgParam.loadParamsFile();            // OgiImageParams - Image parameters

    m_BMU = new VitBmpUtils(this, m_sDataDir); // Работа с Bitmap

    m_GridAdapt = new VitGridAdapter(this); // Gallery by GridView and VitGridAdapter
    m_GridAdapt.setDisplaySize(OgiAppUtils.m_nWinW,OgiAppUtils.m_nWinH);
    m_GridAdapt.setBitmapParams(240, 1); // Bitmap W=240
    m_GridAdapt.m_nLabelType = VitGridAdapter.GA_ITEM_DATE;
    m_GridAdapt.m_nPadding = 15;

    // The zoom handler is bound to m_ImageVW, so the view must already be found by findViewById.
    m_ImgZoom = new VitImageZoom(this, m_ImageVW);  // Image Zoom MotionEvent

    m_ImgZoom.setZoomRange(m_rZoomMin,m_rZoomMax);  // Set Zoom    Range
  } // onCreate()

  //-------------------------------------------------------------------------
  @Override
  public void onStart()
  {
    super.onStart();
    // Order matters. initCameraImage fills m_FU.m_listFileNames, initGrid builds the adapter from
    // that list, and setViewFromGrid reads from the adapter.
    initCameraImage();
    initGrid();
    setViewFromGrid(0); // Загрузка View из GridView по номеру позиции
    // Every start shows position 0 at minimum zoom, whatever was selected or zoomed before.
    m_ImgZoom.setZoomOFF(m_rZoomMin);

    // Reverse portrait turns the screen by 180 degrees, so the two ImageView rotations (-90 and
    // -270) also differ by 180. The image then keeps the same orientation to the user.
    if(m_Params.isReversePortraitScreen()) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        m_ImageVW.setRotation(-90);    // Page image ImageView rotate
      }else{
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        m_ImageVW.setRotation(-270);    // Page image ImageView rotate
      }
  } // onStart()

  //-------------------------------------------------------------------------
  public void onClickToMain(View i_VW)  // Выйти в главное меню MainActivity
  {
    Intent obIntentCam = new Intent(this, MainActivity.class);
    startActivity(obIntentCam);
  }

  //-------------------------------------------------------------------------
  public void onClickToGallery(View i_VW)  // Перейти в галерею MainGallery
  {
    Intent obIntentGal = new Intent(this, MainGallery.class);
    startActivity(obIntentGal);
  }

  //-------------------------------------------------------------------------
  public void onClickToSettings(View i_VW)  // Перейти в настройки MainSettings
  {
    Intent obIntentSet = new Intent(this, MainSettings.class);
    startActivity(obIntentSet);
  }

  //-------------------------------------------------------------------------
  public void onClickToSmoothActive(View i_VW)
  {
  }

  //-------------------------------------------------------------------------
  public void initCameraImage()   // Прием параметров в приеме параметров дочерней активности
  {
    Intent intentItem = getIntent();   // Это окно генерируется IntentItem
    // A missing extra becomes an empty ID, so the file lookup and the label text never get null.
    m_sImageID = intentItem.getStringExtra(OgiAppUtils.m_sEXTRA_MSG_IMAGE_ID); // MsgID
    if(m_sImageID == null) m_sImageID = "";
    OgiAppUtils.waitPauseMsec(100);

    m_FU.readListSerialFilesByID(m_sImageID, OgiFileUtils.m_sExtJPG); //   Список файлов для GridView
    // With no files, only the label reports it and m_sImageName keeps its old value. initGrid sees
    // the same empty list and shows a toast.
    if(m_FU.m_listFileNames.size() < 1)  // no User Image
    {
      m_TextImageName.setText("No Images for ID "+m_sImageID);
      return;
    }
    m_sImageName = m_FU.m_listFileNames.get(0);
    OgiAppUtils.waitPauseMsec(100);
  } // initCameraImage()

  //-------------------------------------------------------------------------
  public void initGrid()   // Заполнение GridView списком файлов
  {
    // This reads the list left by initCameraImage, so it must run after it.
    if(m_FU.m_listFileNames.size() < 1)
    {
      m_AU.showToast("No Files for ID", true);  // no User Image
      return;
    }
    m_GridAdapt.loadDataByList(m_sDataDir, m_FU.m_listFileNames);
    // A non-empty name list can still give an empty adapter. The grid then gets no adapter and no
    // click listener.
    if(m_GridAdapt.getCount() < 1)
    {
      m_AU.showToast("No images in the Gallery", true);  // no User Image
      return;
    }
    m_GridVW.setAdapter(m_GridAdapt);
    setGridListener();   // слушатель тapа прикосновения к Grid View
  } // initGrid()

  //-------------------------------------------------------------------------
  public void setGridListener()   // Слушатель нажатия в GridView
  {
    m_GridVW.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      @Override
      public void onItemClick(AdapterView<?>i_Adap, View i_VW, int i_niPos, long i_mID)
      {
                   // Номер позиции (в адаптере) последнего выбранного элемента
        m_niGridPos = i_niPos;
        setViewFromGrid(m_niGridPos); // загрузка View из GridView по номеру позиции
        // The new image starts at minimum zoom instead of keeping the previous image's zoom and
        // pan.
        m_ImgZoom.setZoomOFF(m_rZoomMin);
      }
    }); // слушатель нажатия в GridView
  } //setGridListener()

  //-------------------------------------------------------------------------
  public void setViewFromGrid(int  i_niPos)  // загрузка View из GridView по номеру позиции
  {
    // AdapterView returns null when no adapter is set, so with an empty gallery this returns and
    // the view stays unchanged.
    Object obPos = m_GridVW.getItemAtPosition(i_niPos);  // элемент результата из Adapt.List
    if(obPos == null) { return; }
    VitGridItem obImage = (VitGridItem)obPos;    // image Grid Data object name and View
    if(obImage == null) { return; }

    String sImageName = obImage.m_sFileName;  // имя файла для View
    m_TextImageName.setText(sImageName);  // имя  в окне

    // The large view shows the bitmap held by the grid item, and no file is read again here.
    m_GridAdapt.selectItem(i_niPos);
    m_ImageVW.setImageBitmap(obImage.m_BMP);
  }  // setViewFromGrid()

} // MainViewImage
