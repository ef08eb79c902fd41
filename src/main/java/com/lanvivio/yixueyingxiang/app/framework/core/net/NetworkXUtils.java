/*
 * BaseNetwork subclass with an empty Class-based performRequest, so sending through it only
 * triggers onStart.
 */
package com.lanvivio.yixueyingxiang.app.framework.core.net;

import java.util.Map;

public class NetworkXUtils extends BaseNetwork {
    @Override
    protected void performRequest(String url, Map<String, Object> headerMap, RequestMethod method, Map<String, Object> paramsMap, Class<?> tClass, RequestCallback<?> callback) {
    }

}
