/*
 * A Volley request that logs its URL and method, sends form-encoded parameters with the stored
 * session cookie, and parses the reply into a caller-given class with Gson. On a response,
 * parseNetworkResponse first clears the login on any 4xx status and stores a fresh session cookie
 * from a 200 response. It then decodes the body leniently; Volley passes the parsed object to
 * deliverResponse, which forwards it to the listener. Decoding or JSON errors become a ParseError
 * for the error listener.
 */
package com.lanvivio.yixueyingxiang.net;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.lanvivio.yixueyingxiang.app.APP;
import com.lanvivio.yixueyingxiang.app.Print;
import com.lanvivio.yixueyingxiang.utils.CookiesUtil;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * 自定义gson 请求类
 */
public class MyRequest<T> extends Request<T> {
    /**
     * May be null; deliverResponse then drops the result silently.
     */
    private final Response.Listener<T> mListener;
    private Map<String, String> mParams;
    private final Class<T> clazz;
    private Map<String, String> mHeader = new HashMap<String, String>();


    /**
     * For POST, params must not be null, because its keySet is logged here. Only the names are
     * logged, never the values.
     */
    public MyRequest(int method, Class<T> clazz, String url, Response.Listener<T> listener, Response.ErrorListener errorlistener, Map<String, String> params) {
        super(method, url, errorlistener);
        this.mListener = listener;
        this.clazz = clazz;
        this.mParams = params;
        //打印请求信息
        Print.release("url：" + url);
        if (method == Method.POST) {
            Print.release("method：POST");
            //只打印参数名，避免密码等写入日志
            Print.release("params：" + params.keySet());
        } else {
            Print.release("method：GET");
        }
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        Response<T> result = null;
        int code = response.statusCode;
        Print.release("code：" + code);
        // Any 4xx status clears the stored login, but parsing still goes on below, so the body may
        // still reach the listener.
        if (code >= 400 && code < 500) {
            APP.clearLogin();
        }
        // The session cookie is only taken from a 200 response, and only when the header is
        // present and non-empty.
        if (code == 200) {
            String cookies = response.headers.get("Set-Cookie");
            if (cookies != null && !cookies.isEmpty()) {
                APP.setCookies(CookiesUtil.getSession(cookies));
            }
        }
        try {
            // The charset comes from the response's Content-Type header, with Volley's default
            // when none is given.
            String jsonStr = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            Print.debug("jsonStr:" + jsonStr);
            // Carriage returns are stripped and the reader is set lenient, so loosely formed JSON
            // still parses instead of failing.
            JsonReader reader = new JsonReader(new StringReader(jsonStr.replace("\r", "")));
            reader.setLenient(true);

            Gson gson = new Gson();
            T value = gson.fromJson(reader, clazz);

            result = Response.success(value, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // Both a bad charset and malformed or mismatched JSON end up as a ParseError passed to
            // the error listener.
            result = Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            result = Response.error(new ParseError(e));
        }
        return result;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return mParams;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        String cook = APP.getCookies();
        // An empty stored cookie means no Cookie header is added on this call.
        if (!"".equals(cook)) {
            mHeader.put("Cookie", cook);
        }
        // Matches the body Volley builds from getParams, which is form-urlencoded.
        mHeader.put("Content-Type", "application/x-www-form-urlencoded");
        return mHeader;

    }

    @Override
    protected void deliverResponse(T response) {
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }


}
