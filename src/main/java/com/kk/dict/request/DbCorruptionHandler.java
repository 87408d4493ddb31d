/*
 * Reports a corrupt SQLite database to Analytics. When corruption is signalled, the handler starts
 * a background thread that checksums the database file with CRC32. It then sends the path, the
 * checksum and the device model as one event parameter, and leaves the file itself untouched.
 */
package com.kk.dict.request;

import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.kk.dict.stats.Analytics;
import com.kk.dict.utils.StorageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.zip.CRC32;

public class DbCorruptionHandler implements DatabaseErrorHandler {

    @Override
    public void onCorruption(SQLiteDatabase dbObj) {
        String path = dbObj.getPath();
        // Runs on its own thread so that reading the whole file for the checksum does not block
        // the caller of onCorruption.
        CorruptionReporter reporter = new CorruptionReporter(path);
        reporter.start();
    }

    private class CorruptionReporter extends Thread {
        private String databasePath;

        public CorruptionReporter(String databasePath) {
            this.databasePath = databasePath;
        }

        @Override
        public void run() {
            // Thread.run does nothing here, because this thread was built without a Runnable.
            super.run();

            // The value stays -1 when the file is missing; computeCrc32 returns 0 when reading
            // fails, and otherwise the checksum.
            long crc32 = -1;
            File file = new File(databasePath);
            if (file.exists()) {
                crc32 = computeCrc32(databasePath);
            }
            // For a missing file this yields path(CRC32: -1)(model).
            String name = databasePath + "(CRC32: " + crc32 + ")(" + Build.MODEL + ")";
            Analytics.onEventWithParam(StorageUtils.appContext, "database_corruption3", "database_corruption_key", name);
        }

        public long computeCrc32(final String path) {
            CRC32 crc32 = new CRC32();
            FileInputStream in = null;
            try {
                // Reads in 32 KiB chunks, and only the len bytes actually read are fed to the
                // checksum.
                byte[] buffer = new byte[1024 * 32];
                in = new FileInputStream(path);
                int len = 0;
                while ((len = in.read(buffer, 0, buffer.length)) != -1) {
                    crc32.update(buffer, 0, len);
                }
                in.close();
            } catch (Exception e) {
                StackTraceElement e2 = new Throwable().getStackTrace()[0];
                String fname = e2.getFileName() + ":" + e2.getLineNumber();
                Analytics.reportError(fname, e.toString(), "error_report_db1", "error_report_db1_key");
                return 0;
            }
            return crc32.getValue();
        }
    }
}
