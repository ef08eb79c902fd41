/*
 * Serializable record of one comment: its id, up-vote count, creation time, the posting UserBean,
 * the my_vote marker and the comment text. Each field has a setter and getter, and toString
 * renders all of them.
 */
package com.lanvivio.yixueyingxiang.app.bean.rest;

import java.io.Serializable;

public class CommentBean implements Serializable {

    private int id;
    private int up_count;
    /**
     * Kept as the raw text that was set; nothing here parses it into a date.
     */
    private String created_at;
    private UserBean user;
    private String my_vote;
    private String comment;

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setUp_count(int up_count) {
        this.up_count = up_count;
    }

    public void setUser(UserBean user) {
        this.user = user;
    }

    public void setMy_vote(String my_vote) {
        this.my_vote = my_vote;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public int getId() {
        return id;
    }

    public int getUp_count() {
        return up_count;
    }

    public UserBean getUser() {
        return user;
    }

    public String getMy_vote() {
        return my_vote;
    }

    public String getComment() {
        return comment;
    }

    /**
     * Prints every field and quotes the three string fields. A null string still appears inside
     * its quotes, as created_at='null'. The user is printed through UserBean's own toString.
     */
    @Override
    public String toString() {
        return "CommentBean{" +
                "id=" + id +
                ", up_count=" + up_count +
                ", created_at='" + created_at + '\'' +
                ", user=" + user +
                ", my_vote='" + my_vote + '\'' +
                ", comment='" + comment + '\'' +
                '}';
    }
}
