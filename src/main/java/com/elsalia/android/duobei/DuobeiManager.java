package com.elsalia.android.duobei;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elsalia.android.FenziApplication;
import com.lanberio.util.Constants;
import com.weldero.ui.activity.OfflinePlaybackActivity;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The app's bridge to the class SDK (com.weldero / com.lanberio): where a room's offline package is
 * fetched from and kept, its unzipping and removal, and the start of its offline playback.
 * <p>
 * A room's package is the archive {@code <files>/duobei/<roomId>.zip}; unzipped it is the folder
 * {@code <files>/duobei/<roomId>/}, the folder the offline player reads (OfflinePlayerBase).
 */
public class DuobeiManager {

    private static final String FOLDER = "duobei";

    /**
     * Called after each sign-in. Nothing on the SDK's side here depends on the user: the settings
     * below are read at each call, and downloaded classes are the device's.
     */
    public static void refresh() {
    }

    private static Context context() {
        return FenziApplication.getInstance();
    }

    private static File root() {
        return new File(context().getFilesDir(), FOLDER);
    }

    public static void skip2OfflinePlaybackActivity(Context context, String roomId) {
        Intent intent = new Intent(context, OfflinePlaybackActivity.class);
        intent.putExtra("roomId", roomId);
        intent.putExtra("appsecret", Constants.setting("appsecret"));
        intent.putExtra("video", hasVideo(roomId));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** The package's info.json says whether its teacher media is a video. */
    private static boolean hasVideo(String roomId) {
        File info = new File(getDownloadPathUnzip(getDownloadUrl(roomId), roomId), "info.json");
        try (Scanner in = new Scanner(info, "UTF-8")) {
            return new JSONObject(in.useDelimiter("\\A").next()).optBoolean("video");
        } catch (Exception e) {
            return false;
        }
    }

    public static String getDownloadUrl(String roomId) {
        return Constants.setting("offline_package_url") + roomId + ".zip";
    }

    /** The archive the download writes. */
    public static String getDownloadPath(String roomId) {
        return new File(root(), roomId + ".zip").getPath();
    }

    /** The folder the archive is unzipped to; it exists only once the unzip is complete. */
    public static String getDownloadPathUnzip(String url, String roomId) {
        return new File(root(), roomId).getPath();
    }

    public static boolean isResourceExist(String roomId) {
        return new File(getDownloadPathUnzip(getDownloadUrl(roomId), roomId)).isDirectory();
    }

    public static void delete(String roomId) {
        deleteAll(new File(getDownloadPathUnzip(getDownloadUrl(roomId), roomId)));
        new File(getDownloadPath(roomId)).delete();
    }

    /**
     * Unzips the archive at path into its room's folder and then removes the archive. The folder
     * appears only when every entry is out (a temporary folder is renamed), so a class counts as
     * downloaded only when whole. A damaged archive is removed, leaving the class not downloaded.
     */
    public static synchronized boolean unZip(String url, String path) {
        File archive = new File(path);
        String roomId = archive.getName().replaceFirst("\\.zip$", "");
        File target = new File(getDownloadPathUnzip(url, roomId));
        File temp = new File(target.getPath() + ".part");
        deleteAll(temp);
        boolean ok = false;
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(archive))) {
            String base = temp.getCanonicalPath() + File.separator;
            byte[] buffer = new byte[8192];
            int entries = 0;
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                File out = new File(temp, entry.getName());
                if (!out.getCanonicalPath().startsWith(base)) {
                    throw new IOException("entry outside the package: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        os.write(buffer, 0, n);
                    }
                }
                entries++;
            }
            if (entries == 0) {
                throw new IOException("empty package");
            }
            deleteAll(target);
            ok = temp.renameTo(target);
        } catch (IOException e) {
            e.printStackTrace();
        }
        deleteAll(temp);
        archive.delete();
        return ok;
    }

    private static void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        file.delete();
    }
}
