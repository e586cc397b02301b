/*
 * Backs an image grid with a list of VitImageCache items built from file names. loadAllImages
 * decodes each file through VitImageCache, keeps the ones that load and sorts them by name.
 * getView asks each item for a bitmap with a coloured marker and wraps it in a sized ImageView.
 * deleteItem, selectItem, deleteSelectedItems and countSelectedItems work on the same list,
 * touching files on disk and the per-item m_bSelected flags. The constructor also builds a
 * VitBitmapMemory, whose static cache is shared with every other instance.
 */
package com.example.ogivitlib3;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;

/**
 * Grid adapter over m_listImages. getCount reports m_nImages, which loadAllImages, getItem and
 * deleteItem refresh from the list size.
 */
public class VitAdapterCache extends BaseAdapter
{
	public String m_sLog = "VitLog-AdapterCache";
	
	OgiAppUtils   m_Utils = null;
	VitBitmapMemory m_BmpMem = null;
	
	public Activity m_Activ = null;
	public Context m_Context = null;
	public ArrayList <VitImageCache> m_listImages = new ArrayList<VitImageCache>(10);
	String m_sDataDir = "";

	/**
	 * Rotation in degrees passed to getBitmapWithMarker for every cell drawn; setRotationAngle
	 * changes it.
	 */
	public float m_rRotGrad = 90.0f;
	/**
	 * While m_nMobW stays 0, getView keeps the 320 px default cell width.
	 */
	public int m_nMobW = 0, m_nMobH = 0, m_nImages = 0, m_nSelected = 0;
	public boolean m_bUseSelection = false;


// *** Constructor ***
	   public VitAdapterCache(Activity i_Activ, String i_sDataDir)
	{
		m_Activ = i_Activ;
		m_Context = m_Activ.getApplicationContext();
		m_sDataDir = i_sDataDir;
		m_Utils = new OgiAppUtils( m_Activ );
		// Building VitBitmapMemory replaces its static cache, so any bitmaps cached by earlier
		// instances are dropped here.
		m_BmpMem = new VitBitmapMemory( m_Activ, m_sDataDir );

		Log.d( m_sLog, "042: *** ImageAdapter created *** " );
	}


	   public void setDisplaySize(int i_nW, int i_nH)
	{
	
		m_nMobW = i_nW;
		m_nMobH = i_nH;

		return;
	}


	@Override
	public int getCount()
	{

		Log.d( m_sLog, "064: getCount="+m_nImages );
		return m_nImages;
	}


	@Override
	public long getItemId(int i_niPos)
	{

		return i_niPos;
	}
	

	@Override
	public VitImageCache getItem(int i_niPos)
	{
		// Refreshing the count here means getView, deleteItem and selectItem also bring m_nImages
		// back in line with the list.
		m_nImages = m_listImages.size( );
		if( (i_niPos < 0) || (i_niPos >= m_nImages))
			return null;


		VitImageCache obItem = m_listImages.get( i_niPos );
		if( obItem == null )
			return null;


		String sItemName = obItem.getItemName( );
		Log.d( m_sLog, "085: getItem Pos="+i_niPos+", Name="+sItemName );
		return obItem;
	}
	

	@Override
	public View getView(int i_niPos, View i_obConvertView, ViewGroup viewGroup)
	{
		// These defaults apply when no display width is set or when the bitmap reports zero width.
		int nBW = 320, nBH = 320, nLH = 320, nPad = 10, nLW = 320;

		Log.d( m_sLog, "094: getView Pos="+i_niPos );

		VitImageCache obItem = getItem( i_niPos  );
		if( obItem == null )
			return i_obConvertView;

		boolean bIsVideo = obItem.isTypeVideo();

		String sPath = obItem.getItemPath( );
		String sFileName = obItem.m_sImageName;
		Log.d( m_sLog, "100: File="+sFileName+", isVideo="+bIsVideo );

		Bitmap obBMP = null;

		// Marker colour is green for a selected item while selection mode is on, magenta for
		// videos and blue for anything else, so selection outranks the video colour.
		if( obItem.m_bSelected && m_bUseSelection)
			obBMP = obItem.getBitmapWithMarker( "#00FF00", m_rRotGrad );
		else
			if( bIsVideo )
			obBMP = obItem.getBitmapWithMarker( "#FF00FF", m_rRotGrad );
		else
			obBMP = obItem.getBitmapWithMarker( "#0000FF", m_rRotGrad );

		// With no bitmap, the recycled view, which may be null, is handed back unchanged.
		if( obBMP == null )
		{
			return i_obConvertView;
		}

		nBW = obBMP.getWidth( );
		nBH = obBMP.getHeight( );

		// Four cells fit across the display, less 5 px each, with a minimum of 80; for example, a
		// width of 1080 gives 1080/4-5 = 265.
		if( m_nMobW > 0 )
			nLW = Math.max( m_nMobW / 4 - 5, 80 );
	
		// Keeps the bitmap's aspect ratio in integer arithmetic; for example, a 640x480 bitmap at
		// width 265 gives 480*265/640 = 198.
		if( nBW > 0 )
			nLH = (int)(nBH * nLW / nBW + 0.5);

		return getItemImageView( obBMP, i_obConvertView, nLW, nLH, nPad );
	}


	   protected ImageView getItemImageView(Bitmap i_obBMP, View i_obConvertVW, int i_nW, int i_nH, int i_nPad)
	{
		ImageView obView = null;

		// Reuses the grid's recycled view when one is given; the cast relies on it being an
		// ImageView made here.
		if (i_obConvertVW == null)
		    obView = new ImageView( m_Context );
		else
			{
			Log.d( m_sLog, "137: getImageView" );
			obView = (ImageView) i_obConvertVW;
			}

		obView.setPadding( i_nPad, i_nPad, i_nPad, i_nPad );
		// AbsListView.LayoutParams suits a list or grid parent, and CENTER_CROP fills the whole
		// cell by cropping the bitmap.
		obView.setLayoutParams( new AbsListView.LayoutParams( i_nW, i_nH) );
		obView.setScaleType( ImageView.ScaleType.CENTER_CROP );

		obView.setImageBitmap( i_obBMP );


		Log.d( m_sLog, "145: getView End W="+i_nW+", H="+i_nH );
		return obView;
	}
    

	   public int loadAllImages(String i_sDir, ArrayList <String> i_listFileNames, float i_rRotGrad)
	{
		int nFiles = i_listFileNames.size( );
		// An empty name list returns 0 and leaves the previous list and count as they were.
		if( nFiles < 1 )
	    {
			Log.d( m_sLog, "156: No files in List " + i_sDir );
			return 0;
	    }

		Log.d( m_sLog, "158: files in List ="+nFiles );

	     m_listImages.clear( );

	     int nImgMem = 0;
		for( int nf = 0; nf < nFiles; nf++ )
		{
			String sFileName = i_listFileNames.get( nf );

			VitImageCache obItem = new VitImageCache( m_Activ, m_sDataDir );
			// Only files that load are added, so adapter positions can differ from positions in
			// i_listFileNames.
			boolean bLoad = obItem.loadFileToBitmap2(  sFileName, i_rRotGrad );
			if( obItem.m_bFromMemory )
				nImgMem++;
			Log.d( m_sLog, "168: Pos. "+nf+", File Name="+sFileName+", Load="+bLoad );

			if( bLoad )
				m_listImages.add( obItem );
		}

		// Reads the cumulative hit count of the shared static cache; it is only logged.
		int nHits = VitBitmapMemory.getHitCount( );

		m_nImages = m_listImages.size( );
     	Log.d( m_sLog, "187: loadAllImages, N="+m_nImages+", fromMemory="+nImgMem+", Cached="+nHits );
	    
	     // Sorting after the count is set is harmless, because sorting does not change the size.
	     m_listImages.sort( m_obComp );

	     return m_nImages;
	}


	   public void setRotationAngle(float i_rRotGrad)
	{

		m_rRotGrad = i_rRotGrad;

		return;
	}


	   public void deleteItem(int i_niPos)
	{
		int nItems = m_listImages.size( );
		if( (i_niPos < 0) || (i_niPos >= nItems ) )
			return;

		VitImageCache obItem = getItem( i_niPos );
		if( obItem == null )
			return;

		File obFile = obItem.getItemFile( );
		if( obFile != null )
		{
			String sPath = obFile.getAbsolutePath( );
			// The item leaves the list even when its file cannot be deleted.
			boolean bDel = obFile.delete( );
			if( bDel )
				Log.d( m_sLog, "202: Delete File "+sPath );
			else
				Log.d( m_sLog, "204: Cannot Delete File "+sPath );
		}

		m_listImages.remove( i_niPos );
		m_nImages = m_listImages.size( );
		return;
	}


	   public void selectItem(int i_niPos)
	{
		int nItems = m_listImages.size( );
		if( (i_niPos < 0) || (i_niPos >= nItems ) )
			return;

		VitImageCache obItem = getItem( i_niPos );

		// Flips the flag, so calling twice on the same position restores the original state.
		obItem.m_bSelected = !obItem.m_bSelected;

		return;
	}


	   public int deleteSelectedItems()
	{
		int nItems = m_listImages.size( );
		if( nItems < 1 )
			return 0;

		int nDel = 0;
		for(int nf = 0; nf < nItems; nf++ )
		{
			VitImageCache obItem = m_listImages.get( nf );
			if( obItem == null )
				continue;

			// Only selected items that have a file are deleted and counted; the list and the
			// selection flags are left as they are.
			if( obItem.m_bSelected )
			{
				File obFile = obItem.getItemFile( );
				if( obFile != null )
				{
					String sPath = obFile.getAbsolutePath( );
					boolean bDel = obFile.delete( );
					nDel++;
					Log.d( m_sLog, "239: Delete Item "+nf+" and File "+sPath );
				}
			}
		}

		Log.d( m_sLog, "242: Deleted Items ="+nDel );
		return nDel;
	}


	   public int countSelectedItems()
	{
		int nItems = m_listImages.size( );
		if( nItems < 1 )
			return 0;

		int nDel = 0;
		for( int nf = 0; nf < nItems; nf++ )
		{
			VitImageCache obItem = m_listImages.get(nf);
			if( obItem == null )
				continue;

			if( obItem.m_bSelected )
				nDel++;
		}

		// The count is kept in m_nSelected as well as being returned.
		m_nSelected = nDel;
		Log.d( m_sLog, "264: To Delete Items ="+nDel );
		return nDel;
	}


// *** Sorts items by name, descending, ignoring case
	public final Comparator <VitImageCache> m_obComp = new Comparator <VitImageCache> ()
	{
		@Override
		public int compare(VitImageCache obIM1, VitImageCache obIM2)
		{
			String sName1 = obIM1.getItemName( );
			String sName2 = obIM2.getItemName( );

			// Negating the result puts larger names first, so "beach" comes before "Apple".
			int nComp = sName1.compareToIgnoreCase( sName2 );
			return -nComp;
		}
	};


}
