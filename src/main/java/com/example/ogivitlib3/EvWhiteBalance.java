/*
 * Builds per-channel colour gains for manual white balance and writes white-balance settings into
 * a camera2 capture request. setColorTemperature maps a slider position to a colour temperature
 * through a piecewise curve and can show the result on a shared label. The two computeTemperature
 * methods give linear red and blue gains from a factor. setCameraAWB switches automatic white
 * balance off and applies the gains from the instance method, while selectAWB picks a preset mode
 * by name.
 */
package com.example.ogivitlib3;

import static android.hardware.camera2.CameraMetadata.COLOR_CORRECTION_MODE_TRANSFORM_MATRIX;
import static android.hardware.camera2.CameraMetadata.CONTROL_AWB_MODE_AUTO;
import static android.hardware.camera2.CameraMetadata.CONTROL_AWB_MODE_CLOUDY_DAYLIGHT;
import static android.hardware.camera2.CameraMetadata.CONTROL_AWB_MODE_DAYLIGHT;
import static android.hardware.camera2.CameraMetadata.CONTROL_AWB_MODE_FLUORESCENT;
import static android.hardware.camera2.CameraMetadata.CONTROL_AWB_MODE_INCANDESCENT;
import static android.hardware.camera2.CameraMetadata.CONTROL_AWB_MODE_OFF;
import static android.hardware.camera2.CameraMetadata.CONTROL_AWB_MODE_SHADE;
import static android.hardware.camera2.CameraMetadata.CONTROL_AWB_MODE_TWILIGHT;
import static android.hardware.camera2.CameraMetadata.CONTROL_AWB_MODE_WARM_FLUORESCENT;

import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.RggbChannelVector;
import android.util.Log;
import android.widget.TextView;

public class EvWhiteBalance {
	static String m_sLog = "VLG-WhiteBalace" ;
	/**
	 * Optional label; when it is null, no temperature text is shown.
	 */
	public static TextView m_TextAWB = null ;

	public static RggbChannelVector setColorTemperature(int i_nPosWB) {
	    // Temperature is in hundreds of kelvin: position 56 gives 66, shown as 6600K.
	    float rTemperature = 10 + i_nPosWB ;

		// rGreenL is set only at or below 66 and rGreenR only above it, so their sum is the green gain.
		float rRed, rGreenL=0 ;
		float rGreenR=0, rBlue ;
		// At and below 66 red is full; above 66 it falls as a power of (t - 60) and is clamped to
		// 0..255.
		if ( rTemperature <= 66) {
			rRed = 255;
		} else {
			rRed = (float)(329.698727446 * (Math.pow(rTemperature - 60, -0.1332047592)));
			if (rRed < 0) {
				rRed = 0;
			}
			if (rRed > 255) {
				rRed = 255;
			}
		}

		// Calculate green
		if ( rTemperature <= 66 ) {
			rGreenL = (float)(99.4708025861 * Math.log(rTemperature) - 161.1195681661);
			if (rGreenL < 0) {
				rGreenL = 0;
			}
			if (rGreenL > 255) {
				rGreenL = 255;
			}
		} else {
			rGreenR = (float)(288.1221695283 * (Math.pow(rTemperature - 60, -0.0755148492)));
			if (rGreenR < 0) {
				rGreenR = 0;
			}
			if (rGreenR > 255) {
				rGreenR = 255;
			}
		}
	    // Calculate blue
	    if ( rTemperature >= 66 ) {
	        rBlue = 255;
	    }
	    else if ( rTemperature <= 19 ) {
	        rBlue = 0;
	    } else {
	        // Between 19 and 66, blue rises with the log of (t - 10).
	        rBlue = (float)(138.5177312231 * Math.log(rTemperature - 10) - 305.0447927307);
	        if (rBlue < 0) {
	        	rBlue = 0;
	        }
	        if (rBlue > 255) {
	        	rBlue = 255;
	        }
	    }

	    int nTWB = Math.round(100*rTemperature) ;
	    if ( m_TextAWB != null ) {
	    	m_TextAWB.setText("t=" + nTWB + "K, S=" + i_nPosWB) ;
	    }

	    // Red and blue are doubled, so they range from 0 to 2 while green ranges from 0 to 1.
	    // Example: position 56 (t = 66) gives red 255, green 99.47*ln 66 - 161.12 ≈ 255.6 clamped
	    // to 255, and blue 255, so the gains are (2, 1, 1, 2).
	    return new RggbChannelVector(2*rRed/255.f, (rGreenL+rGreenR)/255.f, (rGreenL+rGreenR)/255.f, 2*rBlue/255.f) ;
	}

	public static RggbChannelVector computeTemperature_Sour(int i_nFactor) {

		// Linear in the factor, with no clamp: 0 gives red 0.635 and blue about 3.742, and each
		// step adds about 0.0208 to red and removes about 0.0288 from blue.
		float fRed = 0.6350f + i_nFactor * 0.0208333f;

		float fGreenEven = 1.0000f;
		float fGreenOdd = 1.0000f;

		float fBlue = 3.7420394f - i_nFactor * 0.0287829f;

		return(new RggbChannelVector(fRed, fGreenEven, fGreenOdd, fBlue));
	  }

	  public RggbChannelVector computeTemperature(int i_nFactor) {


			float fRed = 0.1f + 0.026f * i_nFactor;
			float fGreenEven = 1f;
			float fGreenOdd = 1;
			float fBlue = 1.4f - (0.013f * i_nFactor);

			// Example: factor 50 gives red 1.4 and blue 0.75; from 108 upward blue stays at 0.
			fBlue = Math.max(fBlue, 0.f) ;

			return new RggbChannelVector(fRed, fGreenEven, fGreenOdd, fBlue);
	  }


     /** AWB+**/
	  public void setCameraAWB(CaptureRequest.Builder i_CaptBuilder, int i_nPosAWB) {

		    // Automatic white balance is switched off and transform-matrix mode is selected, so
		    // the explicit gains set below take effect.
		    i_CaptBuilder.set(CaptureRequest.CONTROL_AWB_MODE, CONTROL_AWB_MODE_OFF);
		    i_CaptBuilder.set(CaptureRequest.COLOR_CORRECTION_MODE, COLOR_CORRECTION_MODE_TRANSFORM_MATRIX) ;

		    RggbChannelVector vRGGB = computeTemperature(i_nPosAWB) ;
	        i_CaptBuilder.set(CaptureRequest.COLOR_CORRECTION_GAINS, vRGGB);
	  }

	  public void selectAWB(CaptureRequest.Builder i_CaptBuilder, String i_sAWB) {
		  if ( i_CaptBuilder == null ) {
			  Log.e(m_sLog, "135: i_CaptBuilder = null" );
			  return ;
		  }
		  // Any name not listed keeps auto.
		  int nAWB = CONTROL_AWB_MODE_AUTO ;
		  switch (i_sAWB) {
		      case "off":
		    	  nAWB = CONTROL_AWB_MODE_OFF ;
		          break;

		      case "auto":
		    	  nAWB = CONTROL_AWB_MODE_AUTO ;
		          break;

		      case "incandescent":  // CONTROL_AWB_MODE_INCANDESCENT
		    	  nAWB = CONTROL_AWB_MODE_INCANDESCENT ;
		    	  break;

		      case "fluorescent":
		    	  nAWB = CONTROL_AWB_MODE_FLUORESCENT ;
		          break;

		      case "warm_fluorescent":
		    	  nAWB = CONTROL_AWB_MODE_WARM_FLUORESCENT ;
		    	  break;

		      case "daylight":
		    	  nAWB = CONTROL_AWB_MODE_DAYLIGHT ;
		          break;

		      case "cloudy_day":
		    	  nAWB = CONTROL_AWB_MODE_CLOUDY_DAYLIGHT ;
		          break;

		      case "twilight":
		    	  nAWB = CONTROL_AWB_MODE_TWILIGHT ;
		    	  break;

		      case "shade":
		    	  nAWB = CONTROL_AWB_MODE_SHADE ;
		    	  break;
		  }
		  i_CaptBuilder.set(CaptureRequest.CONTROL_AWB_MODE, nAWB);
		  Log.d( m_sLog, "174: Set AWB=" + i_sAWB + ", Code=" + nAWB );
	  }

}
