/*
 * Working replacement for the app maker's resource library com.kk.resource, which no registry serves.
 * ResourceDownloader downloads a dictionary package over HTTP: it asks ResourceService for the
 * package's url, size and md5, fetches the file into the download directory (resuming a paused
 * download with an HTTP Range request), checks its md5 and installs it at the package's place
 * (a .zip is unpacked into that directory, any other file is moved there). Each download runs on
 * its own thread; the listener hears of it on the main thread.
 */
package com.kk.resource;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ResourceDownloader {

    private static final String TAG = "ResourceDownloader";

    /** What a download tells, on the main thread. */
    public interface DownloadListener {
        /** The task is queued. */
        void onWaiting(TaskStore.Task task);

        /** The server answered; the file download begins. */
        void onStart(TaskStore.Task task, ResourceService.ResourceInfo info);

        /** Progress in percent (0..100); task.downloadedSize holds the bytes. */
        void onStep(TaskStore.Task task, int progress);

        /** Stopped by stop(); the partial file stays and the next download resumes it. */
        void onPaused(TaskStore.Task task);

        /** Dropped before it began: the package is being deleted. */
        void onCancelled(TaskStore.Task task);

        /** The file is complete and checked; close what uses the old package now. */
        void onBeforeInstall(TaskStore.Task task);

        void onFinished(TaskStore.Task task, boolean success);
    }

    private static final TaskStore TASKS = new TaskStore();

    private final TaskStore store;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ResourceDownloader() {
        this(TASKS);
    }

    ResourceDownloader(TaskStore store) {
        this.store = store;
    }

    public static List<String> getDownloadingNames() {
        return TASKS.getNames();
    }

    public static boolean isDownloading(String resName) {
        return TASKS.get(resName) != null;
    }

    /** The options object of a running download, null when none runs. */
    public static Object getTag(String resName) {
        TaskStore.Task task = TASKS.get(resName);
        return task == null ? null : task.tag;
    }

    public static void setTag(String resName, Object tag) {
        TaskStore.Task task = TASKS.get(resName);
        if (task != null) {
            task.tag = tag;
        }
    }

    /**
     * Downloads the package resName into remotePath (the download directory) and installs it
     * at localPath (a file path, or a directory path ending with "/").
     * downloadedSize is what an earlier, paused download left in remotePath.
     */
    public void download(final Context context, final String owner, final String secret, final String resName,
            final int currentVersion, final int category, int downloadedSize, final String remotePath,
            final String localPath, Object tag, final DownloadListener listener) {
        final TaskStore.Task task = new TaskStore.Task(resName, tag, downloadedSize);
        if (ResourceDeleter.isDeleting(resName)) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onCancelled(task);
                }
            });
            return;
        }
        if (!store.add(task)) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onWaiting(task);
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean result;
                try {
                    result = perform(context, owner, secret, currentVersion, category, remotePath, localPath, task, listener);
                } catch (Exception e) {
                    Log.w(TAG, "download of " + task.resName + " failed", e);
                    result = false;
                }
                store.remove(task);
                if (task.stopped && !result) {
                    final DownloadListener l = task.stopListener != null ? task.stopListener : listener;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            l.onPaused(task);
                        }
                    });
                } else {
                    final boolean success = result;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFinished(task, success);
                        }
                    });
                }
            }
        }, "kkresource-" + resName).start();
    }

    /** Pauses the download of resName; the listener hears onPaused. */
    public void stop(String resName, DownloadListener listener) {
        TaskStore.Task task = store.get(resName);
        if (task != null) {
            task.stopListener = listener;
            task.stopped = true;
        }
    }

    // Returns true when the package is installed; false on failure or when stopped.
    private boolean perform(Context context, String owner, String secret, int currentVersion, int category,
            String remotePath, String localPath, final TaskStore.Task task, final DownloadListener listener)
            throws Exception {
        final ResourceService.ResourceInfo info = ResourceService.queryResourceInfo(context, owner, secret,
                task.resName, currentVersion, category);
        if (info == null || task.stopped) {
            return false;
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(task, info);
            }
        });

        File dir = new File(remotePath);
        dir.mkdirs();
        File file = new File(dir, info.url.substring(info.url.lastIndexOf('/') + 1));
        if (!fetch(info, file, task, listener)) {
            return false;
        }

        if (info.md5 != null && info.md5.length() > 0 && !info.md5.equalsIgnoreCase(md5Of(file))) {
            Log.w(TAG, "md5 mismatch for " + file);
            file.delete();
            return false;
        }

        // let the app close the old package before it is replaced
        final CountDownLatch closed = new CountDownLatch(1);
        post(new Runnable() {
            @Override
            public void run() {
                try {
                    listener.onBeforeInstall(task);
                } finally {
                    closed.countDown();
                }
            }
        });
        closed.await(10, TimeUnit.SECONDS);

        boolean installed = install(file, localPath);
        file.delete();
        return installed;
    }

    // Downloads url into file, resuming from task.downloadedSize when the file holds that much.
    private boolean fetch(ResourceService.ResourceInfo info, File file, final TaskStore.Task task,
            final DownloadListener listener) throws Exception {
        long offset = task.downloadedSize > 0 && file.exists() && file.length() >= task.downloadedSize
                ? task.downloadedSize : 0;
        RandomAccessFile raf = new RandomAccessFile(file, "rw");
        raf.setLength(offset);
        raf.close();

        HttpURLConnection conn = (HttpURLConnection) new URL(info.url).openConnection();
        try {
            conn.setConnectTimeout(ResourceService.TIMEOUT_MS);
            conn.setReadTimeout(ResourceService.TIMEOUT_MS);
            if (offset > 0) {
                conn.setRequestProperty("Range", "bytes=" + offset + "-");
            }
            int status = conn.getResponseCode();
            if (status == HttpURLConnection.HTTP_OK) {
                offset = 0;
            } else if (status != HttpURLConnection.HTTP_PARTIAL) {
                Log.w(TAG, "HTTP " + status + " for " + info.url);
                return false;
            }
            long length = conn.getContentLength();
            long total = length >= 0 ? offset + length : info.size;
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file, offset > 0);
            long done = offset;
            int lastProgress = -1;
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    if (task.stopped) {
                        return false;
                    }
                    out.write(buffer, 0, read);
                    done += read;
                    task.downloadedSize = (int) done;
                    final int progress = total > 0 ? (int) Math.min(100, done * 100 / total) : 0;
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onStep(task, progress);
                            }
                        });
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (info.size > 0 && done != info.size) {
                Log.w(TAG, "size " + done + " instead of " + info.size + " for " + info.url);
                file.delete();
                return false;
            }
            return true;
        } finally {
            conn.disconnect();
        }
    }

    // A .zip is unpacked into the package directory; any other file replaces the package file.
    static boolean install(File file, String localPath) {
        File target = new File(localPath);
        boolean toDir = localPath.endsWith("/") || target.isDirectory();
        File dir = toDir ? target : target.getParentFile();
        dir.mkdirs();
        try {
            if (file.getName().toLowerCase().endsWith(".zip")) {
                String base = dir.getCanonicalPath() + File.separator;
                ZipInputStream zip = new ZipInputStream(new FileInputStream(file));
                try {
                    ZipEntry entry;
                    while ((entry = zip.getNextEntry()) != null) {
                        File out = new File(dir, entry.getName());
                        if (!out.getCanonicalPath().startsWith(base)) {
                            continue;
                        }
                        if (entry.isDirectory()) {
                            out.mkdirs();
                            continue;
                        }
                        out.getParentFile().mkdirs();
                        copy(zip, out);
                    }
                } finally {
                    zip.close();
                }
                return true;
            }
            File dest = toDir ? new File(dir, file.getName()) : target;
            dest.delete();
            if (!file.renameTo(dest)) {
                InputStream in = new FileInputStream(file);
                try {
                    copy(in, dest);
                } finally {
                    in.close();
                }
            }
            return dest.exists();
        } catch (Exception e) {
            Log.w(TAG, "install of " + file + " failed", e);
            return false;
        }
    }

    private static void copy(InputStream in, File dest) throws Exception {
        OutputStream out = new FileOutputStream(dest);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            out.close();
        }
    }

    private static String md5Of(File file) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
        } finally {
            in.close();
        }
        return ResourceService.toHex(digest.digest());
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
