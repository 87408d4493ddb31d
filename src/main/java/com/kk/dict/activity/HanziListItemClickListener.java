/*
 * Opens DetailActivity for a tapped character row, passing its rowId as "id". It records the
 * character in history when the history setting is on.
 */
package com.kk.dict.activity;

import android.content.Intent;
import android.view.View;

import com.kk.dict.provider.SettingsStore;
import com.kk.dict.chardb.CharQuery;
import com.kk.dict.user.sync.HistoryManager;

class HanziListItemClickListener implements View.OnClickListener {
    final HanziListActivity.HanziAdapter adapter;
    final CharQuery.CharRecord item;

    HanziListItemClickListener(HanziListActivity.HanziAdapter adapter, CharQuery.CharRecord item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        // A null item or a rowId of 0 or below does nothing: no screen opens and no history is
        // written.
        if((this.item != null) && (this.item.rowId > 0)) {
            Intent intent = new Intent(this.adapter.activity, DetailActivity.class);
            intent.putExtra("id", this.item.rowId);
            this.adapter.activity.startActivity(intent);
            if(SettingsStore.isRecordHistory(this.adapter.activity)) {
                HistoryManager.getInstance(this.adapter.activity).addHistory(this.item.zi, this.item.pinyin, this.item.zipin, 4);
            }
        }
    }
}
