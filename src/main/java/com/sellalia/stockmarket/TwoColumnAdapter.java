/*
 * Supplies the fixed left part of the quote table, where each row stacks two centered text lines
 * for the first two column ids. setData stores the stocks and column ids and prebuilds one cell
 * map per stock with RowCellBuilder; getView reads cells from those maps by column id. The
 * activity gives this adapter and MultiColumnAdapter the same list and ids, so row n matches
 * across the two lists while only the right one scrolls sideways.
 */
package com.sellalia.stockmarket;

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
import com.sellalia.common.bean.SecurityInfo;
import com.sellalia.utils.RowCellBuilder;

import java.util.ArrayList;
import java.util.List;

public class TwoColumnAdapter extends BaseAdapter {

    /**
     * Rows in list order; setData stores the caller's list reference itself.
     */
    List<SecurityInfo> stocks = new ArrayList<SecurityInfo>();
    /**
     * Parallel to stocks: index n holds the prebuilt cells for stocks[n], keyed by column id.
     */
    List<SparseArray<ColoredText>> cellMaps = new ArrayList<SparseArray<ColoredText>>();
    List<Integer> columnIds = new ArrayList<Integer>();

    Context context;
    int viewType;

    public TwoColumnAdapter(Context context, int viewType) {
        this.context = context;
        this.viewType = viewType;
    }

    /**
     * Replaces the rows and columns and rebuilds cellMaps from scratch; the caller must then call
     * notifyDataSetChanged. dataList must not be null, because the loop iterates it directly.
     */
    public void setData(List<SecurityInfo> dataList, List<Integer> columnIds) {
        this.stocks = dataList;
        this.columnIds = columnIds;

        cellMaps.clear();
        for (SecurityInfo stock : dataList) {
            SparseArray<ColoredText> cellMap = RowCellBuilder.createBlueCells(
                    context, stock, columnIds);
            cellMaps.add(cellMap);
        }
    }

    @Override
    public int getCount() {
        return stocks == null ? 0 : stocks.size();
    }

    @Override
    public Object getItem(int position) {
        return stocks == null ? null : stocks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RowHolder holder = null;
        // A new row gets exactly two wrap-content TextViews, matching the two columns read below;
        // recycled rows reuse them through the holder tag.
        if (convertView == null) {
            holder = new RowHolder();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.ql_item_mlistview_query, parent, false);
            holder.row = (LinearLayout) convertView.findViewById(R.id.ll_itme);
            holder.row.setOrientation(LinearLayout.VERTICAL);
            holder.row.setGravity(Gravity.CENTER);
            holder.row.removeAllViews();
            TextView itemView = new TextView(this.context);
            itemView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            itemView.setTextColor(cn.feng.skin.manager.d.b.b().a(R.color.ql_text_main));
            // setTextSize with a plain number uses sp units, so the first line is 12 sp and the
            // second 10 sp.
            itemView.setTextSize(12);
            holder.row.addView(itemView);

            itemView = new TextView(this.context);
            itemView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            itemView.setTextColor(cn.feng.skin.manager.d.b.b().a(R.color.ql_text_main));
            itemView.setTextSize(10);
            holder.row.addView(itemView);
            convertView.setTag(holder);
        } else {
            holder = (RowHolder) convertView.getTag();
        }

        if (cellMaps.get(position) != null) {
            SparseArray<ColoredText> cellMap = cellMaps.get(position);
            for (int i = 0; i < 2; i++) {
                TextView itemView = (TextView) holder.row.getChildAt(i);
                // Child i shows columnIds[i], so only the first two ids are used. Each of those
                // ids must have a cell in the map, because its text is read without a null check.
                ColoredText coloredText = cellMap.get(columnIds.get(i));
                itemView.setText(coloredText.text);
                // -1 means no background; resetting to resource 0 clears a color left on a
                // recycled row.
                if (coloredText.backgroundColor != -1) {
                    itemView.setBackgroundColor(coloredText.backgroundColor);
                } else {
                    itemView.setBackgroundResource(0);
                }
            }
        }

        return convertView;
    }

    class RowHolder {
        LinearLayout row;
    }
}
