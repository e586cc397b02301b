/*
 * Keeps motor and device settings in fields and mirrors them as "Name=value" text lines in
 * m_asParamEqVal, stored one line each in JboxParams.txt under the data directory passed to the
 * constructor. setAllParams turns the fields into lines and saveAllParams writes those lines to
 * the file. getAllParams calls loadAllParams to read the lines back, then parses each known name
 * into its field. When the file does not exist yet, loading first writes the current field values,
 * so the first run creates the file with the defaults. The device model and name are static, so
 * every instance shares them.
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

public class VitDataParams
    {
    String m_sLog = "VLG-DataParams";
    Activity m_Activ = null;
    Context m_Context = null;
    /**
     * Working copy of the "Name=value" lines shared by save, load and search; setAllParams and
     * loadAllParams each clear it and refill it rather than append.
     */
    public ArrayList<String> m_asParamEqVal = new ArrayList<String>(20);
    String m_sDataDir = "";
    String m_sFileName = "JboxParams.txt";

    // Device detection
    public static String m_sDeviceModel = "";           // device identification
    public static String m_sDeviceName = "";            // device Name

    public int m_nAdminMode = 0;            // flag enable administration GUI elements (debug)
    public int m_nRotationCCW = 0;         // Rotation flag: 0=normal clockwise 1=counterclockwise
    public int m_nMotorDelayHigh = 50;
    public int m_nMotorDelayLow  = 50;
    public int m_nInitDelay = 10;
    public int m_nMotorSteps = 0;           // motor steps
    public int m_nMicrosteps = 1;           // motor microsteps
    public int m_nWaitMotorStepMs = 5;      // wait before reading the next entry Sensor state
    public boolean m_bMotor0 = false;       // flag Use or not the motor 0
    public boolean m_bMotor1 = false;       // flag Use or not the motor 1


    /**
     * Needs a non-null Activity for getApplicationContext. Because the device fields are static,
     * each construction overwrites the model and name seen by all instances.
     */
    public VitDataParams(Activity i_Activ, String i_sDataDir)
        {
        m_Activ = i_Activ;
        m_Context = m_Activ.getApplicationContext();
        m_sDataDir = i_sDataDir;                            // get path of the app destination directory
        m_sDeviceModel = Build.MODEL;
        setDeviceName(m_sDeviceModel);
        }

    public void setDeviceName(String i_sModel)
        {
        m_sDeviceModel = i_sModel;
        // Matches the exact model string; any model not listed gets "Not Set", and a null model
        // throws NullPointerException from the String switch.
        switch (i_sModel)
            {
            case "SM-G892U": m_sDeviceName = "Galaxy S8 Active"; break;
            case "SM-G950F": m_sDeviceName = "Galaxy S8F"; break;
            case "SM-G950U1": m_sDeviceName = "Galaxy S8U"; break;
            case "SM-G955F":
            case "SM-G955U1": m_sDeviceName = "Galaxy S8+"; break;
            case "SM-G960F": m_sDeviceName = "Galaxy S9"; break;
            case "SM-G965F": m_sDeviceName = "Galaxy S9+"; break;
            case "SM-N975F": m_sDeviceName = "Galaxy Note 10+"; break;
            case "SM-G973F": m_sDeviceName = "Galaxy S10F"; break;
            default: m_sDeviceName = "Not Set"; break;                                  // unknown device
            }                   // switchDeviceModel
        }

     public String getParamsFilePath()
        {
        // Joins directory and file name with "/", e.g. "/data/app" gives
        // "/data/app/JboxParams.txt".
        return m_sDataDir + "/" + m_sFileName;
        }

    public boolean saveAllParams()
        {
        String sFilePath = getParamsFilePath();
        File obFile = new File(sFilePath);
        obFile.setWritable(true, false);                    // allow other user to write the file
        int nRows = m_asParamEqVal.size();
        // An empty list returns false before any writer is created, so an existing file keeps its
        // contents.
        if(nRows < 1)
            return false;
        try                                                 // allow errors and exceptions
            {
            // FileWriter without append truncates, so afterwards the file holds exactly the
            // current lines, each ending in "\n".
            FileWriter fwrData = new FileWriter(obFile);
            BufferedWriter BufWR = new BufferedWriter(fwrData);
            for(int nw=0; nw < nRows; nw++)
                {
                String sLine = m_asParamEqVal.get(nw);
                BufWR.write(sLine + "\n");
                }                       // for all Rows
            BufWR.close();
            }                   // try to open Record File for all allow errors and exceptions
        catch (FileNotFoundException ex)
            {
            Log.e(m_sLog, "106sp: File Not Found: " + sFilePath + "\n" + ex.getMessage());  ex.printStackTrace();
            }                       // catch trivial file not found
        catch(IOException ex)
            {
            Log.e(m_sLog, "111sp: Cannot write in File: " + sFilePath + "\n" + ex.getMessage());  ex.printStackTrace();
            }                                               // save Parameters in JBox File
        return true;
        }



    public boolean loadAllParams()
        {
        String sFilePath = getParamsFilePath();
        File obFile = new File(sFilePath);
        // A missing file (or a path that is a directory) is treated as first use: the current
        // field values become the lines and are written out, and false tells the caller the
        // defaults are in effect.
        if(!obFile.isFile())
            {
            setAllParams();
            saveAllParams();                                // if file not present, create it and save the parameters
            return false;                                   // Parameters file does not yet exist, presumably the first time use
            }
        if(m_asParamEqVal == null)
            return false;
        // Clearing first makes the file replace the list instead of adding to it; every file line,
        // blank ones included, becomes one entry.
        m_asParamEqVal.clear();
        try                                                 // allow errors and exceptions
            {
            FileReader fileRD = new FileReader(sFilePath);
            BufferedReader BufRD = new BufferedReader(fileRD);
            String sLine;
            while ((sLine = BufRD.readLine()) != null)
                m_asParamEqVal.add(sLine);
            }                                                      // try allow errors and exceptions
        catch (FileNotFoundException ex)
            {
            Log.e(m_sLog, "173: Params File not found: " + sFilePath + "\n EX=" + ex.getMessage());    ex.printStackTrace();
            }                   // catch trivial file not found
        catch (IOException ex)
            {
            Log.e(m_sLog, "178: Cannot read Params File: " + sFilePath + "\nEX=" + ex.getMessage());    ex.printStackTrace();
            }                   // catch IO Exception
        return true;                                    // success with existing parameters file
        }


    public String searchParamValue(String i_sParamName)
        {
        // An empty list returns null, while a non-empty list with no match returns "", so callers
        // can tell "nothing loaded" from "name absent".
        int nParams = m_asParamEqVal.size();
        if(nParams < 1)
            return null;
        String sValue = "";
        for(int np=0; np < nParams; np++)
            {
            String sParEqVal = m_asParamEqVal.get(np);
            // With limit 0, trailing empty fields are dropped, so "AdminMode=" gives one field and
            // is skipped; "A=b=c" gives value "b" only. The first case-insensitive name match
            // wins, e.g. " motorsteps = 200 " returns "200".
            String[] asField = sParEqVal.split("=", 0);                 // split in the equal sign
            if(asField.length < 2)
                continue;
            String sParamName = asField[0].trim();
            boolean bEq = sParamName.equalsIgnoreCase(i_sParamName);
            if(bEq)
                {
                sValue = asField[1].trim();
                return sValue;
                }                           // if Param found
            }
        return sValue;
        }                   // searchParamValue


    /**
     * Builds 12 lines in a fixed order whose names must match the keys getAllParams searches for;
     * booleans are written as 1 or 0.
     */
    public void setAllParams()
        {
        m_asParamEqVal.clear();
        m_asParamEqVal.add("DeviceModel=" + m_sDeviceModel);
        m_asParamEqVal.add("DeviceName=" + m_sDeviceName);

        m_asParamEqVal.add("AdminMode=" + m_nAdminMode);
        m_asParamEqVal.add("RotationCCW=" + m_nRotationCCW);
        m_asParamEqVal.add("MotorDelayHigh=" + m_nMotorDelayHigh);
        m_asParamEqVal.add("MotorDelayLow=" + m_nMotorDelayLow);
        m_asParamEqVal.add("InitDelay=" + m_nInitDelay);
        m_asParamEqVal.add("MotorSteps=" + m_nMotorSteps);
        m_asParamEqVal.add("MicrostepsPerStep=" + m_nMicrosteps);
        m_asParamEqVal.add("WaitMotorStepMs=" + m_nWaitMotorStepMs);

        if(m_bMotor0) m_asParamEqVal.add("EnbMotor0=1");
            else m_asParamEqVal.add("EnbMotor0=0");
        if(m_bMotor1) m_asParamEqVal.add("EnbMotor1=1");
            else m_asParamEqVal.add(  "EnbMotor1=0");
        }                   // setAllParams


    /**
     * Returns the number of lines loaded. On first run the file is created from the field values,
     * and those same lines are parsed straight back.
     */
    public int getAllParams()
        {
        loadAllParams();                                    // load Parameters from External Parameters File
        int nParams = m_asParamEqVal.size();
        if(nParams <  1)
            return nParams;                                 // Return if nothing loaded
        // Device model and name come from the file and overwrite the static values set from
        // Build.MODEL; a missing entry yields "".
        m_sDeviceModel = searchParamValue("DeviceModel");
        m_sDeviceName = searchParamValue("DeviceName");

        String sAdminMode = searchParamValue("AdminMode");
        // Each second argument matches the field's initial value (0, 50, 50, 10, 0, 1, 5), passed
        // to getIntValue alongside the searched text.
        m_nAdminMode = OgiAppUtils.getIntValue(sAdminMode, 0);

        String sRotateCCW = searchParamValue("RotationCCW");
        m_nRotationCCW = OgiAppUtils.getIntValue(sRotateCCW, 0);

        String sMotorH = searchParamValue("MotorDelayHigh");
        m_nMotorDelayHigh = OgiAppUtils.getIntValue(sMotorH, 50);

        String sMotorL = searchParamValue("MotorDelayLow");
        m_nMotorDelayLow = OgiAppUtils.getIntValue(sMotorL, 50);

        String sMotorInitDelay = searchParamValue("InitDelay");
        m_nInitDelay = OgiAppUtils.getIntValue(sMotorInitDelay, 10);

        String sMotorSteps = searchParamValue("MotorSteps");
        m_nMotorSteps = OgiAppUtils.getIntValue(sMotorSteps, 0);

        String sMicrosteps = searchParamValue("MicrostepsPerStep");
        m_nMicrosteps = OgiAppUtils.getIntValue(sMicrosteps, 1);

        String sWaitMotorStepMs = searchParamValue("WaitMotorStepMs");
        m_nWaitMotorStepMs = OgiAppUtils.getIntValue(sWaitMotorStepMs, 5);

        String sEnbMotor0 = searchParamValue("EnbMotor0");
        int nEnbM0 = OgiAppUtils.getIntValue(sEnbMotor0, 0);
        // Any value above zero enables the motor, e.g. "2" gives true and "0" or "-1" gives false.
        m_bMotor0 = (nEnbM0 > 0);

        String sEnbMotor1 = searchParamValue("EnbMotor1");
        int nEnbM1 = OgiAppUtils.getIntValue(sEnbMotor1, 0);
        m_bMotor1 = (nEnbM1 > 0);

        return nParams;
        } // getAllParams


//########  setters versus a normal Boolean  ###################
    public void setRotationCCW(boolean i_bCCW)
        {
        // Stores 0 or 1 so setAllParams writes a number; isRotationCCW treats any positive value,
        // including one loaded from the file, as true.
        m_nRotationCCW = 0;
        if(i_bCCW)
            m_nRotationCCW = 1;
        }                   // setRotationCCW


    public void setAdminMode(boolean i_bEnableAdmin)
        {
        // Same 0/1 encoding as setRotationCCW; isAdminMode tests for a value above zero.
        m_nAdminMode = 0;
        if(i_bEnableAdmin)
            m_nAdminMode = 1;
        }                   // setAdminMode


    public static String getDeviceModel()
        {
        return m_sDeviceModel;
        }
    public static String getDeviceName()
        {
        return m_sDeviceName;
        }


    public boolean isAdminMode()
        {
        return (m_nAdminMode > 0);
        }

    public boolean isRotationCCW()
        {
        return (m_nRotationCCW > 0);
        }

    } // Class VitDataParams
