/*
 * Adds pinch zoom and one-finger panning to a view, and derives a centred crop rectangle in image
 * pixels from the current zoom. A ScaleGestureDetector fed by the touch listener changes the
 * scale. A two-finger move then recomputes the crop, a one-finger move scrolls within a limit, and
 * lifting near the initial zoom snaps the view back. The scale factor and crop rectangle are
 * static, so all instances share them and other code can read them directly; setImageSize must
 * supply real sizes before any crop is computed.
 */
package com.example.ogivitlib3;

import android.app.Activity;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public class EvViewZoom {
	  String m_sLog = "VLG-ViewZoom";
	  /**
	   * Static: shared by every instance and replaced, not modified, by each recompute.
	   */
	  public static Rect m_rcZoom = null ;
	  public static float m_rScaleFactor = 1.4f;
	  /**
	   * Tolerance for scale comparisons and the minimum usable finger spacing.
	   */
	  static float m_rDelta = 0.1f ;

	  Activity m_Activ = null;
	  View m_ImageVW = null;
	  ScaleGestureDetector m_ScaleGestureDetector = null;

	  public float m_rZoomMin = 1.0f ;
	  public float m_rZoomMax = 8.0f ;
	  float m_rFingerSpacing = 0.f ;
	  public float m_rPxOnDp =1.f;
	  public float m_rInitZoom = 1.0f ;

	  public int m_nImgW = 0 ;
	  public int m_nImgH = 0 ;

	  public int m_nInitLeft = 0;
	  public int m_nInitTop = 0;

	  public int m_nFingers = 0;
	  /**
	   * Last touch point; each move scrolls by the change from it and then updates it.
	   */
	  int m_nXM = 0, m_nYM = 0;

	  public boolean m_bTouch = false ;


	// == Constructor of Object Zoom.
	public EvViewZoom(Activity i_Activ, View i_VW ) {
		m_Activ = i_Activ ;
		m_ImageVW = i_VW ;
		m_ScaleGestureDetector = new ScaleGestureDetector(m_Activ, new ScaleListenerImage()) ;

		if ( m_ImageVW != null ) {
			m_ImageVW.setOnTouchListener(m_HandleTouchImage);
		}

		  // Each new instance resets the shared crop rectangle to this fixed default until
		  // calcZoomRect replaces it.
		  m_rcZoom = new Rect(0, 0, 4032, 3024) ;

	}

	public void setZoomRange(float i_rMin, float i_rMax) {
		// Accepts the bounds in either order.
		m_rZoomMin = Math.min(i_rMin, i_rMax) ;
		m_rZoomMax = Math.max(i_rMin, i_rMax) ;
	}

	public void setImageSize(int i_nImgW, int i_nImgH) {
		m_nImgW = i_nImgW ;
		m_nImgH = i_nImgH ;
	}

	public void setInitPos(float i_rScale, int i_nDX, int i_nDY ) {
		m_rInitZoom = i_rScale ;
		m_nInitLeft = i_nDX ;
		m_nInitTop = i_nDY ;

		// The applied scale is never below the minimum, while the stored initial zoom keeps the
		// raw value for the reset test on lift.
		m_rScaleFactor = Math.max(i_rScale, m_rZoomMin) ;
		m_ImageVW.setScaleX(m_rScaleFactor) ;
		m_ImageVW.setScaleY(m_rScaleFactor) ;
		m_ImageVW.scrollTo(m_nInitLeft, m_nInitTop) ;
	}


	protected View.OnTouchListener m_HandleTouchImage = new View.OnTouchListener() {
	   @Override
	   public boolean onTouch(View i_VW, MotionEvent i_Event) {
		   if ( i_Event == null ) {
			   return false ;
		   }
		   m_nFingers = i_Event.getPointerCount() ;

		   int nAction = i_Event.getActionMasked();
		   int niPoint = i_Event.getActionIndex();
		   int nEX = (int) i_Event.getX(niPoint) ;
		   int nEY = (int) i_Event.getY(niPoint) ;

		   // Fed first, so a pinch's scale change is applied before the two-finger branch below
		   // recomputes the crop.
		   m_ScaleGestureDetector.onTouchEvent(i_Event);

		   m_rPxOnDp = m_Activ.getResources().getDisplayMetrics().density;
		   int nSX = m_ImageVW.getScrollX() ;
		   int nSY = m_ImageVW.getScrollY() ;

		   float rDp6 = m_rPxOnDp * 6.f ;
		   switch ( nAction ) {
		      case MotionEvent.ACTION_DOWN:
		      case MotionEvent.ACTION_POINTER_DOWN:
		    	  m_bTouch = true ;
		    	  // Only a single-finger press sets the pan anchor; a second finger does not move
		    	  // it.
		    	  if ( m_nFingers == 1 ) {
		       	  m_nXM = nEX ;
			   	  m_nYM = nEY ;
			      }
		    	  break ;

		      case MotionEvent.ACTION_UP:
		    	 float rSP = getFingerSpacing(i_Event) ;
		    	 m_bTouch = false ;
		    	 // === Reset Image.
		    	 if ( Math.abs(m_rScaleFactor - m_rInitZoom) < m_rDelta ) {
		    		    m_rScaleFactor = m_rZoomMin ;
		    		    m_ImageVW.setScaleX(m_rScaleFactor);
		    		    m_ImageVW.setScaleY(m_rScaleFactor);
		    		    m_ImageVW.scrollTo(m_nInitLeft, m_nInitTop) ;
		    		    m_nXM = nEX ;
			        	m_nYM = nEY ;
		    	 }
		    	 break ;
		      // === Change of 1 or 2 fingers on screen.
		      case MotionEvent.ACTION_MOVE:
		    	  // === Two fingers => change Spacing.
		    	  if ( m_nFingers > 1 ) {
		    		 float rFSP = getFingerSpacing(i_Event);
		    		 // Spacing is 0 when fewer than two pointers report, so this skips those
		    		 // frames.
		    		 if ( rFSP < m_rDelta ) {
		    			 break ;
		    		 }

		    		 m_rFingerSpacing = rFSP;

		    		 calcZoomRect() ;

		    		 m_nXM = nEX ;
		    		 m_nYM = nEY ;
		    		 break ;
		    	  }
		    	  // === One finger : Change X,Y
		    	  int nDX = nEX - m_nXM ;
			      int nDY = nEY - m_nYM ;
			      // The scroll moves opposite to the finger: dragging right by 20 px lowers
			      // scrollX by 20.
			      int nPosX = nSX - nDX ;
			      int nPosY = nSY - nDY ;
			      int nWH = Math.max(m_nImgW, m_nImgH) ;
			      // The limit grows with zoom: for a 1920x1080 image at scale 2, panning stays
			      // within ±240 px.
			      int nMaxPosX = (int)(nWH * m_rScaleFactor/16.f) ;
			      int nMaxPosY = (int)(nWH * m_rScaleFactor/16.f) ;

			      nPosX = Math.max(nPosX, -nMaxPosX) ;
				  nPosX = Math.min(nPosX, nMaxPosX) ;
				  nPosY = Math.max(nPosY, -nMaxPosY) ;
				  nPosY = Math.min(nPosY, nMaxPosY) ;

			      // Near the minimum zoom the view does not pan, but the anchor is still updated.
			      if ( Math.abs(m_rScaleFactor - m_rZoomMin) > m_rDelta ) {
			    	  m_ImageVW.scrollTo( nPosX, nPosY ) ;
			      }
			      m_nXM = nEX ;
			      m_nYM = nEY ;
		    	  break ;

		      // Resets the pan to the origin but keeps the current scale.
		      case MotionEvent.ACTION_CANCEL:
		    	  m_nXM = 0 ;
		    	  m_nYM = 0 ;
		    	  m_ImageVW.scrollTo(0, 0) ;
		    	  break ;
		   }

		   return true;
	   }
	};

	  protected class ScaleListenerImage extends ScaleGestureDetector.SimpleOnScaleGestureListener {
	      @Override
	      public boolean onScale(ScaleGestureDetector i_scaleGestDet) {
	    	  // Multiplies rather than sets, so successive pinch events compound; the result stays
	    	  // between m_rZoomMin and m_rZoomMax.
	    	  m_rScaleFactor *= i_scaleGestDet.getScaleFactor();
	    	  m_rScaleFactor = Math.max(m_rScaleFactor, m_rZoomMin);
	    	  m_rScaleFactor = Math.min(m_rScaleFactor, m_rZoomMax);

	          m_ImageVW.setScaleX(m_rScaleFactor);
	          m_ImageVW.setScaleY(m_rScaleFactor);

	          return true;
	      }
	  }

	  private float getFingerSpacing(MotionEvent i_Event) {
		  if ( m_nFingers < 2 ) {
			  return 0.f ;
		  }
          // Distance between the first two pointers, in view pixels.
          float rX = i_Event.getX(0) - i_Event.getX(1);
          float rY = i_Event.getY(0) - i_Event.getY(1);
          return (float) Math.sqrt(rX * rX + rY * rY);
	  }

	  public void calcZoomRect() {
		  // Sizes under 100 px, including the unset 0, keep the previous rectangle.
		  if ( m_nImgW < 100 || m_nImgH < 100 ) {
			  return ;
		  }
		  float rRatio = 1.f / m_rScaleFactor;
		  // Example: 4000x3000 at scale 2 gives ratio 0.5, crop 2000x1500 and halves 1000 and 750,
		  // so the rectangle is (1000, 750, 3000, 2250), the centred half.
		  int nCropW = m_nImgW - Math.round(m_nImgW * rRatio);
    	  int nCropH = m_nImgH - Math.round(m_nImgH * rRatio);

    	  int nCropW2 = nCropW/2 ;
    	  int nCropH2 = nCropH/2 ;
    	  m_rcZoom = new Rect(nCropW2, nCropH2, m_nImgW - nCropW2, m_nImgH - nCropH2);
	  }

	  /**
	   * A negative scale selects the minimum; any other value is applied as given, without the
	   * range clamp.
	   */
	  public void setZoomOFF(float i_rScale) {
		  m_nXM = 0 ;
		  m_nYM = 0 ;
		  m_rScaleFactor = i_rScale ;
		  if ( i_rScale < 0 ) {
			  m_rScaleFactor = m_rZoomMin ;
		  }

		  m_ImageVW.setScaleX(m_rScaleFactor) ;
		  m_ImageVW.setScaleY(m_rScaleFactor) ;
		  m_ImageVW.scrollTo(0, 0) ;
	  }

}
