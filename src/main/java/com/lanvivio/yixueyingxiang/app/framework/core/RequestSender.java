/*
 * Static shortcuts that forward each kind of request to the NetworkVolley singleton. The string
 * calls take a callback typed to String. The object calls also pass a Class or Type describing the
 * expected result. The GET overloads without a map pass null to the ones that take a map, and
 * those rewrite the url only when the map has entries.
 */
package com.lanvivio.yixueyingxiang.app.framework.core;

import com.lanvivio.yixueyingxiang.app.framework.core.net.NetworkVolley;
import com.lanvivio.yixueyingxiang.app.framework.core.net.RequestCallback;
import com.lanvivio.yixueyingxiang.app.framework.core.net.RequestMethod;
import com.lanvivio.yixueyingxiang.app.framework.core.net.RequestModel;
import com.lanvivio.yixueyingxiang.app.framework.core.net.RestUrlBuilder;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * Description: 发送网络请求的统一入口，请求都交给NetworkVolley
 * <p>
 * A GET sends no body, so GET parameters are added to the url as a query string; POST parameters
 * go in the form body.
 */
public class RequestSender {
    /**
     * 是否使用Volley的响应缓存，NetworkVolley对每个请求读取
     */
    public static boolean shouldCache = false;

    /**
     * Takes a request the caller has already assembled in a RequestModel.
     */
    public static void sendRequest(RequestModel requestModel) {
        NetworkVolley.getInstance().sendRequest(requestModel);
    }

    /**
     * Sends the url unchanged, so any query must already be part of it.
     */
    public static void stringGetRequest(String url, RequestCallback<String> requestCallback) {
        NetworkVolley.getInstance().sendRequest(url, RequestMethod.GET, requestCallback);
    }

    public static void stringPostRequest(String url, Map<String, Object> paramsMap, RequestCallback<String> requestCallback) {
        NetworkVolley.getInstance().sendRequest(url, RequestMethod.POST, paramsMap, requestCallback);
    }

    public static void objectGetRequest(String url, Class<?> clazz, RequestCallback<?> requestCallback) {
        objectGetRequest(url, null, clazz, requestCallback);
    }

    public static void objectGetRequest(String url, Map<String, Object> paramsMap, Class<?> clazz, RequestCallback<?> requestCallback) {
        NetworkVolley.getInstance().sendRequest(withParams(url, paramsMap), null, RequestMethod.GET, null, clazz, requestCallback);
    }

    /**
     * The Type overloads accept generic types such as a List of a bean, which a Class cannot
     * express.
     */
    public static void objectGetRequest(String url, Type type, RequestCallback<?> requestCallback) {
        objectGetRequest(url, null, type, requestCallback);
    }

    public static void objectGetRequest(String url, Map<String, Object> paramsMap, Type type, RequestCallback<?> requestCallback) {
        NetworkVolley.getInstance().sendRequest(withParams(url, paramsMap), RequestMethod.GET, null, type, requestCallback);
    }

    /**
     * Takes maps of String values as well; NetworkVolley only reads the map and sends its String
     * values.
     */
    @SuppressWarnings("unchecked")
    public static void objectPostRequest(String url, Map<String, ?> paramsMap, Class<?> clazz, RequestCallback<?> requestCallback) {
        NetworkVolley.getInstance().sendRequest(url, null, RequestMethod.POST, (Map<String, Object>) paramsMap, clazz, requestCallback);
    }

    /**
     * DELETE and PUT send only the url, with no parameters.
     */
    public static void objectDeleteRequest(String url, Class<?> clazz, RequestCallback<?> requestCallback) {
        NetworkVolley.getInstance().sendRequest(url, RequestMethod.DELETE, clazz, requestCallback);
    }

    public static void objectPutRequest(String url, Class<?> clazz, RequestCallback<?> requestCallback) {
        NetworkVolley.getInstance().sendRequest(url, RequestMethod.PUT, clazz, requestCallback);
    }

    private static String withParams(String url, Map<String, Object> paramsMap) {
        // A null or empty map skips RestUrlBuilder and returns the url as given; for example,
        // "/list" with an empty map stays "/list".
        return paramsMap == null || paramsMap.isEmpty() ? url : RestUrlBuilder.params(url, paramsMap);
    }
}
