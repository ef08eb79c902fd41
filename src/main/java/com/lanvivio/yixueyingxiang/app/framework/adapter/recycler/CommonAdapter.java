/*
 * Base for RecyclerView adapters on BaseQuickAdapter with its stock BaseViewHolder: a subclass
 * passes one item layout and the data list, then binds each item in convert.
 */
package com.lanvivio.yixueyingxiang.app.framework.adapter.recycler;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * BaseQuickAdapter封装
 */
public abstract class CommonAdapter<T> extends BaseQuickAdapter<T, BaseViewHolder> {

    protected CommonAdapter(int layoutResId, List<T> data) {
        super(layoutResId, data);
    }

    @Override
    public RecyclerView getRecyclerView() {
        return super.getRecyclerView();
    }

    @Override
    protected abstract void convert(BaseViewHolder helper, T item);
}
