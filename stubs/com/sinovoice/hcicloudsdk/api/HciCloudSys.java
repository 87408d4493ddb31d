/*
 * Stand-in for the SinoVoice HCI cloud SDK, which no registry serves: the SDK system
 * init/release. There is no cloud service behind it: both only succeed.
 */
package com.sinovoice.hcicloudsdk.api;

import android.content.Context;
import android.util.Log;

import com.sinovoice.hcicloudsdk.common.HciErrorCode;

public class HciCloudSys {
    private static final String TAG = "HciCloudSys";

    public static int hciInit(String config, Context context) {
        Log.d(TAG, "hciInit: " + config);
        return HciErrorCode.HCI_ERR_NONE;
    }

    public static int hciRelease() {
        return HciErrorCode.HCI_ERR_NONE;
    }
}
