/*
 * Holds the app's user and admin settings as public fields and stores them as "Name=Value" text
 * lines in one file under the app's external files directory. The list m_asParamEqualsValue links
 * the fields and the file. updateUserParams rebuilds the list from the fields and writes it
 * through saveAllParams. loadUserParams fills the list through loadAllParams, then parses each
 * field back, falling back to a default when a key is missing or does not parse. The constructor
 * records the device model and applies admin defaults, and the data directory must be resolved
 * before any file access, because the file path is built from the cached directory string.
 */
package com.example.ogivitlib3;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Integer fields hold 0/1 style flags, and the is... getters turn them into booleans, mostly by
 * testing for a value above zero.
 */
public class OgiStoreParams
{
	/**
	 * Static, so getDeviceModel can read it without an instance; each constructor overwrites it
	 * with Build.MODEL, so the last instance built decides the value for all.
	 */
	static public String m_sDeviceModel="SM_G960F";
	/**
	 * Set by setDeviceName from the model string; it becomes "Not Set" for any model the switch
	 * does not list.
	 */
	static public String m_sDeviceName="Galaxy_S9";

	/**
	 * Expected login value that isLoginOK compares, ignoring case, against m_sPSW read from the
	 * file.
	 */
	static public String m_sNeedPSW = "LOGIN_PSW_PLACEHOLDER";
	/**
	 * Expected settings value that isSettingEnabled compares, ignoring case, against m_sSetPSW.
	 */
	static public String m_sNeedPSW2= "SETTING_PSW_PLACEHOLDER";
	/**
	 * Indexed by m_niAppName through getAppNameOfUser, which clamps the index into this array's
	 * bounds.
	 */
	static public String[] m_asAppName = {"Lumera", "Brontix", "Veltano", "Quarsel"};
	String m_sLog = "VitLog-StoreParams";
	Activity m_Activ = null;
	Context m_Context = null;
	/**
	 * In-memory copy of the file, one "Name=Value" entry per line; the 10 is only the starting
	 * capacity, and updateUserParams adds far more entries.
	 */
	public ArrayList<String> m_asParamEqualsValue = new ArrayList<String>(10);
	String m_sFileName = "OgiComParams.txt";
	/**
	 * Stays empty until getOrCreateDataDir finds or creates the directory; getParamsFilePath uses
	 * it as it is, so with no directory set the path is just "/OgiComParams.txt".
	 */
	String m_sDataDir = "";
	/**
	 * Together with m_sLastParamValue, written only as a side effect of getParamFromRecord, and
	 * left unchanged when a record has no value.
	 */
	public String m_sLastParamName = "";
	public String m_sLastParamValue= "";
	public String m_sPSW    = "";
	public String m_sSetPSW = "";
	public String m_sAWB = "auto";
	public String m_sLastImage = "";
	public float  m_rBmpZoomMin = 1.0f;
	public float  m_rBmpZoomMax = 4.0f;
	public float  m_rRotationGrad = -90.0f;
	public float  m_rFocusMin = -1.0f;
	public float  m_rFocusMax = 2.0f;
	public float  m_rCamZoom = 1.2f;
	public int    m_nCamLeft = 0;
	public int    m_nCamTop  = 100;

	public float  m_rResultCoef = 1.2f;
	public float  m_rResultZoom = 1.2f;
	public int    m_nResultLeftShift = 0;
	public int    m_nResultTopShift = 0;

	public float  m_rReportZoom = 0.9f;
	public int    m_nReportLeftShift = 0;
	public int    m_nReportTopShift = 0;

	public float  m_rSmoothZoom = 1.2f;
	public int    m_nSmoothLeftShift = 100;
	public int    m_nSmoothTopShift = 0;
	public float  m_rCompareZoom = 1.2f;
	public int    m_nCompareLeftShift = 0;
	public int    m_nCompareTopShift = 0;

	public int m_nScanTimeSec = 1;
	public int m_nUvMaxTimeSec = 60;
	public int m_nBrightPosLed = 50;
	public int m_nBrightPosUV = 100;
	public int m_nFocusPos = 50;
	public int m_nExposurePos = 50;
	public int m_nSensitivePos = 50;
	public int m_nContrastPos = 50;
	public int m_nRedPos = 50;
	public int m_nGreenPos = 50;
	public int m_nBluePos = 50;
	public int m_nRedLevel = 33;
	public int m_nUvToHphtMsec = 500;
	public int m_nWaitBeforeSourceImageMs = 500;
	public int m_nLoadImageToGalleryMs = 0;
	public int m_nLoadImageToItemMs = 250;
	public int m_nSnapTimeMs = 300;
	public int m_nWaitUvSwitchMs = 400;
	public int m_nCameraWaitMs = 6000;

	/**
	 * 0 until updateUserParams runs or a loaded file has SetFileSaved of 1 or more; while it is
	 * below 1, both load and update force m_nUseUsbLeds to 1.
	 */
	int m_nFileSaved = 0;
	public int m_nUseUsbLeds = 1;
	public int m_nEnbLampUV2 = 1;
	public int m_nReversePortrait = 1;
	public int m_nDebugSteps = 0;
	public int m_nUseGemsDB = 0;
	public int m_nCamBright = 1;
	public int m_nCamContrast = 0;
	public int m_nCamFocus = 0;
	public int m_nCamExpo  = 0;
	public int m_nCamAWB  = 0;
	public int m_nCamRGB  = 0;
	public int m_nCamSens  = 0;
	public int m_nEnbCamera2 = 0;
	public int m_nEnbResult2 = 0;
	public int m_nEnbSmoothing = 0;
	public int m_nUseBmpFilter = 0;
	public int m_nShowPSW = 0;
	public int m_nNotNeedUSB = 0;
	public int m_niAppName = 0;

	/**
	 * The initial 9 is replaced in the constructor by setDeviceName, which sets 0 for unlisted
	 * models.
	 */
	public int m_nDevType = 9;


	/**
	 * Order matters: the model is read first so setDeviceName can classify it, then admin defaults
	 * overwrite the field initializers. The file is not read here; a caller must resolve the data
	 * directory and call loadUserParams to apply stored values.
	 */
	public OgiStoreParams(Activity i_Activ)
	{
		m_Activ = i_Activ;
		// The application context is kept for getExternalFilesDir, so file access does not depend
		// on the activity staying alive.
		m_Context = i_Activ.getApplicationContext();
		m_sDeviceModel = Build.MODEL;
		setDeviceName(m_sDeviceModel);
		setDefaultAdminParams();
	}

	/**
	 * Returns the app-specific external files directory and caches its path in m_sDataDir. If the
	 * directory already exists it is used directly; otherwise mkdirs tries to create it and any
	 * missing parents. Returns null and leaves m_sDataDir unchanged when creation fails.
	 */
	public File getOrCreateDataDir()
	{
		File fileExtDir = m_Context.getExternalFilesDir(null);
		String sExtPath = fileExtDir.getAbsolutePath();
		boolean bIsDir = fileExtDir.isDirectory();
		if(bIsDir)
		{
			m_sDataDir = sExtPath;
			return(fileExtDir);
		}
		boolean bNewDir = fileExtDir.mkdirs();
		if(bNewDir)
		{
			Log.i(m_sLog, "105: New Data Dir Created: "+sExtPath);
			m_sDataDir = sExtPath;
			return(fileExtDir);
		}

		Log.e(m_sLog, "109: Cannot create new Data Path: "+sExtPath);
		return(null);
	}

	/**
	 * Lazily resolves the directory the first time, then returns the cached path; on failure it
	 * still returns the old, empty value.
	 */
	public String getDataDir()
	{
		if( m_sDataDir == "" )	getOrCreateDataDir();
		return(m_sDataDir);
	}

	/**
	 * Plain join with no directory check; for example, a cached dir ".../files" gives
	 * ".../files/OgiComParams.txt".
	 */
	public String getParamsFilePath()
	{
		return(m_sDataDir + "/" + m_sFileName);
	}
	
	/**
	 * Overwrites the params file with every list entry, each followed by "\n". Returns false only
	 * when the list is empty, in which case nothing is written and an existing file keeps its
	 * contents. I/O exceptions are logged, not thrown.
	 */
	public boolean saveAllParams()
	{
		String sFilePath = getParamsFilePath();
		File obFile = new File(sFilePath);
		// Requests owner-only write permission before opening; FileWriter below creates the file
		// if it does not exist.
		obFile.setWritable(true, true);

		int nRows = m_asParamEqualsValue.size();
		// The early return keeps an empty in-memory list from truncating the stored file.
		if( nRows < 1 )	return(false);
		try
		{
			// FileWriter is opened without the append flag, so earlier file contents are replaced,
			// not extended.
			FileWriter fwrData = new FileWriter(obFile);
			BufferedWriter BufWR = new BufferedWriter(fwrData);
			for( int nw = 0; nw < nRows; nw++ )
			{
				String sLine = m_asParamEqualsValue.get(nw);
				BufWR.write( sLine + "\n");
			}
			// Closing flushes the BufferedWriter; without it the last lines could stay in the
			// buffer and never reach the file.
			BufWR.close();
		}
		catch( FileNotFoundException ex )
		{
			Log.e(m_sLog, "159: File Not Found: "+sFilePath+"\n"+ex.getMessage() );
			ex.printStackTrace();
		}
		catch( IOException ex)
		{
			Log.e(m_sLog, "164: Cannot write in File: "+sFilePath+"\n"+ex.getMessage());
			ex.printStackTrace();
		}
		// True means the list was non-empty and a write was attempted; the caught-exception paths
		// also reach this line.
		return(true);
	}


	/**
	 * When the file is missing it returns false and leaves the list untouched, after trying to
	 * seed the file from the current list. Otherwise it replaces the list with the file's lines,
	 * one entry per line, and returns true.
	 */
	public boolean loadAllParams()
	{
		String sFilePath = getParamsFilePath();
		File obFile = new File(sFilePath);
		boolean bExist = obFile.isFile();
		if( bExist == false )
		{
			// On first run this writes out whatever the list already holds, for example the
			// starter set from initUserParams; with an empty list no file is created.
			saveAllParams();
			return(false);
		}
		if( m_asParamEqualsValue == null )
			return(false);
		// clear previous:
		m_asParamEqualsValue.clear();
		try
		{
			FileReader fileRD = new FileReader(sFilePath);
			BufferedReader BufRD = new BufferedReader(fileRD);
			String sLine;
			// readLine strips line terminators, so entries match the form updateUserParams wrote.
			// Blank lines are kept as entries, and findParamValueInStore later skips them because
			// they split into fewer than two fields.
			while( (sLine = BufRD.readLine()) != null )
			{
				m_asParamEqualsValue.add(sLine);
			}
			BufRD.close();
		}
		catch( FileNotFoundException ex )
		{
			Log.e(m_sLog, "204: Params File not found: "+sFilePath+"\n EX="+ex.getMessage() );
			ex.printStackTrace();
		}
		catch( IOException ex)
		{
			Log.e(m_sLog, "209: Cannot read Params File: "+sFilePath+ "\n" +
					"EX="+ex.getMessage());
			ex.printStackTrace();
		}

		return(true);
	}

	/**
	 * Splits one record on "=" and trims both sides: " ScanTimeSec = 5 " gives name "ScanTimeSec"
	 * and value "5". Only the second field is kept, so "A=b=c" yields "b". String.split drops
	 * trailing empty fields, so "AWB=" has length 1 and returns "" without updating the last name
	 * or value.
	 */
	public String getParamFromRecord(String i_sParamEqValue)
	{
		String[] asField = i_sParamEqValue.split("=");
		if( asField.length < 2 )
			return("");
		m_sLastParamName  = asField[0].trim();
		m_sLastParamValue = asField[1].trim();
		return(m_sLastParamValue);
	}

	/**
	 * Returns 0 when the value is empty or not an integer, so a stored 0 and an unparsable value
	 * look the same to the caller.
	 */
	public int getParamAsInt(String i_sParamEqValue)
	{
		int nVal=0;
		String sVal = getParamFromRecord(i_sParamEqValue);
		try
		{
			nVal = Integer.parseInt(sVal);
		}
		catch( Exception ex )
		{

		}
		return (nVal);
	}

	/**
	 * Linear scan that matches names ignoring case and stops at the first hit, so with duplicate
	 * names the earlier line wins. Returns "" when the list is empty, the name is absent or the
	 * value is empty; it never returns null. Example: "ImageAngle=-90.0" searched with
	 * "imageangle" gives "-90.0".
	 */
	public String findParamValueInStore(String i_sParamName)
	{
		int nParams = m_asParamEqualsValue.size();
		if( nParams < 1 )
			return("");
		String sParamName = "";
		boolean bEq = false;
		String sValue = "";

		for( int np = 0; np < nParams; np++ )
		{
			String sLine = m_asParamEqualsValue.get(np);
			// Uses the same split rules as getParamFromRecord, so a value containing "=" is cut at
			// its first "=".
			String[] asField = sLine.split("=");
			if( asField.length < 2 )
				continue;
			sParamName = asField[0].trim();
			bEq = sParamName.equalsIgnoreCase(i_sParamName);
			if( bEq == true )
			{
				sValue = asField[1].trim();
				break;
			}
		} // for all the params row
		return(sValue);
	}

	/**
	 * The value must not be null, because trim runs before the try. An empty string from a missing
	 * key, text like "7.5", or a number beyond int range fails parsing and gives the default: ""
	 * with default 3 gives 3, while " 7 " gives 7.
	 */
	public int convertValueToInt(String i_sValue, int i_nDefaultVal)
	{
		int nVal=i_nDefaultVal;
		String sValue = i_sValue.trim();
		try
		{
			nVal = Integer.parseInt(sValue);
		}
		catch( Exception ex)
		{
			nVal = i_nDefaultVal;
		}
		return(nVal);
	}

	/**
	 * Same pattern as convertValueToInt: "1.2" gives 1.2f and "abc" gives the default.
	 * Float.parseFloat also accepts forms such as "NaN" and "Infinity", which pass through
	 * unchanged.
	 */
	public float convertValueToFloat(String i_sValue, float i_rDefaultVal)
	{
		float rVal=i_rDefaultVal;
		String sValue = i_sValue.trim();
		try
		{
			rVal = Float.parseFloat(sValue);
		}
		catch( Exception ex )
		{
			rVal = i_rDefaultVal;
		}
		return(rVal);
	}

	/**
	 * Replaces the list with a fixed starter set and writes it to the file without touching any
	 * field. Its values differ from the field initializers, for example ScanTimeSec=5 against 1,
	 * so they take effect only after a later loadUserParams.
	 */
	protected void initUserParams()
	{
		m_asParamEqualsValue.clear();
		m_asParamEqualsValue.add("ScanTimeSec=5");
		m_asParamEqualsValue.add("UvMaxTimeSec=120");
		m_asParamEqualsValue.add("BrightPos=50");
		m_asParamEqualsValue.add("FocusPos=50");
		m_asParamEqualsValue.add("ExposurePos=50");
		m_asParamEqualsValue.add("SensitivePos=50");
		m_asParamEqualsValue.add("ContrastPos=50");
		m_asParamEqualsValue.add("RedPos=50");
		m_asParamEqualsValue.add("GreenPos=50");
		m_asParamEqualsValue.add("BluePos=50");
		m_asParamEqualsValue.add("AWB=auto");
		m_asParamEqualsValue.add("LoginPSW=XXX");
		m_asParamEqualsValue.add("SettingPSW=XXX");
		m_asParamEqualsValue.add("UseUsbLeds=1");
		m_asParamEqualsValue.add("HPHTminLevel=40");
		m_asParamEqualsValue.add("ScreenOrientation=1");
		m_asParamEqualsValue.add("ImageAngle=-90.0");
		m_asParamEqualsValue.add("FocusMinCoef=1.0");
		m_asParamEqualsValue.add("FocusMaxCoef=4.0");
		m_asParamEqualsValue.add("InitCamZoom=1.0");
		m_asParamEqualsValue.add("InitCamLeft=0");
		m_asParamEqualsValue.add("InitCamTop=0");
		m_asParamEqualsValue.add("InitZoom=1.0");
		m_asParamEqualsValue.add("InitLeftShift=0");
		m_asParamEqualsValue.add("InitTopShift=0");
		m_asParamEqualsValue.add("ReportZoom=1.0");
		m_asParamEqualsValue.add("ReportLeftShift=0");
		m_asParamEqualsValue.add("ReportTopShift=0");
		saveAllParams();
	}

	/**
	 * Loads the file, then sets each field from its key, using a fallback default when the key is
	 * missing or does not parse. These fallbacks are separate from the field initializers: a
	 * missing ScanTimeSec gives 3, while the initializer is 1. When the file is missing,
	 * loadAllParams does not clear the list, so parsing proceeds from whatever entries the list
	 * already held.
	 */
	public void loadUserParams()
	{
		loadAllParams();
		// With no entries at all, every field keeps its current in-memory value instead of being
		// reset to the fallbacks below.
		if( m_asParamEqualsValue.size() < 1 )
			return;

		String sScan = findParamValueInStore("ScanTimeSec");
		m_nScanTimeSec = convertValueToInt( sScan, 3);
		String sTimeUV = findParamValueInStore("UvMaxTimeSec");
		m_nUvMaxTimeSec = convertValueToInt( sTimeUV, 60);
		String sBright = findParamValueInStore("BrightPos");
		m_nBrightPosLed = convertValueToInt( sBright, 40 );
		String sBrightUV = findParamValueInStore("BrightPosUV");
		m_nBrightPosUV = convertValueToInt( sBrightUV, 80 );
		String sFocus = findParamValueInStore("FocusPos");
		m_nFocusPos = convertValueToInt(sFocus, 50 );
		String sExpo = findParamValueInStore("ExposurePos");
		m_nExposurePos = convertValueToInt(sExpo, 50 );
		String sSens = findParamValueInStore("SensitivePos");
		m_nSensitivePos = convertValueToInt(sSens, 50 );
		String sContr = findParamValueInStore("ContrastPos");
		m_nContrastPos = convertValueToInt(sContr, 50 );
		String sRed = findParamValueInStore("RedPos");
		m_nRedPos = convertValueToInt( sRed, 50 );
		String sGreen = findParamValueInStore("GreenPos");
		m_nGreenPos = convertValueToInt( sGreen, 50 );
		String sBlue = findParamValueInStore("BluePos");
		m_nBluePos = convertValueToInt( sBlue, 50 );
		// PSW:
		m_sAWB   = findParamValueInStore("AWB");
		m_sPSW   = findParamValueInStore("LoginPSW");
		m_sSetPSW= findParamValueInStore("SettingPSW");
		String sUseLeds = findParamValueInStore("UseUsbLeds");
		m_nUseUsbLeds = convertValueToInt( sUseLeds, 1 );
		String sEnbUV2 = findParamValueInStore("EnbLampUV2");
		m_nEnbLampUV2 = convertValueToInt( sEnbUV2, 1);
		String sOrient = findParamValueInStore("ScreenOrientation");
		// The file key ScreenOrientation feeds m_nReversePortrait, and getImageAngleGrad uses it
		// to choose the rotation sign.
		m_nReversePortrait = convertValueToInt(sOrient, 1);
		String sHphtLevel = findParamValueInStore("HPHTminLevel");
		// The file key HPHTminLevel is stored in m_nRedLevel; the fallback 30 matches
		// setDefaultAdminParams.
		m_nRedLevel = convertValueToInt(sHphtLevel, 30);
		m_sLastImage = findParamValueInStore("LastImageName");
		String sDebugEnb = findParamValueInStore("EnbDebugSteps");
		m_nDebugSteps  = convertValueToInt(sDebugEnb, 0);
		String sCamBright = findParamValueInStore("EnbCameraBright");
		m_nCamBright  = convertValueToInt(sCamBright, 1);
		String sCamContrast = findParamValueInStore("EnbCameraContrast");
		m_nCamContrast  = convertValueToInt(sCamContrast, 0);
		String sCamFocus = findParamValueInStore("EnbCameraFocus");
		m_nCamFocus  = convertValueToInt(sCamFocus, 0);
		String sCamExpo = findParamValueInStore("EnbCameraExpo");
		m_nCamExpo  = convertValueToInt(sCamExpo, 0);
		String sCamAWB = findParamValueInStore("EnbCameraAWB");
		m_nCamAWB  = convertValueToInt(sCamAWB, 0);
		String sCamRGB = findParamValueInStore("EnbCameraRGB");
		m_nCamRGB  = convertValueToInt(sCamRGB, 0);
		String sCamSens = findParamValueInStore("EnbCameraSens");
		m_nCamSens  = convertValueToInt(sCamSens, 0);
		String sEnbCam2 = findParamValueInStore("EnableCamera2");
		m_nEnbCamera2 = convertValueToInt(sEnbCam2, 0);
		String sEnbResult2 = findParamValueInStore("EnableResult2");
		m_nEnbResult2 = convertValueToInt(sEnbResult2, 0);

		String sEditImage    = findParamValueInStore("AdminEditImage");
		// The file key AdminEditImage controls m_nEnbSmoothing, which isEnbMedianSmoothing reads.
		m_nEnbSmoothing = convertValueToInt(sEditImage, 0);
		String sUseBmpFilter    = findParamValueInStore("UseBmpFilter");
		m_nUseBmpFilter = convertValueToInt(sUseBmpFilter, 0);
		// USB LEDs stay forced on until the params file has been saved once:
		String sFileSaved = findParamValueInStore("SetFileSaved");
		m_nFileSaved = convertValueToInt(sFileSaved, 0);
		if( m_nFileSaved < 1 )
			m_nUseUsbLeds = 1;
		String sImageAngle = findParamValueInStore("ImageAngle");
		// Parsed as a float, so the stored "-90.0" gives -90.0f, which getImageAngleGrad then
		// returns or negates.
		m_rRotationGrad = convertValueToFloat(sImageAngle, -90.0f );
		String sUseGemsDB = findParamValueInStore("UseGemsDB");
		m_nUseGemsDB = convertValueToInt(sUseGemsDB, 0);
		String sSourPause = findParamValueInStore("PauseForSource");
		// The fallback here is 100 ms, while setDefaultAdminParams uses 500, so a missing key
		// gives a shorter pause than the admin default.
		m_nWaitBeforeSourceImageMs = convertValueToInt(sSourPause, 100 );
		String sCameraWait = findParamValueInStore("CameraWaitMs");
		m_nCameraWaitMs = convertValueToInt(sCameraWait, 5000 );

		String sSnapMs = findParamValueInStore("SnapTimeMs");
		m_nSnapTimeMs = convertValueToInt(sSnapMs, 250 );
		String sUvOnPause = findParamValueInStore("WaitUvSwitchMs");
		m_nWaitUvSwitchMs = convertValueToInt(sUvOnPause, 400 );
		String sHphtPause = findParamValueInStore("PauseHPHTmsec");
		m_nUvToHphtMsec = convertValueToInt(sHphtPause, 500 );
		String sNotNeedUSB = findParamValueInStore("NotNeedDeviceUSB");
		m_nNotNeedUSB = convertValueToInt(sNotNeedUSB, 0 );
		String sGalleryPause = findParamValueInStore("PauseForGalleryImage");
		m_nLoadImageToGalleryMs = convertValueToInt( sGalleryPause, 0 );
		String sImageItemPause = findParamValueInStore("PauseForItemImage");
		m_nLoadImageToItemMs = convertValueToInt( sImageItemPause, 250 );
		String sBmpZoomMin = findParamValueInStore("BmpZoomMin");
		m_rBmpZoomMin = convertValueToFloat(sBmpZoomMin, 1.0f );
		String sBmpZoomMax = findParamValueInStore("BmpZoomMax");
		m_rBmpZoomMax = convertValueToFloat(sBmpZoomMax, 4.0f );
		// Show PSW:
		String sShowPSW = findParamValueInStore("ShowPassword");
		m_nShowPSW = convertValueToInt( sShowPSW, 0 );

		String sFocusMin = findParamValueInStore("FocusMinCoef");
		m_rFocusMin = convertValueToFloat(sFocusMin, -1.0f );
		String sFocusMax = findParamValueInStore("FocusMaxCoef");
		m_rFocusMax = convertValueToFloat(sFocusMax, 2.0f );
		String sCamZoom = findParamValueInStore("InitCamZoom");
		// The fallback 0.95 matches setDefaultAdminParams, not the field initializer 1.2.
		m_rCamZoom = convertValueToFloat(sCamZoom, 0.95f );
		String sCamLeft = findParamValueInStore("InitCamLeft");
		m_nCamLeft = convertValueToInt(sCamLeft, 0 );
		String sCamTop = findParamValueInStore("InitCamTop");
		m_nCamTop = convertValueToInt( sCamTop, 100 );
		String sInitZoom = findParamValueInStore("InitZoom");
		// The key InitZoom feeds m_rResultZoom, while ResultCoef on the next key is a separate
		// value.
		m_rResultZoom = convertValueToFloat(sInitZoom, 1.0f );
		String sCoefZoom = findParamValueInStore("ResultCoef");
		m_rResultCoef = convertValueToFloat(sCoefZoom, 0.9f);
		String sInitLeft = findParamValueInStore("InitLeftShift");
		m_nResultLeftShift = convertValueToInt(sInitLeft, 0);
		String sInitTop = findParamValueInStore("InitTopShift");
		m_nResultTopShift = convertValueToInt(sInitTop, 0);

		String sReportZoom = findParamValueInStore("ReportZoom");
		m_rReportZoom = convertValueToFloat(sReportZoom, 0.9f);
		String sRepLeft = findParamValueInStore("ReportLeftShift");
		m_nReportLeftShift = convertValueToInt(sRepLeft, 0);
		String sRepTop = findParamValueInStore("ReportTopShift");
		m_nReportTopShift = convertValueToInt(sRepTop, 0);
		String sSmoothZoom = findParamValueInStore("SmoothZoom");
		m_rSmoothZoom = convertValueToFloat(sSmoothZoom, 1.2f);
		String sSmoothLeft = findParamValueInStore("SmoothLeftShift");
		m_nSmoothLeftShift = convertValueToInt(sSmoothLeft, 0);
		String sSmoothTop = findParamValueInStore("SmoothTopShift");
		m_nSmoothTopShift = convertValueToInt(sSmoothTop, 0);

		String sCmpZoom = findParamValueInStore("CompareZoom");
		m_rCompareZoom = convertValueToFloat(sCmpZoom, 1.2f);
		String sCmpLeft = findParamValueInStore("CompareLeftShift");
		m_nCompareLeftShift = convertValueToInt(sCmpLeft, 0);
		String sCmpTop = findParamValueInStore("CompareTopShift");
		m_nCompareTopShift = convertValueToInt(sCmpTop, 0);
		// User App Name:
		String sAppPos = findParamValueInStore("AppNamePos");
		// Stored without a range check; getAppNameOfUser clamps it when it is used.
		m_niAppName = convertValueToInt(sAppPos, 0);
	}

	/**
	 * Rebuilds the whole list from the fields in a fixed order and writes it out. Any key in the
	 * file that is not listed here is dropped on save. DeviceModel is written here, but
	 * loadUserParams never reads it back. It relies on m_sDataDir being resolved already, because
	 * saveAllParams builds its path from that cached value.
	 */
	public void updateUserParams()
	{
		// clear previous:
		m_asParamEqualsValue.clear();
		m_asParamEqualsValue.add("ScanTimeSec="+m_nScanTimeSec);
		m_asParamEqualsValue.add("UvMaxTimeSec="+m_nUvMaxTimeSec);
		m_asParamEqualsValue.add("BrightPos="+m_nBrightPosLed);
		m_asParamEqualsValue.add("BrightPosUV="+m_nBrightPosUV);
		m_asParamEqualsValue.add("FocusPos="+m_nFocusPos);
		m_asParamEqualsValue.add("ExposurePos="+m_nExposurePos);
		m_asParamEqualsValue.add("SensitivePos="+m_nSensitivePos);
		m_asParamEqualsValue.add("ContrastPos="+m_nContrastPos);
		m_asParamEqualsValue.add("RedPos="+m_nRedPos);
		m_asParamEqualsValue.add("GreenPos="+m_nGreenPos);
		m_asParamEqualsValue.add("BluePos="+m_nBluePos);
		m_asParamEqualsValue.add("AWB="+m_sAWB);
		m_asParamEqualsValue.add("LoginPSW="+m_sPSW);
		m_asParamEqualsValue.add("SettingPSW="+m_sSetPSW);
		// Runs before m_nFileSaved is set to 1, so the first save always writes UseUsbLeds=1, even
		// if setUsbLed(false) was called earlier.
		if( m_nFileSaved < 1 )
			m_nUseUsbLeds = 1;
		m_asParamEqualsValue.add("UseUsbLeds="+m_nUseUsbLeds);
		m_asParamEqualsValue.add("EnbLampUV2="+m_nEnbLampUV2);
		m_asParamEqualsValue.add("ScreenOrientation="+m_nReversePortrait);
		m_asParamEqualsValue.add("HPHTminLevel="+m_nRedLevel);
		m_asParamEqualsValue.add("LastImageName="+m_sLastImage);
		m_asParamEqualsValue.add("EnbDebugSteps="+m_nDebugSteps);
		m_asParamEqualsValue.add("UseGemsDB="+m_nUseGemsDB);
		m_asParamEqualsValue.add("EnbCameraBright="+m_nCamBright);
		m_asParamEqualsValue.add("EnbCameraContrast="+m_nCamContrast);
		m_asParamEqualsValue.add("EnbCameraFocus="+m_nCamFocus);
		m_asParamEqualsValue.add("EnbCameraExpo="+m_nCamExpo);
		m_asParamEqualsValue.add("EnbCameraAWB="+m_nCamAWB);
		m_asParamEqualsValue.add("EnbCameraRGB="+m_nCamRGB);
		m_asParamEqualsValue.add("EnbCameraSens="+m_nCamSens);
		m_asParamEqualsValue.add("EnableCamera2="+m_nEnbCamera2);
		m_asParamEqualsValue.add("EnableResult2="+m_nEnbResult2);
		m_asParamEqualsValue.add("AdminEditImage="+m_nEnbSmoothing);
		m_asParamEqualsValue.add("UseBmpFilter="+m_nUseBmpFilter);
		m_asParamEqualsValue.add("DeviceModel="+m_sDeviceModel);
		// Set before its line is added, so the file records SetFileSaved=1; the next
		// loadUserParams then stops forcing the LEDs on.
		m_nFileSaved = 1;
		m_asParamEqualsValue.add("SetFileSaved="+m_nFileSaved);
		// Float concatenation uses Float.toString, so -90.0f is written as "-90.0", which
		// convertValueToFloat parses back to the same value.
		m_asParamEqualsValue.add("ImageAngle="+m_rRotationGrad);
		m_asParamEqualsValue.add("PauseHPHTmsec="+m_nUvToHphtMsec);
		m_asParamEqualsValue.add("NotNeedDeviceUSB="+m_nNotNeedUSB);
		m_asParamEqualsValue.add("PauseForSource="+m_nWaitBeforeSourceImageMs);
		m_asParamEqualsValue.add("CameraWaitMs="+m_nCameraWaitMs);

		m_asParamEqualsValue.add("SnapTimeMs="+m_nSnapTimeMs);
		m_asParamEqualsValue.add("WaitUvSwitchMs="+m_nWaitUvSwitchMs);
		m_asParamEqualsValue.add("PauseForGalleryImage="+m_nLoadImageToGalleryMs);
		m_asParamEqualsValue.add("PauseForItemImage="+m_nLoadImageToItemMs);
		m_asParamEqualsValue.add("BmpZoomMin="+m_rBmpZoomMin);
		m_asParamEqualsValue.add("BmpZoomMax="+m_rBmpZoomMax);
		// Show PSW
		m_asParamEqualsValue.add("ShowPassword="+m_nShowPSW);
		m_asParamEqualsValue.add("FocusMinCoef="+m_rFocusMin);
		m_asParamEqualsValue.add("FocusMaxCoef="+m_rFocusMax);
		m_asParamEqualsValue.add("InitCamZoom="+m_rCamZoom );
		m_asParamEqualsValue.add("InitCamLeft="+m_nCamLeft );
		m_asParamEqualsValue.add("InitCamTop="+m_nCamTop );
		m_asParamEqualsValue.add("InitZoom="+m_rResultZoom );
		m_asParamEqualsValue.add("ResultCoef="+m_rResultCoef);
		m_asParamEqualsValue.add("InitLeftShift="+m_nResultLeftShift);
		m_asParamEqualsValue.add("InitTopShift="+m_nResultTopShift);
		m_asParamEqualsValue.add("ReportZoom="+m_rReportZoom);
		m_asParamEqualsValue.add("ReportLeftShift="+m_nReportLeftShift);
		m_asParamEqualsValue.add("ReportTopShift="+m_nReportTopShift);
		m_asParamEqualsValue.add("SmoothZoom="+m_rSmoothZoom );
		m_asParamEqualsValue.add("SmoothLeftShift="+m_nSmoothLeftShift );
		m_asParamEqualsValue.add("SmoothTopShift="+m_nSmoothTopShift );
		m_asParamEqualsValue.add("CompareZoom="+m_rCompareZoom);
		m_asParamEqualsValue.add("CompareLeftShift="+m_nCompareLeftShift);
		m_asParamEqualsValue.add("CompareTopShift="+m_nCompareTopShift);
		m_asParamEqualsValue.add("AppNamePos="+m_niAppName);

		saveAllParams();
	}
	
	/**
	 * Case-insensitive match of the stored login entry against the static expected value; before a
	 * load, m_sPSW is "".
	 */
	public boolean isLoginOK()
	{
		boolean bEq = m_sNeedPSW.equalsIgnoreCase(m_sPSW);
		return(bEq);
	}

	/**
	 * Same check as isLoginOK, but for the settings entry m_sSetPSW against the second expected
	 * value.
	 */
	public boolean isSettingEnabled()
	{
		boolean bEq = m_sNeedPSW2.equalsIgnoreCase(m_sSetPSW);
		return(bEq);
	}

	/**
	 * Resets slider positions and some flags in memory only; updateUserParams must run to persist
	 * them. The brightness values 40 and 80 match the loadUserParams fallbacks, while
	 * setDefaultAdminParams sets 30 and 90.
	 */
	public void setDefaultControlBars()
	{
		m_nBrightPosLed = 40;
		m_nBrightPosUV  = 80;
		m_nFocusPos    = 50;
		m_nExposurePos = 50;
		m_nSensitivePos= 50;
		m_nContrastPos = 50;
		m_nRedPos   = 50;
		m_nGreenPos = 50;
		m_nBluePos  = 50;
		m_nUseGemsDB = 0;
		m_nNotNeedUSB = 0;
		m_nUvMaxTimeSec = 60;
		m_rBmpZoomMin = 1.0f;
		m_rBmpZoomMax = 4.0f;
		m_nRedLevel = 30;
		m_nCamFocus   = 0;
		m_nCamExpo    = 0;
		m_nCamContrast= 0;
		m_nEnbSmoothing = 0;
		m_rFocusMin = -1.0f;
		m_rFocusMax = 2.0f;
		m_niAppName = 0;
	}

	/**
	 * Admin timing and layout defaults, applied by the constructor before any file load. Memory
	 * only, and any later loadUserParams replaces these fields with stored values or with its own
	 * fallbacks.
	 */
	public void setDefaultAdminParams()
	{
		m_nRedLevel = 30;
		m_nCameraWaitMs = 5000;
		m_nBrightPosLed = 30;
		m_nWaitBeforeSourceImageMs = 500;
		m_nBrightPosUV = 90;
		m_nUvToHphtMsec = 500;
		m_nLoadImageToGalleryMs = 0;
		m_nLoadImageToItemMs    = 250;
		m_nSnapTimeMs = 250;
		m_nWaitUvSwitchMs = 400;
		m_nReversePortrait = 1;
		m_nCamFocus   = 0;
		m_nCamExpo    = 0;
		m_nCamContrast= 0;
		m_nEnbSmoothing = 0;
		m_rFocusMin = -1.0f;
		m_rFocusMax = 2.0f;
		m_rCamZoom = 0.95f;
		m_nCamLeft = 0;
		m_nCamTop = 0;

		m_rResultZoom = 1.0f;
		m_rResultCoef = 0.9f;
		m_nResultLeftShift = 0;
		m_nResultTopShift = 0;

		m_rReportZoom = 0.9f;
		m_nReportLeftShift = 0;
		m_nReportTopShift = 0;

		m_rSmoothZoom = 1.2f;
		m_nSmoothLeftShift = 0;
		m_nSmoothTopShift = 0;
		m_rCompareZoom = 1.2f;
		m_nCompareLeftShift = 0;
		m_nCompareTopShift = 0;
	}

	/**
	 * The switch on a String compares the model exactly and case-sensitively, and throws if
	 * i_sModel is null. Each listed model gets a display name and a type code from 8 to 11; any
	 * other model gets type 0 and "Not Set".
	 */
	public void setDeviceName(String i_sModel)
	{
		m_sDeviceModel = i_sModel;
		m_nDevType = 0;

		switch(i_sModel)
		{
			case "SM-G892U":  // S8 Active
				m_sDeviceName = "Galaxy S8 Active";
				m_nDevType = 8;
				break;
			case "SM-G9500":
				m_sDeviceName = "Galaxy S8";
				m_nDevType = 8;
				break;
			case "SM-G950F":
				m_sDeviceName = "Galaxy S8F";
				m_nDevType = 8;
				break;
			case "SM-G950U1":
				m_sDeviceName = "Galaxy S8U";
				m_nDevType = 8;
				break;
			case "SM-G955F":
			case "SM-G955U1":
				m_sDeviceName = "Galaxy S8+";
				m_nDevType = 8;
				break;
			case "SM-G960F":
				m_sDeviceName = "Galaxy S9F";
				m_nDevType = 9;
				break;
			case "SM-G960U":
				m_sDeviceName = "Galaxy S9U";
				m_nDevType = 9;
				break;
			case "SM-G960U1":
				m_sDeviceName = "Galaxy S9U1";
				m_nDevType = 9;
				break;
			case "SM-G965F":
				m_sDeviceName = "Galaxy S9+";
				m_nDevType = 9;
				break;
			case "SM-N975F":
				m_sDeviceName = "Galaxy Note 10+";
				m_nDevType = 10;
				break;
			case "SM-G973F":
				m_sDeviceName = "Galaxy S10";
				m_nDevType = 10;
				break;
			case "SM-A025F":
				m_sDeviceName = "Galaxy A02S";
				m_nDevType = 11;
				break;
			default:
				m_sDeviceName = "Not Set";
		}
	}

	/**
	 * Static accessor for the shared model string, which holds the value set by the last
	 * constructed instance.
	 */
	public static String getDeviceModel()
	{
		return(m_sDeviceModel);
	}

	/**
	 * Returns true for three model strings, compared ignoring case. One of them is classed as type
	 * 10 by setDeviceName, and two type 9 models are not listed, so this is not the same test as
	 * m_nDevType == 9.
	 */
	public boolean isTypeGalaxyS9()
	{
		boolean bEq = m_sDeviceModel.equalsIgnoreCase("SM-G960F");
		if( bEq == true )
			return(true);
		bEq = m_sDeviceModel.equalsIgnoreCase("SM-G965F");
		if( bEq == true )
			return(true);
		// SM-N975F
		bEq = m_sDeviceModel.equalsIgnoreCase("SM-N975F");
		if( bEq == true )
			return(true);
		return(false);
	}

	/**
	 * The sign depends on the orientation flag: with m_rRotationGrad -90 and m_nReversePortrait 1,
	 * it returns -90; with 0, it returns 90. Any value above 0 counts here, while
	 * isReversePortraitScreen accepts only exactly 1.
	 */
	public float getImageAngleGrad()
	{
		if( m_nReversePortrait > 0 )
			return(m_rRotationGrad);
		return( -m_rRotationGrad );
	}

	/**
	 * Clamps the stored index into the array: with 4 names, an index of 7 gives min(7,3)=3, the
	 * last name, and -2 gives max(-2,0)=0, the first.
	 */
	public String getAppNameOfUser()
	{
		int nNames = m_asAppName.length;
		int niPos = Math.max( Math.min(m_niAppName, nNames-1), 0 );
		String sName = m_asAppName[niPos];
		return(sName);
	}

	public String getDeviceName()
	{
		return(m_sDeviceName);
	}

	public boolean	isEnabledGemsDB()
	{
		return( m_nUseGemsDB > 0 );
	}

	public boolean	isEnbBrightnessBar()
	{
		return( m_nCamBright > 0 );
	}

	public boolean	isEnbContrastBar()
	{
		return( m_nCamContrast > 0 );
	}

	public boolean	isEnbFocusBar()
	{
		return( m_nCamFocus > 0 );
	}

	public boolean	isEnbExpoBar()
	{
		return( m_nCamExpo > 0 );
	}

	public boolean	isEnbBarAWB()
	{
		return( m_nCamAWB > 0 );
	}

	public boolean	isEnbBarsRGB()
	{
		return( m_nCamRGB > 0 );
	}

	public boolean	isEnbBarSens()
	{
		return( m_nCamSens > 0 );
	}

	public boolean	isDebugEnabled()
	{
		return(m_nDebugSteps > 0);
	}

	public boolean	isEnableWorkWithoutDeviceUSB()
	{
		return(m_nNotNeedUSB > 0);
	}

	public boolean	isEnabledResult2()
	{
		return(m_nEnbResult2 > 0);
	}

	public boolean	isEnbMedianSmoothing()
	{
		return(m_nEnbSmoothing > 0);
	}

	public boolean	isUseImageFilter()
	{
		return(m_nUseBmpFilter > 0);
	}

	public boolean	isUseUsbLeds()
	{
		return(m_nUseUsbLeds > 0);
	}

	/**
	 * Unlike the other flag getters, this one requires exactly 1, so a stored 2 reads as false
	 * here but reverses the angle in getImageAngleGrad.
	 */
	public boolean	isReversePortraitScreen()
	{
		return(m_nReversePortrait == 1);
	}

	public boolean isShowPassword()
	{
		return( m_nShowPSW > 0 );
	}

	public boolean	isEnabledLampUV2()
	{
		return( m_nEnbLampUV2 > 0 );
	}

	public int getAppNamePos()
	{
		return(m_niAppName);
	}

	/**
	 * Maps the boolean to 1 or 0; until the first save, both updateUserParams and loadUserParams
	 * force the flag back to 1.
	 */
	public void	setUsbLed(boolean i_bEnb)
	{
		m_nUseUsbLeds = 0;
		if( i_bEnb == true )
			m_nUseUsbLeds = 1;
	}

	public void	setReversePortraitScreen(boolean i_bEnb)
	{
		m_nReversePortrait = 0;
		if( i_bEnb == true )
			m_nReversePortrait = 1;
	}

	/**
	 * Starts from 1 and clears it for false, where most setters start from 0 and set it for true;
	 * the stored value comes out the same, 1 or 0.
	 */
	public void setEnbBrightnessBar(boolean i_bEnb)
	{
		m_nCamBright = 1;
		if( i_bEnb == false )
			m_nCamBright = 0;
	}
	public void setEnbContrastBar(boolean i_bEnb)
	{
		m_nCamContrast = 0;
		if( i_bEnb == true )
			m_nCamContrast = 1;
	}

	public void	setEnbFocusBar(boolean i_bEnb)
	{
		m_nCamFocus = 0;
		if( i_bEnb == true )
			m_nCamFocus = 1;
	}

	public void	setEnbExpoBar(boolean i_bEnb)
	{
		m_nCamExpo = 0;
		if( i_bEnb == true )
			m_nCamExpo = 1;
	}

	public void	setEnbBarAWB(boolean i_bEnb)
	{
		m_nCamAWB = 0;
		if( i_bEnb == true )
			m_nCamAWB = 1;
	}

	public void	setEnbBarsRGB(boolean i_bEnb)
	{
		m_nCamRGB = 0;
		if( i_bEnb == true )
			m_nCamRGB = 1;
	}

	public void	setEnbBarSens(boolean i_bEnb)
	{
		m_nCamSens = 0;
		if( i_bEnb == true )
			m_nCamSens = 1;
	}

	public void	setEnbMedianSmoothing(boolean i_bEnb)
	{
		m_nEnbSmoothing = 0;
		if( i_bEnb == true )
			m_nEnbSmoothing = 1;
	}
	/**
	 * Uses the same default-on pattern as setEnbBrightnessBar, matching the field's initial value
	 * of 1.
	 */
	public void	setEnbLampUV2(boolean i_bEnb)
	{
		m_nEnbLampUV2 = 1;
		if( i_bEnb == false )
			m_nEnbLampUV2 = 0;
	}

}
