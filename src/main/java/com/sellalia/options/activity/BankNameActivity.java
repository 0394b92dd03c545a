/*
 * Lets the user pick one bank from a list passed in by the caller and returns that bank's name.
 * initListeners reads the serialized AccountFundBean list from the intent extras, maps it to names
 * for an ArrayAdapter, and installs a row listener. That listener sends the chosen name back under
 * Bank_Name with result code 0. The back view closes without setting a result.
 */
package com.sellalia.options.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pingan.paqq.R;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.AccountFundBean;

import java.util.ArrayList;

public class BankNameActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = BankNameActivity.class
            .getSimpleName();

    private TextView titleView;

    Intent resultIntent;
    ArrayAdapter<String> adapter;
    private ListView listView;

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_beak_name);
    }

    @Override
    protected void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        listView = (ListView) findViewById(R.id.lst_bank_yh);
    }

    @Override
    protected void initListeners() {
        titleView.setText("选择银行");
        Bundle bundle = new Bundle();

        bundle = getIntent().getExtras();
        // Assumes the launching intent carries extras with an ArrayList of AccountFundBean under
        // Bank_Lst; the cast depends on the caller having put exactly that there.
        final ArrayList<AccountFundBean> bankList = (ArrayList<AccountFundBean>) bundle
                .getSerializable("Bank_Lst");

        // Names are added in list order, so a row position in the ListView is also the index of
        // the matching bean in bankList, which the click handler relies on.
        ArrayList<String> nameList = new ArrayList<>();
        for (AccountFundBean bank : bankList) {
            nameList.add(bank.bankName);
        }
        adapter = new ArrayAdapter<String>(this,
                R.layout.ql_adapter_beak_name, nameList);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Each tap builds a fresh intent carrying only the bank name; finishing right
                // after setResult means the first tap decides the result.
                resultIntent = new Intent();
                resultIntent.putExtra("Bank_Name", bankList.get(position).bankName);
                setResult(0, resultIntent);
                finish();
            }
        });

    }

    @Override
    protected void initEvents() {
        findViewById(R.id.tv_back).setOnClickListener(this);
    }

    @Override
    protected void initVariables() {

    }

    @Override
    protected void handleUiMessage(Message msg) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            default:
                break;
        }
    }
}
