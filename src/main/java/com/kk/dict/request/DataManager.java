/*
 * Turns material lookups into tasks: each public load method packs reqId and its keys into an
 * Object array and submits it with a type tag and the shared DataRunner. DataRunner switches on
 * that tag, unpacks the array by position, queries MaterialDatabase and posts the result under the
 * same reqId. The array each load method builds must match the casts in its build method, and each
 * tag needs a case in execute. A null callback means nothing is submitted.
 */
package com.kk.dict.request;

import android.os.Looper;

import com.kk.dict.data.material.MaterialDatabase;
import com.kk.dict.request.material.cover.MaterialCategory;
import com.kk.dict.request.material.entry.EntryItem;
import com.kk.dict.request.material.lesson.ThemeLesson;
import com.kk.dict.request.bean.category.CategoryItem;
import com.kk.dict.activity.MaterialAllActivity;
import com.kk.dict.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs material database queries as tasks and hands each result to the
 * caller's callback.
 * 
 */
public class DataManager extends TaskExecutor {
    // An instance with lazy initialization
    private static DataManager instance;

    /**
     * One runner is passed to every submitTask call; it has no fields, so all per-request data
     * travels in the task's argument array.
     */
    private DataRunner runner = new DataRunner();

    /**
     * Type tags that execute switches on; they must stay distinct, or two loads sharing a value
     * would be routed to the same build method.
     */
    private final static int TYPE_SECTIONS = 1;
    private final static int TYPE_ENTRY = 2;
    private final static int TYPE_ENTRIES = 3;
    private final static int TYPE_CATEGORIES = 4;
    private final static int TYPE_CATEGORY_ITEMS = 5;
    private final static int TYPE_THEME_LESSONS = 6;

    /**
     * Get an instance of this manager. If it does not exist, it will create a
     * new one.
     * 
     * @return The instance called.
     */
    public static DataManager getInstance() {
        // The thread check only logs an error; the instance is still returned when called off the
        // main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            LogUtils.error("This can only call by UI Thread!");
        }

        if (instance == null) {
            instance = new DataManager();
        }
        return instance;
    }

    /**
     * Packs reqId as Integer and materialId as Long; buildSections casts arg[1] to Long, so the
     * parameter must stay long, since an int would box to Integer and fail that cast.
     */
    public void loadSections(int reqId, long materialId, ResultCallback l) {
        if (l != null) {
            Object[] arg = new Object[] {
                    reqId, materialId
            };
            submitTask(TYPE_SECTIONS, runner, arg, l);
        }
    }

    /**
     * Array order is reqId, categoryId, entryId, matching the positional casts in buildEntry.
     */
    public void loadEntry(int reqId, int categoryId, long entryId, ResultCallback l) {
        if (l != null) {
            Object[] arg = new Object[] {
                    reqId, categoryId, entryId
            };
            submitTask(TYPE_ENTRY, runner, arg, l);
        }
    }

    /**
     * Array order is reqId, categoryId, materialId, the same order buildEntries reads back.
     */
    public void loadEntries(int reqId, int categoryId, long materialId, ResultCallback l) {
        if (l != null) {
            Object[] arg = new Object[] {
                    reqId, categoryId, materialId
            };
            submitTask(TYPE_ENTRIES, runner, arg, l);
        }
    }

    public void loadCategories(int reqId, long materialId, ResultCallback l) {
        if (l != null) {
            Object[] arg = new Object[] {
                    reqId, materialId
            };
            submitTask(TYPE_CATEGORIES, runner, arg, l);
        }
    }

    /**
     * themeId goes into arg[1], which buildThemeLessons reads and passes to queryThemeLessons.
     */
    public void loadThemeLessons(int reqId, int themeId, ResultCallback l) {
        if (l != null) {
            Object[] arg = new Object[] {
                    reqId, themeId
            };
            submitTask(TYPE_THEME_LESSONS, runner, arg, l);
        }
    }

    /**
     * Carries only reqId, because the category item query takes no key.
     */
    public void loadCategoryItems(int reqId, ResultCallback l) {
        if (l != null) {
            Object[] arg = new Object[] {
                    reqId
            };
            submitTask(TYPE_CATEGORY_ITEMS, runner, arg, l);
        }
    }

    /**
     * Each build method unpacks the argument array, makes one or more MaterialDatabase queries,
     * then posts the outcome under the caller's reqId.
     */
    private class DataRunner implements TaskRunner {
        @Override
        public void execute(Task task) {
            switch (task.type) {
                case TYPE_SECTIONS:
                    buildSections(task);
                    break;
                case TYPE_ENTRY:
                    buildEntry(task);
                    break;
                case TYPE_ENTRIES:
                    buildEntries(task);
                    break;
                case TYPE_CATEGORIES:
                    buildCategories(task);
                    break;
                case TYPE_CATEGORY_ITEMS:
                    buildCategoryItems(task);
                    break;
                case TYPE_THEME_LESSONS:
                    buildThemeLessons(task);
                    break;
                // An unknown type is only logged; no result is posted, so that request's callback
                // is never reached from here.
                default:
                    LogUtils.error(task.type);
                    break;
            }
        }

        private void buildThemeLessons(Task task) {
            Object[] arg = (Object[]) task.argument;
            int reqId = (Integer) arg[0];
            // arg[1] holds the themeId packed by loadThemeLessons.
            int categoryId = (Integer) arg[1];
            List<ThemeLesson> results = MaterialDatabase.getInstance().queryThemeLessons(categoryId);
            postResult(reqId, task.result, results);
        }

        private void buildCategoryItems(Task task) {
            Object[] arg = (Object[]) task.argument;
            int reqId = (Integer) arg[0];

            List<CategoryItem> results = MaterialDatabase.getInstance().queryCategoryItems();
            postResult(reqId, task.result, results);
        }

        private void buildCategories(Task task) {
            Object[] arg = (Object[]) task.argument;
            int reqId = (Integer) arg[0];
            long materialId = (Long) arg[1];

            List<MaterialCategory> results = MaterialDatabase.getInstance().queryCategories(materialId);
            postResult(reqId, task.result, results);
        }

        private void buildEntries(Task task) {
            Object[] arg = (Object[]) task.argument;
            int reqId = (Integer) arg[0];
            int categoryId = (Integer) arg[1];
            long materialId = (Long) arg[2];

            List<EntryItem> results = MaterialDatabase.getInstance().queryEntries(categoryId, materialId);
            postResult(reqId, task.result, results);
        }

        /**
         * Posts a single EntryItem rather than a list; it is the only build method here that does.
         */
        private void buildEntry(Task task) {
            Object[] arg = (Object[]) task.argument;
            int reqId = (Integer) arg[0];
            int categoryId = (Integer) arg[1];
            long entryId = (Long) arg[2];

            EntryItem result = MaterialDatabase.getInstance().queryEntry(categoryId, entryId);
            postResult(reqId, task.result, result);
        }

        /**
         * Runs queryCategories once, then queryEntries for every category, so a material with n
         * categories costs n + 1 queries. For example, categories with 2, 0 and 5 entries yield
         * two sections, the empty one being dropped, in the order queryCategories returns.
         */
        private void buildSections(Task task) {
            Object[] arg = (Object[]) task.argument;
            int reqId = (Integer) arg[0];
            long materialId = (Long) arg[1];

            List<MaterialAllActivity.MaterialSection> results = new ArrayList<MaterialAllActivity.MaterialSection>();

            List<MaterialCategory> cs = MaterialDatabase.getInstance().queryCategories(materialId);

            // Get all items from categories ..
            for (MaterialCategory c : cs) {
                List<EntryItem> is = MaterialDatabase.getInstance().queryEntries(c.id, materialId);
                if (is.size() > 0) {
                    results.add(new MaterialAllActivity.MaterialSection(c, is));
                }
            }
            // An empty list, not null, is posted when no category has entries.
            postResult(reqId, task.result, results);
        }
    }

    private DataManager() {
    }
}
