/*
 * A vertical LinearLayout that lays out one equal-width Button per label, in rows of four, and
 * fills the rest of the last row with invisible placeholder buttons. setLabels rebuilds
 * everything: it removes the old children, creates the buttons, then groups them into horizontal
 * rows. A click on any button reaches this view's onClick, which forwards it to the listener
 * stored by the overridden setOnClickListener. Each button's tag holds its label, so the listener
 * can tell the buttons apart.
 */
package com.kk.dict.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.kk.dict.R;
import com.kk.dict.utils.TypefaceUtils;

public class SearchButtonView extends LinearLayout implements
        View.OnClickListener {

    /**
     * createRows always adds exactly four cells per row, whatever this value is.
     */
    private static final int ITEMS_PER_ROW = 4;

    private View.OnClickListener clickListener = null;

    private Context context = null;

    private String[] labels = null;

    private Button[] buttons = null;
    private LinearLayout[] rows = null;

    public SearchButtonView(Context context) {
        super(context);
        this.context = context;
        initOrientation();
    }

    public SearchButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initOrientation();
    }

    /**
     * The listener is stored rather than handed to LinearLayout, so it receives the clicked
     * Button, not this view.
     */
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    /**
     * Labels must be non-null, and an empty array gives no rows. createButtons must run first,
     * because createRows reads the buttons array it fills.
     */
    public void setLabels(String[] labels) {
        removeAllViews();
        this.labels = labels;
        createButtons();
        createRows();
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }

    // //////////////////////////////////////////////////////////////////////////////////
    // private
    // //////////////////////////////////////////////////////////////////////////////////
    private void initOrientation() {
        setOrientation(LinearLayout.VERTICAL);
    }

    private void createButtons() {
        buttons = new Button[labels.length];

        // getDimension returns pixels, which is why the size is applied with COMPLEX_UNIT_PX.
        float textSize = getResources().getDimension(R.dimen.text_size_17sp);
        int textColor = getResources().getColor(R.color.text_gray_333333);
        for (int i = 0; i < labels.length; ++i) {
            buttons[i] = new Button(context);
            buttons[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            buttons[i].setTextColor(textColor);
            buttons[i].setGravity(Gravity.CENTER_HORIZONTAL);
            buttons[i]
                    .setBackgroundResource(R.drawable.expand_lookup_background_selector);
            buttons[i].setText(labels[i]);

            TypefaceUtils.applyBoldTypeface(context, buttons[i]);
            // The tag carries the label so that the forwarded click can identify which button was
            // pressed.
            buttons[i].setTag(labels[i]);
            buttons[i].setOnClickListener(this);
        }
    }

    private void createRows() {
        Resources resources = getResources();
        // This single LayoutParams is shared by every cell: width 0 with weight 1 gives each of
        // the four cells an equal share of the row.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
                LayoutParams.WRAP_CONTENT, 1);
        int lines = calculateRowCount(labels.length);
        rows = new LinearLayout[lines];
        // These are declared outside the loop and never reset, so once set on row 0 the top
        // padding applies to every row, while the bottom padding applies only to the last row.
        int paddingTop = 0;
        int paddingBottom = 0;
        for (int i = 0; i < lines; ++i) {
            rows[i] = new LinearLayout(context);
            rows[i].setOrientation(LinearLayout.HORIZONTAL);
            if (i == 0) {
                paddingTop = resources
                        .getDimensionPixelSize(R.dimen.dimens_lookup_expand_line_padding);
            }
            if (i == lines - 1) {
                paddingBottom = resources
                        .getDimensionPixelSize(R.dimen.dimens_lookup_expand_line_padding);
            }
            rows[i].setPadding(0, paddingTop, 0, paddingBottom);
            addView(rows[i]);
            int index = 0;
            // first column
            index = i * ITEMS_PER_ROW;
            // The first cell always has a label, because the row count comes from the label count.
            buttons[index].setLayoutParams(lp);
            rows[i].addView(buttons[index]);
            // second column
            index = i * ITEMS_PER_ROW + 1;
            if (index < labels.length) {
                buttons[index].setLayoutParams(lp);
                rows[i].addView(buttons[index]);
            } else {
                // The invisible placeholder keeps its weight share, so a short last row lines up
                // with the columns above. For example, 6 labels give 2 rows, and the second row
                // holds labels 4 and 5 plus two placeholders.
                Button forHolder = new Button(context);
                forHolder.setLayoutParams(lp);
                forHolder.setVisibility(View.INVISIBLE);
                forHolder
                        .setBackgroundResource(R.drawable.expand_lookup_background_selector);
                rows[i].addView(forHolder);
            }
            // third column
            index = i * ITEMS_PER_ROW + 2;
            if (index < labels.length) {
                buttons[index].setLayoutParams(lp);
                rows[i].addView(buttons[index]);
            } else {
                Button forHolder = new Button(context);
                forHolder.setLayoutParams(lp);
                forHolder.setVisibility(View.INVISIBLE);
                forHolder
                        .setBackgroundResource(R.drawable.expand_lookup_background_selector);
                rows[i].addView(forHolder);
            }
            // 4th column
            index = i * ITEMS_PER_ROW + 3;
            if (index < labels.length) {
                buttons[index].setLayoutParams(lp);
                rows[i].addView(buttons[index]);
            } else {
                Button forHolder = new Button(context);
                forHolder.setLayoutParams(lp);
                forHolder.setVisibility(View.INVISIBLE);
                forHolder
                        .setBackgroundResource(R.drawable.expand_lookup_background_selector);
                rows[i].addView(forHolder);
            }
        }
    }

    /**
     * Ceiling division: 8 labels give 2 rows, 9 give 3, and 0 give 0.
     */
    private int calculateRowCount(int itemCount) {
        if (itemCount % ITEMS_PER_ROW == 0) {
            return itemCount / ITEMS_PER_ROW;
        } else {
            return itemCount / ITEMS_PER_ROW + 1;
        }
    }

}
