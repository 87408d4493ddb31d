/*
 * Initializes and releases the HciCloudSys core SDK, tracking the state in one flag guarded by the
 * instance lock. init returns success at once when already initialized, without calling the SDK
 * again. release calls the SDK only when initialized, and it clears the flag even if the SDK
 * reports an error.
 */
package com.kk.dict.hci;

import android.content.Context;
import android.util.Log;

import com.sinovoice.hcicloudsdk.api.HciCloudSys;
import com.sinovoice.hcicloudsdk.common.HciErrorCode;

public class HciCloudSysHelper {

    private static final String TAG = "HciCloudSysHelper";

    private static HciCloudSysHelper instance;

    private boolean initialized;

    public static synchronized HciCloudSysHelper getInstance() {
        if (instance == null) {
            instance = new HciCloudSysHelper();
        }
        return instance;
    }

    private HciCloudSysHelper() {
    }

    /**
     * @return HciErrorCode.HCI_ERR_NONE (0) 表示成功
     */
    public synchronized int init(Context context) {
        if (initialized) {
            return HciErrorCode.HCI_ERR_NONE;
        }
        int errorCode = HciCloudSys.hciInit(HciConst.getSysInitConfig(context), context);
        if (errorCode == HciErrorCode.HCI_ERR_NONE) {
            // A failed init leaves the flag false, so the next call tries the SDK again.
            initialized = true;
        } else {
            Log.e(TAG, "hciInit failed: " + errorCode);
        }
        return errorCode;
    }

    public synchronized void release() {
        if (initialized) {
            int errorCode = HciCloudSys.hciRelease();
            if (errorCode != HciErrorCode.HCI_ERR_NONE) {
                Log.e(TAG, "hciRelease failed: " + errorCode);
            }
            initialized = false;
        }
    }

    public synchronized boolean isInitialized() {
        return initialized;
    }
}
