package com.android.inputmethod.theme.diy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DiyUtilsTest {

    @Test
    public void readsThePathAndNameParameters() {
        String uri = "diy://theme?path=/sdcard/t&name=abc";
        assertTrue(DiyUtils.isDiyUri(uri));
        assertEquals("/sdcard/t", DiyUtils.getPathParam(uri));
        assertEquals("abc", DiyUtils.getNameParam(uri));
        assertNull(DiyUtils.getNameParam("diy://theme?path=/x"));
        assertNull(DiyUtils.getPathParam(""));
        assertFalse(DiyUtils.isDiyUri("file://x"));
        assertTrue(DiyUtils.isPreviewName("diy://t?name=preview"));
    }

    @Test
    public void findsTheZipInTheThemeFolder() throws IOException {
        File folder = Files.createTempDirectory("diy").toFile();
        new File(folder, "font.ttf").createNewFile();
        File zip = new File(folder, "theme.zip");
        zip.createNewFile();
        // The folder also holds font.ttf, so the .zip file is the one picked and returned as an
        // absolute path. A folder that does not exist gives null.
        assertEquals(zip.getAbsolutePath(), DiyUtils.findZipPath("diy://t?path=" + folder));
        assertNull(DiyUtils.findZipPath("diy://t?path=" + folder + "/missing"));
    }
}
