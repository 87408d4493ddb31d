package com.kk.dict.service;

import android.content.Context;
import android.content.pm.Signature;
import android.text.TextUtils;

import com.common.app.util.PackageUtils;
import com.kk.dict.stats.Analytics;
import com.kk.dict.utils.LogUtils;
import com.kk.dict.utils.PackageSignatureUtils;

/**
 * Reports this package's signing certificates as one analytics event.
 */
public class PackageSignatureLogger {

  public static void logSignatures(Context context) {
    String packageName = context.getPackageName();
    Signature[] sigs = PackageSignatureUtils.getPackageSignatures(context, packageName);
    // With no signatures available, no event is sent at all.
    if (sigs == null || sigs.length == 0) {
      return;
    }
    String channel = PackageUtils.describePackage(context, packageName);
    String debug = "Debug: " + LogUtils.isDebug();
    String result = packageName + "(" + debug + ")";
    for (int i = 0; i < sigs.length; i++) {
      String sig = PackageSignatureUtils.md5Hex(sigs[i].toByteArray());
      if (!TextUtils.isEmpty(sig)) {
        // Appends one entry per certificate, e.g. "pkg(Debug: false) [hash: channel]". Empty
        // hashes are skipped.
        result += " [" + sig + ": " + channel + "]";
      }
    }
   Analytics.onEventWithParam(context, "package_signature4", "package_info", 
       result);
  }
}
