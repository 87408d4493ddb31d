/*
 * Static string helpers for URLs: filling in, reading, replacing or stripping the host found
 * between "://" and the next "/", and setting a query parameter. withRandomParam builds on
 * setUrlParam, which URL-encodes through urlEncode. Other helpers cover UTF-8 encode/decode,
 * uppercase MD5 hex, zero-padded hour:minute text, and XML/CDATA constants.
 */
package com.kk.dict.utils;

import android.util.Log;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Random;

public class UrlStringUtils {

    public static final String XML_DECLARATION = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";

    private static final String TAG = "StrUtil";

    // <![CDATA[
    public static final byte[] CDATA_START = new byte[] {
        0x3c, 0x21, 0x5b, 0x43, 0x44, 0x41, 0x54, 0x41, 0x5b };

    // ]]>
    public static final byte[] CDATA_END = new byte[] {
        0x5d, 0x5d, 0x3e
    };

    /**
     * Shared by all callers and seeded with a fixed value, so each process start produces the same
     * sequence.
     */
    private static Random random = new Random(0x7fffffff);
    
    
    /**
     * 解析url的域名，如果 url 中 host 部分为空，则填充 host
     * 
     * @param url
     * @param host 域名
     * @return
     * @see withHost
     */
    public static String resolveUrl(String url, String host) {
        if (url == null || url.length() < 1) {
            return url;
        } else if (host == null || host.length() < 1) {
            return url;
        }
        if (url.startsWith("/")) {
            return "http://" + host + url;
        } else {
            return url;
        }
    }
    
    /**
     * 解析出 url 中的域名部分
     * 
     * @param url
     * @return
     */
    public static String getHost(String url) {
        if (url == null || url.length() < 1) {
            return null;
        }
        int start = url.indexOf("://");
        if (start < 0) {
            return null;
        }
        start = start + 3;
        int end = url.indexOf("/", start);
        return url.substring(start, end < 0 ? url.length() : end);
    }
    
    /**
     *  替换url中的域名
     *  
     * @param url
     * @param host 域名
     * @return
     */
    public static String withHost(String url, String host) {
        if (url == null || url.length() < 1) {
            return url;
        }
        if (url.startsWith("/")) {
            return "http://" + host + url;
        }
        int scheme = url.indexOf("://");
        if (scheme < 0) return url;
        
        StringBuffer sb = new StringBuffer();
        
        scheme = scheme + 3;
        sb.append(url.substring(0, scheme));
        sb.append(host);
        
        int start = url.indexOf("/", scheme);
        if (start < 0) {
            return sb.toString();
        }
        sb.append(url.substring(start));
        return sb.toString();
    }
    
    /**
     * 除去 url 中的域名部分，跟withHost正好是逆操作。
     * 
     * @param url
     * @return
     * @see withHost
     */
    public static String stripHost(String url, String host) {
        if (url == null || url.length() < 1) {
            return url;
        }
        int scheme = url.indexOf("://");
        if (scheme < 0) return url;
        
        if (host == null || host.length() <= 0) {
            scheme = scheme + 3;
            int start = url.indexOf("/", scheme);

            if (start < 0) return url;
            
            return url.substring(start);
        }
        
        int start = scheme + 3;
        if (start != url.indexOf(host, start)) {
            return url;
        }
        
        start = scheme + host.length() + 3;
        
        return url.substring(start);
    }    
    

    /**
     * 设置 url 中的一个参数值。
     * 
     * 如果 paramName 不存在，就把 paramValue 附加到 url 后面。
     * 
     * @param url
     * @param paramName 不能包含 =&? 等。
     * @param paramValue paramValue 会使用 UTF-8 url-encode.
     * @return
     */
    public static String setUrlParam(String url, String paramName, String paramValue) {
        
        // Bad input is logged and the url comes back unchanged. An empty paramValue is allowed and
        // appended as "name=".
        if (url == null || url.length() < 1
                || paramName == null || paramName.length() < 1
                || paramValue == null) {
            Log.e(TAG, "Invalid param. url: " + url
                    + ", paramName: " + paramName
                    + ", paramValue: " + paramValue);
            return url;
        }

        // The capacity is only a size hint, leaving room for each value character to become a
        // three-character %XX escape plus some slack.
        StringBuffer sb = new StringBuffer(
            url.length() + paramName.length() + (paramValue.length() * 3) + 20);
        
        // Only an existing parameter preceded by "&" is found and replaced.
        String paramPrefix = "&" + paramName + "=";
        
        int start = url.indexOf(paramPrefix);
        if (start >= 0) {
            // 找到原有的Param, 删除它
            sb.append(url.substring(0, start));

            int end = url.indexOf("&", start + paramName.length());
            if (end >= 0) {
                sb.append(url.substring(end));
            }
        } else {
            sb.append(url);
        }
        
        // Drops the leading "&", leaving "name=" so the right separator can be chosen next.
        String thisParam = paramPrefix.substring(1);
        
        if (sb.length() > 0) {
            sb.charAt(sb.length() - 1);
        }
        
        if (sb.indexOf("?") >= 0) {
            // URL 中已经有参数
            sb.append('&');
        } else {
            sb.append('?');
        }
        
        sb.append(thisParam).append(urlEncode(paramValue));
        
        return sb.toString();
    }

    /**
     * 根据 ` hour : minute ` 输出一个时间段字符串（例如 05:08 或 08:02）。自动用 0 对齐。
     * 
     * @param hour 时间段小时数
     * @param minute 时间段分钟数
     * @return
     */
    public static String formatTime(int hour, int minute) {
        // (5, 8) gives "05:08". Values of 10 or more are written as is, so (25, 30) gives "25:30".
        StringBuffer buffer = new StringBuffer(10);
        if (hour < 10) {
            buffer.append("0");
        }
        buffer.append(Integer.toString(hour));
        buffer.append(":");
        if (minute < 10) {
            buffer.append("0");
        }
        buffer.append(Integer.toString(minute));
        return buffer.toString();
    }
    
    /**
     * 对字符串进行 UTF-8 url-encode.
     * 
     * @param s 值为 null 或空字符串会直接返回传入参数
     * @return
     */
    public static String urlEncode(String s) {
        // URLEncoder turns spaces into "+". If encoding throws, the original string is returned.
        if (s == null || s.length() < 1) {
            return s;
        }
        try {
            s = URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            Log.e(TAG, "Exception ", e);
        }
        return s;
    }
    
    /**
     * 对字符串进行 UTF-8 url-decode.
     * 
     * @param s 值为 null 或空字符串会直接返回传入参数
     * @return
     */
    public static String urlDecode(String s) {
        // URLDecoder turns "+" into a space. If decoding throws, the input is returned as is.
        if (s == null || s.length() < 1) {
            return s;
        }
        try {
            s = URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            Log.e(TAG, "Exception ", e);
        }
        return s;
    }

    /**
     * Returns 32 uppercase hex characters, or null when hashing throws, including for a null str.
     * getBytes() uses the platform default charset, so non-ASCII input hashes according to that
     * charset.
     */
    public static final String md5Hex(String str) {
        final char[] DIGITS_UPPER = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B',
                'C', 'D', 'E', 'F' };
        String result = null;
        try {
            byte[] b = str.getBytes();
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(b);

            final byte[] messageDigest = digest.digest();
            final char[] out = new char[messageDigest.length << 1];

            // Same nibble split as the lowercase version: byte 0x3C gives "3C".
            for (int i = 0, j = 0; i < messageDigest.length; i++) {
                out[j++] = DIGITS_UPPER[(0xF0 & messageDigest[i]) >>> 4];
                out[j++] = DIGITS_UPPER[0x0F & messageDigest[i]];
            }

            result = new String(out);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 给url带random参数以解决缓存问题
     * @param url
     * @return
     */
    public static String withRandomParam(String url) {
        // The value is a signed int and may be negative, for example "random=-42", since
        // URLEncoder leaves "-" as is.
        return setUrlParam(url, "random", "" + nextRandom());
    }

    /**
     * Each call advances the shared generator.
     */
    private static int nextRandom() {
        return random.nextInt();
    }
}
