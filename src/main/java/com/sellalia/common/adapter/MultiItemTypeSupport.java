package com.sellalia.common.adapter;

/**
 * Tells CommonListAdapter which layout each row uses when a list mixes several row kinds.
 * Callers number their view types from 1 up to getViewTypeCount().
 */
public interface MultiItemTypeSupport<T> {

    int getLayoutId(int position, T item);

    int getViewTypeCount();

    int getItemViewType(int position, T item);
}
