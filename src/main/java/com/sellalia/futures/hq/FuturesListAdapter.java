/*
 * Renders the quote rows of the futures list. setData copies each SecurityInfo's name and code and
 * prebuilds its cells with RowCellBuilder, keyed by column index. getView then fills a new or
 * recycled row from those caches. Each newly inflated row gets one TextView per column after the
 * first two, sized from the width passed as columnCount, and registers its horizontal scroll view
 * with the activity.
 */
package com.sellalia.futures.hq;

import android.content.Context;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pingan.paqq.R;
import com.sellalia.common.bean.ColoredText;
import com.sellalia.common.bean.SecurityInfo;
import com.sellalia.common.view.HScrollViewZx;
import com.sellalia.utils.DisplayUtils;
import com.sellalia.utils.RowCellBuilder;

import java.util.ArrayList;
import java.util.List;

public class FuturesListAdapter extends BaseAdapter {
    /**
     * Holds a pixel width, not a number of columns: the activity passes screenWidth, and each cell
     * is a fifth of it.
     */
    private int columnCount = 0;
    private Context context;
    /**
     * One SparseArray per row, kept parallel to names and codes, mapping a column index to its
     * text and colors.
     */
    private List<SparseArray<ColoredText>> cellCache = new ArrayList<SparseArray<ColoredText>>();
    private List<SecurityInfo> items;
    private List<Integer> columnIndexes;
    private List<String> names;
    private List<String> codes;
    private QLFuturesMainActivity activity;

    public FuturesListAdapter(Context context, int columnCount, QLFuturesMainActivity activity) {
        super();
        this.names = new ArrayList<String>();
        this.codes = new ArrayList<String>();

        this.context = context;
        this.columnCount = columnCount;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // names is filled only by setData, so the count stays 0 until then and getView is not
        // reached while columnIndexes is unset.
        if (this.names == null)
            return 0;
        else
            return names.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not a row object.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ql_item_listview_qlfuture, arg2, false);
            viewHolder = new ViewHolder();

            viewHolder.scrollView = (HScrollViewZx) convertView.findViewById(R.id.hsvc);
            viewHolder.scrollView.setOverScrollMode(AbsListView.OVER_SCROLL_NEVER);
            // Only newly inflated rows are registered, so the activity's list grows by one per
            // inflated row, not per bind.
            if (activity != null) {
                activity.addScrollView(viewHolder.scrollView);
            }
            viewHolder.groupLayout = (LinearLayout) convertView.findViewById(R.id.ll_group);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.codeView = (TextView) convertView.findViewById(R.id.tv_code);

            int count = columnIndexes.size();
            // Cells exist only for column indexes from 2 on. For example, 7 indexes give 5 cells,
            // each 1080 / 5 = 216 px wide on a 1080 px screen and 40 dp high.
            for (int i = 0; i < count - 2; i++) {
                TextView textView = new TextView(context);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(columnCount / 5, (int) DisplayUtils.dpToPx(context, 40));
                textView.setLayoutParams(layoutParams);
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(10.f);
                viewHolder.groupLayout.addView(textView);
            }

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.nameView.setText(names.get(position));
        viewHolder.nameView.setTextColor(cn.feng.skin.manager.d.b.b().a(R.color.notice_black));
        viewHolder.codeView.setText(codes.get(position));
        viewHolder.codeView.setTextColor(cn.feng.skin.manager.d.b.b().a(R.color.notice_black));

        // Column i maps to child i-2. A recycled row built for fewer columns returns null from
        // getChildAt, and the instanceof check skips it.
        for (int i = 2; i < columnIndexes.size(); i++) {
            View view = viewHolder.groupLayout.getChildAt(i-2);
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                if (columnIndexes.size() > 0) {
                    int index = columnIndexes.get(i);
                    // If a row has no cache entry, the cell keeps whatever text the recycled view
                    // held.
                    if(cellCache.get(position) != null){
                        ColoredText coloredText = cellCache.get(position).get(index);
                        textView.setText(coloredText.text);
                        textView.setTextColor(coloredText.textColor);
                        // -1 clears the background. Since -1 is opaque white as an ARGB
                        // int, white is never applied here.
                        if (coloredText.backgroundColor != -1) {
                            textView.setBackgroundColor(cellCache.get(position).get(index).backgroundColor);
                        } else {
                            textView.setBackgroundResource(0);
                        }
                    }
                }
            }
        }
        return convertView;
    }

    public void setData(List<SecurityInfo> items, List<Integer> columnIndexes) {
        // A null list is ignored, so the previous rows stay on screen.
        if (items == null) {
            return;
        }
        this.columnIndexes = columnIndexes;
        names.clear();
        codes.clear();
        // All three caches are rebuilt together so their positions stay aligned with items.
        cellCache.clear();
        this.items = items;
        for (SecurityInfo securityInfo : items) {
            names.add(securityInfo.securityName);
            codes.add(securityInfo.securityCode);
            cellCache.add(RowCellBuilder.createBlueCells(context, securityInfo, columnIndexes));
        }
        notifyDataSetChanged();
    }

    public final class ViewHolder {
        public LinearLayout groupLayout;
        public TextView nameView;
        public TextView codeView;
        public HScrollViewZx scrollView;
    }

}
