/*
 * Read-only record of one vote on a courseware comment. It holds the voter as an AuthorBean, the
 * vote time as a plain unparsed string, and the comment as a nested object.
 */
package com.lanvivio.yixueyingxiang.app.bean.rest;

import java.io.Serializable;

/**
 * One vote on the user's courseware comment: who voted, when, and the comment (its text and the
 * id of its courseware).
 */
public class SlideCommentVotesBean implements Serializable {
    private AuthorBean user;
    private String created_at;
    private Comment comment;

    public AuthorBean getUser() {
        return user;
    }

    public String getCreated_at() {
        return created_at;
    }

    public Comment getComment() {
        return comment;
    }

    @Override
    public String toString() {
        return "SlideCommentVotesBean{" +
                "user=" + user +
                ", created_at='" + created_at + '\'' +
                ", comment=" + comment +
                '}';
    }

    /**
     * The nested comment carries only its text and the numeric id of its courseware in slide.
     * Because slide is an int, it reads 0 when never set, never null.
     */
    public static class Comment implements Serializable {
        private String comment;
        private int slide;

        public String getComment() {
            return comment;
        }

        public int getSlide() {
            return slide;
        }

        @Override
        public String toString() {
            return "Comment{" +
                    "comment='" + comment + '\'' +
                    ", slide=" + slide +
                    '}';
        }
    }
}
