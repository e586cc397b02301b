/*
 * Drives the image tools reached from the result screen under Robolectric with native graphics, so
 * bitmaps are really decoded, drawn and compared pixel by pixel. Each test logs in and lays test
 * pictures as files in the app's external files folder, under names that carry ID. It opens a tool
 * through result() and taps its controls, then checks what the view shows, which files were
 * written and what OgiImageParams.txt holds. Tools that work on a worker thread are awaited with
 * waitUntil, which keeps running the main looper so posted results reach the views. The helpers at
 * the end build pictures, read pixels and find buttons by their text.
 */
package com.example.diatrue;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.host.AppHost;
import com.example.ogivitlib3.OgiAppUtils;
import com.example.ogivitlib3.VitGridItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** The image tools opened from the result screen: edit, sharpen, smooth, compare gems, view images. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageToolsTest {
    /**
     * The item's ID: the file names the tools read or write here carry it between underscores, and
     * result() passes it as the image ID extra.
     */
    static final String ID = "240105-101500";
    /**
     * The filtered picture of the item, which the edit, sharpen, smooth and compare screens load;
     * the smoothing test reads it back after Save to see it replaced.
     */
    static final String RED = "Serial_" + ID + "_Filtered_.jpg";

    @Test
    public void editImageControlsChangeTheImageAndSaveWritesIt() throws Exception {
        Screens.loginAsUser();
        lay(RED, pattern(0));
        Activity edit = AppHost.tap(result(), "Edit");
        ImageView view = edit.findViewById(R.id.imageViewBMP);
        File edited = file("Edited_" + ID + "_Filtered_.jpg");
        int[] before = pixels(decode(edited));   // written on opening, before any edit
        assertNotNull(before);
        // Compared as drawn: shown() renders the view into a 120x120 bitmap, so any change to the
        // displayed image counts, and changed() hands back the new drawing as the baseline for the
        // next control.
        int[] last = shown(view);
        // Each row is a seek bar ID and the progress to set; setProgress from code still calls the
        // bar's change listener, so the image is redrawn without a touch.
        int[][] bars = {{R.id.barBright, 60}, {R.id.barContrast, 60}, {R.id.barRed, 60}, {R.id.barGreen, 40},
                {R.id.barBlue, 55}};
        for (int[] bar : bars) {
            ((SeekBar) edit.findViewById(bar[0])).setProgress(bar[1]);
            last = changed(last, view);
        }
        // Rotation by the +90 button and then the free rotation bar must each change the drawing;
        // 900 differs from the bar's reset value of 720 checked in the next test.
        AppHost.tap(edit, "+90");
        last = changed(last, view);
        ((SeekBar) edit.findViewById(R.id.barRotateGrad)).setProgress(900);
        last = changed(last, view);
        // Check boxes and the square-root gamma radio are tapped one at a time, each checked on
        // its own, and they stay set for Save below.
        for (int id : new int[] {R.id.chkExpandRGB, R.id.radioGammaSqrt, R.id.checkBoxGrey, R.id.checkBoxInvert}) {
            AppHost.tap(edit, id);
            last = changed(last, view);
        }
        // Save must rewrite the Edited file, whose pixels then differ from the ones written when
        // the editor opened.
        AppHost.tap(edit, "Save");
        assertFalse(Arrays.equals(before, pixels(decode(edited))));
        // The parameter file is read as plain text with one Key=value per line; the test expects
        // ExpandRGB=1 for the ticked box and Gamma=1 for the square-root choice.
        String params = new String(Files.readAllBytes(file("OgiImageParams.txt").toPath()));
        assertTrue(params, params.contains("BrightPos=60\n") && params.contains("GreenPos=40\n")
                && params.contains("ExpandRGB=1\n") && params.contains("Gamma=1\n"));

        // click() returns the intent a button started without opening the screen, so the same
        // editor serves all four navigation checks.
        Intent images = click(edit, "Images");
        assertEquals(MainViewImage.class.getName(), images.getComponent().getClassName());
        // The Images screen receives the same ID, which lets it list this item's images.
        assertEquals(ID, images.getStringExtra(OgiAppUtils.m_sEXTRA_MSG_IMAGE_ID));
        assertEquals(MainActivity.class.getName(), click(edit, "Main").getComponent().getClassName());
        assertEquals(MainGallery.class.getName(), click(edit, "Gallery").getComponent().getClassName());
        assertEquals(MainSettings.class.getName(), click(edit, "Settings").getComponent().getClassName());
    }

    @Test
    public void editImageResetAndTheNextOpeningStartFromTheSavedSettings() {
        Screens.loginAsUser();
        lay(RED, pattern(0));
        Activity edit = AppHost.tap(result(), "Edit");
        // Kept so that a second editor can be started with the same extras after Save.
        Intent open = edit.getIntent();
        ImageView view = edit.findViewById(R.id.imageViewBMP);
        // The drawing at the starting settings, before any change; Reset must bring it back
        // exactly.
        int[] plain = shown(view);
        ((SeekBar) edit.findViewById(R.id.barBright)).setProgress(65);
        AppHost.tap(edit, R.id.chkExpandRGB);
        AppHost.tap(edit, R.id.radioGammaPow2);
        int[] saved = shown(view);
        AppHost.tap(edit, "Save");
        // Grey is ticked only after Save, so it is not among the stored settings and must not come
        // back on the next opening.
        AppHost.tap(edit, R.id.checkBoxGrey);

        // Reset returns the controls to their defaults (brightness 50, rotation 720, boxes clear,
        // no gamma), not to the saved values.
        AppHost.tap(edit, "Reset");
        assertEquals(50, ((SeekBar) edit.findViewById(R.id.barBright)).getProgress());
        assertEquals(720, ((SeekBar) edit.findViewById(R.id.barRotateGrad)).getProgress());
        assertFalse(((CheckBox) edit.findViewById(R.id.checkBoxGrey)).isChecked());
        assertFalse(((CheckBox) edit.findViewById(R.id.chkExpandRGB)).isChecked());
        assertEquals(R.id.radioNone, ((RadioGroup) edit.findViewById(R.id.radioGamma)).getCheckedRadioButtonId());
        assertArrayEquals(plain, shown(view));

        // A fresh editor from the first intent starts from the saved settings and draws the same
        // image as just before Save.
        edit = AppHost.start(open);
        assertEquals(65, ((SeekBar) edit.findViewById(R.id.barBright)).getProgress());
        assertTrue(((CheckBox) edit.findViewById(R.id.chkExpandRGB)).isChecked());
        assertEquals(R.id.radioGammaPow2, ((RadioGroup) edit.findViewById(R.id.radioGamma)).getCheckedRadioButtonId());
        assertArrayEquals(saved, shown((ImageView) edit.findViewById(R.id.imageViewBMP)));
    }

    @Test
    public void sharpenWritesAndShowsTheSharpImageAndSavesThePosition() throws Exception {
        Screens.loginAsAdmin();
        lay(RED, pattern(0));
        // The sharpen screen is opened by its image button ID rather than by a label.
        Activity sharp = AppHost.tap(result(), R.id.imgBtnSharp);
        ImageView view = sharp.findViewById(R.id.imageSharp);
        int[] source = pixels(decode(file(RED)));
        // Before any run the view shows the source pixels unchanged.
        assertArrayEquals(source, pixels(view));
        ((SeekBar) sharp.findViewById(R.id.barSharp)).setProgress(30);
        // Moving the bar shows the factor at once, before any sharpening has run.
        assertEquals("Sharp Factor SF=30", text(sharp, R.id.textSharpResult));

        AppHost.tap(sharp, "Sharp");
        File out = file("Sharp_" + ID + "_Filtered_.jpg");
        // Sharpening runs off the main thread; the wait ends only when Sharp_<ID>_Filtered_.jpg
        // exists and decodes to the very pixels the view shows, so file and display hold the same
        // result.
        waitUntil(() -> out.isFile() && Arrays.equals(pixels(decode(out)), pixels(view)));
        assertEquals("Sharp OK, Factor=30", text(sharp, R.id.textSharpResult));
        assertFalse(Arrays.equals(source, pixels(view)));

        // Source puts the original back in the view; Save then stores the bar position as
        // SharpPos.
        AppHost.tap(sharp, "Source");
        assertArrayEquals(source, pixels(view));
        AppHost.tap(sharp, "Save");
        assertTrue(new String(Files.readAllBytes(file("OgiImageParams.txt").toPath())).contains("SharpPos=30\n"));
    }

    @Test
    public void sharpenWithoutAnImageSaysSo() {
        Screens.loginAsUser();
        // Started with no image ID extra and no picture laid, the screen reports the missing image
        // in a toast.
        AppHost.start(new Intent(RuntimeEnvironment.getApplication(), MainEditSharp.class));
        assertEquals("No User Image", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void smoothThreeTimesInARowThenSaveReplacesTheOriginal() {
        Screens.loginAsUser();
        // dots() gives a black picture with light features 1, 3 and 5 pixels wide, so which of
        // them survive shows the filter size.
        lay(RED, dots());
        Activity smooth = AppHost.tap(result(), "Smooth");
        ImageView view = smooth.findViewById(R.id.imageSmooth);
        Bitmap last = null;
        // Each size runs after the previous one finished; the output name carries the size, e.g.
        // Smooth_240105-101500_Filtered5_.jpg for n = 5.
        for (int n : new int[] {3, 5, 7}) {
            AppHost.tap(smooth, "P" + n);
            File out = file("Smooth_" + ID + "_Filtered" + n + "_.jpg");
            waitUntil(() -> out.isFile() && Arrays.equals(pixels(decode(out)), pixels(view)));
            last = decode(out);
            // a median of n x n drops the lone dot, and the 3x3 block too once n is 5 or more
            assertFalse(light(last, 10, 10));
            // At n = 3 the window centred on (20,10) lies wholly inside the 3x3 block, 9 of 9
            // light, so its median stays light; at n = 5 only 9 of 25 are light and the median is
            // dark.
            assertEquals(n == 3, light(last, 20, 10));
        }
        // Save writes the last result (n = 7) over the filtered picture: both small features are
        // gone, and the centre of the 5x5 block must read the same in the file and in the n = 7
        // output.
        AppHost.tap(smooth, "Save");
        Bitmap red = decode(file(RED));
        assertFalse(light(red, 10, 10) || light(red, 20, 10));
        assertTrue(light(red, 30, 20) == light(last, 30, 20));
    }

    @Test
    public void smoothStartsAgainAfterASourceThatFailedToLoad() throws Exception {
        Screens.loginAsUser();
        // Three bytes no decoder reads as a picture, so the first run's source fails to load.
        Files.write(file(RED).toPath(), new byte[] {1, 2, 3});
        Activity smooth = AppHost.start(intent(MainSmthUV.class, OgiAppUtils.m_sEXTRA_MSG_IMAGE_ID, ID));
        AppHost.tap(smooth, "P3");
        // The real picture is laid only after the failed run; P5 must load the source afresh and
        // write its output.
        lay(RED, dots());
        AppHost.tap(smooth, "P5");
        File out = file("Smooth_" + ID + "_Filtered5_.jpg");
        // Only the output file's appearance is awaited here; its pixels are not compared.
        waitUntil(out::isFile);
    }

    @Test
    public void smoothTakesTheFilteredImageNotItsIcon() {
        Screens.loginAsUser();
        lay(RED, pattern(0));
        // A picture under the icon name of the same ID, with other pixels; the smoothing view must
        // show the Red filtered file, not this one.
        lay("IconRed_" + ID + "_Filtered_.jpg", pattern(1));
        Activity smooth = AppHost.tap(result(), "Smooth");
        assertArrayEquals(pixels(decode(file(RED))), pixels((ImageView) smooth.findViewById(R.id.imageSmooth)));
    }

    @Test
    public void smoothRefusedWhileRunningThenSaveWritesTheRunningOne() {
        Screens.loginAsUser();
        lay(RED, dots());
        // Cast to MainSmthUV so the test can read m_ThrSharp.m_bSharpProcess to see when the run
        // ends.
        MainSmthUV smooth = (MainSmthUV) AppHost.tap(result(), "Smooth");
        AppHost.tap(smooth, "P3");
        // A second size tapped while P3 still runs is refused with the Wait Result toast.
        AppHost.tap(smooth, "P5");
        assertEquals("Wait Result", ShadowToast.getTextOfLatestToast());
        waitUntil(() -> !smooth.m_ThrSharp.m_bSharpProcess);
        // Once the run has ended, Save writes the running result over the filtered file and
        // confirms with a toast.
        AppHost.tap(smooth, "Save");
        assertEquals("Red Filtered Image updated", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void compareGemsFillsTheBoxWithTheChosenType() {
        Screens.loginAsUser();
        lay(RED, pattern(0));
        Activity cmp = AppHost.tap(result(), "Compare");
        assertArrayEquals(pixels(decode(file(RED))), pixels((ImageView) cmp.findViewById(R.id.imageUser)));
        // Background colours of a marked and an unmarked type button, read from resources to
        // compare with each button's ColorDrawable background.
        int marked = cmp.getResources().getColor(R.color.colorBtnBG), plain = cmp.getResources().getColor(R.color.colorBG);
        // Each row holds a type button ID, how many gem images the box must then hold, and the
        // ARGB colour expected at the centre of every image.
        int[][] types = {{R.id.imgBtnCVD, 26, 0xFF50C050}, {R.id.imgBtnCZ, 8, 0xFFFF80C0},
                {R.id.imgBtnMoissanite, 4, 0xFFF0D040}, {R.id.imgBtnDiamond, 12, 0xFFD8F0FF}};
        for (int[] type : types) {
            AppHost.tap(cmp, type[0]);
            LinearLayout box = cmp.findViewById(R.id.boxGemsByType);
            assertEquals(type[1], box.getChildCount());
            for (int i = 0; i < box.getChildCount(); i++) {
                Bitmap gem = ((BitmapDrawable) ((ImageView) box.getChildAt(i)).getDrawable()).getBitmap();
                assertEquals(type[2], gem.getPixel(gem.getWidth() / 2, gem.getHeight() / 2));
            }
            // After each tap only the tapped button is marked; the identity check other == type
            // works because both rows come from the same array.
            for (int[] other : types) {
                int colour = ((ColorDrawable) cmp.findViewById(other[0]).getBackground()).getColor();
                assertEquals(other == type ? marked : plain, colour);
            }
        }
    }

    @Test
    public void viewImagesListsTheImagesOfTheIdAndShowsTheTappedOneLarge() {
        Screens.loginAsUser();
        lay(RED, pattern(0));
        // Two more pictures of this ID and one of another ID, which the list must leave out.
        lay("Serial_" + ID + "_UV_.jpg", pattern(1));
        lay("Serial_" + ID + "_HPHT_.jpg", pattern(2));
        lay("Serial_240105-999999_UV_.jpg", pattern(3));
        // Reached through the editor's Images button, as a user would reach it.
        Activity images = AppHost.tap(AppHost.tap(result(), "Edit"), "Images");
        GridView grid = images.findViewById(R.id.gridImages);
        ImageView large = images.findViewById(R.id.imageView);
        assertEquals(4, grid.getCount());   // the three laid and the one the editor wrote
        // Tapped in reverse order, so each tap must replace the name and large picture left by the
        // previous one.
        for (int pos : new int[] {2, 1, 0}) {
            assertNotNull(grid.getChildAt(pos));   // the cell a user taps
            // performItemClick calls the grid's item click listener with the cell and its
            // position, as a tap would.
            grid.performItemClick(grid.getChildAt(pos), pos, pos);
            VitGridItem item = (VitGridItem) grid.getItemAtPosition(pos);
            // The underscores around ID make the match exact: the file of 240105-999999 does not
            // contain _240105-101500_.
            assertTrue(item.m_sFileName.contains("_" + ID + "_"));
            assertEquals(item.m_sFileName, text(images, R.id.textImageName));
            assertArrayEquals(pixels(decode(file(item.m_sFileName))), pixels(large));
        }
    }

    //---------------------------------------------------------------------------------------------
    /** The result screen on the item, opened as the gallery opens it. */
    static Activity result() {
        // The ID goes in as the image ID extra; the tools are then reached by tapping this
        // screen's buttons.
        return AppHost.start(intent(MainResult.class, OgiAppUtils.m_sEXTRA_MSG_IMAGE_ID, ID));
    }

    /** A picture in mid tones, different for each kind. */
    static Bitmap pattern(int i_nKind) {
        // 48x36 pixels: red runs 60..154 and blue 180..86 across x, green 60..165 down y plus 10
        // per kind, e.g. kind 3 reaches green 195, so no channel nears 0 or 255.
        Bitmap bmp = Bitmap.createBitmap(48, 36, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 48; x++) {
            for (int y = 0; y < 36; y++) {
                bmp.setPixel(x, y, Color.rgb(60 + 2 * x, 60 + 3 * y + 10 * i_nKind, 180 - 2 * x));
            }
        }
        return bmp;
    }

    /** Black, with a lone light dot at (10,10), a 3x3 block at (20,10) and a 5x5 block at (30,20). */
    static Bitmap dots() {
        // 40x30, so the 5x5 block at (30,20), covering x 28..32 and y 18..22, fits inside.
        Bitmap bmp = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.BLACK);
        bmp.setPixel(10, 10, Color.WHITE);
        for (int d = -2; d <= 2; d++) {
            for (int e = -2; e <= 2; e++) {
                // The same loop draws the inner 3x3 at (20,10) and the full 5x5 at (30,20).
                if (Math.abs(d) < 2 && Math.abs(e) < 2) { bmp.setPixel(20 + d, 10 + e, Color.WHITE); }
                bmp.setPixel(30 + d, 20 + e, Color.WHITE);
            }
        }
        return bmp;
    }

    static boolean light(Bitmap i_Bmp, int i_nX, int i_nY) {
        // Only red is read: in dots() light is white and dark is black, so one channel against the
        // midpoint 128 tells them apart even after a JPEG round trip.
        return Color.red(i_Bmp.getPixel(i_nX, i_nY)) > 128;
    }

    static File file(String i_sName) {
        // The app's own external files folder, where the tools read and write; mkdirs makes sure
        // it exists before a file is laid.
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        dir.mkdirs();
        return new File(dir, i_sName);
    }

    /** Lays a picture in the data folder under a name (PNG bytes; the app decodes either). */
    static void lay(String i_sName, Bitmap i_Bmp) {
        try (FileOutputStream out = new FileOutputStream(file(i_sName))) {
            // PNG is lossless and ignores the quality value, so the laid pixels are exact even
            // under a .jpg name, since BitmapFactory decodes by content.
            i_Bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception ex) {
            // Rethrown unchecked so the helper can be called from tests and lambdas without a
            // throws clause.
            throw new IllegalStateException(ex);
        }
    }

    static Bitmap decode(File i_File) {
        return BitmapFactory.decodeFile(i_File.getPath());
    }

    static int[] pixels(Bitmap i_Bmp) {
        // decode() gives null for a missing or unreadable file; null passes through, and
        // Arrays.equals accepts it.
        if (i_Bmp == null) { return null; }
        int[] px = new int[i_Bmp.getWidth() * i_Bmp.getHeight()];
        // The row stride equals the width, so pixels are packed row after row at index y * width +
        // x.
        i_Bmp.getPixels(px, 0, i_Bmp.getWidth(), 0, 0, i_Bmp.getWidth(), i_Bmp.getHeight());
        return px;
    }

    /** The pixels of the bitmap an image view shows. */
    static int[] pixels(ImageView i_View) {
        // A view without a bitmap drawable gives an empty array, which differs from any real
        // picture's pixels.
        if (!(i_View.getDrawable() instanceof BitmapDrawable)) { return new int[0]; }
        return pixels(((BitmapDrawable) i_View.getDrawable()).getBitmap());
    }

    /** The view drawn as the screen draws it. */
    static int[] shown(View i_View) {
        // A fixed 120x120 canvas: arrays from two calls always have 14400 entries and can be
        // compared directly.
        Bitmap bmp = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        i_View.draw(new Canvas(bmp));
        return pixels(bmp);
    }

    static int[] changed(int[] i_anLast, View i_View) {
        int[] now = shown(i_View);
        // Each control must visibly change the drawing; the returned array is the baseline for the
        // next check.
        assertFalse(Arrays.equals(i_anLast, now));
        return now;
    }

    static String text(Activity i_Activ, int i_nID) {
        return ((TextView) i_Activ.findViewById(i_nID)).getText().toString();
    }

    static Intent intent(Class<? extends Activity> i_Cls, String i_sKey, String i_sValue) {
        return new Intent(RuntimeEnvironment.getApplication(), i_Cls).putExtra(i_sKey, i_sValue);
    }

    /** Clicks the button with a word and returns the intent it started, without following it. */
    static Intent click(Activity i_Activ, String i_sWord) {
        // Searches from the decor view, so any TextView, buttons included, whose text equals the
        // word matches; the first in depth-first order wins.
        View button = find(i_Activ.getWindow().getDecorView(), i_sWord);
        assertNotNull(i_sWord, button);
        button.performClick();
        // Robolectric records started intents instead of opening them, and getNextStartedActivity
        // takes the intent off that queue, so each click reads its own.
        return shadowOf(i_Activ).getNextStartedActivity();
    }

    static View find(View i_View, String i_sWord) {
        // Depth-first: a matching view returns before its children are searched, and null means
        // nothing in the tree matched.
        if (i_View instanceof TextView && i_sWord.contentEquals(((TextView) i_View).getText())) { return i_View; }
        for (int i = 0; i_View instanceof ViewGroup && i < ((ViewGroup) i_View).getChildCount(); i++) {
            View v = find(((ViewGroup) i_View).getChildAt(i), i_sWord);
            if (v != null) { return v; }
        }
        return null;
    }

    /** Runs the main looper, as the device does, while worker threads finish. */
    static void waitUntil(BooleanSupplier i_Done) {
        // At most 20 s: each round runs the tasks due on the main looper, then checks the
        // condition, then sleeps 20 ms so worker threads can progress.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (i_Done.getAsBoolean()) { return; }
            try { Thread.sleep(20); } catch (InterruptedException ex) { throw new IllegalStateException(ex); }
        }
        // Fails the test instead of hanging when a worker never finishes.
        throw new AssertionError("timed out");
    }
}
