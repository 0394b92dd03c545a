/*
 * Presents a fixed list of three price choices and hands the one the user taps back to the calling
 * screen. The entries are built in initListeners and bound through a CommonListAdapter whose
 * convert writes each string into tv_name. A tap both saves the choice and returns it as a result,
 * while the back view just closes without setting one.
 */
package com.sellalia.options.activity;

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

public class BackHandOrderWayActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleView;
    private TextView backView;
    private ListView listView;
    /**
     * Backs the list adapter; the click listener indexes straight into it, so its order is the
     * order shown on screen.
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
        titleView.setText("");
        items.add("对手价");
        items.add("挂单价");
        items.add("现价");
        // convert is called once per row with the string at that row, and that string is the only
        // data the row shows.
        CommonListAdapter<String> adapter = new CommonListAdapter<String>(this, R.layout.ql_item_listview_txbj_titlemanage, items) {
            @Override
            protected void convert(ViewHolder viewHolder, String item) {
                viewHolder.setText(R.id.tv_name, item);
            }
        };
        listView.setAdapter(adapter);
    }

    @Override
    protected void initEvents() {
        backView.setOnClickListener(this);
        listView.setOnItemClickListener(itemClickListener);
    }

    @Override
    protected void initVariables() {

    }

    @Override
    protected void handleUiMessage(Message msg) {

    }

    /**
     * A tap at position 1 saves the second entry under bh_name in shared settings. It also sends
     * that entry back under the same extra key with result code 102, so the caller can read it
     * from the intent and later screens can read it from settings.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            app.spUtils.putString("bh_name", items.get(position));
            Intent intent = new Intent();
            intent.putExtra("bh_name", items.get(position));
            setResult(102, intent);
            BackHandOrderWayActivity.this.finish();
        }
    };

    @Override
    public void onClick(View v) {
        finish();
    }

}
