/*
 * A vertical cover card, inflated from a layout, with a name line, a pinyin line and a detail
 * line. Its background comes from three colour drawables chosen by a number. setBackground uses
 * plain drawables, and setBackgroundSelector uses drawables with a pressed state and makes the
 * card clickable. Both turn the number into a slot through colourIndex, so the same number gives
 * the same colour slot in both arrays.
 */
package com.kk.dict.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kk.dict.R;
import com.kk.dict.utils.TypefaceUtils;

public class MaterialCoverView extends LinearLayout {

    /**
     * The two arrays are indexed in parallel: colourIndex uses only COVER_BACKGROUNDS.length, so
     * COVER_SELECTORS must be at least as long.
     */
    private static final int[] COVER_BACKGROUNDS = new int[] {
            R.drawable.study_theme_list_header_view_blue,
            R.drawable.study_theme_list_header_view_green,
            R.drawable.study_theme_list_header_view_yellow };

    private static final int[] COVER_SELECTORS = new int[] {
            R.drawable.study_theme_list_item_bule,
            R.drawable.study_theme_list_item_green,
            R.drawable.study_theme_list_item_yellow };

    private Context context;
    private TextView nameText;
    private TextView pinyinText;
    private TextView detailText;

    public MaterialCoverView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public MaterialCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void initViews() {
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.material_cover_view, this);
        nameText = (TextView) findViewById(R.id.material_cover_name);
        pinyinText = (TextView) findViewById(R.id.material_cover_pinyin);
        detailText = (TextView) findViewById(R.id.material_cover_detail);
    }

    /** Cover colour of the material type (the material page header) */
    public void setBackground(int type) {
        setBackgroundResource(COVER_BACKGROUNDS[colourIndex(type)]);
    }

    /** Cover colour of the material id, with a pressed state (covers in a list) */
    public void setBackgroundSelector(int id) {
        setBackgroundResource(COVER_SELECTORS[colourIndex(id)]);
        // Making the view clickable lets it take the pressed state that the selector drawable
        // shows on touch.
        setClickable(true);
    }

    public void setTextName(String name) {
        nameText.setText(name);
        // The bold typeface is set again after each text change, and the other two setters do the
        // same with the regular face.
        TypefaceUtils.applyBoldTypeface(context, nameText);
    }

    public void setTextPinyin(String pinyin) {
        pinyinText.setText(pinyin);
        TypefaceUtils.applyTypeface(context, pinyinText);
    }

    public void setTextDetail(String detail) {
        detailText.setText(detail);
        TypefaceUtils.applyTypeface(context, detailText);
    }

    private int colourIndex(int value) {
        // Java's % keeps the sign of the dividend: -4 % 3 is -1, which is flipped to slot 1, and 7
        // % 3 is 1. The result is always in the range 0..2.
        int index = value % COVER_BACKGROUNDS.length;
        return index < 0 ? -index : index;
    }
}
