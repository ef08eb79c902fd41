/*
 * Empty public class with no fields or methods.
 */
package com.lanvivio.yixueyingxiang.app.framework.core.net;

public class RequestCreator {
}
