/*
 * Runs a full-screen camera screen that shows a live preview on a TextureView, switches a UV lamp
 * and a LED light through the USB motor helper, and saves a series of snapshots into one serial
 * folder. onCreate builds the helpers in order: the data directory first, then the image
 * parameters loaded from it, then the camera image that takes those parameters and drives the
 * brightness SeekBar. onStart sets the orientation, resets zoom, rebuilds the thumbnail rows with
 * a trailing add cell, and switches UV on together with its stop thread. Brightness is written to
 * the parameter file before each navigation or toggle, and read back on resume. Light and UV
 * exclude each other: turning UV on turns the light off, and turning the light on turns UV off.
 */
package com.example.diatrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.example.ogivitlib3.OgiAppUtils;
import com.example.ogivitlib3.OgiFileUtils;
import com.example.ogivitlib3.OgiImageParams;
import com.example.ogivitlib3.OgiStoreParams;
import com.example.ogivitlib3.OgiUsbMotor;
import com.example.ogivitlib3.VitBmpUtils;
import com.example.ogivitlib3.VitCameraImage;
import com.example.ogivitlib3.VitFileSerial;
import com.example.ogivitlib3.VitImageZoom;

public class MainCameraGem extends AppCompatActivity
{
	String m_sLog = "VLG-CameraGem";        // LOG
	OgiAppUtils m_AU = null;				// APP Utils
	OgiFileUtils m_FU = null;			    // FILE Utils
	VitBmpUtils m_BMU = null;				// BMP Utils
	OgiStoreParams m_Params = null; 		// User Params
	OgiUsbMotor m_UsbMotor = null;          // USB Utils for drive MOTOR
	VitCameraImage m_CamImage = null;       // CAMERA image - for Texture view
	OgiImageParams m_ImgParam = null;       // CAMERA Parambase
	VitImageZoom m_ImgZoom = null;          // ZOOM for image - Gestures
	VitFileSerial m_VFS = null;             // FILE serial utils
	ThrGemSnap m_ThrGem = null;			// THREAD Gem camera snapshot
	ThrStopGemUV m_ThrUvStop = null;	// THREAD Stop GEM UV

	ImageView m_ImgUV = null;               // UV Thumb
	ImageView m_ImgLight = null;            // Flash Mode Thumb
	ImageView m_ImgViewGem = null;			// View Gem Button
	TextureView m_TextureCam = null;		// Camera TexturView for image
	LinearLayout m_BoxGemsRow1 = null;      // One Row of Gems Box
	LinearLayout m_BoxGemsRow2 = null;      // One Row of Gems Box
	LinearLayout.LayoutParams m_lvParams = null;// External layout params
	SeekBar m_BarBright = null;             // SeekBar Brightness
	ImageView m_BtnImageSnap = null;        // Button - Snapshot

	String m_sAppName = "APP";		        // APP Name
	String m_sDataDir = "";			        // Data directory PATH
	String m_sSerialDir = "";               // Serial Data directory PATH
	/**
	 * Min and max become the zoom range in onCreate; onStart resets the initial zoom to 1.
	 */
	float m_rZoomMin = 1.0f, m_rZoomMax = 4.0f, m_rInitZoom = 1.0f; // Zoom image
	/**
	 * Reset to zero on every onStart, so the preview always starts unshifted.
	 */
	int m_nLeftShift = 0, m_nTopShift = 0;  // SHIFT params
	/**
	 * addSnapButton accepts positions 0 to 7 only, so with eight or more thumbnails no add cell is
	 * shown.
	 */
	int m_nMaxButtons = 8;                  // Max Snapshort buttons
	/**
	 * setLight reads this flag rather than its own argument for the icon and the UV switch-off, so
	 * callers set it before calling.
	 */
	boolean m_bLightON = false;             // GEM Light ON
	boolean m_bUvON = true;                 // GEM UV Lamp ON
	/**
	 * Only ever set to true, by the first snapshot; after that every snapshot of this activity
	 * instance reuses the current serial folder.
	 */
	boolean m_bNewSerialDir = false;        // New Serial DIR

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);				// Hide title bar
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
							 WindowManager.LayoutParams.FLAG_FULLSCREEN); // full screen
		setContentView(R.layout.activity_main_camera_gem);

		m_sAppName = getResources().getString(R.string.app_name);

		ActionBar actBar = getSupportActionBar();              // Hide Top Bar
		actBar.hide();

        m_TextureCam = findViewById(R.id.textureCam);
        // Fails creation at once if the layout has no textureCam view, before any helper is given
        // a null view.
        if ( m_TextureCam == null )   throw new AssertionError();

        m_ImgUV = findViewById(R.id.imgUvLamp);
        m_ImgLight = findViewById(R.id.imgLight);
		m_ImgViewGem = findViewById(R.id.imgBtnViewGem);
        m_BoxGemsRow1 = findViewById(R.id.boxImagesRow1);
		m_BoxGemsRow2 = findViewById(R.id.boxImagesRow2);
        m_BarBright = findViewById(R.id.barGemBright);

		//-- Create utils
        m_AU = new OgiAppUtils(this);			        // APP tools & time
		m_AU.requestPermissions();						// REQUEST PERMISSIONS
		m_AU.getDisplaySize();							// Get CURRENT Display params

		m_FU = new OgiFileUtils(this);			        // File Utils

		m_FU.getOrCreateDataDir();                      // Create or get DATA Dir
		m_sDataDir = m_FU.getDataDir();

		//-- Create Serial Files utils
        m_VFS = new VitFileSerial( this );
        m_VFS.openMainDataDir();

		m_UsbMotor = new OgiUsbMotor( this );

		m_Params = new OgiStoreParams( this ); 		    // User params
		m_Params.getOrCreateDataDir();					// Create or get DATA Dir
		m_Params.loadUserParams();						// Try load preferences

		m_ImgParam = new OgiImageParams();
		m_ImgParam.setDataDir( m_sDataDir );
		// Parameters are loaded before VitCameraImage is built, because its constructor receives
		// this object.
		m_ImgParam.loadParamsFile();

		// Camera IMAGE view
		m_CamImage = new VitCameraImage(this, m_TextureCam, m_ImgParam );
		m_CamImage.loadCamParams( m_sDataDir );
		// Links the brightness bar to the image correction, whose m_nBrightPos saveCamSettings
		// later reads back.
		m_CamImage.m_ImageCorr.activateSeekBar( m_BarBright, "BRIGHT");

		// Hands surface events of the preview to the camera image's listener.
		m_TextureCam.setSurfaceTextureListener( m_CamImage.m_TextureListener );

		m_ImgZoom = new VitImageZoom(this, m_TextureCam);
		m_ImgZoom.setZoomRange(m_rZoomMin, m_rZoomMax);

        m_BMU = new VitBmpUtils(this, m_sDataDir);

		m_ThrGem = new ThrGemSnap(this);
		m_ThrUvStop = new ThrStopGemUV(this);

		// Reads the parameter file again and pushes the stored brightness to both the camera and
		// the bar.
		loadCameraSettings();
	} // END OnCreate


//---------------------------------------------------------------------------------------------
	@Override
	protected void onStart()
	{
		super.onStart();

		if( m_Params.isReversePortraitScreen() )
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
			// In reverse portrait the preview is turned 180 degrees so the picture stays upright.
			m_TextureCam.setRotation( 180.0f );
		}
		else
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			m_TextureCam.setRotation( 0.0f );
		}
		//-- Set INIT Zoom and shift
		m_rInitZoom = 1.0f;
		m_nLeftShift = m_nTopShift = 0;
		m_ImgZoom.setInitPos( m_rInitZoom, m_nLeftShift, m_nTopShift );

		// Must run before the two calls below, which both return early while m_lvParams is null.
		createLayoutForCell();

		// The thumbnail count becomes the add cell's position: with 3 thumbnails it lands at index
		// 3 in row 1, with 5 it goes to row 2.
		int nGems = createSnapViews();
		addSnapButton( nGems );

        m_bUvON = true;
        // UV is forced on at every start; setUsbUv also turns the light off.
        setUsbUv(true);

        startUvGemControlThr();						    // Tamer for start / stop

		// Runs after createSnapViews, so the view button ends hidden on each start even when
		// thumbnails were made.
		m_ImgViewGem.setVisibility( View.INVISIBLE );
	}

//---------------------------------------------------------------------------------------------
	@Override
	protected void onStop()
	{
		// Stops the UV control thread when the screen is no longer visible.
		m_ThrUvStop.cancelProcess();
		super.onStop();
	}

//---------------------------------------------------------------------------------------------
	@Override
	public void onPause()
	{
		// The camera is released before the superclass pauses; onResume reopens it.
		m_CamImage.closeCamera();
		m_UsbMotor.onPause();
		super.onPause();
	}

//---------------------------------------------------------------------------------------------
	@Override
    protected void onResume()
	{
		super.onResume();

		m_UsbMotor.onResume();

		// If the preview surface is already there the camera opens directly; otherwise the
		// listener is attached again to wait for it.
		if ( m_TextureCam.isAvailable() )
			m_CamImage.openCamera();
		else
            m_TextureCam.setSurfaceTextureListener( m_CamImage.m_TextureListener );

		// Brightness is read from the file again, so any value saved while paused is applied.
		loadCameraSettings();
    }

//---------------------------------------------------------------------------------------------
	@Override
	public void onDestroy()
	{
		m_ThrUvStop.cancelProcess();
		m_UsbMotor.onDestroy();
		super.onDestroy();
	}

//---------------------------------------------------------------------------------------------
	public void onClickToMain(View i_VW)
	{
		// Saving first lets the next screen, and the next resume here, read the current
		// brightness.
		saveCamSettings();
		Intent obIntentMain = new Intent(this, MainActivity.class);
		startActivity(obIntentMain);
	}

//---------------------------------------------------------------------------------------------
	public void onClickToGallery(View i_VW)
	{
		saveCamSettings();
		Intent obIntentGal = new Intent(this, MainGallery.class);
		startActivity(obIntentGal);
	}

//---------------------------------------------------------------------------------------------
	public void onClickToSettings(View i_VW)
	{
		saveCamSettings();
		Intent obIntentSet = new Intent(this, MainSettings.class);
		startActivity(obIntentSet);
	}

//---------------------------------------------------------------------------------------------
	public void onClickLight(View i_VW)
	{
		saveCamSettings();

		m_bLightON = !m_bLightON;
		setLight( m_bLightON );
	}

//---------------------------------------------------------------------------------------------
	public void setLight( boolean i_bON )
	{
        // The LED follows the argument, while the branch below follows m_bLightON.
        m_UsbMotor.setLed1( i_bON );

		if ( !m_bLightON )
    	{
    		m_ImgLight.setImageResource( R.drawable.flash_off );
            return;
    	}

        m_ImgLight.setImageResource( R.drawable.flash_on );

        // With the light on, the stored brightness percent is applied to the image again.
        int nPosLed = m_ImgParam.m_nImgBright;
        m_CamImage.m_ImageCorr.setBrightnessPercent( nPosLed );

		// The UV thread is cancelled before UV is switched off, so it cannot act on the lamp
		// afterwards.
		m_ThrUvStop.cancelProcess();
		m_bUvON = false;
		setUsbUv(m_bUvON);
	}

//---------------------------------------------------------------------------------------------
	public void onClickUsbUV(View i_VW)
	{
		saveCamSettings();

		m_bUvON = !m_bUvON;
		setUsbUv( m_bUvON );

		if ( m_bUvON )
		{
			// Moves the toast above the centre: with a window height of 2000 the offset is -1000 +
			// 200 = -800.
			int nDH = - OgiAppUtils.m_nWinH / 2 + 200;
			m_AU.showToastInPos("  Please wait until UV turm ON  ", false, 0, nDH, "#0060E0");
		}

		// Restarts the control thread; startUvGemControlThr cancels any running one and starts a
		// new one only when UV is now on.
		startUvGemControlThr();
	}

//---------------------------------------------------------------------------------------------
	public void setUsbUv( boolean i_bON )
	{
        m_UsbMotor.switchUsbUV( i_bON );

		if ( !i_bON )
    	{
    		m_ImgUV.setImageResource( R.drawable.uv_inactive );
			// The thread is reinitialised on both paths, whether UV goes off or on.
			m_ThrUvStop.reinitProcess();
            return;
    	}

		// The flag is cleared first because setLight reads it to choose the flash-off path.
		m_bLightON = false;
        setLight( false );

        m_ImgUV.setImageResource( R.drawable.uv_active );
		m_ThrUvStop.reinitProcess();
	}

	//---------------------------------------------------------------------------------------------
	public void createLayoutForCell()
	{
		//-- Set layout
		int[] anWH = m_AU.getDisplaySize();
		// Without a display size m_lvParams stays null, so no thumbnails and no add cell are
		// created.
		if ( anWH == null )   return;
		int nLM = 30, nW = anWH[0], nH = anWH[1];
		// For a width of 1080: cell width 1080/4 - 30 = 240, height 270; with the 20 px left
		// margin four cells take 1040 px, so a row fits.
		int nCellW = nW / 4 - nLM, nCellH = nW / 4;

		m_lvParams = new LinearLayout.LayoutParams(nCellW, nCellH);
		m_lvParams.leftMargin = 20; m_lvParams.rightMargin = 0;
		m_lvParams.topMargin = 0; m_lvParams.bottomMargin = 0;
	}

//---------------------------------------------------------------------------------------------
	public void snapSerialImage()
	{
		// The first snapshot creates a new serial folder name; later ones reuse the current one.
		if ( m_bNewSerialDir )	m_sSerialDir = m_VFS.getCurrentSerialName();    // Image Data DIR
		else
		{
			m_sSerialDir = m_VFS.getNewSerialName();                    // Create NEW DATA DIR
			m_bNewSerialDir = true;
		}

		m_VFS.openSerialFilesDir( m_sSerialDir );
		int niPos = m_VFS.getCurrentSerialFilePos();
		String sDirID = m_VFS.getCurrentFilesDir();
		String sFilePath =m_VFS.getNextFilePath();
		// Folder ID, file path and position from the serial helper are handed to the snapshot
		// thread.
		m_ThrGem.startSnapProcess( sDirID, sFilePath, niPos );

		m_VFS.getCurrentFileName();
	}

//---------------------------------------------------------------------------------------------
	public int createSnapViews()
	{
		// The rows are cleared first, on every path, so addSnapButton never adds a second add cell.
		m_BoxGemsRow1.removeAllViews();
		m_BoxGemsRow2.removeAllViews();
		// Before the first snapshot there is no serial folder, so 0 is returned and the add cell
		// goes first.
		if ( m_sSerialDir == "" ) return 0;
		if ( m_lvParams == null ) return 0;

		String sMainDir = m_VFS.getMainDataDir();
		String sSerialPath = sMainDir + "/" + m_sSerialDir;
		m_VFS.readListFiles(sSerialPath);
		m_VFS.sortFilesListByName(true);					// Shooting order, as MainGalleryGem
		int  nGems = m_VFS.m_listFileNames.size();			// TOTAL photos
		// With fewer than two files nothing is shown and the add cell goes to position 0.
		if ( nGems < 2 ) return 0;
		// Only the first nine files in name order are looked at.
		nGems = Math.min( nGems, 9);

		float rRotGrad = m_Params.getImageAngleGrad();
		String sFileIcon = m_VFS.getFileIconName();			// Get FILE name of ICON image

		int nUsedPos = 0;

		for ( int ng = 0; ng < nGems; ng ++ )
		{
			String sFileName =  m_VFS.m_listFileNames.get( ng );
			boolean bIcon = sFileName.equalsIgnoreCase( sFileIcon );
			// The icon file is skipped and takes no position.
			if ( bIcon ) continue;									// Not show ICON image here

			// Create image view
			ImageView obImgVW = new ImageView(this);
			obImgVW.setLayoutParams(m_lvParams);
			obImgVW.setScaleType( ImageView.ScaleType.FIT_CENTER );
			String sFilePath = sSerialPath + "/" + sFileName;

			m_BMU.loadImageToBMP( sFilePath );
			Bitmap bmpRot = m_BMU.rotateBitmap( m_BMU.m_BmpRgba, rRotGrad );
			// A file that fails to load or rotate is skipped without using a position, so rows
			// stay packed.
			if ( bmpRot == null )   continue;

			obImgVW.setImageBitmap( bmpRot );

			// Positions 0 to 3 fill row 1 and the rest go to row 2, matching addSnapButton's
			// split.
			if ( nUsedPos < 4 ) m_BoxGemsRow1.addView( obImgVW );
			else 	m_BoxGemsRow2.addView( obImgVW );
			nUsedPos ++;
		}

		if ( nUsedPos > 0 )  m_ImgViewGem.setVisibility( View.VISIBLE );
		// The count returned is where onStart places the add cell.
		return nUsedPos;
	}


//---------------------------------------------------------------------------------------------
	public void addSnapButton( int i_niPos )
	{
		if ( m_lvParams == null ) return;

		// Out-of-range positions, including 8 and more, get no add cell.
		if ( (i_niPos < 0 ) || (i_niPos >= m_nMaxButtons) ) return;

		// Create image view
		ImageView obImgVW = new ImageView(this);
		obImgVW.setLayoutParams(m_lvParams);
		obImgVW.setScaleType( ImageView.ScaleType.FIT_CENTER );
		obImgVW.setImageResource( R.drawable.btn_jewellery_add);
		obImgVW.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Each tap on the add cell saves the next image into the serial folder.
				snapSerialImage();
			}
		});


		if ( i_niPos < 4 ) m_BoxGemsRow1.addView( obImgVW );
		else 	m_BoxGemsRow2.addView( obImgVW );
	}

//---------------------------------------------------------------------------------------------
    public void onClickShowSerial(View i_VW)
	{
		// Nothing to show before the first snapshot has named a serial folder.
		if ( m_sSerialDir == "" ) return;

		String sMainDir = m_VFS.getMainDataDir();
		String sSerialPath = sMainDir + "/" + m_sSerialDir;

		Intent obIntentGalSer = new Intent(this, MainGalleryGem.class);
		// The gallery receives the full serial folder path, not only its name.
		obIntentGalSer.putExtra(OgiAppUtils.m_sEXTRA_SERIAL_IMAGES_DIR, sSerialPath );
		startActivity(obIntentGalSer);
	}

//---------------------------------------------------------------------------------------------
	// TamerThread Process for GemUVControl Process
	public void startUvGemControlThr()
	{
		if ( m_ThrUvStop == null )  return;

		// Any running instance is cancelled first, so only one control thread runs at a time.
		if ( m_ThrUvStop.isProcess() ) m_ThrUvStop.cancelProcess();

		// When UV is off the thread stays cancelled.
		if ( !m_bUvON )  return;

		m_ThrUvStop.reinitProcess();
		m_ThrUvStop.startGemUvControl();
	}

//---------------------------------------------------------------------------------------------
	public void loadCameraSettings()
	{
		// The data directory is set again before each load so the file is read from the current
		// folder.
		m_ImgParam.setDataDir( m_sDataDir );
		m_ImgParam.loadParamsFile();

		int nBright = m_ImgParam.m_nImgBright;
		m_CamImage.setBrightness(nBright);
		// The bar is set to the same value, so its position matches the applied brightness.
		m_BarBright.setProgress(nBright);
	}


//---------------------------------------------------------------------------------------------
	public void saveCamSettings()
	{
		m_ImgParam.setDataDir( m_sDataDir );

		// Brightness is taken from the image correction driven by the bar, then written to the
		// file.
		m_ImgParam.m_nImgBright = m_CamImage.m_ImageCorr.m_nBrightPos;
		m_ImgParam.saveParamsFile();
	}


} // END MainCamera activity class
