/*
 * Holds one mission as received: display strings (name, action, category, award, color, icon), the
 * page describing it, its state and its steps. Only the description page, stat and tips have
 * setters, so those are the parts code can replace after loading, for example marking a mission
 * done by setting stat to 2. color and award stay raw strings; nothing here parses them.
 */
package com.lanvivio.yixueyingxiang.app.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One check-in mission. stat is its state (1 in progress, 2 done); tips are the steps shown on
 * the mission screen, null when the server sends none.
 */
public class MissionBean implements Serializable {
    private String name;
    private String action;
    private String category;
    private String award;
    private String color;
    private String icon;
    private String descript_page;
    /**
     * Defaults to 0 when the payload has no stat, a value outside the 1 and 2 named above.
     */
    private int stat;
    private List<MissionTipsBean> tips;

    public String getName() {
        return name;
    }

    public String getAction() {
        return action;
    }

    public String getCategory() {
        return category;
    }

    public String getAward() {
        return award;
    }

    public String getColor() {
        return color;
    }

    public String getIcon() {
        return icon;
    }

    public String getDescript_page() {
        return descript_page;
    }

    public void setDescript_page(String descript_page) {
        this.descript_page = descript_page;
    }

    public int getStat() {
        return stat;
    }

    public void setStat(int stat) {
        this.stat = stat;
    }

    /**
     * Returns the list itself, so a caller's changes to it change this mission.
     */
    public List<MissionTipsBean> getTips() {
        return tips;
    }

    public void setTips(List<MissionTipsBean> tips) {
        this.tips = tips;
    }

    @Override
    public String toString() {
        return "MissionBean{" +
                "name='" + name + '\'' +
                ", action='" + action + '\'' +
                ", category='" + category + '\'' +
                ", award='" + award + '\'' +
                ", color='" + color + '\'' +
                ", icon='" + icon + '\'' +
                ", descript_page='" + descript_page + '\'' +
                ", stat=" + stat +
                ", tips=" + tips +
                '}';
    }
}
