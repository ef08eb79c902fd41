/*
 * Keeps an in-memory list of DiseaseBean items for a RecyclerView adapter whose subclasses supply
 * the views. Every mutator changes the list and then calls notifyDataSetChanged, so the whole list
 * is rebound rather than single rows.
 */
package com.lanvivio.yixueyingxiang.app.baike.adapter;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvivio.yixueyingxiang.app.bean.rest.DiseaseBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public abstract class CityListAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private List<DiseaseBean> items = new ArrayList<>();

    public CityListAdapter() {
        // Stable ids come from getItemId, which derives them from each item's hashCode.
        setHasStableIds(true);
    }

    public void add(DiseaseBean item) {
        items.add(item);
        notifyDataSetChanged();
    }

    public void add(int index, DiseaseBean item) {
        items.add(index, item);
        notifyDataSetChanged();
    }

    /**
     * A null collection is ignored, leaving both the list and the display unchanged.
     */
    public void addAll(Collection<? extends DiseaseBean> items) {
        if (items != null) {
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    /**
     * Clears before adding, so a reload replaces the rows instead of appending duplicates; a null
     * argument keeps the old rows.
     */
    public void resetAll(Collection<? extends DiseaseBean> items) {
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    public void addAll(DiseaseBean... items) {
        addAll(Arrays.asList(items));
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void remove(DiseaseBean item) {
        items.remove(item);
        notifyDataSetChanged();
    }

    /**
     * Positions must lie in 0..getItemCount()-1, or the list throws IndexOutOfBoundsException.
     */
    public DiseaseBean getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is DiseaseBean's own hashCode widened to long.
        return getItem(position).hashCode();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
