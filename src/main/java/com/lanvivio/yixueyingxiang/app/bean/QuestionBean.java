/*
 * Read-only holder for a question's id, wording and answer explanation, all filled from outside
 * since there is no constructor or setter; question_id defaults to 0 when missing.
 */
package com.lanvivio.yixueyingxiang.app.bean;

import java.io.Serializable;

/**
 * One question of a challenge, with the explanation of its answer.
 */
public class QuestionBean implements Serializable {
    private int question_id;
    private String text;
    private String answer;

    public int getQuestion_id() {
        return question_id;
    }

    public String getText() {
        return text;
    }

    public String getAnswer() {
        return answer;
    }

    @Override
    public String toString() {
        return "QuestionBean{" +
                "question_id=" + question_id +
                ", text='" + text + '\'' +
                ", answer='" + answer + '\'' +
                '}';
    }
}
