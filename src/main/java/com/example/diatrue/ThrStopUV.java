package com.example.diatrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.example.ogivitlib3.IvStepProcess;
import com.example.ogivitlib3.OgiAppUtils;
import com.example.ogivitlib3.OgiStoreParams;
import com.example.ogivitlib3.OgiUsbMotor;

import java.util.concurrent.TimeUnit;

/** Stop UV Lamp after predefined timeout
 * */

public class ThrStopUV {
    String m_sLog = "VLG-StopUV";

    final static int STOP_UV_TIMEOUT = 134;    //timeout reached
    final static int STOP_UV_DEVICE = 135;

    MainActivity m_Activ = null;
    OgiStoreParams m_Params = null;
    OgiAppUtils m_AU = null;
    OgiUsbMotor m_UsbMotor = null;
    IvStepProcess m_MainCallback = null;
    ImageView m_ImgUV =  null;     // UV Lamp
    ImageView m_ImgUv2 =  null;     // second UV Lamp
    int m_nMaxUvSec = 60;        // as seconds
    int m_nStepMSec = 100;        //devide full Ms to pieces
    int m_nMaxSteps =  120;
    int m_nTimePassedMSec = 0;   //for cancel option
    Thread m_ThrUV = null;       // the countdown running now

    //............
    protected boolean m_bCancel = false;   //cancel by request
    protected boolean m_bStopByTimeout = false;  //stop by Timeout
    protected boolean m_bProcess = false;    //make before waiting

    //==================== Constructor  ==============================
    public ThrStopUV(MainActivity i_Activ) {
        m_Activ = i_Activ;
        m_Params = i_Activ.m_Params;
        m_AU = m_Activ.m_AU;
        m_UsbMotor = m_Activ.m_UsbMotor;
        m_ImgUV = m_Activ.m_ImgUV;
        m_ImgUv2 = m_Activ.m_ImgLed2;
    }

    //============ Method =============================================

    public void startUvControl() {
        // At most one countdown runs: the one running now is woken and ended first.
        if (m_ThrUV != null) {
            m_ThrUV.interrupt();
            try { m_ThrUV.join(); } catch (InterruptedException ex) { Log.e(m_sLog, "068: " + ex.getMessage()); }
        }
        m_bProcess = true;
        m_bCancel = false;
        m_bStopByTimeout = false;
        // The limit is at least 30 s, whatever the stored setting.
        m_nMaxUvSec = Math.max(m_Params.m_nUvMaxTimeSec, 30);
        // For example, 30 s gives 30 * 1000 / 100 + 1 = 301 steps of 100 ms.
        m_nMaxSteps = m_nMaxUvSec * 1000/ m_nStepMSec + 1;  //augmentate by 1
        m_nTimePassedMSec = 0;

        m_UsbMotor.isUvON();   //Check immediately UV is ON
        m_UsbMotor.isUv2on();
        if(m_MainCallback != null) {
            // Step 0 is reported to the callback before the worker starts.
            m_MainCallback.stepProcess(0, "UV ON", "#D00080");
        }
        m_ThrUV = new Thread(null, m_StopUVbyTimeout, "Stop UV");
        m_ThrUV.start();
    } //startUvControl

   private Runnable m_StopUVbyTimeout = new Runnable() {
        public void run() {
            processUvControl();
        }
    };

    public void setMainCallback(IvStepProcess i_Callback) {
        m_MainCallback = i_Callback;
        Log.d(m_sLog, "073: Main Callback set");
    }


    protected void scanUvTime(int i_nMaxSec) {
        if (m_UsbMotor == null) {
            Log.e(m_sLog, "093: UsbMotor=null");
            return;
            }
        m_bStopByTimeout = false;
        // For example, 30 s gives 30000 ms, and the loop breaks at 30100 ms.
        int nMaxMSec = i_nMaxSec * 1000;
        try {
            // stops on cancel by request from UI or while serial camera process runs
            for (int nt = 0; nt < m_nMaxSteps && !m_bCancel && !ThrCamSerial2.isProcessing(); nt++) {
                TimeUnit.MILLISECONDS.sleep(m_nStepMSec);   //wait 100 msec
                m_nTimePassedMSec += m_nStepMSec;

                if (m_nTimePassedMSec > nMaxMSec)
                    break;
                boolean bIsUV  = m_UsbMotor.isUvON();   //check  if UV lamp is ON
                boolean bIsUV2 = m_UsbMotor.isUv2on();   //check  if UV lamp 2 is ON
                // The scan ends early only when both lamps are off.
                if(!bIsUV && !bIsUV2)
                    break;
            }

            // Reaching the limit counts as a timeout. Stopping early because the lamps are off
            // does not.
            if (m_nTimePassedMSec >= nMaxMSec) {
                m_bStopByTimeout = true;
           }
        }
        catch (Exception ex) {
            Log.e(m_sLog, "122: Cannot stop UV, EX=" + ex.getMessage());
            ex.printStackTrace();
        }
    } //scanUvTime ----------------------------------------------------------------

    public void processUvControl() {
        scanUvTime(m_nMaxUvSec);
        // While a serial capture runs, no stop message is sent, because that process switches its
        // UV lamp off itself.
        if(ThrCamSerial2.isProcessing()) {
            m_bProcess = false;
            return;
        }
        boolean bIsDeviceUV = m_UsbMotor.isUvON();
        boolean bIsUv2on = m_UsbMotor.isUv2on();
        if(!bIsDeviceUV && !bIsUv2on) {     //device assumes turn OFF
            Message msgStopDev = new Message();
            msgStopDev.arg1 = STOP_UV_DEVICE;
            m_HandStopUV.sendMessage(msgStopDev);
        }
        // Only a timeout stops the lamps. A cancelled countdown ends quietly, so a lamp that another
        // screen has taken over (the gem camera) stays on.
        if(m_bStopByTimeout) {
            Message msgStop1 = new Message();
            msgStop1.arg1 = STOP_UV_TIMEOUT;
            // arg2 becomes the step number passed to the callback.
            msgStop1.arg2 = 1;
            m_HandStopUV.sendMessage(msgStop1);
        }
        m_bProcess = false;
    } //processUvControl ------------------------------------------

    /** Handler for the actual Timeout and for lamps found off (switched off by the user) */
    Handler m_HandStopUV = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message i_sMsg) {
            int nArg1 = i_sMsg.arg1;   // = event code
            int niStep = i_sMsg.arg2;   // = step number
            if(nArg1 !=  STOP_UV_TIMEOUT && nArg1 != STOP_UV_DEVICE)
                return;    // only the timeout and the device-stop messages are handled

            boolean bEnbUV2 = m_Params.isEnabledLampUV2();
            switch(nArg1) {
                // Here the callback is only notified with the step number. The lamp itself is not
                // switched in this case.
                case STOP_UV_TIMEOUT: {   // by timeout
                    if (m_MainCallback != null) {
                        m_MainCallback.stepProcess(niStep, "Stop UV by Timeout", "#000000");
                    }
                    m_bCancel = false;
                    break;
                }
                case STOP_UV_DEVICE:  {  //show error red
                    m_ImgUV.setImageResource(R.drawable.uv_inactive);
                    if(bEnbUV2)
                        m_ImgUv2.setImageResource(R.drawable.flash_uv2_off);

                    m_AU.showToast("Stop UV Lamp by User", true);
                    m_Activ.m_TextWaitUV.setVisibility(View.INVISIBLE);
                    break;
                }
                default: {
                    m_AU.showToast("Stop UV by User", true);
                    m_Activ.m_TextWaitUV.setVisibility(View.INVISIBLE);
                    m_ImgUV.setImageResource(R.drawable.uv_inactive);
                    if(bEnbUV2)
                        m_ImgUv2.setImageResource(R.drawable.flash_uv2_off);
                }
            }
            m_bProcess = false;
            m_bCancel = false;
        }
    };

        /**
         * The counter is reset, so the cancelled scan is not flagged as a timeout.
         */
        public void cancelProcess() {
            m_bCancel = true;
            m_nTimePassedMSec = 0;
        }

        public void reinitProcess() {
            m_bCancel = false;
            m_nTimePassedMSec = 0;
        }

        public boolean isProcess() {
            return m_bProcess;
        }
} //ThrStopUV
