/*
 * Shows a list of strategies grouped under section headers, with two buttons per row, above a
 * quote panel for one underlying taken from the app's pending-order menu, and opens the trade or
 * login screen for the pressed button. initListeners reads the button labels from the trade ini
 * file and builds policyItems. initApp binds them to the list and maps each row position to a pair
 * of indices into that label list. Each onResume queries a quote for pendingOrders[selectedIndex]
 * through mHqNet with this activity's handler, and handleUiMessage renders the reply. Tapping the
 * entry row opens QLPolicyTitleActivity, whose result changes selectedIndex before the next
 * onResume queries again.
 */
package com.sellalia.policy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pingan.paqq.R;
import com.sellalia.common.adapter.CommonListAdapter;
import com.sellalia.common.adapter.MultiItemTypeSupport;
import com.sellalia.common.adapter.ViewHolder;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.ColoredText;
import com.sellalia.common.bean.MenuItem;
import com.sellalia.common.bean.SecurityInfo;
import com.sellalia.common.protocol.QuoteRequests;
import com.sellalia.login.LoginForGPActivity;
import com.sellalia.utils.DisplayUtils;
import com.sellalia.utils.IniConfig;
import com.sellalia.utils.LogUtils;
import com.sellalia.utils.StockUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：策略选择
 */
public class QLPolicySelectActivity extends BaseActivity {
    private static final String TAG = QLPolicySelectActivity.class.getSimpleName();

    private LinearLayout entryLayout;//标的选择入口布局
    private TextView nameText;//名称
    private TextView nowPriceText;//现价
    private TextView zdText;//涨跌
    private TextView fdText;//幅度
    private ListView listView;//listView

    /**
     * Index into app.mTMenu.pendingOrders; it changes only through the result of
     * QLPolicyTitleActivity and is read in initScreenSize.
     */
    private int selectedIndex = 0;//默认选择位置
    /**
     * Flat list the adapter renders: header rows (isTitle true, only title set) followed by
     * content rows holding a left and a right button label. convert hard-codes row positions, so
     * adding or reordering rows here also means changing its padding and index tables.
     */
    private ArrayList<PolicyItem> policyItems = new ArrayList<>();
    /**
     * The underlying currently shown, set in initScreenSize and passed to the trade screen as the
     * sub_index extra; it stays null while pendingOrders is empty.
     */
    private MenuItem selectedMenu = null;
    private boolean hasStock = false;// HaveStock.isHave为1时不显示期现策略

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_policy_select);
    }

    @Override
    protected void initViews() {
        // 标题
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText("策略选择");

        entryLayout = (LinearLayout) findViewById(R.id.ll_entry);
        nameText = (TextView) findViewById(R.id.tv_name);
        nowPriceText = (TextView) findViewById(R.id.tv_nowPrice);
        zdText = (TextView) findViewById(R.id.tv_zd);
        fdText = (TextView) findViewById(R.id.tv_fd);
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView = (ListView) findViewById(R.id.lv_policy);
    }

    @Override
    protected void initListeners() {
        IniConfig tradMIniFile = app.getTradMIniFile();

        int policyNum = tradMIniFile.getInt("policy", "num", 0);
        IniConfig mIniFile = app.getMIniFile();
        int isHave = mIniFile.getInt("HaveStock", "isHave", 0);
        if (isHave == 1) {
            hasStock = true;
        }

        // Button labels in file order: entry filed(i+1) supplies weights[i], taken from field
        // index 1 of its comma-separated value. The rows below read weights 0 to 13, so the file
        // must define at least 14 entries, otherwise get throws IndexOutOfBoundsException.
        List<String> weights = new ArrayList<>();
        for (int i=0;i<policyNum;i++) {
            String weight = StockUtils.extractFieldByIndex(
                    tradMIniFile.getValue("policy", "filed"+(i+1),""), 1,',');
            weights.add(weight);
        }

        // Each row pairs consecutive labels: 0/1 for 期现, 2 to 5 for two 投机 rows and 6 to 13 for
        // four 套利 rows. Hiding the 期现 group moves every later row up by two positions, which is
        // why convert keeps two position tables.
        if (!hasStock) {
            policyItems.add(new PolicyItem(true, "期现策略", "", ""));
            policyItems.add(new PolicyItem(false, "", weights.get(0), weights.get(1)));
        }
        policyItems.add(new PolicyItem(true, "投机策略", "", ""));
        policyItems.add(new PolicyItem(false, "", weights.get(2), weights.get(3)));
        policyItems.add(new PolicyItem(false, "", weights.get(4), weights.get(5)));
        policyItems.add(new PolicyItem(true, "套利策略", "", ""));
        policyItems.add(new PolicyItem(false, "", weights.get(6), weights.get(7)));
        policyItems.add(new PolicyItem(false, "", weights.get(8), weights.get(9)));
        policyItems.add(new PolicyItem(false, "", weights.get(10), weights.get(11)));
        policyItems.add(new PolicyItem(false, "", weights.get(12), weights.get(13)));

        // Binds the list only after policyItems is complete, and needs listView from initViews.
        initApp();
    }

    @Override
    protected void initEvents() {
        entryLayout.setOnClickListener(entryClickListener);
    }

    @Override
    protected void initVariables() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Querying on every resume means a selection returned by QLPolicyTitleActivity is shown at
        // once, because onActivityResult runs before onResume.
        initScreenSize();
    }

    @Override
    protected void handleUiMessage(Message msg) {
        LogUtils.info(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        // Both message codes are handled the same way: only arg1 10 with a SecurityInfo payload
        // updates the quote panel, and any other message is only logged.
        switch (msg.what) {
            case 100:
                if (msg.arg1 == 10 && msg.obj instanceof SecurityInfo) {
                    showQuote((SecurityInfo) msg.obj);
                }
                break;
            case 101:
                if (msg.arg1 == 10 && msg.obj instanceof SecurityInfo) {
                    showQuote((SecurityInfo) msg.obj);
                }
                break;
        }
    }

    // 配置显示
    private void initApp() {
        MultiItemTypeSupport<PolicyItem> multiItemType = new MultiItemTypeSupport<PolicyItem>() {
            @Override
            public int getViewTypeCount() {
                return 2;
            }

            @Override
            public int getItemViewType(int postion, PolicyItem item) {
                return item.isTitle ? 1 : 2;
            }

            @Override
            public int getLayoutId(int position, PolicyItem item) {
                return item.isTitle ? R.layout.ql_item_listview_policy_title : R.layout.ql_item_listview_policy_content;
            }
        };

        CommonListAdapter<PolicyItem> adapter = new CommonListAdapter<PolicyItem>
                (QLPolicySelectActivity.this, policyItems, multiItemType) {
            @Override
            protected void convert(ViewHolder holder, PolicyItem item) {
                // The row kind is decided by the layout the holder was inflated from, which
                // matches getLayoutId above.
                if (holder.layoutId == R.layout.ql_item_listview_policy_title) {
                    holder.setText(R.id.tv_title, item.title);
                } else if (holder.layoutId == R.layout.ql_item_listview_policy_content) {
                    Button redBtn = (Button)holder.getView(R.id.btn_red);
                    redBtn.setText(item.leftText);
                    int position = holder.getPosition();
                    LinearLayout contentLayout = (LinearLayout)holder.getView(R.id.ll_content);
                    int dp = (int) DisplayUtils.dpToPx(appContext, 10.0F);
                    // Rows that end a group also get bottom padding. With 期现 shown the list is
                    // header 0, row 1, header 2, rows 3-4, header 5, rows 6-9, so rows 1, 4 and 9
                    // close their groups. With it hidden the list is header 0, rows 1-2, header 3,
                    // rows 4-7, which gives 2 and 7.
                    if (!hasStock) {
                        if (position==1||position==4||position==9) {
                            contentLayout.setPadding(dp,dp,dp,dp);
                        } else {
                            contentLayout.setPadding(dp,dp,dp,0);
                        }
                    } else {
                        if (position==2||position==7) {
                            contentLayout.setPadding(dp,dp,dp,dp);
                        } else {
                            contentLayout.setPadding(dp,dp,dp,0);
                        }
                    }

                    Button greenBtn = (Button)holder.getView(R.id.btn_green);
                    greenBtn.setText(item.rightText);

                    // Maps the row to the label indices its buttons stand for, and
                    // TradeClickListener receives them as visible_index. For example, with
                    // hasStock false, position 4 (the second 投机 row) gives 4 and 5. Every content
                    // position in either layout is listed in one of the tables below.
                    int redIndex = 0;
                    int greenIndex = 1;
                    if (!hasStock) {
                        if (position == 1) {//期现策略
                            redIndex = 0;
                            greenIndex = 1;
                        } else if (position == 3) {//投机策略
                            redIndex = 2;
                            greenIndex = 3;
                        } else if (position == 4) {//投机策略
                            redIndex = 4;
                            greenIndex = 5;
                        } else if (position == 6) {//套利策略
                            redIndex = 6;
                            greenIndex = 7;
                        } else if (position == 7) {//套利策略
                            redIndex = 8;
                            greenIndex = 9;
                        } else if (position == 8) {//套利策略
                            redIndex = 10;
                            greenIndex = 11;
                        } else if (position == 9) {//套利策略
                            redIndex = 12;
                            greenIndex = 13;
                        }
                    } else {
                        if (position == 1) {//投机策略
                            redIndex = 2;
                            greenIndex = 3;
                        } else if (position == 2) {//投机策略
                            redIndex = 4;
                            greenIndex = 5;
                        } else if (position == 4) {//套利策略
                            redIndex = 6;
                            greenIndex = 7;
                        } else if (position == 5) {//套利策略
                            redIndex = 8;
                            greenIndex = 9;
                        } else if (position == 6) {//套利策略
                            redIndex = 10;
                            greenIndex = 11;
                        } else if (position == 7) {//套利策略
                            redIndex = 12;
                            greenIndex = 13;
                        }
                    }
                    // Each bind makes new listeners that carry the indices, so a recycled row view
                    // acts for its current position.
                    redBtn.setOnClickListener(new TradeClickListener(redIndex));
                    greenBtn.setOnClickListener(new TradeClickListener(greenIndex));
                }
            }
        };
        listView.setAdapter(adapter);
    }

    /**
     * Returns without change to the panel when there is no app or no pending order.
     */
    private void initScreenSize() {
        if (app == null)
            return;
        if (app.mTMenu.pendingOrders.size() == 0)
            return;
        try {
            // An out-of-range selectedIndex throws here and is only logged by the catch below.
            selectedMenu = app.mTMenu.pendingOrders.get(selectedIndex);
            nameText.setText(selectedMenu.name);
            final byte market = selectedMenu.market;
            final String code = selectedMenu.code;
            // The reply comes back on this activity's handler and reaches handleUiMessage, so the
            // handler has to be set before the request is sent.
            app.mHqNet.setHandler(handler);
            QuoteRequests.sendCodeNameQuery10(app.mHqNet, market, code);
        } catch (Exception e) {
            LogUtils.error(TAG, e.toString());
        }
    }

    // 显示报价
    private void showQuote(SecurityInfo result) {
        // Each StockUtils formatter returns both the text and the color to apply, and both are
        // copied onto the view.
        ColoredText nowPriceTexts = StockUtils.makeQuoteItem(appContext, result.tradeDate, result.digits, result.state, result.state);
        nowPriceText.setText(nowPriceTexts.text);
        nowPriceText.setTextColor(nowPriceTexts.textColor);

        ColoredText coloredText = StockUtils.makeColoredItem(appContext, result.subGroup, result.state, result.state, true);
        zdText.setText(coloredText.text);// 显示涨跌额
        zdText.setTextColor(coloredText.textColor);

        // The third value is always formatted with 2 for both arguments and shown with a percent
        // sign.
        coloredText = StockUtils.makeColoredItem(appContext, result.preClose, 2, 2, true);
        fdText.setText(coloredText.text + "%");
        fdText.setTextColor(coloredText.textColor);
    }

    private View.OnClickListener entryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(QLPolicySelectActivity.this, QLPolicyTitleActivity.class);
            // onActivityResult does not check request code 100; any OK result that has data
            // updates the selection.
            startActivityForResult(intent, 100);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            // A missing extra gives 0. A cancelled pick never reaches this line, so the previous
            // index stays.
            selectedIndex = data.getIntExtra("position", 0);
        }
    }

    private class TradeClickListener implements View.OnClickListener {
        private int index = 0;
        public TradeClickListener(int index) {
            this.index = index;
        }
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.putExtra("visible_index", index);
            intent.putExtra("sub_index", selectedMenu);

            // Indices 0 and 1 are the 期现 buttons, and only they need the gp login. When a gp fund
            // account exists and differs from the qq one, the gp session is marked logged out and
            // its connection closed, so the check below sends the user to LoginForGPActivity.
            if (index == 0 || index == 1) {
                if (!TextUtils.isEmpty(app.gpAccountInfo.account.fundAccount) &&
                        !TextUtils.equals(app.qqAccountInfo.account.fundAccount, app.gpAccountInfo.account.fundAccount)) {//两套账号不一致时需重新登录股票交易
                    app.isGpLogin = false;
                    app.mTradegpNet.closeConnect();
                }
            }

            // Both branches send the same extras and differ only in the target screen; the login
            // screen also gets from_which_page 18.
            if ((index == 0 || index == 1) && !app.isGpLogin) {
                intent.setClass(QLPolicySelectActivity.this, LoginForGPActivity.class);
                intent.putExtra("from_which_page", 18);
                startActivity(intent);
            } else {
                intent.setClass(QLPolicySelectActivity.this, QLPolicyTradeActivity.class);
                startActivity(intent);
            }
        }
    }

    private class PolicyItem {
        private boolean isTitle;
        private String title;
        private String leftText;
        private String rightText;

        public PolicyItem(boolean isTitle, String title, String leftText, String rightText) {
            this.isTitle = isTitle;
            this.title = title;
            this.leftText = leftText;
            this.rightText = rightText;
        }
    }
}
