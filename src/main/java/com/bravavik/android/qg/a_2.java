package com.bravavik.android.qg;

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
 * Preloads the videos of the browse pages, one at a time, into the folder of c. While the pages
 * are dragged, only those ahead in the drag's direction keep loading. A video that is fully in
 * plays from its file; the page about to play stops its own preload.
 */
public class a_2 {
    private static a_2 instance;
    private static final OkHttpClient client = new OkHttpClient();
    private final ExecutorService pool = Executors.newSingleThreadExecutor();
    private final LinkedHashMap<String, Task> tasks = new LinkedHashMap<>();
    private Context context;
    private boolean started = true;

    private a_2() {
    }

    public static synchronized a_2 b(Context context) {
        if (instance == null) {
            instance = new a_2();
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    /** Adds the video of the page at position; it starts at once unless preloading is paused. */
    public synchronized void a(String url, int position) {
        if (TextUtils.isEmpty(url) || tasks.containsKey(url) || d(url)) {
            return;
        }
        Task task = new Task(url, position);
        tasks.put(url, task);
        if (started) {
            task.start();
        }
    }

    /** The address to play: the preloaded file, or the url itself. */
    public synchronized String c(String url) {
        Task task = tasks.get(url);
        if (task != null) {
            task.cancel();
        }
        return d(url) ? file(url).getAbsolutePath() : url;
    }

    public boolean d(String url) {
        return !TextUtils.isEmpty(url) && file(url).isFile();
    }

    /** Pauses preloading while dragging: pages behind the drag's direction stop loading. */
    public synchronized void e(int position, boolean reverse) {
        started = false;
        for (Task task : tasks.values()) {
            if (reverse ? task.position >= position : task.position <= position) {
                task.cancel();
            }
        }
    }

    public synchronized void f() {
        for (Task task : tasks.values()) {
            task.cancel();
        }
        tasks.clear();
    }

    public synchronized void g(String url) {
        Task task = tasks.remove(url);
        if (task != null) {
            task.cancel();
        }
    }

    /** Resumes preloading once the pages rest: the pages ahead in the drag's direction load. */
    public synchronized void h(int position, boolean reverse) {
        started = true;
        for (Task task : new ArrayList<>(tasks.values())) {
            if ((reverse ? task.position < position : task.position > position) && !d(task.url)) {
                task.start();
            }
        }
    }

    private File file(String url) {
        return new File(c.b(context), Integer.toHexString(url.hashCode()) + ".video");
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
