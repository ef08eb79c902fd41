/*
 * Groups one QuestionBean with its list of ChoiceBean options and the id of the picked option.
 * Nothing is set in code, so all three come from outside; when no pick is sent, user_choice_id
 * stays 0.
 */
package com.lanvivio.yixueyingxiang.app.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A question with its options; user_choice_id is the option the user picked (on review).
 */
public class QuestionChoiceBean implements Serializable {
    private QuestionBean question;
    private List<ChoiceBean> choices;
    private int user_choice_id;

    public QuestionBean getQuestion() {
        return question;
    }

    public List<ChoiceBean> getChoices() {
        return choices;
    }

    public int getUser_choice_id() {
        return user_choice_id;
    }

    @Override
    public String toString() {
        return "QuestionChoiceBean{" +
                "question=" + question +
                ", choices=" + choices +
                ", user_choice_id=" + user_choice_id +
                '}';
    }
}
