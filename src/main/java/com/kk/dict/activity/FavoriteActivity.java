package com.kk.dict.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.dict.R;
import com.kk.dict.request.catalog.AccountManager2;
import com.kk.dict.request.catalog.bean.CatalogInfo;
import com.kk.dict.stats.Analytics;
import com.kk.dict.user.account.LoginState;
import com.kk.dict.user.sync.BookEntry;
import com.kk.dict.user.sync.FavoriteItem;
import com.kk.dict.user.sync.SyncUtils;
import com.kk.dict.utils.NetworkUtils;
import com.kk.dict.utils.TypefaceUtils;
import com.kk.dict.view.ConfirmDialog;
import com.kk.dict.view.LabelDialog;
import com.kk.dict.view.SwipeMenuLayout;
import com.kk.dict.view.SwipeMenuListView;
import com.kk.sync.DataListener;
import com.kk.sync.DataManager;
import com.kk.sync.Item;

import java.util.ArrayList;
import java.util.Comparator;

public class FavoriteActivity extends BaseActivity implements View.OnClickListener {

    /** Request tokens of the DataManager answers (FavoriteSyncCallback) */
    static final int REQUEST_LIST = 7001;
    static final int REQUEST_FAVORITE_COUNT = 7002;
    static final int REQUEST_HISTORY_COUNT = 7003;
    static final int REQUEST_MYWORD_COUNT = 7004;
    static final int REQUEST_NEWS_COUNT = 7005;
    static final int REQUEST_DELETE = 7006;
    /** Token of the delete of a label (FavoriteDeleteListener): answered as REQUEST_DELETE */
    static final int FAVORITE_TABLE = REQUEST_DELETE;
    static final int REQUEST_SYNC = 7007;

    private Button backButton;
    private View syncButton;
    private Button newLabelButton;
    private View historyLine;
    private View myWordLine;
    private TextView historyCountText;
    private TextView myWordCountText;
    private TextView sectionTitleText;

    SwipeMenuListView listView;
    FavoriteAdapter adapter;
    ArrayList<Item> items;
    Comparator<Item> comparator;
    TextView syncText;
    ProgressBar progressBar;
    /**
     * Starts at the sync token, so a sync answer is told apart from the other requests by this
     * value.
     */
    int syncRequestId = REQUEST_SYNC;

    int favoriteCount;
    int historyCount;
    int myWordlistCount;
    int newsCount;

    private DataListener dataListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);

        backButton = (Button) findViewById(R.id.favorite_back_button);
        syncButton = findViewById(R.id.favorite_sync_button);
        syncText = (TextView) findViewById(R.id.favorite_sync_text);
        progressBar = (ProgressBar) findViewById(R.id.favorite_sync_progress);
        newLabelButton = (Button) findViewById(R.id.favorite_new_label_button);
        listView = (SwipeMenuListView) findViewById(R.id.favorite_listview);

        // The list is passed as parent but not attached to, so the header gets list layout params;
        // addHeaderView adds it.
        View header = LayoutInflater.from(this).inflate(R.layout.favorite_header, listView, false);
        historyLine = header.findViewById(R.id.favorite_history_line);
        myWordLine = header.findViewById(R.id.favorite_myword_line);
        historyCountText = (TextView) header.findViewById(R.id.favorite_history_count);
        myWordCountText = (TextView) header.findViewById(R.id.favorite_myword_count);
        sectionTitleText = (TextView) header.findViewById(R.id.favorite_section_title);
        listView.addHeaderView(header);

        TypefaceUtils.applyBoldTypeface(this, (TextView) findViewById(R.id.favorite_title_text), syncText,
                (TextView) header.findViewById(R.id.favorite_history_label),
                (TextView) header.findViewById(R.id.favorite_myword_label));
        TypefaceUtils.applyTypeface(this, historyCountText, myWordCountText, sectionTitleText, newLabelButton);

        items = new ArrayList<Item>();
        comparator = new SyncUtils.SyncItemComparator(false);
        adapter = new FavoriteAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new FavoriteItemClickListener(this));
        listView.setOnItemLongClickListener(new FavoriteLongClickListener(this));
        listView.setOnSwipeListener(new FavoriteSwipeListener(this));

        backButton.setOnClickListener(this);
        syncButton.setOnClickListener(this);
        newLabelButton.setOnClickListener(this);
        historyLine.setOnClickListener(this);
        myWordLine.setOnClickListener(this);

        // Registered here and removed in onDestroy; counts show as zero until the first answers
        // arrive.
        dataListener = new FavoriteSyncCallback(this);
        DataManager.getInstance(this).addListener(dataListener);
        updateCountViews();
    }

    @Override
    protected void onResume() {
        super.setDarkStatusBar(false);
        super.onResume();
        // Both reload on every resume, so the screen reflects changes made while another screen
        // was on top.
        loadFavorites();
        loadCounts();
        Analytics.onEvent(this, "favorite_resume");
    }

    @Override
    protected void onDestroy() {
        if (dataListener != null) {
            DataManager.getInstance(this).removeListener(dataListener);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.equals(backButton)) {
            finish();
        } else if (v.equals(historyLine)) {
            openFolder(DataManager.FOLDER_HISTORY, historyCount, getString(R.string.favorite_history));
        } else if (v.equals(myWordLine)) {
            openFolder(DataManager.FOLDER_MY_WORDLIST, myWordlistCount,
                    getString(R.string.lookup_with_my_new_word));
        } else if (v.equals(newLabelButton)) {
            LabelDialog labelDialog = new LabelDialog(this, null, false);
            labelDialog.setDismissCallback(new FavoriteRefreshListener(this));
            labelDialog.show();
        } else if (v.equals(syncButton)) {
            startSync();
        }
    }

    /**
     * The count is the last loaded value, so before the count answers arrive a tap always gets the
     * empty-folder toast.
     */
    private void openFolder(String folder, int count, String name) {
        if (count == 0) {
            String tip = String.format(getString(R.string.into_lable_null_toast_text), name);
            Toast.makeText(this, tip, Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(this, MyNewWordActivity.class);
            // The key is spelled "lable_id" as the receiving screen reads it; keep the spelling.
            intent.putExtra("lable_id", folder);
            startActivity(intent);
        }
    }

    private void startSync() {
        // The checks run in order: logged out, then no network, then a sync() refusal, which gets
        // the "syncing" toast and leaves the progress views unchanged.
        if (LoginState.getLoginState(this) == LoginState.STATE_LOGGED_OUT) {
            Toast.makeText(this, R.string.favorite_login_to_sync, Toast.LENGTH_SHORT).show();
            startActivity(new Intent(this, ThirdPartyLoginActivity.class));
        } else if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.network_disabled, Toast.LENGTH_SHORT).show();
        } else if (DataManager.getInstance(this).sync(syncRequestId)) {
            syncText.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            Toast.makeText(this, R.string.favorite_syncing, Toast.LENGTH_SHORT).show();
        }
    }

    /** Asks the store for the entries of the list (answered in FavoriteSyncCallback.onListLoaded) */
    final void loadFavorites() {
        DataManager.getInstance(this).requestList(REQUEST_LIST);
    }

    /** Asks the store for the counts shown in the header */
    final void loadCounts() {
        DataManager manager = DataManager.getInstance(this);
        // Four independent requests; each answer is recognised by its own token, not by arrival
        // order.
        manager.requestFavoriteCount(REQUEST_FAVORITE_COUNT);
        manager.requestHistoryCount(REQUEST_HISTORY_COUNT);
        manager.requestItemCount(REQUEST_MYWORD_COUNT, DataManager.FOLDER_MY_WORDLIST);
        manager.requestItemCount(REQUEST_NEWS_COUNT, DataManager.FOLDER_NEWS);
    }

    final void updateCountViews() {
        String format = getString(R.string.favorite_item_count);
        historyCountText.setText(String.format(format, historyCount));
        myWordCountText.setText(String.format(format, myWordlistCount));
        sectionTitleText.setText(String.format(getString(R.string.favorite_section_title), favoriteCount));
        // The news row reads activity.newsCount in getView, so the list must redraw when counts
        // change.
        adapter.notifyDataSetChanged();
    }

    /**
     * A collected book lives in the "datum" package, which is not (or no longer) installed: offer its
     * download.
     */
    final void promptLogin() {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setMessage(R.string.favorite_download_datum_prompt);
        dialog.setNegativeText(R.string.no);
        dialog.setPositiveText(R.string.yes);
        dialog.setNegativeListener(new FavoriteDismissListener(this, dialog));
        dialog.setPositiveListener(new FavoriteDownloadListener(this, dialog));
        dialog.show();
    }

    static class FavoriteAdapter extends BaseAdapter {
        final FavoriteActivity activity;
        private final LayoutInflater inflater;

        FavoriteAdapter(FavoriteActivity activity) {
            this.activity = activity;
            this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Rebuilt on every call, so getCount, getEntry and getFavorite each walk all items.
         * History and my-wordlist labels are left out because the header shows them. Adapter
         * positions index this filtered list, not items.
         */
        private ArrayList<Item> entries() {
            ArrayList<Item> entries = new ArrayList<Item>(activity.items.size());
            for (Item item : activity.items) {
                if (item instanceof FavoriteItem
                        && (((FavoriteItem) item).isHistory() || ((FavoriteItem) item).isMyWordlist())) {
                    continue;
                }
                entries.add(item);
            }
            return entries;
        }

        @Override
        public int getCount() {
            return entries().size();
        }

        @Override
        public Object getItem(int position) {
            return getEntry(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /** The entry at the position, null outside the list (e.g. the header) */
        Item getEntry(int position) {
            ArrayList<Item> entries = entries();
            if (position < 0 || position >= entries.size()) {
                return null;
            }
            return entries.get(position);
        }

        /** The label at the position; null for books, the news and outside the list */
        FavoriteItem getFavorite(int position) {
            Item item = getEntry(position);
            return item instanceof FavoriteItem ? (FavoriteItem) item : null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.favorite_list_item, parent, false);
                holder = new ViewHolder(this);
                holder.icon = (ImageView) convertView.findViewById(R.id.favorite_item_icon);
                holder.nameText = (TextView) convertView.findViewById(R.id.favorite_item_name);
                holder.countText = (TextView) convertView.findViewById(R.id.favorite_item_count);
                holder.deleteButton = (Button) convertView.findViewById(R.id.favorite_item_delete);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ((SwipeMenuLayout) convertView).resetMenu();
            ((SwipeMenuLayout) convertView).setPosition(position);
            holder.position = position;

            Item item = getEntry(position);
            // The item's own count is overridden for news (activity.newsCount) and books (catalog
            // count).
            int count = item.getCount();
            if (TextUtils.equals(Item.TYPE_NEWS, item.getType())) {
                count = activity.newsCount;
                holder.icon.setImageResource(R.drawable.favorite_icon_news);
            } else if (TextUtils.equals(Item.TYPE_BOOK, item.getType())) {
                CatalogInfo book = AccountManager2.getInstance().getCatalog(((BookEntry) item).tabName, ((BookEntry) item).bookId, AccountManager2.FLAG_COUNT);
                // A book missing from the catalog shows a count of 0.
                count = book != null ? book.count : 0;
                holder.icon.setImageResource(R.drawable.favorite_icon_book);
            } else {
                holder.icon.setImageResource(R.drawable.favorite_icon_label);
            }
            holder.nameText.setText(item.name);
            holder.countText.setText(String.format(activity.getString(R.string.favorite_item_count), count));
            TypefaceUtils.applyTypeface(activity, holder.nameText, holder.countText, holder.deleteButton);
            // Only labels can be deleted. A recycled view has its old listener removed so it
            // cannot delete another row.
            if (getFavorite(position) != null) {
                holder.deleteButton.setVisibility(View.VISIBLE);
                // The position is captured at bind time; the label is looked up again from it when
                // the button is clicked.
                holder.deleteButton.setOnClickListener(new FavoriteItemHolder(holder, position));
            } else {
                holder.deleteButton.setVisibility(View.GONE);
                holder.deleteButton.setOnClickListener(null);
            }
            return convertView;
        }

        static class ViewHolder {
            final FavoriteAdapter adapter;
            ImageView icon;
            TextView nameText;
            TextView countText;
            Button deleteButton;
            int position;

            ViewHolder(FavoriteAdapter adapter) {
                this.adapter = adapter;
            }
        }

        static class FavoriteItemHolder implements View.OnClickListener {
            final ViewHolder holder;
            final int position;

            FavoriteItemHolder(ViewHolder holder, int position) {
                this.holder = holder;
                this.position = position;
            }

            @Override
            public void onClick(View v) {
                FavoriteActivity activity = holder.adapter.activity;
                activity.listView.closeMenu();
                ConfirmDialog dialog = new ConfirmDialog(activity);
                // While a sync runs, deleting is refused and the dialog offers only an OK button.
                if (DataManager.getInstance(activity).isSyncing()) {
                    dialog.setMessage(R.string.favorite_syncing_no_delete);
                    dialog.setButtonText(R.string.ok);
                    dialog.setButtonClickListener(new FavoriteSyncDismissListener(this, dialog));
                } else {
                    FavoriteItem item = holder.adapter.getFavorite(position);
                    dialog.setMessage(String.format(activity.getString(R.string.favorite_delete_confirm),
                            item == null ? "" : item.name));
                    dialog.setNegativeText(R.string.no);
                    dialog.setPositiveText(R.string.yes);
                    dialog.setNegativeListener(new FavoriteCloseListener(activity, dialog));
                    dialog.setPositiveListener(new FavoriteDeleteListener(holder, position, dialog));
                }
                dialog.show();
            }
        }
    }
}
