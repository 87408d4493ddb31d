package com.kk.dict.chardb;

/**
 * Character counts of one pinyin (without tone).
 */
public class PinyinResult extends LookupResult {
}
