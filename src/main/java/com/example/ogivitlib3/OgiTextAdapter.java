/*
 * Supplies a list widget with the strings held in m_ListItems, drawing each one as a centred
 * size-20 TextView with a light blue background, or green for the row whose index is m_niSelItem.
 * The list is filled from strings by setItemsData or from ints by setIntData. The two getIndexFor
 * methods look up the position of a name or a number in it, for example to pass to selectItem.
 * selectItem stores the highlighted index and invalidates the data set so the widget redraws.
 */
package com.example.ogivitlib3;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

//-----------------------------------------------------------------------
public class OgiTextAdapter extends BaseAdapter
{
    String m_sLog = "VitLog-TextAdap";
    
    /**
     * Public and filled by the set methods; neither calls notifyDataSetChanged, so the caller must
     * refresh the widget after changing it.
     */
    public ArrayList<String>  m_ListItems = new ArrayList<String>(20);
    Activity                 m_Activ = null;
    Context                  m_Context = null;
    public int                m_niSelItem = 0;
//-----------------------------------------
    public OgiTextAdapter(Activity i_Activ) {
        m_Activ = i_Activ;
        // Views are built with the application context, not the activity.
        m_Context = m_Activ.getApplicationContext();
    }
//------------------------------------------
    @Override
    public int getCount() {
        return m_ListItems.size();
    }
//------------------------------------------
    @Override
    public long getItemId(int i_niPos) {
        return i_niPos;
    }
//------------------------------------------
    @Override
    public String getItem(int i_niPos) {
        int nItems = m_ListItems.size();
        // Out-of-range positions give null instead of an exception, and getView then hands back
        // the convert view unchanged.
        if ( (i_niPos<0) || (i_niPos >= nItems) ) return null;
//----------------------
        String sItem = m_ListItems.get(i_niPos);
        if (sItem==null) return null;
//-----------------------------------
        return sItem;
    }
//-------------------------------------------------
    public View getView(int i_niPos, View i_obConvertView, ViewGroup i_obParent) {
        String sItem = getItem(i_niPos);
        if (sItem==null) return i_obConvertView;
//------------------------------------------------------------------------
        TextView obView;
        // A recycled view is reused as it is, which assumes every view this adapter hands out is a
        // TextView.
        if (i_obConvertView!=null)
            obView = (TextView)i_obConvertView;
        else obView = new TextView(m_Context);
//--------------------------------------------------
        obView.setText(sItem);
        obView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        // The default background is set on every call, so a recycled view that was the selected
        // row loses its green highlight before the check below.
        obView.setBackgroundColor(Color.parseColor("#D0F0FF"));
        obView.setTextSize(20);
        if (i_niPos == m_niSelItem)
            obView.setBackgroundColor(Color.parseColor("#80ff80"));

        return obView;
    }//.................................................................
//---------------------------------------------------------------
public void setIntData(int[] i_anVal) {
	int     ni;
	int     nVal;
	String  sVal;
	
	int nItems = i_anVal.length;
	// An empty array returns before clearing, so the previous items stay; setItemsData clears
	// first and leaves the list empty instead.
	if (nItems<1) return;
	m_ListItems.clear();
	for (ni=0; ni<nItems; ni++) {
		nVal = i_anVal[ni];
		// Each int becomes its decimal text, so {5, 10} gives "5" and "10".
		sVal = "" + nVal;
		m_ListItems.add(sVal);
	}//for...
}//.......................................................................
//---------------------------------------------------------------
public void selectItem(int i_niPos) {
    m_niSelItem = i_niPos;
    // There is no range check: an index outside the list simply highlights no row.
    notifyDataSetInvalidated();
}//.........................................................
//---------------------------------------------------------
public void setItemsData(String[] i_asParams) {
    m_ListItems.clear();

    int nVals = i_asParams.length;
    if (nVals < 1) return;
    for (int np=0; np<nVals; np++) {
        m_ListItems.add(i_asParams[np]);
    }
}//.................................................................................
//-------------------------------------------------------------------------------
public  int  getIndexForParamName(String i_sParam) {

    int nItems = m_ListItems.size();
    // An empty list and a name that matches nothing both return 0, the same result as a match at
    // the first position.
    if (nItems<1) return 0;
    String sName;
    boolean bIsEq;
    int niPos = 0;
//-----------------------
    for (int ni=0; ni<nItems; ni++) {
        sName = m_ListItems.get(ni);
        if (sName==null || sName=="") continue;
        // Case is ignored and the first match wins, so "clarity" finds "Clarity".
        bIsEq = i_sParam.equalsIgnoreCase(sName);
        if (bIsEq) {
            niPos = ni; break;
        }
    }//for...
//------------------- 
    return niPos;
}//...................................................................
//-------------------------------------------------------------------------------
public  int  getIndexForParamInt(int i_nValue) {

    int nItems = m_ListItems.size();
    if (nItems<1) return 0;
    String sValue = "";
    String sName;
    boolean bIsEq;
    int niPos = 0;
//-------------------
    sValue = "" + i_nValue;
//------------------------
    for (int ni=0; ni<nItems; ni++) {
        sName = m_ListItems.get(ni);
        if (sName==null || sName=="") continue;
        bIsEq = sValue.equalsIgnoreCase(sName);
        if (bIsEq) {
            niPos = ni; break;
        }
    }//for...
//------------------- 
    return niPos;
}//...................................................................

}//************************************************************************
