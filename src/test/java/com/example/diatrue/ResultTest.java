/*
 * Robolectric tests of MainResult, the screen reached by a scan or a snapshot through CameraTest's
 * helpers. The camera scene uses coloured squares, so pixel colours in the large view show which
 * picture is displayed. Until saved, files carry the ID "TMP". Saving, or tapping Report, renames
 * them to a new ID, and m_sItemID and the image-name fields follow. Other tests check the intents
 * each button starts, the share URI, and that Sharp is shown only after an admin login. Each test
 * gets its own m_Tmp folder.
 */
package com.example.diatrue;

import static com.example.diatrue.CameraTest.loginWithCamera;
import static com.example.diatrue.CameraTest.near;
import static com.example.diatrue.CameraTest.scan;
import static com.example.diatrue.CameraTest.tapAndWait;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.host.AppHost;
import com.example.host.CameraStandIn;
import com.example.ogivitlib3.OgiAppUtils;
import com.example.ogivitlib3.OgiStoreParams;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

/** The result screen after a scan or a snapshot taken on the main screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {CameraStandIn.Manager.class, CameraStandIn.Texture.class, CameraStandIn.Reader.class})
public class ResultTest {
    // JUnit creates this folder fresh for each test and deletes it afterwards. It is the root
    // handed to loginWithCamera.
    @Rule public TemporaryFolder m_Tmp = new TemporaryFolder();

    /** Logged in with a scene of a blue (UV) and a white (HPHT) square, scanned: the result screen. */
    MainResult scanned() throws Exception {
        // Blue is the UV square and white the HPHT square, so each cell's picture can be told
        // apart by pixel colour.
        return (MainResult) scan(loginWithCamera(m_Tmp.getRoot(), Color.BLUE, Color.WHITE));
    }

    MainResult snapped() throws Exception {
        // Snapshots use a single green square; 20000 is the limit tapAndWait is given to wait for
        // the result screen.
        return (MainResult) tapAndWait(loginWithCamera(m_Tmp.getRoot(), Color.GREEN), R.id.snapCam, 20000);
    }

    /** The large view's picture, turned a quarter: the squares' middles are at (59, 40) and (59, 120). */
    static Bitmap large(Activity i_Res) {
        // Fails with a ClassCastException unless the large view holds a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) i_Res.findViewById(R.id.imageView)).getDrawable()).getBitmap();
    }

    static int frame(Activity i_Res, int i_nBoxID) {
        // A cell's frame colour is its background ColorDrawable; red marks the cell currently
        // shown large.
        return ((ColorDrawable) i_Res.findViewById(i_nBoxID).getBackground()).getColor();
    }

    static Intent tapForIntent(Activity i_Res, String i_sWord) {
        // getNextStartedActivity returns the intent without following it, and null when the click
        // started nothing.
        AppHost.find(i_Res.getWindow().getDecorView(), i_sWord).performClick();
        return shadowOf(i_Res).getNextStartedActivity();
    }

    static boolean anyTmp(Activity i_Res) {
        // Unsaved items use "TMP" as their ID, as in Serial_TMP_Filtered_.jpg, so any name
        // containing "_TMP_" means something was left unrenamed.
        return Arrays.stream(new File(((MainResult) i_Res).m_sDataDir).list()).anyMatch(n -> n.contains("_TMP_"));
    }

    @Test
    public void showsScanInCellsAndTappedCellLarge() throws Exception {
        MainResult res = scanned();
        // All three cells of a scan get a decoded picture.
        for (int id : new int[] {R.id.imgFiltered, R.id.imgHPHT, R.id.imgUV}) {
            assertTrue(((ImageView) res.findViewById(id)).getDrawable() instanceof BitmapDrawable);
        }
        assertEquals("Filtered", ((TextView) res.findViewById(R.id.txtImgRed)).getText().toString());
        // The filtered cell is selected first: red at (59, 120) with a red frame.
        assertTrue(near(Color.RED, large(res).getPixel(59, 120)));
        assertEquals(Color.RED, frame(res, R.id.boxImageRed));

        // Tapping a cell shows it large and moves the red frame to it. The HPHT picture has white
        // at (59, 120), and the UV picture has blue at (59, 40).
        res.findViewById(R.id.imgHPHT).performClick();
        assertTrue(near(Color.WHITE, large(res).getPixel(59, 120)));
        assertEquals(Color.RED, frame(res, R.id.boxImageHPHT));
        res.findViewById(R.id.imgUV).performClick();
        assertTrue(near(Color.BLUE, large(res).getPixel(59, 40)));
        assertEquals(Color.RED, frame(res, R.id.boxImageUV));
        assertTrue(((TextView) res.findViewById(R.id.textItemDate)).getText().length() > 0);

        // The view is zoomed to 3x and scrolled, then "1x" must put it back to m_rZoomMin with no
        // scroll.
        View big = res.findViewById(R.id.imageView);
        big.setScaleX(3f);
        big.scrollTo(40, 40);
        AppHost.tap(res, "1x");
        assertEquals(res.m_rZoomMin, big.getScaleX(), 0f);
        assertEquals(0, big.getScrollX());
    }

    @Test
    public void saveRenamesScanToNewId() throws Exception {
        MainResult res = scanned();
        res.findViewById(R.id.imgBtnSave).performClick();
        // The toast text starts with a space.
        assertEquals(" Scanned Images saved", ShadowToast.getTextOfLatestToast());
        String id = res.m_sItemID;
        // The new ID must differ from "TMP", and no TMP-named file may remain after the rename.
        assertNotEquals("TMP", id);
        assertFalse(anyTmp(res));
        assertEquals("Serial_" + id + "_Filtered_.jpg", res.m_sImageName);
        assertEquals("Serial_" + id + "_HPHT_.jpg", res.m_sImageHPHT);
        assertEquals("Serial_" + id + "_UV_.jpg", res.m_sImageUV);
        // Saving also writes an icon file named after the new ID.
        assertTrue(new File(res.m_sDataDir, "IconRed_" + id + "_Filtered_.jpg").isFile());
        assertTrue(near(Color.RED, large(res).getPixel(59, 120)));
        // Once saved, the save button is hidden so the same item is not saved twice.
        assertEquals(View.INVISIBLE, res.findViewById(R.id.imgBtnSave).getVisibility());
    }

    @Test
    public void saveRenamesSnapshotToNewId() throws Exception {
        // The snapshot's single green square sits at the top, (59, 40).
        MainResult res = snapped();
        assertTrue(near(Color.GREEN, large(res).getPixel(59, 40)));
        res.findViewById(R.id.imgBtnSave).performClick();
        assertEquals(" Snapshot Image saved", ShadowToast.getTextOfLatestToast());
        String id = res.m_sItemID;
        assertFalse(anyTmp(res));
        assertEquals("Capt_" + id + "_Snap_.jpg", res.m_sImageName);
        // A snapshot's icon uses the IconSnap_ prefix, where a scan's uses IconRed_.
        assertTrue(new File(res.m_sDataDir, "IconSnap_" + id + "_Snap_.jpg").isFile());
    }

    @Test
    public void backFromTheReportShowsTheSavedScanWithoutSave() throws Exception {
        MainResult res = scanned();
        // Tapping Report saves the scan, so m_sItemID already holds the new ID afterwards.
        tapForIntent(res, "Report");                  // saves the scan under a new ID
        String id = res.m_sItemID;
        // After returning, the screen keeps the saved state: the save button stays hidden, and
        // Smooth passes the new ID, not "TMP".
        Camera2Test.comeBack(res);
        assertEquals(View.INVISIBLE, res.findViewById(R.id.imgBtnSave).getVisibility());
        assertEquals(id, tapForIntent(res, "Smooth").getStringExtra(OgiAppUtils.m_sEXTRA_MSG_IMAGE_ID));
    }

    @Test
    public void shareSendsImageThroughFileProvider() throws Exception {
        MainResult res = snapped();
        Intent chooser = tapForIntent(res, "Share");
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Share does not save, so the URI still names the TMP file, under the provider's "data"
        // path.
        assertEquals("content://com.example.diatrue.provider/data/Capt_TMP_Snap_.jpg", uri.toString());
    }

    @Test
    public void buttonsOpenTheirScreensWithItem() throws Exception {
        MainResult res = scanned();
        // A user login, without admin, hides Sharp.
        assertEquals(View.INVISIBLE, res.findViewById(R.id.imgBtnSharp).getVisibility());
        Intent edit = tapForIntent(res, "Edit");
        assertEquals(MainEditImage.class.getName(), edit.getComponent().getClassName());
        // Edit passes the name of the picture currently shown large, still under the TMP ID.
        assertEquals("Serial_TMP_Filtered_.jpg", edit.getStringExtra(OgiAppUtils.m_sEXTRA_MSG_IMAGE_NAME));
        Intent smooth = tapForIntent(res, "Smooth");
        assertEquals(MainSmthUV.class.getName(), smooth.getComponent().getClassName());
        // Smooth gets the item ID rather than a file name.
        assertEquals("TMP", smooth.getStringExtra(OgiAppUtils.m_sEXTRA_MSG_IMAGE_ID));
        // Selecting the HPHT cell makes Compare pass the HPHT picture's name.
        res.findViewById(R.id.imgHPHT).performClick();
        Intent cmp = tapForIntent(res, "Compare");
        assertEquals(MainCmpGems2.class.getName(), cmp.getComponent().getClassName());
        assertEquals("Serial_TMP_HPHT_.jpg", cmp.getStringExtra(OgiAppUtils.m_sEXTRA_MSG_IMAGE_NAME));
        // the report saves the scan first and gets its image under the new name
        Intent report = tapForIntent(res, "Report");
        assertEquals(MainViewReport.class.getName(), report.getComponent().getClassName());
        // The report's image name uses the ID the save produced.
        assertEquals("Serial_" + res.m_sItemID + "_Filtered_.jpg", report.getStringExtra(OgiAppUtils.m_sEXTRA_MSG_IMAGE_NAME));
        assertFalse(anyTmp(res));
    }

    @Test
    public void sharpIsForAdmins() throws Exception {
        MainActivity main = loginWithCamera(m_Tmp.getRoot(), Color.GREEN);
        // Settings then admin login: the admin password makes the next screens admin screens.
        Activity admin = AppHost.tap(AppHost.tap(main, R.id.btnSettings), R.id.btnSetLogin);
        ((EditText) admin.findViewById(R.id.editTextPSW)).setText(OgiStoreParams.m_sNeedPSW2);
        // OK returns to Settings, and "Camera" goes back to the main screen, where the snapshot is
        // taken.
        main = (MainActivity) AppHost.tap(AppHost.tap(admin, "OK"), "Camera");
        MainResult res = (MainResult) tapAndWait(main, R.id.snapCam, 20000);
        assertEquals(View.VISIBLE, res.findViewById(R.id.imgBtnSharp).getVisibility());
        res.findViewById(R.id.imgBtnSharp).performClick();
        Intent sharp = shadowOf(res).getNextStartedActivity();
        assertEquals(MainEditSharp.class.getName(), sharp.getComponent().getClassName());
        // Sharp gets the unsaved snapshot's name, still under TMP.
        assertEquals("Capt_TMP_Snap_.jpg", sharp.getStringExtra(OgiAppUtils.m_sEXTRA_MSG_IMAGE_NAME));
    }
}
