/*
 * Runs one scan of a serial item on a worker thread: it captures a UV image, switches the UV light
 * off, captures an HPHT image, optionally sharpens and median-smooths the UV image, lays the HPHT
 * image over it as red, saves the filtered image and a small icon, then opens the result screen.
 * startSerialProcess builds every file path and name from one temporary ID before starting the
 * thread, and cameraBackground reads them. Camera capture, UV switching, sharpening start and the
 * result launch are sent as Messages whose arg1 picks a case in m_CameraHandler, while the worker
 * waits for the camera or sharpener to finish.
 */
package com.example.diatrue;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;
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

public class ThrCamSerialT2 {

	String m_sLog = "VLG-ThrCam2" ;
	MainCamTest m_Activ = null ;
	OgiAppUtils m_AU = null ;
	OgiFileUtils m_FU = null ;
	
	OgiUsbMotor m_UsbMotor = null ;
	VitCameraImage m_CamPhoto = null ;
	
	OgiStoreParams m_Params = null ;
	OgiImageParams m_ImgParam = null ;
	
	VitBmpUtils m_BmpBase = null ;
	VitBmpUtils m_BmpToAdd = null ;
	VitSmoothImage m_SmthUV = null ;
	
	ThrSharpImage m_ThrSharp = null ;
	
    ImageView m_ImgLight = null ;
    ImageView m_ImgUV = null ;
    TextView m_TextProgress = null ;

	String m_sDataDir = "" ;
	String m_sSerialPrefix = "Auto" ;
	String m_sSerialID = "TestID" ;
	
	String m_sImgUvName = "" ;
	String m_sImgHphtName = "" ;
	String m_sImgFilteredName = "" ;
	
	String m_sImgUvPath = "" ;
	String m_sImgHphtPath = "" ;
	String m_sImgFilteredPath = "" ;

	String m_sTimeRest = "0" ;
	String m_sMsgForUser = "" ;
	
	String m_sIconSerial = "";
	String m_sImgIconPath = "";
	
	/**
	 * Static, so isProcessing can be called without an instance; it is set by startSerialProcess
	 * and cleared when the worker's run returns, whether the scan finished or stopped on a failed
	 * capture.
	 */
	public static boolean m_bThreadActive = false ;
	/**
	 * Reloaded from m_Params.m_nScanTimeSec at each start, so the default of 5 holds only until
	 * the first scan begins.
	 */
	int m_nWaitUvWarmSec = 5 ;	
	boolean m_bUseLed = false;
	/**
	 * True from the start of the filtering stage until the overlay has been saved, or until the
	 * load failure has been reported.
	 */
	boolean m_bRedFiltering = false ;
	
	//________________________________________________________________________
	//                              Thread to handler for UV and Visual Light
	//
	public final static int DTR_NONE = 200 ;
	public final static int DTR_UV_OFF = 201 ;
	public final static int DTR_SEND_RESULTS = 202 ;
	
	public final static int DTR_CAM_UV = 210 ;
	public final static int DTR_CAM_HPHT = 211 ;
	public final static int DTR_CAM_FILTERED = 212 ;
	
	public final static int DTR_SHARP_UV = 220 ;
	
	//____________________________________________________________________________
	//                      Process Handler to scan and process Serial Images
	
	Handler m_CameraHandler = new Handler(Looper.getMainLooper())
	{
	    @Override
	    public void handleMessage(Message msg)
	    {
			// The handler runs on the main looper, so each case executes on the UI thread in the
			// order the worker sent its messages; only arg1 is read from the Message.
			int nTypeMsg = msg.arg1 ;
			
	    	switch ( nTypeMsg )
	    	{
	    		case DTR_UV_OFF:
	    			// Turns the UV light off and swaps the UV indicator icon; the worker pauses
	    			// m_nUvToHphtMsec after queueing this, so the HPHT capture happens with UV
	    			// off.
	    			m_UsbMotor.switchUsbUV( false ) ;
	    			m_ImgUV.setImageResource( R.drawable.uv_inactive ) ;
	    			break ;
	    		
	    		case DTR_CAM_UV:
	    			// Only starts the capture; the worker learns it has finished through
	    			// waitCaptured, having set m_bCapturing before queueing this message.
	    			m_CamPhoto.takeImage( m_sImgUvPath ) ;
	    			break ;
	    			
	    		case DTR_CAM_HPHT:
	    			m_CamPhoto.takeImage( m_sImgHphtPath ) ;
	    			break ;
	    			
	    		case DTR_SHARP_UV:
	    		{
	    	    	// Repeats the worker's threshold test: with m_nMinSharpPos 2, a sharpness of 2
	    	    	// skips sharpening and 3 starts it, using the UV name as both source and
	    	    	// target.
	    	    	int nSharpPos = m_ImgParam.m_nImgSharp ;
	    	    	if ( nSharpPos > m_ImgParam.m_nMinSharpPos )
	    	   			m_ThrSharp.startSharpProcess( m_sImgUvName, m_sImgUvName, VitSmoothImage.SMTH_SHARP ) ;

	    	    	break ;
	    		}
	    		
	    		case DTR_SEND_RESULTS :
	    			// Publishes the serial ID so the activity can find this item's files, and
	    			// turns contrast off so the next scan's UV capture starts without it.
	    			m_Activ.m_sLastItemID = m_sSerialID ;
	    			m_CamPhoto.m_bEnbContrast = false ;
	    			m_Activ.sendToResultActivity() ;
	    			break ;
	    	}
	    }
	} ;
	
	
	//________________________________________________________________________
	//
	public ThrCamSerialT2( MainCamTest activ )
	{
		// Shares the activity's camera, USB motor, utilities, parameters and views instead of
		// creating its own, so the activity must have set them up before this constructor runs.
		m_Activ = activ ;
		m_AU = activ.m_AU ;
		m_FU = m_Activ.m_FU ;
		m_CamPhoto = m_Activ.m_CamImage ;		
		m_UsbMotor = m_Activ.m_UsbMotor ;
		
		m_ImgLight = m_Activ.m_ImgLight ;
		m_ImgUV = m_Activ.m_ImgUV ;
		m_TextProgress = m_Activ.m_TextProgress ;
		
		m_sDataDir = m_FU.getDataDir() ;
		// Two separate bitmap holders: m_BmpBase ends up with the UV image that receives the
		// overlay, and m_BmpToAdd holds the HPHT image laid over it.
		m_BmpBase = new VitBmpUtils( m_Activ, m_sDataDir ) ;
		m_BmpToAdd = new VitBmpUtils( m_Activ, m_sDataDir ) ;

		m_Params = m_Activ.m_Params ;
		m_bUseLed = m_Params.isUseUsbLeds() ;
		m_ImgParam = m_Activ.m_ImgParams ;
		
		m_SmthUV = new VitSmoothImage( m_sDataDir ) ;
		
		m_ThrSharp = new ThrSharpImage( m_Activ, m_ImgParam ) ;
		// No image view is passed, so the sharpener reports only through the progress text.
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
			cameraBackground() ;
			m_bThreadActive = false ;
		}
	};
	
	
	public void startSerialProcess()
	{
		// Marked active before any setup, so isProcessing already reports true while the paths are
		// being built on the calling thread.
		m_bThreadActive = true ;
		
		m_sDataDir = m_FU.getDataDir() ;
		m_TextProgress.setBackgroundColor( Color.parseColor("#FFFF00") ) ;
		m_TextProgress.setText( "Start Scanning" ) ;
		
		// Reloads stored user settings so a change made since the last scan applies to this run.
		m_Params.loadUserParams() ;
		m_nWaitUvWarmSec = m_Params.m_nScanTimeSec ;
		
		// setting name for every image of serial
		m_sSerialPrefix = m_FU.getSerialPrefix() ;
		// One ID per scan ties the UV, HPHT, filtered and icon files together; every name and path
		// must be set here before the worker starts, because the worker reads them without setting
		// them.
		m_sSerialID = m_FU.getTemporaryID() ;
		
		String sUvSuffix = m_FU.getSerialSuffix( OgiFileUtils.ITEM_UV ) ;
		String sHphtSuffix = m_FU.getSerialSuffix( OgiFileUtils.ITEM_HPHT ) ;
		String sFilteredSuffix = m_FU.getSerialSuffix( OgiFileUtils.ITEM_FILTERED ) ;
		
		m_sImgUvPath = m_FU.getSerialFilePath( m_sSerialPrefix, m_sSerialID, sUvSuffix ) ;
		m_sImgHphtPath = m_FU.getSerialFilePath( m_sSerialPrefix, m_sSerialID, sHphtSuffix ) ;
		m_sImgFilteredPath = m_FU.getSerialFilePath( m_sSerialPrefix, m_sSerialID, sFilteredSuffix ) ;

		m_sImgUvName = m_FU.getSerialFileName( m_sSerialPrefix, m_sSerialID, sUvSuffix ) ;
		m_sImgHphtName = m_FU.getSerialFileName( m_sSerialPrefix, m_sSerialID, sHphtSuffix ) ;
		m_sImgFilteredName = m_FU.getSerialFileName( m_sSerialPrefix, m_sSerialID, sFilteredSuffix ) ;
		
		// icon path for the serial list
		m_sIconSerial = m_FU.getIconSerialPrefix() ;
		// Uses the icon prefix with the filtered suffix, so the icon file differs from the
		// filtered image only by its prefix.
		m_sImgIconPath = m_FU.getSerialFilePath( m_sIconSerial, m_sSerialID, sFilteredSuffix ) ;
		
		// The worker queues capture, UV switching, sharpening start and the result launch to
		// m_CameraHandler instead of doing them on its own thread.
		Thread obThrAll = new Thread( null, m_CameraThread, "take Camera Serial Images" ) ;
		obThrAll.start() ;
	}
	

	//________________________________________________________
	//                              THREAD TAKES CAMERA IMAGE
	//
	public void cameraBackground()
	{	
		// Both are read once per run: nWaitCamMs is passed to each waitCaptured call, and
		// nPauseUsb is the pause after the filtered image is saved.
		int nWaitCamMs = m_Params.m_nCameraWaitMs ;
		int nPauseUsb = m_Params.m_nWaitUvSwitchMs ;
		
		m_sMsgForUser = "Get UV Image" ;
		m_AU.showMessageOnActivity( m_TextProgress, m_sMsgForUser ) ;
		
		// UV is captured without contrast adjustment; contrast is turned on below only for the
		// HPHT capture.
		m_CamPhoto.m_bEnbContrast = false ;
		
		Message msgTakeImageUV = new Message();
		msgTakeImageUV.arg1 = DTR_CAM_UV ;
		// Set before the main thread starts the capture, so the wait cannot end before it began.
		m_CamPhoto.m_bCapturing = true ;
		m_CameraHandler.sendMessage( msgTakeImageUV ) ;
		
		
		// waiting while camera takes uv image
		boolean bWait = m_CamPhoto.waitCaptured( nWaitCamMs ) ;
		// A failed UV capture ends the run with a message and no result screen; the worker's run
		// then clears m_bThreadActive.
		if ( bWait == false )
		{
			m_sMsgForUser = "Cannot take UV Image" ;
			m_AU.showMessageOnActivity( m_TextProgress, m_sMsgForUser ) ;
			return ;
		}
		
		// Stored before the HPHT stage, so the UV name is kept even if the HPHT capture then
		// fails.
		m_Params.m_sLastImage = m_sImgUvName ;
		m_Params.updateUserParams() ;

		
		//________________________________________________
		//
		//          switch UV off, take HPHT image
		//
		m_sMsgForUser = "Get HPHT Image" ;
		m_AU.showMessageOnActivity( m_TextProgress, m_sMsgForUser ) ;
		
		// Contrast applies only to the HPHT capture; DTR_SEND_RESULTS and the start of the next
		// run turn it off again.
		if ( m_Params.isEnbContrastBar() == true )
		{
			m_CamPhoto.m_bEnbContrast = true ;
			m_CamPhoto.setContrast( m_ImgParam.m_nContrastHPHT ) ;
		}
		
		// pause before switching from UV to HPHT
		OgiAppUtils.waitPauseMsec( 100 ) ;	
				
		// switching UV off
		Message msgUvOFF = new Message();
		// sendMessage only queues the switch; the pause below gives the main thread time to turn
		// UV off before the HPHT capture is queued.
		msgUvOFF.arg1 = DTR_UV_OFF ;
		m_CameraHandler.sendMessage( msgUvOFF ) ;
		
		OgiAppUtils.waitPauseMsec( m_Params.m_nUvToHphtMsec ) ;
		
		// taking HPHT image
		Message msgTakeHPHT = new Message();
		msgTakeHPHT.arg1 = DTR_CAM_HPHT ;
		// Set again before queueing, for the same reason as before the UV capture.
		m_CamPhoto.m_bCapturing = true ;
		m_CameraHandler.sendMessage( msgTakeHPHT ) ;
		
		// waiting while camera takes HPHT image
		boolean bWaitHphtOK = m_CamPhoto.waitCaptured( nWaitCamMs ) ;
		if ( bWaitHphtOK == false )
		{
			m_sMsgForUser = "Cannot take HPHT Image" ;
			m_AU.showMessageOnActivity( m_TextProgress, m_sMsgForUser ) ;
			return ;
		}
		
    	// Sharpening runs only when the sharpness setting is above the minimum position; the
    	// handler case repeats this test.
    	int nSharpPos = m_ImgParam.m_nImgSharp ;
    	if ( nSharpPos > m_ImgParam.m_nMinSharpPos )
    	{	
    		m_sMsgForUser = "Sharpening UV Image" ;
    		m_AU.showMessageOnActivity( m_TextProgress, m_sMsgForUser ) ;
    		
			Message msgSharp = new Message();
			msgSharp.arg1 = DTR_SHARP_UV ;
			m_CameraHandler.sendMessage( msgSharp ) ;
			// The 500 ms pause lets the main thread start the sharpener before waitSharpResult is
			// called with 1200.
			OgiAppUtils.waitPauseMsec( 500 ) ;

			m_ThrSharp.waitSharpResult( 1200 ) ;
    	}
		
		
		// Обработать результаты:
		// 1. загрузить картинку УФ
		// 2. загрузить картинку ВидСвет на нее наложить.
		// 3. Отправлять их в Result
		
		m_bRedFiltering = true ;
		// The first message depends on smoothing; without smoothing, the red filter message is
		// shown straight away.
		if ( m_Params.isEnbMedianSmoothing() == true )
			m_sMsgForUser = "Smoothing of Image" ;
		else m_sMsgForUser = "Applying Red Filter" ;
			
		m_AU.showMessageOnActivity( m_TextProgress, m_sMsgForUser ) ;
		OgiAppUtils.waitPauseMsec( m_Params.m_nLoadImageToItemMs ) ;
		
	   	// Both files must load for the overlay; if either fails, filtering is skipped but the
	   	// result screen still opens.
	   	boolean bLoadUV = m_BmpBase.loadImageToBMP( m_sImgUvPath ) ;
	   	boolean bAddHPHT = m_BmpToAdd.loadImageToBMP( m_sImgHphtPath ) ;
	   	
	   	if ( bLoadUV == true && bAddHPHT == true )
	   	{
	    	if ( m_Params.isEnbMedianSmoothing() == true )
	    	{
	    		m_SmthUV.setImageSour( m_BmpBase.m_BMP ) ;
	   			m_SmthUV.smoothPixelBufToRgb() ;
		    	m_SmthUV.createSmoothedImage( m_sImgUvName, VitSmoothImage.SMTH_MEDIAN ) ;
		    	
		    	OgiAppUtils.waitPauseMsec( 200 ) ;
		    	// Reloads the UV file after createSmoothedImage was given the UV name, so the
		    	// overlay below starts from the file as it is now rather than from the bitmap
		    	// loaded above.
		    	m_BmpBase.loadImageToBMP( m_sImgUvPath ) ;
		    	
		    	m_sMsgForUser = "Applying Red Filter" ;
		    	m_AU.showMessageOnActivity( m_TextProgress, m_sMsgForUser ) ;
	    	}
	   		
	   		int nRedLevel = m_Params.m_nRedLevel ;
	   		// Lays the HPHT RGBA bitmap over the UV image at offset 0,0 with strength m_nRedLevel,
	   		// then saves the combined image as the filtered file.
	   		m_BmpBase.addBitmapAsRed( m_BmpToAdd.m_BmpRgba, 0, 0, nRedLevel ) ;
	   		m_BmpBase.saveImage( m_sImgFilteredPath ) ;
			
			OgiAppUtils.waitPauseMsec( nPauseUsb ) ;
			
			m_bRedFiltering = false ;
			
			// ____________________________________________
			
			m_BmpBase.loadImageToBMP( m_sImgFilteredPath ) ;
		 	m_BmpBase.resizeBitmap( OgiFileUtils.m_nIconWidth, -1, false ) ;
			m_BmpBase.saveImage( m_sImgIconPath ) ;
			
			//_____________________________________________
			
			OgiAppUtils.waitPauseMsec( 200 ) ;
			
			Message msgResult = new Message() ;
			msgResult.arg1 = DTR_SEND_RESULTS ;
			// Returning here keeps the failure path below from sending a second result message.
			m_CameraHandler.sendMessage( msgResult ) ;
			return ;
	   	}
	   	
		// On a load failure the results are still sent, so the result screen opens for this ID
		// even though this run wrote no filtered image or icon.
		m_sMsgForUser = "Cannot apply Red Filter" ;
    	m_AU.showMessageOnActivity( m_TextProgress, m_sMsgForUser ) ;
		m_bRedFiltering = false ;
		
		OgiAppUtils.waitPauseMsec( 100 ) ;
		
		Message msgFallback = new Message() ;
		msgFallback.arg1 = DTR_SEND_RESULTS ;
		m_CameraHandler.sendMessage( msgFallback ) ;
	}
	
	//_____________________________________________________________________
	//                                     thread and handler are processing
	//
	public static boolean isProcessing()
	{
		// Reflects serial scans only; the snapshot worker keeps its own flag.
		return m_bThreadActive ;
	}
	
}
