/*
 * Fixed at construction: a key, a token and the bytes to upload, readable through getters and with
 * no setters.
 */
package com.lanvivio.yixueyingxiang.app.bean;

import java.io.Serializable;

public class UploadBean implements Serializable {
    private String key;
    private String token;
    private byte[] byteStream;

    public UploadBean(String key, String token, byte[] byteStream) {
        this.key = key;
        this.token = token;
        this.byteStream = byteStream;
    }

    public String getKey() {
        return key;
    }

    public String getToken() {
        return token;
    }

    /**
     * Returns the array itself, so a caller's writes change this bean's bytes.
     */
    public byte[] getByteStream() {
        return byteStream;
    }

}
