/*
 * Lets a logged-in trading user pick a held stock and lock or unlock a quantity of it, switching
 * between the two modes with a tab group. Loading starts with request 245 from queryAccount. Its
 * rows, or the rows of request 228 when 245 comes back empty, are parsed into holdings and sent on
 * for quotes, and the SecurityInfo list that arrives under arg1 36 fills in names and auto-selects
 * the first row once. Selecting a row, typing a six-character code or switching tabs sends request
 * 215 for the available volume. The perform button goes through confirmOrder to submitOrder (216),
 * whose reply reloads the volume and the list. Every request first points the shared network
 * object at this screen's handler, and all replies come back through handleUiMessage.
 */
package com.sellalia.options.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.pingan.paqq.R;
import com.sellalia.common.adapter.CommonListAdapter;
import com.sellalia.common.adapter.ViewHolder;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.BaseTradeBean;
import com.sellalia.common.bean.FundParams;
import com.sellalia.common.bean.LockableQueryRequest;
import com.sellalia.common.bean.SecurityInfo;
import com.sellalia.common.bean.StockHolding;
import com.sellalia.common.bean.StockListResponse;
import com.sellalia.common.bean.SubmitOrderRequest;
import com.sellalia.common.constant.ByteCodes;
import com.sellalia.common.protocol.QuoteRequests;
import com.sellalia.common.protocol.RecordSet;
import com.sellalia.common.view.OrderConfirmDialog;
import com.sellalia.utils.LogUtils;
import com.sellalia.utils.StockUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 锁定解锁
 */
public class LockUnlockActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private static final String TAG23 = LockUnlockActivity.class.getSimpleName();

    private RadioGroup tabGroup;        // 锁解选择
    private TextView titleView;         // 标题
    private ListView listView;          // ListView
    private ImageView refreshView;      // 刷新
    private Button subDeleteButton;     // 减号
    private Button subAddButton;        // 加号
    private Button performButton;       // 执行
    private EditText stockCodeEdit;     // 股票代码
    private TextView stockNameView;     // 股票名字
    private TextView availableCountView; // 可锁数量
    private EditText quantityEdit;      // 输入数量
    private TextView availableLabel;    // 可用数量
    private TextView quantityLabel;     // 数量填写

    /**
     * Rebuilt by both parse methods and passed to the adapter, so list positions in the click
     * listener index straight into it.
     */
    private List<StockHolding> holdings = new ArrayList<>();

    /**
     * Set from the tab group. It picks the labels, the side code (43 lock, 44 unlock) and which
     * volume field of the selected stock is read or written.
     */
    private boolean isLockMode = true;
    /**
     * Lets only the first quote reply auto-select row 0; fillHoldings clears it after that
     * selection.
     */
    private boolean selectFirst = true;
    /**
     * Null means no target. queryPosition, confirmOrder, submitOrder and the plus and minus
     * buttons then do nothing.
     */
    private StockHolding selectedStock = null;
    /**
     * While false, the next afterTextChanged skips its lookup and sets it back to true. It starts
     * false, and fillSelectedStock clears it before writing the code into the edit field so that
     * this write doesn't start a lookup.
     */
    private boolean canQuery = false;

    private CommonListAdapter<StockHolding> adapter;

    /**
     * Column keys read from the "opt_锁定" section, used when parsing 245 rows.
     */
    private List<Integer> lockFieldKeys = new ArrayList<>();
    /**
     * Column keys read from the "opt_锁定2" section, used when parsing 228 rows.
     */
    private List<Integer> unlockFieldKeys = new ArrayList<>();
    private List<String> displayFieldKeys = new ArrayList<>(); // 表头标题
    /**
     * Copied from one of the two key lists when a reply is parsed. The adapter reads its first
     * four entries by column position.
     */
    private List<Integer> displayFieldKeysInt = new ArrayList<>(); // 当前列表显示的字段key
    /**
     * Four header views, filled by index from displayFieldKeys.
     */
    private List<TextView> fieldViews = new ArrayList<>();

    /**
     * Cache of the last quote list. fillSelectedStock returns early while it is empty and uses it
     * to look up the displayed name.
     */
    private List<SecurityInfo> stockInfoList;

    // 确认弹出框委托
    private OrderConfirmDialog.OnConfirmListener emptyConfirmListener = new OrderConfirmDialog.OnConfirmListener() {
        @Override
        public void onConfirm() {
        }
    };

    /**
     * 选择股票代码列表监听
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position maps directly onto holdings because the adapter shows that list. A
            // volume query for the current mode follows.
            selectedStock = holdings.get(position);
            queryPosition();
        }
    };


    /**
     * 代码文本变化监听事件
     */
    private TextWatcher codeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            LogUtils.debug(TAG23, "onTextChanged s--->" + s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The first change after canQuery was cleared is ignored, and the flag is restored
            // below.
            if (canQuery) {
                // A six-character code starts a lookup whose reply is handled as arg1 11. Any
                // other length clears the selection and zeroes the counts, so the action buttons
                // do nothing.
                if (s.toString().length() == 6) {
                    QlMobileApp.queryCodeType = 2;
                    // The shared quote network must point at this handler before sending, or the
                    // reply goes elsewhere.
                    app.mHqNet.setHandler(handler);
                    QuoteRequests.sendCodeMarketQuery11(app.mHqNet, s.toString(), ByteCodes.secondCodes);
                } else {
                    selectedStock = null;
                    stockNameView.setText("");
                    availableCountView.setText("0");
                    quantityEdit.setText("0");
                }
            }
            canQuery = true;
        }
    };

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_lockunlock);
    }

    @Override
    protected void initViews() {
        tabGroup = (RadioGroup) findViewById(R.id.rg_tab);
        titleView = (TextView) findViewById(R.id.tv_title);
        performButton = (Button) findViewById(R.id.btn_perform);
        listView = (ListView) findViewById(R.id.listview);
        refreshView = (ImageView) findViewById(R.id.iv_refresh);
        subDeleteButton = (Button) findViewById(R.id.btn_sub_delete);
        subAddButton = (Button) findViewById(R.id.btn_sub_add);

        stockCodeEdit = (EditText) findViewById(R.id.et_zqdm);
        stockNameView = (TextView) findViewById(R.id.et_zqmc);
        availableCountView = (TextView) findViewById(R.id.et_kssl);
        quantityEdit = (EditText) findViewById(R.id.et_sdsl);
        availableLabel = (TextView) findViewById(R.id.tv_kssl);
        quantityLabel = (TextView) findViewById(R.id.tv_sdsl);

        // The order of these four views decides which header text each one receives.
        fieldViews.add((TextView) findViewById(R.id.tv_filed1));
        fieldViews.add((TextView) findViewById(R.id.tv_filed2));
        fieldViews.add((TextView) findViewById(R.id.tv_filed3));
        fieldViews.add((TextView) findViewById(R.id.tv_filed4));
    }

    @Override
    protected void initListeners() {
        titleView.setText("锁定解锁");
        refreshView.setVisibility(View.VISIBLE);

        // Needs fieldViews from initViews, because it writes header text into them.
        initScreenSize();

        // Checking the first tab matches the initial lock mode.
        View view = tabGroup.getChildAt(0);
        if (view instanceof RadioButton) {
            ((RadioButton) view).setChecked(true);
        }

        initAdapter();

        // Created before any reply arrives, since the arg1 36 branch and fillSelectedStock use it
        // without a null check.
        stockInfoList = new ArrayList<>();

        // Nothing is loaded for a user who is not logged in to trading.
        if (app.isTradeLogin) {
            queryAccount();
        }
    }

    /**
     * 读取锁定/解锁列表的列配置并设置表头
     */
    private void initScreenSize() {
        iniFile = app.getTradeCfg();
        lockFieldKeys.clear();
        displayFieldKeys.clear();
        unlockFieldKeys.clear();
        displayFieldKeysInt.clear();
        StringBuilder builder = new StringBuilder();
        // The "cn" value gives the entry count. Each entry "c1".."cN" is a comma-separated string
        // with the label in field 1 and the key in field 3, and only the part of the key before
        // ':' is kept, so "22:x" gives key 22.
        int count = iniFile.getInt("opt_锁定", "cn", 0);
        for (int i = 0; i < count; i++) {
            String valueName = "c" + (i + 1);
            String tmpString = iniFile.getValue("opt_锁定", valueName, "");
            String mName = StockUtils.extractFieldByIndex(tmpString, 1, ','); // 列名
            String mValue = StockUtils.extractFieldByIndex(tmpString, 3, ','); // 列编号
            int filedKey = StockUtils.extractIntByIndex(mValue, 1, ':'); // 字段只获取1,去掉：后面内容
            LogUtils.info(TAG23, "245->label:" + mName + ",filedKey:" + filedKey);
            lockFieldKeys.add(filedKey);
            // Pairs the first label with the second into one header; each later label is its own
            // header. Labels A,B,C,D,E give the headers "A/B","C","D","E", so five entries fill
            // the four header views.
            if (i == 0) {
                builder.append(mName).append("/");
            } else {
                builder.append(mName);
                displayFieldKeys.add(builder.toString());
                builder.delete(0, builder.length());
            }
        }
        // The unlock keys are read, but the headers are always built from the lock section.
        count = iniFile.getInt("opt_锁定2", "cn", 0);
        for (int i = 0; i < count; i++) {
            String valueName = "c" + (i + 1);
            String tmpString = iniFile.getValue("opt_锁定2", valueName, "");
            String mName = StockUtils.extractFieldByIndex(tmpString, 1, ','); // 列名
            String mValue = StockUtils.extractFieldByIndex(tmpString, 3, ','); // 列编号
            int filedKey = StockUtils.extractIntByIndex(mValue, 1, ':'); // 字段只获取1,去掉：后面内容
            LogUtils.info(TAG23, "228->label:" + mName + ",filedKey:" + filedKey);
            unlockFieldKeys.add(filedKey);
        }
        // Requires at least as many headers as header views (four), otherwise get(i) throws.
        for (int i = 0; i < fieldViews.size(); i++) {
            fieldViews.get(i).setText(displayFieldKeys.get(i));
        }
    }

    @Override
    protected void initEvents() {
        tabGroup.setOnCheckedChangeListener(this);
        performButton.setOnClickListener(this);
        findViewById(R.id.tv_back).setOnClickListener(this);
        refreshView.setOnClickListener(this);
        subDeleteButton.setOnClickListener(this);
        subAddButton.setOnClickListener(this);
        stockCodeEdit.addTextChangedListener(codeWatcher);
    }

    @Override
    protected void initVariables() {

    }

    @Override
    protected void handleUiMessage(Message msg) {
        LogUtils.info(TAG23, "what:" + msg.what + " arg1:" + msg.arg1);
        // what 100 carries a reply whose arg1 matches the request number that was sent; what 102
        // is handled only for 245.
        switch (msg.what) {
            case 100:
                if (msg.arg1 == 245) {
                    if (msg.obj instanceof RecordSet) {
                        RecordSet recordSet = (RecordSet) msg.obj;
                        int rowCount = recordSet.getRowCount();
                        // An empty 245 result falls through to the 228 query. The refresh spin
                        // keeps going until the 228 reply clears it.
                        if (rowCount == 0) {
                            queryLockable();
                        } else {
                            parseLockHoldings(recordSet);
                            refreshView.clearAnimation();
                        }
                    }
                } else if (msg.arg1 == 216) {
                    if (msg.obj instanceof RecordSet) {
                        RecordSet recordSet = (RecordSet) msg.obj;
                        // Column 24 holds the order number shown to the user.
                        String wtbh = recordSet.getString(24); // 委托编号
                        Toast.makeText(appContext, "委托成功！委托编号：" + wtbh, Toast.LENGTH_LONG).show();
                        // After an order, both the available volume and the list are reloaded.
                        queryPosition();
                        queryAccount();
                    }
                } else if (msg.arg1 == 215) {
                    if (msg.obj instanceof RecordSet) {
                        RecordSet recordSet = (RecordSet) msg.obj;
                        // Column 22 holds the available volume. An empty value becomes "0", so
                        // that the plus button can parse it later.
                        String sdsl = recordSet.getString(22);
                        if (TextUtils.isEmpty(sdsl)) {
                            sdsl = "0";
                        }
                        // 如：23.000000，此处去掉. 后面内容
                        if (sdsl.indexOf(".") != -1) {
                            sdsl = sdsl.substring(0, sdsl.indexOf("."));
                        }
                        // The selection may have been cleared by the code watcher while this reply
                        // was in flight.
                        if (selectedStock == null) {
                            break;
                        }
                        if (isLockMode) {
                            // Stored per mode on the holding, so each tab shows its own figure
                            // once fetched.
                            selectedStock.lockableVolume = sdsl;
                        } else {
                            selectedStock.unlockableVolume = sdsl;
                        }
                        fillSelectedStock();
                    }
                } else if (msg.arg1 == 228) {
                    if (msg.obj instanceof RecordSet) {
                        RecordSet recordSet = (RecordSet) msg.obj;
                        parseUnlockHoldings(recordSet);
                        refreshView.clearAnimation();
                    }
                } else if (msg.arg1 == 236) {
                    // 无需处理
                } else if (msg.arg1 == 36) { // 获取股票名字
                    // The cache is replaced, not appended, and then its entries are matched by
                    // position to holdings.
                    stockInfoList.clear();
                    stockInfoList.addAll((List<SecurityInfo>) msg.obj);
                    fillHoldings(stockInfoList);
                } else if (msg.arg1 == 11) {
                    if (msg.obj instanceof StockListResponse) {
                        StockListResponse response = (StockListResponse) msg.obj;
                        List<SecurityInfo> stockInfoList2 = response.stocks;
                        if (stockInfoList2 != null && stockInfoList2.size() > 0) {
                            // Only the first result is used. It is matched by securityName against
                            // each holding's stockCode; a match selects that holding and queries
                            // its volume.
                            SecurityInfo stockInfo = stockInfoList2.get(0);
                            boolean selected = false;
                            for (StockHolding holding : holdings) {
                                if (!TextUtils.equals(stockInfo.securityName, holding.stockCode)) {
                                    continue;
                                }
                                selected = true;
                                selectedStock = holding;
                                queryPosition();
                                break;
                            }
                            // A code that is not in the list shows the looked-up securityCode as
                            // the name but leaves no selection, so it cannot be traded.
                            if (!selected) {
                                selectedStock = null;
                                stockNameView.setText(stockInfo.securityCode);
                                availableCountView.setText("0");
                                quantityEdit.setText("0");
                            }
                        }
                    }
                }
                break;
            case 102:
                // A 245 reply under what 102 also falls back to the 228 query.
                if (msg.arg1 == 245) {
                    queryLockable();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Pairs quote entries with holdings by index. This relies on the parse methods building the
     * request list in the same order as holdings.
     */
    private void fillHoldings(List<SecurityInfo> stockInfoList) {
        if (stockInfoList == null || stockInfoList.size() < 0) return;
        int index = 0;
        for (SecurityInfo stockInfo : stockInfoList) {
            if (index < holdings.size()) {
                // Only empty names are filled. Key 21 is set as well, so the list column that
                // reads field 21 shows the name.
                if (TextUtils.isEmpty(holdings.get(index).stockName)) {
                    holdings.get(index).stockName = stockInfo.securityCode;
                    holdings.get(index).fieldValues.put(21, stockInfo.securityCode);
                }
                // Auto-selects row 0 once, after the first quote reply, and queries its volume.
                if (index == 0) {
                    if (selectFirst) {
                        selectedStock = holdings.get(index);
                        selectFirst = false;
                        queryPosition();
                    }
                }
                index++;
            }
        }
        // Hands the updated list back to the adapter so the rows redraw.
        adapter.setData(holdings);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Only rbtn_1 means lock; any other checked id means unlock.
        isLockMode = (checkedId == R.id.rbtn_1);
        availableLabel.setText(isLockMode ? "可锁数量" : "可解数量");
        quantityLabel.setText(isLockMode ? "锁定数量" : "解锁数量");
        performButton.setText(isLockMode ? "锁定" : "解锁");
        // Only the volume is queried again; the list keeps the rows of whichever request filled
        // it.
        queryPosition();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_perform) {
            // Rejects an empty field, a leading "0" (so "0" and "012" alike), and text that
            // parseInt cannot handle, for example a value above Integer.MAX_VALUE. The trimmed
            // text, not the parsed int, is what gets submitted.
            String content = quantityEdit.getText().toString().trim();
            if (TextUtils.isEmpty(content)) {
                showToast(isLockMode ? "请输入锁定量" : "请输入解锁量");
            } else {
                if (content.startsWith("0")) {
                    showToast("请输入正确的数字");
                } else {
                    try {
                        int volume = Integer.parseInt(content);
                        if (volume == 0) {
                            showToast(isLockMode ? "锁定数量不能为0" : "解锁数量不能为0");
                            return;
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        showToast("输入数值大于最大值");
                        return;
                    }
                    confirmOrder(isLockMode, content);
                }
            }
        } else if (id == R.id.tv_back) {
            finish();
        } else if (id == R.id.iv_refresh) {
            if (app.isTradeLogin) {
                //加旋转动画
                Animation animation1 = AnimationUtils.loadAnimation(this, R.anim.refresh);
                LinearInterpolator lin = new LinearInterpolator();
                animation1.setInterpolator(lin);
                if (animation1 != null) {
                    refreshView.startAnimation(animation1);
                }
                // Reloads both the selected stock's volume and the list.
                queryPosition();
                queryAccount();
            }
        } else if (id == R.id.btn_sub_delete) {
            if (!TextUtils.isEmpty(quantityEdit.getText().toString().trim()) && quantityEdit.getText().toString().trim().length() > 0) {
                if (selectedStock != null) {
                    try {
                        // Steps down by 10000 and floors at 0: 25000 gives 15000, 3000 gives 0.
                        // The cursor then moves to the end of the text.
                        int volume = Integer.parseInt(quantityEdit.getText().toString().trim()) - 10000;
                        volume = volume <= 0 ? 0 : volume;
                        quantityEdit.setText(volume + "");
                        quantityEdit.setSelection(quantityEdit.getText().toString().trim().length());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        showToast("输入数值大于最大值");
                    }
                }
            }
        } else if (id == R.id.btn_sub_add) {
            if (!TextUtils.isEmpty(quantityEdit.getText().toString().trim()) && quantityEdit.getText().toString().trim().length() > 0) {
                if (selectedStock != null) {
                    try {
                        // Steps up by 10000 and caps at the available volume for the current mode:
                        // with 23000 available, 10000 gives 20000 and 20000 gives 23000.
                        int volume = Integer.parseInt(quantityEdit.getText().toString().trim()) + 10000;
                        volume = volume >= Integer.parseInt(isLockMode ? selectedStock.lockableVolume : selectedStock.unlockableVolume) ?
                                Integer.parseInt(isLockMode ? selectedStock.lockableVolume : selectedStock.unlockableVolume) : volume;
                        quantityEdit.setText(volume + "");
                        quantityEdit.setSelection(quantityEdit.getText().toString().trim().length());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        showToast("输入数值大于最大值");
                    }
                }
            }
        }
    }

    /**
     * Builds the confirmation lines for fund account, holder account, code with name, operation
     * and quantity. Nothing happens while no stock is selected.
     */
    private void confirmOrder(boolean isLockMode, final String content) {
        ArrayList<String> allList = new ArrayList<>();
        Bundle bundle = new Bundle();
        String order_name;
        String commission;
        if (isLockMode) {
            order_name = "锁定";
            commission = "操作类别:锁定";
        } else {
            order_name = "解锁";
            commission = "操作类别:解锁";
        }
        if (selectedStock != null) {
            bundle.putString("order_name", order_name);
            allList.add("资金账号：" + app.qqAccountInfo.account.fundAccount);
            // A row without a holder account falls back to the account the app finds for that
            // stock's market.
            allList.add("股东账号：" + (TextUtils.isEmpty(selectedStock.holderAccount) ? app.qqAccountInfo.findAccountById(selectedStock.market) : selectedStock.holderAccount));
            allList.add("证券代码：" + selectedStock.stockCode + " (" + selectedStock.stockName + ")");
            allList.add(commission);
            allList.add("委托数量：" + content);
            bundle.putStringArrayList("order_content", allList);
            OrderConfirmDialog confirmDialog = OrderConfirmDialog.newInstance(bundle);
            confirmDialog.setOnConfirmListener(new OrderConfirmDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    submitOrder(content);
                }
            });

            // 开启下单确认时弹出确认框，否则直接委托
            if (app.spUtils.getBoolean("is_order_confirm", true)) {
                confirmDialog.show(getSupportFragmentManager(), "orderConfirmDialog");
            } else {
                submitOrder(content);
            }
        }
    }

    private void initAdapter() {
        // 适配器
        adapter = new CommonListAdapter<StockHolding>(
                this, R.layout.ql_item_listview_lockunlock, holdings) {
            @Override
            protected void convert(ViewHolder viewHolder, StockHolding item) {
                // The four cells take their text from the first four keys in displayFieldKeysInt,
                // in this order, so the column config decides what each cell shows.
                List<TextView> textViewList = new ArrayList<>();
                textViewList.add((TextView) viewHolder.getView(R.id.tv_name));
                textViewList.add((TextView) viewHolder.getView(R.id.tv_zqdm));
                textViewList.add((TextView) viewHolder.getView(R.id.tv_locked));
                textViewList.add((TextView) viewHolder.getView(R.id.tv_lock));

                int index = 0;
                for (TextView textView : textViewList) {
                    String mm = item.fieldValues.get(displayFieldKeysInt.get(index));
                    // A value such as "1500.000" is shown as "1500".
                    if (mm.indexOf(".") != -1) { // 若出现.号则去掉.号后面的内容
                        mm = mm.substring(0, mm.indexOf("."));
                    }
                    textView.setText(mm);
                    index++;
                }
                // Market 1 is labelled 上海 and every other value 深圳.
                viewHolder.setText(R.id.tv_market, item.market == 1 ? "上海" : "深圳");
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
    }

    /**
     * 查询持仓列表
     */
    private void queryAccount() {
        // Sends request 245 with the fund account and password. The reply is handled under arg1
        // 245, or under what 102.
        app.mTradeqqNet.setHandler(handler);
        BaseTradeBean baseTradeBean = new BaseTradeBean();
        baseTradeBean.fundAccount = app.qqAccountInfo.account.fundAccount;
        baseTradeBean.password = app.qqAccountInfo.account.password;
        app.mTradeqqNet.sendQuery245(baseTradeBean);
    }

    /**
     * 解析持仓
     */
    private void parseLockHoldings(RecordSet recordSet) {
        // Switches the displayed columns to the lock keys and rebuilds holdings. Column 21 is the
        // name, 20 the code, 7 the market and 5 the holder account, and each configured key is
        // copied after trimming.
        holdings.clear();
        displayFieldKeysInt.clear();
        displayFieldKeysInt.addAll(lockFieldKeys);

        int n = recordSet.getRowCount();
        List<SecurityInfo> securityInfoList = new ArrayList<>();
        for (int row = 0; row < n; row++) {
            recordSet.seek(row);
            StockHolding item = new StockHolding();
            item.stockName = recordSet.getString(21);
            item.stockCode = recordSet.getString(20);
            item.market = recordSet.getInt(7);
            for (int key : lockFieldKeys) {
                item.fieldValues.put(key, recordSet.getString(key).trim());
            }
            item.holderAccount = recordSet.getString(5);
            holdings.add(item);

            // The quote request list mirrors holdings row for row. Here securityName receives the
            // stock code and dataType the market.
            SecurityInfo securityInfo = new SecurityInfo();
            securityInfo.securityName = item.stockCode;
            securityInfo.dataType = (byte) item.market;
            securityInfoList.add(securityInfo);
        }
        requestQuotes(securityInfoList);
    }


    /**
     * 解析持仓
     */
    private void parseUnlockHoldings(RecordSet recordSet) {
        // Same row layout as the lock parse, but the displayed columns switch to the unlock keys;
        // the headers stay as built from the lock section.
        holdings.clear();
        displayFieldKeysInt.clear();
        displayFieldKeysInt.addAll(unlockFieldKeys);

        int n = recordSet.getRowCount();
        List<SecurityInfo> securityInfoList = new ArrayList<>();
        for (int row = 0; row < n; row++) {
            recordSet.seek(row);
            StockHolding item = new StockHolding();
            item.stockName = recordSet.getString(21);
            item.stockCode = recordSet.getString(20);
            item.market = recordSet.getInt(7);
            for (int key : unlockFieldKeys) {
                item.fieldValues.put(key, recordSet.getString(key).trim());
            }
            item.holderAccount = recordSet.getString(5);
            holdings.add(item);

            SecurityInfo securityInfo = new SecurityInfo();
            securityInfo.securityName = item.stockCode;
            securityInfo.dataType = (byte) item.market;
            securityInfoList.add(securityInfo);
        }
        requestQuotes(securityInfoList);
    }

    /**
     * Returns early while no stock is selected or no quote list has arrived yet.
     */
    private void fillSelectedStock() {
        if (selectedStock == null) return;
        if (stockInfoList.size() <= 0) return;
        // Cleared just before writing the code, so that the watcher skips its lookup for this
        // write.
        canQuery = false;
        stockCodeEdit.setText(selectedStock.stockCode);
        if (!TextUtils.isEmpty(selectedStock.stockCode)) {
            stockCodeEdit.setSelection(selectedStock.stockCode.length());
        }
        // The shown name is the securityCode of the cached entry whose securityName equals the
        // selected code.
        for(int index = 0; index < stockInfoList.size(); index++){
            if(stockInfoList.get(index).securityName.equals(selectedStock.stockCode)){
                stockNameView.setText(stockInfoList.get(index).securityCode);
                break;
            }
        }
        // Shows the available volume for the current mode, then resets the quantity to 0 and
        // focuses that field for input.
        availableCountView.setText(isLockMode ? (selectedStock.lockableVolume + "") : (selectedStock.unlockableVolume + ""));
        quantityEdit.setText("0");
        quantityEdit.setSelection(quantityEdit.getText().toString().trim().length());
        quantityEdit.setFocusable(true);
        quantityEdit.setFocusableInTouchMode(true);
        quantityEdit.requestFocus();
    }

    /**
     * 查询可锁定
     */
    private void queryLockable() {
        // Sends request 228; its rows are parsed by parseUnlockHoldings.
        app.mTradeqqNet.setHandler(handler);
        LockableQueryRequest lockableQueryRequest = new LockableQueryRequest();
        lockableQueryRequest.fundAccount = app.qqAccountInfo.account.fundAccount;
        lockableQueryRequest.password = app.qqAccountInfo.account.password;
        app.mTradeqqNet.sendQuery228(lockableQueryRequest);
    }

    /**
     * 请求默认证券行情
     */
    private void requestQuotes(List<SecurityInfo> securityInfoList) {
        // Asks the quote network for fields 9, 10 and 30 for each listed security.
        app.mHqNet.setHandler(handler);
        List<Integer> mFlagList = new ArrayList<>();
        mFlagList.add(9);
        mFlagList.add(10);
        mFlagList.add(30);
        QuoteRequests.sendStockCodeListQuery(app.mHqNet, securityInfoList, mFlagList);
    }


    /**
     * Sends request 215 with side 43 for lock or 44 for unlock. The arg1 215 branch stores the
     * returned volume on the selected stock.
     */
    private void queryPosition() {
        if (selectedStock == null) return;

        app.mTradeqqNet.setHandler(handler);
        FundParams _params = new FundParams();
        _params.fundAccount = app.qqAccountInfo.account.fundAccount;
        _params.password = app.qqAccountInfo.account.password;
        _params.market = selectedStock.market;
        _params.shareholderAccount = TextUtils.isEmpty(selectedStock.holderAccount) ? app.qqAccountInfo.findAccountById(selectedStock.market) : selectedStock.holderAccount;
        _params.contractCode = selectedStock.stockCode;
        _params.side = isLockMode ? 43 : 44;
        app.mTradeqqNet.sendQuery215(_params);
    }

    /**
     * Uses the same account, market, code and side as queryPosition, plus the quantity text. The
     * arg1 216 branch reports the order number.
     */
    private void submitOrder(String quantity) {
        if (selectedStock == null) return;
        app.mTradeqqNet.setHandler(handler);
        SubmitOrderRequest orderRequest = new SubmitOrderRequest();
        orderRequest.fundAccount = app.qqAccountInfo.account.fundAccount;
        orderRequest.password = app.qqAccountInfo.account.password;
        orderRequest.market = selectedStock.market;
        orderRequest.shareholderAccount = TextUtils.isEmpty(selectedStock.holderAccount) ? app.qqAccountInfo.findAccountById(selectedStock.market) : selectedStock.holderAccount;
        orderRequest.contractCode = selectedStock.stockCode;
        orderRequest.side = isLockMode ? 43 : 44;
        orderRequest.quantity = quantity;
        LogUtils.debug(TAG23, "zjzh:" + orderRequest.fundAccount + " market:" + orderRequest.market + " " +
                "gdzh:" + orderRequest.shareholderAccount + " zqdm:" + orderRequest.contractCode + " mmlb" + orderRequest.side + " wtsl:" + orderRequest.quantity);
        app.mTradeqqNet.sendQuery216(orderRequest);
    }

}
