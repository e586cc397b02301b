/*
 * Shows the user's image, named in the launching intent, next to a strip of reference gem pictures
 * chosen by type: diamond, CVD, CZ or moissanite. onCreate builds the helpers and the zoom for the
 * user image; onStart reloads the user parameters, loads the image, applies the stored compare
 * zoom and shift, sets the orientation, and always goes back to the diamond set. Each type button
 * rebuilds the strip from its drawable array and highlights itself through selectGemsButton, which
 * shares the 0 to 3 numbering kept in m_nGemType.
 */
package com.example.diatrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.example.ogivitlib3.OgiAppUtils;
import com.example.ogivitlib3.OgiFileUtils;
import com.example.ogivitlib3.OgiStoreParams;
import com.example.ogivitlib3.VitBmpUtils;
import com.example.ogivitlib3.VitImageZoom;

public class MainCmpGems2 extends AppCompatActivity
{
	String m_sLog = "VLG-CmpGems2"; 		// LOG
	OgiAppUtils m_AU = null;				// APP Utils
	OgiFileUtils m_FU = null;			    // FILE Utils
	VitBmpUtils m_BMU = null;				// BMP Utils
	VitImageZoom m_ImgZoom = null;          // ZOOM for image - Gestures
	OgiStoreParams m_Params = null; 		// User Params

	/**
	 * Reference drawables, one strip cell each in this order: 12 diamonds, 26 CVD, 8 CZ and 4
	 * moissanite.
	 */
	int[] m_anDiamondID = { R.drawable.de1, R.drawable.df1, R.drawable.dg1, R.drawable.dh1, R.drawable.di1,
                            R.drawable.dj1, R.drawable.dk1, R.drawable.dl1, R.drawable.dm1, R.drawable.dn1, R.drawable.do1, R.drawable.dp1};
	int[] m_anCvdID = { R.drawable.cvd0, R.drawable.cvd1, R.drawable.cvd2, R.drawable.cvd3, R.drawable.cvd4,
                        R.drawable.cvd5, R.drawable.cvd6, R.drawable.cvd7, R.drawable.cvd8, R.drawable.cvd9, R.drawable.cvd10,
						R.drawable.cvd11, R.drawable.cvd12, R.drawable.cvd13, R.drawable.cvd14, R.drawable.cvd15, R.drawable.cvd16,
						R.drawable.cvd17, R.drawable.cvd18, R.drawable.cvd19, R.drawable.cvd20,
				        R.drawable.cvd22, R.drawable.cvd23, R.drawable.cvd24, R.drawable.cvd25, R.drawable.cvd26};
	int[] m_anCzmID = {R.drawable.cz1, R.drawable.cz2, R.drawable.cz3, R.drawable.cz4, R.drawable.cz5, R.drawable.cz6,
					   R.drawable.cz7, R.drawable.cz8};

	int[] m_anMoissaniteID = {R.drawable.moissanite0, R.drawable.moissanite2, R.drawable.moissanite3, R.drawable.moissanite4};

	ImageView m_ImageUser = null;                   // Image View User image
	ImageButton m_ImgBtnDMN = null;					// Image Button - DIAMOND
	ImageButton m_ImgBtnCVD = null;					// Image Button - CVD
	ImageButton m_ImgBtnCZ = null;					// Image Button - CZ
	ImageButton m_ImgBtnMSN = null;					// Image Button - MSN
  	LinearLayout m_BoxGemsByType = null;			// Box for Gems by type

	String m_sAppName = "";				    // App Name
	String m_sDataDir = "";					// Data Directory
	String m_sImageName = "";				// User Image FILE
	/**
	 * Never changed, so the user image is rotated by 0 degrees when loaded.
	 */
	float m_rRotGrad = 0.0f;		        // Fixed user image rotation
	/**
	 * The initial zoom is overwritten in onStart by the stored compare zoom.
	 */
	float m_rZoomMin = 1.0f, m_rZoomMax = 8.0f, m_rInitZoom = 0.0f; // Zoom image
	int m_nLeftShift = 0, m_nTopShift = 0;  // SHIFT params
	/**
	 * 0 diamond, 1 CVD, 2 CZ, 3 moissanite; selectGemsButton uses the same numbers.
	 */
	int m_nGemType = 0;					// Current GEM type


	@Override
	protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);				// Hide title bar
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
							 WindowManager.LayoutParams.FLAG_FULLSCREEN); // full screen
		setContentView(R.layout.activity_main_cmp_gems2);

        ActionBar actBar = getSupportActionBar();              // Hide Top Bar
        actBar.hide();

		m_sAppName = getResources().getString(R.string.app_name);

		m_ImageUser = findViewById(R.id.imageUser);
		m_BoxGemsByType = findViewById(R.id.boxGemsByType);

		m_ImgBtnDMN = findViewById(R.id.imgBtnDiamond);
		m_ImgBtnCVD = findViewById(R.id.imgBtnCVD);
		m_ImgBtnCZ = findViewById(R.id.imgBtnCZ);
		m_ImgBtnMSN = findViewById(R.id.imgBtnMoissanite);

		//-- Create utils
        m_AU = new OgiAppUtils(this);			        // APP tools & time
		m_AU.requestPermissions();						// REQUEST PERMISSIONS
		m_AU.getDisplaySize();							// Get CURRENT Display params

		m_FU = new OgiFileUtils(this);			        // File Utils

		m_FU.getOrCreateDataDir();                      // Create or get DATA Dir
		m_sDataDir = m_FU.getDataDir();
		m_BMU = new VitBmpUtils(this, m_sDataDir);

		m_ImgZoom = new VitImageZoom(this, m_ImageUser);
		m_ImgZoom.setZoomRange(m_rZoomMin, m_rZoomMax);

		m_Params = new OgiStoreParams( this ); 									// User params
		m_Params.getOrCreateDataDir();											// Create or get DATA Dir
    } // END OnCreate

//---------------------------------------------------------------------------------------------
	@Override
	public void onStart()
	{
		super.onStart();
		// Parameters are reloaded on every start, so values saved by other screens take effect
		// here.
		m_Params.loadUserParams();

		getUserImage();

		m_rInitZoom = m_Params.m_rCompareZoom;
		m_nLeftShift = m_Params.m_nCompareLeftShift;
		m_nTopShift = m_Params.m_nCompareTopShift;
		// Zoom and shifts come from the stored compare values, not from the field defaults.
		m_ImgZoom.setInitPos( m_rInitZoom, m_nLeftShift, m_nTopShift );

		if ( m_Params.isReversePortraitScreen() )
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
			// The two angles differ by 180 degrees to match the reversed orientation.
			m_ImageUser.setRotation(-90.0f);
		}
		else
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			m_ImageUser.setRotation(-270.0f);
		}

		// Every start goes back to the diamond set, whatever type was chosen before.
		m_nGemType = 0;
		createGemsView( m_anDiamondID );
		selectGemsButton( m_nGemType );
	}

//---------------------------------------------------------------------------------------------
	public void getUserImage()
	{
		Intent intentItem = getIntent();            // Get previous screen
		m_sImageName = intentItem.getStringExtra( OgiAppUtils.m_sEXTRA_MSG_IMAGE_NAME );
		// With no image name in the intent a toast is shown and the image view is left unchanged.
		if ( m_sImageName == null )
		{
			m_sImageName = "";
			m_AU.showToast("No User Image", true );
			return;
		}

		// The name is resolved inside the app data directory.
		String sImgPath = m_sDataDir + "/" + m_sImageName;
		m_BMU.loadImageToBMP( sImgPath );
		Bitmap bmpRot = m_BMU.rotateBitmap( m_BMU.m_BmpRgba, m_rRotGrad );
		// If rotation gives no bitmap the view keeps its current image.
		if ( bmpRot == null )   return;

		m_ImageUser.setImageBitmap( bmpRot );
	}

//---------------------------------------------------------------------------------------------
	public void onClickToMain(View i_VW)
	{
		Intent obIntentMain = new Intent(this, MainActivity.class);
		startActivity(obIntentMain);
	}

//---------------------------------------------------------------------------------------------
	public void onClickToGallery(View i_VW)
	{
		Intent obIntentGal = new Intent(this, MainGallery.class);
		startActivity(obIntentGal);
	}

//---------------------------------------------------------------------------------------------
	public void onClickToSettings(View i_VW)
	{
		Intent obIntentSet = new Intent(this, MainSettings.class);
		startActivity(obIntentSet);
	}

//---------------------------------------------------------------------------------------------
	public void onBtnShowDiamonds(View i_VW)
	{
		m_nGemType = 0;
		createGemsView( m_anDiamondID );
		selectGemsButton( m_nGemType );
	}

//---------------------------------------------------------------------------------------------
	public void onBtnShowCVD(View i_VW)
	{
		m_nGemType = 1;
		createGemsView( m_anCvdID );
		selectGemsButton( m_nGemType );
	}

//---------------------------------------------------------------------------------------------
	public void onBtnShowCZ(View i_VW)
	{
		m_nGemType = 2;
		createGemsView( m_anCzmID );
		selectGemsButton( m_nGemType );
	}

//---------------------------------------------------------------------------------------------
	public void onBtnShowMoissanite(View i_VW)
	{
		m_nGemType = 3;
		createGemsView( m_anMoissaniteID );
		selectGemsButton( m_nGemType );
	}

//---------------------------------------------------------------------------------------------
	public void onClickSaveResults(View i_VW)
	{
		Toast obToast = Toast.makeText(this, "It will be Compare Gems Result", Toast.LENGTH_SHORT);
		obToast.setGravity(Gravity.CENTER, 0, 0);		// Center
		obToast.show();
	}

//---------------------------------------------------------------------------------------------
	public void createGemsView( int [] i_anGemIDS )
	{
		int nGems = i_anGemIDS.length;
		// An empty array leaves the previous strip in place.
		if ( nGems < 1 )		return;

		LinearLayout.LayoutParams lvParams;
		// Fixed pixel sizes, not scaled to the display; with margins each cell takes 442 px of
		// width.
		lvParams = new LinearLayout.LayoutParams(430, 550);
		lvParams.leftMargin = 6; lvParams.rightMargin = 6;
		lvParams.topMargin = 3;

		// The old strip is cleared so switching types does not append to it.
		m_BoxGemsByType.removeAllViews();
		for ( int ng = 0; ng < nGems; ng ++ )
		{
			// Create image view
			ImageView obImgVW = new ImageView(this);
			obImgVW.setLayoutParams(lvParams);
			obImgVW.setScaleType( ImageView.ScaleType.FIT_CENTER );
			obImgVW.setImageResource( i_anGemIDS[ ng ] );

			m_BoxGemsByType.addView( obImgVW );
		}
	}

//---------------------------------------------------------------------------------------------
	public void selectGemsButton( int i_nType)
	{
		// All four buttons are reset first, so only the chosen one stays highlighted.
		m_ImgBtnDMN.setBackgroundResource(R.color.colorBG);
		m_ImgBtnCVD.setBackgroundResource(R.color.colorBG);
		m_ImgBtnCZ.setBackgroundResource(R.color.colorBG);
		m_ImgBtnMSN.setBackgroundResource(R.color.colorBG);
		int nColorBG = getResources().getColor(R.color.colorBtnBG);

		switch ( i_nType )
		{
        case 1:     m_ImgBtnCVD.setBackgroundColor( nColorBG );
            break;
        case 2:     m_ImgBtnCZ.setBackgroundColor( nColorBG );
            break;
		case 3:     m_ImgBtnMSN.setBackgroundColor( nColorBG );
                    break;
        // Covers 0 and any other value, so an unknown type highlights the diamond button.
        default:    m_ImgBtnDMN.setBackgroundColor( nColorBG );
                    break;
		}
    }

} // END MainCmpGems activity class
