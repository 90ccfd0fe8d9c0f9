package com.elsalia.android.fenzi_core;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * Small file helpers: the app's folders, text files, folder sizes.
 */
public class FileManager {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /** The path of the folder of that name in the app's files folder (not created here). */
    public static String getFilesDir(Context context, String folder) {
        return new File(context.getFilesDir(), folder).getAbsolutePath();
    }

    /** True when the file is null or missing. */
    public static boolean illegal(File file) {
        return file == null || !file.exists();
    }

    /** The file's text, or "" when it can't be read. */
    public static String readSDFile(File file) {
        try (InputStream in = new FileInputStream(file)) {
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            for (int n; read < bytes.length && (n = in.read(bytes, read, bytes.length - read)) > 0; ) {
                read += n;
            }
            return new String(bytes, 0, read, UTF_8);
        } catch (IOException e) {
            LogHelper.i("FileManager", "read " + file + ": " + e);
            return "";
        }
    }

    /** Replaces the file's content with the text. */
    public static void writeSDFile(File file, String text) {
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(UTF_8));
        } catch (IOException e) {
            LogHelper.i("FileManager", "write " + file + ": " + e);
        }
    }

    /** The bytes of all files below the folder (or of the file itself). */
    public static long getFolderSize(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += getFolderSize(child);
        }
        return size;
    }
}
