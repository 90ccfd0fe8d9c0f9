/*
 * Manages offline courses in two parts. A singleton holds an in-memory map from room id to class
 * for downloads started while the process runs, and reports the ones DownloadManager still lists
 * as downloading. Static methods handle the disk side: course JSON is cached per course id in an
 * app files folder, each finished room is linked to its course id in a SharedPreferences file
 * named after the current user, and getOfflineList joins these with DuobeiManager's resource check
 * to build the list of completed courses. The JSON folder name carries no user id, while the
 * room-to-course file does.
 */
package com.elsalia.android.offline;

import android.text.TextUtils;

import com.elsalia.android.EventBusEvents;
import com.elsalia.android.FenziApplication;
import com.elsalia.android.duobei.DuobeiManager;
import com.elsalia.android.fenzi_core.DownloadManager;
import com.elsalia.android.fenzi_core.EventBusManager;
import com.elsalia.android.fenzi_core.FileManager;
import com.elsalia.android.fenzi_core.GsonManager;
import com.elsalia.android.fenzi_core.LogHelper;
import com.elsalia.android.fenzi_core.ObjectHelper;
import com.elsalia.android.fenzi_core.SPManager;
import com.elsalia.android.login.LoginManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * ************************************************
 * <p/>
 * 离线中心管理类
 */
public class OfflineCenterManager {

    private static final String TAG = OfflineCenterManager.class.getSimpleName();
    //文件夹名称
    private static final String FOLDER_NAME = "offline_center";
    //SP名称，按当前登录的用户
    private static String spName() {
        // Built on every call, so after a login or logout the room-to-course links switch to that
        // user's file; user 42, for example, reads fenzi_offline_42.
        return "fenzi_offline_" + LoginManager.getUserId();
    }

    private static volatile OfflineCenterManager mInstance;
    /**
     * Keyed by room id, so adding the same room twice keeps only the later class; it lives only in
     * memory and starts empty in each new process.
     */
    private Map<String, CourseClass.ClassBean> mUncompletedMap = new HashMap<>();

    public static OfflineCenterManager getInstance() {
        if (mInstance == null) {
            synchronized (OfflineCenterManager.class) {
                mInstance = new OfflineCenterManager();
            }
        }
        return mInstance;
    }

    /**
     * 添加未完成的课程
     *
     * @param roomId
     * @param classBean
     */
    public void addUncompletedClass(String roomId, CourseClass.ClassBean classBean) {
        mUncompletedMap.put(roomId, classBean);
    }

    /**
     * 移除未完成的课程
     *
     * @param roomId
     */
    public void removeUncompletedClass(String roomId) {
        mUncompletedMap.remove(roomId);
    }


    /**
     * 获取未完成的课程列表
     */
    public List<CourseClass.ClassBean> getUncompletedClassList() {
        List<CourseClass.ClassBean> list = new ArrayList<>();

        // Entries are not removed here; finished or failed downloads are only left out of the
        // result while DownloadManager does not report their url and path as downloading.
        for (String key : mUncompletedMap.keySet()) {
            if (DownloadManager.isDownloading(DuobeiManager.getDownloadUrl(key),
                    DuobeiManager.getDownloadPath(key))) {
                list.add(mUncompletedMap.get(key));
            }
        }
        return list;
    }

    /*******************DEAL CACHE***************************/
    private static String getCacheFolder() {
        return FileManager.getFilesDir(FenziApplication.getInstance(), FOLDER_NAME);
    }

    /**
     * 获取已完成的离线课程
     */
    static List<CourseClass> getOfflineList() {
        List<CourseClass> list = new ArrayList<>();

        File folder = new File(getCacheFolder());
        // When FileManager.illegal rejects the folder, an empty list comes back instead of null,
        // so callers can bind it directly.
        if (FileManager.illegal(folder)) {
            return list;
        }

        File[] files = folder.listFiles();
        for (File file : files) {
            // Each file holds one course as JSON, written by save under its course id; files that
            // do not parse into a course with a class list are skipped.
            CourseClass courseClass = GsonManager.fromJson(FileManager.readSDFile(file), CourseClass.class);
            if (ObjectHelper.isIllegal(courseClass) || ObjectHelper.isIllegal(courseClass.class_list))
                continue;

            // An explicit iterator lets classes be removed from class_list while walking it;
            // removing inside a for-each loop would throw ConcurrentModificationException.
            Iterator<CourseClass.ClassBean> iterator = courseClass.class_list.iterator();
            while (iterator.hasNext()) {
                CourseClass.ClassBean bean = iterator.next();
                // A class survives only while DuobeiManager reports its room's resource as present
                // on disk.
                if (ObjectHelper.isIllegal(bean) || !DuobeiManager.isResourceExist(bean.room_id)) {
                    iterator.remove();
                } else {
                    String courseId = SPManager.getInstance().getString(FenziApplication.getInstance(), spName(), bean.room_id, "");
                    // A room linked to a different course is dropped from this course's list, and
                    // a room with no link yet is kept; for example room r1 linked to course 7
                    // stays in course 7's list and leaves course 9's.
                    if (!TextUtils.isEmpty(courseId) && !TextUtils.equals(courseId, courseClass.course_id)) {
                        iterator.remove();
                    } else {
                        //文件大小
                        String unZipPath = DuobeiManager.getDownloadPathUnzip(DuobeiManager.getDownloadUrl(bean.room_id), bean.room_id);
                        // Size is measured again from the unzipped folder on every scan, replacing
                        // any fz_size read from the JSON.
                        bean.fz_size = FileManager.getFolderSize(new File(unZipPath));
                    }
                }
            }

            // Checked again after filtering, since the removals above may have emptied class_list.
            if (!ObjectHelper.isIllegal(courseClass.class_list)) {
                list.add(courseClass);
            }
        }
        return list;
    }

    /**
     * 缓存离线课程
     *
     * @param courseId
     * @param courseClass
     */
    static void save(String courseId, CourseClass courseClass) {
        if (ObjectHelper.isIllegal(courseId) || ObjectHelper.isIllegal(courseClass)) return;

        File folder = new File(getCacheFolder());
        // mkdirs also creates any missing parent folders of the cache folder.
        if (FileManager.illegal(folder)) {
            folder.mkdirs();
        }

        // One file per course, named by the course id, so saving the same course again targets the
        // same file.
        File file = new File(getCacheFolder() + File.separator + courseId);
        if (FileManager.illegal(file)) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        FileManager.writeSDFile(file, GsonManager.toJson(courseClass));
    }

    /**
     * Removes the Duobei resource and the room's course link for the current user, but leaves the
     * course JSON file in place; getOfflineList then decides per class through
     * DuobeiManager.isResourceExist.
     */
    public static void delete(String roomId) {
        DuobeiManager.delete(roomId);
        SPManager.getInstance().remove(FenziApplication.getInstance(), spName(), roomId);
    }

    public static void saveCourseId(String roomId, String courseId) {
        SPManager.getInstance().put(FenziApplication.getInstance(), spName(), roomId, courseId);
    }

    /**
     * On completion the archive is unzipped, a sticky DownloadSuccessEvent is posted and only then
     * is the room linked to its course id; until that link exists, getOfflineList accepts the room
     * under any course whose JSON lists it. Progress and errors are ignored here, and screens
     * attach their own listeners through DownloadManager.addListener.
     */
    public static void download(final String roomId, final String courseId, final String url, final String path) {
        DownloadManager.getInstance().download(url, path, new DownloadManager.DownloadListener() {
            @Override
            public void pending() {

            }

            @Override
            public void progress(int percent) {

            }

            @Override
            public void completed() {
                LogHelper.i(TAG, "completed url: " + url + " path: " + path);

                DuobeiManager.unZip(url, path);
                //post下载成功事件
                EventBusManager.postSticky(new EventBusEvents.Offline.DownloadSuccessEvent());
                //缓存id到sp
                saveCourseId(roomId, courseId);
            }

            @Override
            public void error(Throwable error) {

            }
        });
    }
}
