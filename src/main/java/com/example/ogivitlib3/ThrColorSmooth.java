package com.example.ogivitlib3;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.concurrent.TimeUnit;

/**
 * Smooths one int pixel buffer on a worker thread. The outcome reaches the flags through a
 * main-looper handler, and callers poll isProcessing or waitSmoothResult.
 */
class ThrColorSmooth
{
    String m_sLog = "VitLog-ThrColorSmooth";

// библиотечная
    VitMathUtils m_MU = null;

// РАБОЧИЕ
    // Linear Pixels
    public int[] m_anColorBuf = null;
    public int[] m_anSmthBuf = null;
    // Foto Image parameters
    public int m_nBufW = 0;
    public int m_nBufH = 0;
    // Smooth params
    // odd 3, 5, 7 - pixels simmetric from Center
    public int m_nSmthWin = 5; // pixels in SmoothWin
    public int m_nPixMin = 8;
    public int m_nPixMax = 240;
    public int m_nSmoothType = VitSmoothImage.SMTH_MEDIAN;
    // OUT results
    public boolean m_bSmoothingProc = false;
    public boolean m_bResult = false;

public ThrColorSmooth()
{
// Create Math Utils Instance
    m_MU = new VitMathUtils();
}   // ThrColorSmooth()

/***************************************************
 30: Thread for Colors
 where to copy Camera ColorBook Parameters ???
***************************************************/
public void startSmoothingData(int[] i_anColorBuf, int i_nBufW, int i_nBufH,
                               int i_nSmthWin, int i_nSmthType)
{
// ИНФОРМАЦИЯ о пикселах i_anColorBuf
    m_anColorBuf = i_anColorBuf;

    // For example, 640x480 needs a buffer of exactly 307200 entries.
    int nMaxBuf = i_nBufW * i_nBufH;
    m_nSmoothType = i_nSmthType;

    if (i_anColorBuf.length != nMaxBuf)
    {
        Log.d(m_sLog, "031: Color Buffer does not correspond to image size W="
                +i_nBufW+", H="+i_nBufH+"");
        // On a size mismatch nothing starts, and the previous flags and buffers stay as they were.
        return;
    }

    m_nBufW = i_nBufW;
    m_nBufH = i_nBufH;

    // The window should be odd so it is symmetric around the center pixel.
    m_nSmthWin = i_nSmthWin;

// Allocate Buffers - ANDROID!
    m_anSmthBuf = new int[nMaxBuf];

// START smoothing thread
    m_bSmoothingProc = true;
    // The flags are set before the thread starts, so a waiter never sees a finished state from an
    // earlier run.
    m_bResult = false;

    Thread obColorThr = new Thread(null, m_OneColorThread, "Smoothing One Color Buffer");
    obColorThr.start();

// go to  public boolean waitSmoothResult(int i_nMaxMsec)

} // startSmoothingData

/***************************************************
  50: BackGround Thread for Smoothing
*****************************************************/
    private Runnable m_OneColorThread = new Runnable()
  {
      public void run()
      {
         smoothingBgProcess();
      }
  }; //  m_OneColorThread = new Runnable()

/*====================================================
 100 smoothingProcess is reset inside
======================================================*/
public void smoothingBgProcess()
{
    // The pixel limits are read once per run and used only by the blur branch.
    int nPixMin = m_nPixMin;
    int nPixMax = m_nPixMax;

boolean bRet = false;

if (m_nSmoothType == VitSmoothImage.SMTH_BLUR)
{
    // FUNCTION
    bRet = m_MU.blurSmoothing(m_anColorBuf, m_anSmthBuf,
                              m_nBufW, m_nBufH, m_nSmthWin, nPixMin, nPixMax);
}
else
{
    bRet = m_MU.medianSmoothing(m_anColorBuf, m_anSmthBuf,
                                m_nBufW, m_nBufH, m_nSmthWin);
}
// RESET PROCESSING FLAG: pass the parameter only in handler
    Message msgResult = new Message();
    if (bRet) { msgResult.arg1 = SMTH_COLOR_OK; }
    else      { msgResult.arg1 = SMTH_COLOR_FAILED; }

    m_ColorSmoothHandler.sendMessage(msgResult);

} // bg smoothingProcess

    public static final int SMTH_COLOR_OK    = 721;
    public static final int SMTH_COLOR_FAILED = 722;

/**
 * 120 receives the smoothing result on the main thread
 */
    Handler m_ColorSmoothHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message i_sMsg)
        {
            switch  (i_sMsg.arg1)
            {
                case SMTH_COLOR_OK:
                    m_bSmoothingProc = false;
                    m_bResult = true;

                    Log.d(m_sLog, "104: Smoothing OK");
                    break;

                case SMTH_COLOR_FAILED:
                    m_bSmoothingProc = false;
                    m_bResult = false;

                    Log.d(m_sLog, "110: Smoothing falls");
                  break;

            }
        }
    };

/*===========================================
 SYNCHRON waiting for the smoothing result
i_nMaxMsec=5000 - total time of waiting [msec]
one quant fragment of waiting = 50 [msec]
=============================================*/
public boolean waitSmoothResult(int i_nMaxMsec)
{
   // 5000 ms gives round(100.5) = 101 steps, and 120 ms gives round(2.9) = 3 steps.
   float f = ((float) i_nMaxMsec)/50+0.5f;
   boolean bRet = false;
   try
   {
       int nWaitSteps = Math.round(f); // 5000) / 50 = 100
       int nWaitMsec = 0;
       for (int nt=0; nt<nWaitSteps; nt++)
       {
           TimeUnit.MILLISECONDS.sleep(50);
           nWaitMsec += 50;
           // The flag is checked only after sleeping, so every wait lasts at least 50 ms.
           if (!m_bSmoothingProc) break;
       }
       Log.d(m_sLog, "126: Smoohing Finished in [ms] = " + nWaitMsec + " from ms " + i_nMaxMsec);
       // True is returned for both completion and timeout. Use isProcessing and getResult for the
       // outcome, since false means only an interrupted wait.
       bRet = true;
   }
   catch (Exception ex)
   {
       Log.e(m_sLog, "130: Smoothing Timeout " + i_nMaxMsec + " sec,  Failed.ex=" + ex.getMessage());
       ex.printStackTrace();
   }
   return (bRet);
}
/** Use Value from Process */
public boolean isProcessing() { return (m_bSmoothingProc); }
public boolean getResult() { return (m_bResult); }
} // class ThrColorSmooth()
