package com.example.ogivitlib3;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class ThrMotorCmd 
{	

	String m_sLog = "VitLog-ThrMotorCmd";
	
	OgiAppUtils m_AU = null;
    Activity m_Activ = null;

    public OgiUsbMotor 		m_UsbMotor = null; 
    VitDataParams	m_Params = null;
	
    String m_sDataDir = "";
    
    public int  m_nMakeSteps = 100;			// number of steps to make, 0 or less for endless rotation
    public int  m_nWaitStepMs = 1;			// number of milliseconds to wait between steps

    int 	m_nSubSteps = 1;				// number of microsteps per one step
    public short  m_nsDelayHigh = 50;
    public short  m_nsDelayLow = 50;

    public byte m_cMotorIndex = 0;				// Motor 0 in default
    public byte m_cMicroSteps = 1;
    public boolean m_bRotateCCW = true;			// count Counter-Clock-Wise in default 

 	public boolean m_bRotation = false;
	public boolean m_bProcess = false;
    
	
	// ThrMotorCmd constructor
	public ThrMotorCmd(Activity i_Activ, String i_sDataDir) { 
		
		this.m_Activ = i_Activ;	
		this.m_sDataDir = i_sDataDir;
		
		this.m_AU = new OgiAppUtils(this.m_Activ);
		this.m_Params = new VitDataParams(this.m_Activ, this.m_sDataDir);
	    
		this.m_UsbMotor = new OgiUsbMotor(this.m_Activ);
		
	}

 
 	// start Motor Thread: prepare the motor and rotate it for the given number of steps
 	public void startMotorProcess( int i_niMotorIndex, int i_nSteps, boolean i_bDirCCW ){ 
		
 		// With i_nSteps of 0 or less, the worker keeps stepping until stopMotor() clears
 		// m_bRotation.
 		this.m_nMakeSteps = i_nSteps;
 		this.m_cMotorIndex = (byte)i_niMotorIndex;
 		this.m_bRotateCCW = i_bDirCCW;
 		
 		this.m_bProcess = true;
 		this.m_bRotation = true;
 		
 		// load data Params
 		this.m_Params.getAllParams();
 		
 		// motor moving parameters 		
 		this.m_nWaitStepMs = this.m_Params.m_nWaitMotorStepMs;
 		// The narrowing casts wrap values out of range: a microstep count above 127 or a delay
 		// above 32767 becomes a different number.
 		this.m_cMicroSteps = (byte)this.m_Params.m_nMicrosteps;
 		this.m_nsDelayHigh = (short)this.m_Params.m_nMotorDelayHigh;
 		this.m_nsDelayLow = (short)this.m_Params.m_nMotorDelayLow;
 		
 		
 		// These setup calls run on the caller's thread and block it for the 100 ms LED pause.
 		this.m_UsbMotor.enableUsbMotor(this.m_cMotorIndex, true);
 		this.m_UsbMotor.setLed2(true);
 		
		OgiAppUtils.waitPauseMsec(100);	// short pause for motor preparation	
 		
 		this.m_UsbMotor.setLed2(false);

 		this.m_UsbMotor.setMotorDir(this.m_cMotorIndex, this.m_bRotateCCW);		
 		this.m_UsbMotor.setMotorMicrosteps(this.m_cMotorIndex, this.m_cMicroSteps);	// microsteps for this motor
		
 		this.m_UsbMotor.setMotorDelayHigh(this.m_cMotorIndex, this.m_nsDelayHigh);
 		this.m_UsbMotor.setMotorDelayLow(this.m_cMotorIndex, this.m_nsDelayLow);
 	
 		
 		// start Motor Thread		
		Thread obInitThr = new Thread(null, this.m_InitMotorThread, "Init Motor Cmd");	
		obInitThr.start();
 
	}
	
 	// stop cyclic rotation for this motor
 	public void stopMotor(){
 		this.m_bRotation = false;
 	}
 	
	// motor command process
	protected Runnable m_InitMotorThread = new Runnable(){
		@Override
		public void run() {
			bgMotorProcess();
			
			m_bProcess = false;
		}
	};
	
	
	public void bgMotorProcess(){		
		
		int 	nCurSteps = 0;
		
		// Each pass posts one step message and then waits m_nWaitStepMs. For example, 100 steps
		// give 100 step messages followed by one stop message.
		while ( this.m_bRotation ){
			
			// fire message to activity thread: make one motor step
			Message msgOneStep = new Message();
			
			msgOneStep.arg1 = MAKE_MOTOR_STEP;
			
			// Launch the Handler
			this.m_MotorHandler.sendMessage( msgOneStep);
			
			this.m_UsbMotor.waitUsb(this.m_nWaitStepMs);	// wait before the next motor step
		
			nCurSteps += 1;
			 
			if ( this.m_nMakeSteps > 0 ){
				if ( nCurSteps >= this.m_nMakeSteps ){
					break;
				}
			}
			
		}
			
		
		// fire message to activity thread: stop the motor
		Message msgStop = new Message();
		
		// The stop message is sent on every exit, whether the count was reached or stopMotor() was
		// called. The main looper handles it after the step messages already queued, so disabling
		// the motor comes last.
		msgStop.arg1 = MAKE_MOTOR_STOP;
		
		// Launch the Handler
		this.m_MotorHandler.sendMessage( msgStop);
		
	}

	
	public static final int MAKE_MOTOR_STEP = 401;
	public static final int MAKE_MOTOR_STOP = 410;


	// Handler used to send motor commands on the UI thread	
	Handler m_MotorHandler = new Handler(Looper.getMainLooper()){				
		@Override
		public void handleMessage(Message i_sMsg) 
		{ 
			// check result of Thread process
			int nDsc = i_sMsg.arg1;
			
			// number of microsteps per one step
    		m_nSubSteps = m_cMicroSteps;
    		
			switch ( nDsc )
			{
			case MAKE_MOTOR_STEP:
				
				// Each step message moves m_cMicroSteps microsteps, read again for every message,
				// and passes only the low delay.
				m_UsbMotor.setMotorSteps(m_cMotorIndex, (short)m_nSubSteps, m_nsDelayLow);
				
				break;
				
			case MAKE_MOTOR_STOP:
				
				m_UsbMotor.enableUsbMotor(m_cMotorIndex, false);

				break;
				
			}								
		}			

	};

	
}
