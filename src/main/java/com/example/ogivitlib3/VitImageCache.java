/*
 * Loads a picture, or the first frame of an .mp4 video, from a fixed data directory into m_BMP,
 * checking VitBitmapMemory by file name before decoding. It then produces display copies: one
 * rotated about the centre, or one with a solid coloured frame painted around the edges and then
 * rotated. The load methods fill m_BMP, m_nBmpW, m_nBmpH, m_sImageName and m_sImagePath, and the
 * rotate, marker and getter methods read that state, so a successful load must come first. m_nType
 * records whether the last load went through the video branch.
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

public class VitImageCache {

    /**
     * Static, so every instance shares one Activity and each constructor call replaces it.
     */
    public static Activity m_Activ = null;
    String m_sLog = "VLG-ImgCache";

    public Context m_Cont = null;
    public Resources m_Res = null;
    public BitmapFactory m_Factory = null;
    public BitmapFactory.Options m_Options = null;

    public Bitmap m_BMP = null;

    public String m_sImageDir = "";
    public String m_sImageName = "";
    public String m_sImagePath = "";

    public int m_nBmpW = 0;
    public int m_nBmpH = 0;

    /**
     * 0 for a still image, 1 after the video branch of loadFileToBitmap2; isTypeVideo reads it.
     */
    public int m_nType = 0;

    public boolean m_bSelected = false;

    /**
     * True when the last load found the bitmap under its name in VitBitmapMemory, false after a
     * decode from disk.
     */
    public boolean m_bFromMemory = false;

    /**
     * i_sDataDir is joined to each file name with a single "/", so "dir" and "a.jpg" give
     * "dir/a.jpg".
     */
    public VitImageCache(Activity i_Activ, String i_sDataDir ) {
        this.m_Activ = i_Activ;

        this.m_Cont = this.m_Activ.getApplicationContext();
        this.m_Res = this.m_Cont.getResources();
        this.m_sImageDir = i_sDataDir;

        this.m_Factory = new BitmapFactory();
        this.m_Options = new BitmapFactory.Options();
        // These options are shared by every decode on this instance. inSampleSize 4 decodes at a
        // quarter of each side, so a 4000x3000 photo arrives as 1000x750, about 1/16 of the
        // memory.
        this.m_Options.inMutable = true;
        this.m_Options.inSampleSize = 4;
        this.m_Options.inScaled = true;
        this.m_Options.outWidth = 480;
    }

    /**
     * Only the exact suffixes ".mp4" and ".MP4" take the video path, and any other name is decoded
     * as an image. Returns true once m_BMP holds a bitmap and its size has been recorded.
     */
    public boolean loadFileToBitmap2( String i_sFileName, float i_rRotGrad ) {
        boolean bLoad = false;

        boolean bVideo1 = i_sFileName.endsWith( ".mp4" );
        boolean bVideo2 = i_sFileName.endsWith( ".MP4" );

        // Name and path are set before any decode, so after a failure they describe the file that
        // failed.
        this.m_sImageName = i_sFileName;
        this.m_sImagePath = this.m_sImageDir + "/" + i_sFileName;

        if ( bVideo1 == true || bVideo2 == true ) {
            bLoad = loadBitmapFromVideo2( i_sFileName );
            // Set after the video attempt whatever its outcome.
            this.m_nType = 1;
            return bLoad;
        }

        try {
            this.m_nType = 0;
            Log.d( this.m_sLog, "073: Image Load TRY: " + i_sFileName );

            // The cache key is the bare file name, not the full path.
            this.m_BMP = VitBitmapMemory.getBitmapFromMemory( this.m_sImageName );
            if ( this.m_BMP != null ) {
                this.m_bFromMemory = true;
                Log.i( this.m_sLog,  "081: Image From Cache Memory " + this.m_sImageName );
            }

            if ( this.m_BMP == null ) {
                // A null result from a missing or undecodable file is not cached and falls through
                // to the failure return below.
                this.m_BMP = BitmapFactory.decodeFile( this.m_sImagePath, this.m_Options );
                if ( this.m_BMP != null ) {
                    VitBitmapMemory.addBitmapToMemory( this.m_sImageName, this.m_BMP );
                }
                this.m_bFromMemory = false;
                Log.i( this.m_sLog, "083: Image From File added to Cache Memory: " + this.m_sImageName );
            }

            if ( this.m_BMP == null ) {
                Log.d( this.m_sLog, "088: Cannot Load Bitmap " + this.m_sImagePath );
                return false;
            } else {
                // rotateBitmap and getBitmapWithMarker use these stored sizes for the centre, the
                // pixel buffer and the source rectangle.
                this.m_nBmpW = this.m_BMP.getWidth();
                this.m_nBmpH = this.m_BMP.getHeight();
            }

            bLoad = true;

            Log.d( this.m_sLog, "101: Bitmap W=" + this.m_nBmpW + ", H=" + this.m_nBmpH + ", Sample=" + this.m_Options.inSampleSize );

        } catch (Exception i_EX) {
            Log.e(this.m_sLog, "097: Image Failed, Path=" + this.m_sImagePath + ", EX=" + i_EX.getMessage());
            bLoad = false;
        }

        return bLoad;
    }

    /**
     * Returns a new bitmap turned i_rRotGrad degrees about the centre of m_BMP, or null when
     * nothing is loaded; m_BMP is not changed.
     */
    public Bitmap rotateBitmap( float i_rRotGrad ) {
        Log.d( this.m_sLog,"107: Bitmap Angle=" + i_rRotGrad );

        if ( this.m_BMP == null ) {
            Log.d( this.m_sLog, "110: rotateBitmap BMP=null" );
            return null;
        }

        // Angles under 0.01 degrees in magnitude skip the matrix and return createBitmap of the
        // source.
        if ( Math.abs( i_rRotGrad ) < 0.01f ) {
            return Bitmap.createBitmap( this.m_BMP );
        }

        Matrix obMatr = new Matrix();
        int nX0 = this.m_nBmpW / 2;
        int nY0 = this.m_nBmpH / 2;
        obMatr.postRotate( i_rRotGrad,nX0, nY0 );

        // The output takes the bounds of the rotated rectangle, so 90 degrees on a 640x480 source
        // gives 480x640, while m_nBmpW and m_nBmpH keep the source size.
        Bitmap outBMP = Bitmap.createBitmap( this.m_BMP, 0, 0, this.m_nBmpW, this.m_nBmpH, obMatr, true );
        Log.d( this.m_sLog, "127: Bitmap Output: W=" + this.m_nBmpW + ", H=" + this.m_nBmpH );

        return outBMP;
    }

    public String getItemName() {
        return this.m_sImageName;
    }

    public String getItemPath() {
        return this.m_sImagePath;
    }

    public File getItemFile() {
        String sItemPath = this.m_sImagePath;
        File obFile = new File( sItemPath );
        Log.d( this.m_sLog, "134: getItemFile " + sItemPath );
        return obFile;
    }

    /**
     * Decodes through m_Res rather than i_Cont, and sets the shared sample size to 2, which stays
     * in effect for later loadFileToBitmap2 calls on this instance.
     */
    public Bitmap loadFromDrawableImage( Context i_Cont, int i_nResID ) {
        this.m_Options.inSampleSize = 2;
        this.m_BMP = BitmapFactory.decodeResource( this.m_Res, i_nResID, this.m_Options );
        this.m_nBmpW = this.m_BMP.getWidth();
        this.m_nBmpH = this.m_BMP.getHeight();
        Log.d( this.m_sLog, "148: loadFromDrawableImage, W=" + this.m_nBmpW + ", H=" + this.m_nBmpH );
        return this.m_BMP;
    }

    /**
     * Paints a border of colour i_sBorderRGB into a copy of m_BMP, then rotates it i_rRotGrad
     * degrees about the centre. Returns null when nothing is loaded or either side is under 20
     * pixels. Color.parseColor throws IllegalArgumentException on a string it cannot parse, and
     * that exception leaves this method.
     */
    public Bitmap getBitmapWithMarker( String i_sBorderRGB, float i_rRotGrad ) {
        if ( this.m_BMP == null )
            return null;

        Bitmap obBMP = Bitmap.createBitmap( this.m_BMP );

        // The whole image as one row-major array of ARGB ints, read and written with stride
        // m_nBmpW.
        int nPixSize = this.m_nBmpW * this.m_nBmpH;
        int[] anPixels = new int[ nPixSize ];

        Log.d( this.m_sLog,"160: Marker BMP W=" + this.m_nBmpW + ", H=" + this.m_nBmpH );

        if ( this.m_nBmpW < 20 || this.m_nBmpH < 20 )
            return null;

        obBMP.getPixels( anPixels, 0, this.m_nBmpW, 0, 0, this.m_nBmpW, this.m_nBmpH );

        // Border width is 1/20 of the smaller side, at least 4 pixels
        int nDY = this.m_nBmpH / 20;
        int nDX = this.m_nBmpW / 20;
        // For 640x480 the two values are 32 and 24, so the border is 24 pixels; for 100x60 they
        // are 5 and 3, and the minimum of 4 applies.
        int nBord = Math.min( nDX, nDY );
        nBord = Math.max( nBord, 4 );

        int nRgbBord = Color.parseColor( i_sBorderRGB );
        Log.d( this.m_sLog, "166: Border BMP=" + nBord + ", RGB=" + nRgbBord );

        // Index ny*W+nx follows the row-major layout. The four loops paint the top rows, bottom
        // rows, left columns and right columns in turn, so corner pixels are written twice with
        // the same colour.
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
     * Uses the frame at time 0 microseconds of the video in the data directory, or the cached
     * bitmap if its name is found in VitBitmapMemory. Called directly, it sets name and path like
     * loadFileToBitmap2 but leaves m_nType unchanged.
     */
    public boolean loadBitmapFromVideo2( String i_sFileName ) {

        MediaMetadataRetriever obRetriever = new MediaMetadataRetriever();
        boolean bLoad = false;

        try {
            this.m_sImageName = i_sFileName;
            this.m_sImagePath = this.m_sImageDir + "/" + i_sFileName;

            Log.d( this.m_sLog, "248: Image Load from Video - TRY: " + this.m_sImagePath );

            this.m_BMP = VitBitmapMemory.getBitmapFromMemory( this.m_sImageName );
            if ( this.m_BMP != null )
                this.m_bFromMemory = true;

            if ( this.m_BMP == null ) {
                Log.d( this.m_sLog, "255: Video Name=" + i_sFileName );

                obRetriever.setDataSource( this.m_sImagePath );
                this.m_BMP = obRetriever.getFrameAtTime( 0 );
                // Stored under the same bare-name key that image loads use.
                VitBitmapMemory.addBitmapToMemory( i_sFileName, this.m_BMP );
                this.m_bFromMemory = false;
            }

            if ( this.m_BMP == null ) {
                Log.d( this.m_sLog, "261: Cannot Load Video " + this.m_sImagePath );
                return false;
            } else {
                this.m_nBmpW = this.m_BMP.getWidth();
                this.m_nBmpH = this.m_BMP.getHeight();
            }

            bLoad = true;

            Log.d( this.m_sLog, "280: Bitmap from Video " + this.m_sImageName + ", W=" + this.m_nBmpW + ", H=" + this.m_nBmpH );

        } catch ( Exception i_EX ) {
            Log.e( this.m_sLog, "284: Image from Video Failed, Path=" + this.m_sImagePath + ", EX=" + i_EX.getMessage() );
            bLoad = false;
        } finally {
            // Frees the retriever's native decoder on every path, the cache hit included.
            try { obRetriever.release(); } catch ( Exception EX ) { }
        }

        return bLoad;
    }

    /**
     * True only after a load through the video branch of loadFileToBitmap2.
     */
    public boolean isTypeVideo() {
        if ( this.m_nType == 1 )
            return true;
        else
            return false;
    }

}
