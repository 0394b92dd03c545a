/*
 * Supplies the right-hand, horizontally scrolling part of the quote table, drawing every column
 * except the first two, which TwoColumnAdapter draws. setData must be called before rows render.
 * It stores the stock list and column ids, then prebuilds one SparseArray of colored cells per
 * stock through RowCellBuilder. getView then only looks up cells by column id. Each row's
 * TextViews are created once and reused through the RowHolder tag when the list recycles the row
 * view.
 */
package com.sellalia.stockmarket;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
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
import com.sellalia.utils.DisplayUtils;
import com.sellalia.utils.RowCellBuilder;

import java.util.ArrayList;
import java.util.List;

public class MultiColumnAdapter extends BaseAdapter {

    /**
     * Rows in list order, read by getCount and getItem; setData stores the caller's list reference
     * itself.
     */
    List<SecurityInfo> stocks = new ArrayList<SecurityInfo>();
    /**
     * Parallel to stocks: index n holds the prebuilt cells for stocks[n], keyed by column id.
     */
    List<SparseArray<ColoredText>> cellMaps = new ArrayList<SparseArray<ColoredText>>();
    int padding;
    int columnWidth;
    /**
     * Column ids in display order; positions 0 and 1 belong to the left adapter, so this adapter
     * shows ids from index 2 onward.
     */
    List<Integer> columnIds = new ArrayList<Integer>();
    Context context;

    /**
     * columnWidth is the total width to divide; each cell gets a fifth of it, so 1080 px gives 216
     * px cells.
     */
    public MultiColumnAdapter(Context context, int columnWidth) {
        this.context = context;
        this.padding = padding;
        this.columnWidth = columnWidth;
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
        // A new row gets columnIds.size() - 2 TextViews, so 8 column ids give 6 cells; a recycled
        // row keeps the cells it was built with.
        if (convertView == null) {
            holder = new RowHolder();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.ql_item_mlistview_query, parent, false);
            holder.row = (LinearLayout) convertView.findViewById(R.id.ll_itme);
            holder.row.setOrientation(LinearLayout.HORIZONTAL);
            holder.row.removeAllViews();
            for (int i = 0; i < columnIds.size() - 2; i++) {
                TextView itemView = null;
                itemView = new TextView(this.context);// 动态生成一个TextView
                // Each cell is a fifth of columnWidth wide and 40 dp tall in pixels, so about five
                // columns fit on screen and the rest scroll.
                itemView.setLayoutParams(new LinearLayout.LayoutParams(columnWidth / 5, (int) DisplayUtils.dpToPx(context, 40)));
                itemView.setGravity(Gravity.CENTER);
                itemView.setTextColor(cn.feng.skin.manager.d.b.b().a(R.color.ql_text_main));
                holder.row.addView(itemView);
            }
            convertView.setTag(holder);
        } else {
            holder = (RowHolder) convertView.getTag();
        }

        // Child i shows columnIds[i + 2]; if a column id has no cell in the map, the TextView is
        // left untouched and a recycled row keeps its old text.
        if (cellMaps.get(position) != null) {
            SparseArray<ColoredText> cellMap = cellMaps.get(position);
            // the first two columns are shown by the left adapter
            for (int i = 0; i < columnIds.size() - 2; i++) {
                TextView itemView = (TextView) holder.row.getChildAt(i);
                ColoredText coloredText = cellMap.get(
                        columnIds.get(i + 2));
                if (coloredText != null && itemView != null) {
                    // Empty or null text shows a three-dash placeholder instead.
                    if (TextUtils.isEmpty(coloredText.text)) {
                        itemView.setText("---");
                    } else {
                        itemView.setText(coloredText.text);
                    }
                    itemView.setTextColor(coloredText.textColor);
                    itemView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.font_sm6));
                    // -1 means no highlight; resetting the background to resource 0 stops a
                    // recycled row from keeping another row's color.
                    if (coloredText.backgroundColor != -1) {
                        itemView.setBackgroundColor(coloredText.backgroundColor);
                    } else {
                        itemView.setBackgroundResource(0);
                    }
                }
            }
        }

        return convertView;
    }

    class RowHolder {
        LinearLayout row;
    }
}
