package com.kk.dict.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.umeng.onlineconfig.OnlineConfigAgent;

public class SyncAccountUtils {

        public static final String ACCOUNT_TYPE = "com.dict.account";
        public static final String AUTHORITY = "com.kk.dict";
        private static final String TAG = "SyncAccountUtils";
        private static final String KEY_DICT_COMPLETE = "dict_complete"; // 字典下载完成标识
        /**
         * Interval in seconds: 8 * 60 * 60 = 28800.
         */
        private static final long DEFAULT_WAKEUP_INTERVAL = 8 * 60 * 60; // 默认8小时时候唤醒一次
        /**
         * Create a new dummy account for the sync adapter
         * 
         * @param context
         *            The application context
         */
        @TargetApi(8)
        public static void createSyncAccount(Context context) {
            Log.d(TAG, "createSyncAccount");
            ContentResolver resolver = context.getContentResolver();

            long intervalSecond = getWakeupInterval(context) ;
            // This turns on the device-wide auto-sync switch, without which automatic and periodic
            // syncs do not run.
            ContentResolver.setMasterSyncAutomatically(true);
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            // The flag is read before any sync is requested, so it reflects earlier launches only.
            boolean dictComplete = sp.getBoolean(KEY_DICT_COMPLETE, false);
            boolean newAccount;
            Account account = AccountUtils.getAccount(ACCOUNT_TYPE);
            AccountManager accountManager = (AccountManager) context
                    .getSystemService(Context.ACCOUNT_SERVICE);
            // This returns false when the account already exists. The sync settings and periodic
            // interval are therefore applied only at first creation, and a later change to
            // wakeup_interval does not reach an existing account.
            newAccount = accountManager.addAccountExplicitly(account, null, null);
            if (newAccount) {
                Log.d(TAG, "createSyncAccount: add successfully");
                // Inform the system that this account supports sync
                ContentResolver.setIsSyncable(account, AUTHORITY, 1);
                // Inform the system that this account is eligible for auto sync
                // when the network is up
                ContentResolver.setSyncAutomatically(account, AUTHORITY, true);
                // Recommend a schedule for automatic synchronization. The
                // system may modify this based on other scheduled syncs
                // and network utilization.
                Bundle extras = new Bundle();
                ContentResolver.addPeriodicSync(account,// Sync account
                        AUTHORITY, // Content provider authority
                        extras, // Extra parameters
                        intervalSecond); // Sync frequency, in seconds.
            }
            Log.d(TAG, "createSyncAccount, new account: " + newAccount);

            if (newAccount || !dictComplete) {
                // 账号新建或者字典没下完，都更新字典
                requestSync();
                // The flag is set as soon as the sync is requested, not when it finishes. Later
                // calls skip requestSync unless the account is newly created.
                PreferenceManager.getDefaultSharedPreferences(context).
                                    edit().putBoolean(KEY_DICT_COMPLETE, true).commit();
            }
        }

        public static void requestSync() {
            Bundle settingsBundle = new Bundle();
            // A manual, expedited request runs right away, ahead of queued syncs, even when
            // auto-sync is off for the account.
            settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
            settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);

            ContentResolver.requestSync(
                    AccountUtils.getAccount(ACCOUNT_TYPE),
                    SyncAccountUtils.AUTHORITY,
                    settingsBundle);
        }

    private static long getWakeupInterval(Context context) {
        String duration = OnlineConfigAgent.getInstance().getConfigParams(context, "wakeup_interval");
        // A missing or empty config value falls back to 8 hours. A non-numeric value throws
        // NumberFormatException to the caller.
        return (duration == null || duration.isEmpty()) ? DEFAULT_WAKEUP_INTERVAL :
                Long.valueOf(duration);
    }
}
