/*
 * Copies a finished search result into FloatingSearchActivity.queryResult and shows it. For
 * message.what 9, obj holds a type code that picks the source: detailResult, cizuResult or
 * cizuDetail. Other what values are ignored.
 */
package com.kk.dict.activity;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.kk.dict.stats.Analytics;

class FloatingSearchHandler extends Handler {
    final FloatingSearchActivity activity;

    FloatingSearchHandler(FloatingSearchActivity activity) {
        // The no-argument Handler constructor binds to the calling thread's Looper, so this must
        // be built on a thread that has one.
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        switch(message.what) {
            case 9: {
                Log.d(FloatingSearchActivity.TAG, "handleMessage: SEARCH_SUCCESS_SHOW");
                // obj must be an Integer; any other object throws ClassCastException here.
                int type = ((Integer)message.obj).intValue();
                // The type is stored even if it matches none of the codes; key, pinyin and content
                // then keep their earlier values, yet the result is still shown.
                this.activity.queryResult.type = type;
                if(type == 100) {
                    this.activity.queryResult.key = this.activity.detailResult.zi;
                    this.activity.queryResult.pinyin = this.activity.detailResult.pinyin;
                    this.activity.queryResult.content = this.activity.detailResult.zhujie;
                }
                else if(type == 101) {
                    this.activity.queryResult.key = this.activity.cizuResult.text;
                    this.activity.queryResult.pinyin = this.activity.cizuResult.pinyin;
                    // Only the cizuResult source passes through trimListHtml.
                    this.activity.queryResult.content = this.activity.trimListHtml(this.activity.cizuResult.zhujie);
                }
                else if(type == 102) {
                    this.activity.queryResult.key = this.activity.cizuDetail.word;
                    this.activity.queryResult.pinyin = this.activity.cizuDetail.pinyin;
                    this.activity.queryResult.content = this.activity.cizuDetail.explanation;
                }

                Analytics.onEvent(this.activity, "floating_main_resume_explained");
                this.activity.showPinyinResults();
                return;
            }
            default: {
                return;
            }
        }
    }
}
