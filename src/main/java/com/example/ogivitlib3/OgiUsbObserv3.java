/*
 * Process-wide observable that owns the single open OgiUsbHID3 and turns each switch or motor
 * request into a command sent through it. Each command method writes its arguments into a static
 * byte array held by OgiUsbHID3, then passes that array to sendUsbCommand with a numeric code and
 * an OgiUsbCallback3 carrying the same code. Every command method returns without effect while no
 * HID is set. Observers hear of changes when setUsbHID replaces the HID or when triggerObservers
 * is called directly.
 */
package com.example.ogivitlib3;

import android.os.AsyncTask;
import android.os.CountDownTimer;

import java.util.Observable;

public class OgiUsbObserv3 extends Observable {

	// ---------------------------------------------------------------------
	// singleton
	// ---------------------------------------------------------------------
	protected static OgiUsbObserv3 s_UsbObservable = new OgiUsbObserv3();
	
	protected OgiUsbHID3 m_UsbHID = null;
	protected CountDownTimer m_SwitchOffTimer;
	
	/**
	 * Last switch states requested while an HID was set; setUsbHID clears them only when no HID
	 * was held before the call.
	 */
	public boolean m_bUv1on = false;
	public boolean m_bLed1on = false;
	public boolean m_bLed2on = false;
	
	public int m_nMotorEnabled = -1;
	String	m_sLog = "VLG-UsbObserv3";
	
	// ---------------------------------------------------------------------
	// ---------------------------------------------------------------------
	public OgiUsbObserv3()
	{
		super();

	}// constructor

	// ---------------------------------------------------------------------
	// ---------------------------------------------------------------------
	@Override
	public void setChanged()
	{
		// The body only calls super; the override widens access from protected to public so
		// outside code can mark the observable changed.
		super.setChanged();
	}

	// -------------------------------------------------
	// @return UsbObservable
	// -------------------------------------------------
	public static OgiUsbObserv3 getInstance()
	{
		return s_UsbObservable;
	}

	// ---------------------------------------------------------------------
	// ---------------------------------------------------------------------
	public void setUsbHID(OgiUsbHID3 io_usbHID)
	{
		// Passing null drops the HID and turns every command method into a no-op until another is
		// set; observers are notified on every call, even when the value does not change.
		if (m_UsbHID != null)
		{
			// Destroyed after the commands already queued on it: sendUsbCommand's tasks run one at a
			// time on AsyncTask's serial executor and would fail on a destroyed HID.
			AsyncTask.SERIAL_EXECUTOR.execute(m_UsbHID::destroy);
		} else
		{
			m_bUv1on = false;
			m_bLed1on = false;
			m_bLed2on = false;
		}
		m_UsbHID = io_usbHID;
		triggerObservers();
	} // setUsbHID

	// ---------------------------------------------------------------------
	// ---------------------------------------------------------------------
	public boolean isUsbAvailable()
	{
		return (m_UsbHID != null);
	}

	// ---------------------------------------------------------------------
	// ---------------------------------------------------------------------
	public void triggerObservers()
	{
		// setChanged comes first because Observable.notifyObservers does nothing unless the
		// changed flag is set.
		setChanged();
		notifyObservers();
	}

	// ---------------------------------------------------------------------
	// ---------------------------------------------------------------------
	public void setUV(boolean i_bON)
	{
		// Byte 6 of the shared UV array carries the on/off value and code 3 selects the command
		// and its callback; unlike the LED methods, the flag is set after the send call.
		if (m_UsbHID == null)
			return;
		if (i_bON)
		{
			OgiUsbHID3.m_anUsbUV[6] = OgiUsbHID3.COMMAND_ON;
		} else
		{
			OgiUsbHID3.m_anUsbUV[6] = OgiUsbHID3.COMMAND_OFF;
		}
		m_UsbHID.sendUsbCommand(OgiUsbHID3.m_anUsbUV, 3, new OgiUsbCallback3(this,
				3));
		m_bUv1on = i_bON;

	} // setUV
	// ---------------------------------------------------------------------
	// @param i_bON
	// ---------------------------------------------------------------------
	public void setLed1(boolean i_bON)
	{
		if (m_UsbHID == null)
			return;
		
		m_bLed1on = i_bON;
		if (i_bON)
		{
			OgiUsbHID3.m_anUsbLed1[6] = OgiUsbHID3.COMMAND_ON;
		} 
		else
		{
			OgiUsbHID3.m_anUsbLed1[6] = OgiUsbHID3.COMMAND_OFF;
		}
		// Code 1 is used here for LED 1; setMotorChange passes code 1 as well.
		m_UsbHID.sendUsbCommand(OgiUsbHID3.m_anUsbLed1, 1, new OgiUsbCallback3(this,
				1));

	} // setLed1

	// ---------------------------------------------------------------------
	// ---------------------------------------------------------------------
	public void setLed2(boolean i_bON)
	{
		if (m_UsbHID == null)
			return;
		m_bLed2on = i_bON;
		if (i_bON)
		{
			OgiUsbHID3.m_anUsbLed2[6] = OgiUsbHID3.COMMAND_ON;
		} 
		else
		{
			OgiUsbHID3.m_anUsbLed2[6] = OgiUsbHID3.COMMAND_OFF;
		} // else
 
		m_UsbHID.sendUsbCommand(OgiUsbHID3.m_anUsbLed2, 2, new OgiUsbCallback3(this,
				2));

	} // setLed2

	// ---------------------------------------------------------------------
	// @param i_cMotorIndex - index of motor to move
	// @param i_bON   - enable / disable
	// ---------------------------------------------------------------------
	public void motorEnable(byte i_cMotorIndex, boolean i_bON)
	{
		if (m_UsbHID == null)
			return;

		// Byte 5 holds the motor index and byte 6 the value, the index position used by every
		// motor command here except setMotorChange.
		OgiUsbHID3.m_anMotorEnable[5] = i_cMotorIndex;
		if (i_bON)
		{
			OgiUsbHID3.m_anMotorEnable[6] = OgiUsbHID3.COMMAND_ON;
		} else
		{
			OgiUsbHID3.m_anMotorEnable[6] = OgiUsbHID3.COMMAND_OFF;
		}
		m_UsbHID.sendUsbCommand(OgiUsbHID3.m_anMotorEnable, 4, new OgiUsbCallback3(this,
				4));
	}// motorEnable

	// ---------------------------------------------------------------------
	// @param i_cMotorIndex - index of motor to move
	// @param i_bCW - direction CW
	// ---------------------------------------------------------------------
	public void setMotorDir(byte i_cMotorIndex, boolean i_bCW)
	{
		if (m_UsbHID == null)
			return;
			
                            

		OgiUsbHID3.m_anMotorDir[5] = i_cMotorIndex;
		// Direction goes out as a literal 1 for clockwise and 0 otherwise, not as COMMAND_ON or
		// COMMAND_OFF.
		if (i_bCW)
		{
			OgiUsbHID3.m_anMotorDir[6] = 1;
		} else
		{
			OgiUsbHID3.m_anMotorDir[6] = 0;
		}
		m_UsbHID.sendUsbCommand(OgiUsbHID3.m_anMotorDir, 5, new OgiUsbCallback3(this,
				5));

	}// setMotorDir

	// ---------------------------------------------------------------------
	// @param i_cMotorIndex - index of motor to move
	// @param i_nDelay - high delay
	// ---------------------------------------------------------------------
	public void motorDelayHigh(byte i_cMotorIndex, short i_nDelay)
	{
		if (m_UsbHID == null)
			return;

		OgiUsbHID3.m_anMotorDelayHigh[5] = i_cMotorIndex;

		// The short is split high byte first into bytes 6 and 7: 300 (0x012C) gives cHigh 0x01 and
		// cLow 0x2C, while -1 gives 0xFF and 0xFF, because the shift keeps the sign.
		byte cLow = (byte) i_nDelay;
		byte cHigh = (byte) (i_nDelay >> 8);
		OgiUsbHID3.m_anMotorDelayHigh[6] = cHigh;
		OgiUsbHID3.m_anMotorDelayHigh[7] = cLow;

		m_UsbHID.sendUsbCommand(OgiUsbHID3.m_anMotorDelayHigh, 6, new OgiUsbCallback3(
				this, 6));

	}// motorDelayHigh

	// ---------------------------------------------------------------------
	// @param i_cMotorIndex - index of motor to move
	// @param i_nDelay - low delay
	// ---------------------------------------------------------------------
	public void motorDelayLow(byte i_cMotorIndex, short i_nDelay)
	{
		if (m_UsbHID == null)
			return;

		OgiUsbHID3.m_anMotorDelayLow[5] = i_cMotorIndex;

		byte cLow = (byte) i_nDelay;
		byte cHigh = (byte) (i_nDelay >> 8);
		OgiUsbHID3.m_anMotorDelayLow[6] = cHigh;
		OgiUsbHID3.m_anMotorDelayLow[7] = cLow;

		// Same two-byte encoding as motorDelayHigh, but written into its own array and sent with
		// code 10.
		m_UsbHID.sendUsbCommand(OgiUsbHID3.m_anMotorDelayLow, 10, new OgiUsbCallback3(
				this, 10));

	}// motorDelayLow

	// ---------------------------------------------------------------------
	// @param i_cMotorIndex - index of motor to move
	// @param i_nSteps
	// @param i_nInitDelay
	// ---------------------------------------------------------------------
	public void setMotorSteps(byte i_cMotorIndex, short i_nSteps, short i_nInitDelay)
	{
		if (m_UsbHID == null)
			return;

		OgiUsbHID3.m_anMotorStep[5] = i_cMotorIndex;

		// Steps go to bytes 6 and 7 and the initial delay to bytes 8 and 9, high byte first in
		// each pair: 400 steps with delay 10 become 0x01 0x90 0x00 0x0A.
		byte cStepL = (byte) i_nSteps;
		byte cStepH = (byte) (i_nSteps >> 8);
		byte cDelL = (byte) i_nInitDelay;
		byte cDelH = (byte) (i_nInitDelay >> 8);

		OgiUsbHID3.m_anMotorStep[6] = cStepH;
		OgiUsbHID3.m_anMotorStep[7] = cStepL;
		OgiUsbHID3.m_anMotorStep[8] = cDelH;
		OgiUsbHID3.m_anMotorStep[9] = cDelL;

		m_UsbHID.sendUsbCommand(OgiUsbHID3.m_anMotorStep, 7, new OgiUsbCallback3(this,
				7));

	}// setMotorSteps

	// ---------------------------------------------------------------------
	// @param i_cMotorIndex - index of motor to move
	// @param i_cMcSteps - microsteps
	// ---------------------------------------------------------------------
	public void setMotorMicrosteps(byte i_cMotorIndex, byte i_cMcSteps)
	{
		if (m_UsbHID == null)
			return;

		OgiUsbHID3.m_anMotorMicrostep[5] = i_cMotorIndex;

		// Sent as one raw byte with no range check.
		OgiUsbHID3.m_anMotorMicrostep[6] = i_cMcSteps;

		m_UsbHID.sendUsbCommand(OgiUsbHID3.m_anMotorMicrostep, 8, new OgiUsbCallback3(
				this, 8));

	}// setMotorMicrosteps

	// ---------------------------------------------------------------------
	// @param i_cMotorIndex - index of switch to move
	// ---------------------------------------------------------------------
	public void setMotorSwitch(byte i_cMotorIndex)
	{
		if (m_UsbHID == null)
			return;

		// Only the index byte is written; every other byte of the shared array keeps its earlier
		// content.
		OgiUsbHID3.m_anMotorSwitch[5] = i_cMotorIndex;

		m_UsbHID.sendUsbCommand(OgiUsbHID3.m_anMotorSwitch, 9, new OgiUsbCallback3(this,
				9));

	}// setMotorSwitch

	// ---------------------------------------------------------------------
	// @param i_nMotorPos
	// ---------------------------------------------------------------------
	public void setMotorChange(int i_nMotorPos)
	{
		if (m_UsbHID == null)
			return;

		// The position is cut to its low byte, so 256 is sent as 0; no index byte is written.
		OgiUsbHID3.m_anMotorChange[6] = (byte) i_nMotorPos;

		m_UsbHID.sendUsbCommand(OgiUsbHID3.m_anMotorChange, 1, new OgiUsbCallback3(this,
				1));

	}// setMotorChange

}
