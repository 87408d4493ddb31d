/*
 * Volley POST request that sends form parameters and turns the reply into a ThirdPartyLoginRet. It
 * attaches the first Set-Cookie header to the result, so the login session can be carried forward.
 * execute puts the request on a queue owned by this class, which is created and started on first
 * use and has no cache store. Responses are not cached, failures are not retried, and every parse
 * failure reaches the error listener as a ParseError.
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
import com.kk.dict.net.ThirdPartyLoginRet;

import java.util.Map;

public class LoginRequest extends Request<ThirdPartyLoginRet> {

    private static final int TIMEOUT_MS = 15000;

    private static RequestQueue requestQueue;

    private final Map<String, String> params;
    private final Response.Listener<ThirdPartyLoginRet> listener;

    public LoginRequest(String url, Map<String, String> params,
                        Response.Listener<ThirdPartyLoginRet> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        this.params = params;
        this.listener = listener;
        setShouldCache(false);
        // 15 s timeout and 0 retries, so a login POST is not resent after a timeout.
        setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    protected Response<ThirdPartyLoginRet> parseNetworkResponse(NetworkResponse response) {
        // Any exception, including an unsupported charset name, becomes a ParseError here instead
        // of escaping from the parse step.
        try {
            // The body is decoded with the charset named in Content-Type, or UTF-8 when none is
            // given.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            ThirdPartyLoginRet ret = ThirdPartyLoginRet.fromJson(json);
            if (ret == null) {
                return Response.error(new ParseError(response));
            }
            if (response.headers != null) {
                for (Map.Entry<String, String> header : response.headers.entrySet()) {
                    // Header names are matched without regard to case, and the loop stops at the
                    // first Set-Cookie found.
                    if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
                        ret.setCookie(header.getValue());
                        break;
                    }
                }
            }
            return Response.success(ret, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(ThirdPartyLoginRet response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    public void execute() {
        getRequestQueue().add(this);
    }

    /**
     * synchronized so that concurrent first calls create and start only one queue; this queue is
     * separate from PhoneRequest's and ImageLoader's.
     */
    private static synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
            requestQueue.start();
        }
        return requestQueue;
    }
}
