/*
 * Base for paged, pull-to-refresh news lists. Subclasses supply fetching, parsing, the item list,
 * the adapter and the page size, and this class drives loading and the footer states. initialize
 * must be called after listView, loadingView and retryView are set; it wires the listeners, sets
 * page to 1 and loads. Each load runs getItemAt in an AsyncTask, then onPostExecute merges the
 * parsed page into getItems() and posts a code to ResultHandler, which shows the retry view or a
 * toast and ends both refresh states.
 */
package com.kk.dict.activity;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.kk.dict.R;
import com.kk.dict.user.model.BaseResponse;
import com.kk.dict.view.PullRefreshListViewNews;

import java.util.List;

/**
 * 新闻列表基类
 */

public abstract class NewsBaseActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, PullRefreshListViewNews.OnActionListener {

    /**
     * Codes LoadTask posts to ResultHandler to pick the footer and toast outcome.
     */
    protected static final int MSG_HIDE_FOOTER = 1;

    protected static final int MSG_NO_MORE = 2;

    protected static final int MSG_LOAD_FAILED = 3;

    protected static final int MSG_SHOW_FOOTER = 4;

    public static final String TAG = "NewsBaseActivity_";

    protected View toTopView;

    private boolean refreshing;

    private boolean loadingMore;


    /**
     * Next page to load, starting at 1; header refresh and retry reset it to 1, footer refresh
     * adds one, and a failed later page takes that back.
     */
    protected int page;

    PullRefreshListViewNews listView;

    protected View loadingView;

    protected View retryView;

    protected Context context;


    protected ResultHandler messageHandler;

    protected void initialize(Activity activity) {
        messageHandler = new ResultHandler(activity);
        context = activity;
        listView.setOnActionListener(this);
        listView.setActivity(activity);
        listView.setOnItemClickListener(this);
        listView.setFooterCanRefresh(true);
        listView.setOnItemClickListener(this);
        page = 1;
        retryView.setOnClickListener(this);
        loadData();
    }

    @Override
    public void onHeaderRefresh(PullRefreshListViewNews refreshView) {
        if (refreshView.equals(listView)) {
            Log.d(TAG, "onHeaderLoading");
            refreshing = true;
            listView.setFooterCanRefresh(false);
            page = 1;
            loadData();
        }
    }

    public void onToTopClick(View toTopView) {
        listView.setSelection(0);
        listView.setSelected(true);
    }

    @Override
    public void onScrolledDown(boolean scrolledDown) {
        if (scrolledDown) {
            toTopView.setVisibility(View.VISIBLE);
        } else {
            if (toTopView != null) {
                toTopView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.equals(retryView)) {
            page = 1;
            loadData();
        }
    }


    @Override
    public void onFooterRefresh(PullRefreshListViewNews refreshView) {
        // Loads the next page; onPostExecute undoes the increment if that page fails.
        if (refreshView.equals(listView)) {
            loadingMore = true;
            page++;
            loadData();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        onItemSelected(position);
    }

    protected void loadData() {
        // The full loading view appears only for page 1 with nothing shown yet, so later pages and
        // refreshes keep the current rows visible.
        if (page == 1 && (getItems() == null || getItems().size() == 0)) {
            loadingView.setVisibility(View.VISIBLE);
        }
        retryView.setVisibility(View.GONE);
        LoadTask task = new LoadTask(page);
        // From API 11 on, tasks run on the thread pool executor; older releases use execute.
        if (Build.VERSION.SDK_INT > 10) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }

    }

    /**
     * Keeps the page it was created for, so the result is judged against that page even if the
     * outer field changes in the meantime.
     */
    class LoadTask extends AsyncTask<Void, Void, Object> {
        int page;

        public LoadTask(int page) {
            this.page = page;
        }

        @Override
        protected Object doInBackground(Void... arg0) {
            return getItemAt(page);
        }

        @Override
        protected void onPostExecute(Object result) {
            BaseResponse response = (BaseResponse) result;
            // Null or non-200: page 1 shows the retry view, and a later page steps the page back
            // and shows a failure toast.
            if (result == null || response.statusCode != 200) {
                if (page == 1) {
                    Message msg = new Message();
                    msg.what = MSG_SHOW_FOOTER;
                    messageHandler.sendMessage(msg);
                } else {
                    NewsBaseActivity.this.page--;
                    Message msg = new Message();
                    msg.what = MSG_LOAD_FAILED;
                    messageHandler.sendMessage(msg);
                }
            } else {
                // A null parse result means no data: retry view on page 1, no-more toast on later
                // pages.
                if (parseResponse(result) == null) {
                    if (page == 1) {
                        Message msg = new Message();
                        msg.what = MSG_SHOW_FOOTER;
                        messageHandler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = MSG_NO_MORE;
                        messageHandler.sendMessage(msg);
                    }

                } else {
                    if (page == 1) {
                        getItems().clear();
                    }
                    getItems().addAll(parseResponse(result));
                    if (getItems().size() != 0) {
                        // A short later page, for example 7 items with a page size of 10, is
                        // treated as the end of the list.
                        if (parseResponse(result).size() < getPageSize() && page != 1) {
                            Message msg = new Message();
                            msg.what = MSG_NO_MORE;
                            messageHandler.sendMessage(msg);
                        } else {
                            Message msg = new Message();
                            msg.what = MSG_HIDE_FOOTER;
                            messageHandler.sendMessage(msg);
                        }
                    } else {
                        Message msg = new Message();
                        msg.what = MSG_SHOW_FOOTER;
                        messageHandler.sendMessage(msg);
                    }

                    // Page 1 attaches the adapter anew; later pages only notify it.
                    if (page == 1) {
                        listView.setAdapter(getAdapter());
                    } else {
                        getAdapter().notifyDataSetChanged();
                    }
                }
            }

        }
    }

    /**
     * For every code, also ends both refresh states, hides the loading view and enables the footer
     * again.
     */
    private class ResultHandler extends Handler {

        private Context context;

        ResultHandler(Context context){
            this.context = context;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_HIDE_FOOTER: {
                    retryView.setVisibility(View.GONE);
                }
                    break;
                case MSG_SHOW_FOOTER: {
                    retryView.setVisibility(View.VISIBLE);
                }
                    break;
                case MSG_NO_MORE: {
                    Toast.makeText(context, R.string.news_no_more, Toast.LENGTH_SHORT)
                            .show();
                    retryView.setVisibility(View.GONE);
                }
                    break;

                case MSG_LOAD_FAILED: {
                    Toast.makeText(context, R.string.news_load_faild, Toast.LENGTH_SHORT)
                            .show();
                }
                    break;
                default:
                    break;
            }
            listView.finishFooterRefresh();
            listView.finishHeaderRefresh();
            loadingView.setVisibility(View.GONE);
            listView.setFooterCanRefresh(true);
            listView.setFooterCanRefresh(true);
        }

    }


    /**
     * Runs on the background thread; it must return a BaseResponse or null, or the cast in
     * onPostExecute throws.
     */
    abstract Object getItemAt(int page);

    abstract List<Object> parseResponse(Object t);

    abstract void onItemSelected(int position);


    /**
     * onPostExecute clears and appends to the returned list, so it should be the list the adapter
     * shows.
     */
    abstract List<Object> getItems();

    abstract BaseAdapter getAdapter();

    /**
     * Item count of a full page, used to detect the last page.
     */
    abstract int getPageSize();
}
