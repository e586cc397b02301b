/*
 * Fills the data folder with grey JPEGs and an unreadable text file, loads them into
 * VitAdapterCache and checks the grid it feeds. The adapter sorts names in descending order, sizes
 * each tile from the display width, and decodes a reduced, rotated thumbnail with a border whose
 * color marks selection. It deletes files either by selection or by index. The second test checks
 * that getCount and getView agree after a delete.
 */
package com.example.ogivitlib3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;
import android.widget.ImageView;

import com.example.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VitAdapterCacheTest {
    /** Writes a grey JPEG of the given size into the folder. */
    static void writeImage(String i_sDir, String i_sName, int i_nW, int i_nH) throws Exception {
        // A flat Color.GRAY bitmap, saved as JPEG at quality 90, keeps each channel close to 0x88
        // after compression.
        Bitmap bmp = Bitmap.createBitmap(i_nW, i_nH, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.GRAY);
        try (FileOutputStream out = new FileOutputStream(i_sDir + "/" + i_sName)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    @Test
    public void gridOfFolderImagesSelectAndDelete() throws Exception {
        AppHost.prepare();
        Activity activ = Robolectric.buildActivity(Activity.class).setup().get();
        String sDir = new OgiFileUtils(activ).getOrCreateDataDir().getAbsolutePath();
        writeImage(sDir, "a.jpg", 400, 300);
        writeImage(sDir, "c.jpg", 400, 300);
        writeImage(sDir, "b.jpg", 400, 300);
        // An empty file that is not an image; loadAllImages must leave it out of its count.
        new File(sDir, "notes.txt").createNewFile();

        VitAdapterCache adapter = new VitAdapterCache(activ, sDir);
        // Display of 1080 by 1920; the tile width checked below follows from the 1080.
        adapter.setDisplaySize(1080, 1920);
        // Selection is switched on directly, so that selected tiles draw their own border color.
        adapter.m_bUseSelection = true;
        // the unreadable file is left out, the rest are sorted by name, descending
        assertEquals(3, adapter.loadAllImages(sDir, new ArrayList<>(Arrays.asList(new File(sDir).list())), 0));
        assertEquals("c.jpg", adapter.getItem(0).getItemName());
        assertEquals("a.jpg", adapter.getItem(2).getItemName());

        // a tile a quarter of the screen wide: the image decoded at a quarter size, turned to
        // portrait (90 degrees by default), with a blue border
        GridView grid = new GridView(activ);
        ImageView tile = (ImageView) adapter.getView(0, null, grid);
        Bitmap thumb = ((BitmapDrawable) tile.getDrawable()).getBitmap();
        // 400 by 300 decoded at a quarter is 100 by 75; turned 90 degrees it becomes 75 wide and
        // 100 high.
        assertEquals(75, thumb.getWidth());
        assertEquals(100, thumb.getHeight());
        assertEquals(265, tile.getLayoutParams().width);
        // The tile height keeps the 3:4 portrait ratio: 265 times 4 divided by 3 is 353.3, cut to
        // 353.
        assertEquals(353, tile.getLayoutParams().height);
        // The corner pixel lies on the border.
        assertEquals(Color.BLUE, thumb.getPixel(0, 0));
        // Pixel (37, 50) lies near the middle of the grey image; the green of Color.GRAY is 0x88,
        // with a tolerance of 4 for JPEG loss.
        assertEquals(0x88, Color.green(thumb.getPixel(37, 50)), 4);

        // selected items show a green border and are the ones deleted
        adapter.selectItem(1);
        assertEquals(1, adapter.countSelectedItems());
        thumb = ((BitmapDrawable) ((ImageView) adapter.getView(1, null, grid)).getDrawable()).getBitmap();
        assertEquals(Color.GREEN, thumb.getPixel(0, 0));
        // deleteSelectedItems returns how many files it deleted.
        assertEquals(1, adapter.deleteSelectedItems());
        assertFalse(new File(sDir, "b.jpg").exists());

        // Index 0 still names c.jpg here, and once it is removed a.jpg sits at index 1, so the
        // list still held b.jpg's entry after deleteSelectedItems.
        adapter.deleteItem(0);
        assertFalse(new File(sDir, "c.jpg").exists());
        assertTrue(new File(sDir, "a.jpg").exists());
        assertEquals("a.jpg", adapter.getItem(1).getItemName());
    }

    @Test
    public void gridAfterADeleteCountsAndShowsTheTilesLeft() throws Exception {
        AppHost.prepare();
        Activity activ = Robolectric.buildActivity(Activity.class).setup().get();
        String sDir = new OgiFileUtils(activ).getOrCreateDataDir().getAbsolutePath();
        writeImage(sDir, "a.jpg", 400, 300);
        writeImage(sDir, "b.jpg", 400, 300);
        VitAdapterCache adapter = new VitAdapterCache(activ, sDir);
        adapter.loadAllImages(sDir, new ArrayList<>(Arrays.asList("a.jpg", "b.jpg")), 0);

        adapter.deleteItem(0);
        // the grid asks for as many tiles as the count says
        assertEquals(1, adapter.getCount());
        // The last index that the count allows must still give a view, so the count and the
        // backing list shrink together on deleteItem.
        assertNotNull(adapter.getView(adapter.getCount() - 1, null, new GridView(activ)));
    }
}
