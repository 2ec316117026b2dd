/*
 * Stand-in for BaseRecyclerViewAdapterHelper 2.x's expandable item: see BaseQuickAdapter.
 */
package com.chad.library.adapter.base.entity;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractExpandableItem<T> {

    private boolean expanded = false;
    private List<T> subItems;

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /**
     * While no sub item has been added, this stub gives a new empty list, whereas the library's
     * AbstractExpandableItem returns null.
     */
    public List<T> getSubItems() {
        return subItems == null ? new ArrayList<>() : subItems;
    }

    public void addSubItem(T subItem) {
        if (subItems == null) {
            subItems = new ArrayList<>();
        }
        subItems.add(subItem);
    }
}
