/*
 * Manages photo series folders under the app's external files directory. openMainDataDir sets the
 * static main folder, openSerialFilesDir sets the current series folder, getNewSerialName starts a
 * new timestamped name and resets the image counter, and getNextFilePath then hands out numbered
 * image paths inside the current folder. The listing methods refill the lists m_listDirNames,
 * m_listFileNames and m_listAllIconPaths and return them, so a caller holding a returned list sees
 * it change on the next call. The delete methods are built on those listings. openMainDataDir must
 * succeed before folders are listed or opened.
 */
package com.example.ogivitlib3;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;

// ********************** File Serial is a folder for many files		************************
public class VitFileSerial
{
    /**
     * Suffix filter for readListFiles; getNextFileName writes ".jpg" literally instead of reading
     * this field.
     */
    public static String  m_sFileExt = ".jpg";

    /**
     * Marks a main-dir entry as a series; VitGridAdapter also compares item types against it.
     */
    public static String  m_sDirPrefix = "OGI_";
    /**
     * Static, so every instance shares it; only openMainDataDir sets it, and the listing methods
     * refuse to run while it is empty.
     */
    public static String  m_sMainDir = "";          // AbsPath of Main Data Dir
    public static String  m_sIconPos = "IconPos";

    public static int     m_nIconWidth = 320;

	String   		m_sLog = "VLG-FileSerial";

    Activity   	    m_Activ = null;
    Context         m_Context = null;

    /**
     * Result lists owned by this object, cleared and refilled in place by the read methods.
     */
    public  ArrayList< String > m_listDirNames;
    public  ArrayList< String > m_listFileNames;
    public  ArrayList< String > m_listAllIconPaths;

    String   m_sCurFilesPath = "";
    String   m_sSerialName = "";
    String   m_sCurFileName = "";
    /**
     * Number used by the next getNextFileName call; getNewSerialName resets it to 0.
     */
    int      m_niSerialPos = 0;

    /**
     * Read by m_obCompareName; the sort methods set it just before sorting.
     */
    boolean  m_bOrderAZ = false;

    public VitFileSerial( Activity i_Activ )
    {
        m_listDirNames = new ArrayList< String >( 50 );
        m_listFileNames = new ArrayList< String >( 10 );
        m_listAllIconPaths = new ArrayList< String >( 50 );

        m_Activ = i_Activ;
        // The application context is kept for getExternalFilesDir; the activity is kept for
        // toasts.
        m_Context = i_Activ.getApplicationContext();
    }

    public void  viewToast( String i_sMessage )
    {
        // With no activity the message is dropped silently.
        if ( m_Activ == null )
            return;
        Toast 	obToast = Toast.makeText( m_Activ, i_sMessage, Toast.LENGTH_SHORT );

        obToast.setGravity(android.view.Gravity.CENTER, 0, 0 );

        obToast.show();
    }

    // 2 = writable, 1 = read only, 0 = not accessible
    public int   checkStorage()
    {
        // Any state other than mounted or mounted-read-only, such as unmounted or removed, yields
        // 0.
        int 	niState = 0;
        String 	sState = Environment.getExternalStorageState();
        if ( Environment.MEDIA_MOUNTED.equals(sState))
            niState = 2;
        else if ( Environment.MEDIA_MOUNTED_READ_ONLY.equals(sState))
            niState = 1;
        return 	niState;
    }

    public String   openMainDataDir()
    {
		// Read-only storage (1) fails here too, and returns "" rather than the null returned when
		// mkdirs fails, so callers must handle both values.
		if (  checkStorage() < 2 )
        {
            viewToast("External Storage is not accessible.");
            return "";
        }
        // The app-specific external root; with null as the type argument no subfolder is added.
        File	fileExtDir = m_Context.getExternalFilesDir( null );
        String  sExtPath = fileExtDir.getAbsolutePath();

        boolean 	bIsDir = fileExtDir.isDirectory();
        if ( bIsDir )
        {   m_sMainDir = sExtPath;
            return sExtPath;
        }
        // mkdirs also creates missing parents; m_sMainDir stays unchanged if it fails.
        boolean 	bNewDir = fileExtDir.mkdirs();
        if ( bNewDir )
        {	m_sMainDir = sExtPath;
            return sExtPath;
        }
        Log.e( m_sLog, "085: Cannot create Main Data Dir: " + sExtPath );
        viewToast("Cannot create Data Path for APP");

        return null;
    }

    // Create Dir for Serial = i_sSubdir, and return Abs Path to it
    public String  openSerialFilesDir( String i_sSubdir )
    {
        // Built from the static main dir: with m_sMainDir still "" and subdir "S", the path
        // becomes "/S".
        File	fileExtDir = new File( m_sMainDir  + "/" + i_sSubdir );
        String  sExtPath = fileExtDir.getAbsolutePath();

        boolean 	bIsDir = fileExtDir.isDirectory();
        if ( bIsDir )
        {	m_sCurFilesPath = sExtPath;
            return sExtPath;
        }

        boolean 	bNewDir = fileExtDir.mkdirs();
        if ( bNewDir )
        {	m_sCurFilesPath = sExtPath;
            return sExtPath;
        }
        Log.e( m_sLog, "109: Cannot create Serial Data Dir: " + sExtPath );

        return null;
    }

    // New Serial name OGI_yyyyMMdd_HHmmss
    public String  getNewSerialName()
    {
        // Gives "OGI_" + 8 date digits + "_" + 6 digits of 24-hour time, so two calls in the same
        // second return the same name.
        SimpleDateFormat obSDF = new SimpleDateFormat("yyyyMMdd_HHmmss");
        m_sSerialName = m_sDirPrefix + obSDF.format( new Date() );
        // The first image of the new series becomes Image_000.jpg.
        m_niSerialPos = 0;
        return m_sSerialName;
    }

    public ArrayList< String >  readListSerialDirs()
    {
        if ( m_sMainDir == null || m_sMainDir == "" )
        {
            Log.e( m_sLog, "164: Root Data Dir is not set yet" );
            return null;
        }
        File obPath = new File( m_sMainDir );
        boolean bIsDir = obPath.isDirectory();
        if ( !bIsDir )
            return null;

        // Bare names, not paths; entries are not checked for being folders, so a plain file with
        // the prefix is listed too.
        String[]  asInpNames = obPath.list();
        m_listDirNames.clear();

        int  nFiles = asInpNames.length;
        // An empty main dir returns null, not an empty list, though the list has already been
        // cleared.
        if ( nFiles < 1 )
            return null;
        for ( int nf = 0; nf < nFiles; nf ++ )
        {
            String sDirName = asInpNames[ nf ];
            // Case-sensitive match.
            boolean  bHasPrefix = sDirName.startsWith( m_sDirPrefix );
            if ( bHasPrefix )
                m_listDirNames.add( sDirName );
        }
        return  m_listDirNames;
    }

    public ArrayList< String >  readListFiles( String i_sFilesPath )
    {
        if ( i_sFilesPath == null || i_sFilesPath == "" )
            return null;
        File obPath = new File( i_sFilesPath );
        boolean bIsDir = obPath.isDirectory();
        if ( !bIsDir )
            return null;

        // File.list gives no guaranteed order, so results come back unsorted.
        String[]  asInpNames = obPath.list();
        m_listFileNames.clear();
        int nFiles = asInpNames.length;
        if ( nFiles < 1 )
            return null;

        for ( int nf = 0; nf < nFiles; nf ++ )
        {
            String sFileName = asInpNames[ nf ];
            // Case-sensitive: "a.JPG" is not listed.
            boolean  bIsExt = sFileName.endsWith( m_sFileExt );
            if ( bIsExt )
                m_listFileNames.add( sFileName );
        }
        return  m_listFileNames;
    }

    // ret false on SecurityException
    public boolean deleteOneFileOrDir( String i_sPath )
    {
        File obFile = new File( i_sPath );
        try
        {
            // The boolean result is ignored, so true only means no SecurityException was thrown; a
            // non-empty folder stays on disk and still reports true.
            obFile.delete();
        } catch ( SecurityException ES )
        {
            Log.e( m_sLog, "210: Cannot delete file/dir " + i_sPath + ", EX=" + ES.getMessage() );
            ES.printStackTrace();
            return false;
        }
        return  true;
    }

    // ret NumOfDeletes
    public int  removeSerialFolder( String i_sFilesPath )
    {
        // Only names ending in m_sFileExt are deleted. The folder delete at the end succeeds only
        // if nothing else is left in it; a folder without images goes straight to that delete.
        readListFiles( i_sFilesPath );
        int nFiles = m_listFileNames.size();
        if ( nFiles < 1 )
            return deleteOneFileOrDir( i_sFilesPath ) ? 1 : 0;
        for ( int nf = 0; nf < nFiles; nf ++ )
        {
            String  sFileName =    m_listFileNames.get( nf );
            String  sFilePath =    i_sFilesPath + "/" +  sFileName;
            deleteOneFileOrDir( sFilePath );
        }
        deleteOneFileOrDir( i_sFilesPath );
        // Counts attempted deletes, not successful ones: a folder with 3 images returns 4.
        return  nFiles + 1;
    }

    public void    removeAllSerialDirs()
    {
        // Only prefixed entries under the main dir are removed; other entries remain.
        readListSerialDirs();

        int  nDirs = m_listDirNames.size();
        if ( nDirs < 1 )
            return;
        for ( int nd = 0; nd < nDirs; nd ++ )
        {
            String sSerialDir = m_listDirNames.get( nd );
            String sSerialPath = m_sMainDir + "/" + sSerialDir;
            removeSerialFolder( sSerialPath );
        }
        // Both lists are emptied so no names of removed entries remain.
        m_listDirNames.clear();
        m_listFileNames.clear();
    }

    // Compare for FILES (*.jpg) in Current Directory
    public final Comparator<String> m_obCompareName = new Comparator<String>()
    {
        @Override
        public int compare( String i_S1, String i_S2 )
        {
            // Case-insensitive; with m_bOrderAZ true, "b.jpg" and "A.jpg" sort as A.jpg, b.jpg;
            // with false the order is reversed.
            int niComp = i_S1.compareToIgnoreCase( i_S2 );
            return (m_bOrderAZ) ? niComp : (-niComp);
        }
    };

    public void   sortFilesListByName( boolean i_bOrderAZ ) {
        if ( m_listFileNames.size() < 2 ) return;
        // List.sort needs API 24 (N); below that the list stays as it is and m_bOrderAZ is not
        // changed.
        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.N ) return;
        m_bOrderAZ = i_bOrderAZ;
        m_listFileNames.sort(m_obCompareName );
    }

    public void sortListByName(ArrayList<String> i_asNames, boolean i_bOrderAZ )
    {
        if ( i_asNames.size() < 2 )
            return;
        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.N )
            return;
        m_bOrderAZ = i_bOrderAZ;
        // Sorts the caller's list in place.
        i_asNames.sort( m_obCompareName );
    }

    public String   getNextFileName()
    {
        // Pads to three digits: 7 gives Image_007.jpg, 42 gives Image_042.jpg, and 1234 gives
        // Image_1234.jpg.
        if ( m_niSerialPos < 10 )
            m_sCurFileName = "Image_00" + m_niSerialPos + ".jpg";
        else if ( m_niSerialPos < 100 )
            m_sCurFileName = "Image_0" + m_niSerialPos + ".jpg";
        else
            m_sCurFileName = "Image_" + m_niSerialPos + ".jpg";
        m_niSerialPos ++;
        return  m_sCurFileName;
    }

    public String   getNextFilePath()
    {
        String  sName = getNextFileName();
        // With no openSerialFilesDir call first, m_sCurFilesPath is "" and the result is
        // "/Image_000.jpg".
        return  m_sCurFilesPath + "/" + sName;
    }

    public String   getFileIconName()
    {
        // With the default m_sIconPos this is "IconPos_000.jpg".
        return  m_sIconPos + "_000.jpg";
    }

    // Icon file paths of all Serial Dirs
    public ArrayList< String >  readListOfIconPaths()
    {
        if ( m_sMainDir == null || m_sMainDir == "" )
        {
            Log.e( m_sLog, "164: Root Data Dir is not set yet" );
            return null;
        }
        File obPath = new File( m_sMainDir );
        boolean bIsDir = obPath.isDirectory();
        if ( !bIsDir )
            return null;

        String[]  asInpNames = obPath.list();
        m_listAllIconPaths.clear();

        int  nFiles = asInpNames.length;
        if ( nFiles < 1 )
            return null;

        String   sIconName = getFileIconName();

        for ( int nf = 0; nf < nFiles; nf ++ )
        {
            String sDirName = asInpNames[ nf ];
            boolean  bHasPrefix = sDirName.startsWith( m_sDirPrefix );
            if ( bHasPrefix )
            {
                // A series is listed only if its icon exists as a regular file; series without one
                // are skipped.
                String  sIconPath = m_sMainDir + "/" + sDirName + "/" + sIconName;
                File obFileIcon = new File( sIconPath );
                boolean bIsFile = obFileIcon.isFile();
                if ( bIsFile )
                    m_listAllIconPaths.add( sIconPath );
            }
        }
        return  m_listAllIconPaths;
    }

    public String   getMainDataDir()
    {
        return  m_sMainDir;
    }

    public String   getCurrentFilesDir()
    {
        return  m_sCurFilesPath;
    }

    public String   getCurrentSerialName()
    {
        return  m_sSerialName;
    }

    public String    getCurrentFileName()
    {
        return  m_sCurFileName;
    }

    public int       getCurrentSerialFilePos()
    {
        // Equals the number of names handed out since the last getNewSerialName call.
        return  m_niSerialPos;
    }
}
