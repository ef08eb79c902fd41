package com.lanvivio.yixueyingxiang.app.framework.utils;

import java.util.Collection;

/**
 * 集合工具类
 */
public class CollectionsUtil {

    /**
     * A null collection counts as empty.
     */
    public static boolean isEmpty(Collection<?> collection) {
        // The null test comes first so isEmpty() is never called on null.
        return collection == null || collection.isEmpty();
    }
}
