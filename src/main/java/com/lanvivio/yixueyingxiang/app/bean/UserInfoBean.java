/*
 * Carries a user's profile with a getter and a setter for every field, so code can load it and
 * then change any part in place, for example calling setAvatar with a new URL. Numeric and boolean
 * fields default to 0 and false when the payload leaves them out, and object fields default to
 * null. toString prints every field, the nested check-in record included.
 */
package com.lanvivio.yixueyingxiang.app.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A user's profile as the server sends it: names, work place, certification state (cert_status,
 * 2 is certified), whether the profile is complete, the user's flags and check-in record.
 */
public class UserInfoBean implements Serializable {
    /**
     * An int here, while CommentBean holds user ids as strings; convert one side before comparing
     * them.
     */
    private int userid;
    private String user_name;
    private String real_name;
    private String gender;
    private String job_title;
    private String hospital;
    private String department;
    private String avatar;
    private int cert_status;
    private String cert_deny_reason;
    /**
     * Its getter is is_complete(), named after the field, not in a getIs_complete or isComplete
     * form.
     */
    private boolean is_complete;
    /**
     * Held by reference: getFlags returns and setFlags stores the same list object, so edits
     * through either show in this profile; null when no flags were sent.
     */
    private List<String> flags;
    /**
     * The nested check-in record, also held by reference and null until the payload or setCheckin
     * supplies it.
     */
    private CheckInBean checkin;

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getReal_name() {
        return real_name;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getJob_title() {
        return job_title;
    }

    public void setJob_title(String job_title) {
        this.job_title = job_title;
    }

    public String getHospital() {
        return hospital;
    }

    public void setHospital(String hospital) {
        this.hospital = hospital;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getCert_status() {
        return cert_status;
    }

    public void setCert_status(int cert_status) {
        this.cert_status = cert_status;
    }

    public String getCert_deny_reason() {
        return cert_deny_reason;
    }

    public void setCert_deny_reason(String cert_deny_reason) {
        this.cert_deny_reason = cert_deny_reason;
    }

    public boolean is_complete() {
        return is_complete;
    }

    public void setIs_complete(boolean is_complete) {
        this.is_complete = is_complete;
    }

    public List<String> getFlags() {
        return flags;
    }

    public void setFlags(List<String> flags) {
        this.flags = flags;
    }

    public CheckInBean getCheckin() {
        return checkin;
    }

    public void setCheckin(CheckInBean checkin) {
        this.checkin = checkin;
    }

    @Override
    public String toString() {
        return "UserInfoBean{" +
                "userid=" + userid +
                ", user_name='" + user_name + '\'' +
                ", real_name='" + real_name + '\'' +
                ", gender='" + gender + '\'' +
                ", job_title='" + job_title + '\'' +
                ", hospital='" + hospital + '\'' +
                ", department='" + department + '\'' +
                ", avatar='" + avatar + '\'' +
                ", cert_status=" + cert_status +
                ", cert_deny_reason='" + cert_deny_reason + '\'' +
                ", is_complete=" + is_complete +
                ", flags=" + flags +
                ", checkin=" + checkin +
                '}';
    }
}
