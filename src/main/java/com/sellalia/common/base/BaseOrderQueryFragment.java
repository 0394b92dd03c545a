/*
 * Base for order query screens built as a list of QueryRow items, with horizontal scroll views
 * that move in step. initViews finds the views. initData then needs queryList, so it must run
 * after initViews. initData builds the adapter, which draws the name and expanded panel of each
 * row and passes the row to the subclass's bindItem. Each LinkageHScrollView passed to
 * addScrollView reports to onScrollChanged, which moves all the others to the same offset.
 * handleUiMessage shows a dialog for a RecordSet sent with arg1 243.
 */
package com.sellalia.common.base;

import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pingan.paqq.R;
import com.sellalia.common.adapter.CommonListAdapter;
import com.sellalia.common.adapter.ViewHolder;
import com.sellalia.common.bean.QueryRow;
import com.sellalia.common.protocol.RecordSet;
import com.sellalia.common.view.LinkageHScrollView;
import com.sellalia.common.view.MessageDialogManager;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseOrderQueryFragment extends BaseFragment implements LinkageHScrollView.OnScrollListener {

    protected RadioGroup radioGroup;
    protected TextView titleView;
    protected LinearLayout groupLayout;
    protected LinkageHScrollView scrollView;
    protected ListView queryList;
    protected CommonListAdapter<QueryRow> adapter;
    protected RelativeLayout bufferLayout;
    protected ProgressBar progressBar;
    protected TextView resultView;

    private int dividerColor;
    protected List<Integer> columnIndexes = new ArrayList<>();
    protected List<QueryRow> items = new ArrayList<>();
    /**
     * Every view in this list follows the horizontal scroll of any other; addScrollView adds views
     * without duplicates.
     */
    protected List<LinkageHScrollView> scrollViews = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_base_orderquery;
    }

    @Override
    public void initViews() {
        dividerColor = cn.feng.skin.manager.d.b.b().a(R.color.ql_divider);
        radioGroup = rootView.findViewById(R.id.rg_main);
        titleView = rootView.findViewById(R.id.tv_name);
        // The title cell and the header group share this one background colour.
        titleView.setBackgroundColor(dividerColor);

        groupLayout = rootView.findViewById(R.id.ll_group);
        groupLayout.setBackgroundColor(dividerColor);
        scrollView = rootView.findViewById(R.id.lhsv);
        // The header's scroll view joins the linked set, so row scroll views registered later stay
        // aligned with it.
        addScrollView(scrollView);

        queryList = rootView.findViewById(R.id.lv_query);

        bufferLayout = rootView.findViewById(R.id.rl_buffer);
        progressBar = rootView.findViewById(R.id.pb);
        resultView = rootView.findViewById(R.id.tv_result);
    }

    @Override
    public void initData() {
        adapter = new CommonListAdapter<QueryRow>(getActivity(), R.layout.ql_item_listview_base_orderquery, items) {
            @Override
            public void convert(ViewHolder holder, QueryRow item) {
                // A row whose name is null or empty shows its code instead.
                holder.setText(R.id.tv_name, TextUtils.isEmpty(item.name) ? item.code : item.name);
                holder.setTextColor(R.id.tv_name, cn.feng.skin.manager.d.b.b().a(R.color.ql_text_main));

                // The GONE branch is needed because list rows may be reused, and a panel left
                // visible from an expanded row would otherwise show on a collapsed one.
                holder.getView(R.id.rl_show).setVisibility(item.expanded ? View.VISIBLE : View.GONE);

                // The base bindings run first, so the subclass can overwrite any of them.
                BaseOrderQueryFragment.this.bindItem(holder, item);
            }
        };
        queryList.setAdapter(adapter);

    }

    /**
     * 添加联动滑动对象，实现横向滑动
     *
     * @param view 需要添加的滑动对象，必须为LinkageHScrollView类型
     */
    public void addScrollView(LinkageHScrollView view) {
        // The listener is set on every call, but the list check stops a view registered twice from
        // being scrolled twice per event.
        view.setOnScrollViewListener(this);
        if (!scrollViews.contains(view)) scrollViews.add(view);
    }

    @Override
    public void onScrollChanged(LinkageHScrollView view, int x, int y, int oldx, int oldy) {
        for (LinkageHScrollView scrollView : scrollViews) {
            // The view that scrolled is skipped so it is not pushed back to its own position.
            // Every other view smooth-scrolls to the same x and y.
            if (view != scrollView) {
                scrollView.smoothScrollTo(x, y);
            }
        }
    }

    @Override
    public void handleUiMessage(Message msg) {
        switch (msg.arg1) {
            case 243:
                // Only arg1 243 is handled, and only when obj is a RecordSet; anything else is
                // dropped with no dialog.
                if (msg.obj == null || !(msg.obj instanceof RecordSet)) return;
                MessageDialogManager.getInstance().show(getActivity(), (RecordSet) msg.obj);
                break;
        }
    }

    /**
     * Called for each row after the base fields are bound; subclasses fill in their own columns
     * here.
     */
    public abstract void bindItem(ViewHolder holder, QueryRow item);
}
