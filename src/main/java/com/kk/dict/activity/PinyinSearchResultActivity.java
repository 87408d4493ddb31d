/*
 * Runs PinyinResultActivity on a search term by copying the "search" extra into EXTRA_PY before
 * super.onCreate.
 */
package com.kk.dict.activity;

import android.os.Bundle;

public class PinyinSearchResultActivity extends PinyinResultActivity {
    public static final String EXTRA_SEARCH = "search";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The copy happens first so the value is already in the intent when the parent's onCreate
        // runs.
        getIntent().putExtra(EXTRA_PY, getIntent().getStringExtra(EXTRA_SEARCH));
        super.onCreate(savedInstanceState);
    }
}
