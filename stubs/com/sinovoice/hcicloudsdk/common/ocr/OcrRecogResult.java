/*
 * Stand-in for the SinoVoice HCI cloud SDK (printed text recognition, OCR), which no registry
 * serves: the text of one recognition (filled by HciCloudOcr.hciOcrRecog).
 */
package com.sinovoice.hcicloudsdk.common.ocr;

public class OcrRecogResult {
    private String resultText = "";

    public String getResultText() {
        return resultText;
    }

    public void setResultText(String resultText) {
        this.resultText = resultText == null ? "" : resultText;
    }
}
