/*
 * Feeds a ListView from a flat list of ResultItem rows, each either a section header with text or
 * a row of up to four character cells. getItemViewType splits the two kinds so recycled views come
 * back with the matching layout, and getView fills either the header text or each cell from a
 * ResultEntry. Each filled cell carries its entry as a view tag and shares one EntryClickListener,
 * which opens DetailActivity for that character; empty cells drop both.
 */
package com.kk.dict.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kk.dict.R;
import com.kk.dict.activity.DetailActivity;
import com.kk.dict.utils.GlobalUtils;
import com.kk.dict.utils.TypefaceUtils;

import java.util.LinkedList;
import java.util.List;

public class SectionAdapter extends BaseAdapter {

    /** Row types */
    public static final int TYPE_HEADER = 1;
    public static final int TYPE_ROW = 2;

    /**
     * Must not exceed the number of child cells in the section_row_container layout, since getView
     * reads cells 0 to 3 by index.
     */
    private static final int CELLS_PER_ROW = 4;

    private Context context;
    private LayoutInflater inflater;
    private List<ResultItem> items;
    private EntryClickListener entryClickListener;

    /**
     * Pixel sizes read once from dimension resources in the constructor; the adapter only hands
     * them out through the getters and does not use them itself.
     */
    private int headerHeight;
    private int itemHeight;

    public static class ResultItem {
        /** TYPE_HEADER or TYPE_ROW */
        public int type;
        /** Index of the type button that belongs to this row */
        public int buttonIndex;
        /** Header text (String) or the entries of the row (List of ResultEntry) */
        public Object content;
    }

    /**
     * One character cell; code, when above zero, is the id sent to DetailActivity, otherwise the
     * first code point of character is used.
     */
    public static class ResultEntry {
        public String character;
        public int code;
        public String pinyin;
        public String words;
        public String meaning;
    }

    public SectionAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = new LinkedList<ResultItem>();
        this.entryClickListener = new EntryClickListener();
        this.headerHeight = context.getResources().getDimensionPixelSize(R.dimen.dimens_section_header_height);
        this.itemHeight = context.getResources().getDimensionPixelSize(R.dimen.dimens_section_item_height);
    }

    public void setItems(List<ResultItem> items) {
        // Keeps the caller's list itself, so changes made to it later show only after another
        // notifyDataSetChanged.
        this.items = items;
        notifyDataSetChanged();
    }

    public int getHeaderHeight() {
        return headerHeight;
    }

    public int getItemHeight() {
        return itemHeight;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Maps TYPE_HEADER and TYPE_ROW (1 and 2) to 0 and 1, because view types must lie from 0
        // to getViewTypeCount() minus 1; a header gets 0, anything else 1.
        return items.get(position).type == TYPE_HEADER ? 0 : 1;
    }

    @Override
    public boolean isEnabled(int position) {
        // No whole row is selectable or clickable in the list; clicks are taken only by the cell
        // views through entryClickListener.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ResultItem item = items.get(position);
        if (item.type == TYPE_HEADER) {
            // The type split in getItemViewType ensures a recycled view here was inflated from the
            // header layout.
            View view = convertView;
            if (view == null) {
                view = inflater.inflate(R.layout.section_list_header, parent, false);
            }
            TextView title = (TextView) view.findViewById(R.id.section_header_text);
            title.setText(item.content == null ? "" : item.content.toString());
            TypefaceUtils.applyBoldTypeface(context, title);
            return view;
        }

        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.section_list_row, parent, false);
        }
        LinearLayout row = (LinearLayout) view.findViewById(R.id.section_row_container);
        @SuppressWarnings("unchecked")
        List<ResultEntry> entries = (List<ResultEntry>) item.content;
        for (int i = 0; i < CELLS_PER_ROW; i++) {
            View cell = row.getChildAt(i);
            TextView charText = (TextView) cell.findViewById(R.id.section_cell_character);
            TextView infoText = (TextView) cell.findViewById(R.id.section_cell_info);
            if (entries != null && i < entries.size()) {
                ResultEntry entry = entries.get(i);
                cell.setVisibility(View.VISIBLE);
                charText.setText(entry.character);
                infoText.setText(describe(entry));
                TypefaceUtils.applyTypeface(context, charText, infoText);
                cell.setTag(entry);
                cell.setOnClickListener(entryClickListener);
            } else {
                // INVISIBLE rather than GONE keeps the empty cell's space, so a row with two
                // entries still shows them in the first two of four columns; clearing tag and
                // listener stops a recycled cell from opening the entry it showed before.
                cell.setVisibility(View.INVISIBLE);
                cell.setTag(null);
                cell.setOnClickListener(null);
            }
        }
        return view;
    }

    // The pinyin lists show the readings, the radical and stroke lists the words
    private String describe(ResultEntry entry) {
        // Picks the first non-empty text in the order pinyin, words, meaning; an entry with none
        // shows an empty string.
        if (!TextUtils.isEmpty(entry.pinyin)) {
            return entry.pinyin;
        } else if (!TextUtils.isEmpty(entry.words)) {
            return entry.words;
        } else if (!TextUtils.isEmpty(entry.meaning)) {
            return entry.meaning;
        }
        return "";
    }

    private class EntryClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            ResultEntry entry = (ResultEntry) v.getTag();
            // Empty cells have no tag, and an entry without a character has nothing to look up.
            if (entry == null || TextUtils.isEmpty(entry.character)) {
                return;
            }
            // Example: an entry with code 0 falls back to the code point of the first character of
            // its text.
            int id = entry.code > 0 ? entry.code : GlobalUtils.getFirstCodePoint(entry.character);
            Intent intent = new Intent(context, DetailActivity.class);
            intent.putExtra(DetailActivity.EXTRA_ID, id);
            // The extra asks the detail screen to add this look-up to history.
            intent.putExtra(DetailActivity.EXTRA_ISADD_HISTORY, true);
            context.startActivity(intent);
        }
    }
}
