package com.example.diatrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.example.ogivitlib3.OgiAppUtils;
import com.example.ogivitlib3.OgiCamera2;
import com.example.ogivitlib3.OgiFileUtils;
import com.example.ogivitlib3.OgiImageParams;
import com.example.ogivitlib3.OgiStoreParams;
import com.example.ogivitlib3.OgiUsbMotor;
import com.example.ogivitlib3.ThrInitCam2;
import com.example.ogivitlib3.VitImageZoom;

// -------------------------------------------------------------------------------------------
public class MainCamera2 extends AppCompatActivity {
  String m_sLog = "VLG-MainCam2";       // имя лога в LogCat
  SeekBar m_BarVectWB = null;           // бегунок Vector White Balance
  TextView m_TextAWB  = null;           // информация об AutoWhiteBalance для UI

  OgiAppUtils m_AU = null;              // все необходимое в одном классе
  OgiFileUtils  m_FU = null;
  OgiUsbMotor m_UsbMotor = null;        // для управления светом и УФ
  OgiStoreParams m_Params = null;       // настройки пользователя
  OgiImageParams m_ImgParam = null;     // параметры фокусировки и прочее
  OgiCamera2 m_Camera2 = null;          // класс взаимодействия с Android Camera API2
  VitImageZoom m_ImgZoom = null;        // класс для плавного зуммирования

  ThrSerialCam2 m_ThrSerialCam2 = null; // поток для серийной съёмки
  ThrInitCam2 m_ThrInitCam2 = null;     // поток запуска камеры
  ThrStopUvCam2 m_ThrStopUV  = null;    // поток выключения ультрафиолета

  TextureView m_TextureCam2 = null;     // исходное изображение с камеры

  ImageView m_ImgUV  = null;            // кнопка ультрафиолета
  ImageView m_ImgLight = null;          // кнопка включения/выключения вспышки
  ImageView m_ImgPause = null;          // кнопка паузы (для просмотра галереи)
  ImageView m_ImgSerial = null;         // кнопка "фотографировать серию"
  ImageView m_ImgSnap = null;           // кнопка "сделать снимок"

  SeekBar m_BarBright = null;           // бегунок яркости
  SeekBar m_BarFocus = null;            // бегунок фокусировки
  SeekBar m_BarContrast = null;         // бегунок контраста
  SeekBar m_BarRed   = null;            // бегунок канала Красный
  SeekBar m_BarGreen = null;            // бегунок канала Зелёный
  SeekBar m_BarBlue  = null;            // бегунок канала Синий
  SeekBar m_BarSens = null;             // бегунок чувствительности
  SeekBar m_BarExpo = null;             // бегунок экспозиции

  TextView m_TextProgress = null;       // текст, информирующий о длительности процесса

  LinearLayout m_BoxControlCam = null;  // общая рамка для бегунков
  LinearLayout m_BoxSens = null;        // рамка для бегунка Чувствительность
  LinearLayout m_BoxExpo = null;        // рамка для бегунка Экспозиция
  LinearLayout m_BoxContrast = null;    // рамка для бегунка Контраст
  LinearLayout m_BoxRed = null;         // рамкадля бегунка Красный
  LinearLayout m_BoxGreen = null;       // рамкадля бегунка Зелёный
  LinearLayout m_BoxBlue = null;
  LinearLayout m_BoxFocus = null;       // рамка для бегунка Фокусировка
  LinearLayout m_BoxAWB = null;

  String m_sAppName = "APP";            // имя приложения (из ресурсов)
  String m_sDataDir = "";               // имя рабочей подпапки приложения
  String m_sLastItemID = "";            // ID (серийный номер) свежего снимка

  float m_rZoomMin = 1.0f;              // параметры нашего плавного зум-мирования
  float m_rZoomMax = 8.0f;
  float m_rInitZoom = 1.0f;             // зум, с которым был нажат, например, Settings, чтобы восстановить впоследствии
  int   m_nLeftShift = 0;               // сдвиг walk-картинки вправо
  int   m_nTopShift = 0;                // а также вверх

  boolean m_bCamPause = false;          // камера работает (отображение на экране идёт) ?
  boolean m_bLightON  = false;          // флашлайт включен ?
  boolean m_bUvON     = false;          // УФ включен ?

  boolean m_bEnbBright = true;          // включены ли все контролы камеры
  boolean m_bEnbFocus = false;
  boolean m_bEnbContrast = false;
  boolean m_bEnbBarRed   = false;
  boolean m_bEnbBarGreen = false;
  boolean m_bEnbBarBlue  = false;
  boolean m_bEnbBarSens  = false;
  boolean m_bEnbBarExpo  = false;
  boolean m_bEnbBarAWB  = true;

// -------------------------------------------------------------------------------------------
// -------------------------------------------------------------------------------------------
// -------------------------------------------------------------------------------------------
  @Override
  protected void onCreate(Bundle i_ObDState) {                    // основное окно активности
    super.onCreate(i_ObDState);
    // The window feature must be requested before setContentView, or Android throws.
    requestWindowFeature(Window.FEATURE_NO_TITLE);                // весь экран без заголовка
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
      WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(R.layout.activity_main_camera2);               // layout окна

    m_sAppName = getResources().getString(R.string.app_name);     // имя приложения
    ActionBar actBar = getSupportActionBar();
    // getSupportActionBar() returns null when the theme has no action bar, so this line relies on
    // a theme that provides one.
    actBar.hide();

    m_TextureCam2 = findViewById(R.id.textureCam); // изображение с камеры

    m_ImgUV        = findViewById(R.id.imgUvLamp);      // кнопка включения/отключения УФ
    m_ImgLight     = findViewById(R.id.imgLight);       // кнопка включения/отключения вспышки
    m_ImgPause     = findViewById(R.id.pausePreview2);  // кнопка паузы
    m_ImgSerial    = findViewById(R.id.serialCam);      // кнопка старта серийной съёмки
    m_ImgSnap      = findViewById(R.id.snapCam);        // кнопка "сделать снимок"

      // все бегунки
    m_BarBright   = findViewById(R.id.barBright);       // бегунок яркости
    m_BarFocus    = findViewById(R.id.barFocus);        // бегунок фокусировки
    m_BarContrast = findViewById(R.id.barContrast);     // бегунок контраста
    m_BarRed      = findViewById(R.id.barRed);          // бегунок канала Красный
    m_BarGreen    = findViewById(R.id.barGreen);        // бегунок канала Зелёный
    m_BarBlue     = findViewById(R.id.barBlue);         // бегунок канала Синий
    m_BarSens     = findViewById(R.id.barSensitive);    // бегунок чувствительности
    m_BarExpo     = findViewById(R.id.barExposure);     // бегунок экспозиции
    m_BarVectWB   = findViewById(R.id.barVectWB);       // бегунок automatic white balance
    m_TextAWB     = findViewById(R.id.textAWB);

    // рамки всех полосок-бегунков
    m_BoxContrast = findViewById(R.id.boxContrast);     // полоска контраста
    m_BoxRed    = findViewById(R.id.boxBarRed);         // красный
    m_BoxGreen  = findViewById(R.id.boxBarGreen);       // зелёный
    m_BoxBlue   = findViewById(R.id.boxBarBlue);        // синий
    m_BoxFocus = findViewById(R.id.boxFocus);           // фокус
    m_BoxExpo    = findViewById(R.id.boxBarExposure);   // экспозиция
    m_BoxSens   = findViewById(R.id.boxSensitive);      // чувствительность
    m_BoxControlCam = findViewById(R.id.boxControlBars);// рамка для группы управления камерой

    m_AU = new OgiAppUtils(this);           // вспомогательный класс
    m_AU.requestPermissions();              // запрос необходимых прав
    m_AU.getDisplaySize();                  // вычисление параметров дисплея
    m_FU = new OgiFileUtils(this);
    m_FU.getOrCreateDataDir();      // каталог данных
    m_sDataDir = m_FU.getDataDir();

    m_UsbMotor = new OgiUsbMotor(this); // отправить команды свету
    m_TextProgress = findViewById(R.id.textProgress);

    m_Params = new OgiStoreParams(this);  // параметры
    m_Params.getOrCreateDataDir();    // работаем в собственной подпапке
    m_Params.loadUserParams();        // и загружаем данные пользователя

    m_ImgParam = new OgiImageParams();    // параметры изображения хранятся в отдельном файле
    m_ImgParam.setDataDir(m_sDataDir);    // обязательно, инче не будет искать файл
    m_ImgParam.loadParamsFile();   // прочитаем настройки изображения

    m_Camera2 = new OgiCamera2(this);
    m_Camera2.setTextureListener(m_TextureCam2);  // слушатель событий для крутилки
    m_Camera2.setDataUtils(m_FU, m_sDataDir);
    // Seek bars are bound to their controls once, here. Later loads only move positions.
    m_Camera2.setImageDesirableSize(900, 1600, 1.3f);

    // фиксированные бегунки
    m_Camera2.m_CamOpt.activateSeekBar(m_BarBright, "BRIGHT");
    m_Camera2.m_CamOpt.activateSeekBar(m_BarFocus, "FOCUS");
    m_Camera2.m_CamOpt.activateSeekBar(m_BarContrast, "CONTRAST");
    m_Camera2.m_CamOpt.activateSeekBar(m_BarRed, "TONE_RED");
    m_Camera2.m_CamOpt.activateSeekBar(m_BarGreen, "TONE_GREEN");
    m_Camera2.m_CamOpt.activateSeekBar(m_BarBlue, "TONE_BLUE");
    m_Camera2.m_CamOpt.activateSeekBar(m_BarExpo, "EXPOSURE");
    m_Camera2.m_CamOpt.activateSeekBar(m_BarSens, "SENSITIV");
    m_Camera2.m_CamOpt.activateSeekBar(m_BarVectWB, "AWB");

    m_ImgZoom = new VitImageZoom(this, m_TextureCam2); // класс плавного зума
    // The zoom is limited to the range 1.0 to 8.0 set in the fields above.
    m_ImgZoom.setZoomRange(m_rZoomMin, m_rZoomMax);  // начальный зум

    m_ThrSerialCam2 = new ThrSerialCam2(this);
    m_ThrInitCam2 = new ThrInitCam2(this, m_Camera2); // создать поток инициализации
    m_ThrStopUV  = new ThrStopUvCam2(this);           // выключение УФ после задержки

  }  // onCreate() активности


// -------------------------------------------------------------------------------------------
@Override
public void onStart() {  // если activity приходит в себя (в фокус)
  super.onStart();
  // в зависимости от параметров устройства включить функцию reverse screen
  m_bLightON = true;
  setLight(true);                          // запуск активности = запуск света
  if(m_Params.isReversePortraitScreen()){
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
  } else {
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
  }

  // The zoom and shift values come from m_Params, which were loaded in onCreate. The same values
  // are reused when the pause is released.
  m_rInitZoom = m_Params.m_rCamZoom;
  m_nLeftShift = m_Params.m_nCamLeft;
  m_nTopShift = m_Params.m_nCamTop;
  m_ImgZoom.setInitPos(m_rInitZoom,m_nLeftShift,m_nTopShift); // подготовить класс плавного зум-мирования
  // The camera init thread is started before the settings load, and the bar visibility is set
  // after the load.
  m_ThrInitCam2.startInitProcess(m_ImgParam); // ждём инициализации камеры, чтобы запустить её GUI-вариант

// загружаем все стандартные параметры нашей съёмки
  loadCameraSettings();

// по умолчанию у нас включены одни бегунки, остальные в зависимости от настроек
  initCameraBars();
}

    // -------------------------------------------------------------------------------------------
    protected void onStop() { // когда activity почти недоступна (скрылась)
      // The UV countdown is cancelled whenever the activity leaves the screen, so the timer does
      // not outlive it.
      m_ThrStopUV.cancelProcess();  // отключить УФ
      super.onStop();
    }

// -----------------------------------------------------------------
// в зависимости от настроечных параметров показать или скрыть рамки бегунков
  public void initCameraBars() {
    // The toggles start from the stored settings, so their first tap changes them.
    m_bEnbContrast = m_Params.isEnbContrastBar();
    m_bEnbFocus = m_Params.isEnbFocusBar();
    if (m_Params.isEnbContrastBar()) {
    }
  // цветовые бегунки показываем вместе с контрастом, иначе скрываем их рамки
    int nColorBox = m_Params.isEnbContrastBar()
      ? View.VISIBLE : View.INVISIBLE;
    // INVISIBLE keeps the boxes' layout space, so the other bars do not move when the colour boxes
    // are hidden.
    m_BoxRed.setVisibility(nColorBox);
    m_BoxGreen.setVisibility(nColorBox);
    m_BoxBlue.setVisibility(nColorBox);
    nColorBox = m_Params.isEnbFocusBar()
      ? View.VISIBLE : View.INVISIBLE;
    m_BoxFocus.setVisibility(nColorBox);
  }

// -------------------------------------------------------------------------------------------
// системный обработчик паузы (например, включают другое приложение) - выключим обёртку
  @Override
  protected void onPause() {
    m_ThrStopUV.cancelProcess();  // отключить УФ, если задержка активна
    m_bLightON = false;           // the flags follow the lamps switched off here
    m_bUvON = false;
    setLight(false);
    setUsbUv(false);
    m_UsbMotor.onPause();
    // The camera is closed while its background thread still runs, and only then is the thread
    // stopped.
    m_Camera2.closeCamera();
    m_Camera2.stopBackgroundThread();
    super.onPause();
  }

// -------------------------------------------------------------------------------------------
// восстановление работы после паузы или именно приостановки обёртки
  @Override
  protected void onResume() {
    super.onResume();
    m_UsbMotor.onResume();
    // The background thread must run before openCamera, which is the reverse of the order in
    // onPause.
    m_Camera2.startBackgroundThread(); // запустить фоновый поток для камеры
    // затем активировать вьюху
    if (m_TextureCam2.isAvailable()) {
      m_Camera2.openCamera(); // сработает, если уже работали
    } else {
      m_Camera2.setTextureListener(m_TextureCam2);  // при первой инициализации
    }

    loadCameraSettings(); // прочитаем текущие настройки из OgiImageParams и подставим на GW

  } // onResume()

// -------------------------------------------------------------------------------------------
  public void onDestroy() {
    m_ThrStopUV.cancelProcess();  // отключить УФ, если задержка активна
    setUsbUv(false);
    m_UsbMotor.onDestroy();
    m_Camera2.closeCamera();
    super.onDestroy();
  }

// ============================================================================
// Основная кнопка внизу
  public void onClickCameraMain(View i_VW) {
    // Current positions are saved before leaving, because the other screens and the next onResume
    // read them back from the file.
    saveCamSettings();
    Intent obIntentMain = new Intent(this, MainActivity.class);
    startActivity(obIntentMain);
  }

// ============================================================================
// нижняя кнопка Gallery
  public void onClickGallery(View i_VW) {
    saveCamSettings();
    Intent obIntentGal = new Intent(this, MainGallery.class);
    startActivity(obIntentGal);
  }

// ============================================================================
// нижняя кнопка Settings
  public void onClickSettings(View i_VW) {
    saveCamSettings();
    Intent obIntentSet = new Intent(this, MainSettings.class);
    startActivity(obIntentSet);
  }

// ============================================================================
// нижняя кнопка About
  public void onClickAbout(View i_VW) {
    saveCamSettings();
    Intent obIntentAbout = new Intent(this, MainOgiAbout.class);
    startActivity(obIntentAbout);
  }

// ============================================================================
// верхняя кнопка УФ
  public void onClickUsbUV(View i_VW) { // включить/выключить USB-УФ
// предварительно сохраним настройки, а потом уже переключаем УФ
    saveCamSettings();
    // This toggles the UV flag. Settings were saved just above, before the switch.
    m_bUvON ^= true;
    setUsbUv(m_bUvON);
    if (m_bUvON){ // если включаем с задержкой выключения, то сообщим об этом
      // The toast is shifted by half the window height plus 200, using integer division. For
      // example, a 1600-pixel window gives -800+200 = -600.
      int nDH = -OgiAppUtils.m_nWinH/2 + 200;
      m_AU.showToastInPos("  Please wait until UV turm ON  ",false, 0, nDH, "#0060E0");
    }
    startUvControlThr();
  } // onClickUsbUV()

// ============================================================================
// верхняя кнопка Light
  public void onClickLight(View i_VW) {  // включить/выключить вспышку
    saveCamSettings();
    m_bLightON ^= true;
    setLight(m_bLightON);
  } // onClickLight()

// ============================================================================
// включить паузу для просмотра галереи, повторить ещё раз - возобновить
  public void onClickCameraPause(View i_VW) {
    // The field is toggled and the new value is tested in one expression: true means the preview
    // is now paused.
    if(m_bCamPause ^= true) {
      saveCamSettings();
      m_ImgPause.setImageResource(R.drawable.play_on);  // вкл.паузу - предложить включить
      // Pausing reuses the activity's own pause path, so the UV timer, light, UV, USB and camera
      // all shut down the same way.
      onPause();
    } else {
      m_ImgPause.setImageResource(R.drawable.pause_off); // выкл.паузу - предложить выключить
      m_UsbMotor.onResume();
      // The zoom is reset to the position saved in onStart before preview resumes.
      m_ImgZoom.setInitPos(m_rInitZoom,m_nLeftShift,m_nTopShift); // подготовить класс плавного зум-мирования
      onResume();
    }
  } // onClickCameraPause()

// включить либо выключить вспышку с обеих сторон
  public void setLight(boolean i_bON){
    m_UsbMotor.setLed1(i_bON);
    m_Camera2.setFlashLight(i_bON);
    // Everything from here on follows the field m_bLightON, not the argument i_bON. The LED and
    // flashlight calls above use i_bON directly, so the icon and the UV shutdown match the field.
    if(!m_bLightON) {   // если выключаем - встаём в начало и всё
      m_ImgLight.setImageResource(R.drawable.flash_off);
      return;
    }
    m_ImgLight.setImageResource(R.drawable.flash_on);
    // включаем свет - тогда устанавливаем оттуда же яркость светодиода
    int nPosLed = m_ImgParam.m_nImgBright;
    m_Camera2.m_CamOpt.setBrightnessPos(nPosLed); // в результате отработает холдер после бегунка
    // Turning the light on stops the UV countdown at once and clears the UV flag before UV is
    // switched off.
    m_ThrStopUV.cancelProcess();  // немедленно выключить таймер УФ
    m_bUvON = false;
    // This call ends the chain. setUsbUv(false) returns before it reaches setLight, so setLight
    // and setUsbUv never call each other in a loop.
    setUsbUv(false);               // инициировать выключение УФ со значком (если горят оба)
    m_ImgSerial.setVisibility(View.INVISIBLE);
  } // setLight()

// ----------------------------------------------------------------------------
// установка вкл/выкл УФ со всеми сопутствующими настройками
  public void setUsbUv(boolean i_bON) { // включить/выключить USB-УФ
    m_UsbMotor.switchUsbUV(i_bON); // включить/отключить УФ
    if (!i_bON){
      m_ImgUV.setImageResource(R.drawable.uv_inactive); // УФ оба в офф
      m_ImgSerial.setVisibility(View.INVISIBLE); // не показывать значок съёмки под воздействием УФ
      // The timer is reinitialised on both the off and the on path, so a later start begins from a
      // fresh delay.
      m_ThrStopUV.reinitProcess();
      return;
    } // выключение УФ
    // The field is cleared before setLight(false). setLight checks m_bLightON, so it takes its
    // short branch: flash icon off, then return. That branch does not touch UV again.
    m_bLightON = false;   // одновременно все функции невозможны, поэтому...
    setLight(false);  // выключение Light при включении УФ
    m_ImgUV.setImageResource(R.drawable.uv_active);
    // The serial shooting button is shown only while UV is on, and every UV-off or light-on path
    // hides it.
    m_ImgSerial.setVisibility(View.VISIBLE); // показывать значок съёмки под воздействием УФ
    m_ThrStopUV.reinitProcess(); // обновить задержку для ультрафиолета
  } // setUsbUv()

// ----------------------------------------------------------------------------
// флаг включения УФ изменён - срочно в поток таймера выключения!
  public void startUvControlThr() {
    if (m_ThrStopUV == null) return;
    // Any running countdown is cancelled first, so at most one UV shutdown timer is active.
    if (m_ThrStopUV.isProcess()) {
      m_ThrStopUV.cancelProcess();
    }
    // When UV was just switched off, the cancel above is all that is needed and no new timer
    // starts.
    if (!m_bUvON) return; // если задержка вообще не нужна - прослушивание не стартовать
    m_ThrStopUV.reinitProcess();
    m_ThrStopUV.startUvControl();
  } // startUvControlThr()

// -------------------------------------------------------------------------------------------
// вызвать результат, открыв соответствующую активность
  public void sendToResultActivity(){
    Log.d(m_sLog, "417: Send ID=" + m_sLastItemID);

    if(m_sLastItemID == ""){ // показывать результат только, если известен последний ID
      return;
    }
    Intent intentRes = new Intent(this, MainResult.class);
    intentRes.putExtra(OgiAppUtils.m_sEXTRA_MSG_IMAGE_ID, m_sLastItemID);
    startActivity(intentRes);
  } // sendToResultActivity()

// -------------------------------------------------------------------------------------------
public void onClickOneImage(View i_VW) {     // нижняя кнопка = сделать фото
// запоминаем настройки и делаем снимок
  saveCamSettings();
  String sSnapPrefix = m_FU.getSnapPrefix();
  // The ID is assigned before the shot and kept in m_sLastItemID, so the result screen receives
  // the same ID that names the file.
  m_sLastItemID = m_FU.getNextSerialID();
  String sSuffix = m_FU.getSerialSuffix(OgiFileUtils.ITEM_SNAP);
  String sImage = m_FU.getSerialFileName(sSnapPrefix, m_sLastItemID, sSuffix);
  Log.d(m_sLog, "433: btnSnap, Image=" + sImage);
  m_Camera2.takePicture(sImage);
  // The wait comes between takePicture and opening the result screen.
  m_Camera2.waitEvent(1000);
  sendToResultActivity();
} // onClickOneImage()

// -------------------------------------------------------------------------------------------
  public void onClickSerialImages(View i_VW) { // кликнуть по значку сериальной съёмки
    saveCamSettings();
    m_ThrSerialCam2.startSerialProcess();
  }

// -------------------------------------------------------------------------------------------
// отключить/включить бегунок яркости
  public void onBtnEnableBright(View i_VW) {
    // This toggles the flag and tests the new value. Only the bar's visibility changes, not the
    // brightness applied to the camera.
    if(m_bEnbBright ^= true){
       m_BarBright.setVisibility(View.VISIBLE);
     } else {
       m_BarBright.setVisibility(View.INVISIBLE);
     }

  } // onBtnEnableBright()

// -------------------------------------------------------------------------------------------
// отключить/включить бегунок фокусировки от средней позиции
public void onBtnEnableFocus(View i_VW) { // button
  // The toggled value is stored in m_Params. The focus box and the focus setting change only at
  // the next initCameraBars or loadCameraSettings.
  m_Params.setEnbFocusBar(m_bEnbFocus ^= true);
}

// -------------------------------------------------------------------------------------------
// отключить/включить бегунок контраста от средней позиции
  public void onBtnEnableContrast(View i_VW) { // button
    // The toggled value is stored in m_Params. The colour boxes and the contrast and AWB settings
    // follow it at the next initCameraBars or loadCameraSettings.
    m_Params.setEnbContrastBar(m_bEnbContrast ^= true);
    }

// -------------------------------------------------------------------------------------------
  // отключить/включить бегунок красного от средней позиции
  public void onBtnEnableBarRed(View i_VW) { // button
    m_bEnbBarRed ^= true;
  } // onBtnEnableBarRed()

// -------------------------------------------------------------------------------------------
  // отключить/включить бегунок зелёного от средней позиции
  public void onBtnEnableBarGreen(View i_VW) { // button
    m_bEnbBarGreen ^= true;
  } // onBtnEnableBarGreen()

// -------------------------------------------------------------------------------------------
  // отключить/включить бегунок синего от средней позиции
  public void onBtnEnableBarBlue(View i_VW) { // button
    m_bEnbBarBlue ^= true;
  } // onBtnEnableBarBlue()

// -------------------------------------------------------------------------------------------
// отключить/включить бегунок чувствительности от средней позиции
public void onBtnEnableBarSensitive(View i_VW) {
  m_bEnbBarSens ^= true;
} // onBtnEnableBarSensitive()

// -------------------------------------------------------------------------------------------
// отключить/включить бегунок экспозиции от средней позиции
  public void onBtnEnableBarExposure(View i_VW) {
    m_bEnbBarExpo ^= true;
  } // onBtnEnableBarExposure()

// -------------------------------------------------------------------------------------------
  // отключить/включить бегунок AWB
  public void onBtnEnableBarAWB(View i_VW) {
    m_bEnbBarAWB ^= true;
  } // onBtnEnableBarAWB()

// -------------------------------------------------------------------------------------------
// преобразуем позицию бегунка AWB в квазитемпературу в кельвинах и покажем её
public void showPosAWB(int i_nPos){
  // This maps the bar position linearly to Kelvin: 0 gives 2300K, 50 gives (38.5+23)*100 = 6150K,
  // 100 gives (77+23)*100 = 10000K. Each step adds 77K.
  int nPosK = Math.round( (i_nPos * 0.77f + 23f)* 100 );
  m_TextAWB.setText("T="+nPosK+"K");
}
// -------------------------------------------------------------------------------------------
// метод установки сохраняемых настроек камеры
public void loadCameraSettings( ) {  // из OgiImageParams
  // The file is reread on each call, so values saved by another screen or by onClickCamDefault are
  // picked up.
  m_ImgParam.setDataDir(m_sDataDir);
  m_ImgParam.loadParamsFile();  // прочитать настройки
  int nBright = m_ImgParam.m_nImgBright;
  int nContrast = m_ImgParam.m_nImgContrast;
  int nFocus = m_ImgParam.m_nImgFocus;
  int nRed = m_ImgParam.m_nImgRed;
  int nGreen = m_ImgParam.m_nImgGreen;
  int nBlue = m_ImgParam.m_nImgBlue;
  int nSens = m_ImgParam.m_nImgSens;
  int nExpo = m_ImgParam.m_nImgExpo;
  int nAWB = m_ImgParam.m_nImgAWB;
  // Brightness is applied on every load, whatever the bar flags are.
  m_Camera2.m_CamOpt.setBrightnessPos(nBright);
  m_BarBright.setProgress(nBright);
  showPosAWB(nAWB);

  // Contrast and AWB reach the camera options only when the contrast bar is enabled. Red, green
  // and blue only get their seek bar positions here.
  if (m_Params.isEnbContrastBar()) { // эти регуляторы включаем по желанию
    m_BarRed.setProgress(nRed);
    m_BarGreen.setProgress(nGreen);
    m_BarBlue.setProgress(nBlue);
    m_BarContrast.setProgress(nContrast);
    m_Camera2.m_CamOpt.setContrastPos(m_ImgParam.m_nImgContrast);
    m_Camera2.m_CamOpt.setWhiteBalanceVector(m_ImgParam.m_nImgAWB);
  }

  if (m_Params.isEnbFocusBar()) { // регулятор фокусировки включаем опционально
    m_Camera2.m_CamOpt.setFocusPos(nFocus);
    m_BarFocus.setProgress(nFocus);
  }

  // This is reset on every load, so m_bUseExpo is true only while the exposure bar is enabled in
  // m_Params.
  m_Camera2.m_CamOpt.m_bUseExpo = false;
  // Exposure and sensitivity are applied as a pair, and both only when the exposure bar is
  // enabled. Otherwise the camera options keep their previous values.
  if (m_Params.isEnbExpoBar()) { // считаем, что чувствительность и экспозиция всегда вместе
    m_Camera2.m_CamOpt.setExposurePos(nExpo);
    m_Camera2.m_CamOpt.setSensitivePos(nSens);
    m_BarSens.setProgress(nSens);
    m_BarExpo.setProgress(nExpo);
    m_Camera2.m_CamOpt.m_bUseExpo = true;
  }

} // loadCameraSettings();

// -------------------------------------------------------------------------------------------
// сохранить настройки изображения в файле
public void saveCamSettings( ) {
  m_ImgParam.setDataDir(m_sDataDir);
  // Positions are taken from the camera options, not from the seek bars. Sensitivity and exposure
  // are not copied, so the file keeps whatever values m_ImgParam last loaded for them.
  int nBright = m_Camera2.m_CamOpt.m_nBrightPos;
  int nContr = m_Camera2.m_CamOpt.m_nContrastPos;
  int nFocus = m_Camera2.m_CamOpt.m_nFocusPos;
  int nRed   = m_Camera2.m_CamOpt.m_nRedPos;
  int nGreen = m_Camera2.m_CamOpt.m_nGreenPos;
  int nBlue  = m_Camera2.m_CamOpt.m_nBluePos;
  int nAWB = m_Camera2.m_CamOpt.m_nAwbPos;

  showPosAWB(nAWB);

  m_ImgParam.m_nImgBright = nBright;
  m_ImgParam.m_nImgContrast = nContr;
  m_ImgParam.m_nImgFocus = nFocus;
  m_ImgParam.m_nImgRed = nRed;
  m_ImgParam.m_nImgGreen = nGreen;
  m_ImgParam.m_nImgBlue = nBlue;
  m_ImgParam.m_nImgAWB = nAWB;
  m_ImgParam.saveParamsFile();
} // void saveCamSettings( )

  // -------------------------------------------------------------------------------------------
  // Кнопка внизу - восстановить настройки камеры в среднее положение
  public void onClickCamDefault(View i_VW) { // Default
    // The defaults are written to the file first because loadCameraSettings rereads that file.
    // Without the save, the reload would bring back the old values.
    m_ImgParam.setDefaultCameraParams();
    m_ImgParam.saveParamsFile();
    loadCameraSettings();
  } // onClickCamDefault()

  // -------------------------------------------------------------------------------------------
  // Кнопка внизу  - сохрнить настройки и показать toast
  public void onClickSaveAWB(View i_VW) {
    // Only brightness, contrast and AWB are refreshed here. The other fields are saved with
    // whatever m_ImgParam already holds.
    int nBright = m_Camera2.m_CamOpt.m_nBrightPos;
    int nContr = m_Camera2.m_CamOpt.m_nContrastPos;
    m_ImgParam.m_nImgContrast = nContr;
    m_ImgParam.m_nImgBright = nBright;
    m_ImgParam.m_nImgAWB = m_Camera2.m_CamOpt.m_nAwbPos;
    m_ImgParam.saveParamsFile();
    showPosAWB(m_ImgParam.m_nImgAWB);
    m_AU.shortToast( "The Parameters Saved" );
  }

} // class MainCamera2
