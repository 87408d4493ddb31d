/*
 * TextView that shows an optional plain prompt followed by an optional red, clickable action text.
 * Tapping the action forwards the click to the listener set with setOnTextClickListener, passing
 * this view rather than the span. Every constructor installs LinkMovementMethod, without which
 * taps on a ClickableSpan are not delivered.
 */
package com.kk.dict.view;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.kk.dict.R;
import com.kk.dict.utils.TypefaceUtils;

public class ClickerTextView extends TextView {

    /**
     * Stays null until set; a tap on the action is then ignored.
     */
    private View.OnClickListener textClickListener;

    public ClickerTextView(Context context) {
        super(context);
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    public ClickerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    public ClickerTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setOnTextClickListener(View.OnClickListener listener) {
        this.textClickListener = listener;
    }

    /** Shows the prompt, then the action text that can be clicked */
    public void showPrompt(String prompt, String action) {
        SpannableStringBuilder text = new SpannableStringBuilder();
        if (prompt != null) {
            text.append(prompt);
        }
        if (action != null) {
            // The span starts where the prompt ended, so only the action text is clickable; e.g.
            // prompt "No data, " (9 chars) and action "download" give a span from 9 to 17.
            int start = text.length();
            text.append(action);
            text.setSpan(new ActionSpan(), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(text);
        // The view is made visible on every call, so a hidden prompt shows again.
        setVisibility(View.VISIBLE);
        TypefaceUtils.applyBoldTypeface(getContext(), this);
    }

    private class ActionSpan extends ClickableSpan {

        @Override
        public void onClick(View widget) {
            if (textClickListener != null) {
                textClickListener.onClick(ClickerTextView.this);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // super keeps the default link styling, such as the underline; only the colour is
            // replaced with red.
            ds.setColor(getResources().getColor(R.color.text_red_ff3b30));
        }
    }
}
