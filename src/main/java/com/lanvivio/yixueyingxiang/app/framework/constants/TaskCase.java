package com.lanvivio.yixueyingxiang.app.framework.constants;

public enum TaskCase {

    MISSION("taskCase_mission"),
    CERT_PROFILE("cert_profile"),
    CHALLENGE_SHARE("challenge_share"),
    SUBMIT_IMAGE("submit_image"),
    SUBMIT_COMMENT("submit_comment"),
    SHARE("share"),
    INVITE_ANSWER("invite_answer"),
    INVITED_ANSWER("invited_answer"),
    FAVORITE("favorite"),
    CONTRIBUTE("challenge_contribute"),
    INVITE_FRIENDS("invite_friends");

    private String name;

    TaskCase(String name) {
        this.name = name;
    }

    public String value() {
        return this.name;
    }

    /**
     * Compares against the stored strings, not the enum constant names. So contains("share") is
     * true but contains("SHARE") is false, and a null argument gives false because equals(null) is
     * false.
     */
    public static boolean contains(String value) {
        TaskCase[] taskCases = TaskCase.values();
        for (TaskCase taskCase : taskCases) {
            if (taskCase.name.equals(value))
                return true;
        }
        return false;
    }

    public static final int NO = 0;
    public static final int TODO = 1;
    public static final int OK = 2;

}
