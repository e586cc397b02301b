/*
 * Writes gallery content to disk in the file layout the app uses, then drives the main gallery, a
 * gem folder's gallery and the reports gallery under Robolectric. It checks what the grids list,
 * in what order, how cells are framed and dated, and what taps, select mode, share, delete and
 * clean-all do to the screens and files. Each test logs in with the USB box, writes its items
 * under the external files folder and only then opens the gallery, whose loading thread is waited
 * out by loaded. The grid helpers build fresh cells from the adapter, and click finds a view by
 * its exact text and returns any intent it started.
 */
package com.example.diatrue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.host.AppHost;
import com.example.host.UsbBox;
import com.example.ogivitlib3.OgiAppUtils;
import com.example.ogivitlib3.OgiStoreParams;
import com.example.ogivitlib3.VitGridItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/** The gallery, a gem folder's gallery and the reports gallery, on items laid as the app saves them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {
    /**
     * OLD sorts before NEW as text, and GEMS has the OGI_ name form that GemCameraTest matches as
     * OGI_ with eight digits, an underscore and six digits.
     */
    static final String OLD = "261201-101010", NEW = "261202-101010", GEMS = "OGI_20261203_101010";

    /**
     * Every helper writes here, and the tests look for their files here.
     */
    static File dataDir() { return RuntimeEnvironment.getApplication().getExternalFilesDir(null); }

    /** A small real JPEG of one colour, at a name under the data folder. */
    static File jpg(String i_sName, int i_nColor) throws Exception {
        File f = new File(dataDir(), i_sName);
        // Creates any subfolder in the name, such as the GEMS folder used by gemFolder.
        f.getParentFile().mkdirs();
        Bitmap bmp = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(i_nColor);
        // Quality 95 keeps the colour close but not exact, which is why nearest compares colours
        // by distance; try-with-resources closes the file before the gallery can read it.
        try (FileOutputStream out = new FileOutputStream(f)) { bmp.compress(Bitmap.CompressFormat.JPEG, 95, out); }
        return f;
    }

    /** A snapshot as the app keeps it: the frame and its gallery icon. */
    static void snapshot(String i_sID) throws Exception {
        jpg("Capt_" + i_sID + "_Snap_.jpg", Color.RED);
        // The frame and the icon share the ID, and sharing a selected snapshot later expects both
        // of them.
        jpg("IconSnap_" + i_sID + "_Snap_.jpg", Color.RED);
    }

    /** A UV/HPHT scan as the app keeps it: its three images and the IconRed icon. */
    static void scan(String i_sID) throws Exception {
        // Each scan gives three Serial_ images named by the same ID, plus one IconRed_ icon.
        for (String s : new String[] {"UV", "HPHT", "Filtered"}) { jpg("Serial_" + i_sID + "_" + s + "_.jpg", Color.BLUE); }
        jpg("IconRed_" + i_sID + "_Filtered_.jpg", Color.BLUE);
    }

    /** A gem folder as MainCameraGem keeps it: its icon and two positions. */
    static File gemFolder() throws Exception {
        // The icon sits in the folder next to the images; the gem gallery later shows only the two
        // Image_ files.
        jpg(GEMS + "/IconPos_000.jpg", Color.GRAY);
        jpg(GEMS + "/Image_000.jpg", Color.GREEN);
        jpg(GEMS + "/Image_001.jpg", Color.YELLOW);
        return new File(dataDir(), GEMS);
    }

    /** A report file in the lines OgiReportParams writes. */
    static void report(String i_sID, String i_sComments) throws Exception {
        // Snapshots and scans alike get a report named Capt_ with the item's ID, one key=value
        // line per field, with Comments last.
        try (FileWriter w = new FileWriter(new File(dataDir(), "Capt_" + i_sID + "_Report_.txt"))) {
            w.write("Date=01/12/2026\nID=R-7\nNumGems=3\nWeightCt=1.5\nDiamond=2\nCVD=1\nHPHT=0\nCZ=0\nMoissanite=0\nComments="
                    + i_sComments + "\n");
        }
    }

    /**
     * Runs every task queued on the main looper, so UI updates posted by threads or clicks land
     * before the next assertion.
     */
    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /** Waits for the gallery's loading thread to hide its progress bar. */
    static Activity loaded(Activity i_Activ) throws Exception {
        View bar = i_Activ.findViewById(R.id.barLoadData);
        // Polls for at most 200 × 50 ms = 10 s, idling on each pass so the thread's posted hide of
        // the bar can run; on timeout it returns anyway and the caller's checks decide.
        for (int i = 0; i < 200 && bar.getVisibility() == View.VISIBLE; i++) { Thread.sleep(50); idle(); }
        // A final idle runs whatever was posted just as the bar was hidden, such as the grid
        // refresh.
        idle();
        return i_Activ;
    }

    /** A new install with the OGI USB box plugged in, logged in as a user: the main screen, unlocked. */
    static MainActivity loginWithBox() {
        AppHost.prepare();
        UsbBox box = UsbBox.plugIn();
        MainActivity main = (MainActivity) Screens.typePassword(AppHost.launch(), OgiStoreParams.m_sNeedPSW);
        // Settles the box before returning, so every test starts with its state applied.
        box.settle();
        return main;
    }

    /** The main screen's Gallery button, once the loading thread is done. */
    static Activity openGallery(MainActivity i_Main) throws Exception {
        return loaded(AppHost.tap(i_Main, R.id.btnGallery));
    }

    /** Clicks the view showing exactly this word; returns the intent the screen started, if any. */
    static Intent click(Activity i_Activ, String i_sWord) {
        ArrayList<View> found = new ArrayList<>();
        // With FIND_VIEWS_WITH_TEXT, Android matches text views whose text contains the word,
        // ignoring case, so the exact check below keeps Help from matching longer labels.
        i_Activ.getWindow().getDecorView().findViewsWithText(found, i_sWord, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (i_sWord.contentEquals(((TextView) v).getText())) {
                v.performClick();
                idle();
                // Robolectric removes the intent from its queue; null means the click started
                // nothing, as with Share outside select mode.
                return shadowOf(i_Activ).getNextStartedActivity();
            }
        }
        // A word shown by no view fails the test instead of clicking nothing.
        throw new AssertionError("No view shows " + i_sWord);
    }

    static void answerDialog(int i_nButton) {
        // Takes the most recent alert, so it must be called right after the click that opened it.
        AlertDialog dlg = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dlg.isShowing());
        // Expects DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE; the idle then runs the work
        // the answer started.
        dlg.getButton(i_nButton).performClick();
        idle();
    }

    static GridView grid(Activity i_Activ) {
        // The gem folder's screen keeps its items in a grid with a different ID from the other two
        // galleries.
        return i_Activ.findViewById(i_Activ instanceof MainGalleryGem ? R.id.gridSerialGallery : R.id.gridGallery);
    }

    static VitGridItem item(Activity i_Activ, int i_niPos) { return (VitGridItem) grid(i_Activ).getItemAtPosition(i_niPos); }

    /**
     * Builds a new cell with no view to reuse, so it reflects the adapter's current state rather
     * than what is on screen.
     */
    static View cell(Activity i_Activ, int i_niPos) { return grid(i_Activ).getAdapter().getView(i_niPos, null, grid(i_Activ)); }

    static void tapItem(Activity i_Activ, int i_niPos) {
        // Passes the position as the item ID as well, for the screen's click listener.
        grid(i_Activ).performItemClick(cell(i_Activ, i_niPos), i_niPos, i_niPos);
        idle();
    }

    static int frame(Activity i_Activ, int i_niPos) {
        // The frame is the plain colour behind the cell's image, read from a fresh cell.
        return ((ColorDrawable) cell(i_Activ, i_niPos).findViewById(com.example.ogivitlib3.R.id.image_cell).getBackground()).getColor();
    }

    static String started(Intent i_Intent) { return i_Intent.getComponent().getClassName(); }

    static ArrayList<String> sharedNames(Intent i_Chooser) {
        assertEquals(Intent.ACTION_CHOOSER, i_Chooser.getAction());
        // The chooser wraps the real send intent, and its stream extra carries the list of shared
        // files.
        Intent send = i_Chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        ArrayList<String> names = new ArrayList<>();
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        for (Uri u : uris) {
            // Each file must go out as a content URI through the app's provider; its last path
            // segment is the file name.
            assertEquals("com.example.diatrue.provider", u.getAuthority());
            names.add(u.getLastPathSegment());
        }
        return names;
    }

    @Test
    public void galleryListsEachItemWithDateAndFrameAndOpensIt() throws Exception {
        MainActivity main = loginWithBox();
        snapshot(OLD);
        scan(NEW);
        File gems = gemFolder();
        Activity gal = openGallery(main);

        // the gem folder's icon first, then the newest item first
        assertEquals(3, grid(gal).getCount());
        assertEquals("OGI_", item(gal, 0).m_sType);
        assertEquals(NEW, item(gal, 1).m_sID);
        assertEquals(OLD, item(gal, 2).m_sID);
        // Frames mark the kind of item: gem folder, scan and snapshot each get their own colour.
        assertEquals(Color.parseColor("#C000FF"), frame(gal, 0));
        assertEquals(Color.parseColor("#0080FF"), frame(gal, 1));
        assertEquals(Color.parseColor("#FFE000"), frame(gal, 2));
        long msec = new File(dataDir(), "IconSnap_" + OLD + "_Snap_.jpg").lastModified();
        // The cell's label is the icon file's modification time, formatted in the default time
        // zone.
        assertEquals(new SimpleDateFormat("dd/MM/yy HH:mm:ss").format(new Date(msec)),
                ((TextView) cell(gal, 2).findViewById(com.example.ogivitlib3.R.id.text_cell)).getText().toString());

        tapItem(gal, 2);
        Intent next = shadowOf(gal).getNextStartedActivity();
        assertEquals(MainResult.class.getName(), started(next));
        // Tapping a snapshot opens its result, keyed by the item's ID.
        assertEquals(OLD, next.getStringExtra(OgiAppUtils.m_sEXTRA_MSG_IMAGE_ID));

        tapItem(gal, 0);
        next = shadowOf(gal).getNextStartedActivity();
        assertEquals(MainGalleryGem.class.getName(), started(next));
        // A gem folder instead opens its own gallery, given the folder's absolute path.
        assertEquals(gems.getAbsolutePath(), next.getStringExtra(OgiAppUtils.m_sEXTRA_SERIAL_IMAGES_DIR));
    }

    @Test
    public void galleryReportFrameSortHelpAndButtons() throws Exception {
        MainActivity main = loginWithBox();
        snapshot(OLD);
        snapshot(NEW);
        report(OLD, "ok");
        Activity gal = openGallery(main);
        assertEquals(NEW, item(gal, 0).m_sID);
        // OLD has a report, and its frame differs from that of a snapshot without one.
        assertEquals(Color.parseColor("#80FFFF"), frame(gal, 1));

        // Reordering reloads on the loading thread, hence the second wait; afterwards the older
        // item comes first.
        gal.findViewById(R.id.imgBtnOrderAZ).performClick();
        loaded(gal);
        assertEquals(2, grid(gal).getCount());
        assertEquals(OLD, item(gal, 0).m_sID);
        assertEquals(NEW, item(gal, 1).m_sID);

        View help = gal.findViewById(R.id.boxHelp);
        assertEquals(View.INVISIBLE, help.getVisibility());
        // Help toggles its box: the first click shows it, the second hides it again.
        click(gal, "Help");
        assertEquals(View.VISIBLE, help.getVisibility());
        click(gal, "Help");
        assertEquals(View.INVISIBLE, help.getVisibility());

        assertEquals(MainActivity.class.getName(), started(click(gal, "Main")));
        assertEquals(MainSettings.class.getName(), started(click(gal, "Settings")));
        assertEquals(MainGalReports.class.getName(), started(click(gal, "Reports")));
    }

    @Test
    public void gallerySelectDeleteAndShare() throws Exception {
        MainActivity main = loginWithBox();
        snapshot(OLD);
        scan(NEW);
        File gems = gemFolder();
        Activity gal = openGallery(main);

        // outside select mode there is nothing to share
        assertNull(click(gal, "Share"));
        // The toast is the only effect, since the click started no activity.
        assertEquals("No Selected Images", ShadowToast.getTextOfLatestToast());

        View delete = gal.findViewById(R.id.imgBtnDelete);
        assertEquals(View.INVISIBLE, delete.getVisibility());
        // View switches to select mode, which reveals the delete button.
        click(gal, "View");
        assertEquals(View.VISIBLE, delete.getVisibility());
        tapItem(gal, 2);                          // the snapshot
        // In select mode a tap selects the item instead of opening it.
        assertNull(shadowOf(gal).getNextStartedActivity());
        // A selected cell is framed in red.
        assertEquals(Color.parseColor("#FF0000"), frame(gal, 2));

        ArrayList<String> shared = sharedNames(click(gal, "Share"));
        // Only the selected snapshot's frame and icon are shared; none of the scan's files are.
        assertEquals(2, shared.size());
        assertTrue(shared.contains("Capt_" + OLD + "_Snap_.jpg"));
        assertTrue(shared.contains("IconSnap_" + OLD + "_Snap_.jpg"));

        tapItem(gal, 0);                          // the gem folder
        delete.performClick();
        // Deletion happens only after the dialog is confirmed, and the grid then reloads on its
        // thread.
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        loaded(gal);
        assertFalse(new File(dataDir(), "Capt_" + OLD + "_Snap_.jpg").exists());
        assertFalse(new File(dataDir(), "IconSnap_" + OLD + "_Snap_.jpg").exists());
        assertFalse(gems.exists());
        // The unselected scan is left on disk, while both selected items are gone, folder
        // included.
        assertTrue(new File(dataDir(), "Serial_" + NEW + "_UV_.jpg").exists());
        assertEquals(1, grid(gal).getCount());
        assertEquals(NEW, item(gal, 0).m_sID);
    }

    @Test
    public void galleryCleanAllAsksThenEmptiesIt() throws Exception {
        MainActivity main = loginWithBox();
        snapshot(OLD);
        scan(NEW);
        report(NEW, "ok");
        File gems = gemFolder();
        File unused = new File(dataDir(), "OGI_20261204_101010");    // a gem folder opened, nothing shot in it
        assertTrue(unused.mkdir());
        Activity gal = openGallery(main);

        click(gal, "Clean all");
        answerDialog(DialogInterface.BUTTON_NEGATIVE);
        // Declining leaves all three items; the empty gem folder was never listed among them.
        assertEquals(3, grid(gal).getCount());

        click(gal, "Clean all");
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, grid(gal).getCount());
        // Clean all removes both gem folders, the empty one too.
        assertFalse(gems.exists() || unused.exists());
        // Only top-level names are checked: no image or report file may remain there.
        for (String name : dataDir().list()) {
            assertFalse(name, name.endsWith(".jpg") || name.endsWith("_Report_.txt"));
        }
    }

    @Test
    public void gemFolderShowsItsImagesOnceEachTime() throws Exception {
        MainActivity main = loginWithBox();
        gemFolder();
        Activity gal = openGallery(main);
        tapItem(gal, 0);
        ActivityController<MainGalleryGem> ctl =
                Robolectric.buildActivity(MainGalleryGem.class, shadowOf(gal).getNextStartedActivity()).setup();
        MainGalleryGem gem = ctl.get();

        assertEquals(2, grid(gem).getCount());    // the icon is not among them
        ImageView large = gem.findViewById(R.id.imageGalView);
        // The first image is shown large when the screen opens, and tapping another cell swaps it.
        assertEquals(Color.GREEN, nearest(large));
        tapItem(gem, 1);
        assertEquals(Color.YELLOW, nearest(large));

        // back to it from another screen
        ctl.pause().stop().restart().start().resume();
        idle();
        // The items are not added a second time when the screen comes back.
        assertEquals(2, grid(gem).getCount());

        assertEquals(MainGallery.class.getName(), started(click(gem, "Gallery")));
        assertEquals(MainActivity.class.getName(), started(click(gem, "Main")));
        assertEquals(MainSettings.class.getName(), started(click(gem, "Settings")));
    }

    /** The pure colour nearest to the middle pixel of an image view (JPEG shifts colours a little). */
    static int nearest(ImageView i_View) {
        Bitmap bmp = ((BitmapDrawable) i_View.getDrawable()).getBitmap();
        // The middle pixel is read because the whole JPEG is one colour.
        int px = bmp.getPixel(bmp.getWidth() / 2, bmp.getHeight() / 2);
        // The starting distance is larger than any real sum, so the first candidate always
        // replaces it.
        int best = 0, dist = Integer.MAX_VALUE;
        for (int c : new int[] {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.GRAY}) {
            // Sums the channel differences; for example, a pixel of (3, 250, 2) is 3+5+2 = 10 from
            // pure green but 252+5+2 = 259 from yellow.
            int d = Math.abs(Color.red(c) - Color.red(px)) + Math.abs(Color.green(c) - Color.green(px))
                    + Math.abs(Color.blue(c) - Color.blue(px));
            // With a strict less-than, a tie keeps the colour listed first.
            if (d < dist) { dist = d; best = c; }
        }
        return best;
    }

    @Test
    public void reportsGalleryShowsItemsWithReports() throws Exception {
        MainActivity main = loginWithBox();
        snapshot(OLD);
        report(OLD, "ok");
        scan(NEW);
        report(NEW, "ok");
        snapshot("261130-090000");                // no report: not listed
        Activity gal = openGallery(main);
        // The Reports click returns the intent, and AppHost.start brings that screen up.
        Activity reps = AppHost.start(click(gal, "Reports"));
        assertTrue(reps instanceof MainGalReports);

        // the snapshot's frame and the scan's filtered image, not its UV/HPHT images or icons
        assertEquals(2, grid(reps).getCount());
        // Here the older item is listed first, unlike the main gallery's default order.
        assertEquals("Capt_" + OLD + "_Snap_.jpg", item(reps, 0).m_sFileName);
        assertEquals("Serial_" + NEW + "_Filtered_.jpg", item(reps, 1).m_sFileName);

        tapItem(reps, 0);
        Intent next = shadowOf(reps).getNextStartedActivity();
        assertEquals(MainResult.class.getName(), started(next));
        assertEquals(OLD, next.getStringExtra(OgiAppUtils.m_sEXTRA_MSG_IMAGE_ID));

        click(reps, "View");
        tapItem(reps, 0);
        ArrayList<String> shared = sharedNames(click(reps, "Share"));
        assertTrue(shared.contains("Capt_" + OLD + "_Snap_.jpg"));
        // Sharing a selected item from this gallery sends its report along with the image.
        assertTrue(shared.contains("Capt_" + OLD + "_Report_.txt"));

        reps.findViewById(R.id.imgBtnDelete).performClick();
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        // Deleting removes the report file, and the item leaves this gallery.
        assertFalse(new File(dataDir(), "Capt_" + OLD + "_Report_.txt").exists());
        assertEquals(1, grid(reps).getCount());

        click(reps, "Clean all");
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, grid(reps).getCount());
        // Clean all here deletes both the listed images and their reports.
        assertFalse(new File(dataDir(), "Serial_" + NEW + "_Filtered_.jpg").exists());
        assertFalse(new File(dataDir(), "Capt_" + NEW + "_Report_.txt").exists());

        assertEquals(MainActivity.class.getName(), started(click(reps, "Main")));
        assertEquals(MainGallery.class.getName(), started(click(reps, "Gallery")));
        assertEquals(MainSettings.class.getName(), started(click(reps, "Settings")));
    }
}
