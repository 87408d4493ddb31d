/*
 * Stand-in for the SinoVoice HCI cloud SDK (handwriting recognition), which no registry
 * serves: the recognition config, a plain holder of "key=value,key=value" parameters.
 */
package com.sinovoice.hcicloudsdk.common.hwr;

import java.util.LinkedHashMap;
import java.util.Map;

public class HwrConfig {
    private final Map<String, String> params = new LinkedHashMap<String, String>();

    public void parseStringConfig(String config) {
        params.clear();
        if (config == null) {
            return;
        }
        for (String item : config.split(",")) {
            int eq = item.indexOf('=');
            if (eq > 0) {
                params.put(item.substring(0, eq).trim(), item.substring(eq + 1).trim());
            }
        }
    }

    public String getStringConfig() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return sb.toString();
    }
}
