/*
 * Builds Android Account objects that all share one fixed name and differ only by the given type.
 */
package com.kk.dict.utils;

import android.accounts.Account;

public class AccountUtils {

    /* 账户名 */
    private static final String ACCOUNT_NAME = "kkdict";

    public static Account getAccount(String accountType) {
        return new Account(ACCOUNT_NAME, accountType);
    }
}
