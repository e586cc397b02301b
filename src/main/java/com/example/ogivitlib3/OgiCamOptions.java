/*
 * Turns 0..100 slider positions into Camera2 capture-request settings for brightness, contrast,
 * exposure, sensitivity, focus, per-channel colour gain and white balance, and sends each change
 * as a repeating request. The caller first supplies the builder, session and characteristics
 * through the three setters. The range readers then take device limits from the characteristics,
 * and createTonemapChannels copies the builder's tone curve once. Most setters clamp their
 * position, store it, write keys on the shared builder and call applySettings. The stored
 * positions let resetPrevParams replay the last choices, and the colour and contrast setters share
 * stored gains so each keeps the other's effect.
 */
package com.example.ogivitlib3;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.RggbChannelVector;
import android.hardware.camera2.params.TonemapCurve;
import android.util.Log;
import android.util.Range;
import android.util.Rational;
import android.widget.SeekBar;

import java.util.stream.IntStream;

//=================================================================================================
//   Set Camera Request options: Brightness, Contrast, Focus, Exposure, Sensitive, Colors, WhiteBalance
//=================================================================================================

public class OgiCamOptions
{


//=================================================================================================
String              m_sLog = "VLG-camOpt";
/**
 * Created in the constructor; the white-balance gains are obtained through the static
 * EvWhiteBalance.setColorTemperature, not through this instance.
 */
EvWhiteBalance      m_VectWB=null;
/**
 * Session that receives each repeating request; applySettings does nothing while it is null.
 */
CameraCaptureSession m_CamCaptSes = null;
/**
 * Source of device limits; getFocusRange reads it without a null check, so it must be set before
 * that call.
 */
CameraCharacteristics m_CamCharact=null;
/**
 * Shared builder that every setter writes on; setters return early while it is null, though
 * brightness and white-balance positions are still stored.
 */
CaptureRequest.Builder   m_CaptReqBuild=null;


/**
 * Last slider positions, 0..100 for most controls; a negative argument to a setter replays the
 * stored one, and 50 is the centre default.
 */
public int             m_nBrightPos = 50,      // Position for remember current parameters for UI
                        m_nFocusPos=50,
                        m_nContrastPos=50,
                        m_nRedPos=50, m_nGreenPos=50, m_nBluePos=50,
                        m_nExpoPos = 50,
                        m_nSensPos = 50,
                        m_nAwbPos = 50;

       /**
        * Exposure-compensation index limits, replaced by CONTROL_AE_COMPENSATION_RANGE in
        * getBrightRange; -4..4 applies until then.
        */
       int              m_nBrightMin=-4, m_nBrightMax=4;
       /**
        * EV per compensation index from CONTROL_AE_COMPENSATION_STEP; here it only feeds the
        * logged step count.
        */
       float            m_rBrightStep = 0.5f;              // Camera brightness limits
       /**
        * Each entry holds interleaved (input, output) pairs copied once from the builder's curve;
        * the setters only read these and scale copies, so changes never compound.
        */
       float[][]        m_afChannels=null;              // [0] - Red, [1]-Green, [2]-Blue

       /**
        * Exposure time limits in nanoseconds, 0.1 ms to 100 ms until getExposureAndSensitiveRange
        * reads the sensor range.
        */
       long             m_nExpoMin = 100000L, m_nExpoMax = 100000000L;
       /**
        * ISO sensitivity limits used by setSensitivePos, replaced from
        * SENSOR_INFO_SENSITIVITY_RANGE.
        */
       int              m_nSensMin = 50, m_nSensMax = 1250;


       /**
        * Focus limits in diopters; getFocusRange sets them to 0 and the lens minimum focus
        * distance, falling back to m_rMinFocusCam when the key is absent.
        */
       float              m_rMinFocusCam = 10.0f,
                                m_rMinFocusDist = -20.0f, m_rMaxFocusDist=20.0f;        // Focus Limits


/**
 * When true, resetPrevParams replays the stored colour gains; both setBefore methods turn it on.
 */
public boolean          m_bColorFilterON = false;
/**
 * Per-channel gains 0..1, one per colour slider; they start at 1.0 so the curve is unchanged until
 * a colour is chosen.
 */
public float            m_fToneRed = 1.0f, m_fToneGreen=1.0f, m_fToneBlue=1.0f;       // Color filter parameters
/**
 * Starts at 1.0, so colour setters leave outputs unscaled until setContrastPos runs.
 */
public float            m_fContrast = 1.0f;             // last applied contrast factor, kept by the colour setters
/**
 * Last AWB mode constant chosen by setCameraWhiteBalance; positions outside its table keep this
 * value.
 */
public int              m_nAWB = 0;
/**
 * True only once createTonemapChannels finds a TONEMAP_CURVE on the builder; it gates the contrast
 * and colour sliders.
 */
public boolean          m_bIsToneMap = false;
/**
 * Checked by setExposurePos and setSensitivePos; getExposureAndSensitiveRange sets it true when a
 * sensitivity range is present.
 */
boolean                 m_bIsExposure = true;
/**
 * Gates the exposure and sensitivity sliders; setBeforePreview turns it on and
 * setBeforeCaptureImage turns it off.
 */
public boolean          m_bUseExpo = false;
  /**
   * getFocusRange sets it from the MANUAL_SENSOR capability; it gates the focus slider and
   * setFocusPos.
   */
  boolean               m_bIsFocusManual =false;        // default Auto-Focusing



//=================================================================================================
public OgiCamOptions()
{
    m_VectWB = new EvWhiteBalance();
}


//---------------------------------------------------------------------------------------
public void  setCaptureBuilder(CaptureRequest.Builder i_CaptReqBuild)
{
    // Must be set before any setter has an effect; createTonemapChannels and
    // getExposureAndSensitiveRange also read it.
    m_CaptReqBuild = i_CaptReqBuild;
}


//---------------------------------------------------------------------------------------
public void  setCaptureSession(CameraCaptureSession  i_CamCaptSes)
{
    // applySettings sends to whichever session was stored last, so it is replaced per capture
    // session.
    m_CamCaptSes = i_CamCaptSes;
}


//---------------------------------------------------------------------------------------
public void  SetCharacteristics(CameraCharacteristics i_Chr)
{
    // Call before getBrightRange, getExposureAndSensitiveRange and getFocusRange whenever the
    // camera changes.
    m_CamCharact = i_Chr;
}


//---------------------------------------------------------------------------------------
public void activateSeekBar(SeekBar i_Bar, String i_sBarLabel)
{

       // Each bar gets its own listener; its label picks the setter, and progress is forwarded
       // whether or not the change came from the user.
       i_Bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
       {
           @Override
           public void onProgressChanged(SeekBar i_seekBar, int i_nProgress, boolean i_bFromUser)
           {
                // Labels must match exactly; unknown labels fall to default and are ignored.
                // Brightness and AWB are always forwarded, the rest only when their capability
                // flag is set.
                switch (i_sBarLabel)
                {
                    case "BRIGHT":
                        setBrightnessPos(i_nProgress);
                        break;

                    case "CONTRAST":
                        if (m_bIsToneMap==true)  setContrastPos(i_nProgress);
                        break;

                    case "EXPOSURE":
                    {  if (m_bUseExpo==true)   setExposurePos(i_nProgress);  }
                        break;

                    case "SENSITIV":
                    {  if (m_bUseExpo==true)   setSensitivePos(i_nProgress);  }
                        break;

                    case "FOCUS":
                    {  if (m_bIsFocusManual==true)  setFocusPos(i_nProgress);   }
                        break;

                    case "TONE_RED":
                        if (m_bIsToneMap==true)
                        {  setColorPos(i_nProgress, "RED");    }
                        break;

                    case "TONE_GREEN":
                        if (m_bIsToneMap==true)
                        {   setColorPos(i_nProgress, "GREEN");     }
                        break;

                    case "TONE_BLUE":
                        if (m_bIsToneMap==true)
                        {   setColorPos(i_nProgress, "BLUE");     }
                        break;

                    case "AWB":
                        // The AWB bar drives colour-correction gains through
                        // setWhiteBalanceVector, not the mode table in setCameraWhiteBalance.
                        setWhiteBalanceVector(i_nProgress);
                        break;

                    default: break;
                }
           }

           @Override
           public void onStartTrackingTouch(SeekBar i_seekBar)   {   }

           @Override
           public void onStopTrackingTouch(SeekBar i_seekBar)   {  }
       });
 }


//=================================================================================================
// Should be executed every time when curent camera is changed !!!
//=================================================================================================
public void getBrightRange()
{
//---------------------------------------------------------------------------------------
    if (m_CamCharact==null)
    {
        // Returning here also skips getFocusRange, so focus limits are only read when
        // characteristics are present.
        Log.e(m_sLog, "157: getBrightRange - m_CamCharact=null");
        return;
    }

//---- Get Brightness Step ---------------------
    Rational cStep = m_CamCharact.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP);
    if (cStep != null)
    {
        // The Rational step becomes a float, for example 1/3 gives about 0.333.
        m_rBrightStep = (float) cStep.doubleValue();
        Log.d(m_sLog, "170: getBrightRange m_rCompStep=" + m_rBrightStep);
    }

//---- Get Brightness Range ---------------------
    Range<Integer> arComp = m_CamCharact.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);
    if (arComp != null)
    {
        m_nBrightMin = arComp.getLower();
        m_nBrightMax = arComp.getUpper();
        // For a range -12..12 with step 1/3: 24 / 0.3333 + 0.5 = 72.5, truncated to 72 steps; the
        // value is only logged.
        int nNumSteps = (int)((m_nBrightMax - m_nBrightMin)/m_rBrightStep + 0.5);
        Log.d(m_sLog, "179: getBrightRange m_rCompMin=" + m_nBrightMin+", Max="+m_nBrightMax+", Steps="+nNumSteps);
    }

//---- Get Focus Minimum ---------------------
    getFocusRange();
 }


//---------------------------------------------------------------------------------------
public void  createTonemapChannels()
{
    // Requires the builder, since the default curve is taken from its current request values.
    if (m_CaptReqBuild==null)
    {
        Log.e(m_sLog, "184: createTonemapChannels - m_CaptReqBuild=null");
        return;
    }

    // A builder whose template carries no tone curve leaves tone mapping off, which disables the
    // contrast and colour sliders.
    TonemapCurve  obTC = m_CaptReqBuild.get(CaptureRequest.TONEMAP_CURVE);
    if (obTC == null)
    {   m_bIsToneMap = false;
        return;
    }

    // Once copied, later calls keep the first copy, so curves from later builders are not reread.
    if ( m_afChannels != null)
    {   m_bIsToneMap = true;
        return;
    }

//---- Create ToneMap Channels first time ONLY ---------------------------------
    m_afChannels = new float[3][];
    // CHANNEL_RED to CHANNEL_BLUE run 0 to 2, so the channel constant is used directly as the
    // array index.
    for (int nCh=TonemapCurve.CHANNEL_RED; nCh<=TonemapCurve.CHANNEL_BLUE; nCh++)
    {
        // Two floats per point, input then output, as copyColorCurve writes them.
        float[] arPoint = new float[obTC.getPointCount(nCh)*2];
        obTC.copyColorCurve(nCh, arPoint, 0);
        m_afChannels[nCh] = arPoint;
    }

    m_bIsToneMap = true;
}



//=================================================================================================
// Should be executed every time when curent camera is changed !!!
//=================================================================================================
 public void getExposureAndSensitiveRange()
 {
  if (m_CamCharact==null)
  {
      Log.e(m_sLog, "229: getExposureAndSensitiveRange - m_CamCharact=null");
      return;
  }
  if (m_CaptReqBuild==null)
  {
      Log.e(m_sLog, "235: getExposureAndSensitiveRange - m_CaptReqBuild=null");
      return;
  }

//---------------------------------------------------------------------------------------
  m_CaptReqBuild.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);
  Range<Integer> arSens = m_CamCharact.get(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE);

  // Without a sensitivity range the default limits stay and m_bIsExposure is left unchanged.
  if (arSens==null)
  {
      Log.d(m_sLog, "242: Sensitivity&Exposure options do not present.");
      return;
  }
  m_bIsExposure = true;

//--- Set Sensitive Limits -----------------------
  int   nMax = arSens.getUpper(), nMin = arSens.getLower();
  m_nSensMin = nMin;
  m_nSensMax = nMax;

//--- Set Exposure Limits -----------------------
   Range<Long> arExp = m_CamCharact.get(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE);
   // Replaces the nanosecond limits that setExposurePos maps onto.
   long nExpMax = arExp.getUpper(), nExpMin = arExp.getLower();
   m_nExpoMin = nExpMin;
   m_nExpoMax = nExpMax;

   Long lnFrame = m_CamCharact.get(CameraCharacteristics.SENSOR_INFO_MAX_FRAME_DURATION);
   long nMaxFrame = lnFrame;

   return;
}


//---------------------------------------------------------------------------------------
// Should be executed every time when curent camera is changed !!!
public void getFocusRange()
{
    // The capability list decides whether manual focus is allowed; the result gates setFocusPos
    // and the focus slider.
    int[] arrCapa = m_CamCharact.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES);

    // capability 1 == manual sensor control
    m_bIsFocusManual = IntStream.of(arrCapa).anyMatch(x -> x == CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_MANUAL_SENSOR);
    Log.d(m_sLog, "279: getFocusRange - Manual Focus Supported="+m_bIsFocusManual);

    // The value is in diopters, and fixed-focus lenses report 0. In that case both limits become 0
    // and every slider position gives distance 0. A value of 10 gives the lens's range, 0 to 10.
    // The key is optional; a camera without it keeps the default.
    Float obCamFocus = m_CamCharact.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE);
    float fCamFocus = (obCamFocus != null) ? obCamFocus : m_rMinFocusCam;
    m_rMinFocusCam = fCamFocus;
    m_rMinFocusDist =  0.0f;
    m_rMaxFocusDist =  fCamFocus*1.0f;
    Log.d(m_sLog, "284: CamFocus="+m_rMinFocusCam+", MinFocalDistance="+m_rMinFocusDist+", MaxFocusDist="+m_rMaxFocusDist);


    float [] arFocalLength = m_CamCharact.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS);
    for(int nf=0, nLens=arFocalLength.length; nf<nLens; nf++)
    {
        float fLen = arFocalLength[nf];
   }
 }


//=================================================================================================
public void applySettings()
{
    // Builder changes already made stay on the builder and take effect on the next successful
    // call.
    if (m_CamCaptSes==null)
    {
        Log.e(m_sLog, "299: applySettings - m_CamCaptSes = null ");
        return;
    }

//------------------------------------------------------------------------------------
    try
    {
      // Replaces the previous repeating request with one built from the builder's current values;
      // no callback or handler is passed.
      m_CamCaptSes.setRepeatingRequest(m_CaptReqBuild.build(), null, null);
      return;
    }
    catch (IllegalArgumentException EX)
    {   Log.e(m_sLog, "310: IllegalArgumentException, EX=" + EX.getMessage());
        EX.printStackTrace();
    }
    catch (Exception ex)
    {
        // Any failure is logged and swallowed, so callers get no signal and the builder keeps its
        // new values.
        Log.e(m_sLog, "315: applySettings failed, EX=" + ex.getMessage());
        ex.printStackTrace();
    }
}


//=================================================================================================
//------ Set Brigntness ------------------------------------------------------
// i_nValue - range 0...100% -- min...max, negative value restores previous position
//------------------------------------------------------------------------------------
public void setBrightnessPos(int i_nValue)
{
//------------------------------------------------------------------------------------
    int nValue = (i_nValue<0) ? m_nBrightPos : Math.max(Math.min(i_nValue, 100), 0);
    m_nBrightPos = nValue;              // kept without a builder: the preview applies it once configured
    if (m_CaptReqBuild==null)   return;

    // Linear map over the compensation range, truncated toward zero: with -4..4, position 50 gives
    // 0, 75 gives 2 and 10 gives -3.2, which becomes -3.
    int nBright = (int)(m_nBrightMin + (m_nBrightMax-m_nBrightMin)*(nValue*0.01f));
    // AE is switched on and unlocked so the compensation takes effect; this also replaces manual
    // exposure set by setExposurePos.
    m_CaptReqBuild.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
    m_CaptReqBuild.set(CaptureRequest.CONTROL_AE_LOCK, false);
    m_CaptReqBuild.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, nBright);

    applySettings();
 }


//=================================================================================================
//------ Set Contrast ------------------------------------------------------
// i_nValue - range 0...100% -- min...max, negative value restores previous position
//------------------------------------------------------------------------------------
public void setContrastPos(int i_nValue)
{
    if (m_CaptReqBuild==null)   return;
    if (m_bIsToneMap==false) return;

//------------------------------------------------------------------------------------
//---- Get Default values if need -------------------------
    int nValue = Math.max(Math.min(i_nValue, 100), 0);
    if (i_nValue < 0) nValue = m_nContrastPos;

    // Without copied channels only the log below runs and the stored position is left unchanged.
    if ( (m_afChannels != null) && (m_bIsToneMap == true))
    {
        // Maps 0..100 to a factor of 0.2..1.0 (0 gives 0.2, 50 gives 0.6, 100 gives 1.0). It
        // multiplies the outputs in the saved arrays (the second value of each pair), with each
        // channel's colour gain.
        float  fFactor = 0.2f + nValue*0.01f*0.8f;           // can be == 1.0f
        float[][] afNewVal = new float[3][];
        float[] afGain = {m_fToneRed, m_fToneGreen, m_fToneBlue};
        // Stored before the curve is built so the colour setters later reuse the same factor.
        m_fContrast = fFactor;

        for(int nCh=TonemapCurve.CHANNEL_RED; nCh<=TonemapCurve.CHANNEL_BLUE; nCh++)
        {
            // The copy keeps the original curve untouched, so repeated calls do not compound.
            float[] arChan = new float[ m_afChannels[nCh].length];
            System.arraycopy(m_afChannels[nCh], 0, arChan, 0, arChan.length);

            // Only odd indices, the outputs, are scaled: output 0.8 at position 50 (factor 0.6)
            // with red gain 0.5 becomes 0.8 * 0.3 = 0.24.
            for(int ni=1;  ni<arChan.length;  ni+=2)
            {   arChan[ni] *= fFactor*afGain[nCh];   }
            afNewVal[nCh] = arChan;
        }

        TonemapCurve  obTC = new TonemapCurve(afNewVal[0], afNewVal[1], afNewVal[2]);

        // The curve is only used by the camera in CONTRAST_CURVE tonemap mode, so the mode is set
        // with it.
        m_CaptReqBuild.set(CaptureRequest.TONEMAP_MODE, CaptureRequest.TONEMAP_MODE_CONTRAST_CURVE);
        m_CaptReqBuild.set(CaptureRequest.TONEMAP_CURVE, obTC);

        // The position is stored only after the curve is built, so an early return keeps the
        // previous one.
        m_nContrastPos = nValue;
        applySettings();
        return;
    }
    Log.d(m_sLog, "353: Contrast option does NOT present in this Camera ");
}


//=================================================================================================
//------ Set Exposure ------------------------------------------------------
// i_nValue - range 0...100% -- min...max
//------------------------------------------------------------------------------------
public void setExposurePos(int i_nValue)
{
    if (m_CaptReqBuild==null)   return;

    // A zero minimum would make the logarithmic map below divide by zero, so such limits are
    // refused.
    if ( (m_bIsExposure==false) || (m_nExpoMin<1) ) return;

//------------------------------------------------------------------------------------
    int nValue = (i_nValue<0) ? m_nExpoPos : Math.max(Math.min(i_nValue, 100), 0);

    // The map starts at four times the sensor minimum.
    long nMinVal = m_nExpoMin*4;

    // A logarithmic map over nMinVal..max: with the defaults, nMinVal 400000 and ratio 250 give rK
    // about 0.024; position 0 gives (long)2.5 = 2, so 800000 ns; position 50 gives rVal about
    // 15.8, so 17 * 400000 = 6800000 ns.
    double  rK = 0.01*(Math.log10((double)m_nExpoMax/(double)nMinVal));
    double  rVal = Math.pow(10.0, nValue*rK);
    long  nExpo = (nMinVal * (long)(1.5 + rVal));

    m_nExpoPos = nValue;
    // AE is turned off so the sensor uses this exposure time, and the compensation is zeroed.
    m_CaptReqBuild.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_OFF);
    m_CaptReqBuild.set(CaptureRequest.SENSOR_EXPOSURE_TIME, nExpo);
    m_CaptReqBuild.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, 0);

    applySettings();
}


 //=================================================================================================
 //------ Set Sensitive Level ------------------------------------------------------
 // i_nValue - range 0...100% -- min...max
 //------------------------------------------------------------------------------------
 public void setSensitivePos(int i_nValue)
 {
     if (m_CaptReqBuild==null)   return;

     if (m_bIsExposure==false) return;

//------------------------------------------------------------------------------------
     int nValue = (i_nValue<0) ? m_nSensPos : Math.max(Math.min(i_nValue, 100), 0);

     // A zero minimum would make the logarithmic map divide by zero.
     if (m_nSensMin < 1) return;
     int nMinVal = m_nSensMin*2;
     double  rK = 0.01*(Math.log10((double)m_nSensMax/(double)nMinVal));
     double  rVal = Math.pow(10.0, nValue*rK);

     // The cast applies before the multiplication, so results are multiples of nMinVal: with
     // defaults 50..1250, nMinVal is 100, position 0 gives 200 and position 50 gives (int)5.04 *
     // 100 = 500.
     int nSens = (int)(1.5 + rVal)*nMinVal;

     // AE is switched off so the manual sensitivity is used.
     m_CaptReqBuild.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_OFF);
     m_CaptReqBuild.set(CaptureRequest.SENSOR_SENSITIVITY, nSens);
     m_CaptReqBuild.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, 0);

     m_nSensPos = nValue;
     applySettings();
}


//=================================================================================================
//------ Set Focus ------------------------------------------------------
// i_nValue - range 0...100% -- min...max  Focus
//------------------------------------------------------------------------------------
public void setFocusPos(int i_nValue)
{
    if (m_CaptReqBuild==null)   return;

    if (m_bIsFocusManual==false) return;

//------------------------------------------------------------------------------------
//---- Get Default values if need -------------------------
    int nValue =  (i_nValue<0) ? m_nFocusPos : Math.max(Math.min(i_nValue, 100), 0);
    // Linear map over the focus range. With 0..10, position 50 gives 5.
    float  rDist = m_rMinFocusDist + (m_rMaxFocusDist-m_rMinFocusDist)*(nValue*0.01f);

    Log.d(m_sLog, "458: setFocust Pos="+i_nValue+", Dist="+rDist+", Min="+m_rMinFocusDist+", Max="+m_rMaxFocusDist);

    // Autofocus is switched off so LENS_FOCUS_DISTANCE is applied.
    m_CaptReqBuild.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF);
    m_CaptReqBuild.set(CaptureRequest.LENS_FOCUS_DISTANCE, rDist);

    m_nFocusPos = nValue;
    applySettings();
}


//=================================================================================================
//------ Set Concrete Color Gain ------------------------------------------------------
// i_nValue - range 0...100% -- min...max
// Android Tone Mapping Curve range [0.0 ... 1.0]
//------------------------------------------------------------------------------------
public void setColorPos(int i_nValue, String i_sColorName)
{
    if (m_CaptReqBuild==null)   return;

//------------------------------------------------------------------------------------
    int nValue = Math.max(Math.min(i_nValue, 100), 0);
    // A negative value replays the stored position of the named channel; any name other than GREEN
    // or BLUE uses red's.
    if (i_nValue < 0)
    {
        nValue = m_nRedPos;
        if ("GREEN".equals(i_sColorName)) nValue = m_nGreenPos;
        else if ("BLUE".equals(i_sColorName)) nValue = m_nBluePos;
    }

    // Unlike setContrastPos, m_bIsToneMap is not checked first; both conditions are checked here
    // instead.
    if ( (m_afChannels != null) && (m_bIsToneMap==true))
    {
        // Gain is position / 100, so 0 gives 0.0, 50 gives 0.5 and 100 gives 1.0. The other two
        // channels reuse their stored gains, so earlier colour choices persist. Only the outputs
        // (odd indices) are scaled, with the contrast factor.
        float  fNew = nValue*0.01f*1.0f + 0.0f;

//---- Clone default arrays for changing with applying factor -----------------------
        float   afCloneRed[] = new float [ m_afChannels[0].length];
        System.arraycopy(m_afChannels[0], 0, afCloneRed, 0, afCloneRed.length);
        float   afCloneGreen[] = new float [ m_afChannels[1].length];
        System.arraycopy(m_afChannels[1], 0, afCloneGreen, 0, afCloneGreen.length);
        float   afCloneBlue[] = new float [ m_afChannels[2].length];
        System.arraycopy(m_afChannels[2], 0, afCloneBlue, 0, afCloneBlue.length);

        // Any other name leaves all three copies unscaled, so the original curve is sent without
        // gains or contrast.
        switch (i_sColorName)
        {
            case "RED":
            {
                // Red at position 40 gives gain 0.4; with contrast 0.6 an output of 1.0 becomes
                // 0.24.
                for(int ni=1;  ni<afCloneRed.length; ni+=2)   { afCloneRed[ni] *= fNew*m_fContrast;  }
                for(int ni=1;  ni<afCloneGreen.length; ni+=2)   { afCloneGreen[ni] *= m_fToneGreen*m_fContrast;  }
                for(int ni=1;  ni<afCloneBlue.length; ni+=2)   { afCloneBlue[ni] *= m_fToneBlue*m_fContrast;  }
                // Stored after scaling, so the next change of another channel reuses this gain.
                m_fToneRed = fNew;
                m_nRedPos = nValue;
            }
            break;

            case "GREEN":
            {
                for(int ni=1;  ni<afCloneRed.length; ni+=2)   { afCloneRed[ni] *= m_fToneRed*m_fContrast;  }
                for(int ni=1;  ni<afCloneGreen.length; ni+=2)   { afCloneGreen[ni] *= fNew*m_fContrast;  }
                for(int ni=1;  ni<afCloneBlue.length; ni+=2)   { afCloneBlue[ni] *= m_fToneBlue*m_fContrast;  }
                m_fToneGreen = fNew;
                m_nGreenPos = nValue;
            }
            break;

            case "BLUE":
            {
                for(int ni=1;  ni<afCloneRed.length; ni+=2)   { afCloneRed[ni] *= m_fToneRed*m_fContrast;  }
                for(int ni=1;  ni<afCloneGreen.length; ni+=2)   { afCloneGreen[ni] *= m_fToneGreen*m_fContrast;  }
                for(int ni=1;  ni<afCloneBlue.length; ni+=2)   { afCloneBlue[ni] *= fNew*m_fContrast;  }
                m_fToneBlue = fNew;
                m_nBluePos = nValue;
            }
            break;

            default: break;
        }

        TonemapCurve  obTC = new TonemapCurve(afCloneRed, afCloneGreen, afCloneBlue);

        // A colour change switches AE back on, unlocks it and sets the compensation of the
        // brightness position. This replaces any manual exposure or sensitivity set before.
        m_CaptReqBuild.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
        // Uses the same compensation formula as setBrightnessPos, from the stored brightness
        // position.
        m_CaptReqBuild.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, (int)(m_nBrightMin + (m_nBrightMax-m_nBrightMin)*(m_nBrightPos*0.01f)));
        m_CaptReqBuild.set(CaptureRequest.TONEMAP_MODE, CaptureRequest.TONEMAP_MODE_CONTRAST_CURVE);
        m_CaptReqBuild.set(CaptureRequest.TONEMAP_CURVE, obTC);
        m_CaptReqBuild.set(CaptureRequest.CONTROL_AE_LOCK, false);

        applySettings();
        return;
    }

    Log.d(m_sLog, "480: Contrast option does not present");
}


//=================================================================================================
//------ Set ALL Colors Gain at once ------------------------------------------------------
// i_nValue - range 0...100% -- min...max for Red, Green, Blue
//------------------------------------------------------------------------------------
public void setAllColors(int i_nRed, int i_nGreen, int i_nBlue)
{
    if (m_CaptReqBuild==null)   return;

//------------------------------------------------------------------------------------
    float  fMinVal = 0.0f, fMaxVal=1.0f;

    if ( (m_afChannels != null) && (m_bIsToneMap==true))
    {
        // Each position is clamped on its own; here a negative value becomes 0 and does not replay
        // the stored one.
        int nRed = Math.max(Math.min(i_nRed, 100), 0);
        // With limits 0..1 the gain is position / 100, for example 70 gives 0.7.
        float  fNewRed = fMinVal + (fMaxVal-fMinVal)*(nRed*0.01f);

        int nGreen = Math.max(Math.min(i_nGreen, 100), 0);
        float  fNewGreen = fMinVal + (fMaxVal-fMinVal)*(nGreen*0.01f);

        int nBlue = Math.max(Math.min(i_nBlue, 100), 0);
        float  fNewBlue = fMinVal + (fMaxVal-fMinVal)*(nBlue*0.01f);

//---- Clone default arrays for changing with applying factor -----------------------
        float   afCloneRed[] = new float [ m_afChannels[0].length];
        System.arraycopy(m_afChannels[0], 0, afCloneRed, 0, afCloneRed.length);
        float   afCloneGreen[] = new float [ m_afChannels[1].length];
        System.arraycopy(m_afChannels[1], 0, afCloneGreen, 0, afCloneGreen.length);
        float   afCloneBlue[] = new float [ m_afChannels[2].length];
        System.arraycopy(m_afChannels[2], 0, afCloneBlue, 0, afCloneBlue.length);

        // Outputs are scaled by the new gain and the stored contrast factor; the copies keep the
        // originals unchanged.
        for(int ni=1;  ni<afCloneRed.length; ni+=2)   { afCloneRed[ni] *= fNewRed*m_fContrast;  }
        for(int ni=1;  ni<afCloneGreen.length; ni+=2)   { afCloneGreen[ni] *= fNewGreen*m_fContrast;  }
        for(int ni=1;  ni<afCloneBlue.length; ni+=2)   { afCloneBlue[ni] *= fNewBlue*m_fContrast;  }

        // Positions and gains are stored together so restorePrevColors and the single-colour
        // setter stay consistent.
        m_nRedPos = nRed;
        m_nGreenPos = nGreen;
        m_nBluePos = nBlue;

        m_fToneRed= fNewRed;
        m_fToneGreen= fNewGreen;
        m_fToneBlue= fNewBlue;

        TonemapCurve  obTC = new TonemapCurve(afCloneRed, afCloneGreen, afCloneBlue);

        // As in setColorPos, AE is switched on and the brightness compensation is reapplied with
        // the new curve.
        m_CaptReqBuild.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
        m_CaptReqBuild.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, (int)(m_nBrightMin + (m_nBrightMax-m_nBrightMin)*(m_nBrightPos*0.01f)));
        m_CaptReqBuild.set(CaptureRequest.TONEMAP_MODE, CaptureRequest.TONEMAP_MODE_CONTRAST_CURVE);
        m_CaptReqBuild.set(CaptureRequest.TONEMAP_CURVE, obTC);
        m_CaptReqBuild.set(CaptureRequest.CONTROL_AE_LOCK, false);

        applySettings();
        return;
    }

    Log.d(m_sLog, "581: Contrast option does NOT present");
}


//=================================================================================================
public void  restorePrevColors()
{
    // The stored positions are already clamped, so this replays the exact gains with the current
    // contrast factor.
    setAllColors(m_nRedPos, m_nGreenPos, m_nBluePos);
}


//=================================================================================================
public void resetPrevParams()
{
//---------------------------------------------------------------------------------------
    if (m_CaptReqBuild==null)
    {
        // Without a builder nothing is replayed, including the stored focus, brightness and
        // contrast.
        Log.e(m_sLog, "649: resetPrevParams - m_CaptReqBuild=null");
        return;
    }

//------- Reset All below parameters per Capture Session -------------------------------
    m_CaptReqBuild.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, 1);
    m_CaptReqBuild.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);
    // Colours are replayed first; setContrastPos then rebuilds the curve with the same stored
    // gains, so the final curve matches.
    if (m_bColorFilterON == true)   restorePrevColors();

    // Each -1 call replays its stored position, runs its own capability checks and calls
    // applySettings, so several repeating requests are sent in a row.
    setFocusPos(-1);           // Restore to previous param
    setBrightnessPos(-1);
    setContrastPos(-1);

    // Runs last, so AWB off and the colour-correction gains for the stored position end up in the
    // final request.
    setWhiteBalanceVector(m_nAwbPos);
}


//=================================================================================================
public void setBeforeCaptureImage()
{
    // Disables the exposure and sensitivity sliders; colour replay stays on.
    m_bUseExpo = false;
    m_bColorFilterON = true;
 }


//=================================================================================================
public void setBeforePreview()
{
    // Enables the exposure and sensitivity sliders, and colour replay.
    m_bUseExpo = true;
    m_bColorFilterON = true;
}



 //=================================================================================================
//----- Set White Balance according to the position of SeekBar from 0 to 80 in steps of 10 ---------
//-- Balance Index == 0 ... 8 --
//
 public void setCameraWhiteBalance(int i_nBarPos)
 {
//-----------------------------------------------------------------------------------------------
     int nAWB = m_nAWB;         // previous

     // A negative position replays the stored one.
     if (i_nBarPos <0)
     {
         i_nBarPos = m_nAwbPos;
     }

     // Only exact multiples of 10 from 0 to 80 match; any other position keeps the previous mode
     // but is still stored.
     switch(i_nBarPos)
     {
         case 0: {  nAWB = CaptureRequest.CONTROL_AWB_MODE_OFF;       }  break;
         case 10:{  nAWB = CaptureRequest.CONTROL_AWB_MODE_AUTO;          }  break;
         case 20:{  nAWB = CaptureRequest.CONTROL_AWB_MODE_INCANDESCENT;      }  break;
         case 30:{  nAWB = CaptureRequest.CONTROL_AWB_MODE_FLUORESCENT;         }  break;
         case 40:{  nAWB = CaptureRequest.CONTROL_AWB_MODE_WARM_FLUORESCENT;         }  break;

         case 50:{  nAWB = CaptureRequest.CONTROL_AWB_MODE_DAYLIGHT; }  break;
         case 60:{  nAWB = CaptureRequest.CONTROL_AWB_MODE_CLOUDY_DAYLIGHT; }  break;
         case 70:{  nAWB = CaptureRequest.CONTROL_AWB_MODE_TWILIGHT;           }  break;
         case 80:{  nAWB = CaptureRequest.CONTROL_AWB_MODE_SHADE;    }  break;

         default:   break;
     }

     // Mode and position are stored even without a builder, so a later replay uses them.
     m_nAWB = nAWB;
     m_nAwbPos = i_nBarPos;

     if (m_CaptReqBuild != null)
     {   m_CaptReqBuild.set(CaptureRequest.CONTROL_AWB_MODE, nAWB);
     }
     applySettings();
 }


//=================================================================================================
public void   setWhiteBalanceVector(int i_nPos)
{
    // This position is shared with setCameraWhiteBalance; resetPrevParams replays it through this
    // method. It is kept without a builder too: the preview applies it once configured.
    m_nAwbPos = i_nPos;
    if (m_CaptReqBuild ==null)
    {
        Log.e(m_sLog, "754: Builder=null, Cannot set AWB");
        return;
    }

//--- Set Color Temperature ---------------------------------------------------------
    m_CaptReqBuild.set(CaptureRequest.CONTROL_AWB_MODE, CaptureRequest.CONTROL_AWB_MODE_OFF);

    // The TRANSFORM_MATRIX mode with AWB off makes the camera use the gains set below.
    m_CaptReqBuild.set(CaptureRequest.COLOR_CORRECTION_MODE, CaptureRequest.COLOR_CORRECTION_MODE_TRANSFORM_MATRIX);

    // The raw position is passed unchanged to the static EvWhiteBalance.setColorTemperature, which
    // returns the gains.
    RggbChannelVector  vRGGB = EvWhiteBalance.setColorTemperature(i_nPos);
    m_CaptReqBuild.set(CaptureRequest.COLOR_CORRECTION_GAINS, vRGGB);

    applySettings();
}


//=================================================================================================
}
