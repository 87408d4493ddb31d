/*
 * Working replacement for the app maker's resource library com.kk.resource, which no registry serves.
 * TaskStore keeps the running download tasks of a downloader (ResourceDownloader for the dictionary
 * packages, FontDownloader for the font package), one per resource name.
 */
package com.kk.resource;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class TaskStore {

    /** One download: what the listeners read, and the state the download thread keeps. */
    public static class Task {
        /** Resource name, e.g. "xiangjie". */
        public String resName;
        /** The caller's options object (DictResourceHelper.DownloadOptions ...), see setTag. */
        public Object tag;
        /** Bytes of the package file on disk so far. */
        public int downloadedSize;

        volatile boolean stopped;
        ResourceDownloader.DownloadListener stopListener;

        Task(String resName, Object tag, int downloadedSize) {
            this.resName = resName;
            this.tag = tag;
            this.downloadedSize = downloadedSize;
        }
    }

    private final LinkedHashMap<String, Task> tasks = new LinkedHashMap<String, Task>();

    synchronized boolean add(Task task) {
        if (tasks.containsKey(task.resName)) {
            return false;
        }
        tasks.put(task.resName, task);
        return true;
    }

    synchronized Task get(String resName) {
        return tasks.get(resName);
    }

    synchronized void remove(Task task) {
        if (tasks.get(task.resName) == task) {
            tasks.remove(task.resName);
        }
    }

    synchronized List<String> getNames() {
        return new ArrayList<String>(tasks.keySet());
    }
}
