/*
 * Wraps one USB HID device: the constructor opens it and claims interface 0, sendUsbCommand writes
 * a byte command to endpoint 1 of that interface on an AsyncTask and reports the result to an
 * OgiUsbCallback3, and destroy releases and closes the connection. Commands are the ready-made
 * byte arrays below, each starting with the three OGIHID_Signature bytes, then a group byte and a
 * sub-command byte matching the OGIHID constants. Callers should check isConnected before sending,
 * because sendUsbCommand uses the connection without checking it. Nothing may be sent after
 * destroy, which sets the interface and connection to null.
 */
package com.example.ogivitlib3;

import android.app.Activity;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

//------------------------------------------------------------------
public class OgiUsbHID3
{
    static byte    LAMP_UV = 0;
    static  byte   LED_LIGHT1 = 2;
    static  byte   LED_LIGHT2 = 1;
    static  byte   MOTOR_CHANGE = 3;
    static  byte   COMMAND_ON = 1;
    static  byte   COMMAND_OFF = 0;

    static  byte   OGIHID_Signature0 = 0x6f;
    static  byte   OGIHID_Signature1 = 0x67;
    static  byte   OGIHID_Signature2 = 0x69;
    static  byte   OGIHID_System = 0;
    static  byte   OGIHID_Sys_IsAlive = 1;
    static  byte   OGIHID_IO = 3;
    static  byte   OGIHID_IO_Set = 1;
    static  byte   OGIHID_PWM = 4;
    static  byte   OGIHID_PWM_SetEnable = 1;
    static  byte   OGIHID_PWM_SetDuty = 2;
    static  byte   OGIHID_Motor = 8;
    static  byte   OGIHID_Motor_SetEnable = 1;
    static  byte   OGIHID_Motor_SetDirection = 3;
    static  byte   OGIHID_Motor_SetMicrostep = 5;
    static  byte   OGIHID_Motor_SetDelayHigh = 7;
    static  byte   OGIHID_Motor_SetDelayLow = 9;
    static  byte   OGIHID_Motor_SetLimitersEnable = 11;
    static  byte   OGIHID_Motor_Step = 13;
    static  byte   OGIHID_Motor_Step1 = 15;
    static  byte   OGIHID_Motor_Step16 = 17;
    static  byte   OGIHID_Motor_Init = 19;
    static  byte   OGIHID_Motor_Switch = 21;
    public static  byte   OGI_Motor0 = 0;
    public static  byte   OGI_Motor1 = 1;

    /**
     * In these four arrays, bytes 3 and 4 match OGIHID_IO and OGIHID_IO_Set, byte 5 matches
     * LED_LIGHT1 (2), LED_LIGHT2 (1), LAMP_UV (0) or MOTOR_CHANGE (3), and the last byte matches
     * COMMAND_ON; the arrays are public, static and mutable, so changing a byte in place changes
     * it for every later sender.
     */
    public  static byte[]     m_anUsbLed1 = {0x6f,0x67,0x69,0x03,0x01,0x02,0x01};
    public  static byte[]     m_anUsbLed2 = {0x6f,0x67,0x69,0x03,0x01,0x01,0x01};
    public  static byte[]     m_anUsbUV = {0x6f,0x67,0x69,0x03,0x01,0x00,0x01};
    public  static byte[]     m_anMotorChange = {0x6f,0x67,0x69,0x03,0x01,0x03,0x01};

    /**
     * Byte 3 is OGIHID_Motor and byte 4 a motor sub-command constant; byte 5 equals OGI_Motor0 in
     * each array, and these shared arrays are also changed for all users if edited in place.
     */
    public  static byte[]     m_anMotorEnable = {0x6f,0x67,0x69,0x08,0x01,0x00,0x01};
    public  static byte[]     m_anMotorDir = {0x6f,0x67,0x69,0x08,0x03,0x00,0x00};
    public  static byte[]     m_anMotorMicrostep = {0x6f,0x67,0x69,0x08,0x05,0x00,0x01};
    public  static byte[]     m_anMotorDelayHigh = {0x6f,0x67,0x69,0x08,0x07,0x00,0x01,0x00};
    public  static byte[]     m_anMotorDelayLow = {0x6f,0x67,0x69,0x08,0x09,0x00,0x01,0x00};
    public  static byte[]     m_anMotorStep = {0x6f,0x67,0x69,0x08,0x0d,0x00,0x01,0x00,0x01,0x00};
    public  static byte[]     m_anMotorStep1 = {0x6f,0x67,0x69,0x08,0x0f,0x00};
    public  static byte[]     m_anMotorLimiterEnb = {0x6f,0x67,0x69,0x08,0x0b,0x00,0x00};
    public  static byte[]     m_anMotorSwitch = {0x6f,0x67,0x69,0x08,0x05,0x00,0x15};

    String m_sLog = "VLG-UsbHID3";
    Context         m_Cont = null;
    Activity        m_Activ = null;
    protected UsbDevice        m_UsbDev = null;
    protected UsbManager       m_UsbMng = null;
    protected Handler          m_Handler = null;

    protected boolean          m_bConnected = false;
    boolean                    m_bIsDestroyed = false;
    boolean                    m_bIsSafe = true;
    /**
     * Written on the worker thread after each transfer: true when bulkTransfer reported bytes
     * sent.
     */
    public boolean                    m_bIsCmdOK = false;
    public boolean                    m_bIsUvOn = false;
    public boolean                    m_bLed1on = false;
    public boolean                    m_bLed2on = false;

    protected UsbInterface         m_UsbInter;
    protected UsbDeviceConnection  m_UsbDevConnect;

    //-----------------------------------------------------------------------------
    public OgiUsbHID3(Activity i_Activ, UsbDevice i_Dev, Handler i_Hand) {
        m_Activ = i_Activ;
        m_Cont = m_Activ.getApplicationContext();
        m_UsbDev = i_Dev;
        m_Handler = i_Hand;

        m_UsbMng = (UsbManager)m_Cont.getSystemService(Context.USB_SERVICE);
        // Interface 0 is taken without checking getInterfaceCount, and sendUsbCommand later uses
        // its endpoint 1.
        m_UsbInter = m_UsbDev.getInterface(0);
        m_UsbDevConnect = m_UsbMng.openDevice (m_UsbDev);
        // If the device cannot be opened, the object stays unconnected with a null connection.
        if (m_UsbDevConnect == null) return;
//-----------------------------------
        boolean bHasClaim = m_UsbDevConnect.claimInterface(m_UsbInter, true);
        if (bHasClaim)
            m_bConnected = true;
        else
            m_UsbDevConnect.close();
//---------------------------------------
    }//......................................................................
//----------------------------------------------------------------------------------------
    public UsbInterface getIntf() {
        return m_UsbInter;
    }//..........................................................................
//----------------------------------------------------------------------------------------
    public UsbDeviceConnection getConnection() {
        return  m_UsbDevConnect;
    }//..........................................................................
//----------------------------------------------------------------------------------------
public boolean isConnected() {
        return  m_bConnected;
    }//..........................................................................
//----------------------------------------------------------------------------------------
public String getDeviceTitle() {
	if (m_UsbDev == null)
        return null;
    // Hex text without leading zeros, so a vendor ID of 1240 gives "4d8".
    String sVendorID = Integer.toHexString(m_UsbDev.getVendorId());
	String sProductID = Integer.toHexString(m_UsbDev.getProductId());
	String sResult = "OgiHID device attached:"
 	                  + " VID = 0x" + sVendorID 
							+ ", PID = 0x" + sProductID
							+")";
	return sResult;
}//.................................................................................
//---------------------------------------------------------------------------------------------
    public void destroy() {
        m_bIsDestroyed = true;

	try {
        // If the constructor never opened a connection, this call throws; the exception is logged
        // and the fields below are still cleared.
        m_UsbDevConnect.releaseInterface(m_UsbInter);
        m_UsbDevConnect.close();

    } catch(Exception ex) {
		Log.e(m_sLog, "183: destroy USB failed, ex=" + ex.getMessage());
	}
    // After this, getIntf and getConnection return null, so sendUsbCommand must not be called
    // again on this object.
    m_UsbDev = null;
    m_UsbMng = null;
    m_Handler = null;
//   
    m_UsbDevConnect = null;
    m_UsbInter = null;
   }//...........................................................................
//------------------------------------------------------------------------------------------
abstract public  static class OgiUsbCallback {
        protected abstract void onSuccess(boolean bLed1on, boolean bLed2on, boolean bUVon, boolean bMoveRight);
        protected abstract void onFailure();
    }//..................................................................................


//--------------------------------------------------------------------------
public void sendUsbCommand(final byte[] i_acCmd, final int i_nRetPos, final OgiUsbCallback3 i_UsbCallback)
{
    // Taken before the task starts so the worker sends the whole array.
    final int nCmdLen = i_acCmd.length;

    // Each call starts a new AsyncTask; execute runs such tasks one at a time in the order
    // submitted, so commands reach the device in the order they were sent.
    new AsyncTask<OgiUsbHID3, Object, Object>() {

        @Override
        protected Object doInBackground(OgiUsbHID3... usbHID) {
            UsbInterface intf = usbHID[0].getIntf();
            // Endpoint 1 of interface 0 is used as the output endpoint; its direction is not
            // checked.
            UsbEndpoint endpointOUT = intf.getEndpoint(1);
            UsbDeviceConnection connection = usbHID[0].getConnection();
            int nResult = connection.bulkTransfer(endpointOUT, i_acCmd, nCmdLen, 0);
            m_bIsSafe = true;
            // The callback and the flags are set on the worker thread, not the UI thread;
            // i_UsbCallback must be non-null. bulkTransfer gives the bytes sent, or a negative value
            // on failure.
            if (nResult > 0) {
                // A result of zero counts as failure, the same as a negative one.
                m_bIsCmdOK = true;
                i_UsbCallback.onSuccess();
            }
            else {
                m_bIsCmdOK = false;
                i_UsbCallback.onFailure();
            }
            return null;
        } //end doInBackground

    }.execute(this);
}//...........................................................................
//--------------------------------------------------------------------------

}///************************************************************************************
