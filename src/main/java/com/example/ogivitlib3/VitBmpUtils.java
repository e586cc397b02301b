package com.example.ogivitlib3;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.SeekBar;

import java.io.File;
import java.io.FileOutputStream;

/**
 * A Drawable that shows one loaded image, recomputing a corrected copy from the original on every
 * draw.
 */
public class VitBmpUtils extends Drawable /* CLASS OGGETTO UTILITY PER BITMAP E SUE FUNZIONI       */
{                                      /* E' un Drawable per visualizzare e correggere una Bitmap */
  static String m_sLog = "VitLog-bmpUtils";
  public Context m_Context=null;
  OgiImageParams m_ImgParam=null;      /* parametri di correzione automatica                    */
  public static int m_nIconW = 320;

  public Activity m_Activity=null;
  public Resources m_Res=null;
  public Paint m_Paint=null;
  public Canvas m_Canvas=null;
  public int m_nCanW=0, m_nCanH=0;     /* dimensioni del Canvas                                  */
  public BitmapFactory m_BmpFactory=null;
  public BitmapFactory.Options m_BmpOptions=null;
  public String m_sImagePath="", m_sImageName="";    /* path e nome del file immagine        */
  public int m_nBmpW=0, m_nBmpH=0;     /* copia W,H Bitmap                                       */
  public Bitmap m_BMP=null;
  public Bitmap m_BmpRgba=null;        // BMP corretta in luminosita' e colori
  int[] m_anPix=null;                  /* zona per correzione di colori dei singoli pixels     */
  /**
   * Capacity of m_anPix in pixels; it grows and never shrinks.
   */
  int m_nMaxBuf=0;                     /* di dimensione gia' allocata                            */
  public String m_sBar="";             /* sensore del SeekBar che ha cambiato livello in valore */
  public String m_sDataDir="";          /* Dir. dei file immagine                                 */
  public int m_nBright=50;             // CONTROLLI PER LUMINOSITA',  0..99,  med.=50
  public int m_nContrast=50;           // CONTROLLI PER CONTRASTO,   0..99 -> -0.9..+0.9, med.=50
  public int m_nRed=50, m_nGreen=50, m_nBlue=50;  //  CONTROLLI CORREZ. COLORI RGB
  public int m_nGamma=0;               // GAMMA, 0-no, 1-radice quadrata, 2-quadrato
  public int m_nRgbType=0;             // TIPO DI CORREZ., 0-no corr.,1-corr. G+B, 2-R+B, 3-R+G
  public boolean m_bGreyScale=false;   // SCALA DI GRIGI
  public boolean m_bInvertRGB=false;   // INVERT.RGB
  public boolean m_bExpandRGB=false;   // ESPANDI GAMME RGB, MAX RANGE IN 0-255
  public boolean m_bManualCorrection=false;
  public float m_rRotAngle=0.f;        // Angolo di rotazione.BMP, in gradi
  public int m_nMinRGB=0, m_nMaxRGB=255, m_nMinRed=0,  m_nMaxRed=255;
  public int m_nMinGreen=0, m_nMaxGreen=255, m_nMinBlue=0,  m_nMaxBlue=255;


  @Override
  public int getOpacity()
  {
    return PixelFormat.TRANSLUCENT;     /* DRAWABLE TRASLUCIDA                    */
  }

  @Override
  public void setAlpha(int i_nAlpha)
  { m_Paint.setAlpha(i_nAlpha);  }

  @Override
  public void setColorFilter(ColorFilter i_Filter)
  { m_Paint.setColorFilter(i_Filter);   }


  public VitBmpUtils( Activity i_Activ, String i_sDataDir )   // CONSTRUCTOR
  { super();
    m_Activity = i_Activ;
    m_Context = i_Activ.getApplicationContext();
    m_Res = m_Context.getResources();
    m_Paint = new Paint();
    m_BmpFactory = new BitmapFactory();
    m_BmpOptions = new BitmapFactory.Options(); /* INIZIALIZZA OBJ                      */
    // Decoded bitmaps are mutable.
    m_BmpOptions.inMutable = true;       /* RENDE MUTABLE LA BMP                   */
    m_ImgParam = new OgiImageParams();
    m_sDataDir = i_sDataDir;
    m_ImgParam.setDataDir( i_sDataDir );
  }


  @Override
  public void draw( Canvas i_Canvas )  /* DISEGNA LA BITMAP                     */
  {
    m_Canvas = i_Canvas;
    // The canvas size is stored before drawBitmap because the scale is computed from
    // m_nCanW/m_nCanH.
    m_nCanW = i_Canvas.getWidth();
    m_nCanH = m_Canvas.getHeight();
    drawBitmap(i_Canvas);              // DISEGNA LA BMP E SUE TRANSFORMAZIONI
  }


  protected void drawBitmap ( Canvas i_Canvas ) // DISEGNA LA BITMAP SU VIEW/DRAWABLE
  {
    m_Paint.setAntiAlias(true);        /* anti-aliasing                          */
    m_Paint.setStyle(Paint.Style.FILL);
    m_Paint.setColor(Color.parseColor("#80C0FF"));  /* COLORE DI DEFAULT, AZZURRO CHIARO */
    // With no image, or no working copy, the canvas is filled with the default colour instead.
    if( m_BMP == null )
    { i_Canvas.drawPaint(m_Paint);     /* colora il canvas nel color di default  */
      return;
    }

    if( m_BmpRgba == null ) // BMP MUTABLE CREATA DA BMP ORIGINALE
    { i_Canvas.drawPaint(m_Paint);
      return;
    }
    // Correction runs on every draw, a full pass over all pixels per invalidateSelf. The setters
    // only store values and rely on this.
    if( m_bManualCorrection )
         setBmpCorrection();
    else makeAutoCorrection();

    // The smaller ratio fits the whole bitmap in the canvas. A 1080x1920 canvas and a 4000x3000
    // bitmap give 0.27 and 0.64, so 0.27 is used.
    float rScaleW = (float) m_nCanW / m_nBmpW;   // calcola la scaling
    float rScaleH = (float) m_nCanH / m_nBmpH;
    float rScaleXY = Math.min( rScaleW, rScaleH );
    Matrix obMatr = new Matrix();
    obMatr.setScale( rScaleXY, rScaleXY );
    // Rotation is applied after scaling and turns about the canvas centre, not the bitmap centre.
    obMatr.postRotate( m_rRotAngle, m_nCanW/2, m_nCanH/2);       // post rotation attorno al centro del canvas
    i_Canvas.drawBitmap( m_BmpRgba, obMatr, m_Paint );  // disegna la bitmap scalata e rotata
  }


  public void copyBmpTo( VitBmpUtils o_ToBmp )   // COPIA LA BITMAP
  {
    o_ToBmp.m_BMP = m_BMP.copy( Bitmap.Config.ARGB_8888, true );
  }


  public boolean loadImageToBMP( String i_sImgPath )  // CARICA FILE CON L'IMMAGINE NELLA MAPPE BITMAP
  { boolean bLoad = false;
    File obFileLoad = new File( i_sImgPath );        /* OGGETTO FILE, OSSIA FILE DI IMMAGINE */
    if(!obFileLoad.isFile())           // IL FILE HA IL PATH NON ESISTENTE ?
      return bLoad;
    try
    { m_sImagePath = i_sImgPath;
      // Brightness, contrast, path and name are set before decoding, so they change even when
      // decoding fails.
      m_nBright = m_ImgParam.m_nImgBright;
      m_nContrast = m_ImgParam.m_nImgContrast;
      m_sImageName = obFileLoad.getName();        /* file name and ext              */
      // decodeFile returns null for a file it cannot decode. m_BMP then becomes null while
      // m_BmpRgba keeps the previous image, and draw paints only the default colour.
      m_BMP = BitmapFactory.decodeFile(i_sImgPath, m_BmpOptions);

      if (m_BMP != null) {
        m_nBmpW = m_BMP.getWidth();
        m_nBmpH = m_BMP.getHeight();
        // The working copy is ARGB_8888 and mutable so setPixels can write corrected pixels into
        // it.
        m_BmpRgba = m_BMP.copy( Bitmap.Config.ARGB_8888, true );  // BMP MUTABLE CREATA DA BMP ORIGINALE
        bLoad = true;
        invalidateSelf();     /* RINFRESCA LA DRAWABLE CON NOVA IMMAGINE    */
      }
    }
    catch (Exception ex)
    { Log.e(m_sLog, "178: Image Failed, Path="+m_sImagePath+", EX="+ex.getMessage());
      bLoad = false;
    }
    return bLoad;
  }


  public boolean loadImageByName( String i_sImgName )  // CARICA FILE CON L'IMMAGINE NELLA MAPPE BITMAP
  { String sImgPath = m_sDataDir + "/" + i_sImgName;
    return loadImageToBMP( sImgPath );
  }


  public void activateSeekBar( SeekBar i_Bar, String i_sLabel )   // ATTIVA IL LISTENER DEL SeekBar
  { i_Bar.setOnSeekBarChangeListener(
    new SeekBar.OnSeekBarChangeListener()
    {
      @Override
      public void onProgressChanged(SeekBar i_seekBar, int i_nProgress, boolean i_bFromUser)
      { switch( i_sLabel )
        { case "BRIGHT":   m_sBar = "BRIGHT";
                           m_nBright = i_nProgress;
                           invalidateSelf();
                           break;
          case "CONTRAST": m_sBar = "CONTRAST";
                           m_nContrast = i_nProgress;
                           invalidateSelf();
                           break;
          case "RED":      m_sBar = "RED";
                           m_nRed = i_nProgress;
                           invalidateSelf();
                           break;
          case "GREEN":    m_sBar = "GREEN";
                           m_nGreen = i_nProgress;
                           invalidateSelf();
                           break;
          case "BLUE":     m_sBar = "BLUE";
                           m_nBlue = i_nProgress;
                           invalidateSelf();
                           break;
          case "ROTATE":   m_sBar = "ROTATE";
                           // Progress p maps to 180 - p/4 degrees: 0 -> 180, 720 -> 0, 1440 ->
                           // -180.
                           m_rRotAngle = 180.f - i_nProgress * 0.25f;
                           invalidateSelf();
                           break;
          default:         m_sBar = "";
                           break;
        }
      }
      @Override
      public void onStartTrackingTouch(SeekBar i_seekBar)  {  }
      @Override
      public void onStopTrackingTouch(SeekBar i_seekBar)  {  }
    });
  }


  public boolean getMaxRangeRGB()   // OTTIENI RANGE MIN/MAX RGB DELLA BITMAP
  {
    if( m_BMP == null || m_BmpRgba == null )
      return false;
    int nBW = m_BMP.getWidth();    // dimensioni della bmp
    int nBH = m_BMP.getHeight();
    int nMaxBuf = nBW * nBH;
    int niPos=0;                   /* indice del pixel corrente */
    int nAlpha=0, nColor=0, nRgbMin=255, nRgbMax=0, nMin=0, nMax=0;
    int nR=0, nG=0, nB=0, nBmin=255, nBmax=0, nRmin=255, nRmax=0, nGmin=255, nGmax=0;
    int nMinPix=0, nMaxPix=0;

    // A new buffer of nBW*nBH ints is allocated on every call. It reads m_BMP, so the range is
    // that of the original, not of the corrected image.
    int[] anPix = new int[ nMaxBuf ];
    m_BMP.getPixels( anPix, 0, nBW, 0,0, nBW, nBH );

    for( int nw=0; nw<nBW; nw++ ) // ANALIZZA PIXEL PER PIXEL LA BITMAP ORIGINALE
    { for( int nh=0; nh<nBH; nh++ )
      { niPos = nh * nBW + nw;
        nColor = anPix[niPos];
        nAlpha = Color.alpha(nColor);
        nR = Color.red(nColor);
        nG = Color.green(nColor);
        nB = Color.blue(nColor);
        nRmin = Math.min(nRmin, nR);
        nGmin = Math.min(nGmin, nG);
        nBmin = Math.min(nBmin, nB);
        nRmax = Math.max(nRmax, nR);
        nGmax = Math.max(nGmax, nG);
        nBmax = Math.max(nBmax, nB);
        nMin = Math.min( Math.min(nR,nG),nB);
        nMax = Math.max( Math.max(nR,nG),nB);
        nRgbMin = Math.min( nRgbMin, nMin);
        nRgbMax = Math.max( nRgbMax, nMax);
        if( nMin < 16 )
          nMinPix++;
        if( nMax > 240)
          nMaxPix++;
      }
    }
    // False when every channel of every pixel has one value. The range fields then keep what they
    // held before.
    if( nRgbMax <= nRgbMin )  // IMMAGINE UNIFORME, NESSUN RANGE
      return false;
    m_nMinRed = nRmin;
    m_nMaxRed = nRmax;
    m_nMinGreen = nGmin;
    m_nMaxGreen = nGmax;
    m_nMinBlue = nBmin;
    m_nMaxBlue = nBmax;
    m_nMinRGB = nRgbMin;
    m_nMaxRGB = nRgbMax;
    return true;
  }


  /**
   * Reads m_BMP and writes m_BmpRgba, and does nothing until an image is loaded.
   */
  public void setBmpCorrection()     // CORREZIONE MANUALE DI LUMINOSITA', CONTRASTO E COLORI
  {
    if( m_BMP == null || m_BmpRgba == null )
      return;

    int nBW = m_BMP.getWidth();    // dimensioni della bmp
    int nBH = m_BMP.getHeight();
    int nMaxBuf = nBW * nBH;
    // m_anPix is shared with makeAutoCorrection and only grows. A smaller bitmap reuses the larger
    // buffer and uses only its first nBW*nBH entries.
    if (m_anPix == null || m_nMaxBuf < nMaxBuf)
    { m_nMaxBuf = nBW * nBH;
      m_anPix = new int[m_nMaxBuf];
    }

    // luminosita': livello [0..99] --> fattore moltiplicativo 0.0175*l+0.25
    // contrasto:   livello [0..99] --> [-0.9..0.9] --> tangente di (c+1)*PI/4
    double rBright0=0, rBrightR=0, rBrightG=0, rBrightB=0, rContr0=0, rContrR=0, rContrG=0, rContrB=0;
    double rTang0=0, rTangR=0, rTangG=0, rTangB=0;
    // Brightness level maps linearly to a multiplier: 0 -> 0.25, 50 -> 1.125, 99 -> 1.9825. The
    // product is clamped to 0..255 below, so high levels saturate bright pixels.
    rBright0 = (0.0175 * m_nBright + 0.25);
    rBrightR = (0.0175 * m_ImgParam.m_nBrightR + 0.25);
    rBrightG = (0.0175 * m_ImgParam.m_nBrightG + 0.25);
    rBrightB = (0.0175 * m_ImgParam.m_nBrightB + 0.25);
    rContr0 = (0.018 * m_nContrast - 0.9); // -0.9..0.9
    rContrR = (0.018 * m_ImgParam.m_nContrastR - 0.9); // -0.9..0.9
    rContrG = (0.018 * m_ImgParam.m_nContrastG - 0.9); // -0.9..0.9
    rContrB = (0.018 * m_ImgParam.m_nContrastB - 0.9); // -0.9..0.9
    // The clip keeps (c+1)*PI/4 below PI/2, where the tangent diverges. At 0.9 the slope is
    // tan(1.9*PI/4), about 12.7. Level 50 gives c=0 and slope tan(PI/4)=1, so contrast is
    // unchanged.
    rContr0 = Math.min(Math.max(rContr0, -0.9), 0.9); // Clip [-0.9..0.9]
    rContrR = Math.min(Math.max(rContrR, -0.9), 0.9);
    rContrG = Math.min(Math.max(rContrG, -0.9), 0.9);
    rContrB = Math.min(Math.max(rContrB, -0.9), 0.9);
    double rPI4 = Math.PI / 4.d;
    rTang0 = Math.tan((rContr0 + 1.0) * rPI4);  // CALCOLA LA TANGENTE DA CONTRASTO
    rTangR = Math.tan((rContrR + 1.0) * rPI4);  // CALCOLA LA TANGENTE DA CONTRASTO
    rTangG = Math.tan((rContrG + 1.0) * rPI4);  // CALCOLA LA TANGENTE DA CONTRASTO
    rTangB = Math.tan((rContrB + 1.0) * rPI4);  // CALCUL.TANGENTE DA CONTRASTO
    // Colour levels become plain gains applied after contrast: 50 -> 1.0, 99 -> 1.98.
    double rRed = (0.02 * m_nRed); // livello 50 -> 1.0
    double rGreen = (0.02 * m_nGreen);
    double rBlue = (0.02 * m_nBlue);

    m_BMP.getPixels(m_anPix, 0, nBW, 0, 0, nBW, nBH);
    double rMult = 1.d;

    // The range is measured on the uncorrected m_BMP, and only a multiplier is derived from it. A
    // range of 100 gives 2.55, so a 200 channel becomes 510 and is clamped after brightness.
    // Ranges of 16 or less keep 1.0, which caps the gain at 255/17, 15. If getMaxRangeRGB returns
    // false, the previous m_nMinRGB/m_nMaxRGB are used.
    if( m_bExpandRGB )   // ESPANDI GAMME RGB, MAX RANGE IN 0-255
    { getMaxRangeRGB();
      int nRgbRange = m_nMaxRGB - m_nMinRGB;
      if( nRgbRange > 16 )
        rMult = 255.0 / nRgbRange;
    }
    // Columns are walked in the outer loop, but niPos is row-major with stride nBW, matching the
    // stride passed to getPixels and setPixels.
    for (int nw = 0; nw < nBW; nw++)   // ANALIZZA PIXEL PER PIXEL LA BITMAP ORIGINALE
    { for (int nh = 0; nh < nBH; nh++)
      { int niPos = nh * nBW + nw;
        int niPix = m_anPix[niPos];
        int nAlpha = Color.alpha(niPix);

        int nRed0 = Color.red(niPix);
        int nGreen0 = Color.green(niPix);
        int nBlue0 = Color.blue(niPix);

        int nRedExp = (int)(nRed0 * rMult + 0.5);
        int nGreenExp = (int)(nGreen0 * rMult + 0.5);
        int nBlueExp = (int)(nBlue0 * rMult + 0.5);

        int nRed = (int) (nRedExp * rBright0);
        nRed = Math.max(Math.min(nRed, 255), 0);
        int nGreen = (int) (nGreenExp * rBright0);
        nGreen = Math.max(Math.min(nGreen, 255), 0);
        int nBlue = (int) (nBlueExp * rBright0);
        nBlue = Math.max(Math.min(nBlue, 255), 0);

        // Contrast pivots on mid-grey 0.5. With slope 2, 0.75 becomes 1.0 and 0.25 becomes 0.0.
        // The result may leave 0..1 and is clamped when converted back to 0..255.
        double rRed3 = (nRed / 255.0 - 0.5) * rTang0 + 0.5;      // 0 fino a 1.0
        double rGreen3 = (nGreen / 255.0 - 0.5) * rTang0 + 0.5;
        double rBlue3 = (nBlue / 255.0 - 0.5) * rTang0 + 0.5;

        // Types 1-3 recompute two channels from the expanded value with the per-channel brightness
        // and contrast of m_ImgParam. The third channel keeps the global m_nBright/m_nContrast
        // result. A m_nRgbType outside 1..3 leaves all three global.
        switch( m_nRgbType )   // 1-corr. G+B, 2-corr. R+B, 3-corr. R+G
        { case 1:  nGreen = Math.max(Math.min((int)(nGreenExp * rBrightG), 255), 0);
                   nBlue = Math.max(Math.min((int)(nBlueExp * rBrightB), 255), 0);
                   rGreen3 = (nGreen / 255.0 - 0.5) * rTangG + 0.5;
                   rBlue3 = (nBlue / 255.0 - 0.5) * rTangB + 0.5;
                   break;
          case 2:  nRed = Math.max(Math.min((int)(nRedExp * rBrightR), 255), 0);
                   nBlue = Math.max(Math.min((int)(nBlueExp * rBrightB), 255), 0);
                   rRed3 = (nRed / 255.0 - 0.5) * rTangR + 0.5;
                   rBlue3 = (nBlue / 255.0 - 0.5) * rTangB + 0.5;
                   break;
          case 3:  nRed = Math.max(Math.min((int)(nRedExp * rBrightR), 255), 0);
                   nGreen = Math.max(Math.min((int)(nGreenExp * rBrightG), 255), 0);
                   rRed3 = (nRed / 255.0 - 0.5) * rTangR + 0.5;
                   rGreen3 = (nGreen / 255.0 - 0.5) * rTangG + 0.5;
                   break;
          default: break;
        }

        int nRed3 = (int) Math.max(Math.min(rRed3 * 255.0, 255.0), 0.0);
        int nGreen3 = (int) Math.max(Math.min(rGreen3 * 255.0, 255.0), 0.0);
        int nBlue3 = (int) Math.max(Math.min(rBlue3 * 255.0, 255.0), 0.0);

        int nRed2 = (int) (nRed3 * rRed + 0.5);     // correzione colori RGB
        int nGreen2 = (int) (nGreen3 * rGreen + 0.5);
        int nBlue2 = (int) (nBlue3 * rBlue + 0.5);
        nRed2 = Math.max(Math.min(nRed2, 255), 0);
        nGreen2 = Math.max(Math.min(nGreen2, 255), 0);
        nBlue2 = Math.max(Math.min(nBlue2, 255), 0);

        int niPixNew = Color.argb(nAlpha, nRed2, nGreen2, nBlue2);  // (alph,red,green,blue) built color Argb component values
        // Invert, grey scale and gamma are applied in this order. Each rebuilds niPixNew from the
        // current nRed2/nGreen2/nBlue2, so grey is taken from the inverted values and gamma from
        // the grey ones.
        if( m_bInvertRGB )
        { nRed2 = 255 - nRed2;
          nGreen2 = 255 - nGreen2;
          nBlue2 = 255 - nBlue2;
          niPixNew = Color.argb(nAlpha, nRed2, nGreen2, nBlue2);
        }
        if( m_bGreyScale )    // RENDE GRIGIA L'IMMAGINE
        { nRed2 = (int)(0.299 * nRed2 + 0.587 * nGreen2 + 0.114 * nBlue2);
          nRed2 = Math.max(Math.min(nRed2, 255), 0);
          nGreen2 = nRed2;
          nBlue2 = nRed2;
          niPixNew = Color.argb(nAlpha, nRed2, nGreen2, nBlue2);
        }

        if( m_nGamma == 2 )         // APPLICA GAMMA: QUADRATO
        { int nGammaR = (int)(nRed2 * nRed2 / 255.0);
          int nGammaG = (int)(nGreen2 * nGreen2 / 255.0);
          int nGammaB = (int)(nBlue2 * nBlue2 / 255.0);
          niPixNew = Color.argb(nAlpha, nGammaR, nGammaG, nGammaB );
        }
        else if( m_nGamma == 1 )    // APPLICA GAMMA: RADICE QUADRATA
        { int nGammaR = (int)(Math.sqrt(nRed2) * 15.96 );
          int nGammaG = (int)(Math.sqrt(nGreen2) * 15.96 );
          int nGammaB = (int)(Math.sqrt(nBlue2) * 15.96 );
          niPixNew = Color.argb(nAlpha, nGammaR, nGammaG, nGammaB );
        }

        m_anPix[niPos] = niPixNew;
      }
    }
    // The corrected pixels go to m_BmpRgba while m_BMP stays untouched. Every pass restarts from
    // the original, so settings never accumulate.
    m_BmpRgba.setPixels( m_anPix, 0, nBW, 0,0, nBW, nBH );
  }


  public static boolean saveBitmap( Bitmap i_Bmp, String i_sSavePath )  // SALVA BMP IN JPEG
  {
    if( i_Bmp == null )
      return false;
    File obFileSave = new File( i_sSavePath );    // file BMP CORRETTA DA SALVARE SU Dir.
    try
    { int nBmW = i_Bmp.getWidth();
      int nBmH = i_Bmp.getHeight();
      FileOutputStream fos = new FileOutputStream(obFileSave);
      // JPEG at quality 100, which stores no alpha. Any exception is logged and gives false.
      i_Bmp.compress( Bitmap.CompressFormat.JPEG, 100, fos);
      fos.flush();
      fos.close();
    }
    catch( Exception ex )
    { Log.e(m_sLog, "501: Cannot save Bitmap "+i_sSavePath+", Ex="+ex.getMessage());
      return false;
    }
    return true;
  }


  public void saveImage( String i_sImagePath )  /* SALVA BMP INTERA CORRETTA       */
  { File obFileSave = new File( i_sImagePath ); /* file BMP CORRETTA DA SALVARE SU Dir.  */
    if (m_BmpRgba != null)
    { Bitmap bmpRot = rotateBitmap(m_BmpRgba, m_rRotAngle);
      boolean bSave = saveBitmap( bmpRot, i_sImagePath );
      if( bSave )
        invalidateSelf();
    }
  }

  public void setGreyScale(boolean i_bGrey)         // SELEZIONA/DESELEZIONA GREY SCALE
  { m_bGreyScale = i_bGrey;
    invalidateSelf();
  }

  public void setInvertRGB(boolean i_bVal)         // SELEZIONA/DESELEZIONA INVERSIONE RGB
  { m_bInvertRGB = i_bVal;
    invalidateSelf();
  }

  public void setExpandRGB(boolean i_bVal)         // SELEZIONA/DESELEZIONA ESPANSIONE RGB
  { m_bExpandRGB = i_bVal;
    invalidateSelf();
  }

  public void setGamma( int i_nVal )         // SELEZIONA GAMMA (0-2)
  { m_nGamma = Math.min( Math.max(i_nVal,0),2);
    invalidateSelf();
  }


  public void setCorrectionRGB( int i_nRgbType )    // SELEZIONA TIPO CORREZIONE RGB
  { m_nRgbType = Math.min( Math.max(i_nRgbType,0),3);    // SELEZIONA CORREZIONE RGB (0-3)
    invalidateSelf();
  }

  public void resetParams()   // AZZERA I PARAM.DI CORREZIONE
  { m_nBright = 50; 	m_nContrast = 50;    // Livelli di Brightness/Contrast normali = 50
    m_nRed = 50;  m_nGreen = 50;  m_nBlue = 50;  // Livelli di correzione RGB normali = 50
    m_nGamma=0;         // GAMMA, 0-no
    m_bGreyScale=false; // SCALA DI GRIGI
    m_bInvertRGB=false; // INVERT.RGB
    m_bExpandRGB=false; // ESPANDI MASSIMO RANGE
    m_rRotAngle = 0.f;  // RIPORTA ROTAZ. BITMAP A 0 GRADI
    invalidateSelf();     // RIDISEGNA LA DRAWABLE
  }


  public Bitmap rotateBitmap( Bitmap i_BmpSour, float i_rAngle )   // ROTATE A BITMAP AN ANGLE IN GRADI
  { if (i_BmpSour == null)
      return null;
    Matrix obMatr = new Matrix();
    obMatr.postRotate(i_rAngle);

    int nBW = i_BmpSour.getWidth();
    int nBH = i_BmpSour.getHeight();
    return Bitmap.createBitmap(i_BmpSour, 0, 0, nBW, nBH, obMatr, true);
  }

  public void setRotAngle(float i_rGrad) // ROTATE IMAGE OF AN ANGLE IN GRADI
  { float rAng = i_rGrad;
    // One turn is removed once, then the result is clamped: 400 -> 40, -400 -> -40, 800 -> 440 ->
    // 360.
    if (i_rGrad > 360.f)
      rAng = i_rGrad - 360.f;
    else if (i_rGrad < -360.f)
      rAng = i_rGrad + 360.f;

    m_rRotAngle = Math.max(Math.min(rAng, 360.f), -360.f);
    invalidateSelf();
  }

  public void setBmpColorPercents( int i_nRed, int i_nGreen, int i_nBlue )  // SET ADJM PARAMETRI BMP
  { m_nRed = i_nRed;  m_nGreen = i_nGreen;  m_nBlue = i_nBlue;
    // The correction is run now, but nothing is invalidated. The next draw recomputes it anyway.
    setBmpCorrection();
  }

  public void addBitmapAsRed( Bitmap i_BmpAdd, int i_nBaseLeft, int i_nBaseTop, int i_nRedLevel )  // ADD A NEW BITMAP ON BASE BITMAP
  { if( m_BMP == null || m_BmpRgba == null )
      return;

    m_nBmpW = m_BMP.getWidth();
    m_nBmpH = m_BMP.getHeight();
    // Pixels are read from the original m_BMP and written to m_BmpRgba, so the next draw's
    // correction pass overwrites the overlay.
    int nWadd = i_BmpAdd.getWidth();
    int nHadd = i_BmpAdd.getHeight();
    int nWset = Math.min( m_nBmpW, i_nBaseLeft + nWadd );
    int nHset = Math.min( m_nBmpH, i_nBaseTop + nHadd );

    int nMaxBufBase = m_nBmpW * m_nBmpH;  // GET COLOR-PIXELS of BASE-BMP
    int[] anPixBase = new int[ nMaxBufBase ];
    m_BMP.getPixels( anPixBase, 0, m_nBmpW, 0,0, m_nBmpW, m_nBmpH);

    int nMaxBufAdd = nWadd * nHadd;   // GET COLOR-PIXELS of ADDING BMPS
    int[] anPixAdd = new int[ nMaxBufAdd ];
    i_BmpAdd.getPixels( anPixAdd, 0, nWadd, 0,0, nWadd, nHadd);

    int nColorBase=0, nColorAdd=0, nColor2=0, nAlpha0=0, nR0=0, nG0=0, nB0=0, nAlpha1=0, nR1=0, nG1=0, nB1=0, nGrey=0, nSetPx=0;

    for( int ny=i_nBaseTop; ny<nHset; ny++ )
    { for( int nx=i_nBaseLeft; nx<nWset; nx++ )
      { int niBase = m_nBmpW * ny + nx;
        // The base pixel (nx, ny) takes the added pixel shifted by (i_nBaseLeft, i_nBaseTop).
        int niAdd = (ny - i_nBaseTop) * nWadd + nx - i_nBaseLeft;
        nColorBase = anPixBase[niBase];
        nColorAdd = anPixAdd[niAdd];
        nAlpha0 = Color.alpha(nColorBase);
        nR0 = Color.red(nColorBase);
        nG0 = Color.green(nColorBase);
        nB0 = Color.blue(nColorBase);
        nAlpha1 = Color.alpha(nColorAdd);
        nR1 = Color.red(nColorAdd);
        nG1 = Color.green(nColorAdd);
        nB1 = Color.blue(nColorAdd);
        // Where the added pixel's grey reaches i_nRedLevel, the grey is added to the base red,
        // capped at 255, and green and blue are cleared. Base red 100 and grey 200 give pure red
        // 255. Alpha comes from the base pixel.
        nGrey = (int)(0.299 * nR1 + 0.587 * nG1 + 0.114 * nB1); // single gray color
        nGrey = Math.min(nGrey, 255);
        nGrey = Math.max(nGrey, 0);
        if( nGrey >= i_nRedLevel )
        { nR0 += nGrey;
          nR0 = Math.min(nR0, 255);
          nR0 = Math.max(nR0, 0);
          nG0 = nB0 = 0;
          nColor2 = Color.argb(nAlpha0, nR0, nG0, nB0);  // (alph,red,green,blue) built color Argb component values
          anPixBase[niBase] = nColor2;
          nSetPx++;
        }

      }
    }

    m_BmpRgba.setPixels( anPixBase, 0, m_nBmpW, 0,0, m_nBmpW, m_nBmpH );
  }


  public Bitmap cutBitmapHeight( int i_nSaveH )  // CUT BITMAP IF SAVE H  < THEN BH
  { if( m_BMP == null || m_BmpRgba == null || i_nSaveH < 1 )
      return null;
    m_nBmpW = m_BMP.getWidth();
    m_nBmpH = m_BMP.getHeight();
    // Keeps the top rows of the uncorrected m_BMP, and a height above the bitmap's is capped. The
    // cut replaces m_BMP and m_nBmpH too, so the next correction pass and draw match m_BmpRgba.
    int nNewH = Math.min(m_nBmpH, i_nSaveH ); // take the Less data
    m_BMP = Bitmap.createBitmap(m_BMP, 0, 0, m_nBmpW, nNewH); // crea la nuova bitmap
    m_nBmpH = nNewH;
    m_BmpRgba = m_BMP.copy( Bitmap.Config.ARGB_8888, true );
    return m_BmpRgba;
  }


  public Bitmap cutBitmapHeight2( Bitmap i_Bmp, int i_nCutBottomH, int i_nCutTopH )  // CUT TOP AND BOTTOM OF BITMAP
  { if( i_Bmp == null )
      return null;
    int nBmpW = i_Bmp.getWidth();
    int nBmpH = i_Bmp.getHeight();
    int nNewH = nBmpH - i_nCutBottomH - i_nCutTopH;
    // If the cuts leave no rows, 20 rows from i_nCutTopH are taken. createBitmap throws when that
    // region does not fit in i_Bmp.
    if( nNewH < 1 )
      nNewH = 20;
    return Bitmap.createBitmap( i_Bmp, 0, i_nCutTopH, nBmpW, nNewH ); // crea la nuova bitmap
  }


  public Bitmap resizeBitmap( int i_nW, int i_nH, boolean i_bFilter )  // RESIZE BITMAP TO A SMALLER/BIGGER SIZE, KEEP ASPECT RATIO IF H < 1
  { if( m_BMP == null || i_nW < 1 )
      return null;

    int nW = i_nW, nH = i_nH;
    m_nBmpW = m_BMP.getWidth();
    m_nBmpH = m_BMP.getHeight();
    // A height below 1 keeps the aspect ratio: 4000x3000 at width 320 gives 240.
    if (nH < 1 )
    { float rHW = (float) m_nBmpH / (float) m_nBmpW;
      nH = (int) (nW * rHW + 0.5f);
    }
    Log.d(m_sLog, "731: Bmp Size W="+m_nBmpW+", H="+m_nBmpH+", Icom iW="+nW+", iH="+nH);

    // The result is scaled from the uncorrected m_BMP and replaces m_BMP, its size and m_BmpRgba,
    // so the next correction pass and draw match m_BmpRgba.
    m_BMP = Bitmap.createScaledBitmap( m_BMP, nW, nH, i_bFilter);
    m_nBmpW = nW;  m_nBmpH = nH;
    m_BmpRgba = m_BMP.copy( Bitmap.Config.ARGB_8888, true );
    return m_BmpRgba;
  }


  public Bitmap resizeBitmap2( Bitmap i_Bmp, int i_nW, int i_nH, boolean i_bFilter )  // RESIZE BITMAP TO A SMALLER/BIGGER SIZE, KEEP ASPECT RATIO IF H < 1
  { if( i_Bmp == null || i_nW < 1 )
      return null;

    int nW = i_nW, nH = i_nH;
    int nBmpW = i_Bmp.getWidth();
    int nBmpH = i_Bmp.getHeight();
    // Same height rule as resizeBitmap, but no field is changed.
    if (nH < 1 )
    { float rHW = (float) nBmpH / (float) nBmpW;
      nH = (int) (nW * rHW + 0.5f);
    }

    return Bitmap.createScaledBitmap( i_Bmp, nW, nH, i_bFilter);
  }


  public void setManualCorrection( boolean i_bON )   // ATTIVA/DISCONNETTI LE CORREZIONI MANUAL ALL'IMG
  { m_bManualCorrection =i_bON;
  }

  /**
   * Same pipeline as setBmpCorrection, but brightness, contrast and colour gains all come per
   * channel from m_ImgParam. m_nBright, m_nContrast, m_nRed, m_nGreen, m_nBlue and m_nRgbType are
   * not read here.
   */
  public void makeAutoCorrection()     // CORREZIONE AUTOMATICA CON I PARAMETRI DI m_ImgParam
  {
    if( m_BMP == null || m_BmpRgba == null )
      return;

    int nBW = m_BMP.getWidth();    // dimensioni della bmp
    int nBH = m_BMP.getHeight();
    int nMaxBuf = nBW * nBH;
    if (m_anPix == null || m_nMaxBuf < nMaxBuf)
    { m_nMaxBuf = nBW * nBH;
      m_anPix = new int[m_nMaxBuf];
    }

    // luminosita': livello [0..99] --> fattore moltiplicativo 0.0175*l+0.25
    // contrasto:   livello [0..99] --> [-0.9..0.9] --> tangente di (c+1)*PI/4
    double rBrightR=0, rBrightG=0, rBrightB=0, rContrR=0, rContrG=0, rContrB=0;
    double rTangR=0, rTangG=0, rTangB=0;
    rBrightR = (0.0175 * m_ImgParam.m_nBrightR + 0.25);
    rBrightG = (0.0175 * m_ImgParam.m_nBrightG + 0.25);
    rBrightB = (0.0175 * m_ImgParam.m_nBrightB + 0.25);
    rContrR = (0.018 * m_ImgParam.m_nContrastR - 0.9); // -0.9..0.9
    rContrG = (0.018 * m_ImgParam.m_nContrastG - 0.9); // -0.9..0.9
    rContrB = (0.018 * m_ImgParam.m_nContrastB - 0.9); // -0.9..0.9
    rContrR = Math.min(Math.max(rContrR, -0.9), 0.9); // Clip [-0.9..0.9]
    rContrG = Math.min(Math.max(rContrG, -0.9), 0.9);
    rContrB = Math.min(Math.max(rContrB, -0.9), 0.9);
    double rPI4 = Math.PI / 4.d;
    rTangR = Math.tan((rContrR + 1.0) * rPI4);  // CALCOLA LA TANGENTE DA CONTRASTO
    rTangG = Math.tan((rContrG + 1.0) * rPI4);  // CALCOLA LA TANGENTE DA CONTRASTO
    rTangB = Math.tan((rContrB + 1.0) * rPI4);  // CALCUL.TANGENTE DA CONTRASTO
    double rRed = (0.02 * m_ImgParam.m_nImgRed);
    double rGreen = (0.02 * m_ImgParam.m_nImgGreen);
    double rBlue = (0.02 * m_ImgParam.m_nImgBlue);

    m_BMP.getPixels(m_anPix, 0, nBW, 0, 0, nBW, nBH);
    int nMaxRGB = 255;
    double rMult = 1.d;

    if( m_bExpandRGB )   /* ESPANDI GAMME RGB, MAX RANGE IN 0-255 */
    { getMaxRangeRGB();
      int nRgbRange = m_nMaxRGB - m_nMinRGB;
      if( nRgbRange > 16 )
        rMult = 255.0 / nRgbRange;
    }
    for (int nw = 0; nw < nBW; nw++)   // ANALIZZA PIXEL PER PIXEL LA BITMAP ORIGINALE
    { for (int nh = 0; nh < nBH; nh++)
      { int niPos = nh * nBW + nw;
        int niPix = m_anPix[niPos];
        int nAlpha = Color.alpha(niPix);

        int nRed0 = Color.red(niPix);
        int nGreen0 = Color.green(niPix);
        int nBlue0 = Color.blue(niPix);

        int nRedExp = (int)(nRed0 * rMult + 0.5);
        int nGreenExp = (int)(nGreen0 * rMult + 0.5);
        int nBlueExp = (int)(nBlue0 * rMult + 0.5);

        int nRed = (int) (nRedExp * rBrightR);
        nRed = Math.min(nRed, nMaxRGB);
        nRed = Math.max(nRed, 0);
        int nGreen = (int) (nGreenExp * rBrightG);
        nGreen = Math.min(nGreen, nMaxRGB);
        nGreen = Math.max(nGreen, 0);
        int nBlue = (int) (nBlueExp * rBrightB);
        nBlue = Math.min(nBlue, nMaxRGB);
        nBlue = Math.max(nBlue, 0);

        double rRed3 = (nRed / 255.0 - 0.5) * rTangR + 0.5;          // 0 fino a 1.0
        double rGreen3 = (nGreen / 255.0 - 0.5) * rTangG + 0.5;    // 0 fino a 1.0
        double rBlue3 = (nBlue / 255.0 - 0.5) * rTangB + 0.5;          // 0 fino a 1.0
        int nRed3 = (int) Math.max(Math.min(rRed3 * nMaxRGB, nMaxRGB), 0.0);
        int nGreen3 = (int) Math.max(Math.min(rGreen3 * nMaxRGB, nMaxRGB), 0.0);
        int nBlue3 = (int) Math.max(Math.min(rBlue3 * nMaxRGB, nMaxRGB), 0.0);

        int nRed2 = (int) (nRed3 * rRed + 0.5);     // correzione colori RGB
        int nGreen2 = (int) (nGreen3 * rGreen + 0.5);
        int nBlue2 = (int) (nBlue3 * rBlue + 0.5);
        nRed2 = Math.max(Math.min(nRed2, nMaxRGB), 0);
        nGreen2 = Math.max(Math.min(nGreen2, nMaxRGB), 0);
        nBlue2 = Math.max(Math.min(nBlue2, nMaxRGB), 0);

        int niPixNew = Color.argb(nAlpha, nRed2, nGreen2, nBlue2);  // (alph,red,green,blue) built color Argb component values
        if( m_bInvertRGB )
        { nRed2 = nMaxRGB - nRed2;
          nGreen2 = nMaxRGB - nGreen2;
          nBlue2 = nMaxRGB - nBlue2;
          niPixNew = Color.argb(nAlpha, nRed2, nGreen2, nBlue2);  // (alph,red,green,blue) built color Argb component values
		}
        if( m_bGreyScale )    // RENDE GRIGIA L'IMMAGINE
        {
          nRed2 = (int)(0.299 * nRed2 + 0.587 * nGreen2 + 0.114 * nBlue2);
          nRed2 = Math.min(nRed2, 255);
          nRed2 = Math.max(nRed2, 0);
          nGreen2 = nRed2;
          nBlue2 = nRed2;
          niPixNew = Color.argb(nAlpha, nRed2, nGreen2, nBlue2);
        }

        if( m_nGamma == 2 )         // APPLICA GAMMA: QUADRATO
        { int nGammaR = (int)(nRed2 * nRed2 / 255.0);
          int nGammaG = (int)(nGreen2 * nGreen2 / 255.0);
          int nGammaB = (int)(nBlue2 * nBlue2 / 255.0);
          niPixNew = Color.argb(nAlpha, nGammaR, nGammaG, nGammaB );
        }
        else if( m_nGamma == 1 )    // APPLICA GAMMA: RADICE QUADRATA
        { int nGammaR = (int)(Math.sqrt(nRed2) * 15.96 );
          int nGammaG = (int)(Math.sqrt(nGreen2) * 15.96 );
          int nGammaB = (int)(Math.sqrt(nBlue2) * 15.96 );
          niPixNew = Color.argb(nAlpha, nGammaR, nGammaG, nGammaB );
        }

        m_anPix[niPos] = niPixNew;
      }
    }
    m_BmpRgba.setPixels( m_anPix, 0, nBW, 0,0, nBW, nBH );
  }
}
