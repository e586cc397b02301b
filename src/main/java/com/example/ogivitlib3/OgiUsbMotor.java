/*
 * Finds the USB HID box by its vendor and product IDs, asks the user for permission when needed,
 * and installs an open OgiUsbHID3 in the shared OgiUsbObserv3 singleton, to which every switch and
 * motor method here forwards. A BroadcastReceiver registered in onResume and removed in onDestroy
 * or closeUSB reacts to attach, detach and permission-result broadcasts by rescanning, dropping or
 * installing the HID. Each setter sends through the observable first and then records the value in
 * a local field, so the getters report the last request, not state read back from the device.
 * Commands made while no HID is set are dropped by the observable, so onResume (or initUsb) must
 * run before any command can reach the box.
 */
package com.example.ogivitlib3;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

public class OgiUsbMotor {

	/**
	 * Static reference to the process-wide singleton, so every OgiUsbMotor instance sends through
	 * the same HID and sees the same connection state.
	 */
	public static OgiUsbObserv3	m_UsbObservable	= OgiUsbObserv3.getInstance();

	String					m_sLog				= "VLG-UsbMotor";
	Activity				m_Activ				= null;
	Context					m_Cont				= null;

	public static int		m_nStepsPer360		= 400;
	/**
	 * Static, so it is shared across instances; it lets the "Usb connected" toast show once per
	 * connection, until a detach that leaves no HID resets it.
	 */
	static boolean			m_bUsbConnected		= false;						// Usb connected flag
													 
	/**
	 * Only a device matching both this vendor ID and this product ID is opened by initUsb or
	 * dropped on detach.
	 */
	int						m_nVendorID			= 0x04D8;
	int						m_nProductID		= 0x3F;
													 

	/**
	 * Used both as the action of the PendingIntent handed to the permission request and as a
	 * filter entry in onResume, so the user's answer arrives at m_Receiver.
	 */
	static final String		ACTION_USB_PERMISSION			= "com.ogisystem.dtmobile.USB_PERMISSION";

	// ------------------------------------------------ move parameters
	public short				m_nInitDelay		= 10;
	/**
	 * Local copies of the last delays passed to setMotorDelayHigh and setMotorDelayLow; nothing
	 * here reads them back from the device.
	 */
	public short				m_nDelayHigh		= 0;
	public short				m_nDelayLow			= 50;
	/**
	 * Overwritten by every motor setter below except enableUsbMotor, so it names the motor of the
	 * most recent such call.
	 */
	public byte				m_cMotorIndex		= 0;
	// ------------------------------------------------ switch button
	public boolean				m_bIsUvON			= false;						// UV online
	/**
	 * Cleared by onDestroy and closeUSB; these do not follow the observable's own flags of the
	 * same names.
	 */
	public boolean				m_bLed1on			= false;
	public boolean				m_bLed2on			= false;
	
	/**
	 * Holds the caller's counter-clockwise sense; setMotorDir sends the inverse to the observable,
	 * which takes a clockwise flag.
	 */
	public boolean				m_bRotateCCW		= true;
	// ----------------------------------------------- process parameters
	public boolean				m_bProcess			= false;
	public boolean				m_bStop				= false;
	
	//---------------------------------------------------------------------
	//---------------------------------------------------------------------
	public OgiUsbMotor(Activity i_Activ)
	{
		// The Activity serves the USB system service, receiver registration and the centred
		// toasts; the application context serves the permission PendingIntent and the connect
		// toast.
		m_Activ = i_Activ; 
		m_Cont	= i_Activ.getApplicationContext();
		
	}
	//---------------------------------------------------------------------
	//---------------------------------------------------------------------
	public void initUsb() {
		// Scans every attached device; for each match it either starts an asynchronous permission
		// request, whose answer comes to m_Receiver, or, with permission already held, wraps it in
		// a new OgiUsbHID3 and installs it. With two matching devices the last one iterated ends
		// up installed, since each setUsbHID replaces the previous HID.
		UsbManager usbMan = (UsbManager) m_Activ.getSystemService(Context.USB_SERVICE);
		HashMap<String, UsbDevice> deviceList = usbMan.getDeviceList();
		Iterator<String> deviceIterator = deviceList.keySet().iterator();

		while (deviceIterator.hasNext()) {
			String deviceName = deviceIterator.next();
			UsbDevice usbDev = deviceList.get(deviceName);
			int nVendorID = usbDev.getVendorId();
			int nProductID = usbDev.getProductId();
			if (nVendorID == m_nVendorID && nProductID == m_nProductID) {
				if (!usbMan.hasPermission(usbDev)) {
					// requestPermission returns at once; the user's answer arrives later as a
					// broadcast carrying ACTION_USB_PERMISSION.
					PendingIntent mPermissionIntent = PendingIntent.getBroadcast(m_Cont, 0,
							new Intent(ACTION_USB_PERMISSION), 0);
					usbMan.requestPermission(usbDev, mPermissionIntent);
					Log.e(m_sLog, "069: ### No USB Permission ");
				} else {
					// setUsbHID hands any previous HID to be destroyed and notifies observers, so
					// rerunning initUsb while the box is open reopens it.
					m_UsbObservable.setUsbHID(new OgiUsbHID3(m_Activ, usbDev, new OgiUsbHandler3()));
					// This is true here because an HID was just installed, so the toast depends
					// only on the static flag.
					boolean bUsb = isUsbUvPresent();
					if (!m_bUsbConnected && bUsb)
					{
						Toast.makeText(m_Cont, "Usb connected", Toast.LENGTH_SHORT)
						.show();
						m_bUsbConnected = true;
					}// if
				}
			}
		}
	}// initUsb

	/**
	 * Empty: the receiver stays registered across a pause, until onDestroy or closeUSB.
	 */
	public void onPause()
	{
		
		
	}
	//---------------------------------------------------------------------
	//---------------------------------------------------------------------
	public void onResume()
	{
		// Rescans first so a box already attached and permitted opens at once, then registers for
		// attach, detach and permission broadcasts; onDestroy or closeUSB undoes the registration.
		initUsb();
		IntentFilter filter = new IntentFilter();
		filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
		filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
		filter.addAction(ACTION_USB_PERMISSION);
		m_Activ.registerReceiver(m_Receiver, filter);
		
	}
	//---------------------------------------------------------------------
	//---------------------------------------------------------------------
	public void onDestroy()
	{
		// Switch-off commands go out before unregistering; the observable skips each one when no
		// HID is set.
		m_UsbObservable.setUV(false);
		m_UsbObservable.setLed1(false);
		m_UsbObservable.setLed2(false);
		
		try {
			if (this.m_Receiver == null)
				return;

			// unregisterReceiver throws IllegalArgumentException when the receiver is not
			// registered, for example after closeUSB; catching it lets the local flags below still
			// be cleared.
			m_Activ.unregisterReceiver(this.m_Receiver);

		} catch (IllegalArgumentException EX) {
			EX.printStackTrace();
		} catch (RuntimeException EX) {
			EX.printStackTrace();
		}
		
		m_bIsUvON = false;
		m_bLed1on = false;
		m_bLed2on = false;
	}// onDestroy
	//---------------------------------------------------------------------
	//---------------------------------------------------------------------
	public void closeUSB()
	{
		// Same switch-off sequence as onDestroy, but the unregister call is not wrapped, so the
		// IllegalArgumentException for a receiver that is not registered reaches the caller; the
		// HID stays installed in the observable.
		m_UsbObservable.setUV(false);
		m_UsbObservable.setLed1(false);
		m_UsbObservable.setLed2(false);
		m_Activ.unregisterReceiver(m_Receiver);
		m_bIsUvON = false;
		m_bLed1on = false;
		m_bLed2on = false;
	}// closeUSB
	//---------------------------------------------------------------------
	//---------------------------------------------------------------------
	// USB event
	BroadcastReceiver m_Receiver	= new BroadcastReceiver()
									{
										// An intent carries a single action, so at most one of the
										// three independent if blocks below runs per broadcast.
										@Override
										public void onReceive(Context context, Intent intent)
										{
											String sAction = intent.getAction();
											// A detached device with the box's vendor and product
											// IDs drops the current HID; any other device leaves
											// it open.
											if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(sAction))
											{
												UsbDevice device = intent
														.getParcelableExtra(UsbManager.EXTRA_DEVICE);
												if (device != null && device.getVendorId() == m_nVendorID
														&& device.getProductId() == m_nProductID)
												{
													m_UsbObservable.setUsbHID(null);
												}
												// Read back from the observable instead of being set
												// to false, so detaching some other device keeps the
												// flag true while the box's HID remains.
												m_bUsbConnected = isUsbUvPresent();
												if (!m_bUsbConnected)
													Toast.makeText(context, "Usb disconnected", Toast.LENGTH_SHORT).show();
												
											} // if DETACHED
											if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(sAction))
											{
												// A new device is handled by a full rescan, which
												// may open it or start a permission request.
												initUsb();
											}// if
											
	                                  		if (ACTION_USB_PERMISSION.equals(sAction)) {
										    // The device comes from the intent extra, not from a
										    // rescan; a missing EXTRA_PERMISSION_GRANTED counts as
										    // refused because false is the default.
										    UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
										       if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false))
										         {
										    	                Toast.makeText(context, "Premissions granted", Toast.LENGTH_SHORT).show();
												                // Unlike initUsb, this path neither sets
												                // m_bUsbConnected nor shows the "Usb connected"
												                // toast.
												                m_UsbObservable.setUsbHID(new OgiUsbHID3(m_Activ, usbDevice, new OgiUsbHandler3()));
												                
												}
										
		                                     else  { 
									     		       Toast.makeText(context, "No Permission to use USB", Toast.LENGTH_SHORT).show();
								       	       }
                                               
											
										 }// if - action USB_PERMISSION
											
										}// onReceive
									};// Broadcast event usb
	//---------------------------------------------------------------------
	//---------------------------------------------------------------------
	// @return boolean isUsbUvPresent
	public boolean isUsbUvPresent()
	{
		// True whenever the observable holds an HID; the device itself is not queried.
		return m_UsbObservable.isUsbAvailable();
	}// isUsbUvPresent
	//---------------------------------------------------------------------
	//---------------------------------------------------------------------
	// @param String i_sMessage - message to be shown
	public void usbToast(String i_sMessage)
	{
		// Returns silently without an Activity; otherwise shows a short toast centred on screen.
		if (m_Activ == null)
			return;
		Toast obToast;
		obToast = Toast.makeText(m_Activ, i_sMessage, Toast.LENGTH_SHORT);
		obToast.setGravity(Gravity.CENTER, 0, 0);
		obToast.show();

	}// usbToast
	
	//----------------------------------------------------------------------
	// @param boolean i_bON switch uv_1 on/off
	//----------------------------------------------------------------------
	public void switchUsbUV(boolean i_bON)
	{
		// The local flag is set even when the observable drops the command for lack of an HID, so
		// isUvON reports the request.
		m_UsbObservable.setUV(i_bON);
		m_bIsUvON = i_bON;
	}// switchUsbUV
	//---------------------------------------------------------------------
	// @param boolean i_bON
	//---------------------------------------------------------------------
	public void setLed1(boolean i_bON)
	{
		m_UsbObservable.setLed1(i_bON);
		m_bLed1on = i_bON;
	}// setLed1
	//---------------------------------------------------------------------
	// @param boolean i_bON
	//---------------------------------------------------------------------
	public void setLed2(boolean i_bON)
	{
		m_UsbObservable.setLed2(i_bON);
		m_bLed2on = i_bON;
	}// setLed2
	//---------------------------------------------------------------------
	//---------------------------------------------------------------------
	/**
	 * @return  boolean m_bIsUvON
	 */
	public boolean isUvON()
	{
		return m_bIsUvON;
	} // isUvON
	
	
	
	//---------------------------------------------------------------------
	//---------------------------------------------------------------------
	/**
	 * 
	 * @return  boolean m_bLed1on
	 */
	public boolean isLed1on()
	{
		return  m_bLed1on; 
	} // isLed1on
	//---------------------------------------------------------------------
	//---------------------------------------------------------------------
	/**
	 * 
	 * @return  boolean m_bLed2on
	 */
	public boolean isLed2on()
	{
		return  m_bLed2on; 
	} // isLed2on
	//---------------------------------------------------------------------
	//---------------------------------------------------------------------
	/**
	 * @return boolean m_bLed2on
	 */
	public boolean isUv2on()
	{
		return  m_bLed2on; 
	} // isUv2on
	//---------------------------------------------------------------------
	//---------------------------------------------------------------------
	public void waitUsb(int i_nMsec)
	{
		try
		{
			// Blocks the calling thread; TimeUnit.sleep returns at once for zero or negative
			// values, and an interruption is logged and ends the wait early.
			TimeUnit.MILLISECONDS.sleep(i_nMsec);
		}
		catch (Exception ex)
		{
			Log.e(m_sLog, "338usb: Failed Timeout " + i_nMsec + " mSec, ex=" + ex.getMessage());
			ex.printStackTrace();
		}

	}// waitUsb
	//---------------------------------------------------------------------
	public void enableUsbMotor(byte i_cMotorIndex, boolean i_bON)
	{
		// Passes straight through; unlike the setters below it leaves m_cMotorIndex unchanged.
		m_UsbObservable.motorEnable(i_cMotorIndex, i_bON);
	}// enableUsbMotor

	//---------------------------------------------------------------------
	//---------------------------------------------------------------------
	public void setMotorDelayHigh(byte i_cMotorIndex, short i_nDelay)
	{
		// The delay is passed on as is; the local fields are updated after the call whether or not
		// an HID was present.
		m_UsbObservable.motorDelayHigh(i_cMotorIndex, i_nDelay);

		m_cMotorIndex = i_cMotorIndex;
		m_nDelayHigh = i_nDelay;
	}// setMotorDelayHigh
	//---------------------------------------------------------------------
	//---------------------------------------------------------------------
	public void setMotorDelayLow(byte i_cMotorIndex, short i_nDelay)
	{
		m_UsbObservable.motorDelayLow(i_cMotorIndex, i_nDelay);

		m_cMotorIndex = i_cMotorIndex;
		m_nDelayLow = i_nDelay;
	}// setMotorDelayLow
	//---------------------------------------------------------------------
	//---------------------------------------------------------------------
	public void setMotorDir(byte i_cMotorIndex, boolean i_bCCW)
	{
		// Inverted because the observable takes a clockwise flag: CCW true is sent as CW false,
		// which the observable encodes as byte 0.
		m_UsbObservable.setMotorDir(i_cMotorIndex, !i_bCCW);

		m_cMotorIndex = i_cMotorIndex;
		m_bRotateCCW = i_bCCW;
	}// setMotorDir
	//---------------------------------------------------------------------
	//---------------------------------------------------------------------
	public void setMotorSteps(byte i_cMotorIndex, short i_nSteps, short i_nInitDelay)
	{
		// Only the initial delay and the index are stored locally; the step count is not kept.
		m_UsbObservable.setMotorSteps(i_cMotorIndex, i_nSteps, i_nInitDelay);

		m_cMotorIndex = i_cMotorIndex;
		m_nInitDelay = i_nInitDelay;
	}// setMotorSteps
	//---------------------------------------------------------------------
	//---------------------------------------------------------------------
	public void setMotorMicrosteps(byte i_cMotorIndex, byte i_nSteps)
	{
		// The microstep value is passed on without being stored; only the motor index is
		// remembered.
		m_UsbObservable.setMotorMicrosteps(i_cMotorIndex, i_nSteps);

		m_cMotorIndex = i_cMotorIndex;
	}// setMotorMicrosteps
	//---------------------------------------------------------------------
	//---------------------------------------------------------------------
	public void setMotorSwitch(byte i_cMotorIndex)
	{
		// Sends only the motor index; no other parameter goes with this command.
		m_UsbObservable.setMotorSwitch(i_cMotorIndex);

		m_cMotorIndex = i_cMotorIndex;
	}// setMotorSwitch

}
