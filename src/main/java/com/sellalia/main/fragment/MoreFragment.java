/*
 * Shows the "更多" screen, a list of menu entries read from the trade config where each tap opens a
 * matching activity. initView binds the title, back control and list. initData then fills
 * menuNames through initMenuData, binds it with a CommonListAdapter and routes taps by keyword.
 * The adapter and the click listener share menuNames, so a list position indexes the tapped name
 * directly.
 */
package com.sellalia.main.fragment;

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
import com.sellalia.hq.activity.EducationActivity;
import com.sellalia.hq.activity.HybjActivity;
import com.sellalia.main.activity.ImportantNoticeActivity;
import com.sellalia.main.activity.SettingActivity;
import com.sellalia.main.activity.ShareActivity;
import com.sellalia.utils.IniConfig;
import com.sellalia.utils.StockUtils;

import java.util.ArrayList;

public class MoreFragment extends BaseFragment {

    private TextView titleView;
    private TextView backView;
    private ListView listView;

    private IniConfig tradeCfg = null;
    private ArrayList<String> menuNames;
    private CommonListAdapter<String> adapter = null;

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_more;
    }

    @Override
    public void initView() {
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        backView = (TextView) rootView.findViewById(R.id.tv_back);
        listView = (ListView) rootView.findViewById(R.id.lv_more);
        initBackView();
    }

    /**
     * The back control is shown only in SDK mode, where it finishes the whole hosting activity.
     * Otherwise GONE hides it so it takes no layout space.
     */
    private void initBackView() {
        if (app.getIsOpenSdk()) {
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
        titleView.setText("更多");
        initMenuData();

        // Rows reuse the setting-item layout, with its tv_stockName view hidden so only the menu
        // name shows.
        adapter = new CommonListAdapter<String>(context, R.layout.ql_item_setting, menuNames) {
            @Override
            protected void convert(ViewHolder holder, String o) {
                holder.setText(R.id.tv_name, o);
                holder.setVisible(R.id.tv_stockName, false);
            }
        };
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Keywords are checked in order with contains, so a name holding several keywords
                // opens the first match. A name matching none of them does nothing.
                String mItem = menuNames.get(position);
                if (mItem.contains("投资者教育")) {
                    startActivity(new Intent(getActivity(), EducationActivity.class));
                } else if (mItem.contains("合约筛选")) {
                    startActivity(new Intent(getActivity(), HybjActivity.class));
                } else if (mItem.contains("重要通告")) {
                    startActivity(new Intent(getActivity(), ImportantNoticeActivity.class));
                } else if (mItem.contains("二维码分享")) {
                    startActivity(new Intent(getActivity(), ShareActivity.class));
                } else if (mItem.contains("设置")) {
                    startActivity(new Intent(getActivity(), SettingActivity.class));
                }

            }
        });
    }

    @Override
    public void handleMessage(Message msg) {

    }

    /**
     * Section "login", key "更多菜单" holds '|'-separated entries, each comma-separated, and field 1
     * of each becomes a row name in config order. An empty value still splits into one empty
     * string, so the list then gets one entry taken from "".
     */
    private void initMenuData() {
        // 设置菜单
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }
        menuNames = new ArrayList<>();
        String names = tradeCfg.getValue("login", "更多菜单", "");
        String[] menuArr = names.split("\\|");
        if (menuArr.length > 0) {
            for (int i = 0; i < menuArr.length; i++) {
                menuNames.add(StockUtils.extractFieldByIndex(menuArr[i], 1, ','));
            }
        }
    }
}
