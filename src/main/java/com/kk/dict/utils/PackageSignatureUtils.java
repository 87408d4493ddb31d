/*
 * Static helpers that read an installed package's signing signatures and hash bytes to lowercase
 * hex MD5. Both report failures to Analytics with the file and line of the report site, then
 * return null. The two can be chained by hashing a signature's bytes, though the code shown does
 * not link them.
 */
package com.kk.dict.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import com.kk.dict.stats.Analytics;

import java.security.MessageDigest;

public class PackageSignatureUtils {

    /**
     * Returns null for an empty name, a package that is not installed (also reported), or a null
     * PackageInfo.
     */
    public static Signature[] getPackageSignatures(Context context, final String packageName) {
        Signature[] signatures = null;
        if(!TextUtils.isEmpty(packageName)) {
            final PackageManager pm = context.getPackageManager();
            try {
                final PackageInfo pi = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
                if(pi != null) {
                    signatures = pi.signatures;
                }
            } catch (PackageManager.NameNotFoundException e) {
                // The Throwable is created here, so frame 0 is this method, and the report carries
                // its file name and line.
                StackTraceElement stack = new Throwable().getStackTrace()[0];
                Analytics.reportError(stack.getFileName() + ":" + stack.getLineNumber(), e.toString(),
                        "error_report_other", "error_report_other_utils");
            }
        }
        return signatures;
    }

    /**
     * Returns 32 lowercase hex characters, or null if any exception occurs during hashing.
     */
    public static String md5Hex(final byte[] bytes) {
        final char[] DIGITS_LOWER = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b',
                'c', 'd', 'e', 'f' };
        String result = null;
        try {
            final MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(bytes);

            final byte[] messageDigest = digest.digest();
            // Each byte becomes two characters, so the 16-byte MD5 digest yields 32.
            final char[] out = new char[messageDigest.length << 1];

            for (int i = 0, j = 0; i < messageDigest.length; i++) {
                // The high nibble is masked before the unsigned shift so negative bytes do not
                // sign-extend. For example, byte 0xA7 (-89) & 0xF0 gives 0xA0, and >>> 4 gives 10,
                // so 'a' is written, followed by '7'.
                out[j++] = DIGITS_LOWER[(0xF0 & messageDigest[i]) >>> 4];
                out[j++] = DIGITS_LOWER[0x0F & messageDigest[i]];
            }
            result = new String(out);
        } catch (Exception e) {
            StackTraceElement stack = new Throwable().getStackTrace()[0];
            Analytics.reportError(stack.getFileName() + ":" + stack.getLineNumber(), e.toString(),
                    "error_report_other", "error_report_other_utils");
        }
        return result;
    }
}
