/*
 * Stand-in for the SinoVoice HCI cloud SDK (printed text recognition, OCR), which no registry
 * serves. The recognition engine is absent: init and release succeed, and a recognition
 * succeeds with no result (no text).
 */
package com.sinovoice.hcicloudsdk.api.ocr;

import android.util.Log;

import com.sinovoice.hcicloudsdk.common.HciErrorCode;
import com.sinovoice.hcicloudsdk.common.ocr.OcrRecogResult;

public class HciCloudOcr {
    private static final String TAG = "HciCloudOcr";

    public static int hciOcrInit(String config) {
        Log.d(TAG, "hciOcrInit: " + config);
        return HciErrorCode.HCI_ERR_NONE;
    }

    public static int hciOcrRelease() {
        return HciErrorCode.HCI_ERR_NONE;
    }

    // imageData: a JPEG or PNG picture of the text
    public static int hciOcrRecog(byte[] imageData, String recogConfig, OcrRecogResult result) {
        result.setResultText("");
        Log.d(TAG, "hciOcrRecog " + (imageData == null ? 0 : imageData.length) + " bytes: no engine, no result");
        return HciErrorCode.HCI_ERR_NONE;
    }
}
