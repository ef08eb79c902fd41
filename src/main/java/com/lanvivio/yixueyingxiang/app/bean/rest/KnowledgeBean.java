/*
 * Holds one paragraph of a disease's encyclopedia text. There is no setter, so content changes
 * only through whatever fills the field.
 */
package com.lanvivio.yixueyingxiang.app.bean.rest;

import java.io.Serializable;

/**
 * One paragraph of a disease's encyclopedia entry.
 */
public class KnowledgeBean implements Serializable {
    private String content;

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "KnowledgeBean{" +
                "content='" + content + '\'' +
                '}';
    }
}
