/*
 * Stand-in for the SinoVoice HCI cloud SDK (handwriting recognition), which no registry
 * serves: the candidates of one recognition (filled by HciCloudHwr.hciHwrRecog).
 */
package com.sinovoice.hcicloudsdk.common.hwr;

import java.util.ArrayList;

public class HwrRecogResult {
    private final ArrayList<HwrRecogResultItem> resultItemList = new ArrayList<HwrRecogResultItem>();

    public ArrayList<HwrRecogResultItem> getResultItemList() {
        return resultItemList;
    }
}
