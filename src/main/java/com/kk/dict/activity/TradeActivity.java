/*
 * Shows a paged, pull-to-refresh list of recommended apps fetched over HTTP for one category,
 * taken from the launching intent. loadPage builds a request URL from the offset and PAGE_SIZE and
 * starts AppListFetchTask. The task does the blocking GET on a worker thread, then parses the JSON
 * into the shared items list on the UI thread and posts an outcome code to ListUpdateHandler. The
 * handler switches between the content, waiting and error layouts, stops the list's refresh and
 * load-more indicators, and turns off footer loading when a page comes back short. The refreshing
 * and loadingMore flags, set by the list callbacks before loadPage, decide whether items are
 * replaced or appended and which failure code is sent.
 */
package com.kk.dict.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.kk.dict.R;
import com.kk.dict.image.ImageLoader;
import com.kk.dict.stats.Analytics;
import com.kk.dict.user.HttpClientUtil;
import com.kk.dict.utils.GlobalUtils;
import com.kk.dict.utils.LogUtils;
import com.kk.dict.utils.NetworkUtils;
import com.kk.dict.utils.ResultHolder;
import com.kk.dict.utils.TypefaceUtils;
import com.kk.dict.view.ConfirmDialog;
import com.kk.dict.view.PullRefreshListView;

import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class TradeActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        PullRefreshListView.OnRefreshListener {

    /**
     * Category codes sent as the request's type parameter; they also pick the title and the
     * analytics label. TYPE_SYSTEM is the fallback when the intent carries no int extra.
     */
    public static final int TYPE_SYSTEM = 1;
    public static final int TYPE_HANYU = 2;// 汉语辞典
    public static final int TYPE_CLASSICAL_POETRY = 3;// 古诗词典
    public static final int TYPE_ENGLISH = 5;// 外语教辅
    public static final int TYPE_RECOMMEND = 8;

    public static final String EXTRA_TYPE = "type";

    /**
     * Outcome codes for ListUpdateHandler: LOAD_FAILED swaps the list for the error layout, while
     * LOAD_MORE_FAILED keeps the list visible and only stops the indicators.
     */
    private static final int MSG_LOAD_FAILED = 0;
    private static final int MSG_LOAD_SUCCESS = 1;
    private static final int MSG_LOAD_MORE_FAILED = 3;

    private final String logTag = "kkdict_trade";
    /**
     * Compared both to the HTTP status code and to the "status" field inside the JSON body.
     */
    private final static int HTTP_OK = 200;

    private final static String REQUEST_URL = "http://app-recommend.example/appRecommend/list.do?";
    private final static String PARAM_START_INDEX = "startIndex";
    private final static String PARAM_LIMIT = "limit";
    private final static String PARAM_TYPE = "type";

    private final static String JSON_STATUS = "status";
    private final static String JSON_DATA = "data";
    private final static String JSON_APP_NAME = "appName";
    private final static String JSON_ICON_URL = "iconUrl";
    private final static String JSON_SLOGAN = "slogan";
    private final static String JSON_URL = "url";

    /**
     * Used both as the limit parameter and as the step that offset advances on each load-more.
     */
    private final static int PAGE_SIZE = 10;

    /**
     * One entry of the response's data array; all four fields are read with getString, so a
     * missing key throws and the whole page is treated as failed.
     */
    public static class AppItem {
        public String appName;
        public String iconUrl;
        public String slogan;
        public String url;
    }

    /**
     * Set on the worker thread when a fetch starts and cleared on the UI thread after every
     * outcome; loadPage ignores calls while it is true. It is volatile because it is written from
     * two threads.
     */
    private volatile boolean loading;

    /**
     * Start index of the page last requested: 0 for the first load, retry and refresh, raised by
     * PAGE_SIZE on each load-more. The handler also reads it to detect a short final page.
     */
    private int offset;
    private int requestType;

    /**
     * Mark which user gesture started the current fetch, so the task chooses append versus replace
     * and the handler stops the matching indicator.
     */
    private boolean refreshing;
    private boolean loadingMore;

    /**
     * Written by the fetch task on the UI thread and read by the adapter, so both sides touch it
     * only on the main thread.
     */
    private List<AppItem> items;

    private ListUpdateHandler handler;

    private Button titleButton;

    private LinearLayout contentLayout;
    private PullRefreshListView listView;
    private AppListAdapter adapter;

    private LinearLayout waitingLayout;
    private LinearLayout errorLayout;
    private Button retryButton;

    public TradeActivity() {
        // Created here so the adapter's getCount works before the first response arrives.
        items = new LinkedList<AppItem>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.trade);
        // The int extra is read first. If the result is still TYPE_SYSTEM, the same key is tried
        // as a string, so a string extra "3" becomes 3. Non-numeric text makes Integer.valueOf
        // throw.
        requestType = getIntent().getIntExtra("type", TYPE_SYSTEM);
        
        if(requestType == TYPE_SYSTEM){
            String type = getIntent().getStringExtra("type");
            if(!TextUtils.isEmpty(type)){
                requestType = Integer.valueOf(type);
            }
        }
        
        
        handler = new ListUpdateHandler(this);

        titleButton = (Button) findViewById(R.id.button_title);

        contentLayout = (LinearLayout) findViewById(R.id.linear_container);
        listView = (PullRefreshListView) findViewById(R.id.list_app);

        waitingLayout = (LinearLayout) findViewById(R.id.linear_waiting);
        errorLayout = (LinearLayout) findViewById(R.id.linear_error);
        retryButton = (Button) findViewById(R.id.button_retry);

        TextView titleText = (TextView) findViewById(R.id.trade_title_text);
        // An unknown type only logs; the layout's default title stays, and the request is still
        // sent with that type.
        if (requestType == TYPE_SYSTEM) {
            titleText.setText(R.string.trade_system);
        } else if (requestType == TYPE_HANYU) {
            titleText.setText(R.string.hanyu_cishu);
        } else if (requestType == TYPE_CLASSICAL_POETRY) {
            titleText.setText(R.string.shici_guji);
        } else if (requestType == TYPE_ENGLISH) {
            titleText.setText(R.string.trade_yingyu);
        } else if (requestType == TYPE_RECOMMEND) {
            titleText.setText(R.string.recommend);
        } else {
            LogUtils.logError(" mRequestType is error");
        }

        titleButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);

        adapter = new AppListAdapter(this);
        listView.setAdapter(adapter);
        listView.setActivity(this);
        listView.setOnActionListener(this);
        listView.setOnItemClickListener(this);

        // offset is still its default 0 here, so this fetches the first page.
        loadPage(offset);

        TypefaceUtils.applyBoldTypeface(this, titleText, retryButton, (TextView) findViewById(R.id.info_querying),
                (TextView) findViewById(R.id.query_info_error));

    }

    @Override
    protected void onResume() {
        // The status bar is set before super.onResume.
        setDarkStatusBar(false);
        super.onResume();
        Analytics.onEvent(this, "trade_page_resume");
    }

    @Override
    protected void onPause() {

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Detaches the adapter from the list before the activity is torn down.
        listView.setAdapter(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.equals(titleButton)) {
            finish();
        } else if (v.equals(retryButton)) {
            // Shows the spinner and reloads page one. Neither refreshing nor loadingMore is set,
            // so another failure shows the error layout again.
            waitingLayout.setVisibility(View.VISIBLE);
            errorLayout.setVisibility(View.GONE);

            offset = 0;
            loadPage(offset);
        }
    }

    @Override
    public void onRefresh(PullRefreshListView l) {
        if (!l.equals(listView)) {
            return;
        }

        if (NetworkUtils.isNetworkAvailable(this)) {
            // Re-enables footer loading, because a refresh restarts at offset 0 and a previous
            // short page may have turned it off.
            refreshing = true;
            listView.setFooterCanRefresh(true);

            offset = 0;
            loadPage(offset);
        } else {
            Toast.makeText(this, R.string.network_disabled, Toast.LENGTH_SHORT).show();
            // No request is made, so the pull indicator is stopped here rather than by the
            // handler.
            listView.stopRefresh();
        }
    }

    @Override
    public void onLoadMore(PullRefreshListView l) {
        if (!l.equals(listView)) {
            return;
        }

        if (NetworkUtils.isNetworkAvailable(this)) {
            loadingMore = true;
            // Example: after the first page at offset 0, the first load-more requests
            // startIndex=10.
            offset += PAGE_SIZE;
            loadPage(offset);
        } else {
            Toast.makeText(this, R.string.network_disabled, Toast.LENGTH_SHORT).show();
            listView.stopLoadMore();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 头部headeritem占了一个位置，舍弃它
        position = position - 1;
        if (position < 0){
            return;
        }

        if (NetworkUtils.isNetworkAvailable(this)) {
            // On mobile data a confirmation dialog is shown first, and its positive listener
            // receives the item position.
            if (NetworkUtils.isMobileNetwork(this)) {
                showMobileDataPrompt(position);
            } else {
                openAppLink(position);
            }
        } else {
            Toast.makeText(this, R.string.trade_download_without_network, Toast.LENGTH_SHORT).show();
        }
    }
    
    // 显示手机网络下载提示框
    private void showMobileDataPrompt(int position) {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setMessage(R.string.mobiledata_app_download);
        dialog.setNegativeButton(R.string.no);
        dialog.setPositiveButton(R.string.yes);
        dialog.setNegativeListener(new TradeCancelClickListener(this, dialog));
        dialog.setPositiveListener(new TradeRetryClickListener(this, position, dialog));
        dialog.show();
    }

    /**
     * Starts a download of the item's url through GlobalUtils and logs a click event labelled by
     * category. TYPE_SYSTEM and unknown types log nothing. position must be a valid index into
     * items.
     */
    void openAppLink(int position) {
        AppItem appItem = items.get(position);
        GlobalUtils.downloadFile(TradeActivity.this, appItem.url);
        if(requestType == TYPE_HANYU){
            Analytics.onEventWithParam(TradeActivity.this, "trade_item_click", "from_zidian_cidian", appItem.appName);
        }else if(requestType == TYPE_CLASSICAL_POETRY){
            Analytics.onEventWithParam(TradeActivity.this, "trade_item_click", "from_shici_dianji", appItem.appName);
        }else if(requestType == TYPE_ENGLISH){
            Analytics.onEventWithParam(TradeActivity.this, "trade_item_click", "from_jiaofu", appItem.appName);
        }else if(requestType == TYPE_RECOMMEND){
            Analytics.onEventWithParam(TradeActivity.this, "trade_item_click", "from_recommend", appItem.appName);
        }
    }

    @SuppressLint("NewApi")
    private void loadPage(int startIndex) {
        // Drops the call while a fetch is in flight, so a pull or load-more during a fetch sends
        // nothing new.
        if (loading) {
            return;
        }
        // The time-seeded random r parameter makes repeated requests for the same page use
        // different URLs, e.g. ...startIndex=10&limit=10&type=2&r=<random>.
        Random random = new Random(System.currentTimeMillis());
        final String url = REQUEST_URL + PARAM_START_INDEX + "=" + startIndex + "&" + PARAM_LIMIT + "=" + PAGE_SIZE
                + "&" + PARAM_TYPE + "=" + requestType + "&r=" + random.nextInt();
        AppListFetchTask task = new AppListFetchTask(this);
        // executeOnExecutor exists only from API 11, so older devices fall back to execute; the
        // SuppressLint covers that call.
        if ( Build.VERSION.SDK_INT > 10) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
        } else {
            task.execute(url);
        }
    }

    /**
     * doInBackground only performs the GET and hands the status and body to onProgressUpdate
     * through publishProgress. All parsing, list changes and messages happen on the UI thread
     * there. doInBackground returns null, so onPostExecute has nothing to do.
     */
    private class AppListFetchTask extends AsyncTask<Object, Object, Object> {
        private Context context;

        AppListFetchTask(Context context) {
            this.context = context;
        }

        @Override
        protected Object doInBackground(Object... params) {
            loading = true;

            String url = (String) params[0];
            long threadId = Thread.currentThread().getId();

            Log.i(logTag, "Thread: " + threadId + "  GET Url: " + url);
            // httpGetString returns the status code and stores the body in the holder, which
            // starts as null.
            ResultHolder<String> responseHolder = new ResultHolder<String>(null);
            int httpStatus = HttpClientUtil.httpGetString(url, responseHolder);
            Log.i(logTag, "Thread: " + threadId + "  RetCode: " + httpStatus + "  Response: "
                    + responseHolder.value);
            // values[0] is the autoboxed status and values[1] is the body; onProgressUpdate casts
            // them in that order.
            publishProgress(httpStatus, responseHolder.value);

            return null;
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            super.onProgressUpdate(values);

            Integer httpStatus = (Integer) values[0];
            String response = (String) values[1];
            // A non-200 status or an empty body fails the page. Every failure path sends the code
            // matching loadingMore and clears loading before it returns.
            if (httpStatus != HTTP_OK || TextUtils.isEmpty(response)) {
                if (loadingMore) {
                    handler.sendEmptyMessage(MSG_LOAD_MORE_FAILED);
                } else {
                    handler.sendEmptyMessage(MSG_LOAD_FAILED);
                }
                loading = false;
                Analytics.onEventWithParam(TradeActivity.this, "network_request", "network_request_trade_key", "false");
                return;
            }
            Analytics.onEventWithParam(TradeActivity.this, "network_request", "network_request_trade_key", "true");

            try {
                JSONObject responseObj = new JSONObject(response);

                int status = responseObj.getInt(JSON_STATUS);
                // The server's own status field must also equal 200, even when the HTTP status is
                // 200.
                if (status != HTTP_OK) {
                    if (loadingMore) {
                        handler.sendEmptyMessage(MSG_LOAD_MORE_FAILED);
                    } else {
                        handler.sendEmptyMessage(MSG_LOAD_FAILED);
                    }
                    loading = false;
                    return;
                }

                JSONArray jsonArray = responseObj.getJSONArray(JSON_DATA);

                int itemCount = jsonArray.length();
                // An empty page during load-more just ends paging. For a first load or refresh it
                // counts as a failure, and the old items stay.
                if (loadingMore) {
                    if (itemCount == 0) {
                        handler.sendEmptyMessage(MSG_LOAD_MORE_FAILED);
                        loading = false;
                        return;
                    }
                } else {
                    if (itemCount == 0) {
                        handler.sendEmptyMessage(MSG_LOAD_FAILED);
                        loading = false;
                        return;
                    } else {
                        // The list is cleared only after the new page is known to be non-empty, so
                        // a refresh that returns nothing keeps the current rows.
                        items.clear();
                    }
                }

                for (int i = 0; i < itemCount; i++) {
                    AppItem appItem = new AppItem();

                    JSONObject itemObj = (JSONObject) jsonArray.get(i);
                    appItem.appName = itemObj.getString(JSON_APP_NAME);
                    appItem.iconUrl = itemObj.getString(JSON_ICON_URL);
                    appItem.slogan = itemObj.getString(JSON_SLOGAN);
                    appItem.url = itemObj.getString(JSON_URL);
                    items.add(appItem);
                }

            } catch (Exception e) {
                // Frame 0 of a freshly created Throwable is this method, so the report names this
                // file and the line where the Throwable was built.
                StackTraceElement stack[] = (new Throwable()).getStackTrace();
                StackTraceElement topOfStack = stack[0];
                
                Analytics.reportError(topOfStack.getFileName() + ":" + topOfStack.getLineNumber(), e.toString(), "error_report_activity", "error_report_activity_key");
                
                if (loadingMore) {
                    handler.sendEmptyMessage(MSG_LOAD_MORE_FAILED);
                } else {
                    handler.sendEmptyMessage(MSG_LOAD_FAILED);
                }
                loading = false;
                return;
            }

            // Sent only after every entry of the page has been added.
            handler.sendEmptyMessage(MSG_LOAD_SUCCESS);
            loading = false;
        }
    }

    /**
     * Built in onCreate on the main thread, so handleMessage runs on the main looper and may touch
     * views and items.
     */
    private class ListUpdateHandler extends Handler {

        private Context context;

        ListUpdateHandler(Context context) {
            this.context = context;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
            case MSG_LOAD_SUCCESS:
                contentLayout.setVisibility(View.VISIBLE);
                waitingLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.GONE);

                int itemCount = items.size();
                // Footer loading stops when the last page was short or 200 items are reached.
                // Example: offset 10 with 17 items gives 17 < 20, so it is disabled; with 20 items
                // it stays enabled.
                if (itemCount < offset + PAGE_SIZE || itemCount >= 200) {
                    listView.setFooterCanRefresh(false);
                }

                adapter.notifyDataSetChanged();

                if (refreshing) {
                    refreshing = false;
                    listView.stopRefresh();
                    Toast.makeText(context, R.string.refresh_succ, Toast.LENGTH_SHORT).show();
                }

                if (loadingMore) {
                    loadingMore = false;
                    listView.stopLoadMore();
                }

                break;

            // offset was already advanced before a failed load-more, so the check below usually
            // disables the footer. Example: offset 20 with 20 items gives 20 < 30.
            case MSG_LOAD_MORE_FAILED:
                contentLayout.setVisibility(View.VISIBLE);
                waitingLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.GONE);

                if (refreshing) {
                    refreshing = false;
                    listView.stopRefresh();
                    Toast.makeText(context, R.string.refresh_succ, Toast.LENGTH_SHORT).show();
                }

                if (loadingMore) {
                    loadingMore = false;
                    listView.stopLoadMore();
                }

                int itemCount2 = items.size();
                if (itemCount2 < offset + PAGE_SIZE || itemCount2 >= 200) {
                    listView.setFooterCanRefresh(false);
                }

                break;

            // Hides the list entirely and shows the error layout with its retry button. Both
            // indicators are stopped, whichever gesture was active.
            case MSG_LOAD_FAILED:
                refreshing = false;
                loadingMore = false;

                contentLayout.setVisibility(View.GONE);
                waitingLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                listView.stopRefresh();
                listView.stopLoadMore();

                break;

            default:
                LogUtils.logUnexpected();
                break;
            }
        }
    }

    private class AppListAdapter extends BaseAdapter {

        private Context context;
        private LayoutInflater inflater;

        public AppListAdapter(Context context) {
            this.context = context;
            inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the AppItem; getView reads items directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused only if its root id is the row layout's; otherwise a new
            // row is inflated without a parent.
            if (convertView == null || convertView.getId() != R.id.linear_row_item) {
                convertView = inflater.inflate(R.layout.row_listview_item, null);
            }

            TextView appNameText = (TextView) convertView.findViewById(R.id.text_app_name);
            NetworkImageView iconImage = (NetworkImageView) convertView.findViewById(R.id.image_app_icon);
            TextView explanationText = (TextView) convertView.findViewById(R.id.text_app_explanation);

            ImageView splitLine = (ImageView) convertView.findViewById(R.id.image_split_line);

            AppItem appItem = items.get(position);
            appNameText.setText(appItem.appName);
            explanationText.setText(appItem.slogan);

            TypefaceUtils.applyBoldTypeface(TradeActivity.this, appNameText, explanationText);
            // The divider is hidden on the last row only.
            if (position == items.size() - 1) {
                splitLine.setVisibility(View.GONE);
            } else {
                splitLine.setVisibility(View.VISIBLE);
            }

            // The icon loads through the shared ImageLoader, with app_default as the placeholder.
            ImageLoader.getInstance(context).display(appItem.iconUrl, iconImage, R.drawable.app_default);

            return convertView;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
