/*
 * Shows the main gallery screen: a grid where serial folders appear as icon tiles, followed by
 * single images that the background ThrLoadGallery thread loads. onCreate builds the helpers and
 * the shared VitGridAdapter. onStart, the sort button and deletion of selected items each clear
 * that adapter and refill it by calling loadOneFileInEachDir and then startUploadGallery, in that
 * order. Tapping a tile opens MainGalleryGem for a folder or MainResult for an image, unless
 * select mode is on, in which case the tap selects the item for delete or share. m_bSortUp and
 * m_bSelectMode are the state the handlers share.
 */
package com.example.diatrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.example.ogivitlib3.OgiAppUtils;
import com.example.ogivitlib3.OgiFileUtils;
import com.example.ogivitlib3.OgiStoreParams;
import com.example.ogivitlib3.VitFileSerial;
import com.example.ogivitlib3.VitGridAdapter;
import com.example.ogivitlib3.VitGridItem;

import java.io.File;
import java.util.ArrayList;

public class MainGallery extends AppCompatActivity
{
    // -----------------------------------------------------------------
    // ---                   Variables                               ---
    // -----------------------------------------------------------------

    String  m_sLog = "VLG-MainGallery";

    OgiAppUtils        m_AU          = null;
    OgiFileUtils       m_FU          = null;
    /**
     * Serial-folder access: supplies the folder icon paths for the grid and removes all serial
     * folders when the whole gallery is cleaned.
     */
    VitFileSerial      m_VFS         = null;
    VitGridAdapter     m_GridAdapt   = null;
    OgiStoreParams     m_Params      = null;
    /**
     * Background loader, built in onCreate with this activity, the progress bar and the adapter it
     * fills; startUploadGallery hands it the sorted file list.
     */
    ThrLoadGallery     m_ThrGal      = null;

    // Interface controls
    GridView           m_GridVW      = null;
    ImageButton        m_BtnSort     = null;
    ImageButton        m_BtnDelete   = null;
    TextView           m_TextAppName = null;
    TextView           m_TextViewSelect = null;
    LinearLayout       m_BoxHelp     = null;
    ProgressBar        m_BarLoad     = null;

    // Program variables

    String             m_sAppName    = "APP";
    /**
     * Filled from m_FU in onCreate; it is the base folder for loading, deleting and sharing,
     * joined to a file name with "/".
     */
    String             m_sDataDir    = "";
    /**
     * ID of the last tapped image, passed to MainResult as an intent extra.
     */
    String             m_sItemID     = "ID";
    float              m_rRotGrad    = 180;
    int                m_niDoubleClick = 0;
    /**
     * Position of the last tapped cell; deleteSelectedItems resets it to 0 because positions shift
     * once items are removed.
     */
    int                m_niGridPos     = 0;

    /**
     * When true, taps select items and the delete button is visible; it is copied into the
     * adapter's m_bUseSelection on every toggle.
     */
    boolean            m_bSelectMode = false;
    /**
     * Starts false; each press of the sort button flips it, and it sets the direction for both the
     * folder icons and the image files.
     */
    boolean            m_bSortUp     = false;
    boolean            m_bShowHelp   = false;


    // -----------------------------------------------------------------
    // ---                 Main Functions                            ---
    // -----------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Android requires window features to be requested before setContentView, so this call
        // must stay ahead of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                  WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main_gallery);

        // Resource name as a placeholder; onStart replaces it with the user's name from m_Params.
        m_sAppName = this.getResources().getString(R.string.app_name);

        ActionBar actBar = getSupportActionBar();
        actBar.hide();

        m_TextAppName    = findViewById(R.id.textAppNameGal);
        m_TextViewSelect = findViewById(R.id.textViewSelect);
        m_BoxHelp        = findViewById(R.id.boxHelp);

        m_BtnSort      = findViewById(R.id.imgBtnOrderAZ);
        m_BtnDelete    = findViewById(R.id.imgBtnDelete);
        m_GridVW       = findViewById(R.id.gridGallery);
        m_BarLoad      = findViewById(R.id.barLoadData);

        m_AU = new OgiAppUtils(this);
        m_AU.requestPermissions();
        m_AU.getDisplaySize();

        m_Params = new OgiStoreParams(this);
        m_Params.getOrCreateDataDir();
        // User parameters are loaded here so onStart can read the app name and orientation and the
        // adapter setup can read the rotation angle.
        m_Params.loadUserParams();

        m_FU = new OgiFileUtils(this);
        m_FU.getOrCreateDataDir();
        m_sDataDir = m_FU.getDataDir();

        m_VFS = new VitFileSerial(this);
        m_VFS.openMainDataDir();

        // Create grid adapter
        VitGridItem.m_rRotGrad = m_Params.getImageAngleGrad();
        // The angle was just written to a static VitGridItem field, so the value is shared by
        // every VitGridItem, including those MainGalleryGem creates after setting the same field.
        m_GridAdapt = new VitGridAdapter(this);

        m_GridAdapt.setDisplaySize(OgiAppUtils.m_nWinW, OgiAppUtils.m_nWinH);
        m_GridAdapt.setBitmapParams(200, 1);
        m_GridAdapt.m_nLabelType = VitGridAdapter.GA_ITEM_DATE;
        m_GridAdapt.m_nPadding   = 15;
        // m_sDataDir must already have been read from m_FU at this point, because setAdapter
        // receives it along with the adapter.
        m_ThrGal = new ThrLoadGallery(this);
        m_ThrGal.setGallery(this, m_BarLoad);
        m_ThrGal.setAdapter(m_GridAdapt, m_sDataDir);

        // The load bar and the delete button start hidden; the delete button is shown again only
        // in select mode.
        m_BarLoad.setVisibility(View.INVISIBLE);
        m_BtnDelete.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // The user's name is read again on every start, so a name changed in settings shows when
        // the user comes back.
        String sAppName = m_Params.getAppNameOfUser();
        m_TextAppName.setText(sAppName);
        m_sAppName = sAppName;
        m_GridVW.setAdapter(m_GridAdapt);

        // Orientation is applied on each start, so a reverse-portrait choice made in settings
        // takes effect on return.
        if(m_Params.isReversePortraitScreen())
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        m_BoxHelp.setVisibility(View.INVISIBLE);
        // onStart runs on every return to this screen, so the adapter is cleared first and the
        // grid is rebuilt from an empty list.
        m_GridAdapt.clearAdapter();

        // Folder icons are added on this thread before the image list goes to the background
        // loader, so the folder tiles are already in the adapter when the loader starts.
        loadOneFileInEachDir();
        startUploadGallery();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    public void returnToMain()
    {
        // CLEAR_TOP finishes any activities above an existing MainActivity in the task, and
        // EXCLUDE_FROM_RECENTS keeps the started task out of the recent-apps list.
        Intent obIntentMain = new Intent(this, MainActivity.class);
        obIntentMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        obIntentMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        obIntentMain.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(obIntentMain);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    // -----------------------------------------------------------------
    // ---                 Interface Actions                         ---
    // -----------------------------------------------------------------

    public void onClickToMain(View i_VW)
    {
        Intent obIntentMain = new Intent(this, MainActivity.class);
        startActivity(obIntentMain);
    }

    public void onClickToResult(View i_VW)
    {
    }

    public void onClickToSettings(View i_VW)
    {
        Intent obIntentSet = new Intent(this, MainSettings.class);
        startActivity(obIntentSet);
    }

    public void onClickSortOrder(View i_VW)
    {
        // Flips the direction, for example from false to true, after which sortImages shows the
        // sort_up icon; the grid is then cleared and refilled in the new order.
        m_bSortUp ^= true;
        sortImages(m_bSortUp);
        m_GridAdapt.clearAdapter();
        loadOneFileInEachDir();
        startUploadGallery();
    }

    public void onClickSelectOrView(View i_VW)
    {
        // Toggles the mode, shows "Select" or "View" to match it, and keeps the adapter's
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
        // Selected items can only be deleted in select mode; otherwise the tap does nothing.
        if(m_bSelectMode == false)
            return;

        dlgCleanGallery(false);
    }

    public void onClickCleanALL(View i_VW)
    {
        dlgCleanGallery(true);
    }

    // Share and send selected images using smartphone options
    public void onClickShareImages(View i_VW)
    {
        shareImages();
    }

    // -----------------------------------------------------------------
    // ---                  Gallery support                          ---
    // -----------------------------------------------------------------

    public void initGrid()
    {
        // Reads the files that carry the filtered-item suffix, sorts them by ID in the current
        // direction and loads the whole list into the adapter in one call; if no file is found it
        // returns early and leaves the grid as it was.
        String sRedSuff = m_FU.getSerialSuffix(OgiFileUtils.ITEM_FILTERED);
        m_FU.readListSerialFilesBySuffix(sRedSuff, true, true);

        int nFiles = m_FU.m_listFileNames.size();
        if(nFiles < 1)
            return;

        m_FU.sortFilesListByID(m_bSortUp);

        m_GridAdapt.loadDataByList(m_sDataDir, m_FU.m_listFileNames);
        // A non-empty file list can still produce no loadable items, so the item count is checked
        // again after loading.
        if(m_GridAdapt.getCount() < 1)
        {
            m_AU.showToast("No images in the Gallery", true);
            return;
        }

        m_GridVW.setAdapter(m_GridAdapt);
        setGridListener();
    }

    // Set gridView listener: open the tapped item or select it in select mode
    public void setGridListener()
    {
        // A GridView holds a single item-click listener, so each call only replaces the previous
        // one, and calling this again after every rebuild is harmless.
        m_GridVW.setOnItemClickListener( new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> i_Adap, View i_VW,
                                    int i_niPos, long i_mID)
            {
                // The position is saved before either branch, so viewing and selecting both update
                // it.
                m_niGridPos = i_niPos;
                if(m_bSelectMode == false)
                    sendIdToResult(i_niPos);
                else
                    m_GridAdapt.selectItem(i_niPos);
            }
        });
    }

    // User pressed grid item
    public void sendIdToResult(int i_niPos)
    {
        VitGridItem obItem = m_GridAdapt.getItem(i_niPos);
        m_sItemID = obItem.m_sID;

        String sType = obItem.m_sType;
        // Folder tiles have VitFileSerial.m_sDirPrefix as their type, because loadOneFileInEachDir
        // adds them that way. The match ignores case and sends the folder path to MainGalleryGem
        // instead of opening a result.
        if(sType.equalsIgnoreCase(VitFileSerial.m_sDirPrefix) == true)
        {
            String sDataPath = obItem.m_sDirPath;
            sendIdToSerialGallery(sDataPath);
            return;
        }

        // An item with an empty ID opens nothing.
        if("".equals(m_sItemID))
            return;

        Intent intentRes = new Intent(this, MainResult.class);
        intentRes.putExtra(OgiAppUtils.m_sEXTRA_MSG_IMAGE_ID, m_sItemID);

        startActivity(intentRes);
    }

    // Open the chosen Serial folder in its own gallery
    public void sendIdToSerialGallery(String i_sSerialPath)
    {
        Intent obIntentGalSer = new Intent(this, MainGalleryGem.class);
        // MainGalleryGem.receiveSerialDir reads the path back under this same extra key.
        obIntentGalSer.putExtra(OgiAppUtils.m_sEXTRA_SERIAL_IMAGES_DIR, i_sSerialPath);
        startActivity(obIntentGalSer);
    }

    // -----------------------------------------------------------------
    // ---                Sort and delete functions                  ---
    // -----------------------------------------------------------------

    public void sortImages(boolean i_bAZ)
    {
        // Keeps the activity's direction and the adapter's m_bOrderAZ equal; only the button icon
        // changes here, and the caller rebuilds the grid.
        m_bSortUp = i_bAZ;
        m_GridAdapt.m_bOrderAZ = i_bAZ;
        if(m_bSortUp == true)
            m_BtnSort.setImageResource(R.drawable.sort_up);
        else
            m_BtnSort.setImageResource(R.drawable.sort_down);
    }

    public void dlgCleanGallery(boolean i_bALL)
    {
        // "Yes" runs the deletion, while "NO" only closes the dialog through m_dlgInter.
        AlertDialog.Builder m_Dialog = new AlertDialog.Builder(this);
        DialogInterface.OnClickListener m_dlgInter = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.cancel();
            }
        };
        m_Dialog.setTitle("Clean Gallery");
        if(i_bALL == true)
        {
            m_Dialog.setMessage("Delete ALL Images in the Gallery.\n Settings files will be stored");
        }
        else
        {
            m_Dialog.setMessage("Delete Selected Images in the Gallery");
        }
        // The dialog is not cancelable, so a back press or an outside tap cannot dismiss it and
        // the user must choose YES or NO.
        m_Dialog.setCancelable(false);
        m_Dialog.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                Log.e(m_sLog, "280: Remoce Images in Gallery");
                // i_bALL is captured by the listener. The whole-gallery path removes the serial
                // folders first and then the loose .jpg and report files; otherwise only the
                // selected items are deleted.
                if(i_bALL == true)
                {
                    m_VFS.removeAllSerialDirs();
                    removeAllFilesInGallery();
                }
                else
                    deleteSelectedItems();
            }
        });

        m_Dialog.setNegativeButton("NO", m_dlgInter);
        AlertDialog dlgUser = m_Dialog.create();
        if(dlgUser == null)
            return;

        dlgUser.show();
    }

    // Delete all images and their reports
    public void removeAllFilesInGallery()
    {
        // The .jpg names are left in m_FU.m_listFileNames and used by the first delete, and the
        // report names come back as a separate list. Only these two lists are deleted from
        // m_sDataDir.
        m_FU.readListFilesByExt(".jpg");
        ArrayList<String> listReportNames = m_FU.readListReportFiles();
        m_FU.deleteAllFilesByList(m_sDataDir, m_FU.m_listFileNames);
        m_FU.deleteAllFilesByList(m_sDataDir, listReportNames);

        // The adapter is cleared but not refilled, so the grid stays empty until the next start or
        // sort.
        m_GridAdapt.clearAdapter();
        m_AU.showToast("All Images removed", true);
    }

    public void deleteSelectedItems()
    {
        // Selected items are deleted through the adapter, and the grid is then rebuilt from disk
        // in the same order as onStart. The saved position is reset because the old positions no
        // longer match.
        m_GridAdapt.deleteAllSelectedItems();
        m_niGridPos = 0;

        m_FU.readListIconImages(true);

        m_GridAdapt.clearAdapter();
        loadOneFileInEachDir();
        startUploadGallery();
        setGridListener();
    }

    // Share selected images using Android capabilities
    public void shareImages()
    {
        // 1. Get selected files
        ArrayList<String> asImageNames = m_GridAdapt.getSelectedFileNames();
        // A null result is treated as no selection. An empty list continues, builds no URI and
        // stops after the toast.
        if(asImageNames == null)
        {
            m_AU.showToast("No Selected Images", true);
            return;
        }
        int nImages = asImageNames.size();

        ArrayList<Uri> arImageUri = new ArrayList<Uri>(10);
        for(int nf = 0; nf < nImages; nf++)
        {
            // 2. Get Uri Files
            String sImage = asImageNames.get(nf);

            // Names are relative to m_sDataDir; for example, "a.jpg" becomes m_sDataDir +
            // "/a.jpg".
            String sPathNi = m_sDataDir + "/" + sImage;
            File imageFile = new File(sPathNi);
            // FileProvider turns the file into a content URI that other apps can be granted access
            // to. The authority string must equal the provider authority declared in the manifest,
            // and the file must lie under that provider's configured paths, or the call fails.
            Uri fileUri = FileProvider.getUriForFile(this, "com.example.diatrue.provider", imageFile);

            arImageUri.add(fileUri);
        }
        int nFiles = arImageUri.size();

        m_AU.showToast("Share Image Files", true);
        if(nFiles < 1)
            return;

        // 3. Use the smartphone capabilities to share the files
        Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        // All URIs go in one EXTRA_STREAM list with ACTION_SEND_MULTIPLE, and the chooser lets the
        // user pick the target app.
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, arImageUri);
        shareIntent.setType("image/jpeg");
        startActivity(Intent.createChooser(shareIntent, "Share"));
   }


    // -----------------------------------------------------------------
    // ---            Gallery Reports on Main Gallery                ---
    // -----------------------------------------------------------------

    public void onClickToReportGallery(View i_VW)
    {
        Intent obIntentGalRep = new Intent(this, MainGalReports.class);
        startActivity(obIntentGalRep);
    }


    // -----------------------------------------------------------------
    // ---                Serial Gallery functions                   ---
    // -----------------------------------------------------------------

    // Load only the icon image of each Gallery Dir
    public void loadOneFileInEachDir()
    {
        // Reads the icon paths, sorts them by name in the current direction and adds each one as a
        // tile typed m_sDirPrefix, which is what sendIdToResult checks to open a folder. If no
        // icon is found it returns before setting the listener.
        m_VFS.getMainDataDir();
        m_VFS.readListOfIconPaths();
        int nIcons = m_VFS.m_listAllIconPaths.size();
        if(nIcons < 1)
            return;
        m_VFS.sortListByName(m_VFS.m_listAllIconPaths, m_bSortUp);

        for(int nd = 0; nd < nIcons; nd++)
        {
            String sIconPath = m_VFS.m_listAllIconPaths.get(nd);
            m_GridAdapt.addOneImage(sIconPath, VitFileSerial.m_sDirPrefix);
        }
        OgiAppUtils.waitPauseMsec(100);
        setGridListener();
    }

    // Reattach the adapter to the grid
    public void updateGrid()
    {
        // Setting the same adapter again makes the grid redraw from the adapter's current items,
        // and the click listener is set again along with it.
        m_GridVW.setAdapter(m_GridAdapt);
        setGridListener();
    }

    // Start Gallery uploading in separate thread
    public void startUploadGallery()
    {
        // The image names come back in m_FU.m_listFileNames and an empty list starts no thread.
        // Otherwise they are sorted by ID in the m_bSortUp direction and handed to m_ThrGal, which
        // loads them away from the UI thread.
        m_FU.readListIconImages(true);
        int nFiles = m_FU.m_listFileNames.size();
        if(nFiles < 1)
            return;
        m_FU.sortFilesListByID(m_bSortUp);

        OgiAppUtils.waitPauseMsec(100);
        m_ThrGal.startUploadData(m_FU.m_listFileNames);
    }

    // -----------------------------------------------------------------
    // ---                   Help support                            ---
    // -----------------------------------------------------------------

    public void onClickHelp(View i_VW)
    {
        // Each tap flips the help box between visible and invisible; onStart always hides it, but
        // m_bShowHelp keeps its value, so after a return the next tap may only hide a box that is
        // already hidden.
        m_bShowHelp ^= true;
        if(m_bShowHelp == true)
            m_BoxHelp.setVisibility(View.VISIBLE);
        else
            m_BoxHelp.setVisibility(View.INVISIBLE);
    }
}
