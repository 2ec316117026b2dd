/*
 * Stand-in for BaseRecyclerViewAdapterHelper 2.x's item type: see BaseQuickAdapter. This app
 * shows every item in one row layout, so the type marks an adapter's items and no more.
 */
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
}
