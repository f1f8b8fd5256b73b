/*
 * Checks that Md5Utils gives the same lowercase hex digest for a file and for a stream, and null
 * for a missing file, a null stream or a stream that fails mid-read. It also checks that a failed
 * read does not change the next hash.
 */
package com.lantavel.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;

public class Md5UtilsTest {
    /**
     * The expected digest of the three bytes "abc", as 32 lowercase hex characters.
     */
    private static final String ABC = "900150983cd24fb0d6963f7d28e17f72";

    @Test
    public void hashesFilesAndStreams() throws IOException {
        File file = File.createTempFile("md5", ".txt");
        Files.write(file.toPath(), "abc".getBytes());
        assertEquals(ABC, Md5Utils.getFileMd5(file));
        assertEquals(ABC, Md5Utils.getStreamMd5(new ByteArrayInputStream("abc".getBytes())));
    }

    @Test
    public void missingInputGivesNull() {
        assertNull(Md5Utils.getFileMd5(new File("/no/such/file")));
        assertNull(Md5Utils.getStreamMd5(null));
    }

    @Test
    public void readErrorDoesNotSpoilTheNextHash() {
        // Five 'x' bytes come out before the stream throws, so the error comes partway through the
        // data.
        InputStream failing = new InputStream() {
            private int left = 5;

            @Override
            public int read() throws IOException {
                if (left-- > 0) return 'x';
                throw new IOException("broken");
            }
        };
        assertNull(Md5Utils.getStreamMd5(failing));
        // Hashing "abc" right after the failure must still match, so no partial state is carried
        // over from the failed read.
        assertEquals(ABC, Md5Utils.getStreamMd5(new ByteArrayInputStream("abc".getBytes())));
    }
}
