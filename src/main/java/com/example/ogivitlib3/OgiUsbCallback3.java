/*
 * Carries the outcome of one USB command from OgiUsbHID3.sendUsbCommand, which calls exactly one
 * of onSuccess or onFailure on its background thread. Success records 1 in m_nResult and notifies
 * the OgiUsbObserv3 given at construction; failure records -1 and only logs the user code.
 */
package com.example.ogivitlib3;

import android.util.Log;

//------------------------------------------------------------------
public class OgiUsbCallback3
{
    String     m_sLog = "VLG-UsbCallback";

    OgiUsbObserv3  m_UsbObserv = null;
    /**
     * A tag chosen by the caller, used here only in the failure log.
     */
    int            m_nUserCode = 0;
    int            m_nResult = 0;

//----------------------------------------------------------------------
public OgiUsbCallback3(OgiUsbObserv3 i_UsbObserv,  int i_nUserCode) {
    m_UsbObserv = i_UsbObserv;
    m_nUserCode = i_nUserCode;
}//......................................................................
//----------------------------------------------------------------------
protected void onSuccess() {
    // Runs on the AsyncTask worker thread, so observers are notified on that thread too; the
    // observer passed to the constructor must not be null.
    m_nResult = 1;
    m_UsbObserv.setChanged();
    m_UsbObserv.notifyObservers();
 }//......................................................................
//----------------------------------------------------------------------
protected void onFailure() {
    m_nResult = -1;
    Log.e(m_sLog, "036: ***FAILURE for Code="+ m_nUserCode);
 }//......................................................................

}///************************************************************************************
