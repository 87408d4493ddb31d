package com.kk.dict.activity;

import android.os.Bundle;

/**
 * Characters of a pinyin typed in the search box (SearchActivity): the same list as the pinyin
 * page's results show for a picked syllable.
 */
public class PinyinSearchResultActivity extends PinyinResultActivity {
    public static final String EXTRA_SEARCH = "search";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra(EXTRA_PY, getIntent().getStringExtra(EXTRA_SEARCH));
        super.onCreate(savedInstanceState);
    }
}
