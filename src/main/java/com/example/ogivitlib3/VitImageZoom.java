/*
 * Applies pinch zoom and one-finger panning to one View by setting its scale and scroll position
 * directly from raw touch events. The constructor attaches the touch listener. Each event updates
 * the last finger position kept in fields. A two-finger move then steps the scale, and a
 * one-finger move scrolls the view once it is zoomed above its rest scale. setInitPos defines the
 * rest scale and offset that ACTION_UP snaps back to. Call setZoomRange before it, because
 * setInitPos clamps against the current maximum. getZoomParamsBuf and setZoomParamsFromBuf carry
 * the scale and scroll as comma-separated text.
 */
package com.example.ogivitlib3;

import android.app.Activity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

//====================================================================================================
//  class VitImageZoom 
//---------------------------------------------------------------------------------------------------

public class VitImageZoom
{  String         m_sLog           = "VLG-ImageZoom";
   /**
    * Supplies the context for the gesture detector and the display density read on every touch.
    */
   Activity       m_Activ          = null;
	ScaleGestureDetector m_ScaleGestureDetector = null;

   /**
    * The view whose scale and scroll are changed; setInitPos, setZoomOFF and setZoomParamsFromBuf
    * use it without a null check, so it must be non-null before they are called.
    */
   View  m_ImageVW       = null;
   public float m_rScaleFactor    = 1;
	/**
	 * Spacing measured at the previous two-finger move; the change from it decides whether the
	 * next move zooms in or out.
	 */
	float m_rFingerSpacing = 0; // distance between 2 fingers

   public float m_rZoomMin = 1;   // min scale factor for zoom out
   public float m_rZoomMax = 8;   // max scale factor for zoom in
   /**
    * Rest scale: ACTION_UP snaps back to it when within 0.1, and panning is skipped until the
    * scale exceeds it by 0.1.
    */
   public float m_rInitZoom = 1;

   /**
    * Refreshed from the display density on each touch and used as a one-dp pinch threshold in
    * pixels.
    */
   public float m_rPxOnDp   = 1;   // ratio Pixels to DP
   public int   m_nInitLeft = 0;
   public int   m_nInitTop  = 0;

   /**
    * A finger step in pixels larger than this is blocked once the scroll is already past a
    * quarter-size limit in that direction.
    */
   public int   m_nTouchMinShift = 32;
   public int   m_nFingers = 0;
   int    m_nXM = 0;     // finger X last pos
   int    m_nYM = 0;
   int    m_nDX = 0;     // finger delta shift
   int    m_nDY = 0;

   public boolean m_bTouch = false;
   
//===================================================================================================
//  Constructor
//---------------------------------------------------------------------------------------------------

   public VitImageZoom(Activity i_Activ, View i_VW) 
   {  m_Activ = i_Activ;
      m_ImageVW = i_VW;
      // Every event is fed to this detector, but its listener does not use the result; the zoom is
      // computed in onTouch instead.
      m_ScaleGestureDetector = new ScaleGestureDetector(m_Activ, new ScaleListenerImage());

      if(m_ImageVW != null)
      {  m_ImageVW.setOnTouchListener(m_HandleTouchImage);
      }
   }

//===================================================================================================
//  setZoomRange
//---------------------------------------------------------------------------------------------------

   public void setZoomRange(float i_rMin, float i_rMax)
   {
      // Accepts the bounds in either order, e.g. (8, 1) gives min 1 and max 8.
      m_rZoomMin = Math.min(i_rMin, i_rMax);
      m_rZoomMax = Math.max(i_rMin, i_rMax);

      Log.d(m_sLog, "047: Zoom Range, Min=" + i_rMin + ", Max=" + i_rMax);
   }
   
//===================================================================================================
//  setInitPos
//---------------------------------------------------------------------------------------------------

   public void setInitPos(float i_rScale, int i_nDX, int i_nDY)
   {
      m_rInitZoom     = i_rScale;
      m_nInitLeft     = i_nDX;
      m_nInitTop      = i_nDY;

      // Clamped to 0.25 at the bottom and the current maximum at the top: 10 with max 8 gives 8,
      // and 0.1 gives 0.25. m_rInitZoom keeps the unclamped value.
      m_rScaleFactor =  Math.min(Math.max(i_rScale, 0.25f), m_rZoomMax);
      
      m_ImageVW.setScaleX(m_rScaleFactor);
      m_ImageVW.setScaleY(m_rScaleFactor);
      m_ImageVW.scrollTo(m_nInitLeft, m_nInitTop);
      m_nDX = 0;
      m_nDY = 0;
   }
   
//===================================================================================================
//  HandleTouchImage
//---------------------------------------------------------------------------------------------------

   protected View.OnTouchListener m_HandleTouchImage = new View.OnTouchListener()
   {  
      @Override
      public boolean onTouch(View i_VW, MotionEvent i_Event) 
      {  if(i_Event == null)     return false;
         int    nAction = i_Event.getActionMasked();
         // For pointer down and up events this is the pointer that changed; for ACTION_MOVE it is
         // 0, so nEX/nEY follow the first finger.
         int    niPoint = i_Event.getActionIndex();
			m_nFingers = i_Event.getPointerCount();
			int nEX = (int)i_Event.getX(niPoint);
			int nEY = (int)i_Event.getY(niPoint);
         
			m_ScaleGestureDetector.onTouchEvent(i_Event);
			
			// For example, a density of 3.0 makes the pinch threshold 3 px.
			m_rPxOnDp = m_Activ.getResources().getDisplayMetrics().density;

         switch (nAction)
         {    case MotionEvent.ACTION_DOWN:
               m_bTouch = true;
               m_nXM = nEX;
               m_nYM = nEY;
               m_nDX = 0;
               m_nDY = 0;
               break;

            case MotionEvent.ACTION_UP:
               m_bTouch = false;
               int nMoveX = nEX - m_nXM;
               int nMoveY = nEY - m_nYM;
               m_nXM = nEX;
               m_nYM = nEY;

               // With rest 1, a single zoom step to 1.05 differs by 0.05, so the view snaps back
               // to scale 1 and the initial scroll.
               if(Math.abs(m_rScaleFactor - m_rInitZoom) < 0.1f)
               {  m_rScaleFactor = m_rInitZoom;
                  m_ImageVW.setScaleX(m_rScaleFactor);
                  m_ImageVW.setScaleY(m_rScaleFactor);
                  m_ImageVW.scrollTo(m_nInitLeft, m_nInitTop);
                  m_nXM = 0;
                  m_nYM = 0;
               }
               break;

            case MotionEvent.ACTION_MOVE:

               // Each qualifying move changes the scale by 5%, so three spreading steps from 1
               // give about 1.158.
               float rMultF = 1.05f;
               float rMinDF = m_rPxOnDp;

               if(m_nFingers > 1)
					{  float rFSP = getFingerSpacing(i_Event);
						// Positive while the fingers spread apart, negative while they close.
						float rDFS = rFSP - m_rFingerSpacing;
						if(rDFS > rMinDF)
						{  m_rScaleFactor *= rMultF;
							m_rScaleFactor = Math.min(m_rScaleFactor, m_rZoomMax);    // prevent too much zoom
						}
						else if(rDFS < -rMinDF)
						{  m_rScaleFactor /= rMultF;
							m_rScaleFactor = Math.min(Math.max(m_rScaleFactor, m_rZoomMin), m_rZoomMax); // prevent too little zoom
						}
						// Stored so that the next move is compared with this spacing rather than
						// with the gesture start.
						m_rFingerSpacing = rFSP;

						m_ImageVW.setScaleX(m_rScaleFactor);
						m_ImageVW.setScaleY(m_rScaleFactor);
						nMoveX = nEX - m_nXM;
						nMoveY = nEY - m_nYM;
						// Keeping the last position current here means a pan after lifting one
						// finger is measured from this point.
						m_nXM = nEX;
						m_nYM = nEY;
					}
               else
					{  try
						{  // not ZOOM, but translate
							int nW = m_ImageVW.getWidth();
							int nH = m_ImageVW.getHeight();
							
							int nDX = nEX - m_nXM;
							int nDY = nEY - m_nYM;

							int nAX = Math.abs(nDX);   // absolute offsets
							int nAY = Math.abs(nDY);
							// The horizontal step limit is a quarter of the height and the
							// vertical one a quarter of the width. For an 800x1200 view,
							// horizontal steps over 300 px and vertical steps over 200 px are
							// ignored.
							int nMaxDX = nH / 4;
							int nMaxDY = nW / 4;

							// break leaves the switch before the last position is updated, so a
							// sudden jump is discarded rather than scrolled.
							if(nAX > nMaxDX)  break;      // too big offset
							if(nAY > nMaxDY)  break;

							int nSX = m_ImageVW.getScrollX();
							int nSY = m_ImageVW.getScrollY();

							m_nXM = nEX;
							m_nYM = nEY;
							m_nDX = nDX;
							m_nDY = nDY;

							int nMinShift1 = m_nTouchMinShift;
							int nMinShift2 = m_nTouchMinShift;
							// Also true below the rest scale. With rest 1, a scale of 1.05 is
							// treated as unzoomed and the view does not scroll.
							if(m_rScaleFactor - m_rInitZoom < 0.1f)     // no translation in zoom OFF mode
							{  m_rScaleFactor = m_rInitZoom;
								break;  // zoom 1x
							}

							// Skips the step when the scroll is already beyond the quarter limit
							// and the finger pushes further by more than m_nTouchMinShift. For
							// example, scrollX 250 past a 200 limit blocks a 40 px leftward step
							// but not a 20 px one.
							if( ( (nSX > nMaxDX) && (nDX < -nMinShift1) ) ||   // skip out of range shift
								( (nSX < -nMaxDX)&& (nDX >  nMinShift2) ) ||
								( (nSY > nMaxDY) && (nDY < -nMinShift1) ) ||
								( (nSY < -nMaxDY)&& (nDY >  nMinShift2) )
							)
							{ // do nothing
							}
							else
							{  m_ImageVW.scrollBy(-nDX, -nDY);
							}
						}
						catch (IllegalStateException ex)
						{ Log.e(m_sLog, "189: Moving Failed, ex=" + ex.getMessage());
							ex.printStackTrace();
						}
					}
               break;

            case MotionEvent.ACTION_CANCEL:
						// Resets only the scroll; the scale stays as it was.
						m_ImageVW.scrollTo(0, 0);
						break;
         }

         // Returning true keeps the following events of the gesture coming to this listener.
         return true;
      }
   }; // HandleTouchImage


//===================================================================================================
//   getFingerSpacing
//---------------------------------------------------------------------------------------------------

   private float getFingerSpacing(MotionEvent i_Event) 
	{  if(i_Event.getPointerCount() < 2) return 0;
		// Distance between pointers 0 and 1: (100,100) and (400,500) give 500.
		float rX = i_Event.getX(0) - i_Event.getX(1);
		float rY = i_Event.getY(0) - i_Event.getY(1);
		return (float) Math.sqrt(rX * rX + rY * rY);
	}

//===================================================================================================
//  Class ScaleListener
//---------------------------------------------------------------------------------------------------

   protected class ScaleListenerImage extends ScaleGestureDetector.SimpleOnScaleGestureListener 
   {  @Override
      public boolean onScale(ScaleGestureDetector i_scaleGestDet) 
      {  return false;
      }
   }
	
//===================================================================================================
//  setZoomOff
//---------------------------------------------------------------------------------------------------

   public void setZoomOFF(float i_rScale)
   {
      // A negative scale selects the rest zoom. The scroll goes to (0,0), not to the initial
      // offsets.
      m_nXM = 0;
      m_nYM = 0;

      m_rScaleFactor = i_rScale;
      if(i_rScale < 0)
      {  m_rScaleFactor = m_rInitZoom;
      }

      m_ImageVW.setScaleX(m_rScaleFactor);
      m_ImageVW.setScaleY(m_rScaleFactor);
      m_ImageVW.scrollTo(0, 0);
   }
   
//===================================================================================================
//  getZoomParamsBuf
//---------------------------------------------------------------------------------------------------

  public String getZoomParamsBuf()
  {  String sGet = "1.0f, 0, 0";
      
     // Otherwise the text has four fields, e.g. "2.0, 30, -15, 0", and only the first three are
     // read back by setZoomParamsFromBuf.
     if(m_ImageVW == null)      return sGet;
     int nSX = m_ImageVW.getScrollX();
     int nSY = m_ImageVW.getScrollY();
      
     int nPivotX = (int)m_ImageVW.getPivotX();
     int nPivotY = (int)m_ImageVW.getPivotY();

     sGet = m_rScaleFactor + ", " + nSX + ", " + nSY + ", " + 0; 
     
     return sGet;
  }

//===================================================================================================
//  setZoomParamsFromBuf
//---------------------------------------------------------------------------------------------------

   public boolean setZoomParamsFromBuf(String i_sZoomData, float i_rScaleCoef)
   {  String[] asData = i_sZoomData.split(",");
      // At least scale, X and Y fields are required; extra fields are ignored.
      if(asData.length < 3)       return false;
      
      String sScaleFactor = asData[0].trim();
      String sDX          = asData[1].trim();
      String sDY          = asData[2].trim();

      // 0.5f is passed as the fallback for text that does not parse.
      m_rScaleFactor = OgiAppUtils.getFloatValue(sScaleFactor, 0.5f);
      // Scaled by the caller's coefficient with a floor of 0.25. For example, "2.0" with
      // coefficient 0.5 gives 1.0.
      m_rScaleFactor = Math.max(m_rScaleFactor * i_rScaleCoef, 0.25f);
      
      // The parsed scroll values are only logged below; the view's scroll is not changed.
      int nSX = OgiAppUtils.getIntValue(sDX, 0);
      int nSY = OgiAppUtils.getIntValue(sDY, 0);
      
      // With coefficient 0.2, "2.0" gives 0.4 and returns false. The field keeps 0.4 while the
      // view keeps its old scale.
      if(m_rScaleFactor < 0.5f)        return false;
      
      m_ImageVW.setScaleX(m_rScaleFactor);
      m_ImageVW.setScaleY(m_rScaleFactor);

      int nPX = (int)m_ImageVW.getPivotX();
      int nPY = (int)m_ImageVW.getPivotY();

      int nDSX = nSX;
      int nDSY = nSY;

      Log.d(m_sLog, "276: setZoom S=" + m_rScaleFactor + ", SX=" + nDSX + ", SY=" + nDSY + ", PX=" + nPX + ", PY=" + nPY);
     
      return true;
   }
	
} // class VitImageZoom
