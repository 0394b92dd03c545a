/*
 * Shows the "系统设置" screen as one heading row followed by option rows, all read from the trade
 * config, and opens a settings activity for each recognised option. initView calls getBoolean on
 * getArguments() without a null check, so the fragment needs a non-null Bundle, as newInstance
 * supplies when given one. initData must load items before initAdapter binds them with two row
 * layouts chosen by SettingItem.isTitle. The adapter and the click listener share items, so list
 * positions map straight to entries.
 */
package com.sellalia.main.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pingan.paqq.R;
import com.sellalia.common.adapter.CommonListAdapter;
import com.sellalia.common.adapter.MultiItemTypeSupport;
import com.sellalia.common.adapter.ViewHolder;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.hq.activity.HybjFiledManageActivity;
import com.sellalia.hq.activity.TxbjFiledManageActivity;
import com.sellalia.main.activity.AboutUsActivity;
import com.sellalia.main.activity.ConnectServerActivity;
import com.sellalia.main.activity.QLDisclaimerActivity;
import com.sellalia.main.activity.SelectServerActivity;
import com.sellalia.main.activity.SkinChangActivity;
import com.sellalia.utils.IniConfig;

import java.util.ArrayList;

public class SettingFragment extends BaseFragment {

    private TextView titleView;
    private ListView listView;

    private IniConfig tradeCfg = null;
    private ArrayList<SettingItem> items;
    private CommonListAdapter<SettingItem> adapter = null;

    /**
     * Pass a non-null Bundle here: initView reads "isshowback" from the arguments directly.
     */
    public static SettingFragment newInstance(Bundle args) {
        SettingFragment fragment = new SettingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_setting;
    }

    @Override
    public void initView() {
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        TextView backView = (TextView) rootView.findViewById(R.id.tv_back);
        Bundle bundle = getArguments();
        // A missing key reads as false, so SDK mode alone can then make the back control visible.
        boolean isShowBack = bundle.getBoolean("isshowback", false);
        if (isShowBack || app.getIsOpenSdk()) {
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
        listView = (ListView) rootView.findViewById(R.id.lv_setting);
    }

    @Override
    public void initData() {
        titleView.setText("系统设置");
        loadSettingItems();
        initAdapter();
    }

    @Override
    public void handleMessage(Message msg) {

    }

    /**
     * Item 0 is always the heading, with its text from key "设置类型". Each '|'-separated part of
     * "行情明细" then becomes one option row, in config order. An empty "行情明细" still yields one blank
     * option row, which matches no keyword when tapped.
     */
    private void loadSettingItems() {
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }
        items = new ArrayList<SettingItem>();
        items.add(new SettingItem(true, tradeCfg.getValue("login", "设置类型", ""), ""));
        String mxtxt = tradeCfg.getValue("login", "行情明细", "");
        String[] menuArr = mxtxt.split("\\|");
        if (menuArr.length > 0) {
            for (int i = 0; i < menuArr.length; i++) {
                items.add(new SettingItem(false, "", menuArr[i]));
            }
        }
    }

    private void initAdapter() {
        // With two view types the ListView recycles heading and option rows separately.
        // getItemViewType returns 1 or 2, and getLayoutId picks the matching layout from the same
        // isTitle flag.
        MultiItemTypeSupport<SettingItem> typeSupport = new MultiItemTypeSupport<SettingItem>() {
            @Override
            public int getViewTypeCount() {
                return 2;
            }

            @Override
            public int getItemViewType(int position, SettingItem settingItem) {
                return settingItem.isTitle ? 1 : 2;
            }

            @Override
            public int getLayoutId(int viewType, SettingItem o) {
                return o.isTitle ? R.layout.ql_item_setting_title : R.layout.ql_item_setting;
            }
        };

        adapter = new CommonListAdapter<SettingItem>(context, items, typeSupport) {
            @Override
            protected void convert(ViewHolder holder, SettingItem o) {
                // The row kind is read from the holder's layout id, which typeSupport derived from
                // isTitle. Headings fill tv_label and options fill tv_name.
                if (holder.layoutId == R.layout.ql_item_setting_title) {
                    holder.setText(R.id.tv_label, o.title);
                } else if (holder.layoutId == R.layout.ql_item_setting) {
                    holder.setText(R.id.tv_name, o.content);
                }
            }
        };
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(itemClickListener);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The heading row's content is "", which contains no keyword, so tapping it leaves
            // intent null and nothing starts. Otherwise the first keyword found in order decides
            // the screen.
            SettingItem item = items.get(position);
            String selectStr = item.content;
            Intent intent = null;
            if (selectStr.contains("T型报价字段管理")) {
                intent = new Intent(getActivity(), TxbjFiledManageActivity.class);
            } else if (selectStr.contains("合约报价字段管理")) {
                intent = new Intent(getActivity(), HybjFiledManageActivity.class);
            } else if (selectStr.contains("关于我们")) {
                intent = new Intent(getActivity(), AboutUsActivity.class);
            } else if (selectStr.contains("免责声明")) {
                intent = new Intent(getActivity(), QLDisclaimerActivity.class);
            } else if (selectStr.contains("当前连接服务器")) {
                intent = new Intent(getActivity(), ConnectServerActivity.class);
            } else if (selectStr.contains("风格切换")) {
                intent = new Intent(getActivity(), SkinChangActivity.class);
            } else if (selectStr.contains("服务器默认选择")) {
                intent = new Intent(getActivity(), SelectServerActivity.class);
            }
            if (intent != null) {
                startActivity(intent);
            }
        }
    };

    /**
     * Row model: title is shown only when isTitle is true, and content only when it is false.
     */
    private class SettingItem {
        public boolean isTitle;
        public String title;
        public String content;

        public SettingItem(boolean isTitle, String title, String content) {
            super();
            this.isTitle = isTitle;
            this.title = title;
            this.content = content;
        }
    }
}
