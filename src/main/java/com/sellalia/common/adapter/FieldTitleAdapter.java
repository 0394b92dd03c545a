/*
 * Backs the screener list in HybjActivity. updateData stores the contracts and builds, once per
 * contract, a SparseArray of coloured cell texts with RowCellBuilder. getView then only copies
 * those texts into the row's TextViews by field id. Each row is built once, with one cell per
 * field, and its HScrollViewContract is registered with the activity so that all rows scroll
 * together. A tap writes the contract as ZxStockInfo JSON into preferences under "hyinfo" and
 * starts SubMainActivity on tab 2.
 */
package com.sellalia.common.adapter;

import android.content.Intent;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pingan.paqq.R;
import com.sellalia.common.bean.ColoredText;
import com.sellalia.common.bean.SecurityInfo;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.view.HScrollViewContract;
import com.sellalia.hq.activity.HybjActivity;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.utils.PreferenceHelper;
import com.sellalia.utils.RowCellBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the contract screener (HybjActivity): the contract name, then one cell a fifth of the
 * screen wide per chosen field, in a horizontal view the activity scrolls with its header.
 * Tapping a row opens the contract's detail page.
 */
public class FieldTitleAdapter extends BaseAdapter {

    private final HybjActivity activity;
    private final int screenWidth;
    private final List<Integer> fields;
    /**
     * Starts empty, so getCount is 0 until the first reply arrives.
     */
    private List<SecurityInfo> securities = new ArrayList<>();
    /**
     * Parallel to securities by position; both are replaced together in updateData, so getView can
     * index them with the same position.
     */
    private final List<SparseArray<ColoredText>> rowCells = new ArrayList<>();

    public FieldTitleAdapter(HybjActivity activity, int screenWidth, List<Integer> fields) {
        this.activity = activity;
        this.screenWidth = screenWidth;
        this.fields = fields;
    }

    /**
     * Shows the contracts of a screener reply. market is the request's market; each contract
     * carries its own data type, which is what the detail page needs.
     */
    public void updateData(List<SecurityInfo> securities, byte market) {
        // A null reply leaves the rows already shown in place instead of clearing the list.
        if (securities == null) {
            return;
        }
        // The caller's list is kept as passed; rowCells is rebuilt from that same list right
        // after, so the two stay the same length.
        this.securities = securities;
        rowCells.clear();
        for (SecurityInfo info : securities) {
            rowCells.add(RowCellBuilder.createYellowCells(activity, info, fields));
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return securities.size();
    }

    @Override
    public SecurityInfo getItem(int position) {
        return securities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        RowHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.ql_item_listview_hybj, parent, false);
            holder = new RowHolder();
            holder.rootLayout = convertView.findViewById(R.id.ll_main);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.scrollView = (HScrollViewContract) convertView.findViewById(R.id.hsvc);
            holder.scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            holder.cellContainer = (LinearLayout) convertView.findViewById(R.id.ll_group);
            // Cells are created only at inflation, one per entry in fields at that moment; the
            // bind loop below also checks getChildCount in case the two counts differ.
            for (int i = 0; i < fields.size(); i++) {
                TextView cell = new TextView(activity);
                // Each cell is a fifth of the screen wide, e.g. 216 px on a 1080 px screen, so
                // five fields fill the width and any more are reached by scrolling.
                cell.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 5, ViewGroup.LayoutParams.MATCH_PARENT));
                cell.setGravity(Gravity.CENTER);
                holder.cellContainer.addView(cell);
            }
            // Runs once per inflated row, so the activity sees each scroll view only once while
            // rows recycle.
            activity.addScrollView(holder.scrollView);
            convertView.setTag(holder);
        } else {
            holder = (RowHolder) convertView.getTag();
        }
        SecurityInfo info = securities.get(position);
        holder.nameView.setText(info.fullName);
        SparseArray<ColoredText> cells = rowCells.get(position);
        // The loop is bounded by both the field count and the actual cell count, so a mismatch
        // leaves cells unfilled instead of reading past the last child.
        for (int i = 0; i < fields.size() && i < holder.cellContainer.getChildCount(); i++) {
            TextView cellView = (TextView) holder.cellContainer.getChildAt(i);
            // Cells are found by field id, not by position; a field with no entry in the row shows
            // empty text.
            ColoredText cell = cells.get(fields.get(i));
            cellView.setText(cell == null ? "" : cell.text);
            if (cell != null) {
                cellView.setTextColor(cell.textColor);
            }
        }
        // The listener is rebuilt on every bind so that it captures this bind's position; the root
        // and the cell strip both take it, so taps on the name or on the cells open the detail.
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDetail(position);
            }
        };
        holder.rootLayout.setOnClickListener(click);
        holder.cellContainer.setOnClickListener(click);
        return convertView;
    }

    /** Opens the detail page (tab 2) of the contract, handed over as "hyinfo" like the watch list does. */
    private void openDetail(int position) {
        SecurityInfo info = securities.get(position);
        ZxStockInfo stockInfo = new ZxStockInfo();
        stockInfo.name = info.fullName;
        stockInfo.market = info.dataType;
        stockInfo.code = info.securityName;
        // For data types 18 and 19 an option type is also set: version 0 gives "C", and any other
        // version gives "P".
        if (info.dataType == 18 || info.dataType == 19) {
            stockInfo.optionType = (info.version == 0) ? "C" : "P";
        }
        // The contract travels through preferences as JSON under "hyinfo"; the intent carries only
        // the tab index.
        PreferenceHelper.getInstance(activity).putString("hyinfo", new Gson().toJson(stockInfo));
        Intent intent = new Intent(activity, SubMainActivity.class);
        intent.putExtra("sub_index", 2);
        activity.startActivity(intent);
    }

    /**
     * Cached views of one row, kept in the row's tag so that recycled rows skip findViewById and
     * the cell setup.
     */
    private static class RowHolder {
        View rootLayout;
        TextView nameView;
        HScrollViewContract scrollView;
        LinearLayout cellContainer;
    }
}
