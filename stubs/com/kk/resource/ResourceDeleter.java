/*
 * Working replacement for the app maker's resource library com.kk.resource, which no registry serves.
 * ResourceDeleter removes an installed package from the device: the package file (with the
 * database's journal files) or, for a directory path ending with "/", the directory and all in it.
 * The work runs on its own thread; the listener hears of it on the main thread.
 */
package com.kk.resource;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ResourceDeleter {

    /** What a deletion tells, on the main thread. */
    public interface DeleteListener {
        void onWaiting(String resName);

        void onStart(String resName);

        void onFinished(String resName, boolean success);
    }

    private static final List<String> deleting = new ArrayList<String>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static List<String> getDeletingNames() {
        synchronized (deleting) {
            return new ArrayList<String>(deleting);
        }
    }

    public static boolean isDeleting(String resName) {
        synchronized (deleting) {
            return deleting.contains(resName);
        }
    }

    public void delete(Context context, final String resName, final String localPath, final DeleteListener listener) {
        synchronized (deleting) {
            if (deleting.contains(resName)) {
                return;
            }
            deleting.add(resName);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onWaiting(resName);
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onStart(resName);
                    }
                });
                File target = new File(localPath);
                boolean result;
                if (localPath.endsWith("/") || target.isDirectory()) {
                    result = deleteTree(target);
                } else {
                    new File(localPath + "-journal").delete();
                    new File(localPath + "-wal").delete();
                    new File(localPath + "-shm").delete();
                    result = !target.exists() || target.delete();
                }
                synchronized (deleting) {
                    deleting.remove(resName);
                }
                final boolean success = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFinished(resName, success);
                    }
                });
            }
        }, "kkresource-delete-" + resName).start();
    }

    private static boolean deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        return !file.exists() || file.delete();
    }
}
