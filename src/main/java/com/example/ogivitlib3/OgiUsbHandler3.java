/*
 * Logs status bytes from OgiUsbMsg3 messages posted to this Handler, on the thread of its looper.
 */
package com.example.ogivitlib3;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

//---------------------------------------------------------------------------
public class OgiUsbHandler3 extends Handler
{
    String m_sLog = "VLG-UsbHandler3";

//-------------------------------------------
@Override
public void handleMessage(Message msg)
{
    // Exact class comparison, so subclasses of OgiUsbMsg3 and other object types are ignored;
    // msg.obj must not be null.
    if (msg.obj.getClass().equals(OgiUsbMsg3.class)) {
        // Only messages whose first element is one of these three values are logged, with elements
        // 1 to 3 printed as LED, UV and D2.
        if (  ( ((OgiUsbMsg3)msg.obj).m_vnMessage[0] == -0x80)
                || (((OgiUsbMsg3)msg.obj).m_vnMessage[0] == -0x7e)
                || (((OgiUsbMsg3)msg.obj).m_vnMessage[0] == -0x7d) ) {
            Log.d(m_sLog, "LED==" + ((OgiUsbMsg3)msg.obj).m_vnMessage[1] + ";   UV==" + ((OgiUsbMsg3)msg.obj).m_vnMessage[2] + "; D2==" + ((OgiUsbMsg3)msg.obj).m_vnMessage[3]+ ";" );
        }
    }
}
//-------------------------------------------------------------------------------------------

}///************************************************************************************
