package com.lanvivio.yixueyingxiang.app.bean.rest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A page of a REST list: results holds the items and next the URL of the following page (null on
 * the last page). Some lists send their items under data instead of results.
 */
public class RestListBean<T> implements Serializable {
    /**
     * URL of the next page, null on the last page; null means stop loading more.
     */
    private String next;
    private List<T> results;
    /**
     * Alternate key some lists use; read whichever of results and data is non-null.
     */
    private ArrayList<T> data;

    public String getNext() {
        return next;
    }

    public List<T> getResults() {
        return results;
    }

    public ArrayList<T> getData() {
        return data;
    }

    @Override
    public String toString() {
        return "RestListBean{" +
                "next='" + next + '\'' +
                ", results=" + results +
                ", data=" + data +
                '}';
    }
}
