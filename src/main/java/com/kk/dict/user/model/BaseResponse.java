/*
 * Base for Gson reply models; NewsApi treats a statusCode other than 200 as failure.
 */
package com.kk.dict.user.model;

public class BaseResponse {

    public int statusCode;

    public BaseResponse() {
    }
}
