/*
 * Stand-in for the SinoVoice HCI cloud SDK (handwriting recognition), which no registry
 * serves: one recognised candidate (a character or word).
 */
package com.sinovoice.hcicloudsdk.common.hwr;

public class HwrRecogResultItem {
    private final String result;

    public HwrRecogResultItem(String result) {
        this.result = result;
    }

    public String getResult() {
        return result;
    }
}
