/*
 * Wraps two shared Gson instances. gson reads and writes every field, while exposeGson handles
 * only fields marked with Gson's Expose annotation. Each method is a single pass-through:
 * toJsonTree and the methods with Exposed in the name use exposeGson, and the rest use gson. A
 * tree built by toJsonTree and read back by fromJsonTree therefore passes through two different
 * filters.
 */
package cn.jpush.im.android.util;

import com.google.gson.jpush.Gson;
import com.google.gson.jpush.GsonBuilder;
import com.google.gson.jpush.JsonElement;
import com.google.gson.jpush.JsonSyntaxException;
import com.google.gson.jpush.reflect.TypeToken;

import java.util.Map;

public final class JsonUtils {

    private static Gson gson = new GsonBuilder().create();

    /**
     * 用注解 excludeFieldsWithoutExposeAnnotation 修饰字段才会被 gson 生成
     */
    private static Gson exposeGson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
    /**
     * 用注解 excludeFieldsWithoutExposeAnnotation 修饰字段才会被 gson 生成
     */
    public static JsonElement toJsonTree(Object obj) {
        return exposeGson.toJsonTree(obj);
    }

    public static <T> T fromJsonTree(JsonElement jsonElement, TypeToken<T> typeToken) {
        // Uses the unfiltered gson, so fields without Expose are filled here too, unlike the
        // output of toJsonTree.
        return gson.fromJson(jsonElement, typeToken.getType());
    }

    public static <T> T fromJsonWithType(String jsonStr, TypeToken<T> typeToken) {
        return gson.fromJson(jsonStr, typeToken.getType());
    }

    public static <T> T fromJsonToClass(String jsonStr, Class<T> clazz) {
        return gson.fromJson(jsonStr, clazz);
    }

    public static Map<String, String> fromJsonToMap(String jsonStr) throws JsonSyntaxException {
        // The anonymous TypeToken subclass keeps the generic Map<String, String> type, which
        // erasure would otherwise lose.
        return gson.fromJson(jsonStr, new TypeToken<Map<String, String>>() {}.getType());
    }

    /**
     * 用注解 excludeFieldsWithoutExposeAnnotation 修饰字段才会被 gson 生成
     */
    public static <T> T fromExposedJsonTree(JsonElement jsonElement, TypeToken<T> typeToken) {
        return exposeGson.fromJson(jsonElement, typeToken.getType());
    }

    /**
     * 用注解 excludeFieldsWithoutExposeAnnotation 修饰字段才会被 gson 生成
     */
    public static <T> T fromExposedJsonWithType(String jsonStr, TypeToken<T> typeToken) {
        return exposeGson.fromJson(jsonStr, typeToken.getType());
    }

    /**
     * 用注解 excludeFieldsWithoutExposeAnnotation 修饰字段才会被 gson 生成
     */
    public static <T> T fromExposedJsonToClass(String jsonStr, Class<T> clazz) {
        return exposeGson.fromJson(jsonStr, clazz);
    }

    /**
     * 用注解 excludeFieldsWithoutExposeAnnotation 修饰字段才会被 gson 生成
     */
    public static String toExposedJson(Object object) {
        return exposeGson.toJson(object);
    }

    public static Map<String, Object> fromJsonToObjectMap(String jsonStr) throws JsonSyntaxException {
        // With Object as the value type, Gson returns JSON numbers as Double and nested objects as
        // maps.
        return gson.fromJson(jsonStr, new TypeToken<Map<String, Object>>() {}.getType());
    }

    /**
     * 原样转换
     */
    public static String toJson(Object object) {
        return gson.toJson(object);
    }
}
