/*
 * Switches the camera's automatic white balance on a worker thread by sending coded messages to a
 * handler on the main looper. startSwitchAWB stores the requested state, raises m_bProcess and
 * starts a thread that runs processSwitchAWB. The worker sends either AWB_START or AWB_STOP and
 * pauses 100 ms, then sends AWB_CAMERA_RESTART and pauses 200 ms. The handler therefore applies
 * the white-balance change before it restarts the activity. m_bProcess drops only after the whole
 * sequence, pauses included, has run.
 */
package com.example.diatrue;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.example.ogivitlib3.OgiAppUtils;
import com.example.ogivitlib3.OgiImageParams;
import com.example.ogivitlib3.VitCameraImage;

public class ThrAWB {
  String               m_sLog       = "VLG-ThrAWB";
  VitCameraImage       m_CamImage   = null;
  OgiImageParams       m_ImgParam   = null;
  MainActivity         m_Activ      = null;
  /**
   * processSwitchAWB reads this to choose between AWB_START and AWB_STOP.
   */
  boolean              m_bEnbAWB    = true;
  boolean              m_bProcess   = false;

  public static final int AWB_START = 831;
  public static final int AWB_STOP  = 832;
  public static final int AWB_CAMERA_RESTART = 833;

  public ThrAWB(MainActivity  i_Activ) {
    m_Activ = i_Activ;
    m_CamImage = i_Activ.m_CamImage;
    m_ImgParam = m_Activ.m_ImgParam;
  }

  public void startSwitchAWB(boolean   i_bSetON) {
    m_bEnbAWB = i_bSetON;
    m_bProcess = true;
    Thread thrAwbSwitch = new Thread(null, m_RunAWB, "Switch Camera AWB to "+i_bSetON);
    thrAwbSwitch.start();
  }

  private Runnable m_RunAWB = new Runnable() {
    public void run() {
      processSwitchAWB();
      // Cleared only after processSwitchAWB returns, so the flag spans the final 200 ms pause as
      // well.
      m_bProcess = false;
    }
  };

  public void processSwitchAWB() {
    if (m_bEnbAWB) {
      Message msgAction = new Message ();
      msgAction.arg1 = AWB_START;
      msgAction.arg2 = 100;
      m_HandToSetAWB.sendMessage(msgAction);
      OgiAppUtils.waitPauseMsec(100) ;
    }
    else {
      Message msgAction = new Message ();
      msgAction.arg1 = AWB_STOP;
      msgAction.arg2 = 200;
      m_HandToSetAWB.sendMessage(msgAction);
      OgiAppUtils.waitPauseMsec(100) ;
    }
    Message msgAction = new Message ();
    msgAction.arg1 = AWB_CAMERA_RESTART;
    msgAction.arg2 = 200;
    m_HandToSetAWB.sendMessage(msgAction);
    OgiAppUtils.waitPauseMsec(200) ;
  }

  /**
   * The handler is bound to the main looper, so view updates and startActivity run on the UI
   * thread in the order the worker sent them.
   */
  Handler m_HandToSetAWB = new Handler(Looper.getMainLooper()) {
    public void handleMessage(Message msg) {
      int nCode  = msg.arg1;
      switch (nCode) {
        case AWB_START:
          // Enabling sets a fixed value of 10 in four places: the image params, the screen bar,
          // the params file and the camera's correction vector.
          int nAWB = 10;
          m_ImgParam.m_nImgAWB = nAWB;
          m_Activ.m_BarAWB.setProgress(nAWB);   // the screen's onPause saves the bar's position
          m_ImgParam.saveParamsFile() ;
          m_CamImage.m_ImageCorr.setWhiteBalanceVector(nAWB) ;
          break;

        case AWB_STOP:
          break;
        case AWB_CAMERA_RESTART:
          // Starts MainActivity from itself, which is how the camera is restarted after the
          // change.
          Intent obIntentMain = new Intent(m_Activ, MainActivity.class);
          m_Activ.startActivity(obIntentMain) ;
          break;
      }
    }
  };

}
