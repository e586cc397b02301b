/*
 * Image helpers over int arrays stored row by row, where pixel (x, y) sits at y*width + x.
 * averageInFrame averages single-channel values in a rectangle, and blurSmoothing calls it once
 * per pixel to build a box blur. sortData is an in-place selection sort that medianSmoothing uses
 * on each window. standardColorDeviation works on ARGB pixels and leaves its statistics in the
 * instance fields. getMaxRangeRGB finds the grey range that expandRgbToMax then stretches.
 */
package com.example.ogivitlib3;

import android.graphics.Color;
import android.graphics.Rect;

//====================================================================================================
//  class VitMathUtils
//----------------------------------------------------------------------------------------------------

public class VitMathUtils
{  String m_sLog = "VLG-MathUtils";

   /**
    * Written by standardColorDeviation only when it gets past both early returns; otherwise they
    * keep earlier values.
    */
   int  m_nUsedPnt    = 0;
   int  m_nMinVal     = 0;
   int  m_nMaxVal     = 0;

   double m_rAverage  = 0;
   double m_rStDev    = 0;

   /**
    * Channel selectors for standardColorDeviation; any other value selects grey.
    */
   public static final int BUF_RED   = 201;
   public static final int BUF_GREEN = 202;
   public static final int BUF_BLUE  = 203;
   public static final int BUF_GREY  = 204;

//===================================================================================================
//  averageInFrame
//---------------------------------------------------------------------------------------------------

   public double averageInFrame(int[] i_anData, int i_nW, int i_nH, Rect i_rcFrame, int i_nPmin, int i_nPmax)
   { int nMaxPnt = i_nW * i_nH;
      // Only width times height is checked, not the array length.
      if(nMaxPnt < 2)         return 0;

      // The frame is clipped to the image, with right and bottom exclusive.
      int nXL = Math.max(i_rcFrame.left, 0);
      int nXR = Math.min( Math.max(i_rcFrame.right, 0), i_nW);

      int nYT = Math.max(i_rcFrame.top,    0);
      int nYB = Math.min( Math.max(i_rcFrame.bottom, 0), i_nH);

      int nUsePix   = 0;
      double rValSum = 0;

      if(i_nPmin > 254)             return 0;

      // A maximum not above the minimum is widened to 255, so (100, 50) counts values 101..255.
      if(i_nPmax <= i_nPmin)        i_nPmax = 255;

      for(int ny = nYT; ny < nYB; ny++)
      {
         for(int nx = nXL; nx < nXR; nx++)
         {
            int niPos = ny*i_nW + nx;
            int nVal = i_anData[niPos];
            // The lower bound is exclusive and the upper bound inclusive.
            if( (nVal > i_nPmin) && (nVal <= i_nPmax) )
            {  nUsePix++;
               rValSum += nVal;
            }
         }
      }

      // Returns 0 when nothing qualifies, which looks the same as a true average of 0.
      if(nUsePix < 1)         return 0;

      return rValSum / nUsePix;
   } // averageInFrame


//===================================================================================================
//  sortData - ascending order
//---------------------------------------------------------------------------------------------------

   public boolean sortData(int[] io_anData, int i_nSamples)
   { if(i_nSamples < 2)          return false;

      int nFirst  = io_anData[0];

      // Each pass moves the smallest remaining value into position ni, sorting the first
      // i_nSamples entries ascending in O(n²) steps.
      for(int ni = 0; ni < (i_nSamples-1); ni++)
      {
         int nMin = io_anData[ni];
         int nk = ni;
         for(int nj = ni + 1; nj < i_nSamples; nj++)
         {
            int nVal = io_anData[nj];
            if(nVal < nMin)
            {  nMin = nVal;
               nk   = nj;
            }
         }

         // The old value at ni goes to the minimum's slot before ni is written; this also works
         // when nk equals ni.
         io_anData[nk] = io_anData[ni];
         io_anData[ni] = nMin;
      }

      return true;
   } // sortData


//===================================================================================================
//  medianSmoothing
//---------------------------------------------------------------------------------------------------

   public boolean medianSmoothing(int[] i_anImg, int[] o_anSmth, int i_nW, int i_nH, int i_nWin)
   {  int nWin = Math.max(i_nWin, 3);

      // The image must be at least one window wide and high, and o_anSmth must hold width times
      // height values.
      if(i_nW < nWin)                   return false;
      if(i_nH < nWin)                   return false;

      int nMax = i_nW * i_nH;
      if(i_anImg.length != nMax)        return false;

      // The window must be at most 21, or the frame buffer overflows.
      int nWM2 = 441;                   // frame buffer for window up to 21x21
      // Even windows act one size smaller: 4 gives half-width 1, the same as 3.
      int nFW  = (nWin-1)/2;

      int nEndX = i_nW - nFW;
      int nEndY = i_nH - nFW;

      int[] anFrame = new int[nWM2];
      int nk;

      for(int ny=0; ny < i_nH; ny++)
      {
         int nYpos = ny * i_nW;

         for(int nx=0; nx < i_nW; nx++)
         {  int nXYpos = nx + nYpos;
            // Border pixels within half a window of any edge are copied unchanged.
            if(ny<nFW || nx<nFW || ny>=nEndY || nx>=nEndX)
            {
               o_anSmth[nXYpos] = i_anImg[nXYpos];
            }
            else
            {
               nk = 0;
               for(int ny2 = ny-nFW; ny2 <= ny+nFW; ny2++)
               {
                  for(int nx2 = nx-nFW; nx2 <= nx+nFW; nx2++)
                  {  int nPosFW = ny2 * i_nW + nx2;
                     anFrame[nk] = i_anImg[nPosFW];
                     nk++;
                  }
               }

               sortData(anFrame, nk);
               // For a 5x5 window the 25 sorted values give index 12, the true median.
               o_anSmth[nXYpos] = anFrame[nk/2];         // middle elem

            }
         }
      }
      return true;
   } // medianSmoothing


//===================================================================================================
//  blurSmoothing
//---------------------------------------------------------------------------------------------------

   public boolean blurSmoothing(int[] i_anData, int[] o_anSD, int i_nW, int i_nH, int i_nFW, int i_nMin, int i_nMax)
   {  int nFmin = (i_nFW+i_nFW+2);
      if(i_nW < nFmin)          return false;
      if(i_nH < nFmin)          return false;
      if(i_nFW < 3)             return false;

      // With FW 5 the half-width is 2. Because the Rect's right and bottom are exclusive, the
      // average covers x-2..x+1 and y-2..y+1, a 4x4 block.
      int nFW2  = Math.max(i_nFW/2, 1);
      int nXL   = nFW2;
      int nYT   = nFW2;
      int nXR   = i_nW - nFW2;
      int nYB   = i_nH - nFW2;

      for(int ny = 0; ny < i_nH; ny++)
      {
         for(int nx = 0; nx < i_nW; nx++)
         {
            int nXYpos = ny*i_nW + nx;

            int nVal = i_anData[nXYpos];
            // Values below i_nMin become 0 and values at or above i_nMax become 255. Inside the
            // average, i_nMin is itself excluded.
            if(nVal < i_nMin)       o_anSD[nXYpos] = 0;
            else
            if(nVal >= i_nMax)      o_anSD[nXYpos] = 255;
            else
            {
               // Only corner regions match both tests and are copied. Other edge pixels are
               // averaged over a frame clipped to the image.
               if( ( (ny < nYT) || (ny >= nYB) ) &&
                   ( (nx < nXL) || (nx >= nXR) )
                 )
               {
                  o_anSD[nXYpos] = i_anData[nXYpos];
               }
               else
               {
                  Rect rcSmth = new Rect(nx-nFW2,ny-nFW2, nx+nFW2,ny+nFW2);
                  double rAvr = averageInFrame(i_anData, i_nW, i_nH, rcSmth, i_nMin, i_nMax);
                  // Rounds half up to the nearest integer.
                  o_anSD[nXYpos] = (int)(0.5 + rAvr);
               }
            }
         }
      }

      return true;
   }  // blurSmoothing

//===================================================================================================
//  testFunctions
//---------------------------------------------------------------------------------------------------

   public void testFunctions()
   {
      int[] anFrame = {5, 4, 3, 6, 0, 2, 7, 8, 1, 11, 10, 2, 21, 3};
      // Only the first 12 of the 14 values are sorted; the last two stay in place.
      int nk = 12;

      sortData(anFrame, nk);
   }

//===================================================================================================
//   standardColorDeviation  for selected color channel in frame
//---------------------------------------------------------------------------------------------------

   public double standardColorDeviation(int[] i_anData,
            int i_nW, int i_nH, Rect i_rcFrame, int i_nColorID, int i_nPmin, int i_nPmax)
   {  int nMaxPnt = i_anData.length;
      // Uses the array length rather than width times height; the index checks below keep reads
      // inside the array.
      if(nMaxPnt < 4)               return 0;

      int nXL = Math.max(i_rcFrame.left,   0);
      int nXR = Math.min( Math.max(i_rcFrame.right, 0), i_nW);

      int nYT = Math.max(i_rcFrame.top,    0);
      int nYB = Math.min( Math.max(i_rcFrame.bottom, 0), i_nH);

      int nUsedPnt = 0;
      int nMinVal  = -1;
      int nMaxVal  = -1;

      int nVal, nColor;
      int nAlpha, nRed, nGreen, nBlue;

      double rSumPnt = 0;
      double rSumSqr2 = 0;

		for(int ny = nYT; ny < nYB; ny++)
      {
			for(int nx = nXL; nx < nXR; nx++)
         {
				int nXYpos = ny*i_nW + nx;
				if(nXYpos >= 0)
            {
					if( nXYpos< nMaxPnt)
               {
						nVal = i_anData[nXYpos];
						nAlpha = Color.alpha(nVal);
						nRed   = Color.red(nVal);
						nGreen = Color.green(nVal);
						nBlue  = Color.blue(nVal);
						
						// Grey uses the standard luma weights 0.299, 0.587 and 0.114.
						int nGrey = (int)(nRed*0.299 + nGreen*0.587 + nBlue*0.114);

						switch(i_nColorID)
                  {  case BUF_RED:     nColor = nRed;      break;
							case BUF_GREEN:   nColor = nGreen;    break;
							case BUF_BLUE:    nColor = nBlue;     break;
							default:          nColor = nGrey;     break;
						}

						// Pixels are selected by grey level in [min, max) whatever channel is
						// measured.
						if( (nGrey >= i_nPmin) && (nGrey < i_nPmax) )
                  {
							if(nUsedPnt == 0)
                     {
								nMinVal = nColor;
								nMaxVal = nColor;
							}

							nMinVal = Math.min(nMinVal, nColor);
							nMaxVal = Math.max(nMaxVal, nColor);
							
							rSumPnt  += nColor * 1.0;
							rSumSqr2 += nColor * 1.0 * nColor;
							
							nUsedPnt++;
						}
					}
				}
			}
		}

		if(nUsedPnt < 3)                return 0;
		
		// Sample variance (nΣx² − (Σx)²) / (n(n−1)): values 2, 4 and 6 give (3·56 − 144)/6 = 4, so
		// the deviation is 2.
		double rRes2 = nUsedPnt*rSumSqr2 - rSumPnt*rSumPnt;
		double rResN = rRes2 /( (nUsedPnt-1)*1.0*nUsedPnt);
		// Identical values give 0 here, and the statistic fields are not updated.
		if(rResN <= 0)                  return 0;
		
		double rSTD = Math.sqrt(rResN);

		m_nUsedPnt = nUsedPnt;
		m_nMinVal  = nMinVal;
		m_nMaxVal  = nMaxVal;
		
		m_rAverage = rSumPnt / nUsedPnt;

		// Rounded to three decimals, so exactly 1.0 is reported as 1.0.
		double rSTD2 = Math.round(rSTD*1000) / 1000.0;

		m_rStDev = rSTD2;

		return rSTD2;
	}

//===================================================================================================
//  getMaxRangeRGB - Get grey level min and max
//---------------------------------------------------------------------------------------------------

   public int[] getMaxRangeRGB(int[] i_anPixels, int i_nW, int i_nH)
   {  if(i_anPixels == null)        return null;
      if(i_nW < 8)                  return null;
      if(i_nH < 8)                  return null;

      int nRgbMin = 255;
      int nRgbMax =   0;
      int nBufMax = i_nW * i_nH;
      // Grey levels below 16 and above 240 are counted as dark and bright.
      int nPixMin = 16;
      int nPixMax = 240;

      int nPixLow = 0;
      int nPixHigh = 0;

      for(int ny = 0; ny < i_nH; ny++)
      {
         for(int nx = 0; nx < i_nW; nx++)
         {
            int niPos = ny*i_nW + nx;
            int nColor = i_anPixels[niPos];
            int nR0    = Color.red(nColor);
            int nG0    = Color.green(nColor);
            int nB0    = Color.blue(nColor);
            int nGrey  = (int)(nR0*0.299 + nG0*0.587 + nB0*0.114);
            int nMin0  = Math.min(Math.min(nR0,nG0),nB0);
            int nMax0  = Math.max(Math.max(nR0,nG0),nB0);

            nRgbMin = Math.min(nRgbMin, nGrey);
            nRgbMax = Math.max(nRgbMax, nGrey);

            if(nGrey < nPixMin) nPixLow++;
            if(nGrey > nPixMax) nPixHigh++;
         }
      }

      float rLow = nPixLow *100.0f/nBufMax;
      float rHigh = nPixHigh *100.0f/nBufMax;

      // In a 100x100 image, 50 dark pixels are 0.5%, so the minimum is raised to at least 16.
      if(rLow < 1)             // clamp if low area is almost empty
         nRgbMin = Math.max(nPixMin, nRgbMin);

      if(rHigh < 1)
         nRgbMax = Math.min(nPixMax, nRgbMax);

      int[] anOut = {nRgbMin, nRgbMax};
      return anOut;
   }

//===================================================================================================
//  expandRgbToMax
//---------------------------------------------------------------------------------------------------

   public int[] expandRgbToMax(int[] i_anPixels, int i_nW, int i_nH)
   {  int[] anRange = getMaxRangeRGB(i_anPixels, i_nW, i_nH);
      if(anRange == null)              return null;

      int nPixMin = anRange[0];
      int nPixMax = anRange[1];
      int nRgbRange = nPixMax - nPixMin;

      int nBufMax = i_nW * i_nH;

      int[] anPixOut = new int[nBufMax];

      double rMult = 1.0;
      // Ranges over 220 use 1.2, ranges 9..220 stretch to 256/range, and ranges of 8 or less leave
      // the gain at 1. Min 16 and max 144 give a range of 128 and a gain of 2.
      if( nRgbRange > 220)        rMult = 1.2;
      else
      if ( nRgbRange > 8)         rMult = 256.0 / nRgbRange;

      for(int ny = 0; ny < i_nH; ny++)
      {
         for(int nx = 0; nx < i_nW; nx++)
         {
            int niPos = ny*i_nW + nx;
            int nColor = i_anPixels[niPos];

            int nAlpha = Color.alpha(nColor);
            int nR0    = Color.red(nColor);
            int nG0    = Color.green(nColor);
            int nB0    = Color.blue(nColor);

            // The grey minimum is subtracted from every channel, so with min 16 and gain 2 a red
            // of 80 becomes (80−16)·2 = 128.
            int nR1 = Math.max(nR0 - nPixMin, 0);
            int nG1 = Math.max(nG0 - nPixMin, 0);
            int nB1 = Math.max(nB0 - nPixMin, 0);

            int nR2 = (int)(nR1*rMult + 0.5);
            int nG2 = (int)(nG1*rMult + 0.5);
            int nB2 = (int)(nB1*rMult + 0.5);

            nR2 = Math.min(nR2, 255);
            nR2 = Math.max(nR2, 0);

            nG2 = Math.min(nG2, 255);
            nG2 = Math.max(nG2, 0);

            nB2 = Math.min(nB2, 255);
            nB2 = Math.max(nB2, 0);

            // Alpha is kept, and the result goes into a new array while the input stays unchanged.
            int nARGB = Color.argb(nAlpha, nR2, nG2, nB2);

            anPixOut[niPos] = nARGB;

         }
      }

      return anPixOut;
   }
} // class VitMathUtils
