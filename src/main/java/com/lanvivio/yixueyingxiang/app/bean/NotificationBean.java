/*
 * Holds five String identifiers and a url, with getters and setters and no logic; every field
 * starts null until set.
 */
package com.lanvivio.yixueyingxiang.app.bean;

public class NotificationBean {

    /**
     * Identifiers are kept as Strings, so no number parsing or range checks happen in this class.
     */
    private String slide_id;
    private String image_id;
    private String url;
    private String systemnotice_id;
    private String comment_id;
    private String vote_id;

    public String getSlide_id() {
        return slide_id;
    }

    public void setSlide_id(String slide_id) {
        this.slide_id = slide_id;
    }

    public String getComment_id() {
        return comment_id;
    }

    public void setComment_id(String comment_id) {
        this.comment_id = comment_id;
    }

    public String getVote_id() {
        return vote_id;
    }

    public void setVote_id(String vote_id) {
        this.vote_id = vote_id;
    }

    public String getImage_id() {
        return image_id;
    }

    public void setImage_id(String image_id) {
        this.image_id = image_id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSystemnotice_id() {
        return systemnotice_id;
    }

    public void setSystemnotice_id(String systemnotice_id) {
        this.systemnotice_id = systemnotice_id;
    }

    @Override
    public String toString() {
        // slide_id and comment_id are not printed, so log output never shows them.
        return "NotificationBean{" +
                "image_id='" + image_id + '\'' +
                ", url='" + url + '\'' +
                ", systemnotice_id='" + systemnotice_id + '\'' +
                ", vote_id='" + vote_id + '\'' +
                '}';
    }
}
