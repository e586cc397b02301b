/*
 * Loads two 200 by 100 grey JPEGs and an empty broken.jpg into VitImageAdapter with rotation 0. It
 * checks the count, the descending order, the tile size, the border color, and deletion by
 * selection and by index.
 */
package com.example.ogivitlib3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VitImageAdapterTest {
    @Test
    public void gridOfFolderImagesSelectAndDelete() throws Exception {
        AppHost.prepare();
        Activity activ = Robolectric.buildActivity(Activity.class).setup().get();
        String sDir = new OgiFileUtils(activ).getOrCreateDataDir().getAbsolutePath();
        VitAdapterCacheTest.writeImage(sDir, "img1.jpg", 200, 100);
        VitAdapterCacheTest.writeImage(sDir, "img2.jpg", 200, 100);
        // An empty file with a .jpg name, which is left out of the count because it does not
        // decode.
        new File(sDir, "broken.jpg").createNewFile();

        VitImageAdapter adapter = new VitImageAdapter(activ);
        // Rotation 0 keeps the thumbnail in landscape.
        adapter.setRotationAngle(0);
        assertEquals(2, adapter.loadAllImages(sDir, new ArrayList<>(Arrays.asList(new File(sDir).list())), 0));
        assertEquals(2, adapter.getCount());
        assertEquals("img2.jpg", adapter.getItem(0).getItemName());

        // full size thumbnail in a 320 px wide tile, blue border
        GridView grid = new GridView(activ);
        ImageView tile = (ImageView) adapter.getView(1, null, grid);
        Bitmap thumb = ((BitmapDrawable) tile.getDrawable()).getBitmap();
        // The thumbnail keeps its full width of 200; in a 320 px wide tile the height is 320 times
        // 100 divided by 200, which is 160.
        assertEquals(200, thumb.getWidth());
        assertEquals(160, tile.getLayoutParams().height);
        // The bottom-right pixel (199, 99) lies on the border.
        assertEquals(Color.BLUE, thumb.getPixel(199, 99));

        // Index 0 is img2.jpg in descending order.
        adapter.selectItem(0);
        assertEquals(1, adapter.countSelectedItems());
        assertEquals(1, adapter.deleteSelectedItems());
        assertFalse(new File(sDir, "img2.jpg").exists());
        // After deleteSelectedItems, index 1 still names img1.jpg; deleteItem removes it and
        // leaves a count of 1, while broken.jpg, never loaded, stays on disk.
        adapter.deleteItem(1);
        assertFalse(new File(sDir, "img1.jpg").exists());
        assertEquals(1, adapter.getCount());
        assertTrue(new File(sDir, "broken.jpg").exists());
    }
}
