package com.chad.library.adapter.base.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for the BaseRecyclerViewAdapterHelper library (not served): a row with sub rows that
 * can be expanded below it.
 */
public abstract class AbstractExpandableItem<T> {
    private boolean expanded;
    private List<T> subItems;

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public List<T> getSubItems() {
        // Creates an empty list lazily; the library's getSubItems returns null until a list is set
        // or an item added.
        if (subItems == null) {
            subItems = new ArrayList<>();
        }
        return subItems;
    }

    public void setSubItems(List<T> list) {
        subItems = list;
    }

    public void addSubItem(T subItem) {
        getSubItems().add(subItem);
    }

    public abstract int getLevel();
}
