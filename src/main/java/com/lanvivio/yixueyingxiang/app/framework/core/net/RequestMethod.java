package com.lanvivio.yixueyingxiang.app.framework.core.net;

/**
 * Description: 请求途径
 *
 */
public enum RequestMethod {
    /**
     * Tags similarly to {@link #GET}, however that previous behaviour
     * is being deprecated and {@link #GET} should always be used instead
     */
    DEPRECATED_GET_OR_POST,
    GET,
    POST,
    PUT,
    DELETE,
    /**
     * Maps to no Volley method in NetworkVolley, which sends it as DEPRECATED_GET_OR_POST.
     */
    HEAD,
    OPTIONS,
    TRACE,
}
