package com.sellalia.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter for rows of one layout (or several, given a MultiItemTypeSupport). Subclasses only
 * fill a row in convert(); inflating and recycling rows is done here through ViewHolder.
 */
public abstract class CommonListAdapter<T> extends BaseAdapter {

    protected Context context;
    protected List<T> datas;
    protected int layoutId;
    protected MultiItemTypeSupport<T> typeSupport;

    public CommonListAdapter(Context context, int layoutId) {
        this(context, layoutId, null);
    }

    public CommonListAdapter(Context context, int layoutId, List<T> datas) {
        this.context = context;
        this.layoutId = layoutId;
        this.datas = datas == null ? new ArrayList<T>() : datas;
    }

    public CommonListAdapter(Context context, List<T> datas, MultiItemTypeSupport<T> typeSupport) {
        this(context, -1, datas);
        this.typeSupport = typeSupport;
    }

    /** Shows the given rows in place of the current ones. */
    public void setData(List<T> datas) {
        this.datas = datas == null ? new ArrayList<T>() : datas;
        notifyDataSetChanged();
    }

    /** Empties the list. */
    public void clearData() {
        setData(null);
    }

    /** Replaces the row at position and redraws the list. */
    public void setItem(int position, T item) {
        datas.set(position, item);
        notifyDataSetChanged();
    }

    public List<T> getData() {
        return datas;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public T getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Callers number their types from 1, so slot 0 stays unused.
        return typeSupport == null ? 1 : typeSupport.getViewTypeCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return typeSupport == null ? 0 : typeSupport.getItemViewType(position, getItem(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T item = getItem(position);
        int rowLayout = typeSupport == null ? layoutId : typeSupport.getLayoutId(position, item);
        ViewHolder holder = ViewHolder.get(context, convertView, parent, rowLayout, position);
        convert(holder, item);
        return holder.getConvertView();
    }

    /** Fills one row with its item. */
    protected abstract void convert(ViewHolder holder, T item);
}
