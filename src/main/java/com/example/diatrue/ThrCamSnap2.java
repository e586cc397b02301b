/*
 * Takes a single snapshot on a worker thread: it captures one image, optionally sharpens it, reads
 * it back, writes a 320 by 240 icon for the list, and then opens the result screen.
 * startSnapProcess sets the file name, path and icon path from one temporary ID, hides the camera
 * controls and starts the thread. camBackgroundProcess then sends main-thread work to
 * m_CamSnapHandler as Messages keyed by arg1 and waits for the camera and sharpener in between.
 * m_bSnapProcess stays true from the start until the worker returns, on success or failure.
 */
package com.example.diatrue;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.ogivitlib3.OgiAppUtils;
import com.example.ogivitlib3.OgiFileUtils;
import com.example.ogivitlib3.OgiImageParams;
import com.example.ogivitlib3.OgiStoreParams;
import com.example.ogivitlib3.OgiUsbMotor;
import com.example.ogivitlib3.ThrSharpImage;
import com.example.ogivitlib3.VitBmpUtils;
import com.example.ogivitlib3.VitCameraImage;
import com.example.ogivitlib3.VitSmoothImage;

public class ThrCamSnap2 {
	
	String m_sLog = "VLG-ThrCamSnap2" ;
	MainActivity m_Activ = null ;
	OgiAppUtils m_AU = null ;
	OgiFileUtils m_FU = null ;
	OgiUsbMotor m_UsbMotor = null ;
	
	VitCameraImage m_CamPhoto = null ;
	VitBmpUtils m_BmpBase = null ;
	/**
	 * Receives m_BmpBase's image through copyBmpTo and is resized for the icon, so m_BmpBase
	 * itself is not resized.
	 */
	VitBmpUtils m_BmpIcon = null ;
	
	OgiStoreParams m_Params = null ;
	OgiImageParams m_ImgParam = null ;
	ThrSharpImage m_ThrSharp = null ;
	
	LinearLayout m_BoxControlCam = null ;
	TextView m_TextProgress = null ;

	String m_sDataDir = "" ;
	String m_sImageID = "ID" ;
	String m_sImageName = "" ;
	String m_sImagePath = "" ;
	String m_sMsgForUser = "" ;
	
	String m_sIconSnap = "" ;
	String m_sImgIconPath = "" ;
	
	
	public final static int DTR_CAPTURE_IMAGE = 1121 ;
	public final static int DTR_SEND_IMAGE = 1122 ;
	public final static int DTR_SHARP_SNAP = 1123 ;
	
  
	public ThrCamSnap2( MainActivity activ )
	{
		m_Activ = activ ;
		m_AU = activ.m_AU ;
		m_FU = m_Activ.m_FU ;
		
		m_CamPhoto = m_Activ.m_CamImage ;
		m_UsbMotor = m_Activ.m_UsbMotor ;
		
		m_Params = m_Activ.m_Params ;
		m_ImgParam = m_Activ.m_ImgParam ;
		m_TextProgress = m_Activ.m_TextProgress ;
		m_BoxControlCam = m_Activ.m_BoxControlCam ;

		m_sDataDir = m_FU.getDataDir() ;
		m_BmpBase = new VitBmpUtils( m_Activ, m_sDataDir ) ;
		m_BmpIcon = new VitBmpUtils( m_Activ, m_sDataDir ) ;
		
		// No image view is passed, so sharpening progress shows only in the progress text.
		m_ThrSharp =  new ThrSharpImage( m_Activ, m_ImgParam ) ;
		m_ThrSharp.setImageView( null, m_TextProgress ) ;
	}	
	
	
	//____________________________________________________________________________________
	//
	//                              THREAD CAMERA FOR IMAGES
	//____________________________________________________________________________________
	//
	private Runnable m_CameraThread = new Runnable()
	{	
		@Override
		public void run()
		{
			camBackgroundProcess() ;
			// Cleared on every return of camBackgroundProcess, including both failure returns.
			m_bSnapProcess  = false ;
		}
	};

	
	//_______________________________________________________________
	//                                     START
	//
	public boolean m_bSnapProcess = false ;
	
	public void startSnapProcess()
	{
		m_bSnapProcess = true ;
		
		m_sDataDir = m_FU.getDataDir() ;

		// Reloads stored settings so that m_nCameraWaitMs, m_nSnapTimeMs and the other values the
		// worker reads are current.
		m_Params.loadUserParams() ;
		String sSnapPrefix = m_FU.getSnapPrefix() ;
		m_sImageID = m_FU.getTemporaryID() ;
		
		String sSuff = m_FU.getSerialSuffix( OgiFileUtils.ITEM_SNAP ) ;
		
		m_sImageName = m_FU.getSerialFileName( sSnapPrefix, m_sImageID, sSuff ) ;
		m_sImagePath = m_FU.getSerialFilePath( sSnapPrefix, m_sImageID, sSuff ) ;
		
		// icon path for the list
		m_sIconSnap = m_FU.getIconSnapPrefix() ;
		// The icon shares the snapshot's ID and suffix and differs only by the icon prefix.
		m_sImgIconPath = m_FU.getSerialFilePath( m_sIconSnap, m_sImageID, sSuff ) ;
		
		// The controls are hidden here and shown again by the DTR_SEND_IMAGE case, or with the
		// message of a failed capture or load.
		m_BoxControlCam.setVisibility( View.INVISIBLE ) ;
		m_TextProgress.setVisibility( View.VISIBLE ) ;
		
		Thread obThrAll = new Thread( null, m_CameraThread, "take Camera Snaphot Image" ) ;
		obThrAll.start() ;
	}
	
	
	//__________________________________________________________________
	//                            THREADED PROCESS
	
	public void camBackgroundProcess()
	{
    	int nWaitCamMs = m_Params.m_nCameraWaitMs ;

		m_sMsgForUser = "Snapshot one Image" ;
		m_AU.showMessageOnActivity( m_TextProgress, m_sMsgForUser ) ;
		
		Message msgTakeImage = new Message();
		msgTakeImage.arg1 = DTR_CAPTURE_IMAGE ;
		// Set before the main thread starts the capture, so the wait cannot end before it began.
		m_CamPhoto.m_bCapturing = true ;
		m_CamSnapHandler.sendMessage( msgTakeImage ) ;

		// waiting while camera takes image
		boolean bWait = m_CamPhoto.waitCaptured( nWaitCamMs ) ;
		if ( bWait == false )
		{
			m_sMsgForUser = "Cannot take Snap Image" ;
			m_AU.showMessageOnActivity( m_TextProgress, m_sMsgForUser ) ;
			// The controls are restored through the main-looper handler, while the progress text
			// stays visible with the failure message.
			m_CamSnapHandler.post( () -> m_BoxControlCam.setVisibility( View.VISIBLE ) ) ;
			return ;
		}
		
    	int nSharpPos = m_ImgParam.m_nImgSharp ;
    	// Same threshold test as the handler case: with a minimum of 2, sharpening runs only from
    	// 3 upward.
    	if ( nSharpPos > m_ImgParam.m_nMinSharpPos )
    	{ 
    		m_sMsgForUser = "Sharpening of Image" ;
    		m_AU.showMessageOnActivity( m_TextProgress, m_sMsgForUser ) ;
 
			Message msgSharp = new Message();
			msgSharp.arg1 = DTR_SHARP_SNAP ;
			m_CamSnapHandler.sendMessage( msgSharp ) ;
			
			// Gives the main thread time to start the sharpener before the wait, which here is
			// given 1000 rather than the serial scan's 1200.
			OgiAppUtils.waitPauseMsec( 500 ) ;
			
			m_ThrSharp.waitSharpResult( 1000 ) ;
    	}
		
		// A configured pause before the file is read back, since the sharpener may have rewritten
		// it.
		OgiAppUtils.waitPauseMsec( m_Params.m_nSnapTimeMs ) ;

		boolean bLoadSnap = m_BmpBase.loadImageToBMP( m_sImagePath ) ;
		Log.d( m_sLog, "151: Snap Image "+m_sImagePath+", Load="+bLoadSnap ) ;
		
 		if ( bLoadSnap == false )
 		{
			m_sMsgForUser = "Cannot load Snapshot Image" ;
			m_AU.showMessageOnActivity( m_TextProgress, m_sMsgForUser ) ;
			m_CamSnapHandler.post( () -> m_BoxControlCam.setVisibility( View.VISIBLE ) ) ;
 			return ;
 		}
 		
		OgiAppUtils.waitPauseMsec( 100 ) ;
		
		// создание иконки для меню Serial List
		int nIconW = 320 ;
		int nIconH = 240 ;
		// The icon is built from a copy at a fixed 320 by 240; resizeBitmap returns the new bitmap
		// here, so it is written with the static saveBitmap.
		m_BmpBase.copyBmpTo( m_BmpIcon ) ;
		
		Bitmap bmpIcon = m_BmpIcon.resizeBitmap( nIconW, nIconH, true ) ;
		VitBmpUtils.saveBitmap( bmpIcon, m_sImgIconPath ) ;
		
		OgiAppUtils.waitPauseMsec( 100 ) ;
		Log.d( m_sLog, "161: Snap Icon "+m_sImgIconPath ) ;

		Message msgResult = new Message();
		msgResult.arg1 = DTR_SEND_IMAGE ;
		m_CamSnapHandler.sendMessage( msgResult ) ;
	}
	

	//__________________________________________________________________
	//                                     Handler for snapshot messages
	//
	Handler m_CamSnapHandler = new Handler(Looper.getMainLooper())
	{
	    @Override
	    public void handleMessage(Message msg)
	    {
	    	int nTypeMsg = msg.arg1 ;
 	    	
	    	switch ( nTypeMsg )
	    	{
	    		case DTR_CAPTURE_IMAGE:
	    			m_CamPhoto.takeImage( m_sImagePath ) ;
	    			break ;
	    			
	    		case DTR_SHARP_SNAP:
	    		{
	    	    	int nSharpPos = m_ImgParam.m_nImgSharp ;
	    	    	if ( nSharpPos > m_ImgParam.m_nMinSharpPos )
	    	   			m_ThrSharp.startSharpProcess( m_sImageName, m_sImageName, VitSmoothImage.SMTH_SHARP ) ;

	    	    	break ;
	    	    }
	    			
	    		case DTR_SEND_IMAGE:
	    			m_TextProgress.setVisibility( View.INVISIBLE ) ;
	    			m_BoxControlCam.setVisibility( View.VISIBLE ) ;
	    			// Publishes the snapshot ID so the result screen can find this snapshot's
	    			// files.
	    			m_Activ.m_sLastItemID = m_sImageID ;
	    			m_Activ.sendToResultActivity() ;
	    			break ;
	    	}
	    }
	} ;

	
	
}
