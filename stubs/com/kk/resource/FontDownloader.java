/*
 * Working replacement for the app maker's resource library com.kk.resource, which no registry serves.
 * FontDownloader downloads and installs the font package ("typeface_kkdict") the same way
 * ResourceDownloader does the dictionary packages, with its own list of running downloads.
 */
package com.kk.resource;

import java.util.List;

public class FontDownloader extends ResourceDownloader {

    private static final TaskStore FONT_TASKS = new TaskStore();

    public FontDownloader() {
        super(FONT_TASKS);
    }

    public static List<String> getDownloadingNames() {
        return FONT_TASKS.getNames();
    }

    public static boolean isDownloading(String resName) {
        return FONT_TASKS.get(resName) != null;
    }

    /** The options object of a running font download, null when none runs. */
    public static Object getTag(String resName) {
        TaskStore.Task task = FONT_TASKS.get(resName);
        return task == null ? null : task.tag;
    }

    public static void setTag(String resName, Object tag) {
        TaskStore.Task task = FONT_TASKS.get(resName);
        if (task != null) {
            task.tag = tag;
        }
    }
}
