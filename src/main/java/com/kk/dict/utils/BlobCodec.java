/*
 * Decrypts AES/ECB blobs with a fixed key and returns them as UTF-8 text, stripping the zero bytes
 * that pad the text to the block size.
 */
package com.kk.dict.utils;

import com.kk.dict.stats.Analytics;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 生成数据可用：UTF-8 文本末尾补 0 字节到 16 的整数倍，再
 * openssl enc -aes-128-ecb -nopad -K 636f6d2e6b6b2e646963742e626c6f62
 */
public class BlobCodec {

    private static final String KEY = "com.kk.dict.blob";

    /**
     * 解密 data 的前 length 个字节（16 的整数倍）并按 UTF-8 解成文本；失败时返回 null
     */
    public static String decode(byte[] data, int length) {
        // AES works on 16-byte blocks, so a length that is not a positive multiple of 16, or that
        // runs past the array, is rejected before decrypting.
        if (data == null || length <= 0 || length % 16 != 0 || length > data.length) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes("US-ASCII"), "AES"));
            byte[] plain = cipher.doFinal(data, 0, length);
            int end = plain.length;
            // Trailing zero bytes are taken as padding, so text that itself ended in NUL
            // characters would lose them.
            while (end > 0 && plain[end - 1] == 0) {
                end--;
            }
            return new String(plain, 0, end, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        } catch (Exception e) {
            // The first frame of a fresh Throwable is this method, so the report names this file
            // and the line of the catch site.
            StackTraceElement e2 = new Throwable().getStackTrace()[0];
            Analytics.reportError(e2.getFileName() + ":" + e2.getLineNumber(), e.toString(),
                    "error_report_other", "error_report_other_utils");
            return null;
        }
    }
}
