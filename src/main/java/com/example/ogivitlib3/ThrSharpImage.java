/*
 * Loads a serial source image, smooths and/or sharpens it on a background thread through
 * VitSmoothImage, and reports progress on the main thread. startSharpProcess checks and loads the
 * source on the caller's thread, sets the status text and progress bar, then starts a worker that
 * runs bgSharpProcess. The worker posts numbered messages to m_SharpHandler, which updates the
 * text and progress views, loads the written target file and shows it. The flags m_bSharpProcess,
 * m_bResult and m_bLoadResult are shared across both threads; callers can poll them through
 * waitSharpResult, isProcessing and getResult. The view setters and activateBarSharp need to run
 * before startSharpProcess for their views to be updated.
 */
package com.example.ogivitlib3;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

public class ThrSharpImage 
{	

	String m_sLog = "VitLog-ThrSharpImage";
	
    Activity m_Activ = null;
	
	OgiAppUtils m_AU = null;
	OgiFileUtils m_FU = null;
	
	VitBmpUtils m_BmuSour = null;
	OgiImageParams m_ImgParam = null;
	
	VitBmpUtils m_BmuTarget = null;
	public VitSmoothImage m_ImageSmth = null;
	
    ImageView m_ImageVW = null;
    TextView m_TextVW = null;
    
    SeekBar m_BarSharp = null;	
    ProgressBar m_ProgBar = null;
    
    
    String m_sDataDir = "";

    String m_sSourImageName = "";
    String m_sTargetImageName = "";
	
	String m_sMsgProcess = "";
	
	/**
	 * One of the VitSmoothImage.SMTH_* types; it picks the status text before the run and the
	 * success text in the handler.
	 */
	public int m_nSmoothType = 0;
	
	/**
	 * Pause in milliseconds that the worker makes before it reports a failed prepareResultImage.
	 */
	public int m_nWaitSmoothMs = 5000;
	public boolean m_bSharpProcess = false;

	public boolean m_bResult = false;
	boolean m_bLoadResult = false;

	public static final int SHARP_IMAGE_FAILED = 800;
	public static final int SHARP_IMAGE_OK = 801;
	public static final int SHARP_LOAD_FAILED = 810;
	public static final int SHARP_LOAD_RESULT = 811;
	public static final int SHARP_SHOW_RESULT = 812;

	 
 	// ThrSharpImage constructor
	public ThrSharpImage(Activity i_Activ, OgiImageParams i_ImgParam) { 
		
		this.m_Activ = i_Activ;	
		
		this.m_AU = new OgiAppUtils(this.m_Activ);
		this.m_FU = new OgiFileUtils(this.m_Activ);
		
		this.m_FU.getOrCreateDataDir();		
		this.m_sDataDir = this.m_FU.getDataDir();
		
		this.m_ImgParam = i_ImgParam;
		
		this.m_BmuSour = new VitBmpUtils(this.m_Activ, this.m_sDataDir);
		this.m_BmuTarget = new VitBmpUtils(this.m_Activ, this.m_sDataDir);

		this.m_ImageSmth = new VitSmoothImage(this.m_sDataDir);

	}
	
 	// set Image View for processed image
 	public void setImageView( ImageView i_ImageVW, TextView i_TextVW ){
 		this.m_ImageVW = i_ImageVW;
 		this.m_TextVW = i_TextVW;
 	}
	
 	// set Image Sharp 
 	public void setSharpPos( int i_nPos ){
 		
 		this.m_ImgParam.m_nImgSharp = i_nPos;
 		// The bar position is scaled to a coefficient by 0.1, so position 25 gives a sharp
 		// coefficient of 2.5.
 		this.m_ImageSmth.m_rSharpCoef = i_nPos *0.1f;
 		
 	}
 	
 	// set Smoothing window 
 	public void setSmoothFrame( int i_nWin ){
 		
 		this.m_ImageSmth.m_nSmthWin = i_nWin;
 		
 	}
 	
 	// set Progress bar to process this operation
 	public void setProgressBar( ProgressBar i_Bar ){
 		this.m_ProgBar = i_Bar;
 	}
	
 	
 	// set Image Color Label
 	public void setColorLabel( String i_sLabelRGB ){
 		this.m_ImageSmth.m_sLabelRGB = i_sLabelRGB;
 	}
 	
 	
	// activate seek bar for Sharp level positions
	public void activateBarSharp( SeekBar i_BarSharp ){
			
		this.m_BarSharp = i_BarSharp;
		
		this.m_BarSharp.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {			
			
		@Override
		public void onProgressChanged(SeekBar i_seekBar, int i_nProgress, boolean i_bFromUser) {
	
			// Runs for user drags and for programmatic progress changes alike, because i_bFromUser
			// is not checked.
			m_ImgParam.m_nImgSharp = i_nProgress;
			
			m_ImageSmth.m_rSharpCoef = i_nProgress *0.1f;
			
			if ( m_TextVW != null ){
				
				// Positions at or below m_nMinSharpPos are labelled as no autosharp; only the
				// label changes here, and the coefficient is still set.
				if ( m_ImgParam.m_nImgSharp > m_ImgParam.m_nMinSharpPos){
					m_TextVW.setText("Sharp Factor SF=" + m_ImgParam.m_nImgSharp);
				
				}else{
					m_TextVW.setText("NO AUTOSHARP for SF=" + m_ImgParam.m_nImgSharp);
				}
			}
			
		}			

		@Override
		public void onStartTrackingTouch(SeekBar i_seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar i_seekBar) {
		}

	});	
	
		
	}
 
	
 	// start Sharp Image Thread: smooth/sharp image
 	public void startSharpProcess(String i_sSourImageName, String i_sTargetImageName, int i_nSmthType){
 		
 		// The handler changes these flags back, and waitSharpResult polls m_bSharpProcess. The
 		// early returns below clear m_bSharpProcess themselves, since no handler message follows.
 		this.m_bSharpProcess = true;
 		// Cleared so that getResult cannot report an earlier run's success while this run is
 		// pending.
 		this.m_bResult = false;
 		
 		this.m_nSmoothType = i_nSmthType;

 		this.m_sSourImageName = i_sSourImageName;
 		this.m_sTargetImageName = i_sTargetImageName;

 		if ( this.m_TextVW != null ){
 			this.m_TextVW.setTextColor(Color.parseColor("#000000"));	// set black foreground color

 		}

 		// Sour Image must be only serial image to start corresponding process
 		String[] arStringsSour = this.m_FU.splitSerialImageName(this.m_sSourImageName);
 		// A null split means the name is not in serial form, so nothing is loaded and no thread
 		// starts.
 		if(arStringsSour == null){
 			this.m_sMsgProcess = "Cannot start process for non-serial Image";
 			
 			if ( this.m_TextVW != null ){
 				this.m_TextVW.setText("Cannot start process for non-serial Image");
 				
 			}
 			
			Log.d(this.m_sLog, "134: Cannot sharp non-serial image " + this.m_sSourImageName );
 			this.m_bSharpProcess = false;
 			return;
 			
 		}else{
 				
			Log.d(this.m_sLog, "144: sharp serial image = " + this.m_sSourImageName );
 			
 		}
 		
		// Load Source Image for Smoothing 		
		String sSourImagePath = this.m_sDataDir + "/" + this.m_sSourImageName;
		
		// The source bitmap is loaded here, before the worker starts, because bgSharpProcess reads
		// m_BmuSour.m_BMP directly.
		boolean bLoad = this.m_BmuSour.loadImageToBMP(sSourImagePath);
		if ( !bLoad){
			if ( this.m_TextVW != null ){
				this.m_TextVW.setText("Cannot load Source Image " + this.m_sSourImageName);

			}
			this.m_bSharpProcess = false;
			return;
		}		
		
		
		// Only the status message depends on this switch; the type itself reaches VitSmoothImage
		// through prepareResultImage in the worker.
		switch ( this.m_nSmoothType)
		{
		case VitSmoothImage.SMTH_SMOOTH:

			this.m_sMsgProcess = "Smoothing of the Image";
							
			break;
			
		case VitSmoothImage.SMTH_SHARP:

			this.m_sMsgProcess = "Sharpening of the Image";

			break;

		case VitSmoothImage.SMTH_SMOOTH_THEN_SHARP:

			this.m_sMsgProcess = "Smooth then_Sharp";

			break;

		case VitSmoothImage.SMTH_SHARP_THEN_SMOOTH:

			this.m_sMsgProcess = "Sharp then Smooth";

			break;

		default:
			
			this.m_sMsgProcess = "Undefined Smooth Type";
			
			break;

		}
		
		
		// Shown here and hidden again by the handler on SHARP_IMAGE_OK or SHARP_IMAGE_FAILED.
		if ( this.m_ProgBar != null ){
			this.m_ProgBar.setVisibility(View.VISIBLE);
		}

		if ( this.m_TextVW != null ){
			this.m_TextVW.setText(this.m_sMsgProcess);

		}
 		
 		// start Sharp Image Thread		
		Thread obSharpThr = new Thread(null, this.m_SharpImageThread, "Sharp Image");	
		// The thread starts only after the serial-name and load checks have both passed.
		obSharpThr.start();
 		
 	}
 	
	// smooth/sharp image process
	private Runnable m_SharpImageThread = new Runnable(){
		@Override
		public void run() {
			bgSharpProcess();
		}
	};
	
	public void bgSharpProcess(){		
		
		if ( this.m_sSourImageName == "" ){
			return;
		}
		
		// set image names for Smoothing
		String sSourPath = this.m_sDataDir + "/" + this.m_sSourImageName;
		String sTargPath = this.m_sDataDir + "/" + this.m_sTargetImageName;		

		Log.d(this.m_sLog, "120: Set source Image for Smoothing: " + this.m_sSourImageName);
		
		// prepare Target Image for Smoothing 
		boolean bRet = this.m_ImageSmth.prepareResultImage(this.m_BmuSour.m_BMP, this.m_sTargetImageName, this.m_nSmoothType);
		
		if ( !bRet ){
			OgiAppUtils.waitPauseMsec(this.m_nWaitSmoothMs);
		}
		
		// fire message to activity thread: update sharp image view
		Message msgResult = new Message();
		
		if ( bRet ){
			msgResult.arg1 = SHARP_IMAGE_OK;
			
		}else{
			msgResult.arg1 = SHARP_IMAGE_FAILED;
		}
		
		// Launch the Handler
		this.m_SharpHandler.sendMessage( msgResult);

		
		// After a failure no load or show messages are posted; the handler has already cleared
		// m_bSharpProcess for the failure message.
		if ( !bRet ){
			return;
		}

		// load BMP image from data dir		
		msgResult = new Message();
		
		// The target file is read on the main thread by the handler, which stores the outcome in
		// m_bLoadResult.
		msgResult.arg1 = SHARP_LOAD_RESULT;
		
		// Launch the Handler
		this.m_SharpHandler.sendMessage( msgResult);

		
		// m_bLoadResult is written by the handler on the main thread, so the check below sees this
		// run's load only if the handler processed SHARP_LOAD_RESULT during this pause.
		OgiAppUtils.waitPauseMsec(200);
		
		// show BMP image at view
		msgResult = new Message();
		
		// Handled after SHARP_LOAD_RESULT, because the main looper takes messages from one handler
		// in the order they were sent.
		msgResult.arg1 = SHARP_SHOW_RESULT;
		
		// Launch the Handler
		this.m_SharpHandler.sendMessage( msgResult);


		if ( !this.m_bLoadResult ){
			
			msgResult = new Message();
			
			msgResult.arg1 = SHARP_LOAD_FAILED;
			
			// Launch the Handler
			this.m_SharpHandler.sendMessage( msgResult);
		}
					
		OgiAppUtils.waitPauseMsec(100);
			
	}
	
	
	// Handler used to control status of smooth/sharp process	
	Handler m_SharpHandler = new Handler(Looper.getMainLooper()){				
		@Override
		public void handleMessage(Message i_sMsg) 
		{ 
			// check result of Thread process
			int nDsc = i_sMsg.arg1;
			
			// Every case runs on the main thread, so the view calls here are made from the thread
			// that owns the views.
			switch ( nDsc )
			{
			case SHARP_IMAGE_FAILED:

				m_bSharpProcess = false;
				m_bResult = false;

				if ( m_TextVW != null ){
					m_TextVW.setText("Smooth+Sharp Process Failed");

				}
				
				if ( m_ProgBar != null ){
					m_ProgBar.setVisibility(View.INVISIBLE);
				}

				Log.d(m_sLog, "204: Process Smooth/Sharp  failed");

				break;


			case SHARP_IMAGE_OK:
				
				if ( m_ProgBar != null ){
					m_ProgBar.setVisibility(View.INVISIBLE);
				}

				// Picks the success text by the type saved in startSharpProcess; when there is no
				// text view, only a smoothing run shows a toast.
				switch ( m_nSmoothType)
				{
				case VitSmoothImage.SMTH_SMOOTH:	// image smoothing

					if ( m_TextVW != null ){
						m_TextVW.setText("Smoothing " + m_ImageSmth.m_nSmthWin + " OK: " + m_sTargetImageName);

					}else{
						// show toast 
						m_AU.showToast("Smoothing Finished", true);						
					}

					break;
					
				case VitSmoothImage.SMTH_SHARP:	// image sharpening 

					if ( m_TextVW != null ){
						m_TextVW.setText("Sharp OK, Factor=" + m_ImgParam.m_nImgSharp);

					}
					
					break;
					
				case VitSmoothImage.SMTH_SMOOTH_THEN_SHARP:	// smooth then sharp

					if ( m_TextVW != null ){
						m_TextVW.setText("Smooth then Sharp OK, Factor=" + m_ImgParam.m_nImgSharp);

					}
					
					break;
					
				case VitSmoothImage.SMTH_SHARP_THEN_SMOOTH:	// sharp then smooth

					if ( m_TextVW != null ){
						m_TextVW.setText("Sharp then Smooth OK, Factor=" + m_ImgParam.m_nImgSharp);

					}

					break;
					
				default:

					if ( m_TextVW != null ){
						m_TextVW.setText("Undefined Smoothing Type");

					}
					
					break;
				
				}

				
				// Cleared after the views are updated, so a caller polling waitSharpResult or
				// isProcessing sees the run as finished only after the success text is set.
				m_bSharpProcess = false;
				m_bResult = true;

				Log.d(m_sLog, "196: Smooth/Sharp OK");
								
				break;


			case SHARP_LOAD_RESULT:
				
				String sImgPath = m_sDataDir + "/" + m_sTargetImageName;
				// Reloads the bitmap from the file that prepareResultImage wrote, rather than
				// taking it from VitSmoothImage.
				m_bLoadResult = m_BmuTarget.loadImageToBMP(sImgPath);
				
				break;

				
			case SHARP_SHOW_RESULT:

				// Shows the bitmap only when the load produced one; a failed load is reported by
				// the separate SHARP_LOAD_FAILED message.
				if ( m_BmuTarget.m_BMP != null ){
					if ( m_ImageVW != null ){
						m_ImageVW.setImageBitmap(m_BmuTarget.m_BMP);

					}
				}

				Log.d(m_sLog, "253: Show Smooth Result: " + m_sTargetImageName);

				break;

				
			case SHARP_LOAD_FAILED:

				if ( m_TextVW != null ){
					m_TextVW.setText("Cannot load Result Image\n" + m_sTargetImageName);
					
					m_TextVW.setTextColor(Color.parseColor("#FF0000"));	// set Red Color foreground
					 
					
				}

				Log.d(m_sLog, "171: Cannot Load Result Image " + m_sTargetImageName);

				break;

			default:
				
				if ( m_TextVW != null ){
					m_TextVW.setText("Undefined Result Type");

				}

				break;


			}

			
		}			

	};

	
 	// wait for end of Sharp/Smooth process
 	public boolean waitSharpResult(int i_nMaxMsec){

		boolean bRet = false;
		
		int ixi = 0;    	
    	int nStepMsec = 50;
		    	
    	int nWaitMaxMsec = i_nMaxMsec;
    	
    	// The count of 50 ms steps rounds up and adds a margin: 1000 ms gives round(20.5) = 21
    	// steps, and 0 ms still gives one step.
    	int nStepCnt = Math.round((float)nWaitMaxMsec/nStepMsec + 0.5f);
    	
    	int nWaitMs = 0;
    	
    	try{
    		for (ixi=0; ixi<nStepCnt; ixi++){
    			
    			TimeUnit.MILLISECONDS.sleep(nStepMsec);
    			
    			nWaitMs += nStepMsec;
    			
    			// Stops early as soon as the handler, or an early return in startSharpProcess,
    			// clears m_bSharpProcess.
    			if ( !this.m_bSharpProcess ){
    				break;
    			}
    		}
    		
    		// Set to true both when the process finishes and when the step count runs out; only an
    		// exception from the sleep, such as an interruption, returns false.
    		bRet = true;
    		
    		Log.d(this.m_sLog, "246: Smoohing Finished in [ms] = " + nWaitMs + " from ms " + i_nMaxMsec);
    			
    	}catch (Exception ex){
    		
    		Log.e(this.m_sLog, "250: Smoothing Timeout " + i_nMaxMsec + " sec,  Failed.ex=" + ex.getMessage());
    	    ex.printStackTrace(); 
    	    
    	    bRet = false;
    			
    	}    		    		
      	
    	return bRet;
    	
 	}	

 	
 	public boolean isProcessing(){
 		return this.m_bSharpProcess;
 	}
 	
 	
 	/**
 	 * True only after the handler has processed SHARP_IMAGE_OK for the latest run; a later load
 	 * failure of the result file does not reset it.
 	 */
 	public boolean getResult(){
 		return this.m_bResult;
 	}

 	
 	
 	public int getSharpPos(){
 		
 		return this.m_ImgParam.m_nImgSharp;
 	}

}
