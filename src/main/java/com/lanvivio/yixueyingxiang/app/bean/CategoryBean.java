package com.lanvivio.yixueyingxiang.app.bean;

import java.io.Serializable;

/**
 * A category (department or body part) by name. selected is the pick state of the screen that
 * shows it; the server does not send it, so it starts false.
 */
public class CategoryBean implements Serializable {
    /**
     * name has no setter, so a renamed category needs a new bean. selected is the only state that
     * changes.
     */
    private String name;
    private boolean selected;

    public CategoryBean(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public String toString() {
        return "CategoryBean{" +
                "name='" + name + '\'' +
                ", selected=" + selected +
                '}';
    }
}
