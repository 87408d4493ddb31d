/*
 * Activity that receives WeChat SDK results: onCreate and onNewIntent hand each intent to the
 * IWXAPI, with this activity as the event handler. In onResp, a login response with ERR_OK starts
 * a SendAuthTask thread. Any other response type is treated as a share result, logged to Analytics
 * as friend or zone according to its transaction text, and broadcast once with a share_result code
 * if enabled. Every response ends with finish().
 */
package com.kk.dict.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.kk.dict.R;
import com.kk.dict.stats.Analytics;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

//    默认包名/wxapi/WXEntryActivity
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Static one-shot flag, set through setSendResultBroadcast and cleared by onResp after it
     * sends one broadcast.
     */
    public static boolean sendResultBroadcast = false;

    IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("newshare_","onCreate: " );
        setContentView(R.layout.wxentry);

        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID",false);
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d("newshare_","onNewIntent: " );
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResponse) {

         // 1: response to a login (SendAuth) request
         if(baseResponse.getType() == 1) {
             if (baseResponse.errCode == BaseResp.ErrCode.ERR_OK) {
                 // The auth code is handled off the main thread; a failed or cancelled login just
                 // closes the screen.
                 new Thread(new SendAuthTask(this, baseResponse)).start();
             }
             finish();
             return;
         }

        // The transaction is checked for this string to tell a friend share from a zone share; a
        // null transaction counts as a zone share.
        String shareFriendDescription = getString(R.string.share_weixin);
        int result = baseResponse.errCode;
        String transation = baseResponse.transaction;
        Intent intent = new Intent("com.kk.dict.action.broadcast_share_result");
        // ERR_OK gives share_result 1 and ERR_USER_CANCEL gives 2 with no toast; every other error
        // code gives 3 with a failure toast.
        switch (result) {
            case BaseResp.ErrCode.ERR_OK:
            Toast.makeText(this,R.string.share_success,Toast.LENGTH_SHORT).show();
                if (transation != null && transation.contains(shareFriendDescription)) {
                    Analytics.onEvent(this, "share_wxfriend_success");
                } else {
                    Analytics.onEvent(this, "share_wxzone_success");
                }
                intent.putExtra("share_result", 1);
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                if (transation != null && transation.contains(shareFriendDescription)) {
                    Analytics.onEvent(this, "share_wxfriend_cancel");
                } else {
                    Analytics.onEvent(this, "share_wxzone_cancel");
                }
                intent.putExtra("share_result", 2);
                break;
            default:
                Toast.makeText(this, R.string.share_faild_weixin, Toast.LENGTH_SHORT).show();
                if (transation != null && transation.contains(shareFriendDescription)) {
                    Analytics.onEvent(this, "share_wxfriend_faild");
                } else {
                    Analytics.onEvent(this, "share_wxzone_faild");
                }
                intent.putExtra("share_result", 3);
                break;
        }

        // The broadcast carries the action com.kk.dict.action.broadcast_share_result and is sent
        // only while the flag is set, which means once per call to setSendResultBroadcast(true).
        if (sendResultBroadcast) {
            LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
            lbm.sendBroadcast(intent);
            sendResultBroadcast = false;
        }

        finish();
    }

    public static void setSendResultBroadcast(boolean sendResultBroadcast) {
        WXEntryActivity.sendResultBroadcast = sendResultBroadcast;
    }
}
