/*
 * Holds one comment as received, with setters that let a screen change the id, text, writer, reply
 * target, authorship and vote counts on an existing object. It has no logic of its own; toString
 * lists every field, the writer's profile fields included. Being Serializable, it can be put into
 * an Intent or Bundle.
 */
package com.lanvivio.yixueyingxiang.app.bean;

import java.io.Serializable;

/**
 * One comment of a post, with its writer's profile and the vote counts. Field names are the
 * snake_case keys of the server payload.
 */
public class CommentBean implements Serializable {
    /**
     * The comment id is an int, while from_user_id and replyto_user_id are strings, so matching a
     * comment to a user id needs the string form.
     */
    private int comment_id;
    private String comment;
    /**
     * Kept as the raw payload string; nothing here parses it into a date.
     */
    private String create_time;
    private String from_user_id;
    private String from_user_name;
    /**
     * The user this comment answers, kept apart from the writer; null until the payload or a
     * setter supplies it.
     */
    private String replyto_user_id;
    private String replyto_user_name;
    private String avatar;
    private String hospital;
    private String department;
    private String job_title;
    /**
     * The writer's certification state as an int code; this class gives the values no meaning.
     */
    private int cert_status;
    /**
     * 1 when the comment is the viewer's own.
     */
    private int is_author;
    /**
     * The counts and the vote are plain ints that default to 0, so a missing key reads as zero.
     */
    private int up_count;
    private int down_count;
    private int vote;

    public int getComment_id() {
        return comment_id;
    }

    public void setComment_id(int comment_id) {
        this.comment_id = comment_id;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getFrom_user_id() {
        return from_user_id;
    }

    public void setFrom_user_id(String from_user_id) {
        this.from_user_id = from_user_id;
    }

    public String getFrom_user_name() {
        return from_user_name;
    }

    public void setFrom_user_name(String from_user_name) {
        this.from_user_name = from_user_name;
    }

    public void setReplyto_user_id(String replyto_user_id) {
        this.replyto_user_id = replyto_user_id;
    }

    public void setReplyto_user_name(String replyto_user_name) {
        this.replyto_user_name = replyto_user_name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getHospital() {
        return hospital;
    }

    public String getDepartment() {
        return department;
    }

    public String getJob_title() {
        return job_title;
    }

    public int getCert_status() {
        return cert_status;
    }

    public int getIs_author() {
        return is_author;
    }

    public void setIs_author(int is_author) {
        this.is_author = is_author;
    }

    public int getUp_count() {
        return up_count;
    }

    public void setUp_count(int up_count) {
        this.up_count = up_count;
    }

    public int getDown_count() {
        return down_count;
    }

    public void setDown_count(int down_count) {
        this.down_count = down_count;
    }

    public void setVote(int vote) {
        this.vote = vote;
    }

    @Override
    public String toString() {
        return "CommentBean{" +
                "comment_id=" + comment_id +
                ", comment='" + comment + '\'' +
                ", create_time='" + create_time + '\'' +
                ", from_user_id='" + from_user_id + '\'' +
                ", from_user_name='" + from_user_name + '\'' +
                ", replyto_user_id='" + replyto_user_id + '\'' +
                ", replyto_user_name='" + replyto_user_name + '\'' +
                ", avatar='" + avatar + '\'' +
                ", hospital='" + hospital + '\'' +
                ", department='" + department + '\'' +
                ", job_title='" + job_title + '\'' +
                ", cert_status=" + cert_status +
                ", is_author=" + is_author +
                ", up_count=" + up_count +
                ", down_count=" + down_count +
                ", vote=" + vote +
                '}';
    }
}
