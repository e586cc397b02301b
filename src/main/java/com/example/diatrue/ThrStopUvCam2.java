/*
 * Runs a background countdown that watches the UV lamp and turns it off on timeout or cancel.
 * startUvControl resets the flags and starts a worker thread that runs processUvControl. That
 * method polls once per step in scanUvTime, then posts message codes to a handler on the main
 * looper, which switches the lamp off, updates the icon and shows toasts. The cancel, timeout and
 * busy flags are shared between the worker, the handler and the public methods.
 */
package com.example.diatrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.example.ogivitlib3.OgiAppUtils;
import com.example.ogivitlib3.OgiStoreParams;
import com.example.ogivitlib3.OgiUsbMotor;

import java.util.concurrent.TimeUnit;

// === Stop UV by timeout or by user.
public class ThrStopUvCam2 {
	String m_sLog = "VLG-StopUvCam2";
	MainCamera2 m_Activ = null;
	OgiStoreParams m_Params = null ;
	OgiAppUtils m_AU = null;
	OgiUsbMotor m_UsbMotor = null;
	ImageView m_ImgUV = null;

	int m_nMaxUvSec = 120;
	int m_nStepSec = 1;

	/**
	 * Message codes carried in arg1; the handler ignores any other value.
	 */
	final static int STOP_UV_TIMEOUT = 141 ;
	final static int	STOP_UV_DEVICE = 142 ;

	int m_nMaxSteps = 120, m_nTimePassedSec = 0 ;
	protected boolean m_bCancel = false ;
	protected boolean m_bStopByTimeout = false ;
	protected boolean m_bProcess = false ;
	Thread m_ThrUV = null ;		// the countdown running now

	/**
	 * Copies the activity's params, utilities, motor and UV image view, so the activity must set
	 * those before this object is constructed.
	 */
	public ThrStopUvCam2(MainCamera2 i_Activ){
		m_Activ = i_Activ ;
		m_Params = i_Activ.m_Params ;
		m_AU = m_Activ.m_AU ;
		m_UsbMotor = m_Activ.m_UsbMotor ;
		m_ImgUV = m_Activ.m_ImgUV;

	}

	// === Start timer thread for UV.
	public void startUvControl() {
		// At most one countdown runs: the one running now is woken and ended first, and its stop
		// message is dropped.
		if ( m_ThrUV != null ) {
			m_ThrUV.interrupt() ;
			// Interrupting wakes the worker's sleep, and scanUvTime catches the exception, so join
			// returns once that worker has finished processUvControl.
			try { m_ThrUV.join() ; } catch (InterruptedException ex) { Log.e(m_sLog, "040: " + ex.getMessage()) ; }
			m_HandStopUV.removeCallbacksAndMessages(null) ;
		}
		m_bProcess = true ;
		m_bCancel = false ;
		m_bStopByTimeout = false ;
		// The limit is never under 60 seconds: a stored 30 gives 60, and with a one-second step
		// m_nMaxSteps becomes 61, one spare step so the elapsed time can pass the limit inside the
		// loop.
		m_nMaxUvSec = Math.max(m_Params.m_nUvMaxTimeSec, 60);
		m_nMaxSteps = m_nMaxUvSec / m_nStepSec + 1;
		m_nTimePassedSec = 0;

		m_ThrUV = new Thread(null, m_StopUVbyTimeout, "Stop UV");
		m_ThrUV.start() ;

	}

	private Runnable m_StopUVbyTimeout = new Runnable() {
		   public void run() { processUvControl(); }
	};

	public void processUvControl() {

		// === Scan time of UV.
		scanUvTime(m_nMaxUvSec) ;
		// === Serial thread is still processing: leave UV as it is.
		if ( ThrSerialCam2.isProcessing() ) {
			m_bProcess = false ;
			return ;
		}
		// === Check, if UV was stopped by user. Push of button.
		boolean bIsDeviceUV = m_UsbMotor.isUvON() ;
		// A lamp already off after the scan posts the device code, which only updates the icon and
		// shows a toast.
		if ( !bIsDeviceUV  ) {
			Message msgStopDev = new Message() ;
			msgStopDev.arg1 = STOP_UV_DEVICE ;
			m_HandStopUV.sendMessage(msgStopDev) ;
		}

		// A cancel also posts the timeout code; the handler then switches the lamp off without the
		// timeout toast, because m_bStopByTimeout stays false.
		if ( m_bStopByTimeout || m_bCancel ) {
			// === Stop UV.
			Message msgStopUV = new Message() ;
			msgStopUV.arg1 = STOP_UV_TIMEOUT ;
			m_HandStopUV.sendMessage(msgStopUV) ;
		}
		m_bProcess = false ;
	}

	/**
	 * Runs on the main thread, so the view and toast calls are made there and not on the worker.
	 */
	Handler m_HandStopUV = new Handler(Looper.getMainLooper()) {
	   @Override
	   public void handleMessage(Message i_sMsg) {
		   boolean bIsUV = true ;
		  // === Only timeout and device-stop messages are handled.
		  if ( i_sMsg.arg1 != STOP_UV_TIMEOUT && i_sMsg.arg1 != STOP_UV_DEVICE ) {
			  return ;
		  }
		  switch (i_sMsg.arg1) {
		  	 case STOP_UV_TIMEOUT:
		  		 // Re-checked on the main thread: if the lamp is already off, the handler returns
		  		 // before the flag reset at its end.
		  		 bIsUV = m_UsbMotor.isUvON() ;
		  		 if ( !bIsUV ) {
		  			 return ;
		  		 }
		  		m_Activ.m_bUvON = false ;	// the flag follows the lamp; the scan button hides
		  		m_Activ.setUsbUv(false) ;
		  		m_bProcess = false ;
		  		m_bCancel = false ;
		  		if ( m_bStopByTimeout ) {
		  			m_AU.showToast("Stop UV by Timeout", true);
		  		}
		  		break ;

		  	 case STOP_UV_DEVICE:
		  		m_ImgUV.setImageResource(R.drawable.uv_inactive);
		  		m_AU.showToast("Stop UV by User", true);
		  		break ;

		  	 default:
		  		m_AU.showToast("Stop UV by User", true);
		  		m_ImgUV.setImageResource(R.drawable.uv_inactive);
		  		break ;

		  }
		  m_bProcess = false ;
		  m_bCancel = false ;

	   }
	};

	/**
	 * Polls once per m_nStepSec and stops early on cancel, a busy serial thread, passing the
	 * limit, or the lamp going off. Example with limit 120: after 120 sleeps the time is 120,
	 * which is not above it, so one more sleep brings it to 121, the loop exits, and 121 >= 120
	 * sets the timeout flag.
	 */
	protected void scanUvTime(int i_nMaxSec) {
		if ( m_UsbMotor == null ) {
			Log.e(m_sLog, "099: UsbMotor=null" );
			return ;
		}

		m_bStopByTimeout = false ;
		try {
			for (int nt=0; nt<m_nMaxSteps; nt++) {
				if ( m_bCancel ) {
					break ;
				}
				if ( ThrSerialCam2.isProcessing() ) {
					break ;
				}
				TimeUnit.SECONDS.sleep(m_nStepSec);
				m_nTimePassedSec += m_nStepSec ;
				if ( m_nTimePassedSec > m_nMaxUvSec ) {
					break ;
				}
				boolean bIsUV = m_UsbMotor.isUvON() ;
				if ( !bIsUV ) {
					break ;
				}
			}
			if ( m_nTimePassedSec >= i_nMaxSec ) {
				m_bStopByTimeout = true ;
			}

		} catch (Exception ex) {
			Log.e( m_sLog, "116: Cannot stop UV, EX=" + ex.getMessage());
			ex.printStackTrace();
		}
	}

	/**
	 * Only raises the flag; the worker sees it at its next step, up to one step later, and then
	 * posts the stop code.
	 */
	public void cancelProcess(){
		m_bCancel = true ;
		m_nTimePassedSec = 0 ;
	}

	/**
	 * Clears cancel and elapsed time without starting or stopping the worker; the loop still ends
	 * after m_nMaxSteps steps.
	 */
	public void reinitProcess(){
		m_bCancel = false ;
		m_nTimePassedSec = 0 ;
	}
	/**
	 * True from start until the worker finishes or the handler processes a stop.
	 */
	public boolean isProcess() {
		return m_bProcess ;
	}

}
