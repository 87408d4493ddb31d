/*
 * The LookupResult counts returned for a toneless pinyin by DictDatabase.queryPinyin.
 */
package com.kk.dict.chardb;

public class PinyinResult extends LookupResult {
}
