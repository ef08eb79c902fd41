/*
 * Singleton sender that runs every request on one Volley RequestQueue created from the application
 * context. Each performRequest call maps the method to a Volley method code and logs the tagged
 * URL. It then builds an anonymous CommonRequest that supplies headers and string params when
 * Volley asks for them. A success listener passes on the raw text or a Gson-parsed object, and an
 * error listener extracts the status code and body. Finally execute tags, configures and enqueues
 * the request. JSON syntax errors and status codes of 500 or more go to LogUtil.sendLog unless the
 * URL starts with Urls.CRASH.
 */
package com.lanvivio.yixueyingxiang.app.framework.core.net;

import android.text.TextUtils;
import android.webkit.CookieManager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lanvivio.yixueyingxiang.app.framework.application.DeviceManager;
import com.lanvivio.yixueyingxiang.app.framework.application.SoftApplication;
import com.lanvivio.yixueyingxiang.app.framework.constants.Config;
import com.lanvivio.yixueyingxiang.app.framework.constants.Urls;
import com.lanvivio.yixueyingxiang.app.framework.core.RequestSender;
import com.lanvivio.yixueyingxiang.app.framework.utils.LogUtil;
import com.lanvivio.yixueyingxiang.app.framework.utils.PreUtil;
import com.lanvivio.yixueyingxiang.app.framework.utils.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * Description: 请求工具类
 */
public class NetworkVolley extends BaseNetwork {

    /**
     * TAG
     */
    private static final String TAG = "volley";
    /**
     * volley请求队列
     */
    private RequestQueue mRequestQueue;

    /**
     * Private so the queue is created only once, through InstanceHolder.
     */
    private NetworkVolley() {
        mRequestQueue = Volley.newRequestQueue(SoftApplication.getContextObject());
    }


    /**
     * The JVM initialises this holder on the first getInstance call, which makes construction lazy
     * and thread-safe without locking.
     */
    static class InstanceHolder {
        private static final NetworkVolley INSTANCE = new NetworkVolley();
    }

    public static NetworkVolley getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Requests carry the callback's tag (see execute), so callers can cancel them by that tag on
     * this queue.
     */
    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    /**
     * 执行请求
     *
     * @param url
     * @param method
     * @param paramsMap
     * @param type
     * @param callback
     */
    @Override
    protected void performRequest(String url, RequestMethod method, Map<String, Object> paramsMap, Type type, RequestCallback<?> callback) {
        // The callback is non-null here because BaseNetwork returns early without one; an untagged
        // callback is logged as "[null]".
        int volleyMethod = convertMethod(method, url, String.valueOf(callback.getTag()));

        Response.Listener<String> listener = getListener(url, callback, type);
        // This path passes no caller headers, so only X-CSRFToken and USER-AGENT are sent.
        Request<String> request = buildRequest(volleyMethod, null, url, paramsMap, callback, listener, getErrorListener(url, callback));

        execute(request, callback);
    }

    /**
     * 执行请求
     *
     * @param url        请求地址
     * @param headerMap  请求头
     * @param method     请求方式
     * @param paramsMap  请求参数
     * @param tClass     传入的类对象
     * @param callback   请求回调
     */
    @Override
    protected void performRequest(String url, Map<String, Object> headerMap, RequestMethod method, Map<String, Object> paramsMap, Class<?> tClass, RequestCallback<?> callback) {
        int volleyMethod = convertMethod(method, url, String.valueOf(callback.getTag()));

        Response.Listener<String> listener = getListener(url, callback, tClass);
        Request<String> request = buildRequest(volleyMethod, headerMap, url, paramsMap, callback, listener, getErrorListener(url, callback));
        // 设置此次请求的TAG与缓存模式
        execute(request, callback);
    }

    /**
     * 执行请求并设置基本参数
     *
     * @param request  volley请求队列
     * @param callback 自定义请求回调
     */
    private void execute(Request<String> request, RequestCallback<?> callback) {
        request.setTag(callback.getTag());
        // Caching follows the static RequestSender.shouldCache value as it is at the moment the
        // request is queued.
        request.setShouldCache(RequestSender.shouldCache);
        // 20 * 1000 = 20,000 ms timeout with 0 retries and multiplier 1.0, so each request gets
        // one attempt that fails with a timeout after 20 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0, 1.0f));
        mRequestQueue.add(request);
    }

    /**
     * 构建volley请求队列
     *
     * @param volleyMethod     请求方式
     * @param url              请求地址
     * @param paramMap         请求参数
     * @param callback         自定义请求回调
     * @param responseListener volley成功回调
     * @param errorListener    volley失败回调
     * @return
     */
    private Request<String> buildRequest(final int volleyMethod, final Map<String, Object> headerMap, String url, final Map<String, Object> paramMap, final RequestCallback<?> callback, Response.Listener<String> responseListener, Response.ErrorListener errorListener) {
        // The anonymous subclass keeps the header map, param map and callback, and reads them only
        // when Volley calls these overrides while performing the request, so changes to those maps
        // before then still apply.
        Request<String> request = new CommonRequest(volleyMethod, url, responseListener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // A fresh map is built on each call; caller headers go in first, as text via
                // toString.
                Map<String, String> headers = new HashMap<>();
                if (headerMap != null) {
                    for (Map.Entry<String, Object> entry : headerMap.entrySet()) {
                        headers.put(entry.getKey(), entry.getValue().toString());
                    }
                }
                // The token is read from PreUtil. Only when none is stored is it looked for in the
                // cookies of Urls.LOGIN, and once found it is stored for later requests.
                String xToken = PreUtil.loadString("X-CSRFToken", "");
                if (TextUtils.isEmpty(xToken)) {
                    String cookie = CookieManager.getInstance().getCookie(Urls.LOGIN);
                    if (!TextUtils.isEmpty(cookie)) {
                        // Example: cookie "sessionid=abc; csrftoken=xyz" splits into
                        // "sessionid=abc" and "csrftoken=xyz" after trim, and the second splits
                        // into exactly two parts, so the token becomes "xyz". Pairs whose value
                        // contains '=' give more than two parts and are skipped; if several
                        // csrftoken pairs appear, the last one wins.
                        String[] strings = cookie.split(";");
                        for (int i = 0, j = strings.length; i < j; i++) {
                            String s = strings[i].trim();
                            String[] s1 = s.split("=");
                            if (s1.length == 2) {
                                if ("csrftoken".equals(s1[0])) {
                                    xToken = s1[1];
                                    PreUtil.saveString("X-CSRFToken", xToken);
                                }
                            }
                        }
                    }
                }
                // Set after the caller's headers, so this entry and USER-AGENT replace caller
                // values under the same keys; the header is added even when no token was found.
                headers.put("X-CSRFToken", xToken);
                // The system http.agent property, followed by a fixed label and the trimmed app
                // version from DeviceManager.
                headers.put("USER-AGENT", System.getProperty("http.agent") + " YouKang/" + DeviceManager.getDeviceInfo().getApp_version().trim());
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    // the CSRF token is not written to the log
                    LogUtil.d(entry.getKey(), "X-CSRFToken".equals(entry.getKey()) ? "***" : entry.getValue());
                }
                return headers;
            }


            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Returns null when no params were given; Volley then builds no form body.
                Map<String, String> newParams = null;
                if (paramMap != null) {
                    newParams = new HashMap<>();
                    for (Map.Entry<String, Object> entry : paramMap.entrySet()) {
                        // volley的参数类型均为string类型
                        if (entry.getValue() != null) {
                            // Values that are not Strings, such as numbers, are converted to
                            // their text form. Null values are left out.
                            newParams.put(entry.getKey(), String.valueOf(entry.getValue()));
                        }
                    }
                    // Example: {page=2, q=null} is logged and sent as {page=2}.
                    LogUtil.d(TAG, "params：" + newParams);
                }
                return newParams;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // Runs on Volley's worker thread before deliverResponse, so the callback sees
                // headers and status code before onResponse. Error responses skip this and report
                // only the status code, from the error listener.
                callback.parseHeaders(new NetworkHeader(response.headers));
                callback.parseStatusCode(response.statusCode);
                return super.parseNetworkResponse(response);
            }
        };
        return request;
    }

    /**
     * 获取volley成功回调
     *
     * @param url
     * @param callback
     * @param type
     * @return
     */
    private Response.Listener<String> getListener(final String url, final RequestCallback<?> callback, final Type type) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogUtil.d(TAG, "Response--->" + response);
                // An empty or null body is delivered as the raw text, or as an error when a type is
                // given.
                if (!TextUtils.isEmpty(response)) {
                    try {
                        // With no Type the raw text is passed on; otherwise Gson builds the
                        // object. The try also covers callback.onResponse itself, so an exception
                        // thrown from the caller's onSuccess also ends in onErrorResponse with the
                        // raw body.
                        callback.onResponse(type == null ? response : new Gson().fromJson(response, type));
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onErrorResponse(response);
                        // Only JSON syntax errors go to the remote log; other exceptions are just
                        // printed.
                        if (e instanceof JsonSyntaxException) {
                            String errMsg = url + "\n\r  type = " + type.getClass().getName() + "\n\r  response = " + response + "\n\r";
                            sendLog(url, errMsg, e);
                        }
                    }
                } else if (type == null) {
                    callback.onResponse(response);
                } else {
                    callback.onErrorResponse(response);
                }
            }
        };
    }

    /**
     * 获取volley成功回调
     *
     * @param url
     * @param callback 请求错误回调
     * @param tClass   传入的类对象
     * @return
     */
    private Response.Listener<String> getListener(final String url, final RequestCallback<?> callback, final Class tClass) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A null class or String.class delivers the raw text untouched, empty body
                // included. Unlike the Type path there is no empty-body check, and Gson turns an
                // empty body into null, which then reaches onSuccess.
                if (tClass == null || tClass == String.class) {
                    callback.onResponse(response);
                } else {
                    try {
                        // gson解析字符串数据
                        callback.onResponse(new Gson().fromJson(response, tClass));
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onErrorResponse(response);
                        if (e instanceof JsonSyntaxException) {
                            String errMsg = url + "\n\r  class = " + tClass.getName() + "\n\r  response = " + response + "\n\r";
                            sendLog(url, errMsg, e);
                        }
                    }
                }
            }
        };
    }

    /**
     * 获取volley失败回调
     *
     * @param callback 自定义请求回调
     * @return
     */
    private Response.ErrorListener getErrorListener(final String url, final RequestCallback<?> callback) {
        return new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A null error ends here, so the callback gets neither onErrorResponse nor
                // onFinish.
                if (error == null) {
                    return;
                }
                String errorString = error.getMessage();
                // statusCode stays 0 when Volley got no HTTP response at all, such as on a timeout
                // or with no connection; the debug toast then shows 0.
                int statusCode = 0;
                LogUtil.e(TAG, "Error getMessage-->:" + errorString);
                if (error.networkResponse != null) {
                    String s = null;
                    statusCode = error.networkResponse.statusCode;
                    // The status code reaches the callback before onErrorResponse.
                    callback.parseStatusCode(statusCode);
                    try {
                        // The body is decoded as UTF-8 whatever the headers say. A non-empty body
                        // replaces Volley's message; for example, a 404 with a JSON error body
                        // delivers that JSON text to onFailure.
                        s = new String(error.networkResponse.data, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    if (!TextUtils.isEmpty(s)) {
                        errorString = s;
                    }
                    LogUtil.e(TAG, "Error-networkResponse-data--->:" + s);
                    // 服务端出错时记录错误日志
                    if (statusCode >= 500) {
                        // Remote reports are skipped for URLs starting with Urls.CRASH.
                        if (!url.startsWith(Urls.CRASH))
                            LogUtil.sendLog("Unexpected response code " + error.networkResponse.statusCode
                                    + " for " + url + "\n\r"
                                    + LogUtil.getExceptionString(error));
                    }
                }
                callback.onErrorResponse(errorString);
                // debug版中通过toast显示错误信息
                if (Config.DEBUG) {
                    ToastUtil.show("code:" + statusCode + "\nmsg:" + errorString);
                }
            }
        };
    }

    /**
     * 将自定义的请求方式转换为volley的请求方式，并打印出请求地址
     *
     * @param method
     * @param url
     * @param tag
     * @return
     */
    private int convertMethod(RequestMethod method, String url, String tag) {
        // Starting from DEPRECATED_GET_OR_POST means any value without a case, such as HEAD, is
        // logged as <Unknown> and sent with that Volley code. A null method throws
        // NullPointerException at the switch.
        int volleyMethod = Request.Method.DEPRECATED_GET_OR_POST;
        String s = "[" + tag + "]";
        switch (method) {
            case DEPRECATED_GET_OR_POST:
                s += "：<DEPRECATED_GET_OR_POST> url-->";
                volleyMethod = Request.Method.DEPRECATED_GET_OR_POST;
                break;
            case GET:
                s += "：<GET> url-->";
                volleyMethod = Request.Method.GET;
                break;
            case POST:
                s += "：<POST> url-->";
                volleyMethod = Request.Method.POST;
                break;
            case DELETE:
                s += "：<DELETE> url -->";
                volleyMethod = Request.Method.DELETE;
                break;
            case PUT:
                s += "：<PUT> url-->";
                volleyMethod = Request.Method.PUT;
                break;
            case OPTIONS:
                s += "：<OPTIONS> url-->";
                volleyMethod = Request.Method.OPTIONS;
                break;
            case TRACE:
                s += "：<TRACE> url-->";
                volleyMethod = Request.Method.TRACE;
                break;
            default:
                s += "：<Unknown> url-->";
                break;
        }
        LogUtil.d(TAG, s + url);
        return volleyMethod;
    }

    /**
     * Parse failures use the same Urls.CRASH exclusion as the error listener.
     */
    private void sendLog(String url, String errMsg, Exception e) {
        if (!url.startsWith(Urls.CRASH))
            LogUtil.sendLog(errMsg + LogUtil.getExceptionString(e));
    }
}
