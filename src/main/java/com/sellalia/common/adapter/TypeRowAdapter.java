/*
 * Feeds one side list of the T-quote board. setItems copies the rows into the adapter's own list.
 * getView makes sure the row's ll_group holds exactly one fixed-width, single-line cell per
 * typeList entry, then fills each cell from the row's SparseArray by field id. TypeLeftAdapter
 * passes reversed as true and TypeRightAdapter as false; the flag changes only which field each
 * cell position shows.
 */
package com.sellalia.common.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pingan.paqq.R;
import com.sellalia.common.bean.ColoredText;

import java.util.ArrayList;
import java.util.List;

/**
 * One side of the T-quote board: each row is one option's cells (field id to coloured text), laid
 * out one cell per field of typeList, columnWidth wide. The call side (left) lists the fields in
 * reverse, so both sides start nearest the middle strike column.
 */
abstract class TypeRowAdapter extends BaseAdapter {

    private final Context context;
    private final List<Integer> typeList;
    private final int columnWidth;
    private final boolean reversed;
    /**
     * Owned by the adapter and filled only through setItems, so later changes to the caller's list
     * show up only after setItems is called again.
     */
    private final List<SparseArray<ColoredText>> rows = new ArrayList<>();

    TypeRowAdapter(Context context, List<Integer> typeList, int columnWidth, boolean reversed) {
        this.context = context;
        this.typeList = typeList;
        this.columnWidth = columnWidth;
        this.reversed = reversed;
    }

    /** Copies the rows into this adapter's own list. */
    public void setItems(List<SparseArray<ColoredText>> items) {
        rows.clear();
        // items must not be null, since addAll throws on a null collection after the clear above
        // has already emptied the rows.
        rows.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public SparseArray<ColoredText> getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout rowLayout;
        // No holder is kept; ll_group is looked up again on every bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ql_item_listview_txbj_side, parent, false);
        }
        rowLayout = (LinearLayout) convertView.findViewById(R.id.ll_group);
        // Cells are added and trimmed on every bind, so a recycled row always ends with exactly
        // typeList.size() cells even if typeList changed since it was built.
        while (rowLayout.getChildCount() < typeList.size()) {
            TextView cell = new TextView(context);
            cell.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, ViewGroup.LayoutParams.MATCH_PARENT));
            cell.setGravity(Gravity.CENTER);
            cell.setSingleLine(true);
            rowLayout.addView(cell);
        }
        while (rowLayout.getChildCount() > typeList.size()) {
            rowLayout.removeViewAt(rowLayout.getChildCount() - 1);
        }
        SparseArray<ColoredText> cells = rows.get(position);
        int count = typeList.size();
        for (int i = 0; i < count; i++) {
            // With reversed set, cell i shows the field from the far end: for typeList [a, b, c]
            // the cells show c, b, a, so a lands in the last cell, beside the middle column.
            int field = typeList.get(reversed ? count - 1 - i : i);
            TextView cellView = (TextView) rowLayout.getChildAt(i);
            ColoredText cell = cells.get(field);
            // A field missing from the row's SparseArray shows empty text.
            cellView.setText(cell == null ? "" : cell.text);
            if (cell != null) {
                cellView.setTextColor(cell.textColor);
            }
        }
        return convertView;
    }
}
