/*
 * Feeds a grid view with VitGridItem photo cells and maps item state to cell colours. The
 * constructor builds the helper objects, sets up the data folders and puts the application context
 * into the static VitGridItem.m_Context before any item is made. loadDataByList replaces the
 * items; addOneImage and loadImageToItem append one. getView inflates one of two layouts and picks
 * a background by priority. selectItem drives either one highlighted position or multi-select
 * toggles. The delete methods remove files on disk by file name, by item ID through OgiFileUtils,
 * or by series folder through VitFileSerial, and refresh the grid.
 */
package com.example.ogivitlib3;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;

public class VitGridAdapter extends BaseAdapter {
    /*	Adapter for Grid View of Photo Items:
        InpData  -  bitmaps from Image Files;
     */

    public  String  m_sLog = "VLG-GridAdap";

    // 	Types of Items
    public static final int   GA_ITEM_DATE  = 0;    // Date or SerialDate
    /**
     * In getView this shows the item's m_sLabel in place of its date.
     */
    public static final int   GA_ITEM_LABEL  = 1;

    public Activity   	    m_Activity = null;
    public Context 		    m_Context = null;
            OgiAppUtils     m_AU = null;
            OgiFileUtils    m_FU = null;
            VitFileSerial   m_VFS = null;

    /**
     * m_ListItems drives the grid; m_ListNames is the caller's list from loadDataByList, held by
     * reference.
     */
    public  ArrayList< VitGridItem >  m_ListItems = new ArrayList<>( 100 );
    public  ArrayList< String >       m_ListNames = new ArrayList<>( 100 );

    String 	  	m_sDataDir = "";
    String      m_sSerialPrefix = "Prefix";

    public int 		m_nMobW = 0, m_nMobH = 0;

    /**
     * -1 means none; the green highlight applies only while m_bUseSelection is false.
     */
    public int 		m_niSelected = -1;  // selected Pos ( for Coloring )
    public int      m_nLabelType = GA_ITEM_DATE;    // Type of LabelText
    public int      m_nPadding = 0;      // Add Padding to each item
    /**
     * Read only when a new cell is inflated, so recycled cells keep the layout they were made
     * with.
     */
    public int      m_nItemType = 0;     //  if 2 = use GridItem2 else GridItem

    public boolean  m_bUseSelection = false;
    /**
     * Shared by both comparators, so changing it flips the date order and the name order alike.
     */
    public boolean  m_bOrderAZ = true;

    // Compare GridItems by Date
    public final Comparator<VitGridItem>  m_obCompTime = new Comparator<VitGridItem>() {
        @Override
        public int compare( VitGridItem obIMG1, VitGridItem obIMG2 ) {
            // Before the flip, a larger m_nFileMsec comes first. With m_bOrderAZ true the result
            // is negated: 1000 against 2000 gives 1, returned as -1, so older items come first.
            int niComp=1;
            if ( obIMG1.m_nFileMsec > obIMG2.m_nFileMsec )
                niComp = -1;
            else if ( obIMG1.m_nFileMsec == obIMG2.m_nFileMsec )
                niComp = 0;
            return ( m_bOrderAZ ) ? (-niComp) : niComp;
        }
    };

    // Compare for Data Names by '_' substring
    public final Comparator<String> m_obStrCompare = new Comparator<String>()
    {
        @Override
        public int compare( String i_S1, String i_S2 )
        {
            String sD1 = i_S1, sD2 = i_S2;
            String[]  asParams1 = i_S1.split("_");
            String[]  asParams2 = i_S2.split("_");
            // The second '_' field is compared only when both names split into at least three
            // parts: "A_B_C" compares "B". Otherwise whole names are compared. With m_bOrderAZ
            // true names go A to Z, false gives Z to A. List.sort is stable, so names with equal
            // keys keep their order.
            if ( asParams1.length > 2  && asParams2.length > 2 )
            {
                sD1 = asParams1[ 1 ];
                sD2 = asParams2[ 1 ];
            }
            int niComp = sD1.compareToIgnoreCase( sD2 );
            return ( m_bOrderAZ ) ? niComp : (-niComp);
        }
    };

    public VitGridAdapter( Activity i_Act )
    {
        m_Activity = i_Act;
        // Set here so that VitGridItem instances created later have a context.
        VitGridItem.m_Context = m_Context = i_Act.getApplicationContext();

        m_AU = new OgiAppUtils( m_Activity );
        m_AU.requestPermissions();
        m_AU.getDisplaySize();

        m_FU = new OgiFileUtils( m_Activity );
        m_FU.getOrCreateDataDir();
        m_sDataDir = m_FU.getDataDir();
        m_sSerialPrefix = OgiFileUtils.m_sSerialPrefix;

        m_VFS = new VitFileSerial( m_Activity );
        m_VFS.openMainDataDir();
    }

    public void  setDisplaySize( int i_nW, int i_nH )
    {	// i_nW and  i_nH is size of Screen ( not this Grid Size )
        m_nMobW = i_nW;
        m_nMobH = i_nH;
    }

    @Override
    public int getCount()
    {
        return  m_ListItems.size();
    }
    @Override
    public long getItemId( int   i_niPos ) {
        // The ID is the position, so IDs shift after removal or sorting.
        return  i_niPos;
    }

    @Override
    public VitGridItem getItem(int i_niPos )
    {
        int  nImages = getCount();
        // Out-of-range positions give null, and getView then returns the convert view unchanged.
        if ( i_niPos < 0 || i_niPos >= nImages )  return null;
        VitGridItem obItem = m_ListItems.get( i_niPos );
        if ( obItem == null ) return  null;
        String sLabel = obItem.m_sLabel;
        return  obItem;
    }

    @Override
    public View   getView( int i_niPos, View i_obConvertView, ViewGroup i_obParent )
    {
        VitGridItem obItem = getItem( i_niPos );
        if ( obItem == null )   return  i_obConvertView;

        View    cellView;
        if ( i_obConvertView == null )
        {
            cellView = new View( m_Context );
            LayoutInflater  obInflater = (LayoutInflater)m_Context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            // The layout is chosen only for new cells; a recycled view keeps its layout.
            if ( m_nItemType != 2 )
                cellView = obInflater.inflate( R.layout.grid_item, i_obParent, false );
            else
                cellView = obInflater.inflate( R.layout.grid_item2, i_obParent, false );
        }
        else
            cellView = i_obConvertView;

        if ( cellView == null )
            return  null;

        ImageView  	obImgView = cellView.findViewById( R.id.image_cell );
        TextView  	obTextView = cellView.findViewById( R.id.text_cell );

        String sDate = obItem.m_sDate;
        String sType = obItem.m_sType;
        String sLabel = obItem.m_sLabel;

        boolean bIsSerial = m_sSerialPrefix.equalsIgnoreCase( sType );
        // Label mode replaces the date text with the label.
        if ( m_nLabelType == GA_ITEM_LABEL )  sDate = obItem.m_sLabel;

        obTextView.setText( sDate );

        // Show Image in Format Original (W, H)
        if ( obItem.m_BMP != null ) {
            // The rotated bitmap is displayed; items without a bitmap keep whatever image a
            // recycled cell held.
            Bitmap  obBMP = obItem.getBitmapRotated();
            obImgView.setImageBitmap( obBMP );
            int  nBW = obBMP.getWidth();
            int  nBH = obBMP.getHeight();
        }

        // Padding is never reset, so a recycled cell keeps earlier padding when m_nPadding is 0.
        if ( m_nPadding > 0 )
            obImgView.setPadding( m_nPadding, m_nPadding, m_nPadding, m_nPadding );

        // Priority, each branch returning: single highlight green (only when multi-select is off),
        // multi-selected red, report present cyan, snapshot yellow, series purple, and everything
        // else blue.
        if ( i_niPos == m_niSelected && !m_bUseSelection )
        {
            obImgView.setBackgroundColor( Color.parseColor( "#00FF00" ) );
            return  cellView;
        }

        if ( obItem.m_bSelected ) {
            obImgView.setBackgroundColor( Color.parseColor( "#FF0000" ) );
            return  cellView;
        }

        if ( obItem.m_bIsReportPresent ) {
            obImgView.setBackgroundColor( Color.parseColor( "#80FFFF" ) );
            Log.d( m_sLog, "167: Report Type , Pos=" + i_niPos );
            return cellView;
        }

        // A snapshot matches either of two OgiFileUtils constants, ignoring case.
        boolean bSnap = sType.equalsIgnoreCase( OgiFileUtils.m_sIconSnap );
        if ( !bSnap )
            bSnap = sType.equalsIgnoreCase( OgiFileUtils.m_sSnapPrefix  );

        if ( bSnap )
        {
            obImgView.setBackgroundColor(Color.parseColor("#FFE000"));
            return cellView;
        }

    	if ( sType.equalsIgnoreCase( VitFileSerial.m_sDirPrefix ) )
        {
            obImgView.setBackgroundColor(Color.parseColor("#C000FF"));
            return cellView;
        }

        obImgView.setBackgroundColor( Color.parseColor( "#0080FF" ) );
        return  cellView;
    }

    // List of Files and DirPath
    //  Replace Current List
    public  int  loadDataByList( String i_sDataDir,  ArrayList< String > i_ListFileNames  )
    {
        // The caller's list is kept by reference, so later sorts and clearAdapter act on it.
        m_ListNames = i_ListFileNames;
        m_sDataDir = i_sDataDir;

        int  nFiles = i_ListFileNames.size();
        Log.d( m_sLog, "179: Load to Grid Files N=" + nFiles );
        m_ListItems.clear();

        if ( nFiles < 1 )
            return  0;

        for ( int  nf = 0; nf < nFiles; nf ++ )
        {
            VitGridItem obItem = new VitGridItem();
            String  sFileName = i_ListFileNames.get( nf );
            String  sFilePath =  i_sDataDir + "/" + sFileName;
            // Files that fail to load are skipped: 5 names with 1 failure return 4, and item
            // positions then no longer match name positions.
            boolean bLoad = obItem.loadDataToItem( sFilePath );
            Log.d( m_sLog, "191: Load Item=" + sFileName + ", Ret=" + bLoad );
            if ( bLoad )
                m_ListItems.add( obItem );
        }
        return  m_ListItems.size();
    }

    // Append to Current List
    public boolean   addOneImage( String i_sFilePath, String  i_sType )
    {
        VitGridItem obItem = new VitGridItem();
        // The image-name check is skipped, and the given type overrides whatever loading set.
        boolean bLoad = obItem.loadFileToBitmap( i_sFilePath, false );
        Log.d( m_sLog, "209: Item " + i_sFilePath + ", Load=" + bLoad );
        if ( !bLoad )
            return false;
        obItem.m_sType = i_sType;
        m_ListItems.add( obItem );
        return bLoad;
    }

    // Append to Current List
    public boolean   loadImageToItem( String i_sFilePath, boolean i_bChkImageName )
    {
        VitGridItem obItem = new VitGridItem();
        boolean bLoad = obItem.loadFileToBitmap( i_sFilePath, i_bChkImageName );
        if ( !bLoad )
            return false;
        m_ListItems.add( obItem );
        return bLoad;
    }

    // Set selected Pos; in selection mode toggle the item's selection
    public void  selectItem( int i_niPos ) {
        int  nItems = m_ListItems.size();
        // Invalid positions are ignored; in selection mode a second tap on an item deselects it.
        if ( i_niPos < 0 || i_niPos >= nItems )
            return;
        m_niSelected = i_niPos;
        if ( m_bUseSelection ) {
            VitGridItem obItem = m_ListItems.get( i_niPos );
            obItem.m_bSelected = !obItem.m_bSelected;
        }
        // Forces the grid to redraw every cell with the new colours.
        notifyDataSetInvalidated();
    }

    public void sortItemsByDate()
    {
        // Below API 24 the items stay unsorted.
        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.N )
            return;
        m_ListItems.sort( m_obCompTime );
    }

    public void  sortNamesAZ()
    {
        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.N )
            return;
        // Sorts names only; the grid's order changes only after the names are reloaded through
        // loadDataByList.
        m_ListNames.sort( m_obStrCompare );
    }

    public void   deleteImageFile( int i_niPos )
    {
        int  nItems = m_ListItems.size();
        if ( i_niPos < 0 || i_niPos >= nItems )
            return;

        VitGridItem obItem = getItem( i_niPos );
        if ( obItem == null )
            return;
        String	sFileName = obItem.m_sFileName;
        // The path joins the current m_sDataDir with the item's file name; the item is removed
        // from the list even if the delete fails.
        String 	sFilePath = m_sDataDir + "/" + sFileName;
        File  	obFile = new File( sFilePath );
        obFile.delete();
        m_ListItems.remove( i_niPos );
        notifyDataSetInvalidated();
    }

    // Clear List and DataDir from Images
    public void  deleteAllImageFiles()
    {
        int  nItems = m_ListItems.size();
        if ( nItems < 1 )
            return;

        for (int ni = 0; ni < nItems; ni ++ )
        {
            VitGridItem obItem = getItem( ni );
            String	sFileName = obItem.m_sFileName;
            String 	sFilePath = m_sDataDir + "/" + sFileName;
            File  	obFile = new File( sFilePath );
            obFile.delete();
        }
        m_ListItems.clear();
        notifyDataSetInvalidated();
    }

    public void  setBitmapParams( int i_nWidth, int i_nSamplePixels )
    {
        // Clamps the values: (0, 0) becomes width 20 and sample 1. They are static, so they apply
        // to every item loaded afterwards.
        VitGridItem.m_nOutWidth = Math.max( i_nWidth, 20 );
        VitGridItem.m_nSampleSize = Math.max( i_nSamplePixels, 1 );
    }

    // ret NumDeletedItems
    public int  deleteAllItemFiles( int i_niPos )
    {
        int  nItems = m_ListItems.size();
        if ( i_niPos < 0 || i_niPos >= nItems )
            return 0;
        VitGridItem obItem = getItem( i_niPos );
        String sItemID = obItem.m_sID;
        // Files are found by item ID through m_FU's shared list; m_ListItems is left unchanged.
        // The return value counts listed files, not successful deletes.
        m_FU.readListSerialFilesByID( sItemID, "" );
        int nFiles = m_FU.m_listFileNames.size();
        if ( nFiles < 1 )
            return  0;
        for ( int nf = 0; nf < nFiles; nf ++ )
        {
            String  sFileName = m_FU.m_listFileNames.get( nf );
            String  sFilePath = m_sDataDir + "/" + sFileName;
            File  	obFile = new File( sFilePath );
            obFile.delete();
        }
        return  nFiles;
    }

    //  Delete Serial Dir of Item with all its files
    public int   deleteSerialDir( int  i_niPos )
    {
        int  nItems = m_ListItems.size();
        if ( i_niPos < 0 || i_niPos >= nItems )
            return 0;
        VitGridItem  obItem = getItem( i_niPos );
        // Only series items are handled; every other type returns 0.
        if ( ! obItem.m_sType.equalsIgnoreCase(  VitFileSerial.m_sDirPrefix ) )
            return 0;
        String  sSerialDir = m_VFS.getMainDataDir();
        String  sDataPath = obItem.m_sDirPath;
        Log.d( m_sLog, "429: delete dir " + sDataPath );
        // Returns removeSerialFolder's count of attempted deletes, including the folder itself.
        return  m_VFS.removeSerialFolder( sDataPath );
    }

    // Multi-Select Mode
    public int  deleteAllSelectedItems()
    {
        int  nItems = m_ListItems.size();
        if ( nItems < 1 )
            return  0;

        int  nDel = 0;
        for ( int np = 0; np < nItems; np ++ )
        {
            // Selected items stay in m_ListItems; only files on disk are removed, and their counts
            // are added up.
            VitGridItem  obItem = m_ListItems.get( np );
            if ( obItem == null )
                continue;
            if ( !obItem.m_bSelected )
                continue;
            Log.d( m_sLog, "449: delete Item np=" + np + ", Type=" + obItem.m_sType + ", Dir=" + obItem.m_sDirPath );
            boolean  bIsDir = obItem.m_sType.equalsIgnoreCase(  VitFileSerial.m_sDirPrefix );
            if ( bIsDir )
            {
                int nDelSer = deleteSerialDir( np );
                nDel += nDelSer;
                Log.d( m_sLog, "453: deleteSerial np=" + np + ", Dir=" + obItem.m_sDirPath );
                continue;
            }

            int  nFiles = deleteAllItemFiles( np );
            nDel += nFiles;
        }
        // The toast also shows when selected items matched no files.
        if ( nDel < 1 )
        {
            m_AU.showToast( "No Selected Items for Removing", true );
        }
        notifyDataSetInvalidated();
        return  nDel;
    }

    public void  clearAdapter()
    {
        m_ListItems.clear();
        // This also empties the list passed to loadDataByList, since it is held by reference.
        m_ListNames.clear();
        notifyDataSetInvalidated();
    }

    // File names of all selected Items
    public ArrayList< String >   getSelectedFileNames()
    {
        int nItems = m_ListItems.size();
        if ( nItems < 1 )   return null;

        // Names come from the ID lookup, not from each item's m_sFileName. Null is returned when
        // there are no items or when no files match.
        ArrayList< String >  asSelName = new ArrayList< String >( 10 );

        int  nSel = 0, niAdd = 0;
        for ( int np = 0; np < nItems; np ++ )
        {
            VitGridItem obItem = m_ListItems.get( np );

            if ( obItem == null )
                continue;
            if ( !obItem.m_bSelected )
                continue;

            String sItemID = obItem.m_sID;
            m_FU.readListSerialFilesByID( sItemID, "" );
            int nFiles = m_FU.m_listFileNames.size();
            if ( nFiles < 1 )
                continue;

            for ( int nf = 0; nf < nFiles; nf ++ )
            {
                String sFileName = m_FU.m_listFileNames.get( nf );
                asSelName.add( sFileName );
                niAdd ++;
            }
            nSel += nFiles;
        }
        if ( nSel < 1 )  return  null;
        return  asSelName;
    }
}
