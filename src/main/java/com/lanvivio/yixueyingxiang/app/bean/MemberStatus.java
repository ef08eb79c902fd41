/*
 * Groups a member's level progress: a threshold, a quality image count, current and next level
 * objects, and a list of rights entries. It is a mutable Serializable bean with no checks, so any
 * reference may be null and ints are 0 until set.
 */
package com.lanvivio.yixueyingxiang.app.bean;

import java.io.Serializable;
import java.util.List;

public class MemberStatus implements Serializable{
    private int threshold;
    private int quality_image_count;
    private LevelBean current;
    private LevelBean next;
    /**
     * Stored by reference. The setter keeps the caller's list and the getter hands that same list
     * out, so changes through either side show here.
     */
    private List<RightsBean> rights;

    public int getThreshold() {
        return threshold;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    public int getQuality_image_count() {
        return quality_image_count;
    }

    public void setQuality_image_count(int quality_image_count) {
        this.quality_image_count = quality_image_count;
    }

    public LevelBean getCurrent() {
        return current;
    }

    public void setCurrent(LevelBean current) {
        this.current = current;
    }

    public LevelBean getNext() {
        return next;
    }

    public void setNext(LevelBean next) {
        this.next = next;
    }

    public List<RightsBean> getRights() {
        return rights;
    }

    public void setRights(List<RightsBean> rights) {
        this.rights = rights;
    }

    /**
     * Nested objects and the list are rendered with their own toString; null ones print as null.
     */
    @Override
    public String toString() {
        return "MemberStatus{" +
                "threshold=" + threshold +
                ", quality_image_count=" + quality_image_count +
                ", current=" + current +
                ", next=" + next +
                ", rights=" + rights +
                '}';
    }
}
