/*
 * Holds one picture, or the first frame of an .mp4 video, loaded from a full file path at full
 * decode resolution. It also produces rotated copies, or copies with a coloured border painted
 * around the edges and then rotated. Each load fills m_BMP and its size, but sets m_sImagePath and
 * m_sImageName only on success, so after a failure those fields still describe the previous item.
 * The rotate, marker and getter methods read this state, and unlike VitImageCache no memory cache
 * is consulted.
 */
package com.example.ogivitlib3;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.util.Log;

import java.io.File;

public class VitImageItem {

    /**
     * Static fields shared by all instances, set through setContext.
     */
    public static Activity s_Activity = null;
    public static Context s_Context = null;
    String m_sLog = "VLG-ImageItem";

    public BitmapFactory m_Factory = null;
    public BitmapFactory.Options m_Options = null;
    public Resources m_Res = null;

    public Bitmap m_BMP = null;

    public int m_nBmpW = 0;
    public int m_nBmpH = 0;

    public String m_sImageName = "";
    public String m_sImagePath = "";

    public boolean m_bSelected = false;

    /**
     * 0 for a still image, 1 after a video path in loadFileToBitmap; read by isTypeVideo.
     */
    public int m_nType = 0;


    public VitImageItem() {
        this.m_Factory = new BitmapFactory();
        this.m_Options = new BitmapFactory.Options();
        this.m_Options.inMutable = true;
        this.m_Options.inSampleSize = 1;
        // inSampleSize 1 decodes every pixel, so with the default ARGB_8888 config a 4000x3000
        // photo takes about 48 MB at 4 bytes per pixel.
        this.m_Options.outWidth = 430;
    }

    public static void setContext( Activity i_Activ, Context i_Cont ) {
        s_Activity = i_Activ;
        s_Context = i_Cont;
    }

    /**
     * Paths ending exactly in ".mp4" or ".MP4" go to loadBitmapFromVideo and set m_nType to 1
     * whatever the result; all other paths are decoded as images.
     */
    public boolean loadFileToBitmap( String i_sFilePath, float i_rRotGrad ) {
        boolean bLoad = false;

        boolean bVideo1 = i_sFilePath.endsWith( ".mp4" );
        boolean bVideo2 = i_sFilePath.endsWith( ".MP4" );

        if ( bVideo1 == true || bVideo2 == true ) {
            bLoad = loadBitmapFromVideo( i_sFilePath );
            this.m_nType = 1;
            return bLoad;
        }

        try {
            this.m_nType = 0;
            File obFile = new File( i_sFilePath );

            // A null from decodeFile, for a missing or undecodable file, returns false before path
            // and name are updated.
            this.m_BMP = BitmapFactory.decodeFile( i_sFilePath, this.m_Options );
            if ( this.m_BMP == null ) {
                Log.e( this.m_sLog, "077: Cannot Load Bitmap " + i_sFilePath );
                return false;
            } else {
                this.m_nBmpW = this.m_BMP.getWidth();
                this.m_nBmpH = this.m_BMP.getHeight();
            }

            bLoad = true;

            this.m_sImagePath = i_sFilePath;
            // The name is the last path segment, for example "a.jpg" for "dir/a.jpg".
            this.m_sImageName = obFile.getName();

        } catch (Exception i_EX) {
            Log.e(this.m_sLog, "097: Image Failed, Path=" + i_sFilePath + ", EX=" + i_EX.getMessage());
            bLoad = false;
        }

        return bLoad;
    }

    /**
     * Returns a new bitmap turned i_rRotGrad degrees about the image centre, or null when nothing
     * is loaded. Angles under 0.01 degrees in magnitude return createBitmap of the source without
     * a matrix.
     */
    public Bitmap rotateBitmap( float i_rRotGrad ) {
        if ( this.m_BMP == null ) {
            Log.e( this.m_sLog, "110: rotateBitmap BMP=null" );
            return null;
        }

        if ( Math.abs( i_rRotGrad ) < 0.01f ) {
            return Bitmap.createBitmap( this.m_BMP );
        }

        Matrix obMatr = new Matrix();
        int nX0 = this.m_nBmpW / 2;
        int nY0 = this.m_nBmpH / 2;
        obMatr.postRotate( i_rRotGrad,nX0, nY0 );

        // The output takes the rotated bounds, so 90 degrees on 640x480 yields 480x640, while
        // m_nBmpW and m_nBmpH keep the source size.
        Bitmap outBMP = Bitmap.createBitmap(     this.m_BMP, 0, 0, this.m_nBmpW, this.m_nBmpH, obMatr, true );

        return outBMP;
    }

    public String getItemName() {
        return this.m_sImageName;
    }

    public String getItemPath() {
        return this.m_sImagePath;
    }

    public File getItemFile() {
        return new File( this.m_sImagePath );
    }

    /**
     * The Resources come from the passed Context on each call and are kept in m_Res. Decoding uses
     * the full-resolution shared options.
     */
    public Bitmap loadFromDrawableImage( Context i_Cont, int i_nResID ) {
        this.m_Res = i_Cont.getResources();
        this.m_BMP = BitmapFactory.decodeResource( this.m_Res, i_nResID, this.m_Options );
        this.m_nBmpW = this.m_BMP.getWidth();
        this.m_nBmpH = this.m_BMP.getHeight();
        return this.m_BMP;
    }

    /**
     * Same border-then-rotate steps as in VitImageCache: returns null when nothing is loaded or
     * either side is under 20 pixels, and an unparsable colour string throws from
     * Color.parseColor.
     */
    public Bitmap getBitmapWithMarker( String i_sBorderRGB, float i_rRotGrad ) {
        if ( this.m_BMP == null )
            return null;

        Bitmap obBMP = Bitmap.createBitmap( this.m_BMP );

        int nPixSize = this.m_nBmpW * this.m_nBmpH;
        int[] anPixels = new int[ nPixSize ];

        if ( this.m_nBmpW < 20 || this.m_nBmpH < 20 )
            return null;

        obBMP.getPixels( anPixels, 0, this.m_nBmpW, 0, 0, this.m_nBmpW, this.m_nBmpH );

        // Border width is 1/20 of the smaller side, at least 4 pixels
        int nDY = this.m_nBmpH / 20;
        int nDX = this.m_nBmpW / 20;
        int nBord = Math.min( nDX, nDY );
        // For 1920x1080 the values are 96 and 54, so the border is 54 pixels. When the smaller
        // side is 20 to 99 pixels, the minimum of 4 applies.
        nBord = Math.max( nBord, 4 );

        int nRgbBord = Color.parseColor( i_sBorderRGB );

        // Row-major index ny*W+nx. The loops paint the top rows, then the bottom rows, the left
        // columns and the right columns, so corners are written twice.
        for ( int ny = 0;  ny < nBord;  ny++ ) {
            for ( int nx = 0;  nx < this.m_nBmpW;  nx++ ) {
                int niPos = ny * this.m_nBmpW + nx;
                anPixels[ niPos ] = nRgbBord;
            }
        }

        for ( int ny = this.m_nBmpH - nBord;  ny < this.m_nBmpH;  ny++ ) {
            for ( int nx = 0;  nx < this.m_nBmpW;  nx++ ) {
                int niPos = ny * this.m_nBmpW + nx;
                anPixels[ niPos ] = nRgbBord;
            }
        }

        for ( int nx = 0;  nx < nBord;  nx++ ) {
            for ( int ny = 0;  ny < this.m_nBmpH;  ny++ ) {
                int niPos = ny * this.m_nBmpW + nx;
                anPixels[ niPos ] = nRgbBord;
            }
        }

        for ( int nx = this.m_nBmpW - nBord;  nx < this.m_nBmpW;  nx++ ) {
            for ( int ny = 0; ny < this.m_nBmpH;  ny++ ) {
                int niPos = ny * this.m_nBmpW + nx;
                anPixels[ niPos ] = nRgbBord;
            }
        }

        obBMP.setPixels( anPixels, 0, this.m_nBmpW, 0, 0, this.m_nBmpW, this.m_nBmpH );

        Matrix obMatr = new Matrix();
        int nX0 = this.m_nBmpW / 2;
        int nY0 = this.m_nBmpH / 2;
        obMatr.postRotate( i_rRotGrad, nX0, nY0 );

        Bitmap outBMP = obBMP;
        // If the rotation throws, the bordered but unrotated copy is returned.
        try {
            outBMP = Bitmap.createBitmap( obBMP, 0, 0, this.m_nBmpW, this.m_nBmpH, obMatr, true );
        } catch ( Exception EX ) {
            Log.e( this.m_sLog, "225: getBitmapWithMarker Error: " + EX.getMessage() );
        }

        return outBMP;
    }

    /**
     * Uses the frame at time 0 microseconds, and reads the file length only for the log line. Path
     * and name change only when a frame is obtained. Called directly, it leaves m_nType unchanged.
     */
    public boolean loadBitmapFromVideo( String i_sFileVideo ) {

        MediaMetadataRetriever obRetriever = new MediaMetadataRetriever();
        boolean bLoad = false;

        try {
            Log.d( this.m_sLog, "238: Image Load from Video - TRY: " + i_sFileVideo );

            File obFile = new File( i_sFileVideo );
            String sFileName = obFile.getName();
            long nLen = obFile.length();
            Log.d( this.m_sLog, "242: Video Name=" + sFileName + ", Len=" + nLen );
            obRetriever.setDataSource( i_sFileVideo );

            this.m_BMP = obRetriever.getFrameAtTime( 0 );
            if ( this.m_BMP == null ) {
                Log.d( this.m_sLog, "246: Cannot Load Video " + sFileName );
                return false;
            } else {
                this.m_nBmpW = this.m_BMP.getWidth();
                this.m_nBmpH = this.m_BMP.getHeight();
            }

            bLoad = true;

            this.m_sImagePath = i_sFileVideo;
            this.m_sImageName = sFileName;

            Log.d( this.m_sLog, "255: Bitmap from Video " + sFileName + ", W=" + this.m_nBmpW + ", H=" + this.m_nBmpH );

        } catch ( Exception i_EX ) {
            Log.e( this.m_sLog, "259: Image from Video Failed, Path=" + i_sFileVideo + ", EX=" + i_EX.getMessage() );
            bLoad = false;
        } finally {
            // Frees the retriever's native decoder on every path.
            try { obRetriever.release(); } catch ( Exception EX ) { }
        }

        return bLoad;
    }

    public boolean isTypeVideo() {
        if ( this.m_nType == 1 )
            return true;
        else
            return false;
    }

}
