/*
 * Feeds an adapter-based widget with three image buttons, showing the selected position with its
 * alternate drawable and all the others with the first set. selectItem stores the selected index,
 * getItem picks the drawable for a position from that index, and getView builds square ImageViews
 * sized from the display width passed to setDisplaySize. A selection change becomes visible only
 * when getView runs again for the affected positions.
 */
package com.example.ogivitlib3;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/* ***************************************************************** */
/*  OgiBtnAdapter.                                                   */
/* ***************************************************************** */
public class OgiBtnAdapter extends BaseAdapter	{
	String m_sLog="VLG-BtnAdapter";
	Activity	m_Activ=null;
	Context  m_Context=null;
	/**
	 * These two arrays run in parallel and must keep the same length, since getCount counts the
	 * first while getItem indexes the second at the same position.
	 */
	public int []m_anResOff={
				  R.drawable.btn1, R.drawable.btn2, R.drawable.btn3},
				  m_anResOn={
				  R.drawable.btn1s, R.drawable.btn2s, R.drawable.btn3s};
  public int m_niSelected=0;
  public int m_nMobW=0,  m_nMobH=0;
	// ---------------------------------------------------------------
	//	constructor.
	public OgiBtnAdapter(Activity i_Activ) 	{
		m_Activ=i_Activ;
		m_Context=i_Activ.getApplicationContext();
	}
	// --------------------------------------------------------------------
	//	setDisplaySize()
	public void setDisplaySize(int i_nW, int i_nH)	{
		m_nMobW=i_nW; 	m_nMobH=i_nH;
	}
// --------------------------------------------------------------------
  //	getCount()
	public int getCount() 	{
		return  m_anResOff.length;
	}
	// --------------------------------------------------------------------
  //	getItemId()
	public long getItemId(int i_niPos) 	{
		return  i_niPos;
	}
	// --------------------------------------------------------------------
  //	getItem()
	public Object getItem(int i_niPos) {
		int nImages=this.getCount();
		if ((i_niPos<0)||(i_niPos>=nImages)) { return  null; }
    int nResID=m_anResOff[i_niPos];
    if (m_niSelected==i_niPos) {
      nResID=m_anResOn[i_niPos]; }
		return nResID;
	}
	// --------------------------------------------------------------------
  //	getView()
	public View getView(int i_niPos, View i_obConvertVW, ViewGroup i_obParent) 	{
		int nImages=this.getCount();
		if ((i_niPos<0)||(i_niPos>=nImages)) { return  null; }
		// getItem returns a boxed Integer, and this cast unboxes it; the range check above keeps
		// it from being null.
		int nResID= (int)this.getItem(i_niPos);
		int nLW,nLH;
		nLW=100;
		if (m_nMobW>0) {
		      // The side is one sixth of the width minus 45, but at least 80: width 1080 gives
		      // 135, and with no width set it stays 100.
		      nLW=Math.max((m_nMobW/6-45),80); }
		nLH=nLW;
		ImageView obView;
    // Size, padding and scaling are applied only to new views, so recycled views keep the size
    // they were built with.
    if (i_obConvertVW==null) {
			obView=new ImageView(m_Context);
			int nPad=5;
			obView.setPadding(nPad, nPad, nPad, nPad);
			obView.setLayoutParams(new AbsListView.LayoutParams(nLW, nLH));
			obView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		else {
			obView=(ImageView)i_obConvertVW; }
		obView.setImageResource(nResID);
		return obView;
	}
  /* -------------------------------------------------------------- */
  /*  selectItem()                                                  */
  /* -------------------------------------------------------------- */
  public void  selectItem(int i_niPos) {
    int nItems=this.getCount();
    // Out-of-range positions are ignored and leave the previous selection in place.
    if ((i_niPos<0)||(i_niPos>=nItems)) { return; }
    m_niSelected=i_niPos;
    return;
  }
  /* -------------------------------------------------------------- */
}
/* ***************************************************************** */
