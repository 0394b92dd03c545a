package com.sellalia.hq.fragment;

import android.content.Intent;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pingan.paqq.R;
import com.sellalia.common.adapter.ZxAdapter;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.SecurityInfo;
import com.sellalia.common.bean.StockListResponse;
import com.sellalia.common.protocol.QuoteRequests;
import com.sellalia.common.view.HScrollViewZx;
import com.sellalia.hq.activity.ManageZxActivity;
import com.sellalia.utils.LogUtils;
import com.sellalia.utils.StockFieldUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 自选: quotes of the watch list (app.mZxStockInfos, saved under "zx_data") requested with
 * [145,12], with the columns chosen for the contract quote list. The name column stays fixed and
 * the other columns scroll sideways together with the header. The edit button opens
 * ManageZxActivity, which reorders and deletes entries of the same list.
 */
public class ZxFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = ZxFragment.class.getSimpleName();

    private TextView backView;
    private TextView titleView;
    private TextView editView;
    private TextView nameView;
    private HScrollViewZx headerScroll;
    private LinearLayout headerGroup;
    private ListView listView;

    private ZxAdapter adapter;
    /**
     * Field types of the columns, in display order; also sent as the fields of the request.
     */
    private List<Integer> columnIds;
    /**
     * Every view that scrolls sideways in step: the header first, then one per list row.
     */
    private List<HScrollViewZx> scrollViews = new ArrayList<>();

    /**
     * Shown as a tab of the main screen, the back button appears only when showBack is set. Hosted
     * alone (MyChooseActivity), the back button always closes the host.
     */
    private boolean showBack = false;
    private boolean standalone = false;

    public ZxFragment setShowBack(boolean showBack) {
        this.showBack = showBack;
        return this;
    }

    public ZxFragment setStandalone(boolean standalone) {
        this.standalone = standalone;
        return this;
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_zx;
    }

    @Override
    public void initViews() {
        backView = (TextView) rootView.findViewById(R.id.tv_back);
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        editView = (TextView) rootView.findViewById(R.id.tv_edit);
        nameView = (TextView) rootView.findViewById(R.id.tv_name);
        headerScroll = (HScrollViewZx) rootView.findViewById(R.id.hsvc);
        headerGroup = (LinearLayout) rootView.findViewById(R.id.ll_group);
        listView = (ListView) rootView.findViewById(R.id.lv_zx);

        // Like the other main tabs, the SDK host always gets a back button.
        if (standalone || showBack || app.getIsOpenSdk()) {
            backView.setVisibility(View.VISIBLE);
            backView.setOnClickListener(this);
        } else {
            backView.setVisibility(View.GONE);
        }
        editView.setOnClickListener(this);
    }

    @Override
    public void initData() {
        titleView.setText("自选");
        nameView.setText("名称");
        nameView.setTextColor(getResources().getColor(R.color.ql_zx_list_text));
        nameView.setBackgroundColor(getResources().getColor(R.color.ql_zx_list_title_bg));

        // The header leads the shared list; rows join it as the adapter inflates them.
        headerScroll.setOverScrollMode(View.OVER_SCROLL_NEVER);
        scrollViews.clear();
        addScrollView(headerScroll);

        columnIds = app.spUtils.getFieldList();
        // A fifth of the screen per column, the width ZxAdapter gives each row cell.
        for (int id : columnIds) {
            TextView cell = new TextView(context);
            cell.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 5, LinearLayout.LayoutParams.MATCH_PARENT));
            cell.setGravity(Gravity.CENTER);
            cell.setText(StockFieldUtils.getFieldName(id));
            cell.setTextColor(getResources().getColor(R.color.ql_zx_list_text));
            cell.setBackgroundColor(getResources().getColor(R.color.ql_zx_list_title_bg));
            headerGroup.addView(cell);
        }

        adapter = new ZxAdapter(context, screenWidth, columnIds, this);
        listView.setAdapter(adapter);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    /**
     * Asks for the quotes of the whole watch list; the reply and its pushes come back as what
     * 100 / 101 with arg1 12. An empty list clears the rows and sends nothing.
     */
    private void requestQuotes() {
        if (app.mZxStockInfos.size() == 0) {
            adapter.setData(new ArrayList<SecurityInfo>());
            return;
        }
        app.mHqNet.setHandler(handler);
        QuoteRequests.sendBlockQuery12(app.mHqNet, app.mZxStockInfos, columnIds);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also runs on the way back from ManageZxActivity, so the edited list is shown.
        if (!isHidden()) {
            requestQuotes();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            requestQuotes();
        }
    }

    @Override
    public void handleUiMessage(Message msg) {
        LogUtils.info(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        switch (msg.what) {
            case 100:
            case 101:
                if (msg.arg1 == 12 && msg.obj instanceof StockListResponse) {
                    adapter.setData(((StockListResponse) msg.obj).stocks);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_back) {
            getActivity().finish();
        } else if (id == R.id.tv_edit) {
            startActivity(new Intent(getActivity(), ManageZxActivity.class));
        }
    }

    /**
     * Registers a row (or the header) in the shared list, so that scrolling any of them moves all
     * the others.
     */
    public void addScrollView(HScrollViewZx view) {
        scrollViews.add(view);
        view.setViews(scrollViews);
    }
}
