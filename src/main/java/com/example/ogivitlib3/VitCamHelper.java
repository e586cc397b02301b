/*
 * Reads a camera's stream configuration and picks output sizes and rotation angles for preview,
 * video and still capture. setCamCharact comes first, then getCamVideoSizes or getCamImageSizes
 * fill the size arrays that the getSizeFor methods search. Before that, or when a search finds
 * nothing, those methods return the 640x480 default. Preview and video take the most nearly square
 * size within a width range, while still images take the first size that fits both a width range
 * and an aspect range. The orientation helpers map Surface rotation constants to degrees.
 */
package com.example.ogivitlib3;

import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.MediaRecorder;
import android.util.Log;
import android.util.Size;
import android.util.SparseIntArray;
import android.view.Surface;

public class VitCamHelper
{
	String m_sLog = "VLG-camhelp";
	/**
	 * Maps display rotation to degrees for getImageOrientation; for example, ROTATION_90 gives 0.
	 */
	public static final SparseIntArray m_anORIENTATIONS = new SparseIntArray();

	CameraCharacteristics m_CamChars = null;

	static
	{
		m_anORIENTATIONS.append( Surface.ROTATION_0, 90 );
		m_anORIENTATIONS.append( Surface.ROTATION_90, 0 );
		m_anORIENTATIONS.append( Surface.ROTATION_180, 270 );
		m_anORIENTATIONS.append( Surface.ROTATION_270, 180 );
	}

	Size[] m_aszVideoSizes = null;
	Size[] m_aszPreviewSizes = null;
	Size[] m_aszImageSizes = null;

	Size m_szCam0 = null;

    int m_nImageFormat = ImageFormat.JPEG; // JPEG = 0x100 = 256
    int m_nSensorOrient = 0;


	   public VitCamHelper( )
	{
		m_szCam0 = new Size( 640, 480 );
	}


	   public void setCamCharact(CameraCharacteristics i_CamChars)
	{
		m_CamChars = i_CamChars;
		if( i_CamChars == null )
			return;

		// Read once here and returned by getSensorOrientation; it stays 0 when no characteristics
		// are given.
		m_nSensorOrient = i_CamChars.get( CameraCharacteristics.SENSOR_ORIENTATION );

		return;
	}


	   public boolean getCamVideoSizes()
	{
		if( m_CamChars == null )
			return false;

		StreamConfigurationMap obMap = m_CamChars.get( CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP );
		if( obMap == null )
			return false;

		// Video uses MediaRecorder sizes and preview uses SurfaceTexture sizes; each call replaces
		// both arrays.
		m_aszVideoSizes = obMap.getOutputSizes( MediaRecorder.class );
		logViewCameraSizes( m_aszVideoSizes, "Video Sizes" );

		m_aszPreviewSizes = obMap.getOutputSizes( SurfaceTexture.class );
		logViewCameraSizes( m_aszPreviewSizes, "Preview Sizes" );

		return true;
	}


	   public int getCamImageSizes( int i_nImageFormat )
	{
		if( m_CamChars == null )
			return 0;

		StreamConfigurationMap obMap = m_CamChars.get( CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP );
		if( obMap == null )
			return 0;

		m_nImageFormat = i_nImageFormat;
		m_aszImageSizes = obMap.getOutputSizes( m_nImageFormat );

		logViewCameraSizes( m_aszImageSizes, "Image Sizes for Format ="+m_nImageFormat );

		// unsupported formats give no sizes
		int nSizes = (m_aszImageSizes == null) ? 0 : m_aszImageSizes.length;

		return nSizes;
	}


	   public void logViewCameraSizes( Size[] i_aszCamera, String i_sSizeName )
	{
		if( i_aszCamera == null )
		{
			Log.e( m_sLog, "086: Image Sizes undefined" );
			return;
		}

		int nItems = i_aszCamera.length;
		for( int ns = 0; ns < nItems; ns++ )
		{
			int nSW = i_aszCamera[ns].getWidth( );
			int nSH = i_aszCamera[ns].getHeight( );
			int nArea = nSW * nSH;

		}

		return;
	}


	   public Size getSizeForPreview(int i_nWmin, int i_nWmax)
	{
		if( m_aszPreviewSizes == null )
			return m_szCam0;

		Size szPrev = getAllowedCameraSize( i_nWmin, i_nWmax, m_aszPreviewSizes, "Preview Size" );

		return szPrev;
	}


	   public Size getSizeForVideo(int i_nWmin, int i_nWmax)
	{
		if( m_aszVideoSizes == null )
			return m_szCam0;

		Size szVideo = getAllowedCameraSize( i_nWmin, i_nWmax, m_aszVideoSizes, "Video Size" );

		return szVideo;
	}


	   public Size getSizeForImage(int i_nWmin, int i_nWmax, float i_rWHmin, float i_rWHmax )
	{
		if( m_aszImageSizes == null )
			return m_szCam0;

		Size szFrame = getFrameSize( i_nWmin, i_nWmax, i_rWHmin, i_rWHmax, m_aszImageSizes );

		return szFrame;
	}


	   public Size getAllowedCameraSize(int i_nWmin, int i_nWmax,
										Size[] i_aszCamera, String i_sSizeName)
	{
		if( i_aszCamera == null )
			return m_szCam0;

		int nSizes = i_aszCamera.length;
		// An array with fewer than two sizes falls back to the default, even when its single size
		// would fit.
		if( nSizes < 2 )
			return m_szCam0;

		int[] anWcam = new int[ nSizes ];

		int nSW1, nSH1;
		int nCmin, nCmax, niSet=0;

// *** Select listed sizes 
		for( int ns=0; ns < nSizes; ns++ )
		{
			nSW1 = i_aszCamera[ns].getWidth( );
			nSH1 = i_aszCamera[ns].getHeight( );

			nCmin = Math.min( nSW1, nSH1 );
			nCmax = Math.max( nSW1, nSH1 );

			Log.d( m_sLog, "142: getAllowedCameraSize, ns="+ns+", CamW="+nSW1+", CamH="+nSH1 );

			// The width range is inclusive and tests only the width, whichever way the size is
			// oriented.
			if( nSW1 < i_nWmin || nSW1 > i_nWmax )
				continue;

			anWcam[niSet] = ns;
			niSet++;
		}

		Log.d( m_sLog, "148: niSet="+niSet+", Wmin="+i_nWmin+", Wmax="+i_nWmax );

		if( niSet < 1 )
			return m_szCam0;

		if( niSet == 1 )
		{
			int ns0 = anWcam[0];
			nSW1 = i_aszCamera[ns0].getWidth( );
			nSH1 = i_aszCamera[ns0].getHeight( );

			Size szDimension = i_aszCamera[ns0];

			Log.d( m_sLog, "156: ns0="+ns0+", W="+nSW1+", H="+nSH1 );
			return szDimension;
		}

		int nPmin, nPmax;

		float rProp, rPropMin = 1000;
		int niCam = 0, np;

// *** Find the Less Prop W/H 
		for( np=0; np < niSet; np++ )
		{
			int ns = anWcam[np];

			nSW1 = i_aszCamera[ns].getWidth( );
			nSH1 = i_aszCamera[ns].getHeight( );

			nPmax = Math.max( nSW1, nSH1 );
			nPmin = Math.min( nSW1, nSH1 );

			Log.d( m_sLog, "160: np="+np+", nCam="+ns+", W="+nSW1+", H="+nSH1+", Pmin="+nPmin );

			// Sizes with a zero side are skipped so the ratio below never divides by zero.
			if( nPmin < 1 )
				continue;

			// Long side over short side, so 1.0 is square; for example, 1280x720 (1.78) loses to
			// 640x480 (1.33), and on a tie the earlier size is kept.
			rProp = (float)nPmax / (float)nPmin;
			if( rPropMin > rProp )
			{
				rPropMin = rProp;
				niCam = ns;
			}
		}

		nSW1 = i_aszCamera[niCam].getWidth( );
		nSH1 = i_aszCamera[niCam].getHeight( );

		Size szDimension = i_aszCamera[niCam];

		Log.d( m_sLog, "171: Index of Camera = "+niCam+", nW="+nSW1+", nH="+nSH1 );

		return szDimension;
	}


// *** First size in width and aspect range, else the first size
	   public Size getFrameSize(int i_nWmin, int i_nWmax, float i_rAspectMin, float i_rAspectMax, Size[] i_aszCamera)
	{
		int nSW1, nSH1;
		int nCmin, nCmax, niSet = 0;
		float rAspect;

		if( i_aszCamera == null )
			return m_szCam0;

		int nSizes = i_aszCamera.length;
		if( nSizes < 2 )
			return m_szCam0;

		int[] anWcam = new int[ nSizes ];

// *** Select listed sizes 
		for( int ns=0; ns < nSizes; ns++ )
		{
			nSW1 = i_aszCamera[ns].getWidth( );
			nSH1 = i_aszCamera[ns].getHeight( );

			nCmin = Math.min( nSW1, nSH1 );
			nCmax = Math.max( nSW1, nSH1 );
			// Long over short, so portrait and landscape sizes with the same shape get the same
			// aspect.
			rAspect = (float)nCmax / (float)nCmin;

			if( nSW1 < i_nWmin || nSW1 > i_nWmax )
				continue;

			if( rAspect < i_rAspectMin )
				continue;

			if( rAspect > i_rAspectMax )
				continue;

			// For example, with width 1000 to 2000 and aspect 1.7 to 1.8, the array [4000x3000,
			// 1920x1080] gives 1920x1080 (aspect 1.78).
			niSet = ns;
			break;
		}

		nSW1 = i_aszCamera[niSet].getWidth( );
		nSH1 = i_aszCamera[niSet].getHeight( );

		Size szCamFrame = i_aszCamera[niSet];


		return szCamFrame;
	}


	   public int getSensorOrientation()
	{
		return m_nSensorOrient;
	}


	   public int getVideoOrientation(int i_nRotation, boolean i_bInit270)
	{
		int nAngle = 0;

		// With i_bInit270 the angles run 270, 180, 90 and 0 for rotations 0, 90, 180 and 270;
		// otherwise they match m_anORIENTATIONS. Any other rotation value gives 0.
		if( i_bInit270 )
			switch( i_nRotation )
		    {
			case Surface.ROTATION_0:
				nAngle = 270;
				break;
		
			case Surface.ROTATION_90:
				nAngle = 180;
				break;
		
			case Surface.ROTATION_180:
				nAngle = 90;
				break;
		
			case Surface.ROTATION_270:
				nAngle = 0;
				break;
		    }
		else
		switch( i_nRotation )
	    {
		case Surface.ROTATION_0:
			nAngle = 90;
			break;
	
		case Surface.ROTATION_90:
			nAngle = 0;
			break;
	
		case Surface.ROTATION_180:
			nAngle = 270;
			break;
	
		case Surface.ROTATION_270:
			nAngle = 180;
			break;
	    }

		return nAngle;
	}


	   public int getImageOrientation(int i_nInitRotation)
	{
		// SparseIntArray.get returns 0 for a rotation that is not in the table.
		int nRet = m_anORIENTATIONS.get( i_nInitRotation );
		return nRet;
	}


} // end VitCamHelper
