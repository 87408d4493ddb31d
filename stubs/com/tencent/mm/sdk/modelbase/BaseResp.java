/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk), which no registry serves:
 * the base of the responses WeChat returns to the app's WXEntryActivity. fromBundle reads
 * the extras WeChat puts in the intent, with the SDK's key names.
 */
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {
    public int errCode;
    public String transaction;

    public abstract int getType();

    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt("_wxapi_baseresp_errcode");
        transaction = bundle.getString("_wxapi_baseresp_transaction");
    }

    /**
     * Only two codes here; the WeChat SDK also defines -1, -3, -4 and -5.
     */
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
    }
}
