package com.sellalia.common.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pingan.paqq.R;
import com.sellalia.common.view.LinkageHScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a query table: a fixed first column (tv_name) and the other columns in a horizontal
 * LinkageHScrollView, one cell a fifth of the screen wide per column key, matching the header the
 * host screen builds. Each new row's scroll view is handed to the host, which scrolls all rows
 * together.
 */
abstract class LinkageRowAdapter<T> extends BaseAdapter {

    protected final Context context;
    protected final int screenWidth;
    protected final List<Integer> columnKeys;
    protected List<T> items = new ArrayList<>();

    LinkageRowAdapter(Context context, int screenWidth, List<Integer> columnKeys) {
        this.context = context;
        this.screenWidth = screenWidth;
        this.columnKeys = columnKeys;
    }

    public void setData(List<T> items) {
        this.items = items == null ? new ArrayList<T>() : items;
        notifyDataSetChanged();
    }

    public void clear() {
        items = new ArrayList<>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RowHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ql_item_linkage_row, parent, false);
            holder = new RowHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.scrollView = (LinkageHScrollView) convertView.findViewById(R.id.lhsv);
            holder.groupLayout = (LinearLayout) convertView.findViewById(R.id.ll_group);
            convertView.setTag(holder);
            onScrollViewCreated(holder.scrollView);
        } else {
            holder = (RowHolder) convertView.getTag();
        }
        int textColor = cn.feng.skin.manager.d.b.b().a(R.color.ql_text_main);
        while (holder.groupLayout.getChildCount() < columnKeys.size()) {
            TextView cell = new TextView(context);
            cell.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 5, ViewGroup.LayoutParams.MATCH_PARENT));
            cell.setGravity(Gravity.CENTER);
            cell.setTextSize(14);
            holder.groupLayout.addView(cell);
        }
        while (holder.groupLayout.getChildCount() > columnKeys.size()) {
            holder.groupLayout.removeViewAt(holder.groupLayout.getChildCount() - 1);
        }
        T item = items.get(position);
        holder.nameView.setText(getTitle(item));
        for (int i = 0; i < columnKeys.size(); i++) {
            TextView cell = (TextView) holder.groupLayout.getChildAt(i);
            cell.setTextColor(textColor);
            cell.setText(getValue(item, i, columnKeys.get(i)));
        }
        onRowBound(holder.nameView, holder.groupLayout, item);
        return convertView;
    }

    /** Text of the fixed first column. */
    protected abstract String getTitle(T item);

    /** Text of the cell in column index, whose field key is key. */
    protected abstract String getValue(T item, int index, int key);

    /** A row's scroll view was made; the host links it to the others. */
    protected abstract void onScrollViewCreated(LinkageHScrollView scrollView);

    /** Lets a subclass wire clicks on a bound row. */
    protected void onRowBound(View nameView, View groupLayout, T item) {
    }

    private static class RowHolder {
        TextView nameView;
        LinkageHScrollView scrollView;
        LinearLayout groupLayout;
    }
}
