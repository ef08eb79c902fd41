/*
 * Response bean carrying category data as two lists of CategoryBean, named anatomy and specialty,
 * plus a plain list of category strings. Setters store the caller's list reference and getters
 * return it as is, and toString prints all three lists.
 */
package com.lanvivio.yixueyingxiang.app.bean.response;

import com.lanvivio.yixueyingxiang.app.bean.CategoryBean;

import java.util.ArrayList;

public class CategoryResp extends BaseResp {

	private static final long serialVersionUID = 1L;

	/**
	 * These list fields have no access modifier, so classes in the same package can read and
	 * change them without the getters.
	 */
	ArrayList<CategoryBean> anatomy;

	ArrayList<CategoryBean> specialty;

	ArrayList<String> categories;

	public ArrayList<CategoryBean> getAnatomy() {
		return anatomy;
	}

	public void setAnatomy(ArrayList<CategoryBean> anatomy) {
		this.anatomy = anatomy;
	}

	public ArrayList<CategoryBean> getSpecialty() {
		return specialty;
	}

	public void setSpecialty(ArrayList<CategoryBean> specialty) {
		this.specialty = specialty;
	}

	public ArrayList<String> getCategories() {
		return categories;
	}

	public void setCategories(ArrayList<String> categories) {
		this.categories = categories;
	}

	@Override
	public String toString() {
		return "CategoryResp{" +
				"anatomy=" + anatomy +
				", specialty=" + specialty +
				", categories=" + categories +
				'}';
	}
}
