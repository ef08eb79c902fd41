package com.lanvivio.yixueyingxiang.app.bean;

import com.lanvivio.yixueyingxiang.app.bean.rest.UserBean;

import java.io.Serializable;

/**
 * One comment of a video with its writer; vote is 1 when the viewer has liked it. Also the answer
 * of a (cancelled) like, which carries the new vote and up_count.
 */
public class VideoCommentBean implements Serializable {
    private int id;
    private String comment;
    private String created_at;
    private int up_count;
    /**
     * vote is 1 when the viewer liked the comment. Only vote and up_count have setters, so a like
     * answer can update the shown comment through these two alone.
     */
    private int vote;
    private UserBean user;

    public int getId() {
        return id;
    }

    public String getComment() {
        return comment;
    }

    public String getCreated_at() {
        return created_at;
    }

    public int getUp_count() {
        return up_count;
    }

    public void setUp_count(int up_count) {
        this.up_count = up_count;
    }

    public int getVote() {
        return vote;
    }

    public void setVote(int vote) {
        this.vote = vote;
    }

    public UserBean getUser() {
        return user;
    }

    @Override
    public String toString() {
        return "VideoCommentBean{" +
                "id=" + id +
                ", comment='" + comment + '\'' +
                ", created_at='" + created_at + '\'' +
                ", up_count=" + up_count +
                ", vote=" + vote +
                ", user=" + user +
                '}';
    }
}
