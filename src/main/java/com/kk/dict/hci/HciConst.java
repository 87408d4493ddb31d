/*
 * Builds the comma-separated key=value configuration strings for the handwriting cloud SDK. One
 * string is for system init and carries the app credentials, the cloud address and the app's
 * private files directory as the auth path. One is for the recognizer, giving its data path and
 * capability. The last is sent with each recognition and names the capability, the candidate count
 * and the range.
 */
package com.kk.dict.hci;

import android.content.Context;

public class HciConst {

    public static final String APP_KEY = "YOUR_HCI_APP_KEY";
    public static final String DEVELOPER_KEY = "YOUR_HCI_DEVELOPER_KEY";
    public static final String CLOUD_URL = "http://api.hcicloud.com:8888";

    /** 云端自由手写能力 */
    public static final String CAP_KEY_HWR = "hwr.cloud.freewrite";

    /** 每次识别返回的候选字个数 */
    public static final int CANDIDATE_COUNT = 10;

    /**
     * HciCloudSys.hciInit 的配置: 应用授权信息和授权文件目录
     */
    public static String getSysInitConfig(Context context) {
        return "appKey=" + APP_KEY
                + ",developerKey=" + DEVELOPER_KEY
                + ",cloudUrl=" + CLOUD_URL
                + ",authPath=" + context.getFilesDir().getAbsolutePath()
                + ",autoCloudAuth=no";
    }

    /**
     * HciCloudHwr.hciHwrInit 的配置
     */
    public static String getHwrInitConfig(Context context) {
        return "dataPath=" + context.getFilesDir().getAbsolutePath()
                + ",initCapKeys=" + CAP_KEY_HWR;
    }

    /**
     * 识别配置: 能力、候选个数、识别范围 (国标汉字)
     */
    public static String getRecogConfig() {
        return "capKey=" + CAP_KEY_HWR
                + ",candNum=" + CANDIDATE_COUNT
                + ",recogRange=gb2312,splitMode=line";
    }
}
