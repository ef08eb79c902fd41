/*
 * One popular search term, exposed read-only through getTerm; toString shows the term in quotes.
 */
package com.lanvivio.yixueyingxiang.app.bean.rest;

import java.io.Serializable;

/**
 * One popular search term.
 */
public class HotSearchBean implements Serializable {
    private String term;

    public String getTerm() {
        return term;
    }

    @Override
    public String toString() {
        return "HotSearchBean{" +
                "term='" + term + '\'' +
                '}';
    }
}
