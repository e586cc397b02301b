/*
 * Keeps one report's date, ID, gem count, carat weight, five per-type counts and free-text
 * comments in public fields, and stores them as a ten-line key=value text file at the directory
 * and name given to setFilePath. saveParams writes the lines in a fixed order, and loadParams
 * reads them back by line position rather than by key, so the two methods must keep the same
 * order. Newlines in the comments become "<br>" on save and turn back into newlines on load, so
 * the comment stays on one line. getParamFromRecord pulls the value out of each line and also
 * keeps the last name and value it parsed.
 */
package com.example.ogivitlib3;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

//*************************************************************************//
public class OgiReportParams
{
    String   m_sLog       = "VitLog-ReportParams";

    /**
     * Empty by default, so until setFilePath is called getDataFilePath gives "/ReportParams.txt",
     * a path at the filesystem root.
     */
    String   m_sDataDir   = "";
    String   m_sParamsFile= "ReportParams.txt";

    /**
     * These defaults stay until loadParams finds a line for that position; a short file leaves the
     * later fields at whatever they already held.
     */
    public String  m_sDate = "20/01/2021";
    public String  m_sReportID = "000000";
    public int     m_nGems = 0;
    public float   m_rCarat= 0;

    public int     m_nDIA      = 0;
    public int     m_nCVD      = 0;
    public int     m_nHPHT     = 0;
    public int     m_nCZ       = 0;
    public int     m_nMSN      = 0;

    public String  m_sComments = "";

    /**
     * Set by getParamFromRecord as a side effect of each parsed line; a line with no "=" leaves
     * them as they were.
     */
    String    m_sParamName    = "";
    String    m_sParamValue   = "";

//-----------------------------------------------------
public void setFilePath(String i_sDataDir, String i_sParamsFile) {
    m_sDataDir    = i_sDataDir;
    m_sParamsFile = i_sParamsFile;
}
//-----------------------------------------------------
public String getDataFilePath() {
    // The "/" is added on every call, so setFilePath("/data/x", "R.txt") gives "/data/x/R.txt",
    // and a directory with a trailing slash gives a doubled one.
    return m_sDataDir + "/" + m_sParamsFile;
}
//-----------------------------------------------------
public boolean saveParams()
{
    FileWriter        fwrData;
    BufferedWriter    BufWR;
//--------------------
    String sFilePath = getDataFilePath();
    File obFile = new File(sFilePath);
    // Asks for write access for all users, not just the owner; the boolean result is not checked,
    // and the FileWriter below truncates any existing file.
    obFile.setWritable(true, false);
    try {
        fwrData = new FileWriter(obFile);
        BufWR = new BufferedWriter(fwrData);

        // Each field goes on its own "Key=value" line, in the order loadParams reads them: Date,
        // ID, NumGems, WeightCt, Diamond, CVD, HPHT, CZ, Moissanite, Comments.
        String sItemDate = "Date=" +m_sDate + "\n";
        BufWR.write(sItemDate);
        String sID = "ID=" +m_sReportID + "\n";
        BufWR.write(sID);
        String sNumGems = "NumGems=" +m_nGems + "\n";
        BufWR.write(sNumGems);
        // Float concatenation uses Java's float string form, so 1.5f is written as "WeightCt=1.5".
        String sWeight = "WeightCt=" +m_rCarat + "\n";
        BufWR.write(sWeight);

        String sDIA =  "Diamond=" +m_nDIA+ "\n";
        BufWR.write(sDIA);
        String sCVD =  "CVD=" +m_nCVD+ "\n";
        BufWR.write(sCVD);
        String sHPHT =  "HPHT=" +m_nHPHT+ "\n";
        BufWR.write(sHPHT);
        String sCZ =  "CZ=" +m_nCZ+ "\n";
        BufWR.write(sCZ);
        String sMSN =  "Moissanite=" +m_nMSN+ "\n";
        BufWR.write(sMSN);

        // Without this, a multi-line comment would span several file lines and only its first line
        // would be read back as the tenth record; "a\nb" is stored as "a<br>b".
        String sCommentRep = m_sComments.replace("\n", "<br>");
        String sComments =  "Comments=" +sCommentRep+ "\n";
        BufWR.write(sComments);

        // Closing flushes the buffer; true is returned only when every write and the close
        // succeeded.
        BufWR.close();
        return true;
    } catch (FileNotFoundException ex) {
        Log.e(m_sLog, "093: File Not Found: " + sFilePath + "\n" + ex.getMessage());
        ex.printStackTrace();
    } catch (IOException ex) {
        Log.e(m_sLog, "098: Cannot write in File: " + sFilePath + "\n" + ex.getMessage());
        ex.printStackTrace();
    }

    // Reached only after one of the exceptions above has been logged.
    return false;
}//...........................................................................
//-----------------------------------------------------
public boolean loadParams()
{
    FileReader        fileRD;
    BufferedReader    BufRD;

    String sFilePath = getDataFilePath();
    File obFile = new File(sFilePath);
    // A missing path or a directory returns false at once, before any field is touched.
    boolean bIsFile = obFile.isFile();
    if (!bIsFile) return false;
//--------------------------------------
    try {
        fileRD = new FileReader(sFilePath);
        BufRD = new BufferedReader(fileRD);

        String sLine = "";
        int niPos = 0;
        String sValue;

        while (sLine != null) {
            sLine = BufRD.readLine();
            if (sLine == null) break;
            switch (niPos) {
                case 0:
                    m_sDate = getParamFromRecord(sLine);
                    break;
                case 1:
                    m_sReportID = getParamFromRecord(sLine);
                    break;
                case 2:
                    sValue = getParamFromRecord(sLine);
                    // The value text is converted by OgiAppUtils, with 0 given as the second
                    // argument.
                    m_nGems = OgiAppUtils.getIntValue(sValue, 0);
                    break;
                case 3:
                    sValue = getParamFromRecord(sLine);
                    m_rCarat = OgiAppUtils.getFloatValue(sValue, 0f);
                    break;
                case 4:
                    sValue = getParamFromRecord(sLine);
                    m_nDIA = OgiAppUtils.getIntValue(sValue, 0);
                    break;
                case 5:
                    sValue = getParamFromRecord(sLine);
                    m_nCVD = OgiAppUtils.getIntValue(sValue, 0);
                    break;
                case 6:
                    sValue = getParamFromRecord(sLine);
                    m_nHPHT = OgiAppUtils.getIntValue(sValue, 0);
                    break;
                case 7:
                    sValue = getParamFromRecord(sLine);
                    m_nCZ = OgiAppUtils.getIntValue(sValue, 0);
                    break;
                case 8:
                    sValue = getParamFromRecord(sLine);
                    m_nMSN = OgiAppUtils.getIntValue(sValue, 0);
                    break;
                case 9:
                    m_sComments = getParamFromRecord(sLine);
                    // Reverses the save step, turning "a<br>b" back into "a\nb".
                    m_sComments = m_sComments.replace("<br>", "\n");
                    break;
           }
            niPos++;
        }
        BufRD.close();
        return true;
    } catch (FileNotFoundException ex) {
            Log.e(m_sLog, "175: Params File not found: " + sFilePath
                                +"\n EX="+ex.getMessage());
            ex.printStackTrace();
        } catch (IOException ex) {
            Log.e(m_sLog, "180: Cannot read Params File: " + sFilePath
                                +"\nEX="+ex.getMessage());
            ex.printStackTrace();
        }

    return true;
}//...............................................................
//---------------------------------------------------------------
public String getParamFromRecord(String i_sFileRecord)
{
    // Splits on the first "=" only, so "Comments=a=b" gives "a=b"; "ID=" gives "ID" and "" and
    // so returns "".
    String[] asField = i_sFileRecord.split("=", 2);
    int nFields = asField.length;
    // A line without "=", such as "Notes", returns "" and leaves m_sParamName and m_sParamValue
    // unchanged.
    if (nFields < 2) return "";
//-----------------------------
    m_sParamName = asField[0].trim();
    // Both parts are trimmed, so "Date = 20/01/2021 " yields the name "Date" and the value
    // "20/01/2021".
    m_sParamValue = asField[1].trim();
    return m_sParamValue;
}//...............................................................

}//************************************************************************
