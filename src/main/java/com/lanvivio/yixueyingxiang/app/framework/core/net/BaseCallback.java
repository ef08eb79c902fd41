/*
 * Callback contract for one request: start, a response or an error, finish, plus hooks for
 * headers, status code and a consume filter.
 */
package com.lanvivio.yixueyingxiang.app.framework.core.net;

/**
 * Description: 网络处理基类
 *
 */

public interface BaseCallback<T> {
    void onStart();

    void onResponse(Object response);

    void onErrorResponse(String errorInfo);

    void onFinish();

    void parseHeaders(NetworkHeader header);

    void parseStatusCode(int code);

    boolean filter();
}
