/*
 * Stand-in for the SinoVoice HCI cloud SDK (handwriting recognition), which no registry
 * serves. The recognition engine is absent: init and release succeed, and a recognition
 * succeeds with no result (an empty candidate list).
 */
package com.sinovoice.hcicloudsdk.api.hwr;

import android.util.Log;

import com.sinovoice.hcicloudsdk.common.HciErrorCode;
import com.sinovoice.hcicloudsdk.common.hwr.HwrRecogResult;

public class HciCloudHwr {
    private static final String TAG = "HciCloudHwr";

    public static int hciHwrInit(String config) {
        Log.d(TAG, "hciHwrInit: " + config);
        return HciErrorCode.HCI_ERR_NONE;
    }

    public static int hciHwrRelease() {
        return HciErrorCode.HCI_ERR_NONE;
    }

    // strokes: x,y pairs, -1,0 after each stroke, -1,-1 at the end
    public static int hciHwrRecog(short[] strokes, String recogConfig, HwrRecogResult result) {
        result.getResultItemList().clear();
        Log.d(TAG, "hciHwrRecog " + (strokes == null ? 0 : strokes.length) + " points: no engine, no result");
        return HciErrorCode.HCI_ERR_NONE;
    }
}
