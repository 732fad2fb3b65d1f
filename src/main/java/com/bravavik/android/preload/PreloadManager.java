package com.bravavik.android.preload;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Preloads the videos of the browse pages, one at a time, into the folder of PreloadCache. While the pages
 * are dragged, only those ahead in the drag's direction keep loading. A video that is fully in
 * plays from its file; the page about to play stops its own preload.
 */
public class PreloadManager {
    private static PreloadManager instance;
    private static final OkHttpClient client = new OkHttpClient();
    private final ExecutorService pool = Executors.newSingleThreadExecutor();
    private final LinkedHashMap<String, Task> tasks = new LinkedHashMap<>();
    private Context context;
    private boolean started = true;

    private PreloadManager() {
    }

    public static synchronized PreloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new PreloadManager();
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    /** Adds the video of the page at position; it starts at once unless preloading is paused. */
    public synchronized void addPreloadTask(String url, int position) {
        if (TextUtils.isEmpty(url) || tasks.containsKey(url) || isPreloaded(url)) {
            return;
        }
        Task task = new Task(url, position);
        tasks.put(url, task);
        if (started) {
            task.start();
        }
    }

    /** The address to play: the preloaded file, or the url itself. */
    public synchronized String getPlayUrl(String url) {
        Task task = tasks.get(url);
        if (task != null) {
            task.cancel();
        }
        return isPreloaded(url) ? file(url).getAbsolutePath() : url;
    }

    public boolean isPreloaded(String url) {
        return !TextUtils.isEmpty(url) && file(url).isFile();
    }

    /** Pauses preloading while dragging: pages behind the drag's direction stop loading. */
    public synchronized void pausePreload(int position, boolean reverse) {
        started = false;
        for (Task task : tasks.values()) {
            if (reverse ? task.position >= position : task.position <= position) {
                task.cancel();
            }
        }
    }

    public synchronized void removeAllPreloadTask() {
        for (Task task : tasks.values()) {
            task.cancel();
        }
        tasks.clear();
    }

    public synchronized void removePreloadTask(String url) {
        Task task = tasks.remove(url);
        if (task != null) {
            task.cancel();
        }
    }

    /** Resumes preloading once the pages rest: the pages ahead in the drag's direction load. */
    public synchronized void resumePreload(int position, boolean reverse) {
        started = true;
        for (Task task : new ArrayList<>(tasks.values())) {
            if ((reverse ? task.position < position : task.position > position) && !isPreloaded(task.url)) {
                task.start();
            }
        }
    }

    private File file(String url) {
        return new File(PreloadCache.getCacheDir(context), Integer.toHexString(url.hashCode()) + ".video");
    }

    private class Task implements Runnable {
        final String url;
        final int position;
        private Future<?> future;
        private volatile boolean cancelled;

        Task(String url, int position) {
            this.url = url;
            this.position = position;
        }

        void start() {
            if (future == null || future.isDone()) {
                cancelled = false;
                future = pool.submit(this);
            }
        }

        void cancel() {
            cancelled = true;
            if (future != null) {
                future.cancel(true);
            }
        }

        @Override
        public void run() {
            File target = file(url);
            File part = new File(target.getPath() + ".part");
            target.getParentFile().mkdirs();
            boolean done = false;
            try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                if (response.isSuccessful() && response.body() != null) {
                    try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(part)) {
                        byte[] buf = new byte[8192];
                        int n;
                        while (!cancelled && (n = in.read(buf)) >= 0) {
                            out.write(buf, 0, n);
                        }
                    }
                    done = !cancelled && part.renameTo(target);
                }
            } catch (Exception e) {
                done = false;
            }
            if (!done) {
                part.delete();
            }
        }
    }
}
