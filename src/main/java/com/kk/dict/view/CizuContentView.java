/*
 * Lays out groups of words as rows of buttons that wrap to a new line when a row is full.
 * setCiInfo rebuilds everything from scratch. Each non-empty group starts a new row, with a larger
 * gap above it than between wrapped rows. Each button carries its word as the tag for the shared
 * click listener. Button widths are estimated from character counts, not measured, so the wrapping
 * is approximate.
 */
package com.kk.dict.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.kk.dict.R;
import com.kk.dict.utils.GlobalUtils;
import com.kk.dict.utils.TypefaceUtils;

import java.util.List;

public class CizuContentView extends LinearLayout {

    private Context context;
    private View.OnClickListener buttonClickListener;

    public static class CizuGroup {
        public List<String> items;
    }

    public CizuContentView(Context context) {
        super(context);
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
    }

    public CizuContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * Applies to buttons already built as well as to later ones, so it may be called before or
     * after setCiInfo.
     */
    public void setOnButtonClickListener(View.OnClickListener listener) {
        this.buttonClickListener = listener;
        for (int i = 0; i < getChildCount(); i++) {
            View row = getChildAt(i);
            if (row instanceof LinearLayout) {
                LinearLayout line = (LinearLayout) row;
                for (int j = 0; j < line.getChildCount(); j++) {
                    if (line.getChildAt(j) instanceof Button) {
                        line.getChildAt(j).setOnClickListener(listener);
                    }
                }
            }
        }
    }

    public void setCiInfo(List<CizuGroup> groups) {
        removeAllViews();
        // A null list leaves the view empty, because the old rows were already removed.
        if (groups == null) {
            return;
        }
        Resources resources = getResources();
        float textSize = resources.getDimension(R.dimen.text_size_16sp);
        int buttonHeight = resources.getDimensionPixelSize(R.dimen.dimens_hanzi_detail_cizu_button_height);
        int margin = resources.getDimensionPixelSize(R.dimen.dimens_ciyu_list_button_margin);
        int groupGap = resources.getDimensionPixelSize(R.dimen.dimens_hanzi_detail_other_block_paddingbottom);
        int textColor = resources.getColor(R.color.text_gray_333333);
        // The horizontal padding of each button equals one character width in pixels.
        int padding = (int) textSize;
        // Before the first layout the width is 0, so the screen width minus two margins is used
        // instead.
        int lineWidth = getWidth() > 0 ? getWidth() - getPaddingLeft() - getPaddingRight()
                : resources.getDisplayMetrics().widthPixels - 2 * resources.getDimensionPixelSize(R.dimen.margin);

        boolean first = true;
        for (CizuGroup group : groups) {
            // Null or empty groups create no row, so they leave no blank rows or doubled gaps.
            if (group == null || group.items == null || group.items.size() == 0) {
                continue;
            }
            // The first group drawn gets no gap above it.
            LinearLayout row = newRow(first ? 0 : groupGap);
            first = false;
            float rowWidth = 0;
            for (String word : group.items) {
                // Estimated width: character count times text size, plus padding on both sides. At
                // a text size of 48 the padding is 48, so a 2-character word gives 2*48 + 2*48 =
                // 192.
                float buttonWidth = GlobalUtils.getCodePointCount(word) * textSize + 2 * padding;
                // Wraps only when the row already holds a button, so a word wider than the line
                // still gets placed, alone on its row. With lineWidth 600, margin 10 and buttons
                // of 192, rowWidth is 404 after two buttons, and a third needs 404 + 192 + 10 =
                // 606 > 600, so it starts a new row.
                if (row.getChildCount() > 0 && rowWidth + buttonWidth + margin > lineWidth) {
                    row = newRow(margin);
                    rowWidth = 0;
                }
                Button button = new Button(context);
                button.setText(word);
                button.setTag(word);
                button.setTextColor(textColor);
                button.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                button.setPadding(padding, 0, padding, 0);
                // Clears both minimum widths, the text view's and the view's, so short words are
                // not stretched to the button theme's default minimum.
                button.setMinWidth(0);
                button.setMinimumWidth(0);
                button.setBackgroundResource(R.drawable.ciyu_button_selector);
                TypefaceUtils.applyTypeface(context, button);
                button.setOnClickListener(buttonClickListener);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, buttonHeight);
                // The first button of each row gets no left margin, which keeps rows flush left.
                if (row.getChildCount() > 0) {
                    lp.leftMargin = margin;
                }
                row.addView(button, lp);
                rowWidth += buttonWidth + margin;
            }
        }
    }

    /**
     * Appends a full-width horizontal row, with the given top margin, to this vertical layout.
     */
    private LinearLayout newRow(int topMargin) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = topMargin;
        addView(row, lp);
        return row;
    }
}
