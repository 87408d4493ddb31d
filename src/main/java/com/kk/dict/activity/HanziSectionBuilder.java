/*
 * Turns a stroke-sorted list of character records into the items of a sectioned list: one header
 * for each distinct stroke count, followed by rows of up to four characters. For each header it
 * also records a popup entry holding the header's list index. For each of four stroke ranges it
 * records a type button that points at the first header in that range. The static helpers group or
 * filter records by their frequency (zipin).
 */
package com.kk.dict.activity;

import android.content.Context;

import com.kk.dict.R;
import com.kk.dict.chardb.CharQuery.CharRecord;
import com.kk.dict.utils.GlobalUtils;
import com.kk.dict.view.HanziListView;
import com.kk.dict.view.SectionAdapter;
import com.kk.dict.view.SectionAdapter.ResultEntry;
import com.kk.dict.view.SectionAdapter.ResultItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

class HanziSectionBuilder {

    private static final int CELLS_PER_ROW = 4;
    /**
     * The ranges start at 0, 6, 11 and 16 strokes; index i pairs with RANGE_LABELS[i] and
     * typeButtons[i].
     */
    private static final int[] RANGE_STARTS = { 0, 6, 11, 16 };
    private static final int[] RANGE_LABELS = { R.string.hanzi_section_range_1, R.string.hanzi_section_range_2,
            R.string.hanzi_section_range_3, R.string.hanzi_section_range_4 };

    final List<ResultItem> items = new ArrayList<ResultItem>();
    final List<HashMap<String, Object>> popupInfos = new ArrayList<HashMap<String, Object>>();
    /**
     * There is one slot per range, and a range with no characters keeps a null slot.
     */
    final HanziListView.TypeButtonInfo[] typeButtons = new HanziListView.TypeButtonInfo[4];

    /**
     * @param records the characters, ordered by the stroke count used for the sections
     * @param byBuwai true: sections by the strokes outside the radical (buwaibihua), false: by all strokes
     */
    HanziSectionBuilder(Context context, List<CharRecord> records, boolean byBuwai) {
        String strokeFormat = context.getString(R.string.bihua);
        int lastStrokes = -1;
        int buttonIndex = 0;
        List<ResultEntry> row = null;
        for (CharRecord record : records) {
            int strokes = byBuwai ? record.buwaibihua : record.zongbihua;
            if (strokes != lastStrokes) {
                // buttonIndex only moves forward, so the records must come in ascending stroke
                // order. Example: 7 strokes stops at index 1 because 6 <= 7 < 11, while 17 strokes
                // reaches index 3.
                while (buttonIndex + 1 < RANGE_STARTS.length && strokes >= RANGE_STARTS[buttonIndex + 1]) {
                    buttonIndex++;
                }
                String title = String.format(strokeFormat, strokes);
                // Only the first header of a range creates that range's button, and the button's
                // tag is that header's position in items.
                if (typeButtons[buttonIndex] == null) {
                    HanziListView.TypeButtonInfo info = new HanziListView.TypeButtonInfo();
                    info.text = context.getString(RANGE_LABELS[buttonIndex]);
                    info.tag = items.size();
                    typeButtons[buttonIndex] = info;
                }
                HashMap<String, Object> popupInfo = new HashMap<String, Object>();
                popupInfo.put(HanziListView.KEY_TEXT, title);
                popupInfo.put(HanziListView.KEY_LIST_VIEW_INDEX, items.size());
                popupInfos.add(popupInfo);

                ResultItem header = new ResultItem();
                header.type = SectionAdapter.TYPE_HEADER;
                header.buttonIndex = buttonIndex;
                header.content = title;
                items.add(header);
                // Resetting row makes the next character start a fresh row under the new header.
                row = null;
                lastStrokes = strokes;
            }
            // Example: five 3-stroke characters give one header, a row of four and a row of one.
            if (row == null || row.size() >= CELLS_PER_ROW) {
                row = new LinkedList<ResultEntry>();
                ResultItem rowItem = new ResultItem();
                rowItem.type = SectionAdapter.TYPE_ROW;
                rowItem.buttonIndex = buttonIndex;
                rowItem.content = row;
                items.add(rowItem);
            }
            ResultEntry entry = new ResultEntry();
            entry.character = record.zi;
            entry.code = record.rowId;
            entry.pinyin = GlobalUtils.formatTagList(record.pinyin);
            row.add(entry);
        }
    }

    /**
     * The characters of the given frequency and more, as "common#less common#rare" like the
     * chaizibishun column, so that the list footer can tell which of them to show first.
     */
    static String joinByFrequency(List<CharRecord> records) {
        StringBuilder common = new StringBuilder();
        StringBuilder extended = new StringBuilder();
        StringBuilder rare = new StringBuilder();
        for (CharRecord record : records) {
            // zipin of 2 or more counts as common, 1 as less common, and anything lower as rare;
            // within each part the input order is kept. Example: records a(2), b(0), c(1) give
            // "a#c#b".
            if (record.zipin >= 2) {
                common.append(record.zi);
            } else if (record.zipin == 1) {
                extended.append(record.zi);
            } else {
                rare.append(record.zi);
            }
        }
        return common + "#" + extended + "#" + rare;
    }

    /**
     * The lowest frequency (zipin) shown for a prompt type of the list footer: all, common only,
     * common and less common (as BihuashuResultActivity maps them).
     */
    static int minZipinOf(int promptType) {
        // Prompt type 1 gives 2, type 2 gives 1, and every other value, including 0, gives 0.
        switch (promptType) {
        case 1:
            return 2;
        case 2:
            return 1;
        default:
            return 0;
        }
    }

    /**
     * Keeps the records whose zipin is at least minZipin, in their original order; with minZipin
     * 2, only the common characters remain.
     */
    static List<CharRecord> filter(List<CharRecord> records, int minZipin) {
        List<CharRecord> result = new ArrayList<CharRecord>(records.size());
        for (CharRecord record : records) {
            if (record.zipin >= minZipin) {
                result.add(record);
            }
        }
        return result;
    }
}
