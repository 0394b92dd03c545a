/*
 * Shows watchlist securities as rows with a fixed name column and a horizontally scrolling strip
 * of value cells. setData copies each SecurityInfo's full name into names and asks RowCellBuilder
 * for a SparseArray of ColoredText keyed by field type. getView then fills one TextView per entry
 * of columnIndexes from that map. Each row's HScrollViewZx is handed to the fragment when the row
 * is first inflated. A tap or a long press stores the row's security as JSON in preferences under
 * "hyinfo" and starts SubMainActivity with sub_index 2 or 4.
 */
package com.sellalia.common.adapter;

import android.content.Context;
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
import com.sellalia.common.view.HScrollViewZx;
import com.sellalia.hq.fragment.ZxFragment;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.utils.DisplayUtils;
import com.sellalia.utils.PreferenceHelper;
import com.sellalia.utils.RowCellBuilder;

import java.util.ArrayList;
import java.util.List;

public class ZxAdapter extends BaseAdapter {

    private Context context;
    /**
     * Used as a pixel width: each cell is columnCount / 5 wide, so 1080 gives 216 px cells.
     */
    private int columnCount = 0;
    private List<SparseArray<ColoredText>> rowCells = new ArrayList<>();
    private List<String> names = new ArrayList<>();
    /**
     * The caller's own list, not a copy; clicks read whatever it holds at click time.
     */
    private List<SecurityInfo> securities;
    private boolean editMode = false;
    private List<Integer> columnIndexes;    //存放自选列表列的字段类型
    private ZxFragment fragment;

    public ZxAdapter(Context context, int columnCount, List<Integer> columnIndexes, ZxFragment fragment) {
        this.context = context;
        this.columnCount = columnCount;
        this.columnIndexes = columnIndexes;
        this.fragment = fragment;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    @Override
    public int getCount() {
        // Row count comes from names, which setData fills in step with rowCells.
        return (null == names) ? 0 : names.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RowHolder holder;
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ql_item_listview_zx, parent, false);
            holder = new RowHolder();
            holder.rootLayout = convertView.findViewById(R.id.ll_main);
            holder.scrollView = convertView.findViewById(R.id.hsvc);
            holder.scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);

            // Scroll views are registered only when a row is inflated, not on reuse, so each view
            // is added once.
            if (null != fragment) {
                fragment.addScrollView(holder.scrollView);
            }

            holder.cellContainer = convertView.findViewById(R.id.ll_group);
            holder.nameView = convertView.findViewById(R.id.tv_name);
            // The cell count is fixed when the row is inflated; recycled rows keep that count.
            int count = columnIndexes.size();   //总列数
            for (int i = 0; i < count; i++) {
                TextView textView = new TextView(context);
                textView.setLayoutParams(new LinearLayout.LayoutParams(columnCount / 5, (int) DisplayUtils.dpToPx(context, 40.0F)));
                textView.setGravity(Gravity.CENTER);
                holder.cellContainer.addView(textView);
            }
            convertView.setTag(holder);
        } else {
            holder = (RowHolder) convertView.getTag();
        }
        holder.nameView.setText(names.get(position));
        holder.nameView.setTextColor(context.getResources().getColor(R.color.text_red));
        // Listeners are replaced on every bind so a recycled row opens the security at its current
        // position.
        holder.rootLayout.setOnClickListener(new ItemClickListener(position));
        holder.rootLayout.setOnLongClickListener(new ItemLongClickListener(position));
        holder.cellContainer.setOnClickListener(new ItemClickListener(position));
        holder.cellContainer.setOnLongClickListener(new ItemLongClickListener(position));

        for (int i = 0; i < holder.cellContainer.getChildCount(); i++) {
            View view = holder.cellContainer.getChildAt(i);
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                int index = columnIndexes.get(i);
                // A row with no cell map leaves the recycled cells showing whatever they held
                // before.
                if (null != rowCells.get(position)) {
                    ColoredText ct = rowCells.get(position).get(index);
                    textView.setText(ct.text);
                    textView.setTextColor(ct.textColor);
                    // -1 means no background color, so the cell's background is cleared. As an
                    // ARGB int, -1 is opaque white.
                    if (ct.backgroundColor != -1) {
                        textView.setBackgroundColor(rowCells.get(position).get(index).backgroundColor);
                    } else {
                        textView.setBackgroundResource(0);
                    }
                }
            }
        }
        return convertView;
    }

    /**
     * inx is passed on as sub_index: 2 for a tap, 4 for a long press.
     */
    private void openSubActivity(int position, int inx) {
        SecurityInfo info = new SecurityInfo();
        // An empty list or an out-of-range position falls back to a fresh SecurityInfo with
        // default fields.
        if (securities.size() != 0 && position <= securities.size() - 1) {
            info = securities.get(position);
        }

        // Nothing opens only for a long press in edit mode on a security whose dataType is below
        // 18.
        if (info.dataType >= 18 || inx != 4 || !editMode) {
            ZxStockInfo stockInfo = new ZxStockInfo();
            stockInfo.name = info.fullName;
            stockInfo.market = info.dataType;
            stockInfo.code = info.securityName;
            // Only dataType 18 and 19 get an optionType: "C" when version is 0, "P" otherwise.
            if (info.dataType == 18 || info.dataType == 19) {
                stockInfo.optionType = (info.version == 0) ? "C" : "P";
            }

            // The stock travels through the preference store; the intent carries only sub_index.
            PreferenceHelper.getInstance(context).putString("hyinfo", new Gson().toJson(stockInfo));
            Intent intent = new Intent(context, SubMainActivity.class);
            intent.putExtra("sub_index", inx);
            context.startActivity(intent);
        }
    }

    /**
     * A null list is ignored and the previous rows stay. Names and cells are rebuilt as snapshots,
     * while securities keeps the live list.
     */
    public void setData(List<SecurityInfo> securities) {
        if (null != securities) {
            names.clear();
            rowCells.clear();
            this.securities = securities;
            for (SecurityInfo item : securities) {
                names.add(item.fullName);
                rowCells.add(RowCellBuilder.createYellowCells(context, item, columnIndexes));
            }
            notifyDataSetChanged();
        }
    }

    private class ItemClickListener implements View.OnClickListener {
        private int position;

        private ItemClickListener(int position) {
            super();
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            openSubActivity(position, 2);
        }
    }

    private class ItemLongClickListener implements View.OnLongClickListener {
        private int position;

        private ItemLongClickListener(int position) {
            super();
            this.position = position;
        }

        @Override
        public boolean onLongClick(View v) {
            openSubActivity(position, 4);
            // Returning true consumes the long press, so the view does not also deliver onClick
            // when the finger lifts.
            return true;
        }
    }

    public final class RowHolder {
        public LinearLayout rootLayout;
        public TextView nameView;
        public HScrollViewZx scrollView;
        public LinearLayout cellContainer;
    }

}
