package com.kk.dict.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.kk.dict.utils.NetworkUtils;
import com.kk.dict.utils.TypefaceUtils;
import com.kk.dict.view.ConfirmDialog;
import com.kk.dict.view.MaterialCoverView;

import java.util.ArrayList;
import java.util.List;

public class MaterialAllActivity extends BaseActivity implements View.OnClickListener, ResultCallback {

    private static final int REQUEST_SECTIONS = 12100;

    public static class MaterialSection {
        public final MaterialCategory category;
        public final List<EntryItem> entries;

        public MaterialSection(MaterialCategory category, List<EntryItem> entries) {
            this.category = category;
            this.entries = entries;
        }
    }

    View downloadPanel;

    private View backButton;
    private View downloadButton;
    private View closePanelButton;
    private ListView listView;
    private TextView loadingText;

    private MaterialListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_all);

        backButton = findViewById(R.id.material_all_back);
        listView = (ListView) findViewById(R.id.material_all_list);
        loadingText = (TextView) findViewById(R.id.material_all_loading);
        downloadPanel = findViewById(R.id.material_all_download_panel);
        downloadButton = findViewById(R.id.material_all_download_button);
        closePanelButton = findViewById(R.id.material_all_download_close);
        TextView titleText = (TextView) findViewById(R.id.material_all_title);
        TypefaceUtils.applyBoldTypeface(this, titleText);

        backButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        closePanelButton.setOnClickListener(this);
        downloadPanel.setVisibility(View.GONE);

        adapter = new MaterialListAdapter();
        listView.setAdapter(adapter);

        loadingText.setVisibility(View.VISIBLE);
        // The loading text stays up until onResult hides it.
        DataManager.getInstance().loadSections(REQUEST_SECTIONS, MaterialDatabase.FLAG_ALL, this);
    }

    @Override
    protected void onResume() {
        setDarkStatusBar(false);
        super.onResume();
        Analytics.onEvent(this, "material_all_resume");
    }

    @Override
    public void onClick(View v) {
        if (v.equals(backButton)) {
            finish();
        } else if (v.equals(closePanelButton)) {
            downloadPanel.setVisibility(View.GONE);
        } else if (v.equals(downloadButton)) {
            // The panel is hidden whether the download starts now or after confirmation.
            downloadPanel.setVisibility(View.GONE);
            if (NetworkUtils.isWifiConnected(this)) {
                GlobalUtils.downloadKkYuwen(this);
            } else {
                // not on Wi-Fi: ask before downloading
                ConfirmDialog dialog = new ConfirmDialog(this);
                dialog.setMessage(R.string.material_yuwen_download_no_wifi);
                dialog.setCancelText(R.string.cancel);
                dialog.setConfirmText(R.string.material_yuwen_download);
                dialog.setCancelListener(new MaterialAllDismissListener(this, dialog));
                dialog.setConfirmListener(new MaterialAllSettingsListener(this, dialog));
                dialog.show();
            }
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onResult(int requestId, Object result) {
        // Answers to other tokens are ignored and leave the loading text shown.
        if (requestId != REQUEST_SECTIONS) {
            return;
        }
        loadingText.setVisibility(View.GONE);
        List<MaterialSection> sections = new ArrayList<MaterialSection>();
        // A null result still yields a list with just the "more" section. The result is copied, so
        // adding that section leaves the result list unchanged.
        if (result != null) {
            sections.addAll((List<MaterialSection>) result);
        }
        // more study materials are in the KK Yuwen app
        List<EntryItem> more = new ArrayList<EntryItem>();
        more.add(createYuwenEntry(this));
        MaterialCategory moreCategory = new MaterialCategory();
        // The "more" category is built here and gets id -1.
        moreCategory.id = -1;
        moreCategory.name = getString(R.string.material_more_category);
        sections.add(new MaterialSection(moreCategory, more));
        adapter.setSections(sections);
    }

    /**
     * “快快语文”：id 为 -1 的资料项
     */
    static EntryItem createYuwenEntry(Context context) {
        EntryItem item = new EntryItem();
        // The type is left at its default, and bindEntryRow hands that value to
        // setBackgroundSelector.
        item.id = -1;
        item.name = context.getString(R.string.material_yuwen_name);
        item.pinyin = context.getString(R.string.material_yuwen_pinyin);
        item.coverText = context.getString(R.string.material_yuwen_cover);
        item.description = context.getString(R.string.material_yuwen_description);
        return item;
    }

    /**
     * 列表的一行：资料的封面、名称和简介
     */
    static View bindEntryRow(Context context, View convertView, ViewGroup parent, EntryItem item) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.material_entry_row, parent, false);
        }
        MaterialCoverView cover = (MaterialCoverView) convertView.findViewById(R.id.material_entry_cover);
        cover.setBackgroundSelector(item.type);
        // the row takes the clicks; the cover only shows the pressed state
        cover.setClickable(false);
        cover.setDuplicateParentStateEnabled(true);
        cover.setTextName(item.name);
        cover.setTextPinyin(item.pinyin);
        cover.setTextDetail(item.coverText);
        TextView nameText = (TextView) convertView.findViewById(R.id.material_entry_name);
        TextView descText = (TextView) convertView.findViewById(R.id.material_entry_description);
        // Line breaks in the name are kept for the cover but removed for the name text.
        nameText.setText(item.name.replace("\n", ""));
        descText.setText(item.description);
        TypefaceUtils.applyTypeface(context, nameText, descText);
        return convertView;
    }

    class MaterialListAdapter extends BaseAdapter {
        private static final int TYPE_HEADER = 0;
        private static final int TYPE_ENTRY = 1;

        final MaterialAllActivity activity = MaterialAllActivity.this;

        /* the rows: a MaterialCategory heads its EntryItems */
        private final List<Object> rows = new ArrayList<Object>();

        /**
         * Flattens the sections so each category row is directly followed by its entries; earlier
         * rows are dropped first.
         */
        void setSections(List<MaterialSection> sections) {
            rows.clear();
            for (MaterialSection section : sections) {
                rows.add(section.category);
                rows.addAll(section.entries);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Must match TYPE_HEADER and TYPE_ENTRY, since getItemViewType has to return a value
            // from 0 to getViewTypeCount() - 1.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return rows.get(position) instanceof MaterialCategory ? TYPE_HEADER : TYPE_ENTRY;
        }

        @Override
        public boolean isEnabled(int position) {
            // List-level clicks are off for every row; entry rows take clicks through their own
            // listener, headers take none.
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Object row = rows.get(position);
            if (row instanceof MaterialCategory) {
                // Because of the view types, a header's convertView is always a recycled header.
                if (convertView == null) {
                    convertView = LayoutInflater.from(activity).inflate(R.layout.material_section_header, parent, false);
                }
                TextView headerText = (TextView) convertView.findViewById(R.id.material_section_name);
                headerText.setText(((MaterialCategory) row).name);
                TypefaceUtils.applyBoldTypeface(activity, headerText);
                return convertView;
            }
            EntryItem item = (EntryItem) row;
            convertView = bindEntryRow(activity, convertView, parent, item);
            // A new listener on each bind, holding the entry now shown in this recycled row.
            convertView.setOnClickListener(new MaterialAllItemClickListener(this, item));
            return convertView;
        }
    }
}
