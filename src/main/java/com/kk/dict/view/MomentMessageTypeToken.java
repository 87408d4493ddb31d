/*
 * Supplies Gson with the generic ArrayList type for parsing moment messages.
 */
package com.kk.dict.view;

import com.kk.dict.utils.MomentHttpAsyncHelper;

import java.util.ArrayList;

import com.google.gson.reflect.TypeToken;

class MomentMessageTypeToken extends TypeToken<ArrayList<MomentHttpAsyncHelper.MomentMessageModel>> {
}
