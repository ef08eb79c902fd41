/*
 * Builds URLs in a mutable StringBuilder. It starts from a base (Urls.ROOT by default), appends
 * path segments with next and URL-encoded query pairs with addParam or addParams, and build
 * returns the text. Each segment ends with a slash and query pairs pick ? or & from what is
 * already there, so all segments must be added before any parameters. The static params and
 * formatUrl helpers work on plain strings.
 */
package com.lanvivio.yixueyingxiang.app.framework.core.net;

import android.text.TextUtils;

import com.lanvivio.yixueyingxiang.app.framework.constants.Urls;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Description: 创建URL
 *
 */
public class RestUrlBuilder {
    private static final String ROOT = Urls.ROOT;
    /**
     * Replaced by every constructor.
     */
    private StringBuilder mBaseUrlBuilder = new StringBuilder();

    public RestUrlBuilder(String baseUrl) {
        mBaseUrlBuilder = new StringBuilder(baseUrl);
    }

    public RestUrlBuilder() {
        this(ROOT);
    }

    public RestUrlBuilder base(String baseUrl) {
        mBaseUrlBuilder = new StringBuilder(baseUrl);
        return this;
    }

    public RestUrlBuilder next(Object object) {
        if (TextUtils.isEmpty(mBaseUrlBuilder)) {
            throw new IllegalStateException("服务器地址为空");
        }
        String s = mBaseUrlBuilder.toString();
        // Example: base "root/api/" with next(5) drops the trailing slash, adds "/5", then a
        // trailing slash, giving "root/api/5/"; a null object becomes the segment "null".
        if (s.endsWith("/")) {
            mBaseUrlBuilder.deleteCharAt(s.lastIndexOf("/"));
        }
        String next = String.valueOf(object);
        if (next.startsWith("/")) {
            mBaseUrlBuilder.append(next);
        } else {
            mBaseUrlBuilder.append("/");
            mBaseUrlBuilder.append(next);
        }

        if (!mBaseUrlBuilder.toString().endsWith("/")) {
            mBaseUrlBuilder.append("/");
        }
        return this;
    }

    public RestUrlBuilder addParams(Map<String, Object> params) {
        String urlWithParamsActual = params(mBaseUrlBuilder.toString(), params);
        mBaseUrlBuilder = new StringBuilder(urlWithParamsActual);
        return this;
    }

    public RestUrlBuilder addParam(String key, Object value) {
        if (TextUtils.isEmpty(key)) {
            return this;
        }

        String s = mBaseUrlBuilder.toString();
        // Example: "root/api/5/" then addParam("q", "a b") gives "root/api/5/?q=a+b", and a
        // further addParam("page", 2) appends "&page=2". Only the value is encoded; the key goes
        // in as given.
        if (!s.contains("?")) { // 如果没有"?"
            mBaseUrlBuilder.append("?");
        } else if (!s.matches(".*\\?")) { // 有"?"但不以?结尾
            mBaseUrlBuilder.append("&");
        }
        mBaseUrlBuilder.append(key);
        mBaseUrlBuilder.append("=");
        try {
            mBaseUrlBuilder.append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Unlike addParam, the ? check looks at the untrimmed baseUrl. Example: params("root/list",
     * {a=1}) gives "root/list?a=1", with pairs in the map's iteration order. A null or empty map
     * leaves the separator, giving "root/list?".
     */
    public static String params(String baseUrl, Map<String, Object> params) {
        String s = baseUrl;
        StringBuilder builder = new StringBuilder(s.trim());
        if (!s.contains("?")) {// 如果没有"?"
            builder.append("?");
        } else if (!s.matches(".*\\?")) {// 有"?"但不以?结尾
            builder.append("&");
        }
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                String key = String.valueOf(entry.getKey());
                builder.append(key);
                builder.append("=");
                try {
                    builder.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                builder.append("&");
            }
            if (builder.toString().endsWith("&")) {
                builder.deleteCharAt(builder.length() - 1);
            }
        }
        return builder.toString();
    }

    public String build() {
        return mBaseUrlBuilder.toString();
    }

    /**
     * URL修复工具 ：确保URL以正确的格式传递请求
     *
     * @param url
     * @return
     */
    public static String formatUrl(String url) {
        // Anything not starting with "http" (which covers https) is treated as a path on ROOT:
        // "api/x" and "/api/x" both become ROOT + "/api/x".
        if (!url.startsWith("http")) {
            if (url.startsWith("/")) {
                url = ROOT + url;
            } else {
                url = ROOT + "/" + url;
            }
        }
        return url;
    }
}
