/*
 * Category configuration response extending BaseResp, with two separate lists of categories:
 * anatomy and specialty. Either list is null until set or filled.
 */
package com.lanvivio.yixueyingxiang.net.response;

import com.lanvivio.yixueyingxiang.app.bean.CategoryBean;
import com.lanvivio.yixueyingxiang.app.bean.response.BaseResp;

import java.util.List;

public class CategoryResp extends BaseResp {

    private static final long serialVersionUID = 1L;

    List<CategoryBean> anatomy;
    List<CategoryBean> specialty;

    public List<CategoryBean> getAnatomy() {
        return anatomy;
    }

    public void setAnatomy(List<CategoryBean> anatomy) {
        this.anatomy = anatomy;
    }

    public List<CategoryBean> getSpecialty() {
        return specialty;
    }

    public void setSpecialty(List<CategoryBean> specialty) {
        this.specialty = specialty;
    }

    @Override
    public String toString() {
        return "CategoryResp [anatomy=" + anatomy + ", specialty=" + specialty + "]";
    }

}
