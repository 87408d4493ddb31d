/*
 * A singleton list of activities, kept in the order they were added.
 */
package com.kk.dict.utils;

import android.app.Activity;

import java.util.LinkedList;

public class ActivityStack {

    private static ActivityStack instance;

    private final LinkedList<Activity> activities = new LinkedList<Activity>();

    public static synchronized ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    public void add(Activity activity) {
        // contains uses equals, so an activity already present is not added twice.
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    /**
     * 同 add
     */
    public void push(Activity activity) {
        add(activity);
    }

    public void remove(Activity activity) {
        // Removes the first match; an activity not in the list is ignored.
        activities.remove(activity);
    }
}
