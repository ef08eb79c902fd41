/*
 * Lazily created singleton filter whose filter() always returns true, meaning nothing is filtered
 * under BaseFilter's contract.
 */
package com.lanvivio.yixueyingxiang.app.framework.core.net;

/**
 * Description: 请求拦截器
 *
 */
public class RequestFilter extends BaseFilter {

    private RequestFilter() {
    }

    static class InstanceHolder {
        private static final RequestFilter INSTANCE = new RequestFilter();
    }

    public static RequestFilter getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 执行请求是否处理拦截
     *
     * @return
     */
    @Override
    protected boolean filter() {
        return true;
    }
}
