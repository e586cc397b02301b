/*
 * Decodes one image file into a downsampled, mutable bitmap, optionally rescales it to a shared
 * target width, and records the file's name parts, folder, modification time and whether a
 * matching report text file sits beside it. loadDataToItem and loadFileToBitmap are the entry
 * points; loadFileToBitmap calls resizeBitmap, then getImageParams, then fills the folder path
 * before isImageWithReport, which needs both the parsed ID and that path. Static fields for sample
 * size, target width, rotation angle and name checking are shared by every instance.
 * getBitmapRotated relies on m_nBmpW and m_nBmpH set during loading, and waitBitmapLoading polls
 * m_bLoading, which a load clears when decoding ends.
 */
package com.example.ogivitlib3;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

//========================================================================================
// VitGridItem - load one image from file and proc
//----------------------------------------------------------------------------------------
public class VitGridItem
 {
   static String m_sLog = "VLG-GridItem";

   public String m_sFileName = ""; // File name
   public String m_sDirPath = ""; // Dir Path

   public String m_sType = "Type";     // Type
   public String m_sID = "ID";         // ID = SID
   public String m_sLabel = "Label";   // Label
   public String m_sDate = "Date";

   /**
    * Last-modified time of the loaded file in milliseconds since the epoch, as returned by
    * File.lastModified.
    */
   public long    m_nFileMsec = 0;

   public Bitmap m_BMP = null;

   public static Context m_Context = null;
   BitmapFactory m_Factory = null;
   BitmapFactory.Options m_Options = null;
   /**
    * Decoder downsampling factor: 2 decodes at half the width and height, so a 4000x3000 file
    * arrives as 2000x1500. It is read only when an item is constructed.
    */
   static int m_nSampleSize = 2;
   static int m_nOutWidth = 400;

   public int m_nBmpW = 0;
   public int m_nBmpH = 0;
   /**
    * Rotation in degrees used by getBitmapRotated and shared by all items; magnitudes under 0.1
    * leave the bitmap unrotated.
    */
   public static float m_rRotGrad = 0;
   /**
    * Target width for the resize in loadFileToBitmap, shared by all items; the default -1 makes
    * resizeBitmap return the decoded bitmap unchanged.
    */
   public static int m_nSetW = -1;

   public static boolean m_bCheckName = true; // Check Name as OGI Image
   public boolean m_bIsReportPresent = false; // Report file present

   public boolean m_bSelected = false;
   /**
    * True from the start of loadFileToBitmap until the decode call returns or throws;
    * waitBitmapLoading polls it.
    */
   public boolean m_bLoading = false;

  //--------------------------------------------------------------------------------
  //--------------------------------------------------------------------------------
  public VitGridItem()
   {
    m_Factory = new BitmapFactory();
    m_Options = new BitmapFactory.Options();
    // A mutable result allows drawing on the decoded bitmap; this one options object is reused by
    // every decode on this item.
    m_Options.inMutable = true;
    m_Options.inSampleSize = m_nSampleSize;
    m_Options.outWidth = m_nOutWidth;
   } // VitGridItem constructor

  //--------------------------------------------------------------------------------
  //--------------------------------------------------------------------------------
  public boolean loadDataToItem(String i_sFilePath)
   {
    // Name parsing follows the shared m_bCheckName flag.
    return(loadFileToBitmap(i_sFilePath, m_bCheckName));
   } // loadDataToItem

  //--------------------------------------------------------------------------------
  // a) Report   named "<SerialPrefix>_ID_<ReportSuffix>_.txt"
  // b) Snapshot named "<SnapPrefix>_ID_<ReportSuffix>_.txt"
  //--------------------------------------------------------------------------------
  public boolean isImageWithReport()
   {
    // With ID 123 the first candidate is <SerialPrefix>_123_<ReportSuffix>_.txt in the image's
    // folder; m_sID must already be parsed and m_sDirPath filled, otherwise the placeholder ID and
    // an empty folder are searched.
    String sReportName = OgiFileUtils.m_sSerialPrefix + "_" + m_sID + "_" + OgiFileUtils.m_sReportSuffix + "_.txt";
    String sReportPath = m_sDirPath + "/" + sReportName;

    File obFileRep = new File(sReportPath);

    boolean bIsFile = obFileRep.isFile();

    if(bIsFile == true) Log.d(m_sLog, "068: Report=" + sReportPath + ", Is=" + bIsFile);

    if(bIsFile == true) return(true);

    // The snapshot-prefixed name is tried only when no serial report exists, and its result is
    // returned as is.
    sReportName = OgiFileUtils.m_sSnapPrefix + "_" + m_sID + "_" + OgiFileUtils.m_sReportSuffix + "_.txt";
    String sSnapReportPath = m_sDirPath + "/" + sReportName;

    File obSnapReport = new File(sSnapReportPath);
    boolean bIsSnapFile = obSnapReport.isFile();

    Log.d(m_sLog, "075: Report=" + sSnapReportPath + ", Is=" + bIsSnapFile);

    return(bIsSnapFile);
   } // isImageWithReport

  //================================================================================
  // File Name = Type_ID_Label_.jpg
  // Split OGI Name Parts and save to parameters
  //--------------------------------------------------------------------------------
  public boolean getImageParams(String i_sFilePath, boolean i_bChkName)
	 {
	  File obFile = new File(i_sFilePath);
	  if(obFile.isFile() == false) return(false);

    m_sFileName =  obFile.getName();

    // For IMG_123_front_.jpg the split gives IMG, 123, front and .jpg; the trailing underscore is
    // what puts the extension in its own part.
    String[] asParams = m_sFileName.split("_"); // 0-Type, 1-ID, 2-Label, 3-dot.suffix

    int nVals = asParams.length;

    // With checking off, only m_sFileName is set and the file's existence is the sole test.
    if(i_bChkName == false) return(true);

    //******************* CHECK NAME NUMBER of Items and Suffix
    // Do not check if Report file, ************* No Suffix
    if(nVals >= 4)
     {
      boolean bIsImg = asParams[3].equalsIgnoreCase(".jpg");
      if(bIsImg == false) return(false);

      m_sType = asParams[0];
      m_sID   = asParams[1];
      m_sLabel = asParams[2];
     }

    return(true);
	 } // getImageParams

  //================================================================================
  // load one image from file and proc
  //--------------------------------------------------------------------------------
  public boolean loadFileToBitmap(String i_sImagePath, boolean i_bChkNameParts)
   {
    boolean bLoad = false;

    m_bLoading = true;

    try
     {
      // decodeFile returns null for a file it cannot decode, which the null check below catches.
      m_BMP = BitmapFactory.decodeFile(i_sImagePath, m_Options);
	    bLoad = true;
      m_bLoading = false;

	    Log.d(m_sLog, "095: Load Image OK: " + i_sImagePath);
	   }
	  catch(Exception i_EX)
     {
	    Log.e(m_sLog, "099: Load Image failed: " + i_sImagePath + ", EX=" + i_EX.getMessage());
	    bLoad = false;
      m_bLoading = false;
     }

    // With no bitmap the load fails before any file info or name fields are filled.
    if(m_BMP == null) return(false);

    //*********************** SET Item Width: to Scroll Images LeRi
    Bitmap bmpNew = resizeBitmap(m_nSetW, -1);
    // This may reassign the same object, since resizeBitmap returns m_BMP itself when no resize is
    // done. A denied resize (null, for a size under 2 px) keeps the decoded bitmap.
    if(bmpNew != null) m_BMP = bmpNew;

    // Sizes are read after the resize, so getBitmapRotated uses the final dimensions.
    m_nBmpW = m_BMP.getWidth();
    m_nBmpH = m_BMP.getHeight();

    if(i_bChkNameParts)
     {
      // The boolean result is ignored, so a name that fails the .jpg check still loads, with its
      // name fields left unchanged.
      getImageParams(i_sImagePath, m_bCheckName);
     }

    //*********** Load File Info
    File obFile = new File(i_sImagePath);
    // Set before isImageWithReport, which builds its candidate paths from this folder.
    m_sDirPath =  obFile.getParent();
    m_sFileName =  obFile.getName();

    m_nFileMsec = obFile.lastModified();
    Date obDate = new Date(m_nFileMsec);
    // Pattern is day/month/two-digit year then 24-hour time, using the default time zone and
    // locale.
    SimpleDateFormat obSDF = new SimpleDateFormat("dd/MM/yy HH:mm:ss");
    m_sDate = obSDF.format(obDate);

    m_bIsReportPresent = isImageWithReport();

    Log.d(m_sLog, "136: loadFileToBitmap " + m_sFileName + ", Type=" + m_sType + ", ID=" + m_sID + ", Label=" + m_sLabel + ", Date=" + m_sDate);
    Log.d(m_sLog, "-: Report=" + m_bIsReportPresent);

    // True means the decode call returned without throwing; a null bitmap already returned false
    // above.
    return(bLoad);
   } // loadFileToBitmap

  //--------------------------------------------------------------------------------
  //--------------------------------------------------------------------------------
  public Bitmap getBitmapRotated()
   {
    if(m_BMP == null) return(null);

    // Near-zero angles return the stored bitmap itself, not a copy.
    if(Math.abs(m_rRotGrad) < 0.1f) return(m_BMP);

    int nW = m_BMP.getWidth();
    int nH = m_BMP.getHeight();

    // The pivot is the centre of the size recorded at load time; the same values bound the source
    // rectangle below, so they must match m_BMP.
    int nX0 = m_nBmpW / 2;
    int nY0 = m_nBmpH / 2;

    Matrix obMatr = new Matrix();
    obMatr.postRotate(m_rRotGrad, nX0,nY0);

    Bitmap outBMP = m_BMP;

    try
     {
      // Filtering is on; if the source rectangle exceeds m_BMP or creation fails, the unrotated
      // bitmap is returned.
      outBMP = Bitmap.createBitmap(m_BMP, 0,0, m_nBmpW, m_nBmpH, obMatr, true);
     }
    catch(Exception EX)
     {
      Log.e(m_sLog, "131: Error create BMP: " + EX.getMessage());
     }

    return(outBMP);
   } //  getBitmapRotated

  //--------------------------------------------------------------------------------
  //--------------------------------------------------------------------------------
  public void waitBitmapLoading(int i_nMaxMsec)
   {
    int nStep = 50;
    int nWaitedMsec = 0;

    try
     {
      // For 1000 ms: 1000/50 + 0.5 = 20.5 rounds to 21, and the inclusive loop runs 22 passes,
      // capping the wait near 1100 ms.
      int nWaitSteps = (int)Math.round((float)i_nMaxMsec / nStep + 0.5);

      for(int nt = 0; nt <= nWaitSteps; nt ++)
       {
        // The flag is checked only after each sleep, so one 50 ms step passes even when nothing is
        // loading.
        TimeUnit.MILLISECONDS.sleep(nStep);
        nWaitedMsec += nStep;
        if(m_bLoading == false) break;
       }
     }
    catch(Exception ex)
     {
      // An interrupted sleep lands here and ends the wait early.
      Log.e(m_sLog, "150: Timeout " + i_nMaxMsec + " mSec Failed. ex=" + ex.getMessage());
      ex.printStackTrace();
     }
   } // waitBitmapLoading

  //--------------------------------------------------------------------------------
  // Resize to width i_nW; negative i_nH keeps the aspect ratio
	//--------------------------------------------------------------------------------
  public Bitmap resizeBitmap(int i_nW, int i_nH)
   {
    if(m_BMP == null) return(null);

    // A negative width means no resize, so the default m_nSetW of -1 keeps the decoded bitmap.
    if(i_nW < 0) return(m_BMP);

	  // Refreshes the recorded size from the current bitmap as a side effect.
	  m_nBmpW = m_BMP.getWidth();
	  m_nBmpH = m_BMP.getHeight();

    int nW = i_nW;
    int nH = i_nH;

    int nMinImgW = m_nBmpW;

    float rHW = (float)m_nBmpH / (float)m_nBmpW;

    // For 800x600 at width 400: ratio 0.75, height 400*0.75+0.5 = 300.5, truncated to 300.
    if(i_nH < 0) nH = (int)(i_nW * rHW + 0.5f);  // New Height

	  float rWH = (float)m_nBmpW / (float)m_nBmpH;

		//--------------- Deny too Small Height ------------
    if((nW < 2) || (nH < 2)) return(null);

    // A change under 10 px in either dimension skips scaling: 800x600 to 805 wide gives 805x604
    // and returns the same bitmap.
    if(Math.abs(nW - m_nBmpW) < 10) return(m_BMP); // Too Small Width Change

    if(Math.abs(nH - m_nBmpH) < 10) return(m_BMP); // Too Small Height Change

		//--------------- Resizing --------------
		boolean bBilinearFilter = false; // Т.н. похоже на сглаживание
    // Without bilinear filtering the scale samples nearest pixels; m_BMP itself is not replaced
    // here, the caller decides.
    Bitmap bmpNew = Bitmap.createScaledBitmap(m_BMP, nW, nH, bBilinearFilter); // Return A NEW ONE

    return(bmpNew);
	 } // resizeBitmap
 } // class VitGridItem
