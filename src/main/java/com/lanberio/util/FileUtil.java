/*
 * Static helpers for files: one streams an HTTP response body into a file, one copies a file to
 * another, one reads a download's version tag, and one checks a path exists. Both copies share one
 * buffered loop and close their streams through try-with-resources.
 */
package com.lanberio.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Response;

public class FileUtil {
    /** Streams a download's body into the file; false when it failed. */
    public static boolean wiriteFile(File file, Response response) {
        // Both streams are closed on success and on failure; a partly written file stays where it
        // is when the copy fails.
        try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
            copy(in, out);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The version tag of a download: its ETag, else its Last-Modified, else "". */
    public static String getTag(Response response) {
        String tag = response.header("ETag");
        if (tag == null) tag = response.header("Last-Modified");
        return tag == null ? "" : tag;
    }

    public static void fileCopy(File src, File dst) throws IOException {
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            copy(in, out);
        }
    }

    public static boolean isExists(String path) {
        return path != null && new File(path).exists();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        // Each chunk writes exactly the count read, so the last, shorter chunk is not padded.
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
    }
}
