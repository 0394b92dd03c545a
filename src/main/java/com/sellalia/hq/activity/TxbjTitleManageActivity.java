/*
 * Lists the menu items in app.mTMenu.pendingOrders by name and lets the user pick one as the
 * default code. Tapping a row saves that item's code to spUtils and returns it to the calling
 * screen before finishing. The back view finishes without calling setResult, so the caller gets
 * the platform's default cancelled result.
 */
package com.sellalia.hq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pingan.paqq.R;
import com.sellalia.common.adapter.CommonListAdapter;
import com.sellalia.common.adapter.ViewHolder;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.MenuItem;

/**
 * T型报价默认标的代码管理界面
 */
public class TxbjTitleManageActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleView, backView;
    private ListView listView;

    /**
     * Only backView is registered for this listener, so every click it gets simply closes the
     * screen.
     */
    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_txbj_title_manage);
    }

    @Override
    protected void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        backView = (TextView) findViewById(R.id.tv_back);
        listView = (ListView) findViewById(R.id.lv_titleManage);
    }

    @Override
    protected void initListeners() {
        titleView.setText("T型报价默认标的");

        // The adapter is built on app.mTMenu.pendingOrders itself, and convert fills tv_name of
        // each row with that item's name only.
        CommonListAdapter adapter = new CommonListAdapter<MenuItem>(this, R.layout.ql_item_listview_txbj_titlemanage, app.mTMenu.pendingOrders) {
            @Override
            protected void convert(ViewHolder holder, MenuItem menuItem) {
                holder.setText(R.id.tv_name, menuItem.name);
            }
        };
        listView.setAdapter(adapter);
    }

    @Override
    protected void initEvents() {
        backView.setOnClickListener(this);
        // Row taps go to itemClickListener; there is no long-press or other row handling.
        listView.setOnItemClickListener(itemClickListener);
    }

    /**
     * position indexes app.mTMenu.pendingOrders directly, the list given to the adapter, so it must match
     * what is shown. The code is both stored under "TXbj_title_zqdm" and returned with result code
     * 103 under the same key.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String code = app.mTMenu.pendingOrders.get(position).code;
            app.spUtils.putString("TXbj_title_zqdm", code);

            Intent intent = new Intent();
            intent.putExtra("TXbj_title_zqdm", code);
            setResult(103, intent);
            finish();
        }
    };

    @Override
    protected void initVariables() {

    }

    @Override
    protected void handleUiMessage(Message msg) {

    }

}
