/*
 * Shows bank transfer records in a table whose header and rows scroll sideways together.
 * newInstance stores the arguments and an initial list. initData reads four column titles and
 * record keys from either "opt_银衍转账" or "tra_银证转账", depending on the "isBank" argument, adds one
 * header cell per column and builds a BankListAdapter with the keys and this fragment. Each
 * LinkageHScrollView registered through bindScrollView makes the other registered views follow its
 * scroll, and refreshAdapter replaces the rows shown.
 */
package com.sellalia.options.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pingan.paqq.R;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.BankQueryItem;
import com.sellalia.common.view.LinkageHScrollView;
import com.sellalia.utils.IniConfig;
import com.sellalia.utils.StockUtils;

import java.util.ArrayList;
import java.util.List;

public class BankQueryFragment extends BaseFragment implements LinkageHScrollView.OnScrollListener {

    private static final String logTag = BankQueryFragment.class.getSimpleName();
    /**
     * Every horizontally scrolling view kept in step; the header is added in initViews and others
     * through bindScrollView.
     */
    protected List<LinkageHScrollView> scrollViews = new ArrayList<>();
    private LinearLayout headerLayout;
    private ListView queryListView;
    private View bankListItemView;

    private com.sellalia.common.adapter.BankListAdapter queryAdapter;
    private IniConfig tradeCfg = null;
    private List<String> columnTitles;
    private List<Integer> columnKeys = new ArrayList<>();
    private List<Integer> columnIds;

    private boolean bankMode = true;
    private List<BankQueryItem> bankList;
    private int dividerColor;
    private int textColor;
    private LinkageHScrollView headerScrollView;

    public static BankQueryFragment newInstance(Bundle bundle, List<BankQueryItem> bankList) {
        BankQueryFragment fragment = new BankQueryFragment();
        fragment.setArguments(bundle);
        // The initial list is only stored in the field; rows reach the adapter through
        // refreshAdapter.
        fragment.bankList = bankList;
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_bank_query;
    }

    @Override
    public void initViews() {
        // Both colors are resolved once and reused for the name cell and for every header cell
        // that initData builds.
        dividerColor = cn.feng.skin.manager.d.b.b().a(R.color.ql_divider);
        textColor = cn.feng.skin.manager.d.b.b().a(R.color.ql_text_main);
        rootView.findViewById(R.id.tv_name).setBackgroundColor(dividerColor);
        headerScrollView = (LinkageHScrollView) rootView.findViewById(R.id.lhsv);
        // Registering the header scroller here puts it in the same group as any row scrollers
        // added later, so scrolling any one moves the rest.
        bindScrollView(headerScrollView);
        headerLayout = (LinearLayout) rootView.findViewById(R.id.ll_group);
        queryListView = (ListView) rootView.findViewById(R.id.lv_query);
        bankListItemView = rootView.findViewById(R.id.view_bank_list_item);
    }

    @Override
    public void initData() {
        // initFragment must run first because the header loop and the adapter both use the column
        // lists it fills.
        initFragment();
        bankListItemView.setVisibility(View.VISIBLE);
        for (int i = 0; i < columnKeys.size(); i++) {
            TextView textView = new TextView(context);
            // Each header cell is one fifth of the screen width.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth / 5, LinearLayout.LayoutParams.MATCH_PARENT);
            textView.setLayoutParams(params);
            textView.setGravity(Gravity.CENTER);
            textView.setText(columnTitles.get(i));
            textView.setTextColor(textColor);
            textView.setPadding(0, 15, 0, 15);
            textView.setTextSize(16);
            textView.setBackgroundColor(dividerColor);
            headerLayout.addView(textView);
        }

        queryAdapter = new com.sellalia.common.adapter.BankListAdapter(getActivity(), screenWidth, columnKeys, this);
        queryListView.setAdapter(queryAdapter);
    }

    @Override
    public void handleUiMessage(Message msg) {

    }

    /**
     * Reads config entries c2 to c5 (i runs from 1 to 4 and the name uses i + 1), so the section's
     * first column is skipped and four titles and keys are produced. bankMode stays true without
     * arguments; with arguments, a missing "isBank" key yields false. columnKeys is cleared rather
     * than replaced because the same list object is shared across calls.
     */
    private void initFragment() {
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }
        if (getArguments() != null) {
            bankMode = getArguments().getBoolean("isBank");
        }
        columnTitles = new ArrayList<>();
        columnIds = new ArrayList<>();
        columnKeys.clear();
        for (int i = 1; i < 5; i++) {
            String colName = "c" + (i + 1);
            String colStr;
            if (bankMode) {
                colStr = tradeCfg.getValue("opt_银衍转账", colName, "");
            } else {
                colStr = tradeCfg.getValue("tra_银证转账", colName, "");
            }
            String fileName = StockUtils.extractFieldByIndex(colStr, 1, ',');
            String fieldStr = StockUtils.extractFieldByIndex(colStr, 3, ',');
            int fieldKey = StockUtils.extractIntByIndex(fieldStr, 1, ':');

            columnTitles.add(fileName);
            columnKeys.add(fieldKey);
        }
    }

    public void bindScrollView(LinkageHScrollView scrollView) {
        scrollView.setOnScrollViewListener(this);
        scrollViews.add(scrollView);
    }

    @Override
    public void onScrollChanged(LinkageHScrollView scrollView, int l, int t, int oldl, int oldt) {
        // Moves every other registered view to the new position and skips the view that scrolled,
        // so it is not moved again.
        for (LinkageHScrollView linkageView : scrollViews) {
            if (scrollView != linkageView) {
                linkageView.smoothScrollTo(l, t);
            }
        }
    }

    /**
     * Needs initData to have run first, since queryAdapter is created there.
     */
    public void refreshAdapter(List<BankQueryItem> bankList) {
        this.bankList = bankList;
        queryAdapter.setData(bankList);
    }
}
