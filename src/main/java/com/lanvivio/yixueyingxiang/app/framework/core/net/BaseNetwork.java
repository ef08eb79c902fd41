/*
 * Abstract request sender used through the sendRequest overloads. Each overload drops the request
 * silently when there is no callback. Otherwise it calls callback.onStart() first, then hands the
 * URL, headers, method, params and a target Class or Type to a performRequest hook. Subclasses
 * must implement the Class-based hook; the Type-based hook has an empty default, so it sends
 * nothing unless overridden.
 */
package com.lanvivio.yixueyingxiang.app.framework.core.net;

import java.lang.reflect.Type;
import java.util.Map;

public abstract class BaseNetwork {
    /**
     * 发起请求
     *
     * @param requestModel RequsetModel网络请求模型
     */
    public void sendRequest(RequestModel requestModel) {
        // A null model, or one without a callback, produces no callback events at all, not even
        // onStart.
        if (requestModel == null) {
            return;
        }
        RequestCallback callback = requestModel.getCallback();
        if (callback == null) {
            return;
        }
        // onStart runs on the caller's thread before the hand-off, so it comes before any response
        // the subclass delivers.
        callback.onStart();
        performRequest(requestModel.getUrl(), requestModel.getHeaderMap(), requestModel.getMethod(), requestModel.getParamsMap(),
                requestModel.getClazz(), callback);
    }

    /**
     * These shorthand overloads fill the omitted headers, params and class with null; in
     * NetworkVolley a null class means the raw response text is delivered.
     */
    public void sendRequest(String url, RequestMethod method, RequestCallback<String> callback) {
        sendRequest(url, null, method, null, null, callback);
    }

    public void sendRequest(String url, RequestMethod method, Map<String, Object> paramsMap, RequestCallback<String> callback) {
        sendRequest(url, null, method, paramsMap, null, callback);
    }

    public void sendRequest(String url, RequestMethod method, Class<?> tClass, RequestCallback<?> callback) {
        sendRequest(url, null, method, null, tClass, callback);
    }

    public void sendRequest(String url, Map<String, Object> headerMap, RequestMethod method, Map<String, Object> paramsMap, Class<?> tClass, RequestCallback<?> callback) {
        if (callback == null) {
            return;
        }

        callback.onStart();
        performRequest(url, headerMap, method, paramsMap, tClass, callback);
    }

    protected abstract void performRequest(String url, Map<String, Object> headerMap, RequestMethod method, Map<String, Object> paramsMap, Class<?> tClass, RequestCallback<?> callback);


    public void sendRequest(String url, RequestMethod method, Type type, RequestCallback<?> callback) {
        sendRequest(url, method, null, type, callback);
    }


    public void sendRequest(String url, RequestMethod method, Map<String, Object> paramsMap, Type type, RequestCallback<?> callback) {
        if (callback == null) {
            return;
        }

        callback.onStart();
        performRequest(url, method, paramsMap, type, callback);
    }

    protected void performRequest(String url, RequestMethod method, Map<String, Object> paramsMap, Type type, RequestCallback<?> callback) {
    }
}
