/*
 * Caches decoded image thumbnails and first video frames in a process-wide LruCache keyed by file
 * name, sized in kilobytes at a quarter of the maximum heap. startUploadImages fills the cache on
 * a worker thread. There, backgroundBmpLoading decodes each listed file that is not yet cached and
 * posts the still-image count to m_HandLoadFiles, which clears m_bLoading. The cache is static, so
 * each new instance replaces it and drops what it held, and the static accessors fail until one
 * instance has been constructed.
 */
package com.example.ogivitlib3;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.LruCache;

import java.util.ArrayList;

public class VitBitmapMemory
{
	String m_sLog = "VitLog-BmpCache";
	
	Activity m_Activ = null;
	public ArrayList <String> m_listFileNames = null;
	public BitmapFactory.Options m_BmpOptions = null;
	
	String m_sDataDir = "", m_sImagePath = "";
	int m_nAvailMemKb = 0, m_nMaxMemKb = 0, m_nCacheMemKb = 0;

	/**
	 * Shared by all instances and the static helpers, with bare file names as keys rather than
	 * full paths.
	 */
	public static LruCache <String, Bitmap> m_MemCache = null;
	boolean m_bLoading = false;



	   public VitBitmapMemory(Activity i_Activ, String i_sImagesDir )
	{
		m_Activ = i_Activ;

		// Must run before createMemCache, which sizes the cache from the m_nCacheMemKb value set
		// here.
		getMaxMemoryKb( );

		createMemCache( );

		getAvailableMemoryKb( );

		m_sDataDir = i_sImagesDir;

		m_BmpOptions = new BitmapFactory.Options( );

		m_BmpOptions.inMutable = true;
		// Decodes at a quarter of each side; for example, a 4000x3000 photo becomes 1000x750,
		// which is 1/16 of the pixels.
		m_BmpOptions.inSampleSize = 4;
		m_BmpOptions.inScaled = true;
		m_BmpOptions.outWidth = 480;

		Log.d( m_sLog, "042: Max.MemoryKb="+m_nMaxMemKb+", CacheKb="+m_nCacheMemKb+", AvailableKb="+m_nAvailMemKb );
	}


// *** Cache gets a quarter of the max heap
	   public int getMaxMemoryKb()
	{
		long lMaxMem = Runtime.getRuntime( ).maxMemory( );

		int nMaxKb = (int)(lMaxMem / 1024);
		m_nMaxMemKb = nMaxKb;

		// For example, a 262144 KB (256 MB) heap limit gives a 65536 KB cache.
		m_nCacheMemKb = nMaxKb / 4;

		return nMaxKb;
	}


// *** Cache size is measured in Kb
	protected void createMemCache( )
	{
		m_MemCache = new LruCache <String, Bitmap>(m_nCacheMemKb)
		{
			@Override
			protected int sizeOf(String key, Bitmap bitmap)
		    {
		        // Uses the same unit as the capacity so entries and limit compare directly; a
		        // bitmap under 1 KB counts as 0.
		        return bitmap.getByteCount() / 1024;
		    }
		};

		return;
	}


	   public int getAvailableMemoryKb()
	{
		ActivityManager.MemoryInfo MINF = new ActivityManager.MemoryInfo( );

		ActivityManager actManager = (ActivityManager)m_Activ.getSystemService( Context.ACTIVITY_SERVICE   );
		actManager.getMemoryInfo( MINF );

		m_nAvailMemKb = (int)(MINF.availMem / 1024);

		return m_nAvailMemKb;
	}


	   public static int getHitCount( )
	{
		return m_MemCache.hitCount( );
	}


	   public static void clearMemCache( )
	{
		m_MemCache.evictAll( );
		return;
	}


	   public static Bitmap getBitmapFromMemory(String i_sKey)
	{
		return m_MemCache.get( i_sKey );
	}


	   public static void addBitmapToMemory(String i_sKey, Bitmap i_obBmp)
	{
		// This lookup goes through LruCache.get, so it also moves the hit and miss counters that
		// getHitCount reports.
		if( getBitmapFromMemory( i_sKey ) != null )
			return; // already in memory

		m_MemCache.put( i_sKey, i_obBmp );
		return;
	}


// *** Caches the first video frame; false if already cached or on failure
	   public boolean videoToBmp(String i_sFileName)
	{
		MediaMetadataRetriever obRetriever = new MediaMetadataRetriever( );
		m_sImagePath = m_sDataDir  + "/" + i_sFileName;
		try
		{
			Log.d( m_sLog, "248: Image Load from Video - TRY: " + m_sImagePath );

			Bitmap obBMP = getBitmapFromMemory( i_sFileName );
			if( obBMP != null )
				return false;

	        obRetriever.setDataSource( m_sImagePath );
		    // Takes the frame at or near time 0; a null frame makes LruCache.put throw, and the
		    // catch turns that into a false result.
		    obBMP = obRetriever.getFrameAtTime( 0 );

        	addBitmapToMemory( i_sFileName, obBMP );
        	return true;
		    }
		catch ( Exception i_EX )
		    {
		    Log.e( m_sLog, "273: Bitmap from Video Failed, Path="+m_sImagePath+", EX="+i_EX.getMessage() );
		    }
		finally
		    {
		    // Frees the retriever's native decoder on every path, the cache hit included.
		    try { obRetriever.release(); } catch ( Exception EX ) { }
		    }

		return false;
	}


	   public void startUploadImages(ArrayList <String> i_listFileNames)
	{
		m_listFileNames = i_listFileNames;
		m_bLoading = true;

		// Loading runs off the calling thread, and m_bLoading stays true until the handler
		// receives the result message.
		Thread obThrGallery = new Thread( null, m_LoadImagesThr, "Load Images" );
		obThrGallery.start();


		return;
	}


	private Runnable m_LoadImagesThr = new Runnable()
	{
		public void run( )
		{
			int nFiles = m_listFileNames.size( );
			Log.d( m_sLog, "077: RUN load files N="+nFiles );

			if( nFiles < 1 )
				return;

			backgroundBmpLoading( 0 );
		}
	};


	   public void backgroundBmpLoading(int i_nCode)
	{
		int nFiles = m_listFileNames.size( );
		Log.d( m_sLog, "124: BG load Images N="+nFiles );

		int nAddBmp = 0, nAddVideo = 0;
		boolean bVideo1, bVideo2;

		for( int nf = 0; nf < nFiles; nf++ )
		{
			String sImageName = m_listFileNames.get( nf );

			// Only names ending in lower-case or upper-case .mp4 count as video; every other name
			// goes to BitmapFactory.
			bVideo1 = sImageName.endsWith( ".mp4" );
			bVideo2 = sImageName.endsWith( ".MP4" );

		// *** Read file
			Bitmap obBMP = null;
			boolean bAdd = false;
			if( bVideo1 || bVideo2  )
			{
			    bAdd = videoToBmp( sImageName );
				if( bAdd )
					nAddVideo++;

				continue;
			}
			
			obBMP = getBitmapFromMemory( sImageName );
			if( obBMP != null )
		        continue;
		    
		    String sImagePath = m_sDataDir + "/" + sImageName;

			// Files that fail to decode come back null and are skipped without counting.
			obBMP = BitmapFactory.decodeFile( sImagePath, m_BmpOptions );
			if( obBMP != null )
			{
				addBitmapToMemory( sImageName, obBMP );
				nAddBmp++;
			}
		}

		Log.d( m_sLog, "181: Load Images into Memory Bmp="+nAddBmp+", Video="+nAddVideo );

        Message msgLoad = new Message( );
        // Only the still-image count is sent; the video count is just logged.
        msgLoad.arg1 = nAddBmp;
        m_HandLoadFiles.sendMessage( msgLoad );
        return;
	}


	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this object, so
	 * handleMessage runs there and that thread must have a Looper.
	 */
	Handler m_HandLoadFiles = new Handler()
	{
        public void handleMessage(Message i_sMsg)
        {
			int nFiles = i_sMsg.arg1;

			m_bLoading = false;

	    	Log.d( m_sLog, "197: Load Images into Memory Cache N="+nFiles );
        }
    };


}
