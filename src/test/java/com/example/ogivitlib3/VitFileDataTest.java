package com.example.ogivitlib3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.example.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VitFileDataTest {
    @Test
    public void writesAppendsReadsAndClearsFiles() {
        AppHost.prepare();
        Activity activ = Robolectric.buildActivity(Activity.class).setup().get();
        String sDir = new OgiFileUtils(activ).getOrCreateDataDir().getAbsolutePath();
        VitFileData fd = new VitFileData();

        String sText = sDir + "/notes.txt";
        assertEquals(2, fd.writeTextFile(sText, new ArrayList<>(Arrays.asList("one", "two"))));
        fd.addRecordToTextFile(sText, "three\n");
        assertEquals(Arrays.asList("one", "two", "three"), fd.readTextFile(sText));
        fd.clearFile(sText);
        assertEquals(Arrays.asList(""), fd.readTextFile(sText));

        String sBytes = sDir + "/data.bin";
        fd.writeFile(sBytes, new byte[] {1, 2, 3});
        assertArrayEquals(new byte[] {1, 2, 3}, fd.readFile(sBytes));
        fd.openOutFile(sBytes);
        fd.writeBufToOpenedFile(new byte[] {9, 8, 7, 6}, 2);
        fd.closeOutFile();
        assertArrayEquals(new byte[] {9, 8}, fd.readFile(sBytes));
        fd.deleteFile(sBytes);
        assertNull(fd.readFile(sBytes));
        assertFalse(fd.writeFile(sBytes, new byte[0]));
    }
}
