package com.kk.dict.view;

import com.kk.dict.utils.MomentHttpAsyncHelper;

import java.util.ArrayList;

import com.b.a.c.TypeToken;

class MomentMessageTypeToken extends TypeToken<ArrayList<MomentHttpAsyncHelper.MomentMessageModel>> {
}
