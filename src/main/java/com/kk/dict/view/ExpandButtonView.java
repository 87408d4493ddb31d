/*
 * Collapsible panel made of a small triangle mark above a SearchButtonView of syllable buttons; it
 * starts hidden. expand and reExpand fill the buttons with the given syllables, show the panel and
 * move the mark under the anchor key, and expand also fades the panel in over 200 ms. collapse
 * hides it, and the expanded flag follows these calls for isExpanded.
 */
package com.kk.dict.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kk.dict.R;

public class ExpandButtonView extends LinearLayout {

    private static final int ANIMATION_DURATION = 200;
    private static final int ARROW_TEXT_SIZE_SP = 12;

    private TextView arrowView;
    private SearchButtonView buttonsView;
    private boolean expanded;

    public ExpandButtonView(Context context) {
        super(context);
        initViews(context);
    }

    public ExpandButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        arrowView = new TextView(context);
        arrowView.setText("\u25B2");
        arrowView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ARROW_TEXT_SIZE_SP);
        arrowView.setTextColor(getResources().getColor(R.color.gray_e1e1e1));
        addView(arrowView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        buttonsView = new SearchButtonView(context);
        buttonsView.setBackgroundColor(getResources().getColor(R.color.gray_f6f6f6));
        addView(buttonsView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setVisibility(View.GONE);
    }

    /** The listener gets the clicks of the syllable buttons */
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        // The panel itself gets no click listener; every listener set here goes to the buttons
        // view.
        buttonsView.setOnClickListener(listener);
    }

    /** Opens the panel under anchor with the given syllables */
    public void expand(View anchor, String[] syllables) {
        show(anchor, syllables);
        Animation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(ANIMATION_DURATION);
        startAnimation(animation);
    }

    /** Opens the panel again, e.g. when the page comes back, without animation */
    public void reExpand(View anchor, String[] syllables) {
        show(anchor, syllables);
    }

    public void collapse() {
        expanded = false;
        // Stops any fade-in still running before the panel is hidden.
        clearAnimation();
        setVisibility(View.GONE);
    }

    public boolean isExpanded() {
        return expanded;
    }

    private void show(View anchor, String[] syllables) {
        // A null syllable array becomes an empty one, so the buttons view never receives null.
        buttonsView.setLabels(syllables == null ? new String[0] : syllables);
        expanded = true;
        setVisibility(View.VISIBLE);
        placeArrow(anchor);
    }

    // Puts the mark under the centre of the key that opened the panel
    private void placeArrow(View anchor) {
        // With no anchor, the mark keeps its previous margin.
        if (anchor == null) {
            return;
        }
        int[] anchorLocation = new int[2];
        int[] ownLocation = new int[2];
        anchor.getLocationOnScreen(anchorLocation);
        getLocationOnScreen(ownLocation);
        // Measured with no limits, so its natural width is known even before a layout pass.
        arrowView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // Anchor centre in panel coordinates minus half the mark; e.g. an anchor at screen x 300
        // that is 100 wide, a panel at x 20 and a mark 20 wide give 280 + 40 = 320.
        int left = anchorLocation[0] - ownLocation[0] + (anchor.getWidth() - arrowView.getMeasuredWidth()) / 2;
        // An anchor left of the panel would give a negative margin, so it is floored at 0.
        if (left < 0) {
            left = 0;
        }
        LayoutParams lp = (LayoutParams) arrowView.getLayoutParams();
        lp.leftMargin = left;
        arrowView.setLayoutParams(lp);
    }
}
