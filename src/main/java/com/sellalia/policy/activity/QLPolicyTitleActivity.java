/*
 * Lets the user pick one underlying from app.mTMenu.pendingOrders, showing each entry's code and
 * name, and returns the chosen row index to the caller as the "position" extra with RESULT_OK.
 */
package com.sellalia.policy.activity;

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
 * 功能：选择标的
 */
public class QLPolicyTitleActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = QLPolicyTitleActivity.class.getName();

    private TextView titleText;
    private TextView backButton;

    private ListView listView;
    private CommonListAdapter<MenuItem> adapter;

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_policy_title);
    }

    @Override
    protected void initViews() {
        titleText = (TextView) findViewById(R.id.tv_title);
        backButton = (TextView)findViewById(R.id.tv_back);
        listView = (ListView) findViewById(R.id.listview);
    }

    @Override
    protected void initListeners() {
        titleText.setText("选择期权标的");
        // Binds the same list that QLPolicySelectActivity indexes, so a returned position
        // identifies an entry only while that list keeps its order.
        adapter = new CommonListAdapter<MenuItem>(this, R.layout.ql_listview_qqbd, app.mTMenu.pendingOrders) {
            @Override
            protected void convert(ViewHolder holder, MenuItem item) {
                holder.setText(R.id.tv_listtitle, item.code);
                holder.setText(R.id.tv_listXz, item.name);
            }
        };
        listView.setAdapter(adapter);
    }

    @Override
    protected void initEvents() {
        backButton.setOnClickListener(this);
        listView.setOnItemClickListener(itemClickListener);
    }

    @Override
    protected void initVariables() {

    }

    @Override
    protected void handleUiMessage(Message msg) {

    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The list has no header rows, so position is the index in pendingOrders itself.
            Intent intent = new Intent();
            intent.putExtra("position", position);
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    /**
     * Back closes without setResult, so the caller sees RESULT_CANCELED and keeps its previous
     * selection.
     */
    @Override
    public void onClick(View v) {
        finish();
    }
}
