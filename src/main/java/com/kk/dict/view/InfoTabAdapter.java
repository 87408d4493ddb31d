/*
 * Builds the tab titles and their category keys from a string array resource, and reports them
 * through an InfoTabCallback, which must be set before loadTabTitles. An inner AsyncTask fetches a
 * HomeFeed through NewsApi, collects the distinct category names and ids in first-seen order into
 * the private lists, and reports them through dispatchResult. The public titles and categoryList
 * lists are filled directly and are never cleared.
 */
package com.kk.dict.view;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.Nullable;
import android.util.Log;

import com.kk.dict.R;
import com.kk.dict.user.model.HomeFeed;
import com.kk.dict.user.model.NewsApi;
import com.kk.dict.utils.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

public class InfoTabAdapter {
    public final static int TYPE_DEFAULT = 1;
    public final static int TYPE_USER = 2;
    public final static int TYPE_EMPTY = 3;
    private static String TAG = "InfoTabAdapter";
    private static final int QUERY_LIMIT = 20;

    public ArrayList<String> titles;
    public ArrayList<String> categoryList;

    private Context context;
    private HomeFeed userInfo;
    private ArrayList<String> categories;
    private ArrayList<String> subtitles;
    private InfoTabCallback callback;

    public void setCallback(InfoTabCallback callback) {
        this.callback = callback;
    }

    public InfoTabAdapter(Context context) {
        titles = new ArrayList<>();
        categoryList = new ArrayList<>();
        this.context = context;
    }

    public void loadTabTitles() {
        // Each entry must contain an underscore: "A_B" adds A to titles and B to categoryList. An
        // entry without one throws on pair[1], and anything after a second underscore is ignored.
        List<String> mTabArray =  Arrays.asList(context.getResources().getStringArray(R.array.info_tab_title_category_configuration));

        for(String item: mTabArray) {
            String[] pair = item.split("_");
            titles.add(pair[0]);
            categoryList.add(pair[1]);
        }
        // Listeners first get TYPE_DEFAULT with no data, then TYPE_USER with the titles and keys
        // from the resource. A second call appends every entry again.
        dispatchResult(TYPE_DEFAULT, null);
        callback.onTabsReady(TYPE_USER, null, titles, categoryList);
    }

    private void dispatchResult(int type, HomeFeed info) {
        switch(type) {
            case TYPE_DEFAULT:
            case TYPE_EMPTY:
                callback.onTabsReady(type, null, null, null);
                break;
            case TYPE_USER:
                // Category names are passed in the titles slot and category ids in the categories
                // slot.
                callback.onTabsReady(type, info, categories, subtitles);
                break;
            default:
                LogUtils.unexpected();
        }
    }

    public interface InfoTabCallback {
        void onTabsReady(int type, @Nullable HomeFeed info, ArrayList<String> titles, ArrayList<String> categories);
    }

    private class InfoLoadTask extends AsyncTask<Object, Void, Object> {
        @Override
        protected Object doInBackground(Object[] objects) {
            // Runs off the main thread. The result is cast to HomeFeed in onPostExecute.
            return NewsApi.getInstance().getAdList(1, QUERY_LIMIT, context);
        }

        @Override
        protected void onPostExecute(Object result) {
            Log.d(TAG, "onPostExecute");
            if (result != null) {
                userInfo = (HomeFeed) result;
            } else {
                // The userInfo field keeps whatever an earlier run stored, and the TYPE_USER
                // dispatch at the end still follows.
                dispatchResult(TYPE_EMPTY, null);
            }
            if(userInfo != null) {
                Iterator<HomeFeed.HomeFeedItem> i = userInfo.items.iterator();
                // A LinkedHashSet drops duplicates but keeps first-seen order, so names A, B, A
                // give [A, B]. Names and ids are deduplicated separately, so the two lists line up
                // only when each name has exactly one id.
                LinkedHashSet<String>categoryHashSet = new LinkedHashSet<>();
                LinkedHashSet<String> categoryIdHashSet = new LinkedHashSet<>();
                while (i.hasNext()) {
                    HomeFeed.HomeFeedItem item = i.next();
                    categoryHashSet.add(item.categoryName);
                    categoryIdHashSet.add(item.categoryId);
                }
                categories = new ArrayList<>(categoryHashSet);
                subtitles = new ArrayList<>(categoryIdHashSet);
            }
            dispatchResult(TYPE_USER, userInfo);
        }
    }
}
