/*
 * Serializable set of integer notice counters: an id, a total, and separate counts for broadcasts,
 * comments, at, replies, invites and votes. Each counter is read and written through its own
 * getter and setter with no checks.
 */
package com.lanvivio.yixueyingxiang.app.bean.rest;

import java.io.Serializable;

public class NoticeCountBean implements Serializable {

    private int id;
    /**
     * Each setter stores its value independently, so nothing keeps total_count equal to the sum of
     * the per-kind counts.
     */
    private int total_count;
    private int broadcast_count;
    private int comment_count;
    private int at_count;
    private int reply_count;
    private int user;
    private int invite_count;
    /**
     * The readed_* fields, user and last_notice have no getter or setter in this class.
     */
    private int readed_at;
    private int readed_reply;
    private int readed_comment;
    private int readed_vote;
    private int readed_invite;
    private int vote_count;
    private int last_notice;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getTotal_count() {
        return total_count;
    }

    public void setTotal_count(int total_count) {
        this.total_count = total_count;
    }

    public int getBroadcast_count() {
        return broadcast_count;
    }

    public void setBroadcast_count(int broadcast_count) {
        this.broadcast_count = broadcast_count;
    }

    public int getComment_count() {
        return comment_count;
    }

    public void setComment_count(int comment_count) {
        this.comment_count = comment_count;
    }

    public int getAt_count() {
        return at_count;
    }

    public void setAt_count(int at_count) {
        this.at_count = at_count;
    }

    public int getReply_count() {
        return reply_count;
    }

    public void setReply_count(int reply_count) {
        this.reply_count = reply_count;
    }

    public int getInvite_count() {
        return invite_count;
    }

    public void setInvite_count(int invite_count) {
        this.invite_count = invite_count;
    }

    public int getVote_count() {
        return vote_count;
    }

    public void setVote_count(int vote_count) {
        this.vote_count = vote_count;
    }
}
