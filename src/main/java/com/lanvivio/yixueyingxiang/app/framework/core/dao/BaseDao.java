/*
 * Abstract generic base for data access: subclasses must supply loadAll and save, while the
 * remaining methods have default bodies that change or query no storage.
 */
package com.lanvivio.yixueyingxiang.app.framework.core.dao;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDao<T> {
	public abstract List<T> loadAll();

	public abstract void save(List<T> beans);

	public void modify(Class<?> cls) {
	}

	public void delete(Class<?> cls) {
	}

	public List findAll() {
		return new ArrayList();
	}

	public T find(String whereString) {
		return (T) new Object();
	}

}
