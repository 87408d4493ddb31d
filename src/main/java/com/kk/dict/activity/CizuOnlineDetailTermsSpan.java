/*
 * Clickable text span on the online detail screen; a tap calls AppInfoHelper.show with no
 * arguments and ignores which view was clicked.
 */
package com.kk.dict.activity;

import android.text.style.ClickableSpan;
import android.view.View;

import com.kk.dict.utils.AppInfoHelper;

class CizuOnlineDetailTermsSpan extends ClickableSpan {
    final CizuOnlineDetailActivity activity;

    CizuOnlineDetailTermsSpan(CizuOnlineDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AppInfoHelper.show();
    }
}
