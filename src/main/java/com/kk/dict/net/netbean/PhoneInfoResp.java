/*
 * Plain bean that Gson fills from a JSON reply: a status code, a message and a data string, with
 * toString printing all three fields.
 */
package com.kk.dict.net.netbean;

public class PhoneInfoResp {

    private int status;
    private String message;
    private String data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "PhoneInfoResp{status=" + status + ", message=" + message + ", data=" + data + "}";
    }
}
