/*
 * Volley request that decodes the raw response body into a String and passes it to a success
 * listener on delivery.
 */
package com.lanvivio.yixueyingxiang.app.framework.core.net;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

/**
 * Description: 自定义volley Request类
 *
 */
public class CommonRequest extends Request<String> {

    private Response.Listener<String> mListener;


    public CommonRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
    }

    @Override
    protected void onFinish() {
        // Dropping the listener once Volley finishes the request stops any later delivery and
        // releases whatever the listener captures.
        super.onFinish();
        mListener = null;
    }

    @Override
    protected void deliverResponse(String response) {
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // Decodes with the charset named in the response headers; if that charset is
            // unsupported, the platform default charset is used instead.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }
        // parseCacheHeaders builds the cache entry Volley stores when caching is enabled for the
        // request.
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

}
