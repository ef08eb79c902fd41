/*
 * Serializable holder for one post shown in a list. It carries the author id, the author's gender,
 * hospital, job title, department and certification status, the image URLs with pixel width and
 * height, an ImageBean set, an avatar, and favourite and comment counts. Several fields start with
 * values given in their declarations, and the constructor sets intro_cn to an empty string. No
 * method derives one field from another; each accessor only stores or returns its own field.
 */
package com.lanvivio.yixueyingxiang.app.bean.rest;

import com.lanvivio.yixueyingxiang.app.bean.AvatarBean;
import com.lanvivio.yixueyingxiang.app.bean.ImageBean;

import java.io.Serializable;
import java.util.ArrayList;

public class PostsBean implements Serializable {
    /**
     * A primitive that defaults to false; its getter follows the isEnabled naming used for
     * booleans.
     */
    private boolean enabled;
    /**
     * Kept as text exactly as set; nothing here parses it.
     */
    private String create_time;
    private int author_id;
    private String img_url;
    private String img_small_url;
    private int fav_count;
    private int fav_status;
    private int comment_count;
    /**
     * Both dimensions start at 0 until set. No check ties them to the image behind img_url.
     */
    private int img_width;
    private int img_height;
    private String intro_cn;
    /**
     * The setter keeps the caller's list object itself, so later changes to that list show through
     * getImg_url_set.
     */
    private ArrayList<ImageBean> img_url_set;
    private AvatarBean avatar;
    private String gender;
    private String hospital;
    private String job_title;
    private String department;
    private String cert_status;
    private String serial;
    /**
     * Boxed and initialised to false. setFlag(null) would store null, so getFlag can then return
     * null rather than false.
     */
    private Boolean flag = false;//收藏列表 表示是否有编辑属性
    /**
     * Starts at 0 like currentPosition; nothing in this class relates the two values.
     */
    private int cachePosition = 0;
    private int currentPosition = 0;//当前缓存部分在列表中的位置
    /**
     * A boxed Boolean that starts true, so getCache returns true until it is changed.
     */
    private Boolean cache = true;
    /**
     * Stored as a String, not a number, and starts as "0" until setDisplay_type replaces it.
     */
    private String display_type = "0";
    private String category;

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    /**
     * Gives intro_cn a non-null starting value, so a newly built post returns an empty string from
     * getIntro_cn. setIntro_cn can still store null.
     */
    public PostsBean() {
        intro_cn = "";
    }

    public String getIntro_cn() {
        return intro_cn;
    }

    public void setIntro_cn(String intro_cn) {
        this.intro_cn = intro_cn;
    }

    public int getImg_width() {
        return img_width;
    }

    public void setImg_width(int img_width) {
        this.img_width = img_width;
    }

    public String getImg_small_url() {
        return img_small_url;
    }

    public void setImg_small_url(String img_small_url) {
        this.img_small_url = img_small_url;
    }

    public int getFav_status() {
        return fav_status;
    }

    public void setFav_status(int fav_status) {
        this.fav_status = fav_status;
    }

    public int getComment_count() {
        return comment_count;
    }

    public void setComment_count(int comment_count) {
        this.comment_count = comment_count;
    }

    public String getDisplay_type() {
        return display_type;
    }

    public void setDisplay_type(String display_type) {
        this.display_type = display_type;
    }

    public int getImg_height() {
        return img_height;
    }

    public void setImg_height(int img_height) {
        this.img_height = img_height;
    }

    public int getAuthor_id() {
        return author_id;
    }

    public void setAuthor_id(int author_id) {
        this.author_id = author_id;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public int getFav_count() {
        return fav_count;
    }

    public void setFav_count(int fav_count) {
        this.fav_count = fav_count;
    }

    public ArrayList<ImageBean> getImg_url_set() {
        return img_url_set;
    }

    public void setImg_url_set(ArrayList<ImageBean> img_url_set) {
        this.img_url_set = img_url_set;
    }

    public AvatarBean getAvatar() {
        return avatar;
    }

    public void setAvatar(AvatarBean avatar) {
        this.avatar = avatar;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getHospital() {
        return hospital;
    }

    public void setHospital(String hospital) {
        this.hospital = hospital;
    }

    public String getJob_title() {
        return job_title;
    }

    public void setJob_title(String job_title) {
        this.job_title = job_title;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getCert_status() {
        return cert_status;
    }

    public void setCert_status(String cert_status) {
        this.cert_status = cert_status;
    }

    public Boolean getFlag() {
        return flag;
    }

    public void setFlag(Boolean flag) {
        this.flag = flag;
    }

    public int getCachePosition() {
        return cachePosition;
    }

    public void setCachePosition(int cachePosition) {
        this.cachePosition = cachePosition;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public Boolean getCache() {
        return cache;
    }

    public void setCache(Boolean cache) {
        this.cache = cache;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
