/*
 * Loads an Android bitmap, splits its pixels into red, green and blue int arrays, and filters each
 * channel with its own ThrColorSmooth worker. It then rebuilds opaque ARGB pixels from the
 * results, writes them into a mutable copy of the source and saves that copy as a JPEG file under
 * the data directory. Calls must come in order: setImageSour, then smoothPixelBufToRgb, then one
 * of the create, smooth-then-sharp or sharp-then-smooth methods. prepareResultImage runs that
 * sequence. All methods share the width, height and buffer fields, and each output method
 * overwrites m_BmpSmooth.
 */
package com.example.ogivitlib3;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

public class VitSmoothImage {
// Image Smooth
    public static final int  SMTH_BLUR             = 0 ;
    /**
     * SMTH_BLUR and SMTH_MEDIAN are the filter kinds passed to each ThrColorSmooth worker; the
     * values 10 to 13 below are whole-image modes that only prepareResultImage switches on.
     */
    public static final int  SMTH_MEDIAN           = 1 ;
    //
    public static final int  SMTH_SHARP            = 11 ;
    public static final int  SMTH_SMOOTH           = 10 ;
    public static final int  SMTH_SMOOTH_THEN_SHARP = 12 ;
    public static final int  SMTH_SHARP_THEN_SMOOTH = 13 ;
    //
    String m_sLog = "VLG-SmoothImage";
    //
    ThrColorSmooth m_SmthRed = null ;
    /**
     * First-pass workers, one per channel, created once in the constructor and reused on every
     * call.
     */
    ThrColorSmooth m_SmthGreen = null ;
    ThrColorSmooth m_SmthBlue = null ;
    /**
     * Second-pass workers used only by the two-pass methods; they are fed either the first-pass
     * output or a sharpened intermediate.
     */
    ThrColorSmooth m_SmthRed2 = null ;
    ThrColorSmooth m_SmthGreen2 = null ;
    ThrColorSmooth m_SmthBlue2 = null ;
    //
    public Bitmap m_BmpSour = null ;          // Source Bitmap
    /**
     * A mutable ARGB_8888 copy of the source; every output method overwrites all of its pixels
     * before saving, so it holds only the latest result.
     */
    public Bitmap m_BmpSmooth = null ;        // Smoothed Bitmap
    String  m_sDataDir = "" ;
    //
    int m_nBmpW = 0 ;
    int m_nBmpH = 0 ;
    int m_nMaxBuf = 0 ;
    /**
     * Row-major pixels: the pixel at column x, row y sits at y * m_nBmpW + x.
     */
    int []  m_anPixelBuf = null ;   // Source PixelBuf
    int []  m_anRedBuf = null ;     // Source Red
    int []  m_anGreenBuf = null ;   // Source Green
    int []  m_anBlueBuf = null ;    // Source Blue
    /**
     * createSmoothedImage and createSharpImage repoint these three fields at the worker result
     * arrays instead of copying them.
     */
    int []  m_anRedSmth = null;     // Smoothed Red
    int []  m_anGreenSmth = null;   // Smoothed Green
    int []  m_anBlueSmth = null;    // Smoothed Blue
    /**
     * Allocated in smoothPixelBufToRgb and filled by every output method, so smoothPixelBufToRgb
     * must have run before any of them.
     */
    int []  m_anPixSmth = null ;    // Smoothed Pixel Buffer
    //
    public String  m_sLabelRGB = "#00FF00" ;
    /**
     * Each waitSmoothResult call gets the full timeout, and up to six waits run one after another
     * per call.
     */
    public int m_nTimeoutSmthMs = 6000 ;
    //
    public int m_nSmthWin = 5 ;
    public int m_nSmoothType = SMTH_MEDIAN;
    /**
     * Gain for the detail added back when sharpening; callers clamp it to at least 0, and 0
     * returns the base unchanged.
     */
    public float m_rSharpCoef = 3.0f ;
    //
    //==============================================================================================
    public VitSmoothImage(String i_sDir)
    {
        m_sDataDir = i_sDir ;
        // smoothing threads
        m_SmthRed = new ThrColorSmooth() ;
        m_SmthGreen = new ThrColorSmooth() ;
        m_SmthBlue = new ThrColorSmooth() ;
        m_SmthRed2 = new ThrColorSmooth() ;
        m_SmthGreen2 = new ThrColorSmooth() ;
        m_SmthBlue2 = new ThrColorSmooth() ;
    }
    //==============================================================================================
    public boolean setImageSour(Bitmap i_Bmp)
    {
        // A null bitmap fails at getWidth with a NullPointerException; nothing is checked first.
        m_BmpSour = i_Bmp ;
        // get Buf
        m_nBmpW = i_Bmp.getWidth() ;
        m_nBmpH = m_BmpSour.getHeight() ;
        Log.d(m_sLog, "052: setBitmap W=" + m_nBmpW + ", H=" + m_nBmpH);
        // copy bitmap
        m_BmpSmooth = m_BmpSour.copy(Bitmap.Config.ARGB_8888, true);
        if (m_BmpSmooth == null) {
            Log.e(m_sLog, "056: Cannot copy Bitmap") ;
            return false ;
        }
        // get pixels to buf
        m_nMaxBuf = m_nBmpW * m_nBmpH ;
        m_anPixelBuf = new int [m_nMaxBuf] ;
        m_BmpSmooth.getPixels(m_anPixelBuf, 0, m_nBmpW, 0, 0, m_nBmpW, m_nBmpH );
        Log.d(m_sLog, "062: get pixels buf N=" + m_nMaxBuf + " px");
        return true ;
    }
    //==============================================================================================
    public boolean smoothPixelBufToRgb()
    {
        // Needs setImageSour to have run first; a zero-sized image returns false, and the length
        // check catches a pixel buffer from a different size.
        if ((m_nBmpW < 1) || (m_nBmpH < 1)) return false ;
        int nMaxPix = m_anPixelBuf.length ;
        int nMaxBuf = m_nBmpW * m_nBmpH ;
        if (nMaxPix != nMaxBuf) return false ;
        m_anRedBuf = new int [nMaxBuf] ;
        m_anGreenBuf = new int [nMaxBuf] ;
        m_anBlueBuf = new int [nMaxBuf] ;
        m_anRedSmth = new int [nMaxBuf] ;
        m_anGreenSmth = new int [nMaxBuf] ;
        m_anBlueSmth = new int [nMaxBuf] ;
        m_anPixSmth = new int [nMaxBuf] ;
        // The loops run column by column, but the index is row-major, so each position is still
        // visited exactly once.
        for (int nw=0; nw< m_nBmpW; nw++){
            for (int nh=0; nh < m_nBmpH; nh++){
                int niPos = nh* m_nBmpW + nw;
                int nColorVal = m_anPixelBuf [niPos] ;
                int nAlpha = Color.alpha(nColorVal) ;
                int nRed =  Color.red(nColorVal) ;
                int nGreen = Color.green(nColorVal) ;
                int nBlue = Color.blue(nColorVal) ;
                m_anRedBuf [niPos] = nRed ;
                m_anGreenBuf [niPos] = nGreen ;
                m_anBlueBuf [niPos] = nBlue ;
                //
                m_anRedSmth [niPos] = 0 ;
                m_anGreenSmth [niPos] = 0 ;
                m_anBlueSmth [niPos] = 0 ;
                m_anPixSmth [niPos] = 0 ;
            }// h
        }// w
        Log.d(m_sLog, "099: smoothPixelBufToRgb");
        return true ;
    }
    //==============================================================================================
    public boolean createSmoothedImage(String i_sSmthImageName, int i_nSmthType)   // Smoothed Image
    {
        // Needs smoothPixelBufToRgb to have split the channels; otherwise it returns false before
        // starting any worker.
        if (m_anRedBuf == null) return false ;
        if (m_anGreenBuf == null) return false ;
        if (m_anBlueBuf == null) return false ;
        m_nSmoothType = i_nSmthType ;
        Log.d(m_sLog, "131: createSmoothedImage = " + i_sSmthImageName + ", Win=" + m_nSmthWin) ;
        //
        m_SmthRed.startSmoothingData(m_anRedBuf, m_nBmpW, m_nBmpH, m_nSmthWin, i_nSmthType) ;
        m_SmthGreen.startSmoothingData(m_anGreenBuf, m_nBmpW, m_nBmpH, m_nSmthWin, i_nSmthType) ;
        m_SmthBlue.startSmoothingData(m_anBlueBuf, m_nBmpW, m_nBmpH, m_nSmthWin, i_nSmthType) ;
        //
        m_SmthRed.waitSmoothResult(m_nTimeoutSmthMs);
        m_SmthGreen.waitSmoothResult(m_nTimeoutSmthMs);
        m_SmthBlue.waitSmoothResult(m_nTimeoutSmthMs);
        //
        m_anRedSmth = m_SmthRed.m_anSmthBuf ;
        m_anGreenSmth = m_SmthGreen.m_anSmthBuf ;
        m_anBlueSmth = m_SmthBlue.m_anSmthBuf ;
        //
        int nBufSize = m_anRedBuf.length ;
        // Returns false without saving if the channel arrays no longer match the current size,
        // e.g. after setImageSour with a new bitmap but no fresh smoothPixelBufToRgb.
        int nMaxBuf = m_nBmpW * m_nBmpH  ;
        if (nMaxBuf != nBufSize) return false ;
        //
        int nAlpha = 255 ;
        for (int nh = 0; nh < m_nBmpH ; nh ++) {
            for (int nw = 0; nw < m_nBmpW; nw ++) {
                int niPos = nh * m_nBmpW + nw ;
                int nSRed = m_anRedSmth[niPos] ;
                int nSGreen = m_anGreenSmth[niPos] ;
                int nSBlue = m_anBlueSmth[niPos];
                int nARGB = Color.argb(nAlpha, nSRed, nSGreen, nSBlue) ;
                m_anPixSmth[niPos] = nARGB ;
            }// w
        }// h
        // set labels of RGB
        int nHlab =  m_nBmpH ;
        // Paints a full-height stripe in m_sLabelRGB along the left edge, 1/50 of the width wide
        // and at least 1 column; e.g. width 1000 gives 20 columns, width 30 gives 0, raised to 1.
        int nWlab = (m_nBmpW/50) ;
        nWlab = Math.max(nWlab, 1) ;
        int nColorVal = Color.parseColor(m_sLabelRGB) ;
        int nR = Color.red(nColorVal) ;
        int nG = Color.green(nColorVal);
        int nB = Color.blue(nColorVal) ;
        for (int nh = 0; nh < nHlab ; nh ++) {
            for (int nw = 0; nw < nWlab; nw ++) {
                int niPos = nh * m_nBmpW + nw ;
                int nARGB = Color.argb(nAlpha, nR, nG, nB) ;
                m_anPixSmth[niPos] = nARGB ;
            }// w
        }// h
        //
        // Create Smoothed BMP from m_anPixels
        m_BmpSmooth.setPixels(m_anPixSmth, 0, m_nBmpW, 0, 0, m_nBmpW, m_nBmpH) ;
        // Saved as JPEG whatever extension the name carries.
        String sImagePath = m_sDataDir + "/" + i_sSmthImageName ;
        boolean bSave = saveBitmap(m_BmpSmooth, sImagePath) ;
        Log.d(m_sLog, "151: Smoothed BMP created in File=" + i_sSmthImageName + ", Saved=" + bSave) ;
        return bSave ;
    }// create
    //==============================================================================================
    public boolean createSharpImage(String i_sSharpImageName, int i_nSmthType)
    {
        // Same flow as createSmoothedImage, but it sharpens the original channels against the
        // filtered ones and draws no label stripe.
        if (m_anRedBuf == null) return false ;
        if (m_anGreenBuf == null) return false ;
        if (m_anBlueBuf == null) return false ;
        m_nSmoothType = i_nSmthType ;
        Log.d(m_sLog, "183: createSharpImage = " + i_sSharpImageName) ;
        //
        m_SmthRed.startSmoothingData(m_anRedBuf, m_nBmpW, m_nBmpH, m_nSmthWin, i_nSmthType) ;
        m_SmthGreen.startSmoothingData(m_anGreenBuf, m_nBmpW, m_nBmpH, m_nSmthWin, i_nSmthType) ;
        m_SmthBlue.startSmoothingData(m_anBlueBuf, m_nBmpW, m_nBmpH, m_nSmthWin, i_nSmthType) ;
        //
        m_SmthRed.waitSmoothResult(m_nTimeoutSmthMs);
        m_SmthGreen.waitSmoothResult(m_nTimeoutSmthMs);
        m_SmthBlue.waitSmoothResult(m_nTimeoutSmthMs);
        //
        m_anRedSmth = m_SmthRed.m_anSmthBuf ;
        m_anGreenSmth = m_SmthGreen.m_anSmthBuf ;
        m_anBlueSmth = m_SmthBlue.m_anSmthBuf ;
        //
        int nBufSize = m_anRedBuf.length ;
        int nMaxBuf = m_nBmpW * m_nBmpH  ;
        if (nMaxBuf != nBufSize) return false ;
        //
        int nAlpha = 255 ;
        // A negative coefficient is treated as 0, which yields the original image.
        float rK1 = Math.max(m_rSharpCoef, 0.0f) ;
        for (int nh = 0; nh < m_nBmpH ; nh ++) {
            for (int nw = 0; nw < m_nBmpW; nw ++) {
                int niPos = nh * m_nBmpW + nw ;
                int nSRed = m_anRedSmth[niPos] ;
                int nBRed = m_anRedBuf[niPos] ;
                int nSGreen = m_anGreenSmth[niPos] ;
                int nBGreen = m_anGreenBuf[niPos] ;
                int nSBlue = m_anBlueSmth[niPos];
                int nBBlue = m_anBlueBuf [niPos] ;
                //
                int nSharpR = Math.round(nBRed + (nBRed-nSRed) * rK1) ;
                nSharpR = Math.min(Math.max(nSharpR, 0), 255) ;
                int nSharpG = Math.round(nBGreen + (nBGreen-nSGreen) * rK1) ;
                nSharpG = Math.min(Math.max(nSharpG, 0), 255) ;
                int nSharpB = Math.round(nBBlue + (nBBlue-nSBlue) * rK1) ;
                nSharpB = Math.min(Math.max(nSharpB, 0), 255) ;
                //
                int nARGB = Color.argb(nAlpha, nSharpR, nSharpG, nSharpB) ;
                m_anPixSmth[niPos] = nARGB ;
            }// w
        }// h
        m_BmpSmooth.setPixels(m_anPixSmth, 0, m_nBmpW, 0, 0, m_nBmpW, m_nBmpH);
        String sImagePath = m_sDataDir + "/" + i_sSharpImageName ;
        boolean bSave = saveBitmap(m_BmpSmooth, sImagePath) ;
        Log.d(m_sLog, "213: Sharp Image Created in File="+i_sSharpImageName + ", Saved=" + bSave);
        return bSave ;
    }// create
    //==============================================================================================
    public boolean saveBitmap(Bitmap i_Bmp, String i_sSavePath)
    {
        // Writes JPEG at quality 100; any exception while opening, compressing or closing is
        // logged and gives false.
        if (i_Bmp == null)  return false ;
        boolean bSave= false ;
        File obFileSave = new File(i_sSavePath);
        try {
            int nW = i_Bmp.getWidth();
            int nH = i_Bmp.getHeight();
            FileOutputStream fos = new FileOutputStream(obFileSave);
            i_Bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            bSave = true ;
        } catch (Exception ex) {
            Log.e(m_sLog, "234: Cannot save Bitmap " + i_sSavePath + ", Ex=" + ex.getMessage()) ;
        }
        return bSave ;
    }// saveBitmap
    //==============================================================================================
    public boolean smoothThenSharpImage(String i_sTargetImageName)
    {
        // Ignores m_nSmoothType. It median-filters the channels, blurs that median output, then
        // sharpens the median result against its own blur.
        if (m_anRedBuf == null) return false ;
        if (m_anGreenBuf == null) return false ;
        if (m_anBlueBuf == null) return false ;
        Log.d(m_sLog, "164: createSmoothSharpImage = " + i_sTargetImageName) ;
        //
        m_SmthRed.startSmoothingData(m_anRedBuf, m_nBmpW, m_nBmpH, m_nSmthWin, SMTH_MEDIAN) ;
        m_SmthGreen.startSmoothingData(m_anGreenBuf, m_nBmpW, m_nBmpH, m_nSmthWin, SMTH_MEDIAN) ;
        m_SmthBlue.startSmoothingData(m_anBlueBuf, m_nBmpW, m_nBmpH, m_nSmthWin, SMTH_MEDIAN) ;
        //
        m_SmthRed.waitSmoothResult(m_nTimeoutSmthMs);
        m_SmthGreen.waitSmoothResult(m_nTimeoutSmthMs);
        m_SmthBlue.waitSmoothResult(m_nTimeoutSmthMs);
        //
        m_SmthRed2.startSmoothingData(m_SmthRed.m_anSmthBuf, m_nBmpW, m_nBmpH, m_nSmthWin, SMTH_BLUR) ;
        m_SmthGreen2.startSmoothingData(m_SmthGreen.m_anSmthBuf, m_nBmpW, m_nBmpH, m_nSmthWin, SMTH_BLUR) ;
        m_SmthBlue2.startSmoothingData(m_SmthBlue.m_anSmthBuf, m_nBmpW, m_nBmpH, m_nSmthWin, SMTH_BLUR) ;
        //
        m_SmthRed2.waitSmoothResult(m_nTimeoutSmthMs);
        m_SmthGreen2.waitSmoothResult(m_nTimeoutSmthMs);
        m_SmthBlue2.waitSmoothResult(m_nTimeoutSmthMs);
        //
        int nMaxBuf = m_nBmpW * m_nBmpH  ;
        int nBufSize = m_anRedBuf.length ;
        // The size is checked only after both passes have run, against the original channel
        // length.
        if (nMaxBuf != nBufSize) return false ;
        //
        int nAlpha = 255 ;
        float rK1 = Math.max(m_rSharpCoef, 0.0f) ;
        for (int nh = 0; nh < m_nBmpH ; nh ++) {
            for (int nw = 0; nw < m_nBmpW; nw ++) {
                int niPos = nh * m_nBmpW + nw ;
                // The base here is the median output, not the original channel.
                int nBaseRed = m_SmthRed.m_anSmthBuf [niPos] ;
                int nSmthRed = m_SmthRed2.m_anSmthBuf [niPos] ;
                int nBaseGreen = m_SmthGreen.m_anSmthBuf [niPos] ;
                int nSmthGreen = m_SmthGreen2.m_anSmthBuf [niPos] ;
                int nBaseBlue = m_SmthBlue.m_anSmthBuf [niPos] ;
                int nSmthBlue = m_SmthBlue2.m_anSmthBuf [niPos] ;
                //
                int nSharpR = Math.round(nBaseRed + (nBaseRed-nSmthRed) * rK1) ;
                nSharpR = Math.min(Math.max(nSharpR, 0), 255) ;
                int nSharpG = Math.round(nBaseGreen + (nBaseGreen-nSmthGreen) * rK1) ;
                nSharpG = Math.min(Math.max(nSharpG, 0), 255) ;
                int nSharpB = Math.round(nBaseBlue + (nBaseBlue-nSmthBlue) * rK1) ;
                nSharpB = Math.min(Math.max(nSharpB, 0), 255) ;
                //
                int nARGB = Color.argb(nAlpha, nSharpR, nSharpG, nSharpB) ;
                m_anPixSmth[niPos] = nARGB ;
            }// w
        }// h
        m_BmpSmooth.setPixels(m_anPixSmth, 0, m_nBmpW, 0, 0, m_nBmpW, m_nBmpH);
        //
        String sImagePath = m_sDataDir + "/" + i_sTargetImageName ;
        boolean bSave = saveBitmap(m_BmpSmooth, sImagePath) ;
        Log.d(m_sLog, "317: Smooth+Sharp Image Created in File="+i_sTargetImageName + ", Saved=" + bSave);
        return bSave ;
    }
    //==============================================================================================
    public boolean sharpThenSmoothImage(String i_sTargetImageName)
    {
        // Ignores m_nSmoothType. It blurs the original, sharpens the original against that blur
        // into temporary arrays, then median-filters the sharpened arrays for output.
        if (m_anRedBuf == null) return false ;
        if (m_anGreenBuf == null) return false ;
        if (m_anBlueBuf == null) return false ;
        Log.d(m_sLog, "164: createSharpSmoothImage = " + i_sTargetImageName) ;
        //
        m_SmthRed.startSmoothingData(m_anRedBuf, m_nBmpW, m_nBmpH, m_nSmthWin, SMTH_BLUR) ;
        m_SmthGreen.startSmoothingData(m_anGreenBuf, m_nBmpW, m_nBmpH, m_nSmthWin, SMTH_BLUR) ;
        m_SmthBlue.startSmoothingData(m_anBlueBuf, m_nBmpW, m_nBmpH, m_nSmthWin, SMTH_BLUR) ;
        //
        m_SmthRed.waitSmoothResult(m_nTimeoutSmthMs);
        m_SmthGreen.waitSmoothResult(m_nTimeoutSmthMs);
        m_SmthBlue.waitSmoothResult(m_nTimeoutSmthMs);
        //
        int nMaxBuf = m_nBmpW * m_nBmpH  ;
        // Checks the length of the first-pass blur result, not the original channel.
        int nBufSize = m_SmthRed.m_anSmthBuf.length ;
        if (nMaxBuf != nBufSize) return false ;
        //
        int nAlpha = 255 ;
        float rK1 = Math.max(m_rSharpCoef, 0.0f) ;
        // Per-call intermediate arrays holding the clamped sharpened channels that the second pass
        // filters.
        int [] anSharpRed = new int[nMaxBuf];
        int [] anSharpGreen = new int[nMaxBuf];
        int [] anSharpBlue = new int[nMaxBuf];
        for (int nh = 0; nh < m_nBmpH ; nh ++) {
            for (int nw = 0; nw < m_nBmpW; nw ++) {
                int niPos = nh * m_nBmpW + nw ;
                int nBaseRed = m_anRedBuf [niPos] ;
                int nSmthRed = m_SmthRed.m_anSmthBuf [niPos] ;
                int nBaseGreen = m_anGreenBuf [niPos] ;
                int nSmthGreen = m_SmthGreen.m_anSmthBuf [niPos] ;
                int nBaseBlue = m_anBlueBuf [niPos] ;
                int nSmthBlue = m_SmthBlue.m_anSmthBuf [niPos] ;
                //
                int nSharpR = Math.round(nBaseRed + (nBaseRed-nSmthRed) * rK1) ;
                nSharpR = Math.min(Math.max(nSharpR, 0), 255) ;
                int nSharpG = Math.round(nBaseGreen + (nBaseGreen-nSmthGreen) * rK1) ;
                nSharpG = Math.min(Math.max(nSharpG, 0), 255) ;
                int nSharpB = Math.round(nBaseBlue + (nBaseBlue-nSmthBlue) * rK1) ;
                nSharpB = Math.min(Math.max(nSharpB, 0), 255) ;
                //
                anSharpRed [niPos] = nSharpR ;
                anSharpGreen [niPos] = nSharpG ;
                anSharpBlue[niPos] = nSharpB ;
            }// w
        }// h
        // The second pass smooths the sharpened data, so median filtering removes isolated spikes
        // the sharpening produced.
        m_SmthRed2.startSmoothingData(anSharpRed, m_nBmpW, m_nBmpH, m_nSmthWin, SMTH_MEDIAN) ;
        m_SmthGreen2.startSmoothingData(anSharpGreen, m_nBmpW, m_nBmpH, m_nSmthWin, SMTH_MEDIAN) ;
        m_SmthBlue2.startSmoothingData(anSharpBlue, m_nBmpW, m_nBmpH, m_nSmthWin, SMTH_MEDIAN) ;
        //
        m_SmthRed2.waitSmoothResult(m_nTimeoutSmthMs);
        m_SmthGreen2.waitSmoothResult(m_nTimeoutSmthMs);
        m_SmthBlue2.waitSmoothResult(m_nTimeoutSmthMs);
        //
        for (int nh = 0; nh < m_nBmpH ; nh ++) {
            for (int nw = 0; nw < m_nBmpW; nw ++) {
                int niPos = nh * m_nBmpW + nw ;
                int nSmthRed = m_SmthRed2.m_anSmthBuf [niPos] ;
                int nSmthGreen = m_SmthGreen2.m_anSmthBuf [niPos] ;
                int nSmthBlue = m_SmthBlue2.m_anSmthBuf [niPos] ;
                int nARGB = Color.argb(nAlpha, nSmthRed, nSmthGreen, nSmthBlue) ;
                m_anPixSmth[niPos] = nARGB ;
            }// w
        }// h
        m_BmpSmooth.setPixels(m_anPixSmth, 0, m_nBmpW, 0, 0, m_nBmpW, m_nBmpH);
        //
        String sImagePath = m_sDataDir + "/" + i_sTargetImageName ;
        boolean bSave = saveBitmap(m_BmpSmooth, sImagePath) ;
        Log.d(m_sLog, "390: Sharp+Smooth Image Created in File="+i_sTargetImageName + ", Saved=" + bSave);
        return bSave ;
    }
    //==============================================================================================
    public boolean prepareResultImage(Bitmap i_SourBMP, String i_sTargetImageName, int i_nSmthType)
    {
        // Loads and splits the bitmap, then maps the mode: SMTH_SMOOTH uses a median, SMTH_SHARP
        // sharpens against a blur, and the two combined modes use the two-pass methods. Any other
        // value returns false after the source is already loaded.
        boolean bOut = false ;
        if (!setImageSour(i_SourBMP)) return bOut ;
        smoothPixelBufToRgb();
        switch (i_nSmthType){
            case SMTH_SMOOTH:
                bOut = createSmoothedImage(i_sTargetImageName, VitSmoothImage.SMTH_MEDIAN);
                break;
            case SMTH_SHARP:
                bOut = createSharpImage(i_sTargetImageName, VitSmoothImage.SMTH_BLUR) ;
                break;
            case SMTH_SMOOTH_THEN_SHARP:
                bOut = smoothThenSharpImage(i_sTargetImageName) ;
                break;
            case SMTH_SHARP_THEN_SMOOTH:
                bOut = sharpThenSmoothImage(i_sTargetImageName) ;
                break;
        }
        return bOut ;
    }
    //==============================================================================================
}
