package com.lanvivio.yixueyingxiang.app.framework.utils;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * 链接工具类
 */
public class UrlUtil {

    /**
     * The query parameters of the url, decoded; e.g. "http://h/cb?code=a1&state=x" gives
     * {code=a1, state=x}. A name given twice keeps its first value; no query gives an empty map.
     */
    public static Map<String, String> getRequestParams(String url) {
        Map<String, String> params = new HashMap<>();
        if (url == null) {
            return params;
        }
        Uri uri = Uri.parse(url);
        // An opaque URI such as "mailto:a@b" has no query, and asking it for query names throws.
        if (uri.isOpaque()) {
            return params;
        }
        for (String name : uri.getQueryParameterNames()) {
            // getQueryParameter gives the first decoded value; a name with no value gives "".
            params.put(name, uri.getQueryParameter(name));
        }
        return params;
    }
}
