/*
 * Base for tabular query screens: each header row and list row has a fixed name column beside
 * horizontally scrolling value columns. initViews finds the header widgets and registers the
 * header scroll view. initData builds the list adapter, whose row binding creates one centred
 * TextView per value and registers that row's scroll view too. Every registered scroll view
 * reports to onScrollChanged, which moves all the others to the same offset, so the header and
 * rows scroll together. Subclasses fill items, add per-row work in bindItem, and use showResult
 * and newHeaderView for the empty state and header columns.
 */
package com.sellalia.futures.trade.fragment;

import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pingan.paqq.R;
import com.sellalia.common.adapter.CommonListAdapter;
import com.sellalia.common.adapter.ViewHolder;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.view.LinkageHScrollView;
import com.sellalia.futures.trade.bean.QueryItem;

import java.util.ArrayList;
import java.util.List;

public abstract class FuturesBaseQueryFragment extends BaseFragment implements LinkageHScrollView.OnScrollListener {

    protected RadioGroup radioGroup;
    protected TextView nameView;
    protected LinearLayout groupLayout;
    protected LinkageHScrollView headerScrollView;
    protected ListView queryList;
    protected RelativeLayout bufferLayout;
    protected ProgressBar progressBar;
    protected TextView resultView;

    /**
     * Read once in initViews and painted behind both the name cell and the column group of the
     * header.
     */
    private int dividerColor;
    protected CommonListAdapter<QueryItem> adapter;
    /**
     * The adapter is given this list object in initData, so assigning a new list to the field
     * afterwards would not reach the adapter; rows must be changed in this same list.
     */
    protected List<QueryItem> items = new ArrayList<>();

    /* 同步横向滑动的布局集合 */
    protected List<LinkageHScrollView> scrollViews = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_base_orderquery;
    }

    @Override
    public void initViews() {
        dividerColor = cn.feng.skin.manager.d.b.b().a(R.color.ql_divider);

        radioGroup = (RadioGroup) rootView.findViewById(R.id.rg_main);
        nameView = (TextView) rootView.findViewById(R.id.tv_name);
        nameView.setBackgroundColor(dividerColor);
        groupLayout = (LinearLayout) rootView.findViewById(R.id.ll_group);
        groupLayout.setBackgroundColor(dividerColor);

        headerScrollView = (LinkageHScrollView) rootView.findViewById(R.id.lhsv);
        // Registering the header lets its scrolling move every list row, and lets scrolling any
        // row move the header.
        bindScrollView(headerScrollView);
        queryList = (ListView) rootView.findViewById(R.id.lv_query);
        bufferLayout = (RelativeLayout) rootView.findViewById(R.id.rl_buffer);
        progressBar = (ProgressBar) rootView.findViewById(R.id.pb);
        resultView = (TextView) rootView.findViewById(R.id.tv_result);
    }

    @Override
    public void initData() {
        // This reads queryList, so it depends on initViews having run first.
        adapter = new CommonListAdapter<QueryItem>(getActivity(), R.layout.ql_item_listview_base_orderquery, items) {
            @Override
            public void convert(final ViewHolder holder, QueryItem item) {
                //期货名称
                holder.setText(R.id.tv_name, TextUtils.isEmpty(item.name) ? "" : item.name);
                holder.setTextColor(R.id.tv_name, cn.feng.skin.manager.d.b.b().a(R.color.ql_text_main));
                //具体数据
                LinearLayout childLayout = (LinearLayout) holder.getView(R.id.ll_group);
                // If the row view is reused, it would otherwise keep the value columns of the row
                // it showed before, and the new columns would be appended after them.
                childLayout.removeAllViews();
                LinkageHScrollView childHScrollView = (LinkageHScrollView) holder.getView(R.id.lhsv);
                // A reused row's scroll view is already in scrollViews and is not added again;
                // each newly inflated row adds one entry, and entries are never removed.
                bindScrollView(childHScrollView);
                // item.values must not be null; an empty list leaves the row with only its name.
                for (String detail : item.values) {
                    TextView textView = new TextView(FuturesBaseQueryFragment.this.context);
                    // Each column is a fifth of the screen width, for example 1080 / 5 = 216 px.
                    // newHeaderView uses the same width, so header and data columns line up.
                    textView.setLayoutParams(new LinearLayout.LayoutParams(FuturesBaseQueryFragment.this.screenWidth / 5, LinearLayout.LayoutParams.WRAP_CONTENT));
                    textView.setGravity(Gravity.CENTER);
                    textView.setTextColor(cn.feng.skin.manager.d.b.b().a(R.color.ql_text_main));
                    textView.setText(detail);
                    childLayout.addView(textView);
                }

                // Runs after the default columns are built, so a subclass can adjust or add to
                // them.
                bindItem(holder, item);
            }
        };
        queryList.setAdapter(adapter);
    }

    public abstract void bindItem(ViewHolder holder, QueryItem item);

    /* 将需要联动滑动的布局添加进集合 */
    public void bindScrollView(LinkageHScrollView scrollView) {
        scrollView.setOnScrollViewListener(this);
        // Without this check, a view bound twice would be moved twice on every scroll.
        if (!scrollViews.contains(scrollView)) scrollViews.add(scrollView);
    }

    /* 实现滚动监听的函数 */
    @Override
    public void onScrollChanged(LinkageHScrollView scrollView, int x, int y, int oldx, int oldy) {
        /* 遍历监听的集合 */
        for (LinkageHScrollView lhsView : scrollViews) {
            /* 除了本身，把其他的HorizontalScrollView滚动到新的位置 */
            if (scrollView != lhsView) {
                // The view that reported the scroll is skipped because it is already at x.
                lhsView.smoothScrollTo(x, y);
            }
        }
    }

    /* 有数据显示列表，否则显示无数据提示 */
    protected void showResult(boolean empty) {
        // If empty, the list is hidden and the buffer area is shown with the no-data text.
        // Otherwise the reverse happens. The progress bar is hidden in both cases.
        queryList.setVisibility(empty ? View.GONE : View.VISIBLE);
        bufferLayout.setVisibility(empty ? View.VISIBLE : View.GONE);
        progressBar.setVisibility(View.GONE);
        resultView.setVisibility(empty ? View.VISIBLE : View.GONE);
        resultView.setText("暂无数据");
    }

    /* 表头列：与数据列同宽（屏宽五分之一） */
    protected TextView newHeaderView(String name) {
        TextView textView = new TextView(context);
        // Height fills the header row, while data cells use WRAP_CONTENT.
        textView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 5, ViewGroup.LayoutParams.MATCH_PARENT));
        textView.setGravity(Gravity.CENTER);
        textView.setText(name);
        textView.setTextColor(getResources().getColor(R.color.text_gray));
        textView.setTextSize(14);
        return textView;
    }

    @Override
    public void handleUiMessage(Message msg) {

    }
}
