package com.sellalia.hq.fragment;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pingan.paqq.R;
import com.sellalia.common.adapter.CommonListAdapter;
import com.sellalia.common.adapter.ViewHolder;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.MenuItem;
import com.sellalia.common.protocol.QuoteRequests;
import com.sellalia.hq.activity.TxbjActivity;
import com.sellalia.main.activity.QLMainActivity;
import com.sellalia.utils.LogUtils;

/**
 * 期权报价: the option underlyings of the T-menu (app.mTMenu, filled from [145,26] and priced by
 * [145,36]). Tapping an underlying opens its T-quote (TxbjActivity), which reads the MenuItem from
 * the "sub_index" extra.
 */
public class QQBDFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private static final String TAG = QQBDFragment.class.getSimpleName();

    private TextView backView;
    private TextView titleView;
    private ListView listView;
    private CommonListAdapter<MenuItem> adapter;

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_qqbd;
    }

    @Override
    public void initViews() {
        backView = (TextView) rootView.findViewById(R.id.tv_back);
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        listView = (ListView) rootView.findViewById(R.id.lv_qqbd);

        // As a tab of the main screen there is no back button, except for the SDK host; hosted by
        // QQBDActivity it closes that screen.
        if (!(getActivity() instanceof QLMainActivity) || app.getIsOpenSdk()) {
            backView.setVisibility(View.VISIBLE);
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
        } else {
            backView.setVisibility(View.GONE);
        }
    }

    @Override
    public void initData() {
        titleView.setText("行情报价");
        // The adapter shows app.mTMenu's own list, so a refreshed menu only needs a redraw.
        adapter = new CommonListAdapter<MenuItem>(context, R.layout.ql_listview_qqbd, app.mTMenu.pendingOrders) {
            @Override
            protected void convert(ViewHolder holder, MenuItem item) {
                holder.setText(R.id.tv_listtitle, item.code);
                holder.setText(R.id.tv_listXz, item.name);
                holder.setText(R.id.tv_listPrice, item.price == 0 ? "- - - -" : String.valueOf(item.price));
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    /**
     * Asks for the menu again; the client answers [145,26] itself by asking [145,36] for the
     * underlyings' quotes, which updates app.mTMenu and arrives here as what 100 with arg1 36.
     */
    private void requestMenu() {
        app.mHqNet.setHandler(handler);
        QuoteRequests.sendIndexQuery26(app.mHqNet, app.getMIniFile().getInt("market", "bd", 0), 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            requestMenu();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            requestMenu();
        }
    }

    @Override
    public void handleUiMessage(Message msg) {
        LogUtils.info(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        if (msg.what == 100 && msg.arg1 == 36) {
            adapter.setData(app.mTMenu.pendingOrders);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MenuItem item = app.mTMenu.pendingOrders.get(position);
        Intent intent = new Intent(getActivity(), TxbjActivity.class);
        intent.putExtra("sub_index", item);
        startActivity(intent);
    }
}
