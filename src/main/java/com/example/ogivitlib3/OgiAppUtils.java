/*
 * Provides Android helpers for one activity: permission checks and requests, toasts, dialogs,
 * display metrics, storage and memory queries, text-to-number parsing, time stamps and readable
 * byte dumps. The constructor binds the activity, its application context and its window manager.
 * It also stores the device model and its label in static fields, which getDeviceModel and
 * getDeviceName return. getDisplaySize writes the static window-size fields in pixels and
 * density-independent units, so they keep their defaults until it runs. Most helpers are static
 * and need no instance, while the instance methods use the bound activity or context.
 */
package com.example.ogivitlib3;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/* ***************************************************************** */
/*                                                                   */
/*  OgiAppUtils :                                                    */
/*                                                                   */
/* ***************************************************************** */

public class OgiAppUtils {
    /**
     * Log tag shared by every log call in this class.
     */
    static String m_sLog="VLG-AU";
    /**
     * Pixels per density-independent unit; it stays 3.0 until getDisplaySize replaces it with the
     * display density, floored at 0.01 so divisions by it stay finite.
     */
    public static float m_rPxInDP=3.0f; ///< Null value to Division by Zero
    /**
     * Written on each getDisplaySize call and zero before the first one.
     */
    public static int m_nWinW=0,  m_nWinH=0;     ///< Window Size in pixel
    /**
     * Each is derived from the pixel size divided by m_rPxInDP, plus 0.5, then rounded.
     */
    public static int m_nWinDPW=0,  m_nWinDPH=0;   ///< Window Size in Device Pixel Increments.
    ///< m_nWinDPH=m_nWinH/m_rPxInDP
    public static int m_nMinWidth=900, m_nMaxWidth=4300; //!< Scale Image Width  px Limits

    /**
     * Request code sent with every permission request made here, both for the full list and for
     * the Bluetooth pair.
     */
    static int m_nDEVICES_PERM_ID=210705;
    /**
     * requestPermissions checks these one by one and, if any is missing, asks for the whole array
     * in one call.
     */
    static String []m_asREQUEST_DEVICES_PERM={
    Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
    Manifest.permission.READ_EXTERNAL_STORAGE,
    Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_COARSE_LOCATION,
    Manifest.permission.ACCESS_FINE_LOCATION,
    Manifest.permission.ACCESS_MEDIA_LOCATION,
    Manifest.permission.READ_PHONE_STATE, Manifest.permission.INTERNET,
    Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN
    };

    public static String m_sEXTRA_MSG_IMAGE_ID="SerialImagesID";
    public static String m_sEXTRA_MSG_IMAGE_NAME="OneImageName";
    public static String m_sEXTRA_SERIAL_IMAGES_DIR="SerialImagesDir";
    public static String m_sEXTRA_DATA_STR="StrDataBuf";
    public static String m_sEXTRA_MSG_FILE_PATH="FilePath";
    /**
     * Filled by the constructor; being static, they hold the values of the most recently
     * constructed instance for every caller.
     */
    public static String m_sDeviceModel="", m_sDeviceName="";

    /**
     * The permission and UI instance methods check this for null before use; getAvailableMemoryMib
     * and dlgMessageExit use it without a check.
     */
    Activity m_Activ=null;
    Context m_Context=null;
    WindowManager m_WinManag=null;
    static AlertDialog.Builder m_Dialog=null;
    static DialogInterface.OnClickListener m_dlgInter=null;
    public static boolean m_bDebug = true;
    /* -------------------------------------------------------------- */
    /*  constructor()                                                 */
    /* -------------------------------------------------------------- */
    public OgiAppUtils(Activity i_Activ) {
        m_Activ=i_Activ;
        // The application context serves permission checks, while toasts and dialogs are built on
        // the activity itself.
        m_Context=i_Activ.getApplicationContext();
        m_WinManag=i_Activ.getWindowManager();
        m_sDeviceModel=Build.MODEL;
        // The label is "Not Set" for any model missing from the table in getDeviceNameForModel.
        m_sDeviceName=getDeviceNameForModel(m_sDeviceModel);
    }
    /* -------------------------------------------------------------- */
    /*  getDeviceNameForModel()    .                                  */
    /* -------------------------------------------------------------- */
    public static String  getDeviceNameForModel(String i_sModel) {
        String sDevName="Not Set";
        // A String switch calls hashCode first, so a null model throws NullPointerException
        // instead of reaching default.
        switch(i_sModel) {
            case "SM-G950F":    sDevName="Galaxy S8F"; break;
            case "SM-G950U1":   sDevName="Galaxy S8U"; break;
            // Two model codes fall through to one shared label.
            case "SM-G955F":
            case "SM-G955U1":   sDevName="Galaxy S8+"; break;
            case "SM-G892U":    sDevName="Galaxy S8 Active"; break;
            case "SM-G9500":    sDevName="Galaxy S8"; break;

            case "SM-G960F":    sDevName="Galaxy S9F"; break;
            case "SM-G960U":    sDevName="Galaxy S9U"; break;
            case "SM-G960U1":   sDevName="Galaxy S9U1"; break;
            case "SM-G965F":    sDevName="Galaxy S9+"; break;

            case "SM-G973F":    sDevName="Galaxy S10"; break;

            case "SM-N975F":    sDevName="Galaxy Note 10+"; break;

            case "SM-A025F":    sDevName="Galaxy A02S"; break;
            
            // Any code not listed keeps the same "Not Set" label set above.
            default:            sDevName="Not Set"; break;
        }
        return sDevName;
    }
    /* -------------------------------------------------------------- */
    /*  RequestPermissions().                                         */
    /* -------------------------------------------------------------- */
    public boolean requestPermissions() {
        // With no activity no permission dialog can be shown, so the result is false.
        if (m_Activ==null) {
            Log.e(m_sLog,"126: Cannot request Permissions for Activity = null.");
            return false; }
        try {
            // The platform defines PERMISSION_GRANTED as 0, so any other check result means not
            // granted.
            int nChkOK=PackageManager.PERMISSION_GRANTED;  //! ob=0
            boolean bAllPermOK=true;
            int nChkDev,niDev=0;
            int nDevs=m_asREQUEST_DEVICES_PERM.length;

            // Every entry is checked even after a missing one is found; only the combined flag is
            // used afterwards.
            for(niDev=0;niDev<nDevs;niDev++) {
                String sDevName=m_asREQUEST_DEVICES_PERM[niDev];
                nChkDev=ActivityCompat.checkSelfPermission(m_Context, sDevName);
                if (nChkDev!=nChkOK) {
                    bAllPermOK=false;
                }
            }

            if (!bAllPermOK)    {
                // The request is asynchronous: false is returned at once, and the user's answers
                // arrive later in the activity's permission result callback under
                // m_nDEVICES_PERM_ID.
                ActivityCompat.requestPermissions(m_Activ,
                                     m_asREQUEST_DEVICES_PERM, m_nDEVICES_PERM_ID);
                return  false;
            }
            // Reached only when every listed permission is already granted.
            return true;
        }
        catch(Exception ex) {
            // An exception while checking or requesting shows a short toast and ends in the false
            // result below.
            showToast("This APP needs your permissions",true);
            ex.printStackTrace();
        }

        return false;
    }
    /* -------------------------------------------------------------- */
    /*  requestBluetoothPermission()                                  */
    /* -------------------------------------------------------------- */
    public void requestBluetoothPermission()    {
        // Same check-then-request flow as requestPermissions, limited to the two Bluetooth
        // permissions and returning nothing, so callers learn the outcome only through the
        // permission callback.
        String []asBtcNames;

        if (m_Activ==null){ return; }

        int nChkOK=PackageManager.PERMISSION_GRANTED;  //! ob=0
        boolean bPermOK=true;

        try {
            asBtcNames=new String[2];
            asBtcNames[0]=Manifest.permission.BLUETOOTH;
            asBtcNames[1]=Manifest.permission.BLUETOOTH_ADMIN;
            int nChkDev1, nChkDev2;

            nChkDev1=ActivityCompat.
                     checkSelfPermission(m_Context, Manifest.permission.BLUETOOTH);
            nChkDev2=ActivityCompat.
                     checkSelfPermission(m_Context, Manifest.permission.BLUETOOTH_ADMIN);

            // Either missing permission clears the flag, and both are then requested together.
            if (nChkDev1!=nChkOK) { bPermOK=false; }     if (nChkDev2!=nChkOK) { bPermOK=false; }

            if (!bPermOK) {
                ActivityCompat.requestPermissions(m_Activ, asBtcNames, m_nDEVICES_PERM_ID); 
                return; } 
        }
        catch(Exception ex) {
            // Exceptions are only logged; no request is made in that case.
            Log.e(m_sLog, " BTC AccessException EX="+ex.getMessage());
            ex.printStackTrace();
        }
        return;
    }
    /* -------------------------------------------------------------- */
    /*  checkCameraPermission()                                       */
    /* -------------------------------------------------------------- */
    public boolean checkCameraPermission() {
        // Reports the current grant state only and never prompts the user.
        String sDevName=Manifest.permission.CAMERA;

        int niRet, nChkDev, nChkOK=PackageManager.PERMISSION_GRANTED;
        nChkDev=ActivityCompat.checkSelfPermission(m_Context, sDevName);
        niRet=0;
        // niRet becomes 1 only when the check returns PERMISSION_GRANTED, so the result is true
        // exactly then.
        if (nChkDev==nChkOK)  {  niRet=1;     }
        return  (niRet==1);
    }
    /* -------------------------------------------------------------- */
    /*  checkExternalStorage()                                        */
    /* -------------------------------------------------------------- */
    public static int checkExternalStorage() {
        // Result codes: 2 when mounted read-write, 1 when mounted read-only, 0 for every other
        // state such as removed or unmounted.
        int niState=0;
        String sState= Environment.getExternalStorageState();

        if(Environment.MEDIA_MOUNTED.equals(sState)) {
            niState=2; } //! We can read and write the media
        else
        if(Environment.MEDIA_MOUNTED_READ_ONLY.equals(sState)) {
            niState=1;  } //! We can only read the media
        return  niState;
    }
    /* -------------------------------------------------------------- */
    /*  showToast()                                                   */
    /* -------------------------------------------------------------- */
    public void showToast(String i_sMessage,boolean i_bShort) {
        // A short duration is the default; passing false for i_bShort selects the long one.
        int nDuration=Toast.LENGTH_SHORT;
        if (m_Activ==null) { return; }
        if (!i_bShort)     {  nDuration=Toast.LENGTH_LONG; }
        Toast obToast=Toast.makeText(m_Activ, i_sMessage, nDuration);
        // CENTER gravity with zero offsets places the toast in the middle of the screen.
        obToast.setGravity(Gravity.CENTER, 0, 0);
        obToast.show();
    }
    /* -------------------------------------------------------------- */
    /*  showToastInPos()                                              */
    /* -------------------------------------------------------------- */
    public  void  showToastInPos(String i_sMessage, boolean i_bShort,
                                     int i_nShiftX, int i_nShiftY,
                                     String i_sColorBG)   {
        // Works like showToast, but the two shift values are passed as offsets from the centered
        // position; i_sColorBG is not read here.
        int nDuration=Toast.LENGTH_SHORT;
        if (m_Activ==null) { return; }
        if (!i_bShort)     {  nDuration=Toast.LENGTH_LONG; }
        Toast obToast=Toast.makeText(m_Activ, i_sMessage, nDuration);
        obToast.setGravity(Gravity.CENTER, i_nShiftX, i_nShiftY);
        obToast.show();
    }
    /* -------------------------------------------------------------- */
    /*  getDisplaySize()                                              */
    /* -------------------------------------------------------------- */
    public int [] getDisplaySize() {
        // The window manager is taken from the activity in the constructor, so this guards only
        // against an unset field.
        if (m_WinManag==null) {
            Log.e(m_sLog, "- cannot get Window Manager");
            return  null; }

        DisplayMetrics obMetrics=new DisplayMetrics();
        // Fills the metrics with the default display's pixel width, pixel height and density.
        m_WinManag.getDefaultDisplay().getMetrics(obMetrics);
        m_nWinH = obMetrics.heightPixels;
        m_nWinW = obMetrics.widthPixels;
        // The density is floored at 0.01 so the two divisions below can never divide by zero.
        m_rPxInDP = Math.max( obMetrics.density, 0.010f); //!
        // Adding 0.5 before Math.round rounds up: width 1080 at density 2.625 gives 411.43 + 0.5 =
        // 411.93, which becomes 412, and width 1080 at density 3.0 gives 360.5, which becomes 361.
        m_nWinDPW = Math.round(m_nWinW / m_rPxInDP+0.5f);
    m_nWinDPH = Math.round(m_nWinH / m_rPxInDP+0.5f);
        Log.d(m_sLog,"273: Display Size px W="+m_nWinW+", H="+m_nWinH+" px ");
        Log.d(m_sLog,"-: Display Size px in DP="+m_rPxInDP+
                                   ", DpW="+m_nWinDPW+" DpH="+m_nWinDPH+" dp ");
        // Only the pixel sizes are returned; the dp sizes are left in the static fields.
        int []anSize={m_nWinW, m_nWinH};
        return anSize;
    }
    /* -------------------------------------------------------------- */
    /*  waitPauseMsec()                                               */
    /* -------------------------------------------------------------- */
    public static void waitPauseMsec(int i_nMsec) {
        try {
            // Blocks the calling thread for the whole pause; zero or negative values return at
            // once.
            TimeUnit.MILLISECONDS.sleep(i_nMsec);
        }
        catch(Exception ex) {
            // An interruption ends the pause early and is only logged here.
            Log.e(m_sLog,"177: Timeout "+i_nMsec+" sec Failed.ex="+ex.getMessage());
            ex.printStackTrace();
        }
    }
    /* -------------------------------------------------------------- */
    /*  showMessageOnActivity()                                       */
    /* -------------------------------------------------------------- */
    public void showMessageOnActivity(TextView i_TV, String i_sMsg)  {
        if ( (m_Activ==null) ||  (i_TV==null) )  { return; }
        // setText has to run on the UI thread, so the update is posted through runOnUiThread;
        // called from the UI thread it runs at once, otherwise it is queued.
        m_Activ.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                i_TV.setText(i_sMsg);
            }
        });
        return;
    }
    /* -------------------------------------------------------------- */
    /*  getFreeSpaceMb()                                              */
    /* -------------------------------------------------------------- */
    public static long getFreeSpaceMb(String i_sDir)    {
        File obFile=new File(i_sDir);
        // getFreeSpace returns bytes, divided here by 1,000,000: 2,500,000,000 free bytes give
        // 2500. A path that does not name a partition yields 0.
        return obFile.getFreeSpace()/1000000;
    }
    /* -------------------------------------------------------------- */
    /* getAvailableMemoryMib                                          */
    /* -------------------------------------------------------------- */
    public long getAvailableMemoryMib() {
        // availMem is in bytes and is divided by 1024*1024: 3,221,225,472 bytes give 3072.
        ActivityManager.MemoryInfo obMemInfo = new ActivityManager.MemoryInfo();

        ActivityManager activityManager = (ActivityManager)
                                   m_Activ.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(obMemInfo);
        return  obMemInfo.availMem/(1024*1024);
    }
    /* -------------------------------------------------------------- */
    /*  dlgMessageExit()                                              */
    /* -------------------------------------------------------------- */
    public void  dlgMessageExit(String i_sTitle, String i_sMessage) {
        // This local builder shadows the static field of the same name, so the static field stays
        // untouched.
        AlertDialog.Builder m_Dialog = new AlertDialog.Builder(m_Activ);
        DialogInterface.OnClickListener m_dlgInter = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        };
        m_Dialog .setTitle(i_sTitle);
        m_Dialog .setMessage(i_sMessage);
        // Not cancelable, so back and outside taps do not close it; only the two buttons do.
        m_Dialog .setCancelable(false);
        // The positive button only writes a log line; like any dialog button, a click then closes
        // the dialog.
        m_Dialog .setPositiveButton(android.R.string.yes,
                                         new DialogInterface.OnClickListener() {
                                             public void onClick(DialogInterface dialog, int which) {
                                                 Log.e(m_sLog, "330: Remoce Images in Gallery");
                                             }
                                         });
        // The negative button cancels the dialog through the listener defined above.
        m_Dialog .setNegativeButton("NO", m_dlgInter);

        AlertDialog dlgUser=m_Dialog.create();

        if (dlgUser==null) { return; }
        dlgUser.show();

    }
    /* -------------------------------------------------------------- */
    /*  getIntValue()                                                 */
    /* -------------------------------------------------------------- */
    public static int   getIntValue(String i_sValue, int i_nDefVal)     {
        // Null and empty text give the default; the trimmed check below also catches text made
        // only of whitespace.
        if ((i_sValue == null) || (i_sValue=="")) { return  i_nDefVal; }
        String sVal = i_sValue.trim();
        if (sVal.isEmpty())  {                     return i_nDefVal;  }
        int nVal=i_nDefVal;
        try {
            // Text is trimmed before parsing, so " 12 " gives 12 and "-7" gives -7. "7.0", "12a"
            // and out-of-range values such as "3000000000" throw, and the default is kept.
            nVal=Integer.parseInt(sVal);
        }
        catch(Exception e) {
        } 
        return nVal;
    }
    /* -------------------------------------------------------------- */
    /*  getFloatValue()                                               */
    /* -------------------------------------------------------------- */
    public static float getFloatValue(String i_sValue, float i_rDefVal) {
        float rVal;
        if ((i_sValue == null) || (i_sValue=="")) { return  i_rDefVal; }
        String sVal = i_sValue.trim();
        if (sVal.isEmpty())  {                     return i_rDefVal;  }
        try {
            // Float.parseFloat also accepts forms such as "1e3", giving 1000.0, as well as "NaN"
            // and "Infinity"; text it rejects falls back to the default.
            rVal=Float.parseFloat(sVal);
        }
        catch(Exception e) {
            rVal=i_rDefVal;
        }
        return rVal;
    }
    /* -------------------------------------------------------------- */
    /*  getIntFromLogic()                                             */
    /* -------------------------------------------------------------- */
    public static  int   getIntFromLogic(boolean  i_bVal) {
        int nVal=0;
        // true maps to 1 and false to 0.
        if (i_bVal) { nVal=1;    }
        return nVal;
    }
    /* -------------------------------------------------------------- */
    /*  getLogicValue()                                               */
    /* -------------------------------------------------------------- */
    public static  boolean getLogicValue(String i_sLogicVal, boolean i_bDefault)   {
        // i_sLogicVal must not be null. Only "true" or "false" in any letter case change the
        // result, so "yes" or "1" returns the default.
        boolean bVal=i_bDefault;
        if      (i_sLogicVal.equalsIgnoreCase("true"))  {   bVal=true;  }
        else if (i_sLogicVal.equalsIgnoreCase("false")) {   bVal=false; }
        return  bVal;
    }
    /* -------------------------------------------------------------- */
    /*  searchParamInList()                                           */
    /* -------------------------------------------------------------- */
    public static  String searchParamInList(String i_sParamName,
                                            ArrayList<String> i_asParamEqVal)  {
        int nParams=i_asParamEqVal.size();
        // An empty list returns null, but a non-empty list with no match returns "", so callers
        // see two different not-found results.
        if (nParams<1) {  return null;  }  //!---- Search Param IN the list -----
        int np;
        String sParamName, sValue="";
        boolean bEq;
        for (np=0;np<nParams;np++) {
            String sLine=i_asParamEqVal.get(np);
            // For example, ["Width = 1200", "mode"] searched for "width" returns "1200". "a=b=c"
            // splits into three fields and only "b" is returned. Trailing empty fields are
            // dropped, so "a=" has one field and is skipped.
            String []asField=sLine.split("=");
            if (asField.length<2) { continue; }
            sParamName=asField[0].trim();
            bEq=sParamName.equalsIgnoreCase(i_sParamName);
            // The first matching line wins, and later duplicates are ignored.
            if (bEq) {
                sValue = asField[1].trim();
                break;
            }
        }
        return  sValue;
    }
    /* -------------------------------------------------------------- */
    /* getSdkVersion()                                                */
    /* -------------------------------------------------------------- */
    public static int  getSdkVersion() {
        return  Build.VERSION.SDK_INT;
    }
    /* -------------------------------------------------------------- */
    /* getAndroidOS()                                                 */
    /* -------------------------------------------------------------- */
    public static String getAndroidOS() {
        return Build.VERSION.RELEASE;
    }
    /* -------------------------------------------------------------- */
    /*  getCurrentDate()                                              */
    /* -------------------------------------------------------------- */
    public static String getCurrentDate()  {
        // Uses the default locale and time zone of the device.
        SimpleDateFormat obSDF = new SimpleDateFormat("dd/MM/yyyy");
        return  obSDF.format(new Date());
    }
    /* -------------------------------------------------------------- */
    /*  getCurrentTimeStamp()                                         */
    /* -------------------------------------------------------------- */
    public static String  getCurrentTimeStamp()   {
        // Six digits of year, month and day, a dash, then six digits of 24-hour time, so stamps
        // within one century sort correctly as text.
        SimpleDateFormat obSDF = new SimpleDateFormat("yyMMdd-HHmmss");
        return obSDF.format(new Date());
    }
    /* -------------------------------------------------------------- */
    /*  byteToHexStr()                                                */
    /* -------------------------------------------------------------- */
    public static String  byteToHexStr(byte []i_acData,  int i_nMaxLen) {
        int nCH,nLen, nc;
        // A null array gives the text "null", and a zero or negative i_nMaxLen means no limit.
        if (i_acData==null) { return "null"; }
        nLen=i_acData.length;
        nLen=Math.min(nLen,(i_nMaxLen<=0)? nLen : i_nMaxLen);
        if (nLen<1) { return  ""; }
        String sOut="";
        for(nc=0;nc<nLen;nc++) {
            // Masking turns signed bytes into 0..255. There is no zero padding and each entry ends
            // with ", ", including the last: {0x0A, -1} gives "a, ff, ".
            nCH=i_acData[nc]&0xFF;
            sOut+=Integer.toHexString(nCH);
            sOut+=", ";  
        }
        return  sOut;
    }
    /* -------------------------------------------------------------- */
    /*  byteToCharAndDecimal()                                        */
    /* -------------------------------------------------------------- */
    public static String  byteToCharAndDecimal(byte []i_acData,int i_nMaxLen) {
        int nCH,nLen, nc;
        // A null array gives "null", and a zero or negative i_nMaxLen means no limit.
        if (i_acData==null) { return "null"; }
        nLen=i_acData.length;
        if (nLen<1) { return  ""; }
        nLen=Math.min(nLen,(i_nMaxLen<=0)? nLen : i_nMaxLen);

        String sOut="";
        for(nc=0;nc<nLen;nc++) {
            nCH=i_acData[nc]&0xFF;
            // Bytes 33 to 127 are shown as characters and all others as unsigned decimals, space
            // included: {65, 10, 32} gives "A,10,32,".
            if ( (nCH>32) && (nCH<128) ) {
                sOut+=(char)nCH;
            }
            else {
                sOut+=Integer.toString(nCH, 10);  }
            sOut+=",";
        }
        return  sOut;
    }
    /* -------------------------------------------------------------- */
    /*  byteToCharAndHexadecimal()                                    */
    /* -------------------------------------------------------------- */
    public static String  byteToCharAndHexadecimal(byte []i_acData,int i_nChars,
                                     int i_nMaxLen) {
        int nCH,nLen, nc;
        if (i_acData==null) { return "null"; }
        nLen=i_acData.length;
        nLen=Math.min(nLen,(i_nMaxLen<=0)? nLen : i_nMaxLen);
        if (nLen<1) { return  ""; }
        String sOut="";
        for(nc=0;nc<nLen;nc++) {
            // The first i_nChars bytes are appended as characters with no separator, unmasked, so
            // a negative byte becomes a char from the top of the range. The rest are appended as
            // unsigned decimals, each followed by a comma: {'I','D',200 as byte} with i_nChars 2
            // gives "ID200,".
            nCH=i_acData[nc];
            if (nc<i_nChars) {
                sOut+=(char)nCH;
            }
            else {
                nCH=nCH&0xFF;
                sOut+=Integer.toString(nCH, 10);
                sOut+=",";
            }
        }
        return sOut;
    }
    /* -------------------------------------------------------------- */
    /*  shortToast()                                                  */
    /* -------------------------------------------------------------- */
    public  void  shortToast(String i_sMsg)   {
        // Shorthand for a short, centered toast.
        showToast( i_sMsg,true);
    }
    /* -------------------------------------------------------------- */
    /*  getDeviceModel()                                              */
    /* -------------------------------------------------------------- */
    public static String getDeviceModel()    { return    m_sDeviceModel; }
    /* -------------------------------------------------------------- */
    /*  getDeviceName()                                               */
    /* -------------------------------------------------------------- */
    public static  String getDeviceName() { return m_sDeviceName; }
    /* -------------------------------------------------------------- */
    /*  getApiVersion()                                               */
    /* -------------------------------------------------------------- */
    public int getApiVersion() { return  Build.VERSION.SDK_INT; }
        
        
        
}
/* -----------------------------------------------------------------------------*/
/*                                Logger                                        */
/* -----------------------------------------------------------------------------*/
/*
Verbose   -- Filter Android Log -- verbose:V, debug:D, information:I, warning:W, error:E
          -- Android Log Category--  Verbose:Purple Debug:Blue Info:Green Warn:Orange Error:Red
   Log.v(String sTAG,String sMsg);
     Log.v - InformationLevel:Less informative, or less important details
   Log.d(String sTAG,String sMsg);
     Log.d - InformationLevel:Informative detailed information useful for developers to debug the application
   Log.i(String sTAG,String sMsg);
     Log.i - InformationLevel:Informational messages that highlight the progress of the application at the coarse-grained level.
   Log.w(String sTAG,String sMsg);
     Log.w - InformationLevel:Potentially harmful situations of interest to the developer
   Log.e(String sTAG,String sMsg);
     Log.e - InformationLevel:Error events that might still allow the application to continue running
 */
