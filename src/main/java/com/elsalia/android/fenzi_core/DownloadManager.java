package com.elsalia.android.fenzi_core;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads files over HTTP (OkHttp). A download is the pair (url, path): it is written to
 * path + ".temp" and renamed to path once whole. It lasts until it completes or is removed; paused
 * (by the user, or after an error) it resumes from what it has (HTTP Range). Callbacks come on the
 * main thread. The listeners handed to download stay with the download until it ends; those added
 * with addListener (a screen's) go with removeListener().
 */
public class DownloadManager {

    public interface DownloadListener {
        void pending();

        void progress(int percent);

        void completed();

        void error(Throwable error);
    }

    private static final String TEMP = ".temp";
    private static final int PENDING = 0, PROGRESS = 1, COMPLETED = 2, ERROR = 3;

    private static final DownloadManager mInstance = new DownloadManager();
    private static final Map<String, Task> TASKS = new HashMap<>();
    private static final Map<String, List<DownloadListener>> OBSERVERS = new HashMap<>();

    private final OkHttpClient client = new OkHttpClient();
    private boolean useMobile;

    private static class Task {
        final String key, url, path;
        final List<DownloadListener> listeners = new ArrayList<>();
        Call call;
        boolean paused;
        int percent;

        Task(String key, String url, String path) {
            this.key = key;
            this.url = url;
            this.path = path;
        }
    }

    public static DownloadManager getInstance() {
        return mInstance;
    }

    private static String key(String url, String path) {
        return url + "\n" + path;
    }

    /** True when the user has accepted downloading over mobile data. */
    public boolean isUseMobile() {
        return useMobile;
    }

    public void setUseMobile(boolean useMobile) {
        this.useMobile = useMobile;
    }

    /** Starts the download, or resumes it when paused; the listener stays with it until it ends. */
    public void download(String url, String path, DownloadListener listener) {
        String key = key(url, path);
        synchronized (TASKS) {
            Task task = TASKS.get(key);
            if (task == null) {
                task = new Task(key, url, path);
                TASKS.put(key, task);
            }
            if (listener != null && !task.listeners.contains(listener)) {
                task.listeners.add(listener);
            }
            if (task.call == null || task.paused) {
                task.paused = false;
                start(task);
            }
        }
    }

    /**
     * Listens to the download until it ends or removeListener() is called; first hears how far it
     * has come.
     */
    public void addListener(String url, String path, final DownloadListener listener) {
        synchronized (TASKS) {
            List<DownloadListener> list = OBSERVERS.get(key(url, path));
            if (list == null) {
                list = new ArrayList<>();
                OBSERVERS.put(key(url, path), list);
            }
            list.add(listener);
            Task task = TASKS.get(key(url, path));
            final int percent = task == null ? 0 : task.percent;
            if (percent > 0) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.progress(percent);
                    }
                });
            }
        }
    }

    /** Drops every listener added with addListener; the downloads go on. */
    public void removeListener() {
        synchronized (TASKS) {
            OBSERVERS.clear();
        }
    }

    /** True from the start of a download until it completes or is removed, paused or not. */
    public static boolean isDownloading(String url, String path) {
        synchronized (TASKS) {
            return TASKS.containsKey(key(url, path));
        }
    }

    public static boolean isPause(String url, String path) {
        synchronized (TASKS) {
            Task task = TASKS.get(key(url, path));
            return task != null && task.paused;
        }
    }

    /** Stops the transfer and keeps what has arrived; download resumes it. */
    public static void pause(String url, String path) {
        synchronized (TASKS) {
            Task task = TASKS.get(key(url, path));
            if (task == null || task.paused) return;
            task.paused = true;
            cancel(task);
        }
    }

    /** Stops the download and deletes what has arrived. */
    public static void remove(String url, String path) {
        Task task;
        synchronized (TASKS) {
            task = TASKS.remove(key(url, path));
            OBSERVERS.remove(key(url, path));
        }
        if (task != null) cancel(task);
        new File(path + TEMP).delete();
    }

    private static void cancel(Task task) {
        synchronized (task) {
            if (task.call != null) task.call.cancel();
        }
    }

    private void start(final Task task) {
        final File temp = new File(task.path + TEMP);
        if (temp.getParentFile() != null) temp.getParentFile().mkdirs();
        final long offset = temp.length();
        Request.Builder request = new Request.Builder().url(task.url);
        if (offset > 0) request.header("Range", "bytes=" + offset + "-");
        final Call call = client.newCall(request.build());
        task.call = call;
        post(task, call, PENDING, 0, null);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                post(task, call, ERROR, 0, e);
            }

            @Override
            public void onResponse(Call c, Response response) {
                try {
                    if (receive(task, call, response, temp, offset)) post(task, call, COMPLETED, 100, null);
                } catch (IOException e) {
                    post(task, call, ERROR, 0, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    /** Writes the body to the temporary file (on OkHttp's thread); false when cancelled. */
    private boolean receive(Task task, Call call, Response response, File temp, long offset) throws IOException {
        if (response.code() == 416) return true; // the file had already all of it
        if (!response.isSuccessful()) throw new IOException("HTTP " + response.code() + " " + task.url);
        ResponseBody body = response.body();
        long done = response.code() == 206 ? offset : 0;
        long total = body.contentLength() < 0 ? -1 : done + body.contentLength();
        RandomAccessFile out;
        synchronized (task) {
            if (call.isCanceled()) return false;
            out = new RandomAccessFile(temp, "rw");
            out.setLength(done);
        }
        try (InputStream in = body.byteStream()) {
            out.seek(done);
            byte[] buffer = new byte[8192];
            int percent = -1;
            for (int n; (n = in.read(buffer)) != -1; ) {
                synchronized (task) {
                    if (call.isCanceled()) return false;
                    out.write(buffer, 0, n);
                }
                done += n;
                int p = total > 0 ? (int) (done * 100 / total) : 0;
                if (p != percent) {
                    percent = p;
                    post(task, call, PROGRESS, p, null);
                }
            }
        } finally {
            out.close();
        }
        return true;
    }

    /** Delivers an event of the call on the main thread, unless the download has moved on since. */
    private void post(final Task task, final Call call, final int event, final int percent, final Throwable error) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<DownloadListener> listeners;
                synchronized (TASKS) {
                    if (TASKS.get(task.key) != task || task.call != call || task.paused || call.isCanceled()) return;
                    listeners = new ArrayList<>(task.listeners);
                    List<DownloadListener> observers = OBSERVERS.get(task.key);
                    if (observers != null) listeners.addAll(observers);
                    if (event == PROGRESS) {
                        task.percent = percent;
                    } else if (event == ERROR) {
                        task.paused = true;
                    } else if (event == COMPLETED) {
                        TASKS.remove(task.key);
                        OBSERVERS.remove(task.key);
                    }
                }
                Throwable failure = error;
                if (event == COMPLETED) {
                    File file = new File(task.path);
                    file.delete();
                    if (!new File(task.path + TEMP).renameTo(file)) {
                        failure = new IOException("can't write " + task.path);
                    }
                }
                for (DownloadListener listener : listeners) {
                    if (failure != null) {
                        listener.error(failure);
                    } else if (event == PENDING) {
                        listener.pending();
                    } else if (event == PROGRESS) {
                        listener.progress(percent);
                    } else {
                        listener.completed();
                    }
                }
            }
        });
    }
}
