/*
 * Stand-in for the com.common.app.util library, which no registry serves: describes an
 * installed package from PackageManager as "versionName(versionCode)", plus the MD5 of its
 * first signature when there is one; "" when the package is not installed.
 */
package com.common.app.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PackageUtils {

    public static String describePackage(Context context, String packageName) {
        PackageInfo info;
        try {
            info = context.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
        String description = info.versionName + "(" + info.versionCode + ")";
        if (info.signatures != null && info.signatures.length > 0) {
            description += " " + md5Hex(info.signatures[0].toByteArray());
        }
        return description;
    }

    private static String md5Hex(byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }
}
