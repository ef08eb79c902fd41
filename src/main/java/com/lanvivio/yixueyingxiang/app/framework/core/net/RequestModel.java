/*
 * Mutable bundle of URL, headers, method, params, target class and callback that
 * BaseNetwork.sendRequest(RequestModel) unpacks into one performRequest call. Tag and cancel state
 * are mirrored onto the callback. Values are read at send time, so setters used afterwards do not
 * change a queued request.
 */
package com.lanvivio.yixueyingxiang.app.framework.core.net;

import java.util.HashMap;
import java.util.Map;

/**
 * Description:  网络请求Model
 *
 */
public class RequestModel {

    private String mUrl;
    private Map<String, Object> mParamsMap;
    /**
     * Every constructor chains to the full one and overwrites this with the given map, so the
     * header map is null whenever an overload without headers is used.
     */
    private Map<String, Object> mHeaderMap = new HashMap<>();
    private RequestCallback<?> mCallback;
    private Class<?> mClazz;
    private RequestMethod mMethod;
    private Object mTag;
    private boolean mCancel;

    public RequestModel(String mUrl, Map<String, Object> mHeaderMap, RequestMethod mMethod, Map<String, Object> mParamsMap, Class<?> mClazz, RequestCallback<?> mCallback) {
        this.mUrl = mUrl;
        this.mMethod = mMethod;
        this.mHeaderMap = mHeaderMap;
        this.mParamsMap = mParamsMap;
        this.mCallback = mCallback;
        this.mClazz = mClazz;
    }

    /**
     * These overloads pass null for whatever they omit.
     */
    public RequestModel(String url, RequestMethod method, RequestCallback<?> requestCallback) {
        this(url, null, method, null, null, requestCallback);
    }

    public RequestModel(String url, Map<String, Object> headerMap, RequestMethod method, Class<?> mClazz, RequestCallback<?> requestCallback) {
        this(url, headerMap, method, null, mClazz, requestCallback);
    }

    public RequestModel(String url, RequestMethod method, Map<String, Object> paramsMap, RequestCallback<?> requestCallback) {
        this(url, null, method, paramsMap, null, requestCallback);
    }

    public RequestModel(String url, RequestMethod method, Class<?> mClazz, RequestCallback<?> requestCallback) {
        this(url, null, method, null, mClazz, requestCallback);
    }

    /**
     * The callback's tag wins: whenever a callback is present it overwrites the stored tag, so a
     * tag set directly on the callback shows up here.
     */
    public Object getTag() {
        if (mCallback != null) {
            mTag = mCallback.getTag();
        }
        return mTag;
    }

    /**
     * Stores the tag and copies it onto the callback, which is where NetworkVolley reads it.
     */
    public void setTag(Object tag) {
        this.mTag = tag;
        if (mCallback != null) {
            mCallback.setTag(mTag);
        }
    }

    /**
     * Calling this on a canceled model also makes sure its callback is canceled.
     */
    public boolean isCanceled() {
        if (mCancel && mCallback != null) {
            mCallback.cancel();
        }
        return mCancel;
    }

    /**
     * Sets the flag and cancels the callback, which suppresses only its success and failure hooks.
     */
    public void cancel() {
        mCancel = true;
        if (mCallback != null) {
            mCallback.cancel();
        }
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public Map<String, Object> getParamsMap() {
        return mParamsMap;
    }

    public void setParamsMap(Map<String, Object> paramsMap) {
        this.mParamsMap = paramsMap;
    }

    public Map<String, Object> getHeaderMap() {
        return mHeaderMap;
    }

    public void setHeaderMap(Map<String, Object> mHeaderMap) {
        this.mHeaderMap = mHeaderMap;
    }

    public RequestCallback<?> getCallback() {
        return mCallback;
    }

    /**
     * A replacement callback keeps its own tag and cancel flag; getTag then returns its tag, and
     * isCanceled cancels it if the model was canceled.
     */
    public void setCallback(RequestCallback<?> callback) {
        this.mCallback = callback;
    }

    public Class<?> getClazz() {
        return mClazz;
    }

    public void setClazz(Class<?> clazz) {
        this.mClazz = clazz;
    }

    public RequestMethod getMethod() {
        return mMethod;
    }

    public void setMethod(RequestMethod method) {
        this.mMethod = method;
    }
}
