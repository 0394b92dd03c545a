/*
 * Lets the user pick which server to use from each of three saved address lists: "addr_hq",
 * "addr_trade_qq" and "addr_trade_gp". Each choice is stored in the matching "select_" preference.
 * On opening, each label shows the saved choice, or the automatic option when the choice is unset
 * or no longer in its list. Choosing a quote server also rebuilds the quote connection and sends a
 * login request. A -100 message resets the quote choice to automatic.
 */
package com.sellalia.main.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pingan.paqq.R;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.HqLoginRequest;
import com.sellalia.common.protocol.RequestSender;
import com.sellalia.common.view.OptionDialog;
import com.sellalia.utils.LogUtils;
import com.sellalia.utils.PreferenceHelper;
import com.sellalia.utils.StockUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择服务器
 */

public class SelectServerActivity extends BaseActivity implements View.OnClickListener {
    private static final String logTag = SelectServerActivity.class.getSimpleName();

    private LinearLayout gpSelectLayout;
    private TextView titleText;
    private TextView backText;
    private TextView qqAddressText, gpAddressText, hqAddressText;
    /**
     * The list behind the open dialog. The dialog's selection callback reads it, so it is refilled
     * on every showAddressDialog call.
     */
    List<String> addressList = new ArrayList<String>();
    /**
     * Shown and stored as the first choice in every dialog. It is also the fallback label for an
     * unset or stale selection.
     */
    private String autoSelectLabel2 = "自动连接最快站点";

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_select_server);
    }

    @Override
    protected void initViews() {
        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText("连接服务器选择");
        hqAddressText = (TextView) findViewById(R.id.tv_hq_address);
        qqAddressText = (TextView) findViewById(R.id.tv_qq_address);
        gpAddressText = (TextView) findViewById(R.id.tv_gp_address);
        backText = (TextView) findViewById(R.id.tv_back);
        gpSelectLayout = (LinearLayout) findViewById(R.id.ll_select_gp);
    }

    @Override
    protected void initListeners() {
        // Makes sure preferences are available before the saved lists are read below.
        if (app.spUtils == null) {
            app.spUtils = PreferenceHelper.getInstance(this);
        }
        //读取配置文件,判断是否有股票交易,如果有,则隐藏选择服务器
        int isHaveGp = app.getMIniFile().getInt("HaveStock", "isHave", 0);
        if (isHaveGp == 1) {
            gpSelectLayout.setVisibility(View.GONE);
        }

        // The three blocks below apply the same rule to their own list and key. A saved value
        // counts only if some list entry contains it; otherwise the automatic label is shown.
        List<String> qqList = app.spUtils.getStringList("addr_trade_qq");
        String lastQQText = app.spUtils.getString("select_addr_trade_qq");

        if (!TextUtils.isEmpty(lastQQText)) {
            boolean matched = false;
            for (String addr : qqList) {
                if (addr.contains(lastQQText)) {
                    matched = true;
                    break;
                }
            }
            if (!matched) {
                lastQQText = autoSelectLabel2;
            }
        } else {
            lastQQText = autoSelectLabel2;
        }

        // Stored values are whole list entries, so only the field at index 2 of the '|'-separated
        // text is displayed.
        if (!TextUtils.equals(lastQQText, autoSelectLabel2)) {
            lastQQText = StockUtils.extractFieldByIndex(lastQQText, 2, '|');
        }
        qqAddressText.setText(lastQQText);


        List<String> hqList = app.spUtils.getStringList("addr_hq");
        String lastHqText = app.spUtils.getString("select_addr_hq");

        if (!TextUtils.isEmpty(lastHqText)) {
            boolean matched = false;
            for (String addr : hqList) {
                if (addr.contains(lastHqText)) {
                    matched = true;
                    break;
                }
            }
            if (!matched) {
                lastHqText = autoSelectLabel2;
            }
        } else {
            lastHqText = autoSelectLabel2;
        }

        if (!TextUtils.equals(lastHqText, autoSelectLabel2)) {
            lastHqText = StockUtils.extractFieldByIndex(lastHqText, 2, '|');
        }

        hqAddressText.setText(lastHqText);


        List<String> gpList = app.spUtils.getStringList("addr_trade_gp");
        String lastGpText = app.spUtils.getString("select_addr_trade_gp");

        if (!TextUtils.isEmpty(lastGpText)) {
            boolean matched = false;
            for (String addr : gpList) {
                if (addr.contains(lastGpText)) {
                    matched = true;
                    break;
                }
            }
            if (!matched) {
                lastGpText = autoSelectLabel2;
            }
        } else {
            lastGpText = autoSelectLabel2;
        }

        if (!TextUtils.equals(lastGpText, autoSelectLabel2)) {
            lastGpText = StockUtils.extractFieldByIndex(lastGpText, 2, '|');
        }
        gpAddressText.setText(lastGpText);

    }

    @Override
    protected void initEvents() {
        backText.setOnClickListener(this);
        hqAddressText.setOnClickListener(this);
        qqAddressText.setOnClickListener(this);
        gpAddressText.setOnClickListener(this);
    }

    @Override
    protected void initVariables() {

    }

    /**
     * For what -100, the quote label and preference return to automatic, and the quote connection
     * is rebuilt from the full list.
     */
    @Override
    protected void handleUiMessage(Message msg) {
        LogUtils.info(logTag, "what:" + msg.what + " arg1:" + msg.arg1);
        switch (msg.what) {
            case -100:
                hqAddressText.setText(autoSelectLabel2);
                app.spUtils.putString("select_addr_hq", autoSelectLabel2);
                app.initHqNet(app.spUtils.getStringList("addr_hq"));
                break;
        }
    }


    /**
     * Every registered view except the back button is an address label, so all of them open the
     * dialog.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_back) {
            finish();
        } else {
            showAddressDialog(v);
        }

    }

    /**
     * 显示地址对话框
     */
    private void showAddressDialog(View v) {
        // Builds a dialog for the tapped label's list, with automatic first and then field 2 of
        // each entry.
        final int viewId = v.getId();
        addressList.clear();
        List<String> addrList = null;
        if (viewId == R.id.tv_hq_address) {
            addrList = app.spUtils.getStringList("addr_hq");
        } else if (viewId == R.id.tv_qq_address) {
            addrList = app.spUtils.getStringList("addr_trade_qq");
        } else if (viewId == R.id.tv_gp_address) {
            addrList = app.spUtils.getStringList("addr_trade_gp");
        }
        addressList.addAll(addrList);

        // One slot more than the list, because position 0 is the automatic choice. Position p
        // above 0 maps to addressList element p − 1.
        String[] items = new String[addressList.size() + 1];
        items[0] = autoSelectLabel2;
        for (int i = 0; i < addressList.size(); i++) {
            String s = addressList.get(i);
            items[i + 1] = StockUtils.extractFieldByIndex(s, 2, '|');
        }
        OptionDialog optionDialog = new OptionDialog(SelectServerActivity.this);
        optionDialog.setItems(items, new OptionDialog.OnItemSelectListener() {
            @Override
            public void onItemSelect(String item, int position) {
                if (viewId == R.id.tv_hq_address) {
                    hqAddressText.setText(item);
                    // The full entry is saved, not the displayed field, so initListeners can match
                    // it with contains later. Picking automatic saves the label text itself.
                    app.spUtils.putString("select_addr_hq", position == 0 ? item : addressList.get(position - 1));
                    app.initHqNet(app.spUtils.getStringList("addr_hq"));
                    // Only the quote server choice restarts a connection; the other two choices
                    // are just stored.
                    initApp();
                } else if (viewId == R.id.tv_qq_address) {
                    qqAddressText.setText(item);
                    app.spUtils.putString("select_addr_trade_qq", position == 0 ? item : addressList.get(position - 1));
                } else if (viewId == R.id.tv_gp_address) {
                    gpAddressText.setText(item);
                    app.spUtils.putString("select_addr_trade_gp", position == 0 ? item : addressList.get(position - 1));
                }
            }
        });
        optionDialog.show();
    }

    private void initApp() {
        // Sends a login over the rebuilt quote connection, but only when a "sjtxz" value is saved.
        // The broker code is read from the ini file and defaults to 0.
        HqLoginRequest loginRequest = new HqLoginRequest();
        loginRequest.passport = app.spUtils.getString("sjtxz");
        if (!TextUtils.isEmpty(loginRequest.passport)) {
            app.mHqNet.setHandler(handler);
            loginRequest.brokerCode = iniFile.getInt("login", "qsdm", 0);
            loginRequest.version = appContext.getResources().getString(R.string.ql_version);

            RequestSender.sendStockItemRequest(app.mHqNet, loginRequest);
        }
    }

}
