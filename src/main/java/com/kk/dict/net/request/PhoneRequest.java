/*
 * Volley POST request that sends form parameters and parses the JSON reply into a PhoneInfoResp
 * with Gson. execute adds the request to a queue owned by this class, which is created and started
 * on first use and has no cache store. The timeout is 15 s with no retries, and every parse
 * failure reaches the error listener.
 */
package com.kk.dict.net.request;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.google.gson.Gson;
import com.kk.dict.net.netbean.PhoneInfoResp;

import java.util.Map;

public class PhoneRequest extends Request<PhoneInfoResp> {

    private static final int TIMEOUT_MS = 15000;

    private static RequestQueue requestQueue;

    private final Map<String, String> params;
    private final Response.Listener<PhoneInfoResp> listener;

    public PhoneRequest(String url, Map<String, String> params,
                        Response.Listener<PhoneInfoResp> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        this.params = params;
        this.listener = listener;
        setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    protected Response<PhoneInfoResp> parseNetworkResponse(NetworkResponse response) {
        // A JSON syntax error or an unsupported charset is caught below and reported as a
        // ParseError.
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            PhoneInfoResp resp = new Gson().fromJson(json, PhoneInfoResp.class);
            // Gson returns null for an empty body, which is reported the same way as malformed
            // JSON.
            if (resp == null) {
                return Response.error(new ParseError(response));
            }
            return Response.success(resp, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(PhoneInfoResp response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    public void execute() {
        getRequestQueue().add(this);
    }

    private static synchronized RequestQueue getRequestQueue() {
        // The queue is built once under the class lock and then shared by every PhoneRequest.
        if (requestQueue == null) {
            requestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
            requestQueue.start();
        }
        return requestQueue;
    }
}
