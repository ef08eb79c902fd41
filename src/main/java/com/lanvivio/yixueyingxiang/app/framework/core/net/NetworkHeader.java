package com.lanvivio.yixueyingxiang.app.framework.core.net;

import java.util.Map;

/**
 * Description: 网络响应头
 */
public class NetworkHeader {
    /**
     * Volley keeps the headers in a map that ignores the case of the names, and keeps one value
     * per name.
     */
    private Map<String, String> mHeaders;

    public NetworkHeader(Map<String, String> headers) {
        // The map is kept as passed, not copied, so later changes to it show through get.
        this.mHeaders = headers;
    }

    /**
     * 按名称取响应头的值，没有时返回null
     */
    public String get(String name) {
        return mHeaders.get(name);
    }
}
