/*
 * Shows report images in a grid and lets the user open, sort, select, delete or share them.
 * onCreate builds the helpers and the grid adapter, and onStart sets the title and orientation
 * before calling initReportsGrid. initReportsGrid reads the report names, collects each report's
 * filtered JPG files into m_FU.m_listFileNames, sorts them by ID and loads them into the adapter.
 * That file list and m_ListReportNames are then used by opening, deleting and sharing.
 * m_bSelectMode decides whether a grid tap opens a report or toggles its selection.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.example.ogivitlib3.OgiAppUtils;
import com.example.ogivitlib3.OgiFileUtils;
import com.example.ogivitlib3.OgiStoreParams;
import com.example.ogivitlib3.VitGridAdapter;
import com.example.ogivitlib3.VitGridItem;

import java.io.File;
import java.util.ArrayList;

public class MainGalReports extends AppCompatActivity {

    String         m_sLog     = "VLG-MainGalReports";
    OgiAppUtils    m_AU       = null;
    OgiFileUtils   m_FU       = null;
    VitGridAdapter m_GridAdapt= null;
    OgiStoreParams m_Params   = null;

    TextView       m_TextAppName   = null;
    GridView       m_GridVW        = null;
    ImageButton    m_BtnSort       = null;
    ImageButton    m_BtnDelete     = null;
    TextView       m_TextViewSelect= null;
    ProgressBar    m_BarLoad       = null;

    String[] m_asReport = null;
    /**
     * Replaced on every initReportsGrid call; removeReportsFromGallery deletes the files named
     * here as well as the grid images.
     */
    ArrayList<String> m_ListReportNames = new ArrayList<String>(100);

    String m_sAppName = "APP";
    /**
     * Folder path that is joined with "/" and a file name in shareImages, and passed to the
     * adapter and to the delete calls.
     */
    String m_sDataDir = "";
    String m_sItemID  = "ID";
    int    m_niDoubleClick = 0;
    /**
     * Position of the last tapped cell; reset to 0 after a selective delete.
     */
    int    m_niGridPos     = 0;
    /**
     * When true, taps toggle selection and the delete button is shown; when false, taps open the
     * report.
     */
    boolean m_bSelectMode  = false;
    boolean m_bSortUp      = true; // A->Z


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main_gal_repors);
        // Placeholder only; onStart overwrites it with the user's app name from the stored params.
        m_sAppName = getResources().getString(R.string.app_name);
        //-------------
        ActionBar actBar = getSupportActionBar();
        actBar.hide();
        //-------------
        m_TextAppName   = findViewById(R.id.textAppNameGalRep);
        m_TextViewSelect= findViewById(R.id.textViewSelect);
        m_BtnSort       = findViewById(R.id.imgBtnOrderAZ);
        m_BtnDelete     = findViewById(R.id.imgBtnDelete);
        m_GridVW        = findViewById(R.id.gridGallery);
        m_BarLoad       = findViewById(R.id.barLoadData);
        //--------------
        m_AU = new OgiAppUtils(this);
        m_AU.requestPermissions();
        m_AU.getDisplaySize();
        //---------------
        m_Params = new OgiStoreParams(this);
        // The params and the file helper each prepare the data folder, and m_sDataDir is taken
        // from the file helper.
        m_Params.getOrCreateDataDir();
        m_Params.loadUserParams();
        //---------------
        m_FU = new OgiFileUtils(this);
        m_FU.getOrCreateDataDir();
        m_sDataDir = m_FU.getDataDir();
        //---------------
        VitGridItem.m_rRotGrad = m_Params.getImageAngleGrad();
        m_GridAdapt = new VitGridAdapter(this);
        m_GridAdapt.setDisplaySize(OgiAppUtils.m_nWinW, OgiAppUtils.m_nWinH);
        m_GridAdapt.setBitmapParams(200, 1);
        m_GridAdapt.m_nLabelType = VitGridAdapter.GA_ITEM_DATE;
        m_GridAdapt.m_nPadding   = 15;
        //------------------
        m_BarLoad.setVisibility(View.INVISIBLE);
        // The delete button appears only after onClickSelectOrView switches select mode on.
        m_BtnDelete.setVisibility(View.INVISIBLE); // for Select Mode
    }

    @Override
    public void onStart() {
        super.onStart();
        // The user-defined name from the stored params replaces the resource name for the title.
        String sAppName = m_Params.getAppNameOfUser();
        m_TextAppName.setText(sAppName + " Reports");
        m_sAppName = sAppName;
        m_GridVW.setAdapter(m_GridAdapt);
        //-----------------------
        if (m_Params.isReversePortraitScreen())
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        else setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The grid is rebuilt on every start, so files changed while another screen was open are
        // shown.
        initReportsGrid();
    } // end of Start

    //==================================================== Methods

    public void onClickToMain(View i_VW) {
        Intent obIntentMain = new Intent(this, MainActivity.class);
        startActivity(obIntentMain);
    } // end of void onClickToMain

    public void onClickCommonGallery(View i_VW) {
        Intent obIntentGal = new Intent(this, MainGallery.class);
        startActivity(obIntentGal);
    } // end of onClickCommonGallery

    public void onClickToSettings(View i_VW) {
        Intent obIntentSet = new Intent(this, MainSettings.class);
        startActivity(obIntentSet);
    } // end of void onClickToSettings

    public void onClickSortOrder(View i_VW) {
        // sortImages only updates the flags and the icon; initReportsGrid then re-reads and
        // re-sorts the list in the new direction.
        m_bSortUp = !m_bSortUp;
        sortImages(m_bSortUp);
        initReportsGrid();
    } // void onClickSortOrder(View i_VW)

    public void onClickSelectOrView(View i_VW) {
        m_bSelectMode = !m_bSelectMode;
        if (m_bSelectMode) {
            m_TextViewSelect.setText("Select");
            m_BtnDelete.setVisibility(View.VISIBLE);
        } else {
            m_TextViewSelect.setText("View");
            m_BtnDelete.setVisibility(View.INVISIBLE);
        }
        // Tells the adapter whether taps should mark items as selected.
        m_GridAdapt.m_bUseSelection = m_bSelectMode;
    } // void onClickSelectOrView

    public void onClickDeleteSelected(View i_VW) {
        // Deleting selected items makes sense only in select mode, so the button is ignored
        // otherwise.
        if (!m_bSelectMode) return;
        dlgCleanGallery(false); // delete SELECTED images
    } // void onClickDeleteSelected

    public void onClickCleanALL(View i_VW) {
        dlgCleanGallery(true);
    } // void onClickCleanALL

    public void onClickShareImages(View i_VW) {
        shareImages();
    } // void onClickShareImages

    //======================================= Load Images
    public void initReportsGrid() {
        m_ListReportNames = m_FU.readListReportFiles();
        int nReports = m_ListReportNames.size();
        Log.d(m_sLog,"187: Reports N=" + nReports);
        // With no report names the method returns early and the adapter keeps its previous
        // content.
        if (nReports < 1) { m_AU.showToast("No Reports in the Catalog", true); return; }
        //---------------
        String sFilteredSuff = m_FU.getSerialSuffix(OgiFileUtils.ITEM_FILTERED);
        // Clearing first stops files from an earlier load from being listed twice. For example, 3
        // report names with one empty name add the files of 2 IDs.
        m_FU.clearFilesList();
        for (int nf = 0; nf < nReports; nf++) {
            String sReportFile = m_ListReportNames.get(nf);
            if (sReportFile == null || sReportFile.isEmpty()) continue;
            String sID = m_FU.getSerialIdFromName(sReportFile);
            Log.d(m_sLog,"203: Report " + nf + ", File=" + sReportFile);
            m_FU.updateListFilesByID(sID, sFilteredSuff, OgiFileUtils.m_sExtJPG, true);
        } // end of files
        // Sorted by serial ID, ascending when m_bSortUp is true and descending otherwise.
        m_FU.sortFilesListByID(m_bSortUp);
        m_GridAdapt.loadDataByList(m_sDataDir, m_FU.m_listFileNames);
        //---------------------------
        if (m_GridAdapt.getCount() < 1) {
            m_AU.showToast("No Reports in the Gallery", true);
            return;
        } else {
            m_GridVW.setAdapter(m_GridAdapt);
            setGridListener();
        }
    } // end of void initReportsGrid()

    public void setGridListener() {
        m_GridVW.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> i_Adap, View i_VW, int i_niPos, long i_mID) {
                m_niGridPos = i_niPos;
                // In view mode a tap opens the report; in select mode it toggles the tapped item.
                if (!m_bSelectMode) sendIdToResult(i_niPos);
                else { // toggle select of item
                    m_GridAdapt.selectItem(i_niPos);
                }
            } // end of onItemClick
        });
    } // end of setGridListener

    //======================================= Open Report
    public void sendIdToResult(int i_niPos) {
        // Guards against taps on a grid whose backing file list was emptied.
        if (m_FU.m_listFileNames.size() < 1) return;
        VitGridItem obItem = m_GridAdapt.getItem(i_niPos);
        m_sItemID = obItem.m_sID;
        // An item without an ID has nothing to open.
        if ("".equals(m_sItemID)) return;
        Log.d(m_sLog,"248: GridPos=" + i_niPos + ", Report ID=" + m_sItemID);
        //-------------------
        Intent intentRes = new Intent(this, MainResult.class); // send ID to Result
        // The result screen receives the report ID under the shared extra key.
        intentRes.putExtra(OgiAppUtils.m_sEXTRA_MSG_IMAGE_ID, m_sItemID);
        startActivity(intentRes);
    }//  end of sendIdToResult

    //=========================================== Sort Methods
    // A-Z order - m_bSortUp=true
    // Z-A order - m_bSortUp=false
    public void sortImages(boolean i_bAZ) {
        // Only state and the icon change here; the caller must reload the grid for the new order
        // to show.
        m_bSortUp = i_bAZ;
        m_GridAdapt.m_bOrderAZ = i_bAZ;
        if (m_bSortUp) m_BtnSort.setImageResource(R.drawable.sort_up);
        else m_BtnSort.setImageResource(R.drawable.sort_down);
    } // void sortImages

    //=========================================== Clean All
    public void dlgCleanGallery(boolean i_bALL) {
        AlertDialog.Builder m_Dialog = new AlertDialog.Builder(this);
        // The NO button just closes the dialog without deleting anything.
        DialogInterface.OnClickListener m_dlgInter = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        };
        m_Dialog.setTitle("Clean Reports");
        if (i_bALL) m_Dialog.setMessage("Delete ALL Reports in the Gallery");
        else m_Dialog.setMessage("Delete Selected Reports in the Gallery");
        // The user must press YES or NO, because back or an outside touch will not dismiss the
        // dialog.
        m_Dialog.setCancelable(false);
        m_Dialog.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Log.e(m_sLog, "280: Remoce Images in Gallery");
                // The flag captured from the caller picks between wiping everything and deleting
                // only the selection.
                if (i_bALL) removeReportsFromGallery();
                else deleteSelectedReports();
            }
        });
        m_Dialog.setNegativeButton("NO", m_dlgInter);
        AlertDialog dlgUser = m_Dialog.create();
        if (dlgUser == null) return;
        dlgUser.show();
    } // end of DLG

    public void removeReportsFromGallery() {
        // Deletes both the grid image files and the report files themselves, using the lists from
        // the last initReportsGrid call, then empties the adapter.
        m_FU.deleteAllFilesByList(m_sDataDir, m_FU.m_listFileNames);
        m_FU.deleteAllFilesByList(m_sDataDir, m_ListReportNames);
        m_GridAdapt.clearAdapter();
        m_AU.showToast("All Reports removed in the Gallery", true);
    } // void removeReportsFromGallery

    public void deleteSelectedReports() {
        m_GridAdapt.deleteAllSelectedItems(); // remove from Adapter, so refresh list
        m_niGridPos = 0;
        // The lists are re-read from disk after the adapter drops the items, so the grid matches
        // the remaining files.
        m_FU.readListIconImages(true);
        initReportsGrid();
        // Sets the listener again, because initReportsGrid skips it when no items are left.
        setGridListener();
    } // void deleteSelectedReports

    public void shareImages() {
        ArrayList<String> asImageNames = m_GridAdapt.getSelectedFileNames();
        // A null result means nothing is selected. A non-null empty list gets past this check and
        // stops after the toast below.
        if (asImageNames == null) {
            m_AU.showToast("No Selected Images", true);
            return;
        }
        int nImages = asImageNames.size();
        //========= Get Selected Images
        ArrayList<Uri> arImageUri = new ArrayList<Uri>(10);
        for (int nf = 0; nf < nImages; nf++) {
            String sImage = asImageNames.get(nf);
            String sPathNi = m_sDataDir + "/" + sImage;
            File imageFile = new File(sPathNi);
            // The authority must match the FileProvider declared by the app, or getUriForFile
            // throws IllegalArgumentException.
            Uri fileUri = FileProvider.getUriForFile(this, "com.example.diatrue.provider", imageFile);
            arImageUri.add(fileUri);
        } // end of images
        //============== Share Images
        int nFiles = arImageUri.size();
        m_AU.showToast("Share Image Files", true);
        // The toast is shown even when there is nothing to share.
        if (nFiles < 1) return;
        Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, arImageUri);
        // Every file is shared as a JPEG, matching the JPG files loaded into the grid.
        shareIntent.setType("image/jpeg");
        //-------- start the standard share action
        startActivity(Intent.createChooser(shareIntent, "Share"));
    } // end of shareImages

}
