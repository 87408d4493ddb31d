/*
 * Lists the study-material entries of one category. The category id comes from the launch intent,
 * either as an int extra or, failing that, as a digit-only string under the same key. A missing or
 * non-positive id ends the activity at once. Two async requests start in onCreate and come back
 * through onResult, matched by request id: the category list only sets the title, and the entry
 * list fills items, which the adapter reads. After every entry result, the entry built by
 * MaterialAllActivity.createYuwenEntry is appended. Tapping an item with id -1 opens the other app
 * or offers to download it; any other item opens MaterialCatalogActivity with that item's id.
 */
package com.kk.dict.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.dict.R;
import com.kk.dict.data.material.MaterialDatabase;
import com.kk.dict.request.DataManager;
import com.kk.dict.request.TaskExecutor.ResultCallback;
import com.kk.dict.request.material.cover.MaterialCategory;
import com.kk.dict.request.material.entry.EntryItem;
import com.kk.dict.stats.Analytics;
import com.kk.dict.utils.GlobalUtils;
import com.kk.dict.utils.TypefaceUtils;
import com.kk.dict.view.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

public class MaterialListActivity extends BaseActivity implements View.OnClickListener, ResultCallback,
        AdapterView.OnItemClickListener {

    /**
     * Request ids handed to DataManager and matched in onResult; they only need to differ from
     * each other.
     */
    private static final int REQUEST_CATEGORIES = 12200;
    private static final int REQUEST_ENTRIES = 12201;

    private int categoryId;

    private View backButton;
    private TextView titleText;
    private ListView listView;
    private TextView loadingText;

    private final List<EntryItem> items = new ArrayList<EntryItem>();
    private EntryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getIntExtra gives 0 when the extra is missing or not an int, so 0 means the string form
        // is tried next. For example, "42" becomes 42, while "4a" or an empty string leaves 0, and
        // the activity finishes.
        categoryId = getIntent().getIntExtra(MaterialCatalogActivity.EXTRA_MATERIAL_ID, 0);
        if (categoryId == 0) {
            String categoryIdAsString = getIntent().getStringExtra(MaterialCatalogActivity.EXTRA_MATERIAL_ID);
            if (!TextUtils.isEmpty(categoryIdAsString) && TextUtils.isDigitsOnly(categoryIdAsString)) {
                categoryId = Integer.valueOf(categoryIdAsString);
            }
        }
        if (categoryId <= 0) {
            // Returning right after finish skips the layout and the two requests.
            finish();
            return;
        }

        setContentView(R.layout.activity_material_list);
        backButton = findViewById(R.id.material_list_back);
        titleText = (TextView) findViewById(R.id.material_list_title);
        listView = (ListView) findViewById(R.id.material_list_view);
        loadingText = (TextView) findViewById(R.id.material_list_loading);
        TypefaceUtils.applyBoldTypeface(this, titleText);

        backButton.setOnClickListener(this);
        adapter = new EntryAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        loadingText.setVisibility(View.VISIBLE);
        // onResult handles each request on its own, so neither the title nor the list waits for
        // the other result.
        DataManager.getInstance().loadCategories(REQUEST_CATEGORIES, MaterialDatabase.FLAG_ALL, this);
        DataManager.getInstance().loadEntries(REQUEST_ENTRIES, categoryId, MaterialDatabase.FLAG_ALL, this);
    }

    @Override
    protected void onResume() {
        setDarkStatusBar(false);
        super.onResume();
        Analytics.onEvent(this, "material_list_resume");
    }

    @Override
    public void onClick(View v) {
        if (v.equals(backButton)) {
            finish();
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onResult(int requestId, Object result) {
        switch (requestId) {
            case REQUEST_CATEGORIES:
                // When the result is null or no category has a matching id, the title keeps its
                // layout default.
                if (result != null) {
                    for (MaterialCategory category : (List<MaterialCategory>) result) {
                        if (category.id == categoryId) {
                            titleText.setText(category.name);
                            break;
                        }
                    }
                }
                break;
            case REQUEST_ENTRIES:
                // Clearing first makes a repeated result replace the list instead of appending to
                // it.
                loadingText.setVisibility(View.GONE);
                items.clear();
                if (result != null) {
                    items.addAll((List<EntryItem>) result);
                }
                // more study materials are in the KK Yuwen app
                items.add(MaterialAllActivity.createYuwenEntry(this));
                adapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes items directly, because the adapter's count is items.size().
        EntryItem item = items.get(position);
        // An id of -1 marks the appended link entry, not a real material.
        if (item.id == -1) {
            if (GlobalUtils.isKkYuwenInstalled(this)) {
                GlobalUtils.openKkYuwen(this);
            } else {
                ConfirmDialog dialog = new ConfirmDialog(this);
                dialog.setMessage(R.string.material_yuwen_download_prompt);
                dialog.setCancelText(R.string.cancel);
                dialog.setConfirmText(R.string.material_yuwen_download);
                dialog.setCancelListener(new MaterialListCancelListener(this, dialog));
                dialog.setConfirmListener(new MaterialListConfirmListener(this, dialog));
                dialog.show();
            }
        } else {
            Intent intent = new Intent(this, MaterialCatalogActivity.class);
            intent.putExtra(MaterialCatalogActivity.EXTRA_MATERIAL_ID, item.id);
            startActivity(intent);
        }
        // Logged for every tap, whichever branch ran.
        Analytics.onEvent(this, "material_list_item_click");
    }

    private class EntryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position; onItemClick reads items by position, not by this id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Row views come from a helper shared with MaterialAllActivity, which also receives
            // convertView.
            return MaterialAllActivity.bindEntryRow(MaterialListActivity.this, convertView, parent, items.get(position));
        }
    }
}
