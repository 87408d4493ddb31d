/*
 * Vertical, horizontally centred header that shows one phrase in a single large grey TextView
 * built in code; setShowContent replaces the text and applies the app typeface again.
 */
package com.kk.dict.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kk.dict.R;
import com.kk.dict.utils.TypefaceUtils;

public class CizuHeaderView extends LinearLayout {

    /**
     * Given in scaled pixels, so the phrase follows the user's font-size setting.
     */
    private static final int TEXT_SIZE_SP = 34;

    private TextView phraseText;

    public CizuHeaderView(Context context) {
        super(context);
        initViews(context);
    }

    public CizuHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Both constructors run this, so the TextView exists before any setShowContent call.
     */
    private void initViews(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        phraseText = new TextView(context);
        phraseText.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP);
        phraseText.setTextColor(getResources().getColor(R.color.text_gray_333333));
        phraseText.setGravity(Gravity.CENTER);
        addView(phraseText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /** Shows the phrase */
    public void setShowContent(String text) {
        phraseText.setText(text);
        // The typeface is set again on each text change rather than once when the view is built.
        TypefaceUtils.applyTypeface(getContext(), phraseText);
    }
}
