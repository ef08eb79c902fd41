/*
 * Holds one list entry's data: post fields, image fields, author profile fields and a few
 * view-state fields, all reached through plain getters and setters. Through MultiItemEntity the
 * adapter library reads getItemType, which returns display_type, so that field picks the row
 * layout. copy merges another bean into this one in place. It keeps this object's identity, its
 * existing img_url_set elements and its avatar object, and overwrites most other fields. The class
 * is Serializable, so the nested ImageBean and AvatarBean values must be serializable too before
 * the whole object can be written.
 */
package com.lanvivio.yixueyingxiang.app.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MessageBean implements Serializable, MultiItemEntity {
    /**
     * GALLERY and SERIALIZE are item-type values; display_type starts at 0, the same value as
     * GALLERY, so a bean whose display_type is never set reports GALLERY's value from getItemType.
     */
    public static final int GALLERY = 0;
    public static final int SERIALIZE = 1;
    /**
     * A fixed serialVersionUID keeps the serialized version the same when fields are added or
     * removed, so Java serialization does not reject streams written before such changes.
     */
    private static final long serialVersionUID = 1L;
    /**
     * category and enabled have package access, so other classes in this package can read or write
     * them directly without the accessors.
     */
    ArrayList<String> category;
    int enabled;
    private int categoryVisibleStatus = 0;
    private String create_time;
    private int quality;
    private boolean categoryIsOpen = false;
    /**
     * author and title start as empty strings, so getAuthor and getTitle return an empty string
     * rather than null until a setter stores null.
     */
    private String author = "";
    private String pid;
    private String title = "";
    private String img_small_url;
    private int fav_status;
    private int comment_count;
    private int display_type = 0;
    private int author_id;
    private int fav_count;
    private String img_url;
    private int img_height;
    private int img_width;

    /**
     * Merged element by element in copy rather than replaced, so it must be non-null before copy
     * runs with a non-empty source list.
     */
    private ArrayList<ImageBean> img_url_set;

    /**
     * copy updates this avatar object in place through AvatarBean.copy, so it must be non-null
     * whenever copy is called.
     */
    private AvatarBean avatar;
    private String gender;
    private String hospital;
    private String job_title;
    private String department;
    private int cert_status;

    private String related_disease_title;
    private String related_challenge_title;
    private String related_video_title;
    private List<String> flags;

    /**
     * flag and cache are boxed Booleans that default to false and true; setFlag or setCache can
     * store null, and unboxing that null as a boolean throws NullPointerException.
     */
    private Boolean flag = false;

    private int cachePosition = 0;
    private int currentPosition = 0;

    // 是否缓存
    private Boolean cache = true;

    /**
     * items and the four string fields after it change only through their accessors; copy leaves
     * them as they are and toString does not print them.
     */
    private ArrayList<ImageBean> items;
    private String subject;
    private String chief_complaint;
    private String age;
    private String supplements;

    /**
     * Required by MultiItemEntity; the multi-type adapter calls this to choose each row's layout,
     * so changing display_type changes which layout the row is bound to.
     */
    public int getItemType() {
        return display_type;
    }

    public String getRelated_disease_title() {
        return related_disease_title;
    }

    public void setRelated_disease_title(String related_disease_title) {
        this.related_disease_title = related_disease_title;
    }

    public String getRelated_challenge_title() {
        return related_challenge_title;
    }

    public void setRelated_challenge_title(String related_challenge_title) {
        this.related_challenge_title = related_challenge_title;
    }

    public String getRelated_video_title() {
        return related_video_title;
    }

    public void setRelated_video_title(String related_video_title) {
        this.related_video_title = related_video_title;
    }

    /**
     * Returns the stored list itself, so a caller's edits show up in this bean and in any bean
     * that took the same list through copy.
     */
    public List<String> getFlags() {
        return flags;
    }

    public void setFlags(List<String> flags) {
        this.flags = flags;
    }

    public int getCategoryVisibleStatus() {
        return categoryVisibleStatus;
    }

    public void setCategoryVisibleStatus(int categoryVisibleStatus) {
        this.categoryVisibleStatus = categoryVisibleStatus;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public int getQuality() {
        return quality;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    /**
     * Returns the stored list itself; after copy, this bean and the source share one category list
     * instance.
     */
    public ArrayList<String> getCategory() {
        return category;
    }

    public void setCategory(ArrayList<String> category) {
        this.category = category;
    }

    public boolean isCategoryIsOpen() {
        return categoryIsOpen;
    }

    public void setCategoryIsOpen(boolean categoryIsOpen) {
        this.categoryIsOpen = categoryIsOpen;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    public int getEnabled() {
        return enabled;
    }

    public void setEnabled(int enabled) {
        this.enabled = enabled;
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

    public int getDisplay_type() {
        return display_type;
    }

    public void setDisplay_type(int display_type) {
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

    public int getCert_status() {
        return cert_status;
    }

    public void setCert_status(int cert_status) {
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

    public ArrayList<ImageBean> getItems() {
        return items;
    }

    public void setItems(ArrayList<ImageBean> items) {
        this.items = items;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getChief_complaint() {
        return chief_complaint;
    }

    public void setChief_complaint(String chief_complaint) {
        this.chief_complaint = chief_complaint;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getSupplements() {
        return supplements;
    }

    public void setSupplements(String supplements) {
        this.supplements = supplements;
    }

    /**
     * Merges the source into this bean in place. The guard returns early only when the argument is
     * this same object. A null argument passes the guard and throws NullPointerException at the
     * first getter. related_disease_title, related_challenge_title, related_video_title, items,
     * subject, chief_complaint, age and supplements keep their current values.
     */
    public void copy(MessageBean messageBean) {
        if (messageBean != null && messageBean == this) {
            return;
        }

        // category and flags are assigned by reference, so afterward both beans hold the same list
        // objects.
        category = messageBean.getCategory();
        categoryIsOpen = messageBean.isCategoryIsOpen();
        categoryVisibleStatus = messageBean.getCategoryVisibleStatus();
        quality = messageBean.getQuality();
        create_time = messageBean.getCreate_time();
        author = messageBean.getAuthor();
        pid = messageBean.getPid();
        title = messageBean.getTitle();
        enabled = messageBean.getEnabled();
        img_small_url = messageBean.getImg_small_url();
        fav_status = messageBean.getFav_status();
        comment_count = messageBean.getComment_count();
        display_type = messageBean.getDisplay_type();
        author_id = messageBean.getAuthor_id();
        fav_count = messageBean.getFav_count();
        img_url = messageBean.getImg_url();
        img_height = messageBean.getImg_height();
        img_width = messageBean.getImg_width();

        // Walks the source list by index. An element already present at the same index gets
        // ImageBean.copy called with the source element, and any extra source element is appended
        // as the same object. Example: with 3 local images and 2 source images, images 0 and 1 are
        // updated and image 2 stays. With 1 local image and 3 source images, image 0 is updated
        // and source images 1 and 2 are added. Local entries beyond the source size are never
        // removed.
        ArrayList<ImageBean> messageBeans = messageBean.getImg_url_set();
        for (int i = 0; i < messageBeans.size(); i++) {
            if (i < img_url_set.size()) {
                img_url_set.get(i).copy(messageBeans.get(i));
            } else {
                img_url_set.add(messageBeans.get(i));
            }
        }

        // Calls copy on the existing avatar instead of swapping the reference, so other holders of
        // this avatar see the new values; both avatars must be non-null.
        avatar.copy(messageBean.getAvatar());
        gender = messageBean.getGender();
        hospital = messageBean.getHospital();
        job_title = messageBean.getJob_title();
        department = messageBean.getDepartment();
        cert_status = messageBean.getCert_status();
        flag = messageBean.getFlag();
        cachePosition = messageBean.getCachePosition();
        currentPosition = messageBean.getCurrentPosition();
        cache = messageBean.getCache();
        flags = messageBean.getFlags();
    }

    @Override
    public String toString() {
        // Lists fields for logging; items, subject, chief_complaint, age and supplements are left
        // out, and lists and nested beans print through their own toString.
        return "MessageBean{" +
                "category=" + category +
                ", categoryIsOpen=" + categoryIsOpen +
                ", categoryVisibleStatus=" + categoryVisibleStatus +
                ", quality=" + quality +
                ", create_time='" + create_time + '\'' +
                ", author='" + author + '\'' +
                ", pid='" + pid + '\'' +
                ", title='" + title + '\'' +
                ", enabled=" + enabled +
                ", img_small_url='" + img_small_url + '\'' +
                ", fav_status=" + fav_status +
                ", comment_count=" + comment_count +
                ", display_type=" + display_type +
                ", author_id=" + author_id +
                ", fav_count=" + fav_count +
                ", img_url='" + img_url + '\'' +
                ", img_height=" + img_height +
                ", img_width=" + img_width +
                ", img_url_set=" + img_url_set +
                ", avatar=" + avatar +
                ", gender='" + gender + '\'' +
                ", hospital='" + hospital + '\'' +
                ", job_title='" + job_title + '\'' +
                ", department='" + department + '\'' +
                ", cert_status=" + cert_status +
                ", related_disease_title='" + related_disease_title + '\'' +
                ", related_challenge_title='" + related_challenge_title + '\'' +
                ", related_video_title='" + related_video_title + '\'' +
                ", flag=" + flag +
                ", cachePosition=" + cachePosition +
                ", currentPosition=" + currentPosition +
                ", cache=" + cache +
                ", flags=" + flags +
                '}';
    }

    /**
     * Static accessor for the serialization version constant, always 1.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }
}
