package com.kk.dict.user.model;

/**
 * 资讯服务器返回的公共部分：statusCode 为 200 表示成功
 */
public class BaseResponse {

    public int statusCode;

    public BaseResponse() {
    }
}
