/*
 * Works out a room's offline state from the file system and the download manager: 0 default, 1
 * complete, 2 downloading, 3 archive present awaiting unzip. The one-argument overload derives the
 * URL and path from the room id and delegates to the three-argument overload. That overload
 * checks, in order, the unzipped folder, an active download and the archive file, so the first
 * match wins.
 */
package com.elsalia.android.offline;

import com.elsalia.android.duobei.DuobeiManager;
import com.elsalia.android.fenzi_core.DownloadManager;
import com.elsalia.android.fenzi_core.LogHelper;
import com.elsalia.android.fenzi_core.ObjectHelper;

import java.io.File;

public class OfflineClassManager {

    private static final String TAG = OfflineClassManager.class.getSimpleName();

    public static int STATUS_DEFAULT = 0;
    public static int STATUS_DOWNLOAD_COMPLETE = 1;
    public static int STATUS_DOWNLOAD_PROGRESS = 2;
    public static int STATUS_DOWNLOAD_UNZIP = 3;

    public static int getStatus(String roomId) {
        // A room id rejected by isIllegal reports the default status without touching any files.
        if (ObjectHelper.isIllegal(roomId)) {
            return STATUS_DEFAULT;
        }

        String url = DuobeiManager.getDownloadUrl(roomId);
        String path = DuobeiManager.getDownloadPath(roomId);

        return getStatus(roomId, url, path);
    }

    public static int getStatus(String roomId, String url, String path) {
        String unzipPath = DuobeiManager.getDownloadPathUnzip(url, roomId);

        File unzipFile = new File(unzipPath);
        File file = new File(path);

        // An unzipped folder means complete; a downloaded archive that is not unzipped yet means unzip pending
        if (unzipFile.exists()) {
            LogHelper.i(TAG, "getStatus " + STATUS_DOWNLOAD_COMPLETE);
            return STATUS_DOWNLOAD_COMPLETE;
        }

        // Checked before file.exists, so while a download is active the room reports progress even
        // if a file already exists at path.
        if (DownloadManager.isDownloading(url, path)) {
            LogHelper.i(TAG, "getStatus " + STATUS_DOWNLOAD_PROGRESS);
            return STATUS_DOWNLOAD_PROGRESS;
        }

        if (file.exists()) {
            LogHelper.i(TAG, "getStatus " + STATUS_DOWNLOAD_UNZIP);
            return STATUS_DOWNLOAD_UNZIP;
        }

        LogHelper.i(TAG, "getStatus " + STATUS_DEFAULT);
        return STATUS_DEFAULT;
    }
}
