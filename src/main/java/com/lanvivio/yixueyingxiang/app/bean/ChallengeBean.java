/*
 * Holds one challenge's summary: category, title, creation time as a string, id, participant,
 * share and favorite counts, whether the user took part or favorited it, and an image URL. It is a
 * mutable Serializable bean with a getter and setter per field and no checks, so counts may be
 * negative and strings null. copy updates an existing instance field by field instead of replacing
 * it.
 */
package com.lanvivio.yixueyingxiang.app.bean;

import java.io.Serializable;

public class ChallengeBean implements Serializable {
    private String category;
    private String title;
    private String create_time;
    /**
     * Int ID, 0 until set; nothing here enforces uniqueness.
     */
    private int id;
    private int num_participants;
    private int share_count;
    private int fav_count;
    /**
     * The boolean getters keep the is-prefix convention, so this reads as isHas_participated.
     */
    private boolean has_participated;
    private String image_url;
    private boolean favorited;

    public boolean isFavorited() {
        return favorited;
    }

    public void setFavorited(boolean favorited) {
        this.favorited = favorited;
    }

    public int getShare_count() {
        return share_count;
    }

    public void setShare_count(int share_count) {
        this.share_count = share_count;
    }

    public int getFav_count() {
        return fav_count;
    }

    public void setFav_count(int fav_count) {
        this.fav_count = fav_count;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getNum_participants() {
        return num_participants;
    }

    public void setNum_participants(int num_participants) {
        this.num_participants = num_participants;
    }

    public boolean isHas_participated() {
        return has_participated;
    }

    public void setHas_participated(boolean has_participated) {
        this.has_participated = has_participated;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    /**
     * Copies all ten fields from the argument, so code holding this instance sees the new values
     * without swapping references. Strings are shared rather than cloned, which is harmless
     * because they are immutable. A null argument throws NullPointerException. Any field added to
     * the class must also be added here, or copy will silently keep the old value.
     */
    public void copy(ChallengeBean challengeBean) {
        category = challengeBean.getCategory();
        title = challengeBean.getTitle();
        create_time = challengeBean.getCreate_time();
        id = challengeBean.getId();
        num_participants = challengeBean.getNum_participants();
        share_count = challengeBean.getShare_count();
        fav_count = challengeBean.getFav_count();
        has_participated = challengeBean.isHas_participated();
        image_url = challengeBean.getImage_url();
        favorited = challengeBean.isFavorited();
    }

    /**
     * Fields appear in declaration order; strings are quoted and null prints as null.
     */
    @Override
    public String toString() {
        return "ChallengeBean{" +
                "category='" + category + '\'' +
                ", title='" + title + '\'' +
                ", create_time='" + create_time + '\'' +
                ", id=" + id +
                ", num_participants=" + num_participants +
                ", share_count=" + share_count +
                ", fav_count=" + fav_count +
                ", has_participated=" + has_participated +
                ", image_url='" + image_url + '\'' +
                '}';
    }
}
