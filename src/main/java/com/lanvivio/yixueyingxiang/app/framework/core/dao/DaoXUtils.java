/*
 * Declares an empty class with no fields or methods.
 */
package com.lanvivio.yixueyingxiang.app.framework.core.dao;

public class DaoXUtils {
}
