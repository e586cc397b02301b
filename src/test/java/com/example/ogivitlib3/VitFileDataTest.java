/*
 * Exercises the text and byte file calls of VitFileData in the data folder, and then against
 * targets that fail. Text files are written as rows, appended to, read back as lines and cleared.
 * Byte files are written whole, or through an open, write and close sequence that replaces what
 * was there. /dev/full makes writes fail, a missing folder makes open fail, and /proc/self/fd
 * shows whether a read leaves its file open.
 */
package com.example.ogivitlib3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.example.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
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
        // writeTextFile returns the number of rows written, 2 here.
        assertEquals(2, fd.writeTextFile(sText, new ArrayList<>(Arrays.asList("one", "two"))));
        // The appended record brings its own newline and reads back as a third line.
        fd.addRecordToTextFile(sText, "three\n");
        assertEquals(Arrays.asList("one", "two", "three"), fd.readTextFile(sText));
        fd.clearFile(sText);
        // A cleared file reads as one empty line, not as an empty list.
        assertEquals(Arrays.asList(""), fd.readTextFile(sText));

        String sBytes = sDir + "/data.bin";
        fd.writeFile(sBytes, new byte[] {1, 2, 3});
        assertArrayEquals(new byte[] {1, 2, 3}, fd.readFile(sBytes));
        // Opening for output truncates: the three earlier bytes are gone, and only the first 2 of
        // the 4 buffered bytes are written.
        fd.openOutFile(sBytes);
        fd.writeBufToOpenedFile(new byte[] {9, 8, 7, 6}, 2);
        fd.closeOutFile();
        assertArrayEquals(new byte[] {9, 8}, fd.readFile(sBytes));
        fd.deleteFile(sBytes);
        // A missing file reads as null.
        assertNull(fd.readFile(sBytes));
        // An empty buffer counts as a failed write.
        assertFalse(fd.writeFile(sBytes, new byte[0]));
    }

    @Test
    public void writesThatFailSayNothingWritten() {
        VitFileData fd = new VitFileData();
        ArrayList<String> rows = new ArrayList<>(Arrays.asList("one", "two"));
        // On Linux, writes to /dev/full fail as if the disk were full; each call must report the
        // failure, as false or as 0 rows.
        assertFalse(fd.writeFile("/dev/full", new byte[] {1, 2, 3}));           // a full disk
        assertEquals(0, fd.writeTextFile("/dev/full", rows));
        // Opening /dev/full succeeds, so the failure shows up only at the write.
        fd.openOutFile("/dev/full");
        assertFalse(fd.writeBufToOpenedFile(new byte[] {1, 2, 3}, 3));
        fd.closeOutFile();
        assertFalse(fd.openOutFile("/no-such-folder/data.bin"));                // a missing folder
    }

    @Test
    public void readTextFileLetsGoOfTheFile() throws Exception {
        File f = File.createTempFile("notes", ".txt");
        new VitFileData().readTextFile(f.getPath());
        // Each entry here links to a file that the process holds open; its canonical path resolves
        // the link to that file.
        for (File open : new File("/proc/self/fd").listFiles()) {     // the files the process holds open
            assertNotEquals(f.getCanonicalPath(), open.getCanonicalPath());
        }
        f.delete();
    }
}
