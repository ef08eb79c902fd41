/*
 * Base for request callbacks that keeps a tag and a cancel flag. Each response or error goes to
 * onSuccess or onFailure only when not canceled and filter() returns true, and onFinish is called
 * in every case.
 */
package com.lanvivio.yixueyingxiang.app.framework.core.net;

/**
 * Description : 请求处理公共类
 *
 */
public abstract class RequestCallback<T> implements BaseCallback<T> {
    private boolean mCanceled = false;
    private Object mTag;

    /**
     * Returns this so the tag can be set inline; NetworkVolley uses it as the Volley request tag
     * and log prefix.
     */
    public RequestCallback<?> setTag(Object tag) {
        this.mTag = tag;
        return this;
    }

    public Object getTag() {
        return mTag;
    }

    @Override
    public void onStart() {
    }

    public abstract void onSuccess(T t);

    @Override
    public void onResponse(Object response) {
        if (!mCanceled) {
            if (filter()) {
                // The cast is unchecked, so a value of the wrong type is not caught here but only
                // when it reaches the subclass's onSuccess.
                onSuccess((T) response);
            }
        }
        onFinish();
    }

    public abstract void onFailure(String errorInfo);

    @Override
    public void onErrorResponse(String errorInfo) {
        if (!mCanceled) {
            if (filter()) {
                onFailure(String.valueOf(errorInfo));
            }
        }
        onFinish();
    }

    @Override
    public void onFinish() {
    }

    /**
     * Only suppresses onSuccess and onFailure; onFinish still runs and the request itself is not
     * stopped.
     */
    public void cancel() {
        mCanceled = true;
    }

    public boolean isCanceled() {
        return mCanceled;
    }

    @Override
    public void parseHeaders(NetworkHeader header) {

    }

    @Override
    public void parseStatusCode(int code) {

    }

    /**
     * 获得自定义过滤条件，根据自定义过滤规则来判断是否消费掉网络回调，消费返回true，否则返回false
     *
     * @return
     */
    @Override
    public boolean filter() {
        boolean canConsume = true;

        return canConsume;
    }
}
