package com.example.ogivitlib3;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class ThrInitCam2 
{	

	String m_sLog = "VitLog-ThrInitCam2";
	
	OgiCamera2 m_Camera2 = null;
	OgiAppUtils m_AU = null;
    Activity m_Activ = null;
	
    int m_nBright=50;
    int m_nContrast=50;
    int m_nFocus=50;
    
    int m_nRed 	= 50;
    int m_nGreen= 50;
    int m_nBlue = 50;

    int m_nSens = 50;
    int m_nExpo = 50;
    int m_nAWB	= 50;
    
	public static final int INIT_SEEK_BARS = 301;

	
	// ThrInitCam2 constructor
	public ThrInitCam2(Activity i_Activ, OgiCamera2 i_Cam2) { 
		
		this.m_Activ = i_Activ;	
		this.m_Camera2 = i_Cam2;
		
		this.m_AU = new OgiAppUtils(this.m_Activ);

	}

    public boolean m_bProcess = false;
    
 	// start Init Camera2 Thread: init camera options from image params
 	public void startInitProcess(OgiImageParams i_ImgParam){ 
		
 		// Cleared by the worker right after it posts the update message. A false value therefore
 		// does not prove that the handler has already applied the options.
 		this.m_bProcess = true;
 		

        // These values are copied before the thread starts, so the handler applies this snapshot
        // even if i_ImgParam changes later.
        this.m_nBright = i_ImgParam.m_nImgBright;    
        this.m_nContrast = i_ImgParam.m_nImgContrast;    
        this.m_nFocus = i_ImgParam.m_nImgFocus;

        this.m_nRed = i_ImgParam.m_nImgRed;
        this.m_nGreen = i_ImgParam.m_nImgGreen;
        this.m_nBlue = i_ImgParam.m_nImgBlue;

        this.m_nSens = i_ImgParam.m_nImgSens;
        this.m_nExpo = i_ImgParam.m_nImgExpo;
        this.m_nAWB = i_ImgParam.m_nImgAWB;
        
 		// start init Camera2 Thread		
		Thread obInitThr = new Thread(null, this.m_InitCamThread, "Init Camera2");	
		obInitThr.start();
 
	}
	
	
	// camera2 initialization process
	protected Runnable m_InitCamThread = new Runnable(){
		@Override
		public void run() {
			bgInitProcess();
			
			m_bProcess = false;
		}
	};
	
	public void bgInitProcess(){		
		
		OgiAppUtils.waitPauseMsec(100);

		// fire message to activity thread: update UI interface
		Message msgResult = new Message();
		
		msgResult.arg1 = INIT_SEEK_BARS;
		
		// Launch the Handler
		this.m_InitCamHandler.sendMessage( msgResult);
		
		OgiAppUtils.waitPauseMsec(100);
			
	}

	
	// Handler used to apply camera options on the UI thread	
	Handler m_InitCamHandler = new Handler(Looper.getMainLooper()){				
		@Override
		public void handleMessage(Message i_sMsg) 
		{ 
			// check result of Thread process
			int nDsc = i_sMsg.arg1;
			
			switch ( nDsc )
			{
			case INIT_SEEK_BARS:

				// This handler runs on the main looper, so the camera options are always set on
				// the UI thread, about 100 ms after startInitProcess.
				m_Camera2.m_CamOpt.setContrastPos(m_nContrast);
				
				// set RGB colors for camera 2 from image params
				m_Camera2.m_CamOpt.setAllColors(m_nRed, m_nGreen, m_nBlue);
 
				
				m_Camera2.m_CamOpt.setExposurePos(m_nExpo);
				m_Camera2.m_CamOpt.setSensitivePos(m_nSens);
				// after exposure and sensitivity, which set the compensation to 0
				m_Camera2.m_CamOpt.setBrightnessPos(m_nBright);
				m_Camera2.m_CamOpt.setWhiteBalanceVector(m_nAWB);
				break;

			}							
		}			

	};

	
}
