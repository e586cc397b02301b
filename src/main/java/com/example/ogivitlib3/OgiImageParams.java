/*
 * Holds image and camera settings as public int fields and saves them to a plain-text file of
 * name=value lines. The list m_asParamEqVal is the shared staging buffer between fields and file.
 * To save, prepareParamsBuf turns the fields into lines and saveAllParams writes them. To load,
 * loadAllParams reads the lines and decodeParamsBuf parses them back into the fields. setDataDir
 * should be called before either path, because the file path is built from that directory.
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
import java.util.ArrayList;

public class OgiImageParams
{

    //Variabili globali
    String m_sLog = "VLG-ImageParams";
    String m_sFileName = "OgiImageParams.txt"; //File parametri
    /**
     * Staging buffer of "Name=value" lines; its contents are whatever the last prepareParamsBuf or
     * loadAllParams left in it, and saveAllParams writes it verbatim.
     */
    public ArrayList<String> m_asParamEqVal = new ArrayList<String>(10); //Parametri nomeParam=valore

    /**
     * Stays empty until setDataDir is called, in which case getParamsFilePath yields
     * "/OgiImageParams.txt" at the filesystem root.
     */
    String m_sDataDir = ""; //Directory file parametri

    //Parametri applicazione
    public int m_nImgBright = 50; //Intensità luce
    public int m_nImgAWB = 10; //AWB
    public int m_nImgContrast = 50; //Contrasto
    public int m_nImgFocus = 50; //Focus
    public int m_nImgUserBright = 50; //Intensità luce Utente
    public int m_nImgUserFocus = 50; //Focus Utente
    public int m_nBrightHPHT = 10; //Intensità HPHT

    public int m_nContrastHPHT = 100; //Contrasto HPHT
    public int m_nImgSharp = 0; //Nitidezza
    /**
     * Neither written to the file nor reset by either default method, so it keeps its initial or
     * assigned value across save and load.
     */
    public int m_nMinSharpPos = 5;
    public int m_nImgRed = 50; //Rosso
    public int m_nImgGreen = 50; //Verde
    public int m_nImgBlue = 50; //Blu
    public int m_nImgSens = 50; //Sensibilità
    public int m_nImgExpo = 50; //Esposizione
    /**
     * Read through isExpandRGB, where only values above zero count as enabled.
     */
    public int m_nExpandRGB = 0; //Amplifica i colori (attivo se > 0)
    public int m_nGamma = 0;

    public int m_nBrightR = 50; //Brightness Red
    public int m_nBrightG = 50; // Green
    public int m_nBrightB = 50; // Blue

    public int m_nContrastR = 50; //Contrast Red
    public int m_nContrastG = 50; // Green
    public int m_nContrastB = 50; // Blue


    public void setDataDir(String i_sDir) {m_sDataDir = i_sDir;}

    /**
     * Resets every persisted field to its initial value; setDefaultCameraParams resets only a
     * subset.
     */
    public void setDefaultParams() //Parametri di default
    {
        m_nImgBright = 50; //Intensità luce
        m_nImgContrast = 50; //Contrasto
        m_nImgFocus = 50; //Focus
        m_nImgAWB = 10; //AWB
        m_nImgUserBright = 50; //Intensità luce
        m_nImgUserFocus = 50; //Focus
        m_nBrightHPHT = 10; //Intensità luce HPHT
        m_nContrastHPHT = 100; //Contrasto HPHT
        m_nImgSharp = 0; //Nitidezza

        m_nImgRed = 50; //Rosso
        m_nImgGreen = 50; //Verde
        m_nImgBlue = 50; //Blu

        m_nImgSens = 50; //Sensibilità
        m_nImgExpo = 50; //Esposizione
        m_nExpandRGB = 0;
        m_nGamma = 0;

        m_nBrightR = 50; //Brightness Red
        m_nBrightG = 50; // Green
        m_nBrightB = 50; // Blue

        m_nContrastR = 50; //Contrast Red
        m_nContrastG = 50; // Green
        m_nContrastB = 50; // Blue
    }

    public String getParamsFilePath() //Nome completo File Parametri
    {
        // For example, a data dir of "/data/app" gives "/data/app/OgiImageParams.txt"; no
        // separator check is done, so a trailing slash yields a double slash.
        return m_sDataDir + "/" + m_sFileName;
    }


    /**
     * Writes the current buffer as-is, so prepareParamsBuf must run first to include the current
     * field values.
     */
    public boolean saveAllParams() //Scrivi la Buf in File
    {
        String sFilePath = getParamsFilePath();
        File obFile = new File(sFilePath);
        obFile.setWritable( true, false);

        // An empty buffer is the only case that returns false; nothing is written, and any
        // existing file is left as it was.
        int nRows = m_asParamEqVal.size();
        if ( nRows < 1) return false;
        try
        {
            // FileWriter without the append flag truncates, so the file ends up holding exactly
            // the buffer's lines.
            FileWriter fwrData = new FileWriter( obFile ); //Crea file

            BufferedWriter BufWR = new BufferedWriter( fwrData );

            for (int nw = 0; nw < nRows; nw++)
            {
                String sLine = m_asParamEqVal.get( nw);
                // Each entry becomes one line with a trailing newline, the format loadAllParams
                // reads back line by line.
                BufWR.write( sLine + '\n' );
            }
            BufWR.close();
        }
        catch (FileNotFoundException ex)
        {
            Log.e( m_sLog, "107: File Not Found: " + sFilePath + "\n" + ex.getMessage());
            ex.printStackTrace();
        }
        catch (IOException ex)
        {
            Log.e( m_sLog, "112: Cannot write in File: " + sFilePath + "\n" + ex.getMessage());
            ex.printStackTrace();
        }

        // Also reached after a caught exception, which is only logged, so true means the buffer
        // was non-empty, not that the write succeeded.
        return true;
    }


    /**
     * Fills the buffer from the file, or creates the file from defaults when it is missing; it
     * does not touch the int fields except through that default path.
     */
    public boolean loadAllParams()
    {
        String sFilePath = getParamsFilePath();
        File obFile = new File(sFilePath);
        // On a missing file, the fields are reset, staged and written, so the buffer then holds
        // the defaults and later decoding reproduces them; false signals that defaults were used.
        if ( ! obFile.isFile() )
        {
            if ( "".equals( m_sDataDir ) ) Log.e( m_sLog, "129: DataDir not set." );
            setDefaultParams();
            prepareParamsBuf();
            saveAllParams();
            return false;
        }

        if( m_asParamEqVal == null) return false;

        // Earlier entries are dropped before reading, so the buffer mirrors only the file; if
        // reading fails partway, the buffer keeps the lines read so far and true is still
        // returned.
        m_asParamEqVal.clear();

        try
        {
            FileReader fileRD = new FileReader( sFilePath );

            BufferedReader BufRD = new BufferedReader( fileRD );

            String sLine = "";
            while ( ( sLine = BufRD.readLine() ) != null )
            {
                m_asParamEqVal.add(sLine);
            }
            BufRD.close();
        }

        catch (FileNotFoundException ex)
        {
            Log.e( m_sLog, "153: Params File not found: " + sFilePath + "\n EX=" + ex.getMessage() );
            ex.printStackTrace();
        }
        catch (IOException ex)
        {
            Log.e( m_sLog, "158: Cannot read Params File: " + sFilePath + "\nEX=" + ex.getMessage() );
            ex.printStackTrace();
        }

        return true;
    }


    /**
     * Looks up a key case-insensitively after trimming, returning the first matching line's
     * trimmed value, null when the buffer is empty and "" when no line matches.
     */
    public String searchParamValueInBuf( String i_sParamName) //Cerca Value di Param
    {
        int nParams = m_asParamEqVal.size();
        if( nParams < 1) return null;

        String sValue = "";

        for( int np = 0; np < nParams; np++)
        {
            String sParamLine = m_asParamEqVal.get(np);
            // split drops trailing empty pieces, so "Gamma=" yields one field and is skipped like
            // a line without "=". In "A=b=c" only "b" is taken as the value.
            String[] asField = sParamLine.split( "=");
            if ( asField.length >= 2)
            {
                String sParamName = asField[0].trim();
                // For example, the line " brightpos = 70" matches "BrightPos" and returns "70".
                boolean bEq = ( sParamName.equalsIgnoreCase( i_sParamName) );
                if( bEq)
                {
                    sValue = asField[1].trim();
                    return sValue; //Trovato
                }
            }
        }

        return sValue;
    }


    /**
     * Rebuilds the buffer from the fields as 22 lines in a fixed order. The key strings must stay
     * identical, case aside, to those in decodeParamsBuf, or saved values are not found on load.
     */
    public void prepareParamsBuf() //Prepara Buf da scrivere in File parametri
    {
        // Clearing first keeps repeated saves from piling up duplicate keys; lookup would only
        // ever see the first of those.
        m_asParamEqVal.clear();

        m_asParamEqVal.add( "BrightPos=" + m_nImgBright); //Intensità luce
        m_asParamEqVal.add( "ContrastPos=" + m_nImgContrast ); //Contrasto
        m_asParamEqVal.add( "FocusPos=" + m_nImgFocus); //Focus
        m_asParamEqVal.add( "AwbPos=" + m_nImgAWB); //AWB
        Log.d( m_sLog, "214: Save AWB=" + m_nImgAWB );
        m_asParamEqVal.add( "BrightUserPos=" + m_nImgUserBright); //Intensità luce utente
        m_asParamEqVal.add( "FocusUserPos=" + m_nImgUserFocus); //Focus utente
        m_asParamEqVal.add( "BrightHPHT=" + m_nBrightHPHT ); //Intensità luce
        m_asParamEqVal.add( "ContrastHPHT=" + m_nContrastHPHT ); //Contrasto
        m_asParamEqVal.add( "SharpPos=" + m_nImgSharp ); //Nitidezza
        m_asParamEqVal.add( "BrightRed=" + m_nBrightR );
        m_asParamEqVal.add( "BrightGreen=" + m_nBrightG );
        m_asParamEqVal.add( "BrightBlue=" + m_nBrightB );
        m_asParamEqVal.add( "ContrastRed=" + m_nContrastR );
        m_asParamEqVal.add( "ContrastGreen=" + m_nContrastG );
        m_asParamEqVal.add( "ContrastBlue=" + m_nContrastB );
        m_asParamEqVal.add( "RedPos=" + m_nImgRed );
        m_asParamEqVal.add( "GreenPos=" + m_nImgGreen );
        m_asParamEqVal.add( "BluePos=" + m_nImgBlue );
        m_asParamEqVal.add( "SensPos=" + m_nImgSens );
        m_asParamEqVal.add( "ExpoPos=" + m_nImgExpo ); //Esposizione
        m_asParamEqVal.add( "ExpandRGB=" + m_nExpandRGB );
        m_asParamEqVal.add( "Gamma=" + m_nGamma );
    }


    /**
     * Parses the buffer back into the fields. Each key's text goes to OgiAppUtils.getIntValue
     * along with a per-key number, mostly equal to the field's initial value.
     */
    public void decodeParamsBuf()
    {
        // With an empty buffer, every field keeps its current value instead of being overwritten.
        if ( m_asParamEqVal.size() < 1) return;

        String sBrightPos = searchParamValueInBuf( "BrightPos" );
        m_nImgBright = OgiAppUtils.getIntValue( sBrightPos, 50  );

        String sContrastPos = searchParamValueInBuf( "ContrastPos" );
        m_nImgContrast = OgiAppUtils.getIntValue( sContrastPos, 50 );

        String sFocusPos = searchParamValueInBuf( "FocusPos" );
        m_nImgFocus = OgiAppUtils.getIntValue(sFocusPos, 50 );

        m_nImgAWB = OgiAppUtils.getIntValue( searchParamValueInBuf( "AwbPos" ), 10);
        Log.d( m_sLog, "255: Load AWB=" + m_nImgAWB );

        String sBrightUserPos = searchParamValueInBuf( "BrightUserPos" );
        m_nImgUserBright = OgiAppUtils.getIntValue( sBrightUserPos, 50 );

        String sFocusUserPos = searchParamValueInBuf( "FocusUserPos" );
        m_nImgUserFocus = OgiAppUtils.getIntValue( sFocusUserPos, 50 );
        String sBrightHPHT = searchParamValueInBuf( "BrightHPHT" ); //Intensità luce
        m_nBrightHPHT = OgiAppUtils.getIntValue( sBrightHPHT, 10 );
        m_nContrastHPHT = OgiAppUtils.getIntValue( searchParamValueInBuf( "ContrastHPHT" ), 20);

        m_nImgSharp = OgiAppUtils.getIntValue( searchParamValueInBuf( "SharpPos" ), 0);

        String sBrightRed = searchParamValueInBuf( "BrightRed" );
        m_nBrightR = OgiAppUtils.getIntValue( sBrightRed , 50);
        String sBrightGreen = searchParamValueInBuf( "BrightGreen" );
        m_nBrightG = OgiAppUtils.getIntValue( sBrightGreen, 50);
        String sBrightBlue = searchParamValueInBuf( "BrightBlue" );
        m_nBrightB = OgiAppUtils.getIntValue( sBrightBlue, 50);
        String sContrastRed = searchParamValueInBuf( "ContrastRed" );
        m_nContrastR = OgiAppUtils.getIntValue( sContrastRed, 50);
        String sContrastGreen = searchParamValueInBuf( "ContrastGreen" );
        m_nContrastG = OgiAppUtils.getIntValue( sContrastGreen, 50);
        String sContrastBlue = searchParamValueInBuf( "ContrastBlue" );
        m_nContrastB = OgiAppUtils.getIntValue( sContrastBlue, 50);

        String sRedPos = searchParamValueInBuf( "RedPos" );
        m_nImgRed = OgiAppUtils.getIntValue( sRedPos, 50);
        String sGreenPos = searchParamValueInBuf( "GreenPos" );
        m_nImgGreen = OgiAppUtils.getIntValue( sGreenPos, 50);
        String sBluePos = searchParamValueInBuf( "BluePos" );
        m_nImgBlue = OgiAppUtils.getIntValue( sBluePos, 50 );

        String sSensPos = searchParamValueInBuf( "SensPos" ); //Sensibilità
        m_nImgSens = OgiAppUtils.getIntValue( sSensPos, 50);
        String sExpoPos = searchParamValueInBuf( "ExpoPos" ); //Esposizione
        m_nImgExpo = OgiAppUtils.getIntValue( sExpoPos, 50);

        String sExpandRGB = searchParamValueInBuf( "ExpandRGB" );
        m_nExpandRGB = OgiAppUtils.getIntValue( sExpandRGB, 0);
        String sGamma = searchParamValueInBuf( "Gamma" );
        m_nGamma = OgiAppUtils.getIntValue( sGamma, 0);
    }


    /**
     * Staging must come before writing; calling saveAllParams alone writes a stale or empty
     * buffer.
     */
    public void saveParamsFile()
    {
        prepareParamsBuf();
        saveAllParams();
    }

    /**
     * Reads then decodes. When the file is missing, the decode step reads the default lines just
     * staged, so the fields come out at defaults and the file now exists.
     */
    public void loadParamsFile()
    {
        loadAllParams();
        decodeParamsBuf();
    }


    /**
     * Unlike setDefaultParams, it leaves ExpandRGB, Gamma and the per-channel bright and contrast
     * fields unchanged. It also does not restage or save anything.
     */
    public void setDefaultCameraParams() //Parametri camera di default
    {
        m_nImgBright = 50; //Intensità luce
        m_nImgContrast = 50; //Contrasto
        m_nImgFocus = 50; //Focus
        m_nImgAWB = 10; //AWB

        m_nImgUserBright = 50; //Intensità luce
        m_nImgUserFocus = 50; //Focus
        m_nBrightHPHT = 10; //Intensità luce HPHT

        m_nContrastHPHT = 100; //Contrasto HPHT
        m_nImgSharp = 0; //Nitidezza

        m_nImgRed = 50; //Rosso
        m_nImgGreen = 50; //Verde
        m_nImgBlue = 50; //Blu

        m_nImgSens = 50; //Sensibilità
        m_nImgExpo = 50; //Esposizione
    }

    /**
     * Negative values count as off, same as zero.
     */
    public boolean isExpandRGB() {return (m_nExpandRGB > 0);}

} //class OgiImageParams
