/*
 * Shows the result screen for one captured item. It reads the item ID from the launching intent,
 * has OgiFileUtils list that item's JPG files, and loads each non-icon file into the red, HPHT or
 * UV cell by its serial type. The filtered image is shown enlarged in the zoomable main view.
 * Tapping a cell swaps the main image and the highlighted box, and m_sImageName and m_sImageShare
 * follow that choice for the edit, sharpen, compare, report and share actions. Saving renames
 * temporary files to a serial ID, writes the new ID back into the intent and reloads the cells.
 */
package com.example.diatrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.example.ogivitlib3.OgiAppUtils;
import com.example.ogivitlib3.OgiFileUtils;
import com.example.ogivitlib3.OgiStoreParams;
import com.example.ogivitlib3.VitBmpUtils;
import com.example.ogivitlib3.VitImageZoom;

import java.io.File;

/**
 * Each handler reads and writes the shared selection fields below, so the last successful image
 * load decides what the action buttons and the share button work on.
 */
public class MainResult extends AppCompatActivity {
  String              m_sLog = "VLG-MainResult";
  // App library utilites
  OgiAppUtils         m_AU   = null;
  OgiFileUtils        m_FU   = null;
  VitBmpUtils         m_BMU  = null;
  VitImageZoom        m_ImgZoom = null;
  OgiStoreParams       m_Params = null;
  // Interface elements
  TextView            m_TextDate   = null;
  TextView            m_TxtImgRed  = null;
  ImageView           m_ImageVW    = null;
  ImageView           m_ImageRed   = null;
  ImageView           m_ImageHPHT  = null;
  ImageView           m_ImageUV    = null;
  ImageButton         m_ImgBtnSave  = null;
  ImageButton         m_ImgBtnSharp = null;
  LinearLayout        m_BoxImgRed   = null;
  LinearLayout        m_BoxImgHPHT  = null;
  LinearLayout        m_BoxImgUV    = null;
  // Application settings
  String              m_sAppName     = "";
  String              m_sDataDir     = "";
  String              m_sItemID      = "";
  /**
   * m_sImageType and m_sImageName describe the image in the main view, m_sImageRed, m_sImageHPHT
   * and m_sImageUV hold the file name placed in each cell, and m_sImageShare holds the full path
   * of the displayed file.
   */
  String              m_sImageType   = "";
  String              m_sImageName   = "";
  String              m_sImageRed    = "";
  String              m_sImageHPHT   = "";
  String              m_sImageUV     = "";
  String              m_sImageShare  = "";
  /**
   * Fixed angle used whenever an image goes to the main view; thumbnails use the angle from the
   * stored parameters instead.
   */
  float               m_rRotGrad = 90F;
  /**
   * Passed to VitImageZoom in onCreate; getZoomFromCamera replaces the minimum with the stored
   * result coefficient when the camera sends zoom data.
   */
  float               m_rZoomMin = 1F, m_rZoomMax = 8F;
  /**
   * These three take their defaults from m_Params in each onStart before being handed to
   * setInitPos.
   */
  float               m_rInitZoom = 0.9F;
  int                 m_nLeftShift = 0, m_nTopShift = 0;
  /**
   * Set by setImageOnCells to 0 for the red cell, 1 for HPHT and 2 for UV, so it reflects the type
   * of the last file placed.
   */
  int                 m_niClickImage = 0;
  boolean             m_bEnbSaveBtn = true;

  //--------------------------------------------------------------------------//
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The window feature must be requested before setContentView, because Android rejects feature
    // requests once content has been added.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(            WindowManager.LayoutParams.FLAG_FULLSCREEN,
                              WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(R.layout.activity_main_result);
    //
    ActionBar actBar = getSupportActionBar();
    actBar.hide();
    //
    m_sAppName = getResources().getString(R.string.app_name);
    //
    m_TextDate    = findViewById(R.id.textItemDate);
    m_TxtImgRed   = findViewById(R.id.txtImgRed);
    m_ImageVW     = findViewById(R.id.imageView);
    m_ImageRed    = findViewById(R.id.imgFiltered);
    m_ImageHPHT   = findViewById(R.id.imgHPHT);
    m_ImageUV     = findViewById(R.id.imgUV);
    m_BoxImgRed   = findViewById(R.id.boxImageRed);
    m_BoxImgHPHT  = findViewById(R.id.boxImageHPHT);
    m_BoxImgUV    = findViewById(R.id.boxImageUV);
    m_ImgBtnSave  = findViewById(R.id.imgBtnSave);
    m_ImgBtnSharp = findViewById(R.id.imgBtnSharp);
    //
    m_AU = new OgiAppUtils( this);
    m_AU.requestPermissions();
    m_AU.getDisplaySize();
    //
    m_FU = new OgiFileUtils( this);
    // The data directory has to exist before its path is read and handed to VitBmpUtils, which
    // loads every image from it.
    m_FU.getOrCreateDataDir();
    m_sDataDir = m_FU.getDataDir();
    //
    m_BMU = new VitBmpUtils( this, m_sDataDir);
    //
    m_ImgZoom = new VitImageZoom( this, m_ImageVW);
    // This range holds until getZoomFromCamera possibly raises the minimum.
    m_ImgZoom.setZoomRange( m_rZoomMin, m_rZoomMax);
    //
    m_Params = new OgiStoreParams( this);
    m_Params.getOrCreateDataDir();
    // The user parameters must be loaded here because onStart reads the zoom, shift, orientation
    // and setting flags from m_Params.
    m_Params.loadUserParams();
  }

  //--------------------------------------------------------------------------//
  @Override
  public void onStart()
  {
    super.onStart();
    // onStart runs each time the screen becomes visible again, so the cells are reloaded from disk
    // after returning from the edit, sharpen or other screens.
    initCameraImage();
    m_rInitZoom = m_Params.m_rResultZoom;
    m_nLeftShift = m_Params.m_nResultLeftShift;
    m_nTopShift  = m_Params.m_nResultTopShift;
    m_ImgZoom.setInitPos( m_rInitZoom,
                          m_nLeftShift, m_nTopShift);
    // In reverse portrait the main image view is turned 180 degrees to follow the flipped screen;
    // otherwise its rotation is reset to 0.
    if ( m_Params.isReversePortraitScreen() ) {
      setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
      m_ImageVW.setRotation( 180F);
    } else {
      setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      m_ImageVW.setRotation( 0F);
    }
    // INVISIBLE keeps the sharpen button's layout space, so other controls do not shift when the
    // setting is off.
    if ( m_Params.isSettingEnabled() ) {
      m_ImgBtnSharp.setVisibility(View.VISIBLE);
    } else {
      m_ImgBtnSharp.setVisibility(View.INVISIBLE);
    }
    // Called after setInitPos, so zoom data sent by the camera is applied on top of the stored
    // initial position.
    getZoomFromCamera();
  }

  //--------------------------------------------------------------------------//
  /** Called on click to Main activity button */
  public void onClickToMain( View i_VW ) {
    Intent obIntentMain = new Intent( this, MainActivity.class);
    startActivity( obIntentMain);
  }

  /** Called on click to Gallery activity button */
  public void onClickToGallery( View i_VW ) {
    Intent obIntentGal = new Intent( this, MainGallery.class);
    startActivity( obIntentGal);
  }

  /** Called on click to Settings activity button */
  public void onClickToSettings( View i_VW ) {
    Intent obIntentSet = new Intent( this, MainSettings.class);
    startActivity( obIntentSet);
  }

  /** Called when the user taps the Share button */
  public void onClickShareFile( View i_VW ) {
    // Nothing is shared until setImageFiltered or a cell click has stored the path of a displayed
    // file.
    if ( m_sImageShare == "" ) { return; }
    // FileProvider needs an authority matching a provider declared in the manifest, and the file
    // must lie under one of its configured paths, or getUriForFile throws.
    Uri imageUri = FileProvider.getUriForFile( this,
                                    "com.example.diatrue.provider",
                                    new File( m_sImageShare) );
    // Create the share sending intent
    Intent inShare = new Intent( Intent.ACTION_SEND);
    // The type is fixed to JPEG since loadImagesToIcons lists only JPG files.
    inShare.setType("image/jpeg");
    inShare.putExtra( Intent.EXTRA_STREAM, imageUri);
    startActivity( Intent.createChooser( inShare, "Share"));
  }

  /** Called on click to Popup Menu button */
  public void onClickPopupMenu( View i_VW ) {
  }

  /** Called on click to Zoom OFF button */
  public void onClickZoomOFF( View i_VW ) {
    // Returns the view to the current minimum, which is the result coefficient when the camera
    // sent zoom data.
    m_ImgZoom.setZoomOFF( m_rZoomMin);
  }

  //--------------------------------------------------------------------------//
  /** Get item ID from the intent and load its images */
  public void initCameraImage()
  {
    // Get intent and item ID
    Intent intentItem = getIntent();
    // A missing extra becomes an empty ID, so the later equalsIgnoreCase calls on m_sItemID cannot
    // fail on null.
    m_sItemID = intentItem.getStringExtra( OgiAppUtils.m_sEXTRA_MSG_IMAGE_ID);
    if ( m_sItemID == null ) {
      m_sItemID = "";
    }
    Log.d( m_sLog, "198: Get ItemID=" + m_sItemID );
    // Load images to image cells
    loadImagesToIcons( m_sItemID );
  }

  /** Getting zoom parameters from camera view */
  public void getZoomFromCamera()
  {
    Intent intentItem = getIntent();
    // Without this extra the screen keeps the stored zoom position and the range set in onCreate.
    String sGetZoom = intentItem.getStringExtra( OgiAppUtils.m_sEXTRA_DATA_STR);
    if ( sGetZoom == null ) {
      sGetZoom = "";
    }
    Log.d( m_sLog, "211: GetCameraZoom=" + sGetZoom );
    if ( sGetZoom == "" ) { return; }

    Log.d( m_sLog, "213: ZoomCoef=" + m_Params.m_rResultCoef );
    // The buffer from the camera is parsed by VitImageZoom and scaled by the stored result
    // coefficient.
    m_ImgZoom.setZoomParamsFromBuf( sGetZoom, m_Params.m_rResultCoef);
    // The coefficient becomes the lowest zoom and the range is applied again; for a coefficient of
    // 1.5 the user can zoom between 1.5 and 8, and onClickZoomOFF goes back to 1.5.
    m_rZoomMin = m_Params.m_rResultCoef;
    m_ImgZoom.setZoomRange( m_rZoomMin, m_rZoomMax);
  }

  /** Load captured serial images to imAge icon cells */
  public void loadImagesToIcons( String i_sID )
  {
    // Read all files with same ID
    m_FU.readListSerialFilesByID( i_sID, OgiFileUtils.m_sExtJPG );
    // readListSerialFilesByID fills m_FU.m_listFileNames, which setImageOnCells walks next, so
    // this call must come first.
    int nFiles = m_FU.m_listFileNames.size();
    Log.d( m_sLog, "225: Serial ID: " + i_sID + ", Files=" + nFiles );
    // With no files the cells, main view and save button keep whatever they showed before.
    if ( nFiles < 1 ) { return; }
    // Search for filtered file in the serial
    m_sImageName = m_FU.getFileNameBySuffix( m_FU.m_listFileNames,
                                             OgiFileUtils.m_sSUFFIX_FILTERED );
    // If the serial has no filtered file, the first listed file is used as the current image name.
    if ( m_sImageName == null ) {
      m_sImageName = m_FU.m_listFileNames.get( 0 );
    }
    Log.d( m_sLog, "231: Image for ID=" + m_sImageName );
    // Loading images to image cells
    setImageOnCells();
    // Loading filtered for display
    setImageFiltered();
    // Disable or enable SAVE button
    String sSnapID   = m_FU.getTemporaryID();
    String sSerialID = m_FU.getTemporaryID();
    boolean bIs1 = m_sItemID.equalsIgnoreCase( sSerialID );
    boolean bIs2 = m_sItemID.equalsIgnoreCase( sSnapID );

    Log.d( m_sLog, "241: ID=" + m_sItemID + ", IsSer=" + bIs1
          + ", IsSnap=" + bIs2);
    Log.d( m_sLog, "-: ItemID=" + m_sItemID
                  + ", SnapID=" + sSnapID + ", SerialID=" + sSerialID);
    // Saving is offered only for unsaved captures: the item has the temporary ID, ignoring case,
    // as saveTmpImages renames only those files. A saved item (the last serial ID among them) has
    // nothing to rename.
    if (  bIs1 || bIs2 ) {
      // For example, an item opened with the temporary ID in another letter case still shows the
      // save button.
      m_ImgBtnSave.setVisibility( View.VISIBLE );
    } else {
      m_ImgBtnSave.setVisibility( View.INVISIBLE );
    }
  }

  /** Set images to cells */
  public void setImageOnCells()
  {
    // The list is the one just filled by loadImagesToIcons; a later file of the same type
    // overwrites the cell an earlier one filled.
    int nFiles = m_FU.m_listFileNames.size();
    if ( nFiles < 1 ) { return; }
    String sTypeRed    = m_FU.getSerialSuffix( OgiFileUtils.ITEM_FILTERED );
    String sTypeUV     = m_FU.getSerialSuffix( OgiFileUtils.ITEM_UV );
    String sTypeHPHT   = m_FU.getSerialSuffix( OgiFileUtils.ITEM_HPHT );
    String sTypeSource = m_FU.getSerialSuffix( OgiFileUtils.ITEM_SOURCE );
    String sTypeSnap   = m_FU.getSerialSuffix( OgiFileUtils.ITEM_SNAP );

    // Thumbnails use the stored image angle, while the main view uses m_rRotGrad.
    float rRotGrad = m_Params.getImageAngleGrad();
    int nUseFiles = 0;
    for ( int ni = 0; ni < nFiles; ni++ )
    {
      String sImageName = m_FU.m_listFileNames.get( ni );
      boolean bIsIcon = m_FU.isFileNameIcon( sImageName );
      Log.d( m_sLog, "268: File=" + ni + ", IsIcon=" + bIsIcon
            + ", File=" + sImageName);
      // Icon files are neither drawn nor counted, so they do not affect which boxes stay visible.
      if ( !bIsIcon ) {
        nUseFiles++;
        // Loading images from existing files
        String sImgPath = m_sDataDir + File.separator + sImageName;
        String sType = m_FU.getSerialTypeFromName( sImageName );
        // loadImageToBMP leaves its result in m_BMU.m_BmpRgba, which rotateBitmap reads on the
        // next line, so these two calls must stay in this order.
        m_BMU.loadImageToBMP( sImgPath );
        // Rotate bitmap to match with main view
        Bitmap bmpRot = m_BMU.rotateBitmap( m_BMU.m_BmpRgba, rRotGrad );
        // A failed rotation leaves the cell unchanged, but the file was already counted in
        // nUseFiles.
        if ( bmpRot != null ) {
          if ( sType.equalsIgnoreCase( sTypeRed ) ) {
            m_ImageRed.setImageBitmap( bmpRot );
            m_sImageRed = sImageName;
            m_niClickImage = 0;
            m_TxtImgRed.setText( "Filtered" );
            Log.d( m_sLog, "283: RED Filtered, IsIcon=" + bIsIcon
                            + ", File=" + sImageName);
          } else if ( sType.equalsIgnoreCase( sTypeHPHT ) ) {
            m_ImageHPHT.setImageBitmap( bmpRot );
            m_sImageHPHT = sImageName;
            Log.d( m_sLog, "292: HPHT, IsIcon=" + bIsIcon
                   + ", File=" + sImageName);
            m_niClickImage = 1;
          } else if ( sType.equalsIgnoreCase( sTypeUV ) ) {
            m_ImageUV.setImageBitmap( bmpRot );
            m_sImageUV = sImageName;
            m_niClickImage = 2;
          } else if ( sType.equalsIgnoreCase( sTypeSource )
                   || sType.equalsIgnoreCase( sTypeSnap ) )
          {
            m_ImageRed.setImageBitmap( bmpRot );
            m_sImageRed = sImageName;
            m_niClickImage = 0;
            m_TxtImgRed.setText( "" );
          } else {
            // Any other type still lands in the red cell, labelled Undefined.
            m_ImageRed.setImageBitmap( bmpRot );
            m_sImageRed = sImageName;
            m_niClickImage = 0;
            m_TxtImgRed.setText( "Undefined" );
            Log.d( m_sLog, "319: Undefined, IsIcon=" + bIsIcon
                     + ", File=" + sImageName);
          }
        }
      }
    }
    // Hide box cells if no images
    if ( nUseFiles < 3 ) { m_BoxImgUV.setVisibility(View.INVISIBLE); }
    // With 3 or more counted files both boxes stay, 2 hides only UV, and 1 hides UV and HPHT;
    // nothing here makes a box visible again.
    if ( nUseFiles < 2 ) { m_BoxImgHPHT.setVisibility(View.INVISIBLE); }
  }

  /** Load filtered RED image for showing detailed image */
  public void setImageFiltered() {
    // Returns when no file has been placed in the red cell.
    if ( m_sImageRed == "" ) {
      return;
    }
    String sImgPath = m_sDataDir + File.separator + m_sImageRed;
    m_sImageType = m_FU.getSerialSuffix( OgiFileUtils.ITEM_FILTERED );
    m_BMU.loadImageToBMP( sImgPath );
    // Rotate bitmap to match with main view
    Bitmap bmpRot = m_BMU.rotateBitmap( m_BMU.m_BmpRgba, m_rRotGrad );
    // If the bitmap cannot be made, the previous selection, share path and highlight all stay as
    // they were.
    if ( bmpRot == null ) { return; }
    // Selection state changes only after a bitmap exists, so name, share path and main view always
    // describe the same file.
    m_sImageName  = m_sImageRed;
    m_sImageShare = sImgPath;
    m_ImageVW.setImageBitmap( bmpRot );
    // The chosen box is highlighted and the other two are reset to the common background color.
    m_BoxImgRed.setBackgroundColor( Color.parseColor("#FF0000"));
    m_BoxImgHPHT.setBackgroundColor( Color.parseColor("#80F0FF"));
    m_BoxImgUV.setBackgroundColor( Color.parseColor("#80F0FF"));
    // The date label is derived by OgiFileUtils from the selected file's name.
    String sDate = m_FU.getFileDate( m_sImageRed );
    m_TextDate.setText( sDate );
  }

  /** Load filtered RED image for showing detailed image */
  public void onClickImgRed( View i_VW ) { setImageFiltered(); }

  /** Load HPHT image for showing detailed image */
  public void onClickImgHPHT( View i_VW ) {
    // Returns when setImageOnCells found no HPHT file.
    if ( m_sImageHPHT == "" ) {
      return;
    }
    String sImgPath = m_sDataDir + File.separator + m_sImageHPHT;
    m_sImageType = m_FU.getSerialSuffix( OgiFileUtils.ITEM_HPHT );
    m_BMU.loadImageToBMP( sImgPath );
    // Rotate bitmap to match with main view
    Bitmap bmpRot = m_BMU.rotateBitmap( m_BMU.m_BmpRgba, m_rRotGrad );
    if ( bmpRot == null ) { return; }
    // Same order as setImageFiltered: the selection is updated only once the rotated bitmap
    // exists.
    m_sImageName   = m_sImageHPHT;
    m_sImageShare  = sImgPath;
    m_ImageVW.setImageBitmap( bmpRot );
    m_BoxImgHPHT.setBackgroundColor( Color.parseColor("#FF0000"));
    m_BoxImgRed.setBackgroundColor( Color.parseColor("#80F0FF"));
    m_BoxImgUV.setBackgroundColor( Color.parseColor("#80F0FF"));
    String sDate = m_FU.getFileDate( m_sImageHPHT );
    m_TextDate.setText( sDate );
  }

  /** Load UV image for showing detailed image */
  public void onClickImgUV( View i_VW ) {
    // Returns when setImageOnCells found no UV file.
    if ( m_sImageUV == "" ) {
      return;
    }
    String sImgPath = m_sDataDir + "/" + m_sImageUV;
    m_sImageType = m_FU.getSerialSuffix( OgiFileUtils.ITEM_UV );
    m_BMU.loadImageToBMP( sImgPath );
    // Rotate bitmap to match with main view
    Bitmap bmpRot = m_BMU.rotateBitmap( m_BMU.m_BmpRgba, m_rRotGrad );
    if ( bmpRot == null ) { return; }
    // The UV image becomes the current name for the edit, sharpen, compare and report actions, and
    // its path becomes the share target.
    m_sImageName   = m_sImageUV;
    m_sImageShare = sImgPath;
    m_ImageVW.setImageBitmap( bmpRot );
    m_BoxImgUV.setBackgroundColor( Color.parseColor("#FF0000"));
    m_BoxImgHPHT.setBackgroundColor( Color.parseColor("#80F0FF"));
    m_BoxImgRed.setBackgroundColor( Color.parseColor("#80F0FF"));
    String sDate = m_FU.getFileDate( m_sImageUV );
    m_TextDate.setText( sDate );
  }

  /** Called on click to edit image button */
  public void onBtnEditImage( View i_VW ) {
    if ( m_sImageName == "" ) {
      return;
    };
    Intent obIntentImg = new Intent( this, MainEditImage.class);
    // Only the file name is sent; the edit screen gets no data directory from this activity.
    obIntentImg.putExtra( OgiAppUtils.m_sEXTRA_MSG_IMAGE_NAME, m_sImageName);
    startActivity( obIntentImg);
  }

  /** Called on click to smooth image button */
  public void onBtnSmoothImage( View i_VW ) {
    // Smoothing works on the whole serial, so it receives the item ID instead of one file name.
    if ( m_sItemID == "" ) { return; }
    //
    Intent obIntentSmth = new Intent( this, MainSmthUV.class);
    obIntentSmth.putExtra( OgiAppUtils.m_sEXTRA_MSG_IMAGE_ID, m_sItemID);
    startActivity( obIntentSmth);
  }

  /** Called on click to edit image sharpening button */
  public void onBtnSharpImage( View i_VW ) {
    if ( m_sImageName == "" ) {
      return;
    };
    Intent obIntentSharp = new Intent( this, MainEditSharp.class);
    obIntentSharp.putExtra( OgiAppUtils.m_sEXTRA_MSG_IMAGE_NAME, m_sImageName);
    startActivity( obIntentSharp);
  }

  /** Comparing unknown with known gems */
  public void onBtnCompareGems( View i_VW ) {
    if ( m_sImageName == "" ) {
      return;
    };
    Intent obIntentCmpg = new Intent( this, MainCmpGems2.class);
    obIntentCmpg.putExtra( OgiAppUtils.m_sEXTRA_MSG_IMAGE_NAME, m_sImageName);
    startActivity( obIntentCmpg);
  }

  /** Saving images and showing report */
  public void onBtnReport( View i_VW ) {
    if ( m_sImageName == "" ) {
      return;
    };
    // Saving runs first so that, after a rename, the report receives the new serial file name
    // instead of the temporary one.
    saveTmpImages();
    Intent obIntentRep = new Intent( this, MainViewReport.class);
    obIntentRep.putExtra( OgiAppUtils.m_sEXTRA_MSG_IMAGE_NAME, m_sImageName);
    startActivity( obIntentRep);
  }

  /** Save images to application data directory */
  public void onBtnSaveImages( View i_VW ) { saveTmpImages(); }

  /** Saving temporary images to data directory */
  public void saveTmpImages() {
    String sSnapID   = m_FU.getTemporaryID();
    String sSerialID = m_FU.getTemporaryID();
    // A scan and a snapshot share the temporary ID: the snapshot is told by its image's prefix.
    boolean bSnap = m_sImageRed.startsWith( m_FU.getSnapPrefix() );
    boolean bIs1 = !bSnap && m_sItemID.equalsIgnoreCase( sSerialID );
    boolean bIs2 = bSnap && m_sItemID.equalsIgnoreCase( sSnapID );
    // Check available memory
    OgiAppUtils.getFreeSpaceMb( m_sDataDir );
    // Rename temporary files to serial name
    int nOut = 0;
    if ( bIs1 ) {
      // The rename returns how many files were renamed; the toast and the later reload depend on
      // it being above zero.
      nOut = m_FU.renameTemporaryFiles();
      if ( nOut > 0 ) { m_AU.showToast( " Scanned Images saved", true); }
      // Regenerating full name of captured files
      String sPrefix = m_FU.getSerialPrefix();
      // The new names are rebuilt as prefix, last serial ID and type suffix; the current image
      // becomes the filtered file.
      String sID     = m_FU.getLastSerialID();
      String sSuffix = m_FU.getSerialSuffix( OgiFileUtils.ITEM_FILTERED);
      m_sItemID   = sID;
      m_sImageName = m_FU.getSerialFileName( sPrefix, sID, sSuffix );
      // RED image
      sSuffix = m_FU.getSerialSuffix( OgiFileUtils.ITEM_FILTERED);
      m_sImageRed = m_FU.getSerialFileName( sPrefix, sID, sSuffix );
      // HPHT image
      sSuffix = m_FU.getSerialSuffix( OgiFileUtils.ITEM_HPHT);
      m_sImageHPHT = m_FU.getSerialFileName( sPrefix, sID, sSuffix );
      // UV image
      sSuffix = m_FU.getSerialSuffix( OgiFileUtils.ITEM_UV);
      m_sImageUV = m_FU.getSerialFileName( sPrefix, sID, sSuffix );
    }
    // Only one of the two branches runs.
    if ( bIs2 ) {
      // For a snapshot only the item ID and the current image name are rebuilt; the cell names are
      // refilled by the reload below.
      nOut = m_FU.renameTemporarySnapFiles();
      if ( nOut > 0 ) { m_AU.showToast(" Snapshot Image saved", true); }
      // Regenerating full name of captured image
      String sPrefix = m_FU.getSnapPrefix();
      String sID     = m_FU.getLastSerialID();
      String sSuffix = m_FU.getSerialSuffix( OgiFileUtils.ITEM_SNAP);
      m_sItemID   = sID;
      m_sImageName = m_FU.getSerialFileName( sPrefix, sID, sSuffix );
    }
    // When nothing was renamed, the intent, the cells and the selection are left as they were.
    if ( nOut > 0) {
      // onStart reads the ID from the intent again, so the intent gets the new one.
      getIntent().putExtra( OgiAppUtils.m_sEXTRA_MSG_IMAGE_ID, m_sItemID);
      // The reload refills the cell names, the main view and the save button from the renamed
      // files.
      loadImagesToIcons( m_sItemID);
    }
    // Runs after the reload, so the save button ends hidden even if loadImagesToIcons has just
    // made it visible.
    m_ImgBtnSave.setVisibility( View.INVISIBLE );
  }

}
