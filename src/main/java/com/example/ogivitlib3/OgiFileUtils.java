package com.example.ogivitlib3;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;

public class OgiFileUtils {

    String          m_sLog="VLG-FU";
    Activity        m_Activ = null;
    Context         m_Context = null;
    OgiAppUtils     m_AppUtils = null;
    String          m_sDataDir = "";

    public OgiFileUtils(Activity i_Activ)  {
        m_Activ=i_Activ;
        m_Context=i_Activ.getApplicationContext();
        m_AppUtils=new OgiAppUtils(i_Activ);
    };

    public int checkExternalStorage() {
        // Returns 2 when mounted read-write, 1 when read-only, 0 for any other state.
        String sStorageState = Environment.getExternalStorageState();
        int    niOut=0;

        if(Environment.MEDIA_MOUNTED.equals(sStorageState)) {
            niOut=2;
        }
        else if(Environment.MEDIA_MOUNTED_READ_ONLY.equals(sStorageState)) {
            niOut=1;
        }
        return niOut;
    }

    /**
     * Needs writable storage (state 2). m_sDataDir stays "" until this succeeds, and every folder
     * reader returns null while it is "". Call this before listing, renaming or building paths.
     */
    public File getOrCreateDataDir() {
        if(checkExternalStorage()<2) {
            m_AppUtils.showToast("External Storage not accessible.",true);
            return null;
        }
        File filePath = m_Context.getExternalFilesDir(null);
        String sPath = filePath.getAbsolutePath();
        boolean bIsDir=filePath.isDirectory();
        if(bIsDir) {
            m_sDataDir=sPath;
            return filePath;
        }
        boolean bRet=filePath.mkdirs();
        if(bRet) {
            Log.d(m_sLog,"099: New Data Path Created: "+sPath);
            m_sDataDir=sPath;
            return filePath;
        }
        Log.e(m_sLog,"103: Cannot create new Data Path: "+sPath);
        m_AppUtils.showToast("Cannot create Data Path ",true);
        return null;
    }


    public String getDataDir() {
        return m_sDataDir;
    }

    //
    // SERIAL IMAGES NAMES:
    //    "{PREFIX}_{ID}_{SUFFIX}_.{EXT}"
    // where:
    //   <PREFIX> - short name signes the image meaning
    //   <ID>     - unique ID of the image serial (appropriate for images of one group)
    //   <SUFFIX> - particular mean or processing (undef, source, hphp, uv, modified, ...)
    //   <EXT>    - standard file name extension (.jpg, .png, bmp, .gif, ...)
    //

    // Name prefixes, IDs and suffixes used in serial file names:
    public static String    m_sSerialPrefix = "Serial";
    public static String    m_sSnapPrefix   = "Capt";
    public static String    m_sIconSerial   = "IconRed";
    public static String    m_sIconSnap     = "IconSnap";
    public static String    m_sSmoothPrefix = "Smooth";
    public static String    m_sSharpPrefix  = "Sharp";
    public static String    m_sEditPrefix   = "Edited";
    public static String    m_sTestPrefix   = "Test";
    public static String    m_sSerialID     = "ID";
    public static String    m_sTmpID        = "TMP";
    public static String    m_sReportSuffix = "Report";
    public static String    m_sExtJPG       = ".jpg";

    public static int       m_nIconWidth    = 320;

    // Predefined suffixes of Serial Images
    public static final int     ITEM_SOURCE   = 0 ;  // Source item
    public static final int     ITEM_UV       = 1 ;  // UV item
    public static final int     ITEM_HPHT     = 2 ;  // HPHT item
    public static final int     ITEM_FILTERED = 3 ;  // Filtered item
    public static final int     ITEM_SNAP     = 4 ;  // Single captured frame
    public static final int     ITEM_SMOOTH   = 5 ;  // Smoothed captures item
    //
    public static String  m_sSUFFIX_UV       = "UV";
    public static String  m_sSUFFIX_HPHT     = "HPHT";
    public static String  m_sSUFFIX_FILTERED = "Filtered";
    public static String  m_sSUFFIX_SOURCE   = "Source";
    public static String  m_sSUFFIX_SNAP     = "Snap";
    public static String  m_sSUFFIX_SMOOTH   = "Smooth";
    public static String  m_sSUFFIX_UNDEF    = "Undef";

    // Get time as of unique ID of new capturing:
    public String getNextSerialID() {
        SimpleDateFormat obSDF = new SimpleDateFormat("yyMMdd-HHmmss");
        m_sSerialID = obSDF.format(new Date());
        return m_sSerialID;
    }

    public String getSerialSuffix(int i_niPos) {
        String[]    asSuffix={m_sSUFFIX_SOURCE, m_sSUFFIX_UV, m_sSUFFIX_HPHT, m_sSUFFIX_FILTERED,
                              m_sSUFFIX_SNAP,m_sSUFFIX_SMOOTH, m_sSUFFIX_UNDEF};

        // Only positions 0 to 5 are mapped. Any other position, negative ones included, yields
        // "Undef".
        if(i_niPos>=0 && i_niPos<6) return asSuffix[i_niPos];
        else return m_sSUFFIX_UNDEF;
    }

    // Generate file name for image file in serial:
    public String m_sLastFileID="";   // Media item ID (suffixes are added )
    String m_sLastFileName="";
    String m_sLastFilePath="";

    public String getSerialFileName(String i_sPrefix, String i_sID, String i_sSuffix) {
        m_sLastFileID=i_sID;
        // Example: ("Serial", "ID", "UV") gives "Serial_ID_UV_.jpg". The trailing "_" keeps the
        // extension in its own field for splitSerialImageName.
        m_sLastFileName = i_sPrefix + "_" + i_sID + "_" + i_sSuffix + "_.jpg";
        return m_sLastFileName;
    }

    public String getSerialVideoName(String i_sPrefix, String i_sID, String i_sSuffix) {
        String  sExtMP4 = ".mp4";
        m_sLastFileID=i_sID;
        // Same layout as images: ("Capt", "ID", "Snap") gives "Capt_ID_Snap_.mp4".
        m_sLastFileName = i_sPrefix + "_" + i_sID + "_" + i_sSuffix + "_" + sExtMP4;
        return m_sLastFileName;
    }

    public String getSerialFilePath(String i_sPrefix, String i_sID, String i_sSuffix) {
        m_sLastFileID=i_sID;
        m_sLastFileName=i_sPrefix+"_"+i_sID+"_"+i_sSuffix+"_.jpg";
        // Relies on m_sDataDir being set; before getOrCreateDataDir succeeds, this yields "/name".
        m_sLastFilePath = m_sDataDir+"/"+m_sLastFileName;
        return m_sLastFilePath;
    }

    public String getSerialNameWithNewSuffix(String i_sOldSerialName, String i_sNewSuffix) {
        String  sIDprefix;
        String  sIDnumber;
        String  sNewFileName;

        String[] asField=splitSerialImageName(i_sOldSerialName);
        // A name that does not split into at least four fields gets the generic prefix "OGI" and
        // ID "ID", keeping only the new suffix.
        if(asField==null || asField.length <= 3)  {
            sIDprefix="OGI";    // Make generic name
            sIDnumber="ID";
        }
        else {
            sIDprefix = asField[0];  // get old prefix standing by the image meaning
            sIDnumber = asField[1];  // get old ID number of the serial
        }
        sNewFileName = getSerialFileName(sIDprefix, sIDnumber, i_sNewSuffix);
        return sNewFileName;
    }

    public File getFileIfExist(String i_sFileName) {
        String  sFilePath = m_sDataDir + "/" + i_sFileName;
        File    obFile=new File(sFilePath);
        boolean bIs=obFile.isFile();
        if(!bIs) return null;
        else return obFile;
    }

    public String[] splitSerialImageName(String i_sFileName) {
        // A serial name ends with "_" before the extension, so "Serial_ID_UV_.jpg" splits into
        // exactly four fields: "Serial", "ID", "UV", ".jpg". Field 3 is therefore the extension
        // with its dot.
        String[] asParams=i_sFileName.split("_");
        // Names with fewer than four fields are not serial and give null. Names with more fields
        // are still returned, and then field 3 is no longer the extension.
        if(asParams.length<4) return null;

        return asParams;
    }

    public String   getSerialIdFromName(String i_sImageName) {
        String  sID="ID";
        // A null name gives "ID", a non-serial name gives "".
        if(i_sImageName==null || i_sImageName=="") return sID;
        String[]    asParams=i_sImageName.split("_");
        if(asParams.length<4) return "";

        sID=asParams[1];
        return sID;
    }
    public String   getSerialTypeFromName(String i_sImageName) {
        String  sType;

        if(i_sImageName==null || i_sImageName=="") return "ID";
        String[]    asParams=i_sImageName.split("_");
        if(asParams.length<4) return "";

        sType=asParams[2];
        return sType;
    }

    public String   getFileParamsName(String i_sImageName) {
        String  sID;
        String  sName;

        String[]    asParams=i_sImageName.split("_");
        if(asParams.length<4) return "";

        sName=asParams[0];
        sID=asParams[1];
        // The report name always uses the snap prefix, whatever the image prefix.
        // "Serial_X_UV_.jpg" gives "Capt_X_Report_.txt".
        sName=m_sSnapPrefix+"_"+sID+"_"+m_sReportSuffix+"_.txt";     // snap prefix + ID + report suffix + extension
        Log.d(m_sLog,"240: Image="+i_sImageName+", Params="+sName);
        return sName;
    }


    //==== FILES LISTS: ==================================

    // List of image files, read from folder:
    public ArrayList<String>   m_listFileNames = new ArrayList<String>(100);     // List of serial files

    // Read all files with the defined extension:
    public ArrayList<String> readListFilesByExt(String i_sExt) {

        String sDir = getDataDir();
        if(sDir=="") return null;

        File obPath=new File(sDir);
        boolean bIsDir=obPath.isDirectory();
        if(!bIsDir) return null;

        String[]    asInpNames=obPath.list();
        // The shared list is cleared before the empty-folder check. A folder with no entries
        // returns null and also leaves m_listFileNames empty.
        m_listFileNames.clear();
        // The directory can hold names of any kind, including directories. Only the name pattern
        // filters them.
        int         nFiles=asInpNames.length;
        if(nFiles<1) return null;

        // Select file names of required extension:
        for(int nf=0;  nf<nFiles; nf++) {
            String  sFileName=asInpNames[nf];
            // An empty extension accepts every entry. Otherwise endsWith is case-sensitive, unlike
            // the serial readers, which compare field 3 ignoring case.
            if(i_sExt=="") {
                m_listFileNames.add(sFileName);
            }
            else {
                boolean bIsExt = sFileName.endsWith(i_sExt);
                if (bIsExt) m_listFileNames.add(sFileName);
            }
        }
        return m_listFileNames;
    }

    public String   getFileNameByPos(int i_niPos) {
        String  sName=null;
        int nNames=m_listFileNames.size();
        // Positions outside the current shared list give null.
        if(i_niPos>=0 && i_niPos<nNames) {
            sName=m_listFileNames.get(i_niPos);
        }
        return sName;
    }

    // Read image files, related to defined Image ID with specific (optional) extension:
    public ArrayList<String> readListSerialFilesByID(String i_sImageID, String i_sExt) {
        String  sName;
        int     nFiles,
                nf;
        String[]    asInpNames;

        String sDir = getDataDir();
        if(sDir=="") return null;
        File obPath=new File(sDir);
        boolean bIsDir=obPath.isDirectory();
        if(!bIsDir) return null;

        // Make filtered list of serial files:
        asInpNames=obPath.list();
        nFiles=asInpNames.length;
        if(nFiles<1) return null;
        else {
            // Select file names related to given serial ID and type
            m_listFileNames.clear();
            for (nf = 0; nf < nFiles; nf++) {
                sName = asInpNames[nf];
                String[] asPart = splitSerialImageName(sName);
                if (asPart != null) {
                    String sID = asPart[1];
                    if (i_sExt != null && i_sExt != "") {
                        // The whole last field is compared, so i_sExt must include the dot, e.g.
                        // ".jpg"; "jpg" matches nothing.
                        String sExt=asPart[3];  // extension is in the last field ".jpg"
                        if(!sExt.equalsIgnoreCase(i_sExt))  continue;
                    }
                    boolean bCmpID=sID.equalsIgnoreCase(i_sImageID);
                    if (bCmpID) {
                        Log.d(m_sLog,"327: File="+nf+", ID="+sID+", Name="+sName);
                        m_listFileNames.add(sName);
                    }
                }
            }
        }
        return m_listFileNames;
    }

    // Get the list of names of serial image files of given (sub-name) suffix:
    public ArrayList<String> readListSerialFilesBySuffix(String i_sSuffix, boolean i_bAnyPrefix, boolean i_bAddSnap) {
        String  sName;
        int     nFiles,
                nf;
        String[]    asInpNames;

        String sDir = getDataDir();
        if(sDir=="") return null;
        File obPath=new File(sDir);
        boolean bIsDir=obPath.isDirectory();
        if(!bIsDir) return null;

        // Make filtered list of serial files:
        asInpNames=obPath.list();
        nFiles=asInpNames.length;
        if(nFiles<1) return null;
        else {
            String  sSnapSuff=getSerialSuffix(ITEM_SNAP);
            m_listFileNames.clear();
            for (nf = 0; nf < nFiles; nf++) {
                sName = asInpNames[nf];
                String[] asPart = splitSerialImageName(sName);
                if (asPart != null) {
                    String sThePrefix=asPart[0];
                    String sSuff = asPart[2];
                    String sExt = asPart[3];

                    // Select name for add only with defined or SUFFIX_SNAP:
                    if (sExt.equalsIgnoreCase(".jpg")) {
                        boolean bCmpSuff = sSuff.equalsIgnoreCase(i_sSuffix);
                        if (!bCmpSuff) {
                            if(!i_bAddSnap) continue;
                            boolean bAddSnap=sThePrefix.equalsIgnoreCase(sSnapSuff);
                            if(!bAddSnap) bAddSnap = sSuff.equalsIgnoreCase(sSnapSuff);
                            if(!bAddSnap) continue;
                        }
                        if (i_bAnyPrefix) {
                            m_listFileNames.add(sName);
                        } else {
                            boolean bCmpPrefix = sThePrefix.equalsIgnoreCase(m_sSerialPrefix);
                            if (bCmpPrefix) m_listFileNames.add(sName);
                        }
                    }
                }
            }
        }

        return m_listFileNames;
    }


    // Test only names in MediaFiles list:
    public void logFileNamesInList() {
        int     nNames=m_listFileNames.size();
        if(nNames<1) return;

        for(int nf=0; nf<nNames; nf++) {
            String  sName=m_listFileNames.get(nf);
        }
    }

    public final Comparator<String>  m_obCompareID;
    public boolean             m_bOrderAZ=false;
    // Comparator of IDs is decreasing(!) because it ruggs to get the newest file on the top:
    {
        // Ordering is descending by default so the newest ID comes first. IDs from
        // getNextSerialID ("yyMMdd-HHmmss", 13 characters, no underscore) compare as text in time
        // order. m_bOrderAZ is read on each compare, so it must be set before sorting.
        m_obCompareID = new Comparator<String>() {
            @Override
            public int compare(String i_S1, String i_S2) {
                String  S1;
                String  S2;
                String[] asParams1 = i_S1.split("_");
                String[] asParams2 = i_S2.split("_");

                S1=i_S1; S2=i_S2;
                // Only names with at least three "_" fields are compared by field 1, the ID.
                // Otherwise whole names are compared, so serial and plain names can interleave in
                // one sort.
                if(asParams1.length>2 && asParams2.length>2) {
                    // Get only second field: the original name:
                    S1 = asParams1[1];
                    S2 = asParams2[1];
                }
                int nComp = S1.compareToIgnoreCase(S2);
                if(!m_bOrderAZ) return -nComp;  // Presume the newer (younger) files follow the older ones
                else return  nComp;
            }
        };
    }

    // sort media files list by alphanumeric ID (the second field of the name)
    public void sortFilesListByID(boolean i_bOrderAZ) {
        // List.sort exists only from API 24. Below that, the list keeps directory order and
        // m_bOrderAZ is left unchanged.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
            m_bOrderAZ=i_bOrderAZ;
            m_listFileNames.sort(m_obCompareID);
        }
    }

    // Delete defined file.
    // Name must contain full file path:
    public boolean deleteFile(String i_sPath) {
        File fileExist;
        fileExist = new File(i_sPath);
        // Returns true whenever a regular file existed at the path. Directories and missing paths
        // return false.
        if(!fileExist.isFile()) return false;
        else fileExist.delete();
        return true;
    }

    // Delete sequentially all files with names contained in defined list:
    // Full path name must include the path.
    public void deleteAllFilesByList(String i_sFilesDir, ArrayList<String> i_listFileNames) {
        String  sPath;

        int nFiles=i_listFileNames.size();
        if(nFiles<1) return;
        for(int nf=0; nf<nFiles; nf++) {
            String  sFileName=i_listFileNames.get(nf);
            // Null names and entries that are not regular files are skipped. Delete failures are
            // not reported.
            if(sFileName==null) continue;

            sPath=i_sFilesDir+"/"+sFileName;
            // Delete by path of each file:
            File fileExist = new File(sPath);
            if (!fileExist.isFile()) continue;   // File doesn't exist, go to next
            else {   // File exists: delete it
                fileExist.delete();
            }
        }
    }


    public void deleteAllFilesByArray(String i_sFilesDir, String[] i_asFileNames) {
        String  sPath;

        int nFiles=i_asFileNames.length;
        if(nFiles<1) return;
        for(int nf=0; nf<nFiles; nf++) {
            String  sFileName=i_asFileNames[nf];
            // Same rules as deleteAllFilesByList, for an array.
            if(sFileName==null) continue;

            sPath=i_sFilesDir+"/"+sFileName;
            // Delete by path of each file:
            File fileExist = new File(sPath);
            if (!fileExist.isFile()) continue;   // File doesn't exist, go to next
            else {   // File exists: delete it
                fileExist.delete();
            }
        }
    }


    /**
     * Collects any extension with prefix "IconRed", plus "IconSnap" when i_bAddSnap is set. Clears
     * the shared list first.
     */
    public ArrayList<String>    readListIconImages(boolean i_bAddSnap) {
        String  sName;
        int     nFiles,
                nf;
        String[]    asInpNames;

        String sDir = getDataDir();
        if(sDir=="") return null;
        File obPath=new File(sDir);
        boolean bIsDir=obPath.isDirectory();
        if(!bIsDir) return null;

        // Make filtered list of serial files:
        asInpNames=obPath.list();
        nFiles=asInpNames.length;
        if(nFiles<1) return null;
        else {
            String  sSnapSuff=getSerialSuffix(ITEM_SNAP);
            m_listFileNames.clear();
            for (nf = 0; nf < nFiles; nf++) {
                sName = asInpNames[nf];

                String[] asPart = splitSerialImageName(sName);
                if (asPart != null) {
                    String sThePrefix=asPart[0];
                    boolean bCmpOK=sThePrefix.equalsIgnoreCase(m_sIconSerial);
                    if(!bCmpOK) {
                        if(i_bAddSnap)
                            bCmpOK = sThePrefix.equalsIgnoreCase(m_sIconSnap);
                    }
                    if(bCmpOK) m_listFileNames.add(sName);
                }
            }
        }

        return m_listFileNames;
    }

    /**
     * Only the ID field is replaced; prefix, suffix and extension field are kept.
     * "Serial_TMP_UV_.jpg" becomes "Serial_<newID>_UV_.jpg". Fields after the fourth are dropped.
     * Missing files and non-serial names are skipped. The return value counts successful renames
     * only.
     */
    public int  renameFilesToNewID(ArrayList<String> i_asOldName, String i_sNewID) {
        String  sPathN,
                sPathTo,
                sNameN,
                sNewName,
                sNewID,
                sSep=File.separator;
        int nFiles=i_asOldName.size();
        int nOut=0;
        sNewID=i_sNewID;
        for(int nf=0; nf<nFiles; nf++) {
            sNameN=i_asOldName.get(nf);
            sPathN=this.m_sDataDir + sSep + sNameN;
            File obFileN=new File(sPathN);
            boolean bIs=obFileN.isFile();
            if(!bIs) continue;
            String[]    asPart = splitSerialImageName(sNameN);
            if(asPart==null) continue;
            sNewName = asPart[0] + "_" + sNewID + "_" + asPart[2] + "_" + asPart[3];

            sPathTo = this.m_sDataDir + sSep + sNewName;
            File obFileTo = new File(sPathTo);
            boolean bOut = obFileN.renameTo(obFileTo);
            if(bOut) nOut++;
            Log.d(m_sLog,"547: TMP File To Name="+sNewName+", Ret="+bOut);
        }
        return nOut;
    }

    // Rename temporary files, re-creating its IDs and so converting to permanent storage files:
    public int renameTemporaryFiles() {
        // The ID is made once before listing, so all TMP files, of any extension, get the same new
        // ID and stay one group.
        String  sNewID=getNextSerialID();
        ArrayList<String>  asName=this.readListSerialFilesByID(m_sTmpID,"");
        int nOut=0,
            nFiles=(asName!=null) ? asName.size() : 0;

        if(nFiles>0) {
            nOut=renameFilesToNewID(asName,sNewID);
        }
        return nOut;
    }

    public int renameTemporarySnapFiles() {
        String  sNewID=getNextSerialID();
        ArrayList<String>  asName=this.readListSerialFilesByID(m_sTmpID,"");
        int     nFiles=(asName!=null) ? asName.size() : 0;
        int     nOut=0;
        if(nFiles>0) {
            nOut=renameFilesToNewID(asName,sNewID);
        }
        return nOut;
    }

    /**
     * Unlike the read* methods, this appends to m_listFileNames without clearing it. Repeated
     * calls add duplicates unless clearFilesList is called first.
     */
    public ArrayList<String> updateListFilesByExt(String i_sExt) {
        int     nFiles,
                nf;
        String[]    asInpNames;

        String sDir = getDataDir();
        if(sDir=="") return null;
        File obPath=new File(sDir);
        boolean bIsDir=obPath.isDirectory();
        if(!bIsDir) return null;

        // Make filtered list of serial files:
        asInpNames=obPath.list();
        nFiles=asInpNames.length;
        if(nFiles<1) return null;
        else {
            // Add file names of required extension to the current list:
            for(nf=0;  nf<nFiles; nf++) {
                String  sFileName=asInpNames[nf];
                if(i_sExt=="") {
                    m_listFileNames.add(sFileName);
                }
                else {
                    boolean bIsExt = sFileName.endsWith(i_sExt);
                    if (bIsExt) m_listFileNames.add(sFileName);
                }
            }
        }
        return m_listFileNames;
    }

    /**
     * Appends to the shared list without clearing, like updateListFilesByExt.
     */
    public ArrayList<String> updateListFilesByID(String i_sID, String i_sSuffix, String i_sExt, boolean i_bAddSnap) {
        String  sName;
        int     nFiles,
                nf;
        String[]    asInpNames;

        String sDir = getDataDir();
        if(sDir=="") return null;
        File obPath=new File(sDir);
        boolean bIsDir=obPath.isDirectory();
        if(!bIsDir) return null;

        // Make filtered list of serial files:
        asInpNames=obPath.list();
        nFiles=asInpNames.length;
        if(nFiles<1) return null;
        else {
            String sSnapSuff=getSerialSuffix(ITEM_SNAP);
            for (nf = 0; nf < nFiles; nf++) {
                sName = asInpNames[nf];
                String[] asParts = this.splitSerialImageName(sName);
                if (asParts != null) {
                    String sThePrefix=asParts[0];
                    String sImgID = asParts[1];
                    String sImgSuf = asParts[2];
                    if(i_sExt!=null && i_sExt!="") {
                        String  sExt=asParts[3];
                        if(!sExt.equalsIgnoreCase(i_sExt)) continue;
                    }
                    // Checking and not taking files of marker images (green markers on
                    // on captured frames) or waves composition snapped images (red waves)
                    if(sThePrefix.equalsIgnoreCase(m_sIconSerial) || sThePrefix.equalsIgnoreCase(m_sIconSnap) ||
                       sThePrefix.equalsIgnoreCase("IconPos")) continue;
                    // Select snaped files and files with given suffix of given ID:
                    if(sImgID.equalsIgnoreCase(i_sID)) {
                        // If required then compare suffixes:
                        if(i_sSuffix!="") {
                            // When a suffix is given, snap frames of the same ID are kept
                            // alongside the matching suffix.
                            boolean bIsSnap = sImgSuf.equalsIgnoreCase(sSnapSuff);
                            boolean bIsSuf  = sImgSuf.equalsIgnoreCase(i_sSuffix);
                            if (!bIsSnap && !bIsSuf) continue;
                         }
                        m_listFileNames.add(sName);
                    }
                }
            }
        }
        return m_listFileNames;
    }


    // Get next file name by current date (with precision of 1 sec).
    // If there are not many images in same second then date and time are sufficient.
    // Set prefix as of image source and file extension.
    public String getNextFileName(String i_sFilePrefix, String i_sFileExt) {

        // The time pattern contains "_" and is appended directly to the prefix, so "Capt" gives
        // "Capt" + "yyyyMMdd_HHmmss" + ext. That name splits into only two fields and is never
        // treated as serial. Two calls in the same second give the same name.
        SimpleDateFormat obSDF = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String  sDateLabel = obSDF.format(new Date());
        return i_sFilePrefix + sDateLabel + i_sFileExt;
    }

    // Get next image name by current date (with precision of 1 sec).
    // Set prefix as of image source and file extension:
    public String getNextImageName(String i_sFilePrefix) {
        String  sExtJPG=".jpg";
        return getNextFileName(i_sFilePrefix,sExtJPG);
    }


    // Get next video name by current date (with precision of 1 sec).
    // Set prefix as of image source and file extension:
    public String getNextVideoName(String i_sFilePrefix) {
        String  sExtMP4=".mp4";
        return getNextFileName(i_sFilePrefix,sExtMP4);
    }


    // Get all images in the list, having given prefix:
    public ArrayList<String> readListFilesByPrefix(String i_sPrefix) {

        String sDir = getDataDir();
        if(sDir=="") return null;

        File obPath=new File(sDir);
        boolean bIsDir=obPath.isDirectory();
        if(!bIsDir) return null;

        String[]    asInpNames=obPath.list();
        int         nFiles=asInpNames.length;
        if(nFiles<1) return null;

        else {
            String sSnapSuff=getSerialSuffix(ITEM_SNAP);
            m_listFileNames.clear();
            for(int nf=0;  nf<nFiles; nf++) {
                String  sFileName=asInpNames[nf];
                String[]    asPart = splitSerialImageName(sFileName);
                if(asPart!=null) {
                    String  sPrefix=asPart[0];
                    // Prefix comparison ignores case; every extension is kept.
                    if(sPrefix.equalsIgnoreCase(i_sPrefix)) m_listFileNames.add(sFileName);
                }
            }
        }

        return m_listFileNames;
    }


    public String   getFileDate(String i_sFileName) {
        String  sDate="";
       // Get File by defined ID name, check it and get date in long form:
        String  sFilePath = m_sDataDir + "/" + i_sFileName;
        File    obFile=new File(sFilePath);
        boolean bIsFile=obFile.isFile();
        if(!bIsFile) return "";
        // lastModified gives milliseconds since the epoch and 0 when unreadable. It is shown in
        // the device time zone as "dd/MM/yy HH:mm:ss". A missing file gives "".
        long nDateMsec=obFile.lastModified();
        Date obDate=new Date(nDateMsec);
        SimpleDateFormat obSDF = new SimpleDateFormat("dd/MM/yy HH:mm:ss");
        sDate=obSDF.format(obDate);
        return sDate;
    }

    public ArrayList<String> readListReportFiles() {
        String  sName;
        int nFiles;
        String[]    asInpNames;

        String sDir = getDataDir();
        if(sDir=="") return null;
        File obPath=new File(sDir);
        boolean bIsDir=obPath.isDirectory();
        if(!bIsDir) return null;

        // Make filtered list of serial files:
        asInpNames=obPath.list();
        nFiles=asInpNames.length;
        if(nFiles<1) return null;

        // Collect serial files with the ".txt" extension:
        ArrayList<String>   listReportNames=new ArrayList<String>(100);     // List of report files
        for(int nf=0; nf<nFiles; nf++) {
            sName=asInpNames[nf];
            String[] asParts = this.splitSerialImageName(sName);
            if(asParts!=null) {
                String  sExt=asParts[3];
                // Only the extension field decides; any serial name ending "_.txt" is listed
                // whatever its suffix. The shared file list is left untouched.
                int     nCmpEx = sExt.compareToIgnoreCase(".txt");
                if(nCmpEx==0) {
                    listReportNames.add(sName);
                }
            }
        }

        int nNames=listReportNames.size();
        Log.d(m_sLog,"766: readListReportFiles N="+nNames+" from "+nFiles);
        return listReportNames;
    }

    /**
     * True only for the two icon prefixes, ignoring case. Non-serial names give false.
     */
    public boolean isFileNameIcon(String i_sFileName) {
        String[]    asParts=splitSerialImageName(i_sFileName);
        if(asParts==null) return false;

        String  sPrefix=asParts[0];
        int     nCmp=sPrefix.compareToIgnoreCase(m_sIconSerial);
        if(nCmp==0) return true;
        nCmp=sPrefix.compareToIgnoreCase(m_sIconSnap);
        if(nCmp==0) return true;
        return false;
    }

    // Search in list all files of given suffix
    // and return the first found name:
    public String   getFileNameBySuffix(ArrayList<String> i_listFiles, String i_sSuffix) {
        String    sFoundName=null;
        String[]  asPart;
        String    sName;

        int nFiles=i_listFiles.size();
        if(nFiles<1) return null;

        for (int nf = 0; nf < nFiles; nf++) {
            sName=i_listFiles.get(nf);
            asPart = splitSerialImageName(sName);
            // splitSerialImageName already guarantees four fields, so field 2 always exists here.
            // Returns the first match in list order, or null.
            if(asPart==null || asPart.length<3) continue;

            String  sSuffix=asPart[2];
            // compare suffix and stop on first equal:
            boolean bComp=sSuffix.equalsIgnoreCase(i_sSuffix);
            if(bComp) {
                sFoundName=sName;
                break;
            }
        }
        Log.d(m_sLog,"823: Suffix="+i_sSuffix+", Name Found="+sFoundName);
        return sFoundName;
    }

    // Clear list of files to start a new list:
    public void clearFilesList() {
        m_listFileNames.clear();
    }


// Accessors of the string constants to be used in application:
public String getLastSerialID() { return m_sSerialID; }

    public String getSerialPrefix() { return m_sSerialPrefix;}

    public String getIconSerialPrefix() { return m_sIconSerial;}

    public String getSnapPrefix() { return m_sSnapPrefix;}

    public String getIconSnapPrefix() { return m_sIconSnap;}

    public String getTestPrefix() { return m_sTestPrefix;}

    public String getSmoothPrefix() { return m_sSmoothPrefix; }

    public String getSharpPrefix() { return m_sSharpPrefix; }

    public String getEditPrefix() { return m_sEditPrefix; }

    public String getTemporaryID() { return m_sTmpID; }

    public String getReportSuffix() { return m_sReportSuffix; }
}
