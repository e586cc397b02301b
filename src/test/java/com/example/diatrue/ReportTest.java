/*
 * Robolectric tests of the report screens of one saved snapshot. openReport logs in, writes the
 * snapshot through GalleryTest (and a report when comments are given), then starts MainViewReport
 * with only the image name as its extra. Tests read the view's texts, use GalleryTest.click to
 * check the intent a button starts without following it, or use AppHost.tap to follow into
 * MainEditReport. Edit tests type into the fields, save, and read the report text file in
 * GalleryTest.dataDir line by line at fixed positions. Each test checks the latest ShadowToast for
 * the save outcome.
 */
package com.example.diatrue;

import static com.example.diatrue.GalleryTest.click;
import static com.example.diatrue.GalleryTest.dataDir;
import static com.example.diatrue.GalleryTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.host.AppHost;
import com.example.ogivitlib3.OgiAppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** Viewing, editing and sharing the report of a saved snapshot. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReportTest {
    /**
     * ID is GalleryTest's existing snapshot ID, and IMAGE is that snapshot's file name. Both
     * screens receive IMAGE, and every report file checked below is named "Capt_" + ID +
     * "_Report_.txt" from the same ID.
     */
    static final String ID = GalleryTest.OLD, IMAGE = "Capt_" + ID + "_Snap_.jpg";

    /** The report view of a snapshot (with a report when comments are given), as the result screen's Report button opens it. */
    static Activity openReport(String i_sComments) throws Exception {
        // The login comes first, so a live main screen exists to serve as the intent's context.
        MainActivity main = Screens.loginAsUser();
        GalleryTest.snapshot(ID);
        // With null, no report file exists before the test runs, which lets
        // editAsksBeforeLeavingUnsavedChanges check that no file was written.
        if (i_sComments != null) { GalleryTest.report(ID, i_sComments); }
        // The screen gets only the image name and must find the snapshot and its report from it.
        return AppHost.start(new Intent(main, MainViewReport.class).putExtra(OgiAppUtils.m_sEXTRA_MSG_IMAGE_NAME, IMAGE));
    }

    /**
     * Fails with a ClassCastException when the view is not a TextView.
     */
    static String text(Activity i_Activ, int i_nID) { return ((TextView) i_Activ.findViewById(i_nID)).getText().toString(); }

    /**
     * Sets the text directly, without key events; the edit tests rely on this counting as an
     * unsaved change on the screen.
     */
    static void type(Activity i_Activ, int i_nID, String i_sText) { ((EditText) i_Activ.findViewById(i_nID)).setText(i_sText); }

    @Test
    public void viewShowsTheSavedReportAndSharesItsScreen() throws Exception {
        Activity view = openReport("two stones, one CVD");
        // Apart from the comment, every expected value comes from the report GalleryTest.report
        // writes. The view adds the "Stones: " and "Weight: …ct" labels, while the per-type counts
        // show as bare numbers.
        assertEquals("R-7", text(view, R.id.textReportID));
        assertEquals("01/12/2026", text(view, R.id.textReportDate));
        assertEquals("Stones: 3", text(view, R.id.textGemsNum));
        assertEquals("Weight: 1.5ct", text(view, R.id.textWeightCt));
        assertEquals("2", text(view, R.id.numDiamonds));
        assertEquals("1", text(view, R.id.numCVD));
        assertEquals("two stones, one CVD", text(view, R.id.textUserComments));
        // A drawable is present only when the snapshot file was decoded for display.
        assertNotNull(((ImageView) view.findViewById(R.id.imageUserGems)).getDrawable());

        // Edit starts the editor with the same image name the view was given.
        Intent edit = click(view, "Edit");
        assertEquals(MainEditReport.class.getName(), started(edit));
        assertEquals(IMAGE, edit.getStringExtra(OgiAppUtils.m_sEXTRA_MSG_IMAGE_NAME));

        // Share first writes a picture of the screen as Report_<ID>_Screen_.jpg in the data
        // folder. It then starts a chooser wrapping an ACTION_SEND whose stream points at that
        // file.
        Intent chooser = click(view, "Share");
        File shot = new File(dataDir(), "Report_" + ID + "_Screen_.jpg");
        assertTrue(shot.isFile());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The URI goes through the app's provider authority, and its last segment is the
        // screenshot's file name.
        assertEquals("com.example.diatrue.provider", uri.getAuthority());
        assertEquals(shot.getName(), uri.getLastPathSegment());

        assertEquals(MainActivity.class.getName(), started(click(view, "Main")));
        assertEquals(MainGallery.class.getName(), started(click(view, "Gallery")));
        assertEquals(MainGalReports.class.getName(), started(click(view, "Reports")));
    }

    @Test
    public void editSavesTheReportThatTheViewShows() throws Exception {
        // Opening with no report means the editor starts from nothing and the saved file is
        // written fresh.
        Activity edit = AppHost.tap(openReport(null), "Edit");
        assertTrue(edit instanceof MainEditReport);
        type(edit, R.id.edRepotID, "R-9");
        type(edit, R.id.edNumGems, "4");
        type(edit, R.id.edWeightCt, "2.25");
        type(edit, R.id.edNumDiamonds, "1");
        type(edit, R.id.edNumCVD, "1");
        type(edit, R.id.edNumHPHT, "1");
        type(edit, R.id.edNumCZ, "0");
        type(edit, R.id.edNumMoissanite, "1");
        type(edit, R.id.edComments, "colour=H\nclarity=VS1");
        click(edit, "Save");
        assertEquals("Report Saved", ShadowToast.getTextOfLatestToast());

        List<String> lines = Files.readAllLines(new File(dataDir(), "Capt_" + ID + "_Report_.txt").toPath());
        assertEquals("ID=R-9", lines.get(1));
        assertEquals("NumGems=4", lines.get(2));
        assertEquals("WeightCt=2.25", lines.get(3));
        assertEquals("Moissanite=1", lines.get(8));
        // The typed newline is stored as "<br>", so the comment stays on one line of the file. The
        // view turns it back into a newline, as checked at the end of this test.
        assertEquals("Comments=colour=H<br>clarity=VS1", lines.get(9));

        // Going to the view from the editor must show what was just saved, not the values from
        // before the edit.
        Activity view = AppHost.tap(edit, "Report");
        assertTrue(view instanceof MainViewReport);
        assertEquals("R-9", text(view, R.id.textReportID));
        assertEquals("Weight: 2.25ct", text(view, R.id.textWeightCt));
        // numMSN is where the view shows the Moissanite count.
        assertEquals("1", text(view, R.id.numMSN));
        assertEquals("colour=H\nclarity=VS1", text(view, R.id.textUserComments));
    }

    @Test
    public void editSaveThatCannotWriteSaysNothingSaved() throws Exception {
        Activity edit = AppHost.tap(openReport(null), "Edit");
        type(edit, R.id.edNumGems, "4");
        File dir = dataDir();                     // the data folder goes, as when the app's storage is cleared
        // The files are removed first because File.delete does not remove a directory that still
        // has entries. The next assertion makes sure the folder is really gone.
        for (File f : dir.listFiles()) { f.delete(); }
        assertTrue(dir.delete());
        click(edit, "Save");
        // Only checks that the success text is not the latest toast; no particular error text is
        // required.
        assertNotEquals("Report Saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editAsksBeforeLeavingUnsavedChanges() throws Exception {
        Activity edit = AppHost.tap(openReport(null), "Edit");
        type(edit, R.id.edNumGems, "5");
        // A null intent means no screen started: with an unsaved change, the button asks first.
        assertNull(click(edit, "Main"));
        // The negative answer writes no report file.
        GalleryTest.answerDialog(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(new File(dataDir(), "Capt_" + ID + "_Report_.txt").exists());

        // After that answer, each button yields the intent of its own screen.
        assertEquals(MainActivity.class.getName(), started(click(edit, "Main")));
        assertEquals(MainSettings.class.getName(), started(click(edit, "Settings")));
        assertEquals(MainGalReports.class.getName(), started(click(edit, "Reports")));
    }

    @Test
    public void editBackWithUnsavedChangesAsksAndStays() throws Exception {
        Activity edit = AppHost.tap(openReport(null), "Edit");
        type(edit, R.id.edNumGems, "5");
        // With an unsaved change, back shows the question instead of finishing.
        edit.onBackPressed();
        assertFalse(edit.isFinishing());
        GalleryTest.answerDialog(DialogInterface.BUTTON_POSITIVE);
        List<String> lines = Files.readAllLines(new File(dataDir(), "Capt_" + ID + "_Report_.txt").toPath());
        assertEquals("NumGems=5", lines.get(2));
        // With nothing unsaved any more, back finishes the editor.
        edit.onBackPressed();
        assertTrue(edit.isFinishing());
    }

    @Test
    public void editKeepsUnsavedChangesOnReturn() throws Exception {
        Activity edit = AppHost.tap(openReport("ok"), "Edit");
        type(edit, R.id.edNumGems, "5");
        // After leaving and returning, the field still holds the typed 5 and is not refilled from
        // the saved report.
        Camera2Test.comeBack(edit);
        assertEquals("5", text(edit, R.id.edNumGems));
    }

    @Test
    public void editAsksBeforeLeavingAnUnsavedComment() throws Exception {
        Activity edit = AppHost.tap(openReport("ok"), "Edit");
        // A change to the comment alone also counts as unsaved.
        type(edit, R.id.edComments, "recut");
        assertNull(click(edit, "Main"));
        GalleryTest.answerDialog(DialogInterface.BUTTON_POSITIVE);
        // contains is used because only the comment's presence matters here, not its line
        // position.
        assertTrue(Files.readAllLines(new File(dataDir(), "Capt_" + ID + "_Report_.txt").toPath()).contains("Comments=recut"));
    }

    @Test
    public void editWithoutAnImageSaysNothingSaved() throws Exception {
        MainActivity main = Screens.loginAsUser();
        // Without the image-name extra, the editor has no snapshot to attach the report to, so
        // saving must not report success.
        Activity edit = AppHost.start(new Intent(main, MainEditReport.class));
        type(edit, R.id.edNumGems, "2");
        click(edit, "Save");
        assertNotEquals("Report Saved", ShadowToast.getTextOfLatestToast());
    }
}
