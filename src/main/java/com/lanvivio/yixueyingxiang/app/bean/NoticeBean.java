/*
 * Carries one notice item's fields as plain strings and ints, with getters and setters and no
 * other logic. Several fields that read like flags or types, such as is_new, is_set and
 * display_type, are stored as String, so callers compare text rather than numbers or booleans.
 * Unlike MessageBean, avatar here is a plain String with separate avatar_height and avatar_width
 * ints, and the class is not Serializable.
 */
package com.lanvivio.yixueyingxiang.app.bean;

public class NoticeBean {

    /**
     * notice_type is stored and exposed but toString does not print it.
     */
    private String notice_type;
    private int author_id;
    /**
     * author and content start as empty strings, so their getters return an empty string until a
     * setter stores null; every other String field starts null and every int starts at 0.
     */
    private String author = "";
    private String img_url;
    private String content = "";
    private String is_new;
    private String image_id;
    /**
     * A String here, whereas MessageBean keeps display_type as an int used for item types, so its
     * value must be parsed before any such use.
     */
    private String display_type;
    private String is_set;
    private String create_time;
    private String avatar;
    /**
     * avatar_height and avatar_width stay 0 when never set.
     */
    private int avatar_height;
    private int avatar_width;
    /**
     * img_author, img_author_id and img_content form a group of their own, stored independently of
     * author and author_id.
     */
    private String img_author;
    private int img_author_id;
    private String img_content;

    public String getNotice_type() {
        return notice_type;
    }

    public void setNotice_type(String notice_type) {
        this.notice_type = notice_type;
    }

    public int getAuthor_id() {
        return author_id;
    }

    public void setAuthor_id(int author_id) {
        this.author_id = author_id;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getIs_new() {
        return is_new;
    }

    public void setIs_new(String is_new) {
        this.is_new = is_new;
    }

    public String getImage_id() {
        return image_id;
    }

    public void setImage_id(String image_id) {
        this.image_id = image_id;
    }

    public String getDisplay_type() {
        return display_type;
    }

    public void setDisplay_type(String display_type) {
        this.display_type = display_type;
    }

    public String getIs_set() {
        return is_set;
    }

    public void setIs_set(String is_set) {
        this.is_set = is_set;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getAvatar_height() {
        return avatar_height;
    }

    public void setAvatar_height(int avatar_height) {
        this.avatar_height = avatar_height;
    }

    public int getAvatar_width() {
        return avatar_width;
    }

    public void setAvatar_width(int avatar_width) {
        this.avatar_width = avatar_width;
    }

    public String getImg_author() {
        return img_author;
    }

    public void setImg_author(String img_author) {
        this.img_author = img_author;
    }

    public int getImg_author_id() {
        return img_author_id;
    }

    public void setImg_author_id(int img_author_id) {
        this.img_author_id = img_author_id;
    }

    public String getImg_content() {
        return img_content;
    }

    public void setImg_content(String img_content) {
        this.img_content = img_content;
    }

    @Override
    public String toString() {
        // The label reads NoticeCountBean rather than this class's name, so log lines for this
        // type start with that text; notice_type is omitted.
        return "NoticeCountBean{" +
                "author_id=" + author_id +
                ", author='" + author + '\'' +
                ", content='" + content + '\'' +
                ", img_url='" + img_url + '\'' +
                ", is_new='" + is_new + '\'' +
                ", image_id='" + image_id + '\'' +
                ", display_type='" + display_type + '\'' +
                ", is_set='" + is_set + '\'' +
                ", create_time='" + create_time + '\'' +
                ", avatar='" + avatar + '\'' +
                ", avatar_height=" + avatar_height +
                ", avatar_width=" + avatar_width +
                ", img_author='" + img_author + '\'' +
                ", img_author_id=" + img_author_id +
                ", img_content='" + img_content + '\'' +
                '}';
    }
}
