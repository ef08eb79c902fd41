/*
 * Empty class with no fields, no methods and no declared superclass.
 */
package com.lanvivio.yixueyingxiang.app.bean.response;

public class ReceiveResp {
}
