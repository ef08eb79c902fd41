package com.lanvivio.yixueyingxiang.app.framework.wigdet.wheel.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel adapter whose items are texts (getItemText) shown in a TextView of the item layout. The
 * item at currentItem gets the text size maxsize, the others minsize (in sp); getTextViews gives
 * every TextView made so far, so that their look can be changed afterwards.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
    /**
     * Item resource id meaning the item layout itself is the TextView.
     */
    protected static final int TEXT_VIEW_ITEM_RESOURCE = 0;

    protected Context context;
    protected LayoutInflater inflater;
    protected int itemResourceId;
    protected int itemTextResourceId;
    protected int currentIndex;
    protected int maxsize;
    protected int minsize;

    /**
     * Each TextView is added once, also when its view comes back as convertView, so the list grows
     * only with newly inflated views.
     */
    private final ArrayList<View> textViews = new ArrayList<>();
    private final List<DataSetObserver> observers = new ArrayList<>();

    /**
     * @param itemResource     layout of an item
     * @param itemTextResource id of the TextView inside it, or 0 when the layout is the TextView
     * @param currentItem      index of the item shown large
     * @param maxsize          text size of that item, sp
     * @param minsize          text size of the others, sp
     */
    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource,
                                       int currentItem, int maxsize, int minsize) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.itemResourceId = itemResource;
        this.itemTextResourceId = itemTextResource;
        this.currentIndex = currentItem;
        this.maxsize = maxsize;
        this.minsize = minsize;
    }

    /**
     * Applies to views handed out after the call.
     */
    public void setItemTextResource(int itemTextResourceId) {
        this.itemTextResourceId = itemTextResourceId;
    }

    /**
     * The text of the item at index.
     */
    protected abstract CharSequence getItemText(int index);

    public ArrayList<View> getTextViews() {
        return textViews;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // Out of range gives no view, and WheelView stores none for that index.
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        if (convertView == null) {
            convertView = inflater.inflate(itemResourceId, parent, false);
        }
        TextView textView = getTextView(convertView);
        if (textView != null) {
            if (!textViews.contains(textView)) {
                textViews.add(textView);
            }
            CharSequence text = getItemText(index);
            textView.setText(text == null ? "" : text);
            // Sizes are in sp. In this class currentIndex is set only in the constructor, so the
            // large item does not follow the wheel unless a subclass changes it.
            textView.setTextSize(index == currentIndex ? maxsize : minsize);
        }
        return convertView;
    }

    /**
     * No view is shown before the first item or after the last.
     */
    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        return null;
    }

    private TextView getTextView(View view) {
        // With id 0 and a TextView layout the view itself is used. Otherwise the id is looked up,
        // and a missing or non-TextView match leaves the item without text.
        if (itemTextResourceId == TEXT_VIEW_ITEM_RESOURCE && view instanceof TextView) {
            return (TextView) view;
        }
        View textView = view.findViewById(itemTextResourceId);
        return textView instanceof TextView ? (TextView) textView : null;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observers.remove(observer);
    }
}
