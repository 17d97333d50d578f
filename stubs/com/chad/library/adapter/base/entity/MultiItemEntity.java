package com.chad.library.adapter.base.entity;

/**
 * Replacement for the BaseRecyclerViewAdapterHelper library (not served): a row with a view type.
 */
public interface MultiItemEntity {
    int getItemType();
}
