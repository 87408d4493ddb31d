/*
 * Semi-transparent overlay screen with a title, a text and a close label, all three in the bold
 * typeface; the close label is wired to a FloatingBlankCloseListener.
 */
package com.kk.dict.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.kk.dict.R;
import com.kk.dict.utils.TypefaceUtils;

public class FloatingBlankActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so that the views inflated from the layout pick
        // it up.
        setTheme(R.style.Transparent50);
        setContentView(R.layout.activity_floating_blank);

        TextView closeText = (TextView) findViewById(R.id.floating_blank_close);
        TypefaceUtils.applyBoldTypeface(this, (TextView) findViewById(R.id.floating_blank_title),
                (TextView) findViewById(R.id.floating_blank_text), closeText);
        closeText.setOnClickListener(new FloatingBlankCloseListener(this));
    }
}
