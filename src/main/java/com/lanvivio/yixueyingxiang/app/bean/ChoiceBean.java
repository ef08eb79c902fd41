/*
 * Holds one answer option: an int id, its text, and two independent booleans. One, status, is a
 * flag on the option; the other marks whether the option is correct. Both default to false, and
 * nothing links them, so any combination can be stored.
 */
package com.lanvivio.yixueyingxiang.app.bean;

import java.io.Serializable;

public class ChoiceBean implements Serializable {
    private int choice_id;
    private String text;
    private boolean status;
    private boolean correct_option;

    public int getChoice_id() {
        return choice_id;
    }

    public void setChoice_id(int choice_id) {
        this.choice_id = choice_id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Boolean getters use the is-prefix, giving isStatus and isCorrect_option.
     */
    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public boolean isCorrect_option() {
        return correct_option;
    }

    public void setCorrect_option(boolean correct_option) {
        this.correct_option = correct_option;
    }

    @Override
    public String toString() {
        return "ChoiceBean{" +
                "choice_id=" + choice_id +
                ", text='" + text + '\'' +
                ", status=" + status +
                ", correct_option=" + correct_option +
                '}';
    }
}
