/*
 * Lazily created singleton filter that combines a custom-logic check with an HTTP status check.
 */
package com.lanvivio.yixueyingxiang.app.framework.core.net;

/**
 * Description: 回调拦截器
 *
 */
public class ResponseFilter extends BaseFilter {

    private ResponseFilter() {
    }

    static class InstanceHolder {
        private static final ResponseFilter INSTANCE = new ResponseFilter();
    }

    public static ResponseFilter getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    protected boolean filter() {
        // Both checks get fixed arguments: filterLogic(null) is true, while filterStatusCode(0) is
        // false because 0 is below 200, so this returns false.
        return filterLogic(null) && filterStatusCode(0);
    }

    /**
     * 过滤自定义逻辑
     *
     * @param response
     * @return
     */
    protected boolean filterLogic(Object response) {
        boolean canConsume = true;
        //check custom result logic, expand to implements
        return canConsume;
    }

    /**
     * 过滤服务端逻辑 服务端返回状态码错误则拦截
     *
     * @param code http的code
     * @return
     */
    protected boolean filterStatusCode(int code) {
        // Only codes 200 to 299 stay consumable; for example 204 gives true, while 0, 302, 404 and
        // 503 each give false.
        boolean canConsume = true;
        if (code < 500) {
            if (code < 400) {
                if (code < 300) {
                    if (code < 200) {
                        canConsume = false;
                    }
                } else {
                    canConsume = false;
                }
            } else {
                canConsume = false;
            }
        } else {
            canConsume = false;
        }
        return canConsume;
    }
}
