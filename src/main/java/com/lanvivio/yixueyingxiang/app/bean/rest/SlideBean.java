/*
 * Describes one courseware with its pages, author, categories and related coursewares, and lets a
 * shared instance be refreshed in place. Only id and favorited have setters. copy replaces every
 * field at once from a newer bean, so a screen holding this object sees the update without
 * swapping references. Lists and nested beans are kept by reference, not duplicated.
 */
package com.lanvivio.yixueyingxiang.app.bean.rest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A courseware (slide set). favorited is the id of the user's favourite record, 0 when it is not
 * a favourite; the detail screen sets -1 while that is not yet known.
 */
public class SlideBean implements Serializable {
    private int id;
    private String title;
    private String detail;
    private String cover;
    private int width;
    private int height;
    private int view_count;
    /**
     * setFavorited stores any value with no check, so callers must keep to the meaning of 0 for
     * not a favourite, -1 for unknown and any other value for a record id.
     */
    private int favorited;
    private ArrayList<String> pages;
    private ExpertBean author;
    private List<Category> categories;
    /**
     * Related coursewares are SlideBeans too, so one bean can hold a tree, and toString prints the
     * nested beans recursively.
     */
    private List<SlideBean> related;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public String getDetail() {
        return detail;
    }

    public String getCover() {
        return cover;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getView_count() {
        return view_count;
    }

    public int getFavorited() {
        return favorited;
    }

    public void setFavorited(int favorited) {
        this.favorited = favorited;
    }

    public ArrayList<String> getPages() {
        return pages;
    }

    public ExpertBean getAuthor() {
        return author;
    }

    public List<Category> getCategories() {
        return categories;
    }

    public List<SlideBean> getRelated() {
        return related;
    }

    /**
     * Overwrites every field from the given bean, so holders of this object see the new values;
     * the lists and the author are shared, not duplicated.
     */
    public void copy(SlideBean slideBean) {
        // Copying from itself would only reassign each field to its own value, so returning early
        // skips that work. A null argument throws NullPointerException at the first getter.
        if (slideBean == this) {
            return;
        }
        id = slideBean.getId();
        title = slideBean.getTitle();
        detail = slideBean.getDetail();
        cover = slideBean.getCover();
        width = slideBean.getWidth();
        height = slideBean.getHeight();
        view_count = slideBean.getView_count();
        // favorited is overwritten too, so a newer bean's 0 or -1 replaces a value set here
        // earlier.
        favorited = slideBean.getFavorited();
        // From here on only references are taken. Editing pages, categories or related in either
        // bean afterwards shows in both.
        pages = slideBean.getPages();
        author = slideBean.getAuthor();
        categories = slideBean.getCategories();
        related = slideBean.getRelated();
    }

    @Override
    public String toString() {
        return "SlideBean{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", detail='" + detail + '\'' +
                ", cover='" + cover + '\'' +
                ", width=" + width +
                ", height=" + height +
                ", view_count=" + view_count +
                ", favorited=" + favorited +
                ", pages=" + pages +
                ", author=" + author +
                ", categories=" + categories +
                ", related=" + related +
                '}';
    }

    public static class Category implements Serializable {
        private String name;

        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            return "Category{" +
                    "name='" + name + '\'' +
                    '}';
        }
    }
}
