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

//==============================================================================
// Класс коррекции настроек камеры (ручная настройка параметров камеры)
//==============================================================================
public class VitCamCorrection {
    /**
     * Holds manual camera2 settings in a single request builder; every setter updates the builder
     * and then resends it as the repeating request.
     */
    String          m_sLog      = "VLG-camCorr";

    // контролируемые параметры
    EvWhiteBalance                  m_VectWB            = null;
    CameraCaptureSession            m_CamCaptureSessions= null;
    CameraCharacteristics           m_CamCharact        = null;
    CaptureRequest.Builder          m_CaptRequestBuilder= null;

    // управление яркостью
    double  m_rCompStep     = 1 * 0.5;  // шаг в EV
    /**
     * Filled from the camera's compensation range, in step units, by getCameraBrightRange.
     */
    int     m_nCompMin      = -4;       // минимальное EV
    int     m_nCompMax      = 4;        // максимальное EV
    public int     m_nBrightPos    = 50;       // текущее значение яркости, %

    // управление тоновой кривой (RGB)
    float[][]   m_afChannels        = null;
    boolean     m_bSeekBarCreated   = false;
    boolean     m_bToneMap          = false;

    // управление balance
    public String      m_sModeAWB          = "auto";   // тип авто-баланса

    // управление фокусом
    boolean     m_bIsFocusManual    = false;    // true если камера поддерживает ручное управление сенсором
    float       m_rMinFocusCam      = 10.0F;    // минимально достижимое фокусное расстояние камеры
    /**
     * Negative so that the negation in getFocusRange yields a positive distance.
     */
    float       m_rFocusMin         = -1;       // минимальное абсолютное расстояние, на которое задается фокус (тоже все в диоптриях)
    float       m_rFocusMax         = 2;        // плюс небольшая добавка
    float       m_rMinFocusDist     = -20.0F;   // минимальное Х-расстояние для устанавки фокуса
    float       m_rMaxFocusDist     = 20.0F;    // максимальное Х-расстояние для устанавки фокуса
    public int         m_nFocusPos         = 50;       // позиция фокуса - 0.5 дистанции (в процентах)

    // управление WB
    public int         m_nAwbPos           = 10;       // позиция баланса - слайдер
    public float       m_fToneRed          = 1.0F;     // коэф. усиления для красной компоненты
    public float       m_fToneGreen        = 1.0F;
    public float       m_fToneBlue         = 1.0F;
    public float       m_fContrast         = 1.0F;     // last applied contrast factor, kept by the color setters

    // управление экспозицией и чувствительностью
    long            m_nExpoMin          = 100000;   // минимум выдержки
    long            m_nExpoMax          = 100*1000*1000;
    int             m_nSensMin          = 50;
    int             m_nSensMax          = 1250;
    public int             m_nExpoPos          = 50;       // текущее значение выдержки, %
    public int             m_nSensPos          = 50;       // текущее значение чувствительности, %
    public int             m_nContrastPos      = 50;       // текущее значение контраста
    public int             m_nRedPos           = 50;       // текущие значения цветов фона, % (отобр. и в ползунках)
    public int             m_nGreenPos         = 50;
    public int             m_nBluePos          = 50;

    boolean     m_bIsExposure       = true;     // если это HW-камера и есть настройка выдержки/чувствительности
    public boolean     m_bUseExpo          = false;
    public boolean     m_bUseSens          = false;

    public VitCamCorrection() {
        m_VectWB            = new EvWhiteBalance();
    }

    // задать текущий объект управления камерой
    public void setCaptureBuilder(CaptureRequest.Builder i_CaptReqBuild) {
        m_CaptRequestBuilder= i_CaptReqBuild;
    }

    public void setCaptureSession(CameraCaptureSession i_CamCaptSes) {
        m_CamCaptureSessions= i_CamCaptSes;
    }

    // запоминание характеристик камеры
    public void SetCamCharacteristics(CameraCharacteristics i_Chr) {
        m_CamCharact        = i_Chr;
    }

    // запрос диапазона яркости камеры
    public void getCameraBrightRange() {
        if (m_CamCharact == null)
            return;
        Rational obCompensationStep = m_CamCharact.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP);
        if (obCompensationStep != null)
            m_rCompStep = obCompensationStep.doubleValue();

        Range<Integer> obCompRange  = m_CamCharact.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);
        if (obCompRange != null) {
            m_nCompMin  = obCompRange.getLower().intValue();
            m_nCompMax  = obCompRange.getUpper().intValue();
            // Used only for the log message below.
            int         nBrightSteps= (int)((m_nCompMax - m_nCompMin)/m_rCompStep + 0.5);
            Log.d(m_sLog, "091: getCameraRange m_rCompMin=" + m_nCompMin + ", CompMax=" + m_nCompMax + ", Step=" + m_rCompStep + ", Steps=" + nBrightSteps);
        }

        getFocusRange();
    }

    // применить новые настройки камеры
    public void applySettings() {
        // This is a no-op until both the session and the builder have been given.
        if (m_CamCaptureSessions == null)   return;
        if (m_CaptRequestBuilder == null) return;

        try {
            // Replaces the repeating request with a snapshot of the builder's current state, so
            // every setter must change the builder first. Exceptions are only printed, so callers
            // never learn that a request failed.
            m_CamCaptureSessions.setRepeatingRequest(m_CaptRequestBuilder.build(), null, null);
        }
        catch (IllegalArgumentException EX) {
            EX.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    // коллбэк любого ползунка настройки контраста. i_sLabel - тип ползунка, онозначает тип корр.
    public void activateSeekBar(SeekBar i_Bar, String i_sLabel) {
        i_Bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar i_seekBar, int i_nProgress, boolean i_bFromUser) {
                switch (i_sLabel) {
                    case "BRIGHT":      // обработчик яркости
                        setBrightnessPercent(i_nProgress);
                        break;

                    case "FOCUS":
                        setFocusPos(i_nProgress);
                        break;

                    case "AWB":         // баланс белого
                        setWhiteBalanceVector(i_nProgress);
                        break;

                    case "EXPOSURE":    // экспозиция
                        if (m_bUseExpo)
                            setExposurePos(i_nProgress);
                        break;

                    case "SENSITIV":    // чувствительность
                        if (m_bUseSens)
                            setSensitivePos(i_nProgress);
                        break;

                    case "CONTRAST":
                        if (m_bToneMap)
                            setContrastPercent(i_nProgress);
                        break;

                    case "TONE_RED":
                        if (m_bToneMap)
                            setColorPos(i_nProgress, "RED");
                        break;

                    case "TONE_GREEN":
                        if (m_bToneMap)
                            setColorPos(i_nProgress, "GREEN");
                        break;

                    case "TONE_BLUE":
                        if (m_bToneMap)
                            setColorPos(i_nProgress, "BLUE");
                        break;
                    default:
                        break;
                }
            }

            @Override   // обработчик нажатия на ползунок, не используется
            public void onStartTrackingTouch(SeekBar i_seekBar) {
            }

            @Override   // обработчик отпускания ползунка, не используется
            public void onStopTrackingTouch(SeekBar i_seekBar) {
            }
        });
    }

    // проверка на доступность настроечных каналов - короткий вызов
    public void createTonemapChannels() {
        if (m_CaptRequestBuilder == null) {
            Log.d(m_sLog, "164: TonemapChannels - m_CaptRequestBuilder = null ");
            return;
        }
        TonemapCurve            obTC = m_CaptRequestBuilder.get(CaptureRequest.TONEMAP_CURVE);
        // A builder without TONEMAP_CURVE turns contrast and color control off.
        if (obTC == null) {
            Log.d(m_sLog, "172: TonemapChannels  TonemapCurve = null ");
            m_bToneMap = false;
            return;
        }

        // The base curve is captured only once, from the first builder that has one. Later calls
        // just re-enable tonemapping, so every contrast and color change scales this original.
        if (m_afChannels != null) {
            m_bToneMap = true;
            return;
        }
        m_afChannels= new float[3][];

        for (int nChn = TonemapCurve.CHANNEL_RED; nChn <= TonemapCurve.CHANNEL_BLUE; nChn++) {
            // The curve is stored as interleaved (in, out) pairs, hence twice the point count.
            // CHANNEL_RED..CHANNEL_BLUE are used directly as indices 0..2.
            float[] arChan = new float[obTC.getPointCount(nChn)*2];
            obTC.copyColorCurve(nChn, arChan, 0);
            m_afChannels[nChn] = arChan;
        }

        m_bToneMap = true;
    }

    // чтение диапазона настройки фокуса
    // вычисляет минимальные/максимальные расстояния (с учетом вышеуст.коэф)
    public void getFocusRange() {
        // m_CamCharact must already be set; getCameraBrightRange checks this before calling here.
        int[]   modes = m_CamCharact.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES);
        m_bIsFocusManual    = IntStream.of(modes).anyMatch(x -> x == CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_MANUAL_SENSOR);

        // The key is optional; a camera without it keeps the default.
        Float   obMinFocus  = m_CamCharact.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE);
        m_rMinFocusCam      = (obMinFocus != null) ? obMinFocus : m_rMinFocusCam;

        // корректируем с учетом кэф на камеру - коэф. на глазок...
        // The coefficients scale the closest focus distance; in diopters they divide, so the range
        // stays within the lens's 0..m_rMinFocusCam. -1 and 2 on a camera value of 10 give 5..10.
        m_rMinFocusDist     = m_rMinFocusCam / m_rFocusMax;
        m_rMaxFocusDist     = -m_rMinFocusCam / m_rFocusMin;

        // если свойство m_rMinFocusCam - это по сути "фокусное" расстояние, камера не позволит это расстояние нарушить
        // но если камера позволит занести "дальний" фокус, тогда объект будет нем/четким - надо быть осторожным

        // min и max должны отличаться больше, чем на слайдер (иначе не умещается все в одну шкалу слайдера)
        m_rMaxFocusDist     = Math.max(m_rMinFocusDist + 0.2F, m_rMaxFocusDist);

        Log.d(m_sLog, "223: MinFocalDistance=" + m_rMinFocusDist + ", Max=" + m_rMaxFocusDist);

        float   arFocalLength[] = m_CamCharact.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS);
        int     nLens           = arFocalLength.length;
        for (int nf=0; nf<nLens; nf++) {
            float   rFocalLen   = arFocalLength[nf];
        }
    }

    // сделать  яркость камеры
    public void setBrightnessPercent(int i_nValue) {
        if (m_CaptRequestBuilder == null)   return;

        // A negative value reuses the last stored position; anything else is clamped to 0..100.
        int     nValue  = i_nValue;
        if (i_nValue < 0)
            nValue  = m_nBrightPos;
        else
            nValue  = Math.max(Math.min(i_nValue, 100), 0);
        m_nBrightPos = nValue;

        // The result is in compensation-step units, the same units as the camera's range, not EV.
        // The int cast truncates toward zero: on -4..4, 30% gives -4 + 8*0.3 = -1.6, which becomes
        // -1.
        int     nBright = (int)(m_nCompMin + (m_nCompMax - m_nCompMin)*(nValue*0.01F));

        m_CaptRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
        m_CaptRequestBuilder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, nBright);

        applySettings();
    }

    // задать контраст ползунка - открытый вызов по номеру
    public void setContrastPercent(int i_nValue) {
        if (m_CaptRequestBuilder == null)   return;

        // The value is clamped first; a negative input then reuses the stored contrast position.
        int         nValue      = Math.max(Math.min(i_nValue, 100), 0);
        if (i_nValue < 0)
            nValue  = m_nContrastPos;
        m_nContrastPos          = nValue;

        // Contrast needs the base curve captured by createTonemapChannels.
        if (m_afChannels == null || m_bToneMap == false) {
            Log.e(m_sLog, "280: Contrast and RGB options do NOT present in this Camera ");
            return;
        }

        // Maps 0..100 to a factor of 0.5..1.0 (50 gives 0.75). It is always applied to the saved
        // base curve, never to the current one, so repeated calls do not compound. It scales the
        // outputs (the second value of each (in, out) pair) with each channel's color gain.
        float   fCoeff  = nValue*0.01F*0.5F + 0.5F;    // контраст
        float[][] arNew = new float[3][];
        float[] arGain  = {m_fToneRed, m_fToneGreen, m_fToneBlue};
        m_fContrast     = fCoeff;

        for (int nCh = TonemapCurve.CHANNEL_RED; nCh <= TonemapCurve.CHANNEL_BLUE; nCh++) {
            float[]     arChan  = new float[m_afChannels[nCh].length];
            System.arraycopy(m_afChannels[nCh], 0, arChan, 0, arChan.length);
            for (int ni=1; ni<arChan.length; ni+=2)
                arChan[ni] *= fCoeff*arGain[nCh];
            arNew[nCh]  = arChan;
        }

        TonemapCurve    obTC= new TonemapCurve(arNew[0], arNew[1], arNew[2]);
        m_CaptRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
        m_CaptRequestBuilder.set(CaptureRequest.TONEMAP_MODE, CaptureRequest.TONEMAP_MODE_CONTRAST_CURVE);
        m_CaptRequestBuilder.set(CaptureRequest.TONEMAP_CURVE, obTC);

        applySettings();
    }

    // сделать фокус по номеру 0...100
    public void setFocusPos(int i_nValue) {
        if (m_CaptRequestBuilder== null) return;
        // The focus slider works only when the camera reports the MANUAL_SENSOR capability.
        if (m_bIsFocusManual == false) return;

        int     nValue  = i_nValue;
        if (i_nValue < 0)
            nValue      = m_nFocusPos;
        else
            nValue      = Math.max(Math.min(i_nValue, 100), 0);

        // Linear map from the slider to m_rMinFocusDist..m_rMaxFocusDist, in diopters.
        float   rDist   = m_rMinFocusDist + (m_rMaxFocusDist - m_rMinFocusDist)*(nValue*0.01F);

        Log.d(m_sLog, "316: setFocus  Pos=" + nValue + ", Dist=" + rDist + ", MinDist=" + m_rMinFocusDist + ", Max=" + m_rMaxFocusDist);
        // Autofocus must be off for LENS_FOCUS_DISTANCE to take effect. With a 5..10 range,
        // position 50 gives 7.5 diopters.
        m_CaptRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF);
        m_CaptRequestBuilder.set(CaptureRequest.LENS_FOCUS_DISTANCE, rDist);

        m_nFocusPos = nValue;

        applySettings();
    }

    // сброс сделанных настроек на дефолтные
    public void resetParams(boolean    i_bFocus,
                            boolean    i_bContrast) {
        // Passing -1 makes each setter resend its stored position rather than a new one.
        setBrightnessPercent(-1);
        if (i_bFocus== true)
            setFocusPos(-1);

        if (i_bContrast == true) {
            setContrastPercent(-1);
            setAllColors(m_nRedPos, m_nGreenPos, m_nBluePos);
        }
    }

    // установка параметров по рег. значениям
    public void setParams(int    i_nBright,
                          int    i_nFocus,
                          int    i_nContrast)
    {
        // A negative argument leaves that setting untouched, unlike resetParams.
        if (i_nBright >= 0)
            setBrightnessPercent(i_nBright);
        if (i_nFocus >= 0)
            setFocusPos(i_nFocus);
        if (i_nContrast >= 0)
            setContrastPercent(i_nContrast);
    }

    // установка ограничений на диапазон расстояний фокуса (для очков - существенно)
    public void setFocusRange(float i_rMinCoef,
                              float i_rMaxCoef) {
        // As in getFocusRange, the min coefficient is negated and both divide the closest focus
        // distance. Coefficients -1 and 2 on a camera value of 10 give 5..10.
        m_rMinFocusDist = m_rMinFocusCam / i_rMaxCoef;
        m_rMaxFocusDist = -m_rMinFocusCam / i_rMinCoef;

        // min и max должны отличаться больше, чем на слайдер (иначе не умещается все в одну шкалу слайдера)
        m_rMaxFocusDist = Math.max(m_rMinFocusDist + 0.2F, m_rMaxFocusDist);
    }

    // задание баланса по ползунку (положение ползунка, не коорд. вектора)
    public void setWhiteBalanceVector(int i_nPos) {
        Log.d(m_sLog, "369: AWB=" + i_nPos);

        if (m_CaptRequestBuilder == null) {
            Log.e(m_sLog, "371: Builder=null, Cannot set AWB");
            return;
        }

        int     nPos    = i_nPos;
        if (i_nPos < 0)
            nPos    = m_nAwbPos;

        // Auto white balance is switched off and the transform-matrix mode is selected so that the
        // manual COLOR_CORRECTION_GAINS apply. A negative position reuses the stored one without
        // clamping.
        m_CaptRequestBuilder.set(CaptureRequest.CONTROL_AWB_MODE, CaptureRequest.CONTROL_AWB_MODE_OFF);
        m_CaptRequestBuilder.set(CaptureRequest.COLOR_CORRECTION_MODE, CaptureRequest.COLOR_CORRECTION_MODE_TRANSFORM_MATRIX);

        RggbChannelVector   vRGGB   = m_VectWB.computeTemperature(nPos);
        m_CaptRequestBuilder.set(CaptureRequest.COLOR_CORRECTION_GAINS, vRGGB);
        m_nAwbPos   = nPos;

        applySettings();
    }

    // задание типа автобаланса
    public void setModeAWB(String i_sMode) {
        if (m_VectWB == null) return;
        m_VectWB.selectAWB(m_CaptRequestBuilder, i_sMode);
        m_sModeAWB  = i_sMode;

        applySettings();
    }

    // чтение параметров камеры по диапазонам экспозиции и чувствительности камеры
    public void getExposureAndSensitiveRange() {
        if (m_CamCharact == null) {
            Log.e(m_sLog, "229: getExposureAndSensitiveRange - m_CamCharact=null");
            return;
        }

        if (m_CaptRequestBuilder == null) {
            Log.e(m_sLog, "235: getExposureAndSensitiveRange - m_CaptReqBuild=null");
            return;
        }
        // The control mode is set to auto even when the sensitivity range turns out to be absent.
        m_CaptRequestBuilder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);

        Range<Integer>      rangeSens   = m_CamCharact.get(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE);
        if (rangeSens == null) {
            Log.d(m_sLog, "242: Sensitivity&Exposure options do not present.");
            return;
        }

        m_bIsExposure   = true;
        m_nSensMin      = rangeSens.getLower();
        m_nSensMax      = rangeSens.getUpper();

        Range<Long>     rngExpo     = m_CamCharact.get(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE);
        // Exposure limits are in nanoseconds.
        m_nExpoMin      = rngExpo.getLower();
        m_nExpoMax      = rngExpo.getUpper();

        Long            lnFrame     = m_CamCharact.get(CameraCharacteristics.SENSOR_INFO_MAX_FRAME_DURATION);
        long            nnFrame     = lnFrame;
    }

    // обработчик настройки экспозиции камеры по ее номеру 0...100
    public void setExposurePos(int i_nValue) {
        if (m_CaptRequestBuilder == null)   return;
        // A minimum below 1 ns would make the log ratio below divide by zero.
        if (m_bIsExposure == false || m_nExpoMin < 1)
            return;

        int     nValue      = i_nValue;
        if (i_nValue < 0)
            nValue      = m_nExpoPos;
        else
            nValue      = Math.max(Math.min(i_nValue, 100), 0);

        long    nExpoMin    = m_nExpoMin*4;   // минимум ползунка
        double  rK          = Math.log10((double)m_nExpoMax/nExpoMin) * 0.01;
        double  rVal        = Math.pow(10, nValue*rK);
        // The integer cast applies to (1.5 + rVal) before multiplying, so results are whole
        // multiples of nExpoMin. With m_nExpoMin = 100000 ns: nExpoMin = 400000 and ratio 250, so
        // position 0 gives 2 * 400000 = 800000 ns and position 50 gives (long)(1.5 + 15.8) = 17,
        // i.e. 6800000 ns.
        long    nExpo       = (long)(1.5 + rVal)*nExpoMin;

        m_nExpoPos  = nValue;

        // AE must be off for SENSOR_EXPOSURE_TIME to be used. Compensation is zeroed at the same
        // time.
        m_CaptRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_OFF);
        m_CaptRequestBuilder.set(CaptureRequest.SENSOR_EXPOSURE_TIME, nExpo);
        m_CaptRequestBuilder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, 0);
        applySettings();
    }

    // обработчик настройки чувствительности камеры по номеру 0...100
    public void setSensitivePos(int i_nValue) {
        if (m_CaptRequestBuilder== null) return;
        if (m_bIsExposure == false) return;

        int     nValue      = i_nValue;
        if (i_nValue < 0)
            nValue      = m_nSensPos;
        else
            nValue      = Math.max(Math.min(i_nValue, 100), 0);    // позицию получаем как %

        // This check comes after clamping and protects the log ratio below from dividing by zero.
        if (m_nSensMin < 1) return;
        int     nSensMin    = m_nSensMin*2;   // минимум ползунка
        double  rK          = Math.log10((double)m_nSensMax/nSensMin) * 0.01;
        double  rVal        = Math.pow(10, nValue*rK);
        // Same log scale as exposure, with the cast taken before multiplying. With range 50..1250:
        // nSensMin = 100, so position 0 gives (int)2.5 = 2, i.e. 200, and position 50 gives
        // (int)(1.5 + 3.54) = 5, i.e. 500.
        int     nSens       = (int)(1.5 + rVal)*nSensMin;

        // AE must be off for SENSOR_SENSITIVITY to be used.
        m_CaptRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_OFF);
        m_CaptRequestBuilder.set(CaptureRequest.SENSOR_SENSITIVITY, nSens);
        m_CaptRequestBuilder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, 0);

        m_nSensPos  = nValue;
        applySettings();
    }

    // корректировка цвета фона. i_nValue=позиция 0...100. i_sColorName - "RED"/"GREEN"/"BLUE"
    public void setColorPos(int i_nValue, String i_sColorName) {
        if (m_CaptRequestBuilder == null) return;

        int     nValue      = Math.max(Math.min(i_nValue, 100), 0);
        if (i_nValue < 0) {
            // A negative value reuses the stored position of the named color. Any name other than
            // GREEN or BLUE falls back to red.
            nValue  = m_nRedPos;
            if ("GREEN".equals(i_sColorName))
                nValue  = m_nGreenPos;
            else if ("BLUE".equals(i_sColorName))
                nValue  = m_nBluePos;
        }

        if (m_afChannels == null || m_bToneMap == false) {
            Log.d(m_sLog, "480: Contrast and RGB  options do not present");
            return;
        }

        float   fMinVal = 0.0F;
        float   fMaxVal = 1.0F;
        // Maps 0..100 to a gain of 0..1; 50 gives 0.5.
        float   fColor  = fMinVal + (fMaxVal - fMinVal)*(nValue*0.01F);

        float[] arChanRed   = new float[m_afChannels[TonemapCurve.CHANNEL_RED].length];
        System.arraycopy(m_afChannels[TonemapCurve.CHANNEL_RED], 0, arChanRed, 0, arChanRed.length);
        float[] arChanGreen = new float[m_afChannels[TonemapCurve.CHANNEL_GREEN].length];
        System.arraycopy(m_afChannels[TonemapCurve.CHANNEL_GREEN], 0, arChanGreen, 0, arChanGreen.length);
        float[] arChanBlue  = new float[m_afChannels[TonemapCurve.CHANNEL_BLUE].length];
        System.arraycopy(m_afChannels[TonemapCurve.CHANNEL_BLUE], 0, arChanBlue, 0, arChanBlue.length);

        switch (i_sColorName) {
            case "RED":
                // The other two channels reapply their stored gains, so moving one color slider
                // keeps the other colors' settings. Only the outputs (odd indices) are scaled, with
                // the contrast factor.
                for (int ni=1; ni<arChanRed.length; ni+=2)
                    arChanRed[ni] *= fColor*m_fContrast;
                for (int ni=1; ni<arChanGreen.length; ni+=2)
                    arChanGreen[ni] *= m_fToneGreen*m_fContrast;
                for (int ni=1; ni<arChanBlue.length; ni+=2)
                    arChanBlue[ni] *= m_fToneBlue*m_fContrast;
                m_fToneRed  = fColor;
                m_nRedPos   = nValue;
                break;

            case "GREEN":
                for (int ni=1; ni<arChanRed.length; ni+=2)
                    arChanRed[ni] *= m_fToneRed*m_fContrast;
                for (int ni=1; ni<arChanGreen.length; ni+=2)
                    arChanGreen[ni] *= fColor*m_fContrast;
                for (int ni=1; ni<arChanBlue.length; ni+=2)
                    arChanBlue[ni] *= m_fToneBlue*m_fContrast;
                m_fToneGreen  = fColor;
                m_nGreenPos   = nValue;
                break;

            case "BLUE":
                for (int ni=1; ni<arChanRed.length; ni+=2)
                    arChanRed[ni] *= m_fToneRed*m_fContrast;
                for (int ni=1; ni<arChanGreen.length; ni+=2)
                    arChanGreen[ni] *= m_fToneGreen*m_fContrast;
                for (int ni=1; ni<arChanBlue.length; ni+=2)
                    arChanBlue[ni] *= fColor*m_fContrast;
                m_fToneBlue  = fColor;
                m_nBluePos   = nValue;
                break;
            default:
                break;
        }

        TonemapCurve    obTC= new TonemapCurve(arChanRed, arChanGreen, arChanBlue);

        m_CaptRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
        // The compensation follows the brightness position, as setBrightnessPercent maps it, and
        // the AE lock is released.
        m_CaptRequestBuilder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, (int)(m_nCompMin + (m_nCompMax - m_nCompMin)*(m_nBrightPos*0.01F)));
        m_CaptRequestBuilder.set(CaptureRequest.TONEMAP_MODE, CaptureRequest.TONEMAP_MODE_CONTRAST_CURVE);
        m_CaptRequestBuilder.set(CaptureRequest.TONEMAP_CURVE, obTC);
        m_CaptRequestBuilder.set(CaptureRequest.CONTROL_AE_LOCK, false);

        applySettings();
    }

    // установка всех цветов сразу
    public void setAllColors(int    i_nRed,
                             int    i_nGreen,
                             int    i_nBlue) {
        if (m_CaptRequestBuilder == null)  return;

        if (m_afChannels == null || m_bToneMap == false)
        {
            Log.d(m_sLog, "581: Contrast option does NOT present");
            return;
        }

        float   fMinVal = 0.0F;
        float   fMaxVal = 1.0F;
        // Each color is clamped separately, and all three gains are stored so that single-color
        // changes keep them.
        int     nRed    = Math.max(Math.min(i_nRed, 100), 0);
        float   fRed    = fMinVal + (fMaxVal - fMinVal)*(nRed*0.01F);
        int     nGreen  = Math.max(Math.min(i_nGreen, 100), 0);
        float   fGreen  = fMinVal + (fMaxVal - fMinVal)*(nGreen*0.01F);
        int     nBlue   = Math.max(Math.min(i_nBlue, 100), 0);
        float   fBlue   = fMinVal + (fMaxVal - fMinVal)*(nBlue*0.01F);

        float[] arChanRed   = new float[m_afChannels[TonemapCurve.CHANNEL_RED].length];
        System.arraycopy(m_afChannels[TonemapCurve.CHANNEL_RED], 0, arChanRed, 0, arChanRed.length);
        float[] arChanGreen = new float[m_afChannels[TonemapCurve.CHANNEL_GREEN].length];
        System.arraycopy(m_afChannels[TonemapCurve.CHANNEL_GREEN], 0, arChanGreen, 0, arChanGreen.length);
        float[] arChanBlue  = new float[m_afChannels[TonemapCurve.CHANNEL_BLUE].length];
        System.arraycopy(m_afChannels[TonemapCurve.CHANNEL_BLUE], 0, arChanBlue, 0, arChanBlue.length);

        // Only the outputs (odd indices) are scaled, with the contrast factor.
        for (int ni=1; ni<arChanRed.length; ni+=2)
            arChanRed[ni] *= fRed*m_fContrast;
        for (int ni=1; ni<arChanGreen.length; ni+=2)
            arChanGreen[ni] *= fGreen*m_fContrast;
        for (int ni=1; ni<arChanBlue.length; ni+=2)
            arChanBlue[ni]  *= fBlue*m_fContrast;

        m_nRedPos   = nRed;
        m_nGreenPos = nGreen;
        m_nBluePos  = nBlue;
        m_fToneRed  = fRed;
        m_fToneGreen= fGreen;
        m_fToneBlue = fBlue;

        TonemapCurve    obTC= new TonemapCurve(arChanRed, arChanGreen, arChanBlue);

        m_CaptRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
        m_CaptRequestBuilder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, (int)(m_nCompMin + (m_nCompMax - m_nCompMin)*(m_nBrightPos*0.01F)));
        m_CaptRequestBuilder.set(CaptureRequest.TONEMAP_MODE, CaptureRequest.TONEMAP_MODE_CONTRAST_CURVE);
        m_CaptRequestBuilder.set(CaptureRequest.TONEMAP_CURVE, obTC);
        m_CaptRequestBuilder.set(CaptureRequest.CONTROL_AE_LOCK, false);

        applySettings();
    }

    // =============================================================================================
    // тест наличия контраста и трехцветной независимой регулировки яркости
    // возвр. true если ручной контраст и цветокорр. имеют место быть
    // т.е. опрос данных об этом уже был выполнен
    public boolean isContrastExists() {
        // True only after createTonemapChannels has found a tonemap curve.
        return m_bToneMap;
    }
}
