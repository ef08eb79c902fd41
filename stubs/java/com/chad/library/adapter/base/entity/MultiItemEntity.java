// Stand-in for BaseRecyclerViewAdapterHelper 2.x (the served 3.x/4.x moved these classes): an item that names its own view type.
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {

    int getItemType();
}
