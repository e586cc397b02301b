/*
 * Wraps file I/O on caller-supplied paths: whole-file byte reads and writes, deletion, a binary
 * output stream kept open across calls, and line-based text writes, appends and reads. Only the
 * streamed output shares state between calls: openOutFile sets m_OutStream, writeBufToOpenedFile
 * writes through it any number of times, and closeOutFile releases it. The text methods set
 * m_FileText, but each call opens and closes its own writer or reader. Exceptions are caught and
 * logged rather than thrown.
 */
package com.example.ogivitlib3;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class VitFileData
    {
    String m_sLog = "VLG-FileData";
    /**
     * Null when no streamed output is open; writeBufToOpenedFile refuses to write while it is
     * null.
     */
    OutputStream m_OutStream = null;
    File m_FileText = null;

    public VitFileData()
        {
        }                   // constructor


    public boolean writeFile(String i_sPath, byte[] i_acData)
        {
        // An empty array returns false before the file is opened, so an existing file is not
        // truncated; a null array throws NullPointerException here.
        if(i_acData.length < 1)
            return false;
        try
            {
            FileOutputStream fOUTS = new FileOutputStream(i_sPath);
            fOUTS.write(i_acData);
            fOUTS.close();
            }
        catch (IOException ex)
            {
            Log.e(m_sLog, "040: write File IO error: ex=" + ex.getMessage());                ex.printStackTrace();
            return false;
            }
        return true;
        }                   // write File

    public byte[] readFile(String i_sPath)
        {
        byte[] acData = null;
        File obFile = new File(i_sPath);
        // Null is returned for a missing path, a directory, an unreadable file or a zero-length
        // file, without opening a stream.
        if(!obFile.isFile())
            return null;
        boolean bRD = obFile.canRead();
        if(!bRD)
            return null;
        long nLen = obFile.length();
        if(nLen < 1)
            return null;
        // The buffer is sized from the file length at this moment, cast to int.
        acData = new byte[(int)nLen];
        try
            {
            InputStream fINS = new FileInputStream(i_sPath);
            fINS.read(acData);
            fINS.close();
            }
        catch (FileNotFoundException ex)
            {
            Log.e(m_sLog, "070: File Not Found to read: ex=" + ex.getMessage());                ex.printStackTrace();
            }
        catch (IOException ex)
            {
            Log.e(m_sLog, "075: read File IO error: ex=" + ex.getMessage());                ex.printStackTrace();
            }
        return acData;
        }                   // readFile


    public boolean deleteFile(String i_sPath)
        {
        File obFile = new File(i_sPath);
        // Only a regular file is deleted; a missing path or a directory returns false.
        if(!obFile.isFile())
            return false;
        obFile.delete();
        return true;
        }


    public void closeOutFile()
        {
        // Does nothing when nothing is open; the field is cleared only after close succeeds.
        if(m_OutStream == null)
            return;
        try
            {
            m_OutStream.close();
            m_OutStream = null;
            }
        catch (IOException ex)
            {
            Log.e(m_sLog, "108: cannot close Out File, ex=" + ex.getMessage());   ex.printStackTrace();
            }
        } // closeOutFile

    public boolean openOutFile(String i_sPath)
        {
        // Any previous stream is closed first, so at most one output is open. FileOutputStream
        // truncates an existing file at the path.
        closeOutFile();
        try
            {
            m_OutStream = new FileOutputStream(i_sPath);
            }
        catch (IOException ex)
            {
            Log.e(m_sLog, "127: out file stream IO error: ex=" + ex.getMessage());   ex.printStackTrace();
            return false;
            }
        return true;
        }                   // openOutFile


    public boolean writeBufToOpenedFile(byte[] i_acBuf, int i_nMaxToWrite)
        {
        if(m_OutStream == null)
            return false;
        int nBufLen = i_acBuf.length;
        // A zero-length buffer or a non-positive limit writes nothing and returns false.
        if(nBufLen < 1 || i_nMaxToWrite < 1)
            return false;
        // Writes at most the limit, e.g. a 512-byte buffer with limit 100 writes 100 bytes, and
        // with limit 1000 writes all 512.
        int nWR = Math.min(nBufLen, i_nMaxToWrite);
        try
            {
            m_OutStream.write(i_acBuf, 0, nWR);
            }
        catch (IOException ex)
            {
            Log.e(m_sLog, "151: write File IO error: ex=" + ex.getMessage());                ex.printStackTrace();
            return false;
            }
        return true;
        }                   // writeBufToOpenedFile


    public int writeTextFile(String i_sFilePath, ArrayList<String> i_asRowText)
        {
        int nRows = i_asRowText.size();
        // An empty list returns 0 without creating or truncating the file.
        if(nRows < 1)
            return 0;
        m_FileText = new File(i_sFilePath);
        m_FileText.setWritable(true, false);             // allow other user to write in the file
        try                                                 // allow errors and exceptions
            {
            // Opens without append, replacing any previous contents.
            FileWriter fileWR = new FileWriter(m_FileText);
            BufferedWriter bufWR = new BufferedWriter(fileWR);
            for(int nw=0; nw < nRows; nw++)
                {
                String sRowNW = i_asRowText.get(nw);
                bufWR.write(sRowNW + "\n");
                }                   // for all rows of text
            bufWR.close();
            }                   // try to open text File for all allow errors and exceptions
        catch (FileNotFoundException ex)
            {
            Log.e(m_sLog, "187: File Not Found: " + i_sFilePath + "\n" + ex.getMessage());  ex.printStackTrace();
            return 0;
            }                       // catch trivial file not found
        catch(IOException ex)
            {
            Log.e(m_sLog, "192: File IO error: " + i_sFilePath + "\n" + ex.getMessage());  ex.printStackTrace();
            return 0;
            }                                               // other catch
        // Returns the row count, or 0 if writing failed. Every row, including the last, ends with
        // "\n".
        return nRows;
        }                   // writeTextFile


    public void clearFile(String i_sFilePath)
        {
        m_FileText = new File(i_sFilePath);
        m_FileText.setWritable(true, false);             // allow other user to write in the file
        try                                                 // allow errors and exceptions
            {
            FileWriter fileWR = new FileWriter(m_FileText);
            BufferedWriter bufWR = new BufferedWriter(fileWR);
            // The file is left holding one newline rather than zero bytes.
            bufWR.write( "\n");
            bufWR.close();
            }                   // try to open text File for all allow errors and exceptions
        catch (FileNotFoundException ex)
            {
            Log.e(m_sLog, "187: File Not Found: " + i_sFilePath + "\n" + ex.getMessage());  ex.printStackTrace();
            }                       // catch trivial file not found
        catch(IOException ex)
            {
            Log.e(m_sLog, "192: File IO error: " + i_sFilePath + "\n" + ex.getMessage());  ex.printStackTrace();
            }                                               // other catch
        }                   // clearFile


    public boolean addRecordToTextFile(String i_sFilePath, String i_sRowLine)
        {
        m_FileText = new File(i_sFilePath);
        m_FileText.setWritable(true, false);             // allow other user to write in the file
        boolean bRet = false;
        try                                                 // allow errors and exceptions
            {
            // Opens in append mode and writes the text exactly as given, with no newline added, so
            // callers must supply their own line terminator.
            FileWriter fileWR = new FileWriter(m_FileText, true);
            BufferedWriter bufWR = new BufferedWriter(fileWR);
            bufWR.write(i_sRowLine);
            bufWR.close();
            // Set only after close has flushed the data, so true means the append fully succeeded.
            bRet = true;
            }                   // try to open text File for all allow errors and exceptions
        catch (FileNotFoundException ex)
            {
            Log.e(m_sLog, "219: File Not Found: " + i_sFilePath + "\n" + ex.getMessage());  ex.printStackTrace();
            }                       // catch trivial file not found
        catch(IOException ex)
            {
            Log.e(m_sLog, "224: File IO error: " + i_sFilePath + "\n" + ex.getMessage());  ex.printStackTrace();
            }                                               // other catch
        return bRet;
        }                   // addRecordToTextFile


    public ArrayList<String> readTextFile(String i_sFilePath)
        {
        // A missing or unreadable file yields an empty list; lines read before a mid-file error
        // are still returned.
        ArrayList<String> asData = new ArrayList<String>(100);
        asData.clear();

        try                                                 // allow errors and exceptions
            {
            FileReader fileRD = new FileReader(i_sFilePath);
            BufferedReader bufRD = new BufferedReader(fileRD);
            String sLine;
            while ((sLine = bufRD.readLine()) != null)
                asData.add(sLine);
            bufRD.close();
            }
        catch (FileNotFoundException ex)
            {
            Log.e(m_sLog, "254: Reading  File not found: " + i_sFilePath + "\n EX=" + ex.getMessage());    ex.printStackTrace();
            }                           // catch trivial file not found
        catch (IOException e)
            {
            Log.e(m_sLog, "259: Error Reading File: " + i_sFilePath + "\n EX=" + e.getMessage());    e.printStackTrace();
            }
        return asData;
        }                   // readTextFile
    } // class VitFileData
