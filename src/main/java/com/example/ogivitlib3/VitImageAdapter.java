/*
 * Backs an AbsListView, such as a grid, with VitImageItem entries loaded from a folder, drawing
 * each as a padded ImageView cell and supporting selection and file deletion. loadAllImages fills
 * and sorts m_listImages; getCount, getItem and getView then serve the view from that list, with
 * getView choosing a marker colour by selection and item type and sizing the cell from the display
 * width set by setDisplaySize. selectItem toggles per-item flags that countSelectedItems and
 * deleteSelectedItems read. The constructor hands the activity and application context to
 * VitImageItem before any item is loaded.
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

//========================================================================================
// VitImageAdapter - load images from files, delete image files
//----------------------------------------------------------------------------------------
public class VitImageAdapter extends BaseAdapter
 {
  public String m_sLog = "VLG-imgAdapter";

  OgiAppUtils m_Utils = null;
  VitImageItem m_ItemMarker = null;

  public Activity m_Activity = null;
	public Context  m_Context = null;

  /**
   * Items in display order; positions passed to getItem, getView, deleteItem and selectItem index
   * this list.
   */
  public ArrayList<VitImageItem> m_listImages = new ArrayList<VitImageItem>(10);
  /**
   * Cached list size, refreshed by getCount, getItem and loadAllImages.
   */
  public int m_nImages = 0;

  //*****************************************************
  public float m_rRotGrad = 90;
	/**
	 * Display size from setDisplaySize; a width of 0 leaves getView at its 320 px default cell
	 * width.
	 */
	public int   m_nMobW = 0;
	public int   m_nMobH = 0;

  public boolean m_bUseSelection = false; // Clr border for selected items
  /**
   * Selected count, updated only by countSelectedItems.
   */
  public int     m_nSelected = 0;

 //================================================================================
 //--------------------------------------------------------------------------------
 public VitImageAdapter(Activity i_Activ)
  {
	 m_Activity = i_Activ;
   // The application context, not the activity, is used to build ImageViews in getItemImageView.
   m_Context = m_Activity.getApplicationContext();
   m_Utils = new OgiAppUtils(m_Activity);
   m_ItemMarker = new VitImageItem();
   // Static setup for VitImageItem, done here before loadAllImages creates any items.
   VitImageItem.setContext(m_Activity, m_Context);
	} // VitImageAdapter constructor

 //--------------------------------------------------------------------------------
 //--------------------------------------------------------------------------------
 public void setDisplaySize(int i_nW, int i_nH)
  {
   m_nMobW = i_nW;
   m_nMobH = i_nH;
  } // setDisplaySize

 //--------------------------------------------------------------------------------
 //--------------------------------------------------------------------------------
	@Override
	public int getCount()
	 {
 	  m_nImages = m_listImages.size();
		return(m_nImages);
	 } // getCount

 //--------------------------------------------------------------------------------
 //--------------------------------------------------------------------------------
	@Override
	public long getItemId(int i_niPos)
	 {
		return(i_niPos);
	 } // getItemId

 //--------------------------------------------------------------------------------
 //--------------------------------------------------------------------------------
	@Override
	public VitImageItem getItem(int i_niPos)
	 {
    m_nImages = m_listImages.size();
		// Out-of-range positions give null instead of throwing, and getView then returns the
		// convert view.
		if((i_niPos < 0) || (i_niPos >= m_nImages)) return(null);

		VitImageItem obItem = m_listImages.get(i_niPos);
		if(obItem == null) return(null);

		return(obItem);
	 } // getItem

 //--------------------------------------------------------------------------------
 //--------------------------------------------------------------------------------
	@Override
	public View getView(int i_niPos, View i_obConvertView, ViewGroup i_obParent)
	 {
	  VitImageItem obItem = getItem(i_niPos);
    // With no item, the convert view is returned as is, even when it is null.
    if(obItem == null) return(i_obConvertView);

    boolean bIsVideo = obItem.isTypeVideo();
    String sItemPath = obItem.getItemPath();

	  Bitmap obBMP = null;

    // Selection takes priority: a selected item gets green when selection display is on, otherwise
    // videos get magenta and other items blue; every branch passes the adapter's current angle.
    if((obItem.m_bSelected) && (m_bUseSelection))
     {
      obBMP = obItem.getBitmapWithMarker("#00FF00", m_rRotGrad);
     }
    else
     {
      if(bIsVideo)
       {
        obBMP = obItem.getBitmapWithMarker("#FF00FF", m_rRotGrad);
       }
      else
       {
        obBMP = obItem.getBitmapWithMarker("#0000FF", m_rRotGrad);
       }
     }

    if(obBMP == null) return(i_obConvertView);

    int nBW = obBMP.getWidth();
		int nBH = obBMP.getHeight();

	  int nPad = 10;
		int nLW = 320;
		int nLH = 320;

    if(m_nMobW > 0)
     {
 		  // The cell width is a quarter of the display minus 5: 1080 px gives 265, and it never
 		  // drops below 80.
 		  nLW = Math.max(m_nMobW / 4 - 5, 80);
     }

		if(nBW > 0)
		 {
      // Height keeps the bitmap's aspect: 400x300 at width 265 gives 300*265 = 79500,
      // integer-divided by 400 to 198 before the 0.5 is added, so the result is 198.
      nLH = (int)(nBH * nLW / nBW + 0.5);
		 }

		return(getItemImageView(obBMP, i_obConvertView, nLW, nLH, nPad));
	 } // getView

 //--------------------------------------------------------------------------------
 //--------------------------------------------------------------------------------
 protected ImageView getItemImageView(Bitmap i_obBMP, View i_obConvertVW, int i_nW, int i_nH, int i_nPad)
  {
   ImageView obView;

   if(i_obConvertVW == null)
    {
     obView = new ImageView(m_Context);
    }
   else
    {
     // The cast requires a recycled view to be an ImageView, which the views built here are.
     obView = (ImageView)i_obConvertVW;
    }

   obView.setPadding(i_nPad, i_nPad, i_nPad, i_nPad);
   obView.setLayoutParams(new AbsListView.LayoutParams(i_nW, i_nH));
   // CENTER_CROP fills the padded cell, cropping whichever dimension overflows.
   obView.setScaleType(ImageView.ScaleType.CENTER_CROP);
   obView.setImageBitmap(i_obBMP);

   return(obView);
  } // getItemImageView

 //--------------------------------------------------------------------------------
 //--------------------------------------------------------------------------------
 public int loadAllImages(String i_sDir, ArrayList<String> i_listFileNames, float i_rRotGrad)
  {
   int nFiles = i_listFileNames.size();

   // An empty name list returns 0 before the clear, so previously loaded items stay.
   if(nFiles < 1)
    {
     Log.e(m_sLog, "156: No files in List " + i_sDir);
     return(0);
    }

   m_listImages.clear();

   for(int nf = 0; nf < nFiles; nf ++)
    {
     String sFileName = i_listFileNames.get(nf);
     String sFilePath = i_sDir + "/" +sFileName;

     VitImageItem obItem = new VitImageItem();
     // Each item decodes its own file with the given angle; items reporting failure are dropped,
     // so the count returned can be smaller than the number of names.
     boolean bLoad = obItem.loadFileToBitmap(sFilePath, i_rRotGrad);

     if(bLoad == true)
      {
       m_listImages.add(obItem);
      }
    }

   m_nImages = m_listImages.size();

   // The list order comes from m_obComp, not from the order of the name list.
   m_listImages.sort(m_obComp);

   return(m_nImages);
  } // loadAllImages

 //--------------------------------------------------------------------------------
 //--------------------------------------------------------------------------------
 public void setRotationAngle(float i_rRotGrad)
  {
   m_rRotGrad = i_rRotGrad;
  } // setRotationAngle

 //--------------------------------------------------------------------------------
 // Sort by item name, descending, ignoring case
 //--------------------------------------------------------------------------------
 public final Comparator<VitImageItem> m_obComp =
         new Comparator<VitImageItem>()
          {
           @Override
           public int compare(VitImageItem obIM1, VitImageItem obIM2)
            {
             String sName1 = obIM1.getItemName();
             String sName2 = obIM2.getItemName();

             // Descending order: IMG_2 comes before img_10 because at the fifth character 2
             // outranks 1, with case ignored.
             int nComp = sName1.compareToIgnoreCase(sName2);

             return(-nComp);
            }
          }; // m_obComp

 //--------------------------------------------------------------------------------
 //--------------------------------------------------------------------------------
 public void deleteItem(int i_niPos)
  {
   int nItems = m_listImages.size();
   if((i_niPos < 0) || (i_niPos >= nItems)) return;

   VitImageItem obItem = getItem(i_niPos);
   if(obItem == null) return;

   File obFile = obItem.getItemFile();

   if(obFile != null)
    {
     String sPath = obFile.getAbsolutePath();
     // The result of delete is not checked.
     obFile.delete();
    }

   // The entry is removed either way, shifting every later position down by one.
   m_listImages.remove(i_niPos);
  } // deleteItem

 //--------------------------------------------------------------------------------
 //--------------------------------------------------------------------------------
 public void selectItem(int i_niPos)
  {
   int nItems = m_listImages.size();
   if((i_niPos < 0) || (i_niPos >= nItems)) return;

   VitImageItem obItem = getItem(i_niPos);

   // Toggles, so two calls on the same position restore the original state.
   obItem.m_bSelected = !obItem.m_bSelected;
  } // selectItem

 //--------------------------------------------------------------------------------
 //--------------------------------------------------------------------------------
 public int deleteSelectedItems()
  {
   int nItems = m_listImages.size();
   if(nItems < 1) return(0);

   int nDel = 0;

   // Files are deleted but the items stay in m_listImages with their flags; nDel counts each
   // selected item with a non-null file, whether or not delete succeeded.
   for(int nf = 0; nf < nItems; nf ++)
    {
     VitImageItem obItem = m_listImages.get(nf);

     if(obItem != null)
      {
       if(obItem.m_bSelected)
        {
         File obFile = obItem.getItemFile();

         if(obFile != null)
          {
           String sPath = obFile.getAbsolutePath();
           obFile.delete();
           nDel ++;
          }
        }
      }
    }

   return(nDel);
  } // deleteSelectedItems

 //--------------------------------------------------------------------------------
 //--------------------------------------------------------------------------------
 public int countSelectedItems()
  {
   int nItems = m_listImages.size();
   if(nItems < 1) return(0);

   int nDel = 0;

   for(int nf = 0; nf < nItems; nf ++)
    {
     VitImageItem obItem = m_listImages.get(nf);

     if(obItem != null)
      {
       if(obItem.m_bSelected)
        {
         nDel ++;
        }
      }
    }

   // Cached for callers that read m_nSelected later.
   m_nSelected = nDel;

   return(nDel);
  } // countSelectedItems()

 } // VitImageAdapter
