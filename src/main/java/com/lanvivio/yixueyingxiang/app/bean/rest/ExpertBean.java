/*
 * Read-only holder of a courseware's expert. Name and title are plain strings, and the hospital is
 * a nested object whose only field is its name.
 */
package com.lanvivio.yixueyingxiang.app.bean.rest;

import java.io.Serializable;

/**
 * The expert who made a courseware: name, title and hospital.
 */
public class ExpertBean implements Serializable {
    private String name;
    private String title;
    private Hospital hospital;

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public Hospital getHospital() {
        return hospital;
    }

    @Override
    public String toString() {
        return "ExpertBean{" +
                "name='" + name + '\'' +
                ", title='" + title + '\'' +
                ", hospital=" + hospital +
                '}';
    }

    /**
     * The hospital is nested as its own object and is Serializable too, because the outer bean can
     * only be serialized when every object in its fields is.
     */
    public static class Hospital implements Serializable {
        private String name;

        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            return "Hospital{" +
                    "name='" + name + '\'' +
                    '}';
        }
    }
}
