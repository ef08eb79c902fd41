/*
 * Abstract hook that inspects a RequestModel and answers with a boolean.
 */
package com.lanvivio.yixueyingxiang.app.framework.core.net;

/**
 * Description: 拦截器基类
 *
 */
public abstract class BaseInterceptor {
    public abstract boolean intercept(RequestModel request);
}
