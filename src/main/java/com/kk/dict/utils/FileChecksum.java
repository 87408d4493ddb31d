/*
 * Computes a CRC32 over a file's bytes by streaming it in 32 KB chunks. Any failure is reported to
 * Analytics and yields 0, and the stream is closed in every case.
 */
package com.kk.dict.utils;

import com.kk.dict.stats.Analytics;

import java.io.FileInputStream;
import java.util.zip.CRC32;

public class FileChecksum {

    /**
     * 文件内容的 CRC32；读不了时返回 0
     *
     * @param path 文件路径
     */
    public static long computeFileCrc(String path) {
        CRC32 crc32 = new CRC32();
        FileInputStream in = null;
        try {
            byte[] buffer = new byte[1024 * 32];
            in = new FileInputStream(path);
            int len;
            while ((len = in.read(buffer, 0, buffer.length)) != -1) {
                crc32.update(buffer, 0, len);
            }
        } catch (Exception e) {
            // Frame 0 of a fresh Throwable is this method, so the report carries this file name
            // and line.
            StackTraceElement e2 = new Throwable().getStackTrace()[0];
            Analytics.reportError(e2.getFileName() + ":" + e2.getLineNumber(), e.toString(),
                    "error_report_other", "error_report_other_utils");
            // A file whose real checksum is 0 also returns 0, so the result alone cannot tell that
            // apart from a read failure.
            return 0;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
        return crc32.getValue();
    }
}
