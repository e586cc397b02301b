/*
 * Picks camera output sizes and orientation angles for a camera2 capture setup. setCamCharact
 * stores the camera's characteristics and sensor angle. getCamImageSizes and getCamVideoSizes then
 * read its stream configuration map into the image, video and preview size arrays. Only after that
 * do the getSizeFor... methods choose from those arrays instead of returning a 640x480 fallback.
 * Selection filters sizes by an inclusive width window, then ranks them by the longer side over
 * the shorter side: nearest a wanted ratio, nearest square, or first inside a ratio window.
 * Orientation helpers map a display rotation constant to degrees through fixed tables.
 */
package com.example.ogivitlib3;

import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.MediaRecorder;
import android.util.Log;
import android.util.Size;
import android.util.SparseIntArray;
import android.view.Surface;

/*============================================================*/
/*                                                            */
/* Camera Utilities for preset images and videos sizes        */
/*                                                            */
/*============================================================*/
public class OgiCamUtils  {

    /* identification of lines in log for this class         */
    String m_sLog = "VLG-CamUtils";
    CameraCharacteristics m_CamChars=null;
    Size[] m_aszImageSizes = null;
    Size[] m_aszVideoSizes = null;
    Size[] m_aszPreviewSizes = null;
    /**
     * Format passed to getOutputSizes in getCamImageSizes; set it before that call to list sizes
     * for another format.
     */
    public int m_nImageFormat =  ImageFormat.JPEG;
    /**
     * Fallback for the image-size pickers (getSizeForImagesRange, getMaxCameraSize,
     * getOptimalCameraSize); m_szCam0 plays the same role for the preview, video and frame
     * pickers.
     */
    Size m_szCamDefault = new Size(640,480); /* to avoid excess only*/
    Size m_szCam0 = null;
    /**
     * Degrees read from SENSOR_ORIENTATION; stays 0 until setCamCharact gets non-null
     * characteristics.
     */
    int m_nSensorOrient=0;

    //=======================================
    public OgiCamUtils() {
        m_szCam0 = new Size(640,480); /* to avoid excess only*/
        Log.d(m_sLog, "*** OgiCamUtils created ***");
    }
    //================================================
    public void setCamCharact(CameraCharacteristics i_CamChars ){
        // Stored even when null, so later size reads return 0 or false, while m_nSensorOrient
        // keeps its previous value.
        m_CamChars = i_CamChars;
        if(i_CamChars==null) return;
        m_nSensorOrient = i_CamChars.get(CameraCharacteristics.SENSOR_ORIENTATION);
    }
    //==========================================
    public int getCamImageSizes(){
        if(m_CamChars==null) return 0;
        // Must follow setCamCharact; the result is kept in m_aszImageSizes for
        // getSizeForImagesRange and getSizeForImage.
        StreamConfigurationMap obMap = m_CamChars.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP );
        if(obMap==null){ return 0;}
        m_aszImageSizes  = obMap.getOutputSizes(m_nImageFormat);
        // A format the camera does not support gives no sizes (null).
        int nSizes = (m_aszImageSizes == null) ? 0 : m_aszImageSizes.length;
        return nSizes;
    }
    //==================================================
    public void logImageSizes( Size[] i_aszCamera, String i_sSizeName){
        if(i_aszCamera==null){
            Log.d(m_sLog, "- Image Sizes undefined yet. " );
            return;
        }
        int nItems = i_aszCamera.length;
        Log.d(m_sLog, i_sSizeName+ ", Sizes =" + nItems );
        for(int ns=0; ns<nItems; ns++) {
            int nSW = i_aszCamera[ns].getWidth();
            int nSH = i_aszCamera[ns].getHeight();
            int nArea = nSW*nSH;
            // Ratio here is width over height, so a portrait size logs below 1, unlike the
            // pickers, which always divide the longer side by the shorter.
            float rAspect = (float)nSW/(float)nSH;
            Log.d(m_sLog, ns +": Image Size W=" + nSW + ", H=" + nSH + ", Area px =" + nArea   +", Ratio W/H=" + rAspect);
        }
    }
    //=======================================================
    public static SparseIntArray m_anORIENTATIONS = new SparseIntArray();
    static {
        // Keyed by Surface rotation constants, with values in degrees: for example, ROTATION_90
        // gives 0. getImageOrientation reads this table.
        m_anORIENTATIONS.append(Surface.ROTATION_0, 90);
        m_anORIENTATIONS.append(Surface.ROTATION_90, 0);
        m_anORIENTATIONS.append(Surface.ROTATION_180, 270);
        m_anORIENTATIONS.append(Surface.ROTATION_270, 180);
    }
    //======================================================================================
    public  Size getSizeForImagesRange( int i_nWmin, int i_nWmax, float i_rPrefRatio ){
        Size szImage;
        if(m_aszImageSizes==null){
            Log.d(m_sLog, "091: getSizeForImage - undefined array of sizes");
            return m_szCamDefault;
        }
        // A non-positive minimum width means no window: the widest size is taken and the preferred
        // ratio is ignored.
        if(i_nWmin<=0) {
            szImage = getMaxCameraSize(m_aszImageSizes);
        }else{
            szImage = getOptimalCameraSize( i_nWmin,  i_nWmax, m_aszImageSizes, i_rPrefRatio,  "Image Size");
        }
        return szImage;
    }
    //===============================================================
    public Size getMaxCameraSize(Size[] i_aszCamera){
        if(i_aszCamera==null){
            Log.d(m_sLog, "109: getMaxCameraSize - cam.size buffer undefined" );
            return  m_szCamDefault;
        }
        int nSizes = i_aszCamera.length;
        // Fewer than two sizes, including an empty array, also yields the default.
        if(nSizes<2) return m_szCamDefault;
        int [] anWcam = new int[nSizes]; /* 2 and more*/
        int niSet=0, ns;
        // The widest size wins; only a list of widths below 100 gives the default.
        int nMaxW=0;

        for(ns=0; ns<nSizes; ns++){
            int nSW1 = i_aszCamera[ns].getWidth();
            int nSH1 = i_aszCamera[ns].getHeight();
            // Strict comparison keeps the first of equal widths; height plays no part in the
            // choice.
            if(nSW1 > nMaxW){
                nMaxW = nSW1;
                niSet = ns;
            }
        }

        if(nMaxW<100){
            return m_szCamDefault;
        }
        Size szDimension = i_aszCamera[niSet];
        return  szDimension;
    }

    //==========================================================
    public Size getOptimalCameraSize(  int i_nWmin, int i_nWmax,  Size[] i_aszCamera, float i_rPrefRatio, String i_sSizeName)
    {
        if(i_aszCamera==null) return  m_szCamDefault;

        int nSizes = i_aszCamera.length;
        if(nSizes<2) return m_szCamDefault;

        int [] anWcam = new int[nSizes]; /* 2 and more*/
        int niSet=0, ns;

        for(ns=0; ns<nSizes; ns++){
            int nSW1 = i_aszCamera[ns].getWidth();
            int nSH1 = i_aszCamera[ns].getHeight();
            // Bounds are inclusive; indexes of passing sizes are packed at the front of anWcam,
            // with niSet counting them.
            if(nSW1 >= i_nWmin && nSW1 <= i_nWmax){
                anWcam[niSet] = ns;
                niSet++;
            }
        }
        // At least two sizes must pass the width window, otherwise the default is returned.
        if(niSet<2) return m_szCamDefault; /* no allowed sizes */

        int np, niCam;
        float rdRatio, rProp, rdProp;
        int nPmin, nPmax, nSW1, nSH1; /* aspect*/
        niCam=0;
        // Start value large enough that the first usable size always replaces it.
        rdRatio = 1000.0F;
        for(np=0; np<niSet; np++){
            ns = anWcam[np];
            nSW1 = i_aszCamera[ns].getWidth();
            nSH1 = i_aszCamera[ns].getHeight();

            nPmax = Math.max( nSW1, nSH1);
            nPmin = Math.min(nSW1, nSH1);

            if(nPmin<1) continue;
            // Longer side over shorter side, so portrait and landscape sizes of the same shape
            // compare equal, and the preferred ratio should be given as at least 1.
            rProp = (float)nPmax/(float)nPmin;

            rdProp = Math.abs(rProp-i_rPrefRatio);

            // Keeps the size whose ratio is nearest i_rPrefRatio, and the earlier one stays on
            // ties. Example with 1.333 preferred: 1920x1080 gives 1.778, off by 0.444, while
            // 1280x960 gives 1.333, off by 0, so 1280x960 is chosen.
            if( rdProp < rdRatio){
                rdRatio = rdProp;
                niCam = ns;
            }
        }

        int nSW2 = i_aszCamera[niCam].getWidth();
        int nSH2 = i_aszCamera[niCam].getHeight();

        Size szDimension = i_aszCamera[niCam];
        return  szDimension;
    }
    //=====================================================
    public int getSensorOrientation(){
        return m_nSensorOrient;
    }
    public int getImageOrientation( int i_nInitRotation ){
        // SparseIntArray.get returns 0 for a key that is not in the table.
        int nRet =  m_anORIENTATIONS.get(i_nInitRotation);
        return nRet;
    }
    //==================================================================
    public int getVideoOrientation(int i_nRotation, boolean i_bInit270){
        int nAngle = 0;
        // With i_bInit270 the angles run 270, 180, 90, 0 for rotations 0, 90, 180, 270; otherwise
        // they match m_anORIENTATIONS. A value outside the four constants gives 0 in both
        // branches.
        if(i_bInit270){
            switch (i_nRotation) {
                case Surface.ROTATION_0:
                    nAngle = 270;
                    break;
                case Surface.ROTATION_90:
                    nAngle = 180;
                    break;
                case Surface.ROTATION_180:
                    nAngle = 90;
                    break;
                case Surface.ROTATION_270:
                    nAngle = 0;
                    break;
            }
            Log.d(m_sLog, "205: getCamOrientation b270, Inp=" + i_nRotation + ", Out=" + nAngle  );
            return nAngle;
        }

        switch (i_nRotation) {
            case Surface.ROTATION_0:
                nAngle = 90;
                break;
            case Surface.ROTATION_90:
                nAngle = 0;
                break;
            case Surface.ROTATION_180:
                nAngle = 270;
                break;
            case Surface.ROTATION_270:
                nAngle = 180;
                break;
        }
        Log.d(m_sLog, "224: getCamOrientation b0, Inp=" + i_nRotation + ", Out=" + nAngle  );
        return nAngle;
    }
    //===========================================
    public boolean getCamVideoSizes(){

        if(m_CamChars==null) return false;;
        StreamConfigurationMap obMap = m_CamChars.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP );
        if(obMap==null) return false;
        // MediaRecorder sizes feed getSizeForVideo and SurfaceTexture sizes feed
        // getSizeForPreview. Either array can be null if the map lists nothing for that class, and
        // the pickers then return m_szCam0.
        m_aszVideoSizes = obMap.getOutputSizes(MediaRecorder.class);
        m_aszPreviewSizes = obMap.getOutputSizes(SurfaceTexture.class);
        return true;
    }
    //===============================================================
    public Size getSizeForPreview(int i_nWmin, int i_nWmax ) {
        if(m_aszPreviewSizes==null) return  m_szCam0;
        // Among sizes inside the inclusive width window, the one nearest square is taken.
        Size szPrev = getAllowedCameraSize( i_nWmin,  i_nWmax, m_aszPreviewSizes,  "Preview Size");

        return szPrev;
    }
    //===============================================================
    public Size getAllowedCameraSize(  int i_nWmin, int i_nWmax, Size[] i_aszCamera, String i_sSizeName){

        if(i_aszCamera==null) return  m_szCam0;

        int nSizes = i_aszCamera.length;
        if(nSizes<2) return m_szCam0;

        Log.d(m_sLog,"136: " + i_sSizeName + ", getAllowedCameraSize, N=" + nSizes );

        int [] anWcam = new int[nSizes]; /* 2 and more*/
        int niSet=0, ns;

        for(ns=0; ns<nSizes; ns++){
            int nSW1 = i_aszCamera[ns].getWidth();
            int nSH1 = i_aszCamera[ns].getHeight();

            if(nSW1 >= i_nWmin && nSW1 <= i_nWmax){
                anWcam[niSet] = ns;
                niSet++;
            }
        }
        if(niSet<2) return m_szCam0; /* no allowed sizes */

        int np, niCam;
        float rProp, rPropMin;
        int nPmin, nPmax, nSW1, nSH1; /* aspect*/
        niCam=0;
        rPropMin = 1000.0F;
        for(np=0; np<niSet; np++){
            ns = anWcam[np];
            nSW1 = i_aszCamera[ns].getWidth();
            nSH1 = i_aszCamera[ns].getHeight();

            nPmax = Math.max( nSW1, nSH1);
            nPmin = Math.min(nSW1, nSH1);

            if(nPmin<1) continue;
            rProp = (float)nPmax/(float)nPmin;

            // Keeps the smallest long/short ratio, i.e. the size nearest square, and the earliest
            // of equal ratios stays. Example: 1280x720 gives 1.778 and 640x480 gives 1.333, so
            // 640x480 wins.
            if( rPropMin <=  rProp) continue;
            rPropMin = rProp;
            niCam = ns;
        }

        int nSW2 = i_aszCamera[niCam].getWidth();
        int nSH2 = i_aszCamera[niCam].getHeight();

        Size szDimension = i_aszCamera[niCam];
        Log.d(m_sLog,"173: Index of Camera Size = "+ niCam + ", nW=" + nSW2 + ", nH="+nSH2);
        return  szDimension;
    }
    //===============================================================
    public Size getSizeForVideo(int i_nWmin, int i_nWmax )
    {
        // Null until getCamVideoSizes has run with valid characteristics.
        if(m_aszVideoSizes==null) return  m_szCam0;
        Size szVideo = getAllowedCameraSize( i_nWmin,  i_nWmax, m_aszVideoSizes, "Video Size");
        return szVideo;
    }
    //=================================================================================
    public Size  getFrameSize(  int i_nWmin, int i_nWmax, float i_rAspectMin, float i_rAspectMax, Size[] i_aszCamera){

        if(i_aszCamera==null) return  m_szCam0;

        int nSizes = i_aszCamera.length;
        if(nSizes<2) return m_szCam0;

        int [] anWcam = new int[nSizes]; /* 2 and more*/
        int niSet=0, ns;

        int nSW1, nSH1, nCmin, nCmax;
        float rAspect;

        for(ns=0; ns<nSizes; ns++){
            nSW1 = i_aszCamera[ns].getWidth();
            nSH1 = i_aszCamera[ns].getHeight();
            nCmin = Math.min(nSW1, nSH1);
            nCmax = Math.max(nSW1, nSH1);

            // Longer side over shorter side, so the ratio bounds apply the same way to portrait
            // and landscape sizes.
            rAspect = (float)(nCmax)/(float)(nCmin);

            Log.d(m_sLog, "202: getAllowedCameraSize, ns=" + ns + ", CamW=" + nSW1 + ", CamH=" + nSH1+ ", R=" + rAspect );

            // Example with width 1000 to 2000 and ratio 1.7 to 1.8: 1920x1080 has ratio 1.778 and
            // passes, while 1440x1080 has 1.333 and is skipped.
            if(nSW1 < i_nWmin || nSW1 > i_nWmax) continue;
            if( rAspect < i_rAspectMin || rAspect > i_rAspectMax ) continue;

            // Stops at the first match, so array order decides among sizes that all qualify.
            niSet=ns;
            break;
        }
        int nCW1 = i_aszCamera[niSet].getWidth();
        int nCH1 = i_aszCamera[niSet].getHeight();
        Size szCamFrame = i_aszCamera[niSet];
        Log.d(m_sLog, "210: niSet="+ niSet + ", W=" + nCW1 + ", H=" + nCH1);
        return  szCamFrame;
    }

    //=========================================================================================
    public Size getSizeForImage( int i_nWmin, int i_nWmax, float i_rWHmin, float i_rWHmax ){

        if(m_aszImageSizes==null) return m_szCam0;

        // The ratio bounds are longer side over shorter side, despite the WH in their names.
        Size szFrame = getFrameSize( i_nWmin, i_nWmax,  i_rWHmin, i_rWHmax,  m_aszImageSizes);
        return  szFrame;
    }
    //=========================================================================================
    public Size getSizeForVideo( int i_nWmin, int i_nWmax, float i_rWHmin, float i_rWHmax ){

        if(m_aszVideoSizes==null) return m_szCam0;
        // Same rule as getSizeForImage, applied to the MediaRecorder sizes. This overload differs
        // from the width-only getSizeForVideo, which prefers the size nearest square.
        Size szFrame = getFrameSize( i_nWmin, i_nWmax,  i_rWHmin, i_rWHmax,  m_aszVideoSizes);
        return  szFrame;
    }
    //===========//===========//===========//===========//===========//===========//===========
}
