/*
 * Shows the images of one serial folder as a grid of thumbnails above a large zoomable view of the
 * chosen image. onStart reads the folder path that MainGallery put in the intent and fills the
 * grid with the folder's files, skipping its icon file. It then shows the item at position 0 and
 * applies the zoom and shift stored in the user parameters. Tapping a cell shows that image large,
 * or, in select mode, selects it. The grid and the large view are linked through m_GridAdapt,
 * m_ImgZoom and the static VitGridItem.m_rRotGrad.
 */
package com.example.diatrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.example.ogivitlib3.OgiAppUtils;
import com.example.ogivitlib3.OgiStoreParams;
import com.example.ogivitlib3.VitFileSerial;
import com.example.ogivitlib3.VitGridAdapter;
import com.example.ogivitlib3.VitGridItem;
import com.example.ogivitlib3.VitImageZoom;

public class MainGalleryGem extends AppCompatActivity
{
    // -----------------------------------------------------------------
    // ---                   Variables                               ---
    // -----------------------------------------------------------------

    String  m_sLog = "VLG-GalSerial";

    OgiAppUtils        m_AU           = null;
    OgiStoreParams     m_Params       = null;
    VitFileSerial      m_VFS          = null;
    VitGridAdapter     m_GridAdapt    = null;
    VitImageZoom       m_ImgZoom      = null; // Zoom and shifts of gallery images

    TextView           m_TextAppName  = null;
    TextView           m_TextViewSelect = null;
    ImageButton        m_BtnDelete    = null;
    ImageView          m_ImageVW      = null;
    GridView           m_GridVW       = null;

    String             m_sAppName      = "APP";
    /**
     * Folder path taken from the intent; it stays empty when no extra was sent.
     */
    String             m_sSerialPath   = "";

    /**
     * Zoom limits handed to m_ImgZoom in onCreate, allowing 1x to 8x.
     */
    float               m_rZoomMin      = 1.0F;
    float               m_rZoomMax      = 8.0F;
    /**
     * The starting zoom and shifts are copied from the stored result-view settings on every start.
     */
    float               m_rInitZoom     = 1.0F;
    int                 m_nLeftShift    = 0;
    int                 m_nTopShift     = 0;

    int               m_niGridPos     = 0;
    boolean           m_bSortUp       = false;
    /**
     * When true, taps select cells instead of showing them; it is copied into the adapter's
     * m_bUseSelection.
     */
    boolean           m_bSelectMode   = false;

    // -----------------------------------------------------------------
    // ---                 Main Functions                            ---
    // -----------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Android requires window features to be requested before setContentView, so this call
        // must come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                  WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main_gallery_gem);

        m_sAppName = this.getResources().getString(R.string.app_name);

        ActionBar actBar = getSupportActionBar();
        actBar.hide();
        setTitle(m_sAppName + " - Jewellery Pos.");

        m_TextAppName    = findViewById(R.id.textAppNameGemView);
        m_TextViewSelect = findViewById(R.id.textViewSelect);
        m_BtnDelete      = findViewById(R.id.imgBtnDelete);
        m_ImageVW        = findViewById(R.id.imageGalView);
        m_GridVW         = findViewById(R.id.gridSerialGallery);

        m_AU = new OgiAppUtils(this);
        m_AU.requestPermissions();
        m_AU.getDisplaySize();

        m_VFS = new VitFileSerial(this);
        m_VFS.openMainDataDir();

        m_Params = new OgiStoreParams(this);
        m_Params.getOrCreateDataDir();
        m_Params.loadUserParams();

        // Create grid adapter
        VitGridItem.m_rRotGrad = m_Params.getImageAngleGrad();
        // The rotation angle goes into the static VitGridItem field before the adapter is built,
        // and showSelectedImage reads it again before rotating.
        m_GridAdapt = new VitGridAdapter(this);

        m_GridAdapt.setDisplaySize(OgiAppUtils.m_nWinW, OgiAppUtils.m_nWinH);
        m_GridAdapt.setBitmapParams(200, 1);
        m_GridAdapt.m_nLabelType = VitGridAdapter.GA_ITEM_DATE;
        m_GridAdapt.m_nPadding   = 20;

        // The zoom helper works on m_ImageVW, so that view must be found before the helper is
        // created.
        m_ImgZoom = new VitImageZoom(this, m_ImageVW);
        m_ImgZoom.setZoomRange(m_rZoomMin, m_rZoomMax);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        String sAppName = m_Params.getAppNameOfUser();
        m_TextAppName.setText(sAppName + " Jewellery");
        m_sAppName = sAppName;

        if(m_Params.isReversePortraitScreen())
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The adapter is set before showSelectedImage, because getItemAtPosition returns null when
        // the grid has no adapter.
        m_GridVW.setAdapter(m_GridAdapt);

        // Order matters here: the path must be read before initGrid uses it, and the grid must be
        // filled before item 0 is shown.
        receiveSerialDir();
        initGrid();
        showSelectedImage(0);
        // The delete button and the mode label are hidden on every start; select mode shows the
        // delete button again.
        m_BtnDelete.setVisibility(View.INVISIBLE);
        m_TextViewSelect.setVisibility(View.INVISIBLE);

        // The stored zoom state is applied after the first image has been placed in the view.
        m_rInitZoom  = m_Params.m_rResultZoom;
        m_nLeftShift = m_Params.m_nResultLeftShift;
        m_nTopShift  = m_Params.m_nResultTopShift;
        m_ImgZoom.setInitPos(m_rInitZoom, m_nLeftShift, m_nTopShift);
    }

    // -----------------------------------------------------------------
    // ---                 Interface Actions                         ---
    // -----------------------------------------------------------------

    // Get Serial dir from MainGallery
    public void receiveSerialDir()
    {
        Intent intentItem = getIntent();
        // A missing extra gives null, which is replaced with an empty path.
        m_sSerialPath = intentItem.getStringExtra(OgiAppUtils.m_sEXTRA_SERIAL_IMAGES_DIR);
        if(m_sSerialPath == null)
            m_sSerialPath = "";
    }

    public void onClickMainCamera(View i_VW)
    {
        Intent obIntentMain = new Intent(this, MainActivity.class);
        startActivity(obIntentMain);
    }

    public void onClickGallery(View i_VW)
    {
        Intent obIntentGal = new Intent(this, MainGallery.class);
        startActivity(obIntentGal);
    }

    public void onClickSettings(View i_VW)
    {
        Intent obIntentSet = new Intent(this, MainSettings.class);
        startActivity(obIntentSet);
    }

    public void onClickSortOrder(View i_VW)
    {
        m_bSortUp ^= true;
    }

    public void onClickSelectOrView(View i_VW)
    {
        // Toggles the mode, sets the label and the delete button to match, and keeps the adapter's
        // m_bUseSelection equal to m_bSelectMode.
        m_bSelectMode ^= true;
        if(m_bSelectMode == true)
        {
            m_TextViewSelect.setText("Select");
            m_BtnDelete.setVisibility(View.VISIBLE);
        }
        else
        {
            m_TextViewSelect.setText("View");
            m_BtnDelete.setVisibility(View.INVISIBLE);
        }
        m_GridAdapt.m_bUseSelection = m_bSelectMode;
    }

    public void onClickDeleteSelected(View i_VW)
    {
    }

    // -----------------------------------------------------------------
    // ---                  Gallery support                          ---
    // -----------------------------------------------------------------

    // Set gridView listener: show the tapped image or select it in select mode
    public void setGridListener()
    {
        m_GridVW.setOnItemClickListener( new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> i_Adap, View i_VW,
                                    int i_niPos, long i_mID)
            {
                // The position is saved before either branch; in view mode the tapped image is
                // shown large.
                m_niGridPos = i_niPos;
                if(m_bSelectMode == false)
                    showSelectedImage(m_niGridPos);
                else
                    m_GridAdapt.selectItem(i_niPos);
            }
        });
    }

    // Load files from Serial folder to grid adapter
    public void initGrid()
    {
        // Reads the folder's file names into m_VFS.m_listFileNames and sorts them by name with
        // true. An empty folder returns before the adapter is cleared, so any earlier items stay
        // in the grid.
        m_VFS.readListFiles(m_sSerialPath);
        int nFiles = m_VFS.m_listFileNames.size();
        if(nFiles < 1)
            return;
        m_VFS.sortFilesListByName(true);

        // initGrid runs on every onStart, so items and names are both cleared here; clearing only
        // the names added every image again on each return to this screen.
        m_GridAdapt.clearAdapter();
        String sFileIcon = m_VFS.getFileIconName();
        for(int nf = 0; nf < nFiles; nf++)
        {
            String sFileName = m_VFS.m_listFileNames.get(nf);
            // The folder's icon file is compared ignoring case and skipped, so it never becomes a
            // grid cell.
            boolean bIcon = sFileName.equalsIgnoreCase(sFileIcon);
            if(bIcon == true)
                continue;
            String sFilePath = m_sSerialPath + "/" + sFileName;
            // Each file is added by its full path, m_sSerialPath + "/" + name, and its name goes
            // to m_ListNames only when addOneImage returns true.
            boolean bLoad = m_GridAdapt.addOneImage(sFilePath, VitFileSerial.m_sDirPrefix);
            if(bLoad == true)
                m_GridAdapt.m_ListNames.add(sFileName);
        }

        // A folder whose files all fail to load, or hold only the icon, shows a toast and sets no
        // listener.
        if(m_GridAdapt.getCount() < 1)
        {
            m_AU.showToast("No images in the Gallery", true);
            return;
        }

        m_GridVW.setAdapter(m_GridAdapt);
        setGridListener();
    }

    // Select and represent image in full size to display
    public void showSelectedImage(int i_niPos)
    {
        // getItemAtPosition returns null when there is no adapter or the position is negative;
        // otherwise it returns the adapter's item, which is cast to VitGridItem.
        Object obPos = m_GridVW.getItemAtPosition(i_niPos);
        if(obPos == null)
            return;
        VitGridItem obImage = (VitGridItem) obPos;
        if(obImage == null)
            return;

        // The angle is read again so the large image uses the current rotation setting.
        VitGridItem.m_rRotGrad = m_Params.getImageAngleGrad();
        Bitmap obBmpRot = obImage.getBitmapRotated();
        m_ImageVW.setImageBitmap(obBmpRot);
        // Records the shown position in the adapter and turns selection marking off, then
        // notifyDataSetInvalidated makes the grid redraw its cells.
        m_GridAdapt.m_niSelected = i_niPos;
        m_GridAdapt.m_bUseSelection = false;
        m_GridAdapt.notifyDataSetInvalidated();
    }


}
