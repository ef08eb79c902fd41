/*
 * Describes one video with text fields, counters, flags, a related-video list and optional charge
 * details, all exposed through getters and setters. related holds further VideoBean objects, so
 * serialization and toString both recurse through that list. copy overwrites twenty fields from
 * another instance in place and leaves iframe_player, related, cover and charge_info unchanged.
 * That lets an existing object, and every reference to it, take in newer values.
 */
package com.lanvivio.yixueyingxiang.app.bean;

import java.io.Serializable;
import java.util.List;

public class VideoBean implements Serializable {
    /**
     * A fixed version keeps serialized streams readable after fields are added or removed; nested
     * related entries share this class and version.
     */
    private static final long serialVersionUID = 1L;

    /**
     * id is the only numeric field; every other value, including length and created_at, is kept as
     * a String.
     */
    private int id;
    private String expert;
    private String title;

    private String url;
    private String detail;
    private String description;
    private String avatar;
    private String meeting;
    private String hospital;
    private String subject;
    private String length;
    private String department;
    private String thumb;
    /**
     * The four counters are Strings, so arithmetic needs parsing first, and the caller must handle
     * a null or non-numeric value. Example: turning "12" into "13" takes Integer.parseInt, adding
     * 1, then String.valueOf.
     */
    private String play_count;
    private String favorite_count;
    private String comment_count;
    private String share_count;
    /**
     * favorited, iframe_player and charge all default to false.
     */
    private boolean favorited;
    private boolean iframe_player;
    private String created_at;

    /**
     * Each nested VideoBean may carry its own related list, so depth follows the data, and
     * serializing or printing this bean walks every level.
     */
    private List<VideoBean> related;
    private String cover;

    private boolean charge;
    /**
     * To serialize this bean, ChargeInfoBean must also be Serializable; copy does not carry this
     * field across.
     */
    private ChargeInfoBean charge_info;

    public ChargeInfoBean getCharge_info() {
        return charge_info;
    }

    public void setCharge_info(ChargeInfoBean charge_info) {
        this.charge_info = charge_info;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }


    public boolean isIframe_player() {
        return iframe_player;
    }

    public void setIframe_player(boolean iframe_player) {
        this.iframe_player = iframe_player;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getLength() {
        return length;
    }

    public void setLength(String length) {
        this.length = length;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getExpert() {
        return expert;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getDetail() {
        return detail;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getMeeting() {
        return meeting;
    }

    public String getHospital() {
        return hospital;
    }

    public int getId() {
        return id;
    }

    public String getSubject() {
        return subject;
    }

    public void setExpert(String expert) {
        this.expert = expert;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setMeeting(String meeting) {
        this.meeting = meeting;
    }

    public void setHospital(String hospital) {
        this.hospital = hospital;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getPlay_count() {
        return play_count;
    }

    public void setPlay_count(String play_count) {
        this.play_count = play_count;
    }

    public String getFavorite_count() {
        return favorite_count;
    }

    public void setFavorite_count(String favorite_count) {
        this.favorite_count = favorite_count;
    }

    public String getComment_count() {
        return comment_count;
    }

    public void setComment_count(String comment_count) {
        this.comment_count = comment_count;
    }

    public String getShare_count() {
        return share_count;
    }

    public void setShare_count(String share_count) {
        this.share_count = share_count;
    }

    public boolean isFavorited() {
        return favorited;
    }

    public void setFavorited(boolean favorited) {
        this.favorited = favorited;
    }

    /**
     * Returns the stored list itself, so a caller's changes to it are seen through this bean.
     */
    public List<VideoBean> getRelated() {
        return related;
    }

    public void setRelated(List<VideoBean> related) {
        this.related = related;
    }

    public boolean isCharge() {
        return charge;
    }

    public void setCharge(boolean charge) {
        this.charge = charge;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Overwrites this bean's fields with the argument's values one by one; a null argument throws
     * NullPointerException at video.getId(). iframe_player, related, cover and charge_info are
     * untouched, so afterward this bean can pair new text and counters with its old cover, related
     * list and charge details.
     */
    public void copy(VideoBean video) {
        id = video.getId();
        expert = video.getExpert();
        title = video.getTitle();
        url = video.getUrl();
        detail = video.getDetail();
        description = video.getDescription();
        avatar = video.getAvatar();
        meeting = video.getMeeting();
        hospital = video.getHospital();
        subject = video.getSubject();
        length = video.getLength();
        department = video.getDepartment();
        thumb = video.getThumb();
        play_count = video.getPlay_count();
        favorite_count = video.getFavorite_count();
        comment_count = video.getComment_count();
        share_count = video.getShare_count();
        favorited = video.isFavorited();
        created_at = video.getCreated_at();
        charge = video.isCharge();
    }

    @Override
    public String toString() {
        // Includes related and charge_info, so a video with many related entries produces a long
        // string, with each entry printed through its own toString.
        return "VideoBean{" +
                "id=" + id +
                ", expert='" + expert + '\'' +
                ", title='" + title + '\'' +
                ", url='" + url + '\'' +
                ", detail='" + detail + '\'' +
                ", description='" + description + '\'' +
                ", avatar='" + avatar + '\'' +
                ", meeting='" + meeting + '\'' +
                ", hospital='" + hospital + '\'' +
                ", subject='" + subject + '\'' +
                ", length='" + length + '\'' +
                ", department='" + department + '\'' +
                ", thumb='" + thumb + '\'' +
                ", play_count='" + play_count + '\'' +
                ", favorite_count='" + favorite_count + '\'' +
                ", comment_count='" + comment_count + '\'' +
                ", share_count='" + share_count + '\'' +
                ", favorited=" + favorited +
                ", iframe_player=" + iframe_player +
                ", created_at='" + created_at + '\'' +
                ", related=" + related +
                ", cover='" + cover + '\'' +
                ", charge=" + charge +
                ", charge_info=" + charge_info +
                '}';
    }
}
