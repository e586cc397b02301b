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

/** Stop UV Lamp (GEM device) after predefined timeout
 * */

public class ThrStopGemUV {
    String m_sLog = "VLG-StopGemUV";
    final static int STOP_UV_GEMTIME = 601;    //Stop UV by Timer
    final static int STOP_UV_GEMDEV = 602;
    MainCameraGem m_Activ = null;
    OgiStoreParams m_Params = null;
    OgiAppUtils m_AU = null;
    OgiUsbMotor m_UsbMotor = null;
    ImageView m_ImgUV =  null;

    int m_nMaxUvSec = 60;        // as seconds
    int m_nStepSec = 1;        //step of waiting, seconds
    int m_nMaxSteps =  120;
    int m_nTimePassedSec = 0;   //for cancel option
    Thread m_ThrUV = null;      // the countdown running now
    //............
    protected boolean m_bCancel = false;   //cancel by request
    protected boolean m_bStopByTimeout = false;  //stop by Timeout
    protected boolean m_bProcess = false;    //make before waiting

    //==================== Constructor  ==============================
    public ThrStopGemUV(MainCameraGem i_Activ) {
        m_Activ = i_Activ;
        m_Params = i_Activ.m_Params;
        m_AU = m_Activ.m_AU;
        m_UsbMotor = m_Activ.m_UsbMotor;
        m_ImgUV = m_Activ.m_ImgUV;
    }

    //============ Method =============================================

    public void startGemUvControl() {
        // At most one countdown runs: the one running now is woken and ended first, and its stop
        // message is dropped.
        if (m_ThrUV != null) {
            m_ThrUV.interrupt();
            try { m_ThrUV.join(); } catch (InterruptedException ex) { Log.e(m_sLog, "050: " + ex.getMessage()); }
            m_HandStopGemUV.removeCallbacksAndMessages(null);
        }
        m_bProcess = true;
        m_bCancel = false;
        m_bStopByTimeout = false;
        // The limit is at least 60 s, whatever the stored setting.
        m_nMaxUvSec = Math.max(m_Params.m_nUvMaxTimeSec, 60);
        // One extra step lets the counter pass the limit. With 60 s there are 61 steps, and the
        // loop breaks at 61 s.
        m_nMaxSteps = m_nMaxUvSec / m_nStepSec + 1;  //augmentate by 1

        m_nTimePassedSec = 0;

        m_ThrUV = new Thread(null, m_StopGemUVbyTimeout, "Stop Gem UV");
        m_ThrUV.start();
    } //startGemUvControl

   private Runnable m_StopGemUVbyTimeout = new Runnable() {
        public void run() {
            processUvGemControl();
        }
    };

    public void processUvGemControl() {
        scanUvGemTime(m_nMaxUvSec);
        // A message is sent when the lamp is already off after the scan.
        boolean bIsDeviceUV = m_UsbMotor.isUvON();
        if(!bIsDeviceUV) {
            Message msgStopDev = new Message();
            msgStopDev.arg1 = STOP_UV_GEMDEV;
            m_HandStopGemUV.sendMessage(msgStopDev);
        }

        // Either a timeout or a cancel sends the timer message. The handler switches off the lamp
        // only if it is still on.
        if(m_bStopByTimeout || m_bCancel) {
            Message msgStopUV = new Message();
            msgStopUV.arg1 = STOP_UV_GEMTIME;
            m_HandStopGemUV.sendMessage(msgStopUV);
        }
        m_bProcess = false;
    } //processUvGemControl ------------------------------------------

    protected void scanUvGemTime(int i_nMaxSec) {
        if (m_UsbMotor == null) {
            Log.e(m_sLog, "107: UsbMotor=null");
            return;
            }
        m_bStopByTimeout = false;
        try {
            // Each step sleeps 1 s. The loop ends on cancel, when the step count runs out, when
            // the time passes the limit, or when the lamp reports off.
            for (int nt = 0; nt < m_nMaxSteps && !m_bCancel; nt++) {   // cancel by request from UI
                TimeUnit.SECONDS.sleep(m_nStepSec);
                m_nTimePassedSec += m_nStepSec;
                if (m_nTimePassedSec > m_nMaxUvSec)
                    break;
                boolean bIsUV = m_UsbMotor.isUvON();   //check  if UV lamp is ON
                if (!bIsUV)
                    break;
            } //for ----------------------------------

            // The timeout flag is set only when the counted time reached the limit. An interrupted
            // sleep goes to the catch without setting it.
            if (m_nTimePassedSec >= i_nMaxSec) {
                m_bStopByTimeout = true;
                Log.e(m_sLog, "130: Stop UV by Timeout [sec] = " + m_nTimePassedSec);
            }
        }
        catch (Exception ex) {
            Log.e(m_sLog, "135: Cannot stop UV, EX=" + ex.getMessage());
            ex.printStackTrace();
        }
    } //scanUvGemTime ----------------------------------------------------------------

    /** Handler for 2 purposes: actual Timeout and User's cancel (Click on UV lamp) */
    Handler m_HandStopGemUV = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message i_sMsg) {
            int nArg1 = i_sMsg.arg1;   // = event code
            if(nArg1 != STOP_UV_GEMTIME && nArg1 != STOP_UV_GEMDEV)
                return;    // only the timer and the device-stop messages are handled
            switch(nArg1) {
                case STOP_UV_GEMTIME: {   // timeout - stop UV
                    boolean bIsUV = m_UsbMotor.isUvON();   //check  if UV lamp is ON
                    if(!bIsUV)
                        return;

                    m_UsbMotor.switchUsbUV(false);
                    m_ImgUV.setImageResource(R.drawable.uv_inactive);
                    m_bProcess = false;
                    m_bCancel = false;

                    if (m_bStopByTimeout)
                        m_AU.showToast("Stop UV by Timeout", true);
                    break;
                }
                case STOP_UV_GEMDEV:  {  //Stop UV Lamp by User
                    m_ImgUV.setImageResource(R.drawable.uv_inactive);
                    m_AU.showToast("Stop UV by User", true);
                    break;
                }
                default: {
                    m_AU.showToast("Stop UV by User", true);
                    m_ImgUV.setImageResource(R.drawable.uv_inactive);
                }
            }
            m_bProcess = false;
            m_bCancel = false;
            Log.d(m_sLog, "171: StopUV by Timeout = " + m_bStopByTimeout);
        }   //handleMessage ------------------------------------------------
    };
        //---------- get and set ----------------------------------------------------------------

        public void cancelProcess() {
            // The counter is reset, so a cancelled scan is not reported as a timeout.
            m_bCancel = true;
            m_nTimePassedSec = 0;
        }

        public void reinitProcess() {
            m_bCancel = false;
            m_nTimePassedSec = 0;
        }

        public boolean isProcess() {
            return m_bProcess;
        }

} //ThrStopGemUV
