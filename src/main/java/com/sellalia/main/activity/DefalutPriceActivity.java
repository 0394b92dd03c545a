/*
 * Lets the user choose a default order price from two fixed labels, saves the choice to shared
 * preferences and hands it back to the calling screen as an activity result. Each BaseActivity
 * hook does one step: initData sets the layout, initViews looks up the views, initListeners fills
 * the list, and initEvents wires the clicks. The last two use views found in initViews, so
 * initViews must run before them.
 */
package com.sellalia.main.activity;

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

import java.util.ArrayList;
import java.util.List;

/**
 * 委托默认价格设置Activity
 */
public class DefalutPriceActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleView;
    private TextView backView;
    private ListView listView;

    /**
     * These labels are the list's only data source, and their positions are what the item click
     * listener reads back.
     */
    private List<String> items = new ArrayList<>();

    @Override
    protected void initData(Bundle savedInstanceState) {

        setContentView(R.layout.ql_activity_default_price);

    }

    @Override
    protected void initViews() {

        titleView = (TextView) findViewById(R.id.tv_title);
        backView = (TextView) findViewById(R.id.tv_back);
        listView = (ListView) findViewById(R.id.listview);

    }

    @Override
    protected void initListeners() {

        titleView.setText("委托默认价格");

        // Each call appends both labels again, so this hook must run only once per activity
        // instance or the list shows duplicates.
        items.add("对手价");
        items.add("挂单价");

        CommonListAdapter<String> adapter = new CommonListAdapter<String>(this, R.layout.ql_item_listview_txbj_titlemanage, items) {
            @Override
            protected void convert(ViewHolder holder, String item) {
                holder.setText(R.id.tv_name, item);
            }
        };
        listView.setAdapter(adapter);

    }

    @Override
    protected void initEvents() {
        backView.setOnClickListener(this);
        listView.setOnItemClickListener(itemClickListener);
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position indexes items directly, which holds because the adapter was built on this
            // same list in the same order.
            app.spUtils.putString("dp_name",items.get(position));
            app.spUtils.putBoolean("dp_change",true);

            Intent intent = new Intent();
            intent.putExtra("dp_name",items.get(position));
            // The caller gets result code 101 with the chosen label under "dp_name", the same key
            // used for the saved preference.
            setResult(101,intent);
            finish();


        }
    };

    @Override
    protected void initVariables() {

    }

    @Override
    protected void handleUiMessage(Message msg) {

    }

    /**
     * Only the back view is registered with this listener, so any click here just closes the
     * screen.
     */
    @Override
    public void onClick(View v) {

        finish();

    }


}
