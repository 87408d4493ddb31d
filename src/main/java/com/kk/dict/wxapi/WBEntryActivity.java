/*
 * Activity that receives share results through its a(c) callback and then closes itself. onCreate
 * and onNewIntent pass each incoming intent to weiboShareApi.a, with this activity as the f.b_2
 * listener. The callback maps baseResponse.b to a toast or status text, an Analytics event and a
 * share_result extra. It broadcasts that result locally only while sendResultBroadcast is set,
 * then finishes through WBEntryHandler.
 */
package com.kk.dict.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.dict.R;
import com.kk.dict.stats.Analytics;
import com.sina.weibo.sdk.api.share.c;
import com.sina.weibo.sdk.api.share.f;
import com.sina.weibo.sdk.api.share.g;
import com.sina.weibo.sdk.api.share.t;

/**
 * 接收手机新浪微博客户端回调请求
 */
public class WBEntryActivity extends Activity implements f.b_2{

    TextView statusText;
    private g weiboShareApi = null;
    private static final int MSG_FINISH_ACTIVITY = 10010;
    private Handler handler;
    /**
     * One-shot static flag, set from outside through setSendResultBroadcast and cleared after the
     * next result is broadcast.
     */
    public static boolean sendResultBroadcast = false;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("newshare_", "WBEntryActivity: onCreate");
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.wb_res_layout);
        statusText = (TextView) findViewById(R.id.wx_send_txt);
        // Created before the intent is handed over, so the callback can post to it even if it runs
        // during that call.
        handler = new WBEntryHandler(this);

        weiboShareApi = t.a(this,"YOUR_WEIBO_APP_KEY");
        weiboShareApi.a(getIntent(), this);

    }
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        weiboShareApi.a(intent,this);
        Log.d("newshare_", "WBEntryActivity: onNewIntent");


    }
    public void a(c baseResponse) {
        Log.d("newshare_", "WBEntryActivity: onResponse");
        Intent intent = new Intent("com.kk.dict.action.broadcast_share_result");
        // Values 0, 1 and 2 become share_result 1, 2 and 3; any other value leaves the intent
        // without that extra.
        switch (baseResponse.b) {
            case 0:
                Toast.makeText(this,R.string.share_success,Toast.LENGTH_LONG).show();
                Analytics.onEvent(this, "share_sinaweibo_success");
                intent.putExtra("share_result", 1);

                break;
            case 1:
                Analytics.onEvent(this, "share_sinaweibo_cancel");
                // Cancel shows no toast and writes to the status text on this screen instead.
                statusText.setText(R.string.share_cancel);
                intent.putExtra("share_result", 2);

                break;
            case 2:
                Toast.makeText(this,R.string.share_faild_sina_weibo,Toast.LENGTH_LONG).show();
                Analytics.onEvent(this, "share_sinaweibo_faild");
                intent.putExtra("share_result", 3);

                break;
        }
        if (sendResultBroadcast) {
            LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
            lbm.sendBroadcast(intent);
            sendResultBroadcast = false;
        }
        // Finishing is left to WBEntryHandler, which acts on MSG_FINISH_ACTIVITY when it
        // dispatches this message.
        Message msg = new Message();
        msg.what = MSG_FINISH_ACTIVITY;
        handler.sendMessage(msg);
    }

    public static void setSendResultBroadcast(boolean sendResultBroadcast) {
        WBEntryActivity.sendResultBroadcast = sendResultBroadcast;
    }

}
