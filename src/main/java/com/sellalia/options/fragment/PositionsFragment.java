/*
 * Shows the trading account's option positions as a list and lets the user close a position, or
 * close it and then open the reverse side, from a popup menu. queryPositions sends the positions
 * query, and handleUiMessage hands the reply to fillPositions. fillPositions builds one
 * PositionItem per record, restores the saved selection and asks the quote connection for prices;
 * the local handler merges that reply into the rows. The row list, the selected index and the
 * chosen item are shared by both handlers, the row click listener and the order code. An order
 * needs its confirm dialog to set the price first; each order reply then counts closeDpNum down,
 * and the reverse flow chains a second batch through onLocalEntrustResult.
 */
package com.sellalia.options.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pingan.paqq.R;
import com.sellalia.common.adapter.CommonListAdapter;
import com.sellalia.common.adapter.ViewHolder;
import com.sellalia.common.app.PayloadHolder;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.AccountOrderInfo;
import com.sellalia.common.bean.AccountParams;
import com.sellalia.common.bean.PositionItem;
import com.sellalia.common.bean.SecurityInfo;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.protocol.QuoteRequests;
import com.sellalia.common.protocol.RecordSet;
import com.sellalia.common.view.OrderConfirmDialog;
import com.sellalia.common.view.OrderMenuPopup;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.utils.DecimalUtils;
import com.sellalia.utils.LogUtils;
import com.sellalia.utils.PreferenceHelper;
import com.sellalia.utils.StockUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * List screen for positions, driven by the trade connection through the base class handler and by
 * the quote connection through its own handler field.
 */
public class PositionsFragment extends BaseFragment {

    private static final String TAG33 = PositionsFragment.class.getSimpleName();
    /**
     * Read from the "login" section of the ini file in initData. The value 208 switches on the
     * settlement-based profit fallback in the quote handler.
     */
    private int brokerCode;
    /** 拆单开关 */
    private boolean dpIsDivide;
    /** 拆单数量 */
    private int dpNumber;
    /**
     * Saved contract selection loaded by queryPositions. fillPositions uses it to pick which row
     * starts selected, and it is never null after queryPositions.
     */
    private ZxStockInfo zxStockInfo;
    protected RelativeLayout bufferRl;
    protected ProgressBar pb;
    protected TextView tvResult;
    /**
     * The four header TextViews, filled by initHeaders with merged column titles.
     */
    private List<TextView> tvFiled = new ArrayList<>();
    /**
     * Shows buySellList through buySellAdapter. It is hidden while a query is in flight and shown
     * again by fillPositions.
     */
    private ListView listView;

    /**
     * 持仓列表字段
     */
    private int directionIndex, hydmIndex, cbjIndex, xjIndex,ykIndex;
    /**
     * selectedItem is the index in buySellList of the highlighted row, or -1 when none is
     * highlighted. mainTextColor is the text color for cells of unselected rows.
     */
    private int mainTextColor,selectedItem = -1;
    // 持仓列表字段循环添加所需参数
    protected List<Integer> fildIndexList = new ArrayList<>();

    /**
     * 持仓列表适配器
     */
    private CommonListAdapter<PositionItem> buySellAdapter = null;
    /**
     * 持仓列表数据
     */
    private List<PositionItem> buySellList = new ArrayList<>();


    /**
     * Receives load, selection and refresh notices. Every call site checks it for null, so the
     * fragment also works with no callback set.
     */
    private PositionCallback callback = null;
    /**
     * The position that the close and reverse actions act on. It is set only when a row's entrust
     * icon is tapped, because the local variable of the same name in fillPositions shadows it.
     */
    private PositionItem selectPositionItem = null;
    /**
     * Created lazily on the first entrust tap and reused after that, with the item swapped in each
     * time.
     */
    private OrderMenuPopup qqMenuPopup = null;
    /** 委托价格 */
    private String price;

    /** 拆单循环;平仓委托计数 */
    private int closeDpNum = 1;
    /**
     * Set by the menu before its dialog is shown. It decides how order replies with arg1 213 are
     * counted, and it is reset to -1 when a flow ends.
     */
    private int Orderaction = -1;// 0：平仓 1：反向开仓
    /**
     * Counts finished order batches in the reverse flow: 1 means the first leg is done and the
     * opening leg must be sent, 2 means the whole flow is done.
     */
    private int pcount = 0;
    /**
     * Collects the success text from order replies in the reverse flow, so one toast can be shown
     * once both legs have finished.
     */
    private List<String> positionBool = new ArrayList<>();

    /**
     * Receives quote replies, because fillPositions points app.mHqNet at this handler. Its case
     * 100 fills price and profit values into the rows already built by fillPositions.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LogUtils.info(TAG33, "what:" + msg.what + " arg1:" + msg.arg1);
            // Each case needs arg1 36. The first three what values only redraw the list, so the
            // rows appear without quote values.
            switch (msg.what) {
                case -100:
                case 102:
                case 106:
                    if(msg.arg1 ==36)
                    buySellAdapter.setData(buySellList);
                    break;
                case 100:
                    if (msg.arg1 != 36) return;
                    if (buySellList == null || buySellList.size() == 0) return;

                    // Replies are paired with rows by position, so the quote list has to be in the
                    // same order as buySellList. That order is the one fillPositions used to build
                    // the request, and j stops at the end of the row list.
                    List<SecurityInfo> securityInfos = (List<SecurityInfo>) msg.obj;
                    int j = 0;
                    for (SecurityInfo stockInfo : securityInfos) {
                        if (j >= buySellList.size()) break;
                        PositionItem positionItem = buySellList.get(j);
                        // Each quote value goes through DecimalUtils.divideFloatByPow10 with the
                        // quote's state value. The results feed the price cell and the close-order
                        // price choice in the dialogs.
                        positionItem.sprice = DecimalUtils.divideFloatByPow10(stockInfo.tradeDate, stockInfo.state, stockInfo.state);
                        // the close prices: fields 72 / 73 asked for (bid 1 / ask 1), which the
                        // decoder keeps as jyl / dtsyl
                        positionItem.highPrice = DecimalUtils.divideFloatByPow10(stockInfo.jyl, stockInfo.state, stockInfo.state);
                        positionItem.lowerLimit = DecimalUtils.divideFloatByPow10(stockInfo.dtsyl, stockInfo.state, stockInfo.state);
                        positionItem.openPrice = DecimalUtils.divideFloatByPow10(stockInfo.listedDate, stockInfo.state, stockInfo.state);

                        // Each cell is filled only when the record left it empty, so server values
                        // always win over local ones.
                        if (TextUtils.isEmpty(positionItem.values.get(xjIndex))) {
                            positionItem.values.put(xjIndex, positionItem.sprice);
                        }

                        // Average cost is cj_zxsl / (cj_wtsl × flags), rounded half-up to state
                        // places. Example: "1000" and "2" with flags 10000 and state 4 give 1000 /
                        // 20000 = "0.0500". A parse failure writes "0.00".
                        if (TextUtils.isEmpty(positionItem.values.get(cbjIndex))) {
                            try {
                                float totalCost = Float.parseFloat(positionItem.cj_zxsl);
                                float hydm = Float.parseFloat(positionItem.cj_wtsl);
                                // Division by zero on floats does not throw, so an empty or zero
                                // count gives Infinity or NaN instead of reaching the catch.
                                float cbjg = totalCost / (hydm * stockInfo.flags);
                                BigDecimal bigDecimal = new BigDecimal(cbjg).setScale(stockInfo.state, BigDecimal.ROUND_HALF_UP);
                                String cbjgStr = bigDecimal.toString();
                                positionItem.values.put(cbjIndex, cbjgStr);
                            } catch (Exception e) {
                                positionItem.values.put(cbjIndex, "0.00");
                            }
                        }

                        // Profit is computed in one of two ways. When cj_zxsl is empty, it is
                        // flags × wtsl × (cost − price): cost 0.05, price 0.04, wtsl 2 and flags
                        // 10000 give 200. Otherwise it is cj_zxsl − flags × wtsl × price: 1000 −
                        // 10000 × 2 × 0.04 = 200.
                        if (TextUtils.isEmpty(positionItem.values.get(ykIndex))) {
                            try {
                                float wtsl = Float.parseFloat(positionItem.cj_wtsl);
                                float xjFloat = Float.parseFloat(positionItem.sprice);
                                float cbjFloat = Float.parseFloat(positionItem.cj_cbjg);
                                float ykFloat;
                                if (TextUtils.isEmpty(positionItem.cj_zxsl)) {
                                    ykFloat = cbjFloat * wtsl * stockInfo.flags - stockInfo.flags * wtsl * xjFloat;
                                } else {
                                    ykFloat = Float.parseFloat(positionItem.cj_zxsl) - stockInfo.flags * wtsl * xjFloat;
                                }
                                String ykFloatStr = String.valueOf(ykFloat);
                                positionItem.values.put(ykIndex, ykFloatStr);
                            } catch (Exception e) {
                                positionItem.values.put(ykIndex, "0.00");
                            }
                        }

                        // Reads the profit back, whether it came from the record or was computed
                        // above, to check for exactly zero.
                        double isYk = Double.parseDouble(
                                TextUtils.isEmpty(positionItem.values.get(ykIndex)) ? "0.00" : positionItem.values.get(ykIndex));
                        // A zero profit under broker code 208 is recomputed from setprice and
                        // weather. The subtraction is flipped for mmbz other than 0, and the
                        // result is rounded to 2 places. Example: 0.5 and 0.3 with quantity 2 and
                        // flags 10000 give 4000.0 when mmbz is 0.
                        if (isYk == 0.0 && brokerCode == 208) {
                            double settlePrice = 0.0;
                            if (positionItem.mmbz == 0) {
                                settlePrice = (Double.parseDouble(positionItem.setprice) - Double.parseDouble(positionItem.weather)) * Integer.parseInt(positionItem.quantity) * securityInfos.get(j).flags;
                            } else {
                                settlePrice = (Double.parseDouble(positionItem.weather) - Double.parseDouble(positionItem.setprice)) * Integer.parseInt(positionItem.quantity) * securityInfos.get(j).flags;
                            }
                            BigDecimal bigDecimal = new BigDecimal(settlePrice).setScale(2, BigDecimal.ROUND_HALF_UP);
                            double ykvalue = bigDecimal.doubleValue();
                            positionItem.values.put(ykIndex, "" + ykvalue);
                        }
                        j++;
                    }
                    // One redraw after every row is updated, instead of one per row.
                    buySellAdapter.setData(buySellList);
                    break;
            }
        }
    };

    /**
     * Layout holding the four header fields, the list and the loading overlay.
     */
    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_position;
    }

    @Override
    public void initViews() {
        // Text color from the skin manager, used for cells of unselected rows.
        mainTextColor = cn.feng.skin.manager.d.b.b().a(R.color.ql_text_main);

        // Four header views only: initHeaders merges six configured columns into four titles.
        tvFiled.add((TextView) rootView.findViewById(R.id.tv_filed1));
        tvFiled.add((TextView) rootView.findViewById(R.id.tv_filed2));
        tvFiled.add((TextView) rootView.findViewById(R.id.tv_filed3));
        tvFiled.add((TextView) rootView.findViewById(R.id.tv_filed4));
        listView = (ListView) rootView.findViewById(R.id.listview);
        bufferRl = (RelativeLayout) rootView.findViewById(R.id.rl_buffer);
        pb = (ProgressBar) rootView.findViewById(R.id.pb);
        tvResult = (TextView) rootView.findViewById(R.id.tv_result);

    }

    /**
     * 初始化数据:
     */
    @Override
    public void initData() {
        // Runs first because it builds the adapter and the column keys that every later fill
        // depends on.
        initHeaders();

        // Broker code from the login section, defaulting to 0.
        brokerCode = app.getMIniFile().getInt("login", "qsdm", 0);
        // Split settings: whether big orders are split, and how many contracts each split order
        // carries.
        dpIsDivide = app.spUtils.getBoolean("dp_is_divide", false);
        String dpnum = app.spUtils.getString("dp_divide_number");
        //拆单最大限制10
        int tempnumber = Integer.parseInt(TextUtils.isEmpty(dpnum) ? "10" : dpnum);
        // Caps the split size at 10, and an empty setting also gives 10. For example "15" becomes
        // 10 and "4" stays 4.
        if (tempnumber >= 10) {
            dpNumber = 10;
        } else {
            dpNumber = tempnumber;
        }
    }

    /**
     * 初始化抬头:通过交易配置初始化
     */
    private void initHeaders() {
        // Reads the option positions column layout from the trade config: the column count, the
        // direction column and one entry per column.
        tradeConfig = app.getTradeCfg();
        // 得到持仓字段
        int iColNum = tradeConfig.getInt("opt_期权下单持仓列表", "cn", 0);
        directionIndex = tradeConfig.getInt("opt_期权下单持仓列表", "ccfx", 0);

        List<String> titleList = new ArrayList<>();
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < iColNum; i++) {
            // Keys are c1, c2 and so on. Part 1 of each comma-separated entry is the label, and
            // the ':'-separated part 3 yields the record column key.
            String str = "c" + (i + 1);
            String strKey = tradeConfig.getValue("opt_期权下单持仓列表", str, "");
            String strName = StockUtils.extractFieldByIndex(strKey, 1, ',');
            String field_info_fieldKey = StockUtils.extractFieldByIndex(strKey, 3, ',');
            int filedKey = StockUtils.extractIntByIndex(field_info_fieldKey, 1, ':');

            LogUtils.info(TAG33, "filedKey:" + filedKey + " label:" + strName);

            // Labels pick which column keys hold the contract name, average cost, current price
            // and profit. These keys are used by fillPositions and the quote handler.
            if (strName.contains("合约名称")) {
                hydmIndex = filedKey;
            }
            if (strName.contains("均价")) {
                cbjIndex = filedKey;
            }
            if (strName.contains("现价"))
                xjIndex = filedKey;
            if (strName.contains("盈亏")) {
                ykIndex = filedKey;
            }

            // Columns at index 1 and 3 are joined to the next one with "/". Six columns therefore
            // give four titles: c1, c2/c3, c4/c5 and c6.
            if (i == 1 || i == 3) {
                stringBuilder.append(strName);
                stringBuilder.append("/");
            } else {
                stringBuilder.append(strName);
                titleList.add(stringBuilder.toString());
                stringBuilder.delete(0, stringBuilder.length());
            }
            //获取keY
            fildIndexList.add(filedKey);
        }

        int i = 0;
        for (TextView textView : tvFiled) {
            textView.setText(titleList.get(i));
            i++;
        }

        // The adapter is built here, after fildIndexList is complete, because convert reads that
        // list.
        initAdapter();
    }

    private void initAdapter() {

        // Each row shows a direction tag, six configured cells and an entrust icon. A selected row
        // is drawn white on a red background.
        buySellAdapter = new CommonListAdapter<PositionItem>(context, R.layout.ql_item_listview_orderopen) {

            @Override
            protected void convert(ViewHolder holder, final PositionItem positionItem) {

                TextView tvDirection = (TextView) holder.getView(R.id.tv_ccfx);
                tvDirection.setVisibility(View.VISIBLE);
                // cj_fldm 1 marks a covered position, whatever mmbz is. Otherwise mmbz 0 gives the
                // first label and any other value gives the second. Colors and backgrounds follow
                // the same order, unless the row is selected.
                tvDirection.setText(positionItem.cj_fldm == 1 ? "备兑" : positionItem.mmbz == 0 ? "权利" : "义务");
                tvDirection.setTextColor(getResources().getColor(positionItem.selected ? android.R.color.white : positionItem.cj_fldm == 1 ? R.color.ql_yellow : positionItem.mmbz == 0 ? R.color.ql_price_up : R.color.ql_price_down));
                tvDirection.setBackgroundResource(positionItem.selected? R.drawable.bg_rectangle_white : positionItem.cj_fldm == 1 ? R.drawable.bg_rectangle_yellow : positionItem.mmbz == 0 ? R.drawable.bg_rectangle_red : R.drawable.bg_rectangle_green);

                // Six cells per row, matched by index to fildIndexList, which needs at least six
                // entries.
                List<TextView> tvFiled = new ArrayList<>();
                tvFiled.add((TextView) holder.getView(R.id.tv_filed1));
                tvFiled.add((TextView) holder.getView(R.id.tv_filed2));
                tvFiled.add((TextView) holder.getView(R.id.tv_filed3));
                tvFiled.add((TextView) holder.getView(R.id.tv_filed4));
                tvFiled.add((TextView) holder.getView(R.id.tv_filed5));
                tvFiled.add((TextView) holder.getView(R.id.tv_filed6));

                int j = 0;
                for (TextView textView : tvFiled) {
                    int keyInt = fildIndexList.get(j);
                    String content = positionItem.values.get(keyInt);
                    textView.setText(TextUtils.isEmpty(content) ? "" : content);
                    // The sixth cell, the profit column under the usual layout, is colored by
                    // sign: any "-" gives the down color, otherwise the up color.
                    if(j==5 && !TextUtils.isEmpty(content) ){
                       textView.setTextColor(positionItem.selected ? Color.WHITE :  getResources().getColor(content.contains("-")? R.color.ql_price_down:R.color.ql_price_up));
                    }else{
                    textView.setTextColor(positionItem.selected ? Color.WHITE : mainTextColor);
                    }
                    j++;
                }

                // A new listener per bind, holding that row's item, so the popup always acts on
                // the row that was tapped.
                holder.getView(R.id.iv_entrust).setOnClickListener(new EntrustClickListener(positionItem));
                // A color of 0 clears the background for unselected rows. This matters because row
                // views are recycled.
                holder.getView(R.id.ll_group).setBackgroundColor(positionItem.selected ? getActivity().getResources().getColor(R.color.bg_red) : 0);
            }
        };

        listView.setAdapter(buySellAdapter);
        // A plain row tap changes the selection, while the entrust icon opens the order menu.
        listView.setOnItemClickListener(itemClickListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.debug(TAG33, "是否隐藏:" + isHidden());
        // Requeries on resume only when the hosting activity's checkedId is 4, trading is logged
        // in and this fragment is not hidden.
        if (getParentFragment().getActivity() instanceof SubMainActivity) {
            SubMainActivity activity = (SubMainActivity) getParentFragment().getActivity();
            if (activity.checkedId == 4 && app.isTradeLogin &&(!isHidden())) {//如果OK ,则查询持仓信息
                queryPositions();
            }
        }
    }

    /**
     * 首次初始化界面
     */
    public void initFragment() {
        // First load, with no login or visibility checks.
        queryPositions();
    }

    /**
     * Handles trade replies: the positions list (218), a second record set (217) and order results
     * (213).
     */
    @Override
    public void handleUiMessage(Message message) {
        LogUtils.info(TAG33, "what:" + message.what + " arg1:" + message.arg1);
        switch (message.what) {

            case 100:
                // A positions reply that arrives while paused is not acted on, so that it does not
                // take the quote connection from the screen in front; onResume queries again.
                if (message.arg1 == 218 && isResumed) {//加载持仓数据
                    RecordSet records = null;
                    if (message.obj instanceof RecordSet) {
                        records = (RecordSet) message.obj;
                        fillPositions(records);
                    }
                } else if (message.arg1 == 217) {
                    // This record set is passed on to the callback without being shown here.
                    RecordSet records = null;
                    if (message.obj instanceof RecordSet) {
                        records = (RecordSet) message.obj;
                        if (callback != null) {
                            callback.onPositionsLoaded(records);
                        }
                    }
                } else if (message.arg1 == 213) {//委托结果
                    // Only a String payload counts as a successful order reply. Anything else
                    // returns before the counters change.
                    if (!(message.obj instanceof String)) return;
                    if (callback != null) {
                        callback.onRefresh();
                    }

                   // closeDpNum holds the number of orders sent in the current batch. The flow
                   // ends only when the last reply brings it to 0; for example, three split orders
                   // need three replies.
                   if (Orderaction == 0) {// 平仓:拆单时全部委托返回后结束
                        closeDpNum--;
                        if (closeDpNum == 0) {
                            dismissLoading();
                            showToast("委托成功");
                            Orderaction = -1;
                            queryPositions();
                        }
                    } else if (Orderaction == 1) {// 反向开仓
                       // Only success replies add text to positionBool, so the closing toast
                       // appears only when this branch finished the second leg.
                       closeDpNum--;
                       if (closeDpNum == 0) {
                           dismissLoading();
                           positionBool.add("委托成功");
                           onLocalEntrustResult();
                       }
                   }
                }
                break;
            case 102:
                // Replies with what 102 and arg1 213 count toward the batch like successful ones,
                // so a failed split order still lets the flow finish.
                if (message.arg1 == 213 && callback != null) {
                    callback.onRefresh();
                }

                if (message.arg1 == 213 && Orderaction == 1) {
                    closeDpNum--;
                    if (closeDpNum == 0) {
                        dismissLoading();
                        onLocalEntrustResult();
                    }
                } else if (message.arg1 == 213 && Orderaction == 0) {
                    closeDpNum--;
                    if (closeDpNum == 0) {
                        dismissLoading();
                        Orderaction = -1;
                        queryPositions();
                    }
                } else {
                    // Any other what-102 reply hides the progress bar and hands the callback an
                    // empty position.
                    pb.setVisibility(View.GONE);
                    if (callback != null)
                        callback.onPositionSelected(new PositionItem());
                }
                break;
        }
    }

    /**
     * 持仓查询
     */
    public void queryPositions() {
        // The overlay stays up until fillPositions runs for the reply.
        bufferRl.setVisibility(View.VISIBLE);//loading
        listView.setVisibility(View.GONE);

        LogUtils.info(TAG33, "[146,218] 个股持仓查询");
        // Reloads the saved selection every time, so a row tapped before the query is selected
        // again after it. With nothing saved, an empty ZxStockInfo is used.
        zxStockInfo = getSavedStock();
        if (zxStockInfo == null) {
            zxStockInfo = new ZxStockInfo();
        }
        // Points the trade connection at the base class handler so the 218 reply reaches
        // handleUiMessage.
        app.mTradeqqNet.setHandler(super.handler);
        AccountParams accountParams = new AccountParams();
        accountParams.fundAccount = app.qqAccountInfo.account.fundAccount;
        accountParams.password = app.qqAccountInfo.account.password;
        // The query carries only the fund account and password of the option account.
        app.mTradeqqNet.sendQuery218(accountParams);
    }

    /**
     * 返回 持仓会话列表
     */
    private void fillPositions(RecordSet records) {

        LogUtils.debug(TAG33, "开始加载持仓列表");

        // The reply can arrive after the fragment has left its activity, and then nothing is
        // drawn.
        if (getActivity() == null) {
            LogUtils.error(TAG33, "getActivity() == null");
            return;
        }

        bufferRl.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);

        LogUtils.debug(TAG33, "选中的market:" + zxStockInfo.market + "hydm:" + zxStockInfo.code);

        // The rows are rebuilt from scratch. selectedItem is reset so that only the first matching
        // row can be chosen below.
        buySellList.clear();
        selectedItem = -1;
        List<SecurityInfo> stocks = new ArrayList<>();
        // Stays an empty item when no row matches. The callback then gets a blank position instead
        // of null.
        PositionItem selectPositionItem = new PositionItem();
        int recNum = records.getRowCount();

        LogUtils.info(TAG33, "recNum:" + recNum);
        // Records are read by seeking to each row. Columns are read by fixed number, apart from
        // those taken from the config.
        for (int j = 0; j < recNum; j++) {
            records.seek(j);
            PositionItem positionItem = new PositionItem();
            positionItem.values.clear();
            // Only the configured columns go into values, keyed by their record column number.
            for (Integer filedIndex : fildIndexList) {
                int index = filedIndex;
                String fieldStr = records.getString(index).trim();
                positionItem.values.put(index, fieldStr);
            }

            positionItem.contractName = records.getString(hydmIndex).trim();
            positionItem.mmbz = records.getInt(directionIndex);
            positionItem.market = records.getInt(7);
            positionItem.gdh = records.getString(5);
            positionItem.quantity = records.getString(31);
            positionItem.optionCode = records.getString(20);
            positionItem.price = records.getString(27);
            positionItem.cj_cjsl = records.getString(32);
            positionItem.valid = true;
            positionItem.cj_wtsl = records.getString(34);
            positionItem.cpdm = records.getString(23);
            positionItem.cj_fldm = records.getInt(28);
            positionItem.cj_sqrq = records.getString(29);
            positionItem.closePrice = records.getString(54);
            positionItem.cj_cbjg = records.getString(40);
            positionItem.cj_zxsl = records.getString(36);
            positionItem.maxQuantity = records.getString(33);
            positionItem.availableVolume = records.getString(34);
            positionItem.setprice = records.getString(41);
            positionItem.weather = records.getString(48);
            // the same position under the names the order page reads (PositionCallback)
            positionItem.hasPosition = true;
            positionItem.contractCode = positionItem.optionCode;
            positionItem.shareholderAccount = positionItem.gdh;
            positionItem.optionType = positionItem.cpdm;
            positionItem.coveredFlag = positionItem.cj_fldm;
            positionItem.direction = positionItem.mmbz;
            positionItem.holdCount = positionItem.cj_wtsl;
            positionItem.occupiedMargin = records.getString(37);


            buySellList.add(positionItem);
            // A row is preselected when its code matches the saved one and its market matches,
            // with saved market 18 mapping to 1 and anything else to 2. If the saved coveredType
            // and side are both -1, any matching row qualifies; if both are set, they must equal
            // cj_fldm and mmbz. The first match wins.
            if (TextUtils.equals(zxStockInfo.code, positionItem.optionCode) && (zxStockInfo.market == 18 ? 1 : 2) == positionItem.market && selectedItem == -1 && zxStockInfo.coveredType == -1 && zxStockInfo.side == -1) {
                positionItem.selected = true;
                selectedItem = j;
                selectPositionItem = positionItem;
            } else if (TextUtils.equals(zxStockInfo.code, positionItem.optionCode) && (zxStockInfo.market == 18 ? 1 : 2) == positionItem.market && selectedItem == -1 && zxStockInfo.coveredType != -1 && zxStockInfo.side != -1 && positionItem.cj_fldm == zxStockInfo.coveredType && positionItem.mmbz == zxStockInfo.side) {
                positionItem.selected = true;
                selectedItem = j;
                selectPositionItem = positionItem;
            }

            // One quote request entry per row, in row order. Market 1 maps to data type 18 and any
            // other market to 19; the quote handler relies on this order.
            SecurityInfo info = new SecurityInfo();
            info.securityName = positionItem.optionCode;
            info.dataType = (byte) (positionItem.market == 1 ? 18 : 19);
            stocks.add(info);
        }
        // The quote fields requested for every contract.
        List<Integer> fieldList = new ArrayList<>();
        fieldList.add(Integer.valueOf(19));
        fieldList.add(Integer.valueOf(5));
        fieldList.add(Integer.valueOf(72));
        fieldList.add(Integer.valueOf(73));
        fieldList.add(Integer.valueOf(163));

        // Quote replies go to the local handler, not to the base handler.
        app.mHqNet.setHandler(handler);
        // The callback below fires right away, before the quote reply arrives, so the selected
        // item has no prices yet.
        QuoteRequests.sendStockCodeListQuery(app.mHqNet, stocks, fieldList);

        if (callback != null) {
            callback.onPositionSelected(selectPositionItem);
        }
    }

    /**
     * Returns the selection saved as JSON under "hyinfo", or null when none is stored. The row
     * click listener writes the same key through PreferenceHelper.
     */
    public ZxStockInfo getSavedStock() {
        String zxInfoStr = app.spUtils.getString("hyinfo");
        if (TextUtils.isEmpty(zxInfoStr)) {
            return null;
        }
        Gson gson = new Gson();
        ZxStockInfo zxStockInfo = gson.fromJson(zxInfoStr, ZxStockInfo.class);
        return zxStockInfo;
    }

    /**
     * Can be called at any time, since every use checks for null.
     */
    public void setCallback(PositionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Becoming visible again triggers a fresh query while trading is logged in.
        if (app.isTradeLogin &&(!hidden)) {
            queryPositions();
        }
    }

    /**
     * 接收网络事件,重新查询持仓
     *
     * @param event
     */
    @Override
    public void onEvent(PayloadHolder event) {
        super.onEvent(event);
        // Acts only on event code 3 with the exact payload text "DisconnectQQSucceed".
        if (event.getCode() == 3 && event.getPayload() instanceof String && TextUtils.equals("DisconnectQQSucceed", (String) event.getPayload())) {
            // Positions are re-queried on such a disconnect event only while trading is logged in
            // and the fragment is visible and resumed.
            if (app.isTradeLogin &&(!isHidden())&&isResumed) {
                LogUtils.error(TAG33, "--->持仓");
                queryPositions();
            }
        }
    }

    /** 接收当前持仓列表点击事件 */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Tapping the row that is already selected does nothing.
            if (selectedItem != position) {
                PositionItem positionItem = buySellList.get(position);
                if(callback!=null)
                callback.onPositionChanged(positionItem);//当前持仓选中的Item

                // Saves the tapped contract with its covered flag and side. This lets
                // queryPositions preselect that exact position later. Market 1 is stored as 18 and
                // anything else as 19, which fillPositions maps back.
                ZxStockInfo zxinfo = new ZxStockInfo();
                zxinfo.name = positionItem.contractName;
                zxinfo.market = (byte) (positionItem.market == 1 ? 18 : 19);
                zxinfo.code = positionItem.optionCode;
                zxinfo.accountCode = positionItem.cpdm;
                zxinfo.coveredType = positionItem.cj_fldm;
                zxinfo.side = positionItem.mmbz;
                PreferenceHelper.getInstance(context).putString("hyinfo", new Gson().toJson(zxinfo));//SP保存
                // True when the contract is in the app's watch list, so the menu fragment can show
                // that state.
                boolean selfselected = false;
                for (ZxStockInfo zxStockInfo : app.mZxStockInfos) {
                    if (TextUtils.equals(zxStockInfo.code, positionItem.optionCode)) {
                        selfselected = true;
                        break;
                    }
                }
                if (getActivity() instanceof SubMainActivity) {
                    SubMainActivity activity = (SubMainActivity) getActivity();
                    if (activity != null && activity.menuFragment != null) activity.menuFragment.setSelfSelected(selfselected);
                }

                positionItem.selected =true;//选中状态

                // The old row is cleared and the new one set before one redraw, so exactly one row
                // stays highlighted.
                if (selectedItem != -1) {
                    buySellList.get(selectedItem).selected =false;//取消正在选中条目
                }
                selectedItem = position;
                buySellAdapter.setData(buySellList);
            }
        }
    };

    /** 点击委托弹出菜单:平仓or反向开仓 */
    private class EntrustClickListener implements View.OnClickListener {

        /**
         * The row this listener was bound with.
         */
        private PositionItem positionItem;

        public EntrustClickListener(PositionItem positionItem) {
            this.positionItem = positionItem;
        }

        @Override
        public void onClick(View v) {
            // Makes the tapped row the target of the dialogs and orders, whether or not it is the
            // highlighted row.
            selectPositionItem = positionItem;
            if (callback != null) {
                callback.onPositionChanged(selectPositionItem);
            }

            // The popup is built once and keeps menuListener for every later row.
            if(qqMenuPopup==null){
                qqMenuPopup  =  new OrderMenuPopup(context);
                qqMenuPopup.setMenuListener(menuListener);//菜单
            }

            qqMenuPopup.setPositionItem(positionItem);
            qqMenuPopup.show(getActivity().findViewById(R.id.id_drawerLayout));

        }
    }

    private OrderMenuPopup.MenuListener menuListener = new OrderMenuPopup.MenuListener() {

        @Override
        public void onMenuItemClick(int index) {
            // Orderaction is stored first because the reply handling reads it. 0 shows the close
            // dialog, 1 shows the close-and-open dialog.
            Orderaction = index;
            switch (index) {// 平仓委托  反向开仓委托
                case 0://平仓
                    showConfirmDialog();
                    break;
                case 1://反向开仓
                    showCloseDialog();
                    break;
            }
        }
    };

    /**
     * Confirm of the close dialog: sends the close order or split orders.
     */
    private OrderConfirmDialog.OnConfirmListener onCloseListener = new OrderConfirmDialog.OnConfirmListener() {

        @Override
        public void onConfirm() {
            placeOrder();
        }
    };

    /** 反向开仓对话框 onConfirm */
    private OrderConfirmDialog.OnConfirmListener onCloseDialogListener = new OrderConfirmDialog.OnConfirmListener() {

        @Override
        public void onConfirm() {
            // Starts the reverse flow with openClose 2. onLocalEntrustResult sends the opening leg
            // with openClose 1 once this batch has finished.
            showLoading("委托中，请稍后...");
            sendOrder(2);
        }
    };

    /** 显示:对话框 平仓 */
    private void showConfirmDialog() {
        // Does nothing when no entrust icon has been tapped yet.
        if (selectPositionItem != null) {
            Bundle bundle = new Bundle();
            bundle.putString("order_name", "委托确认");
            //Title详细信息条目:合约名称 合约代码 委托价格 委托数量 交易类型
            ArrayList<String> msgList = new ArrayList<String>();
            bundle.putStringArrayList("order_content", msgList);
            msgList.add("合约名称:" + selectPositionItem.contractName);
            msgList.add("合约代码:" + selectPositionItem.optionCode);
            // mmbz 0 takes highPrice, other values take lowerLimit, falling back to sprice and
            // then openPrice. The chosen value stays in price for the order that follows.
            price = selectPositionItem.mmbz == 0 ? selectPositionItem.highPrice : selectPositionItem.lowerLimit;
            if(TextUtils.isEmpty(price)){
                price = selectPositionItem.sprice;
            }
            if(TextUtils.isEmpty(price)){
                price = selectPositionItem.openPrice;
            }
            msgList.add("委托价格:" + price);
            //委托数量
            int quantity = selectPositionItem.quantity.contains(".") ? (int) Float.parseFloat(selectPositionItem.quantity) : Integer.parseInt(selectPositionItem.quantity);
            msgList.add("委托数量:" + quantity);
            //交易类型
            msgList.add("交易类型:" + (selectPositionItem.mmbz== 0 ? "卖出平仓" : "买入平仓"));

            //区分是否是拆单
            if (dpIsDivide && quantity > dpNumber) {
                // Order count is the quantity divided by the split size, rounded up. For 25
                // contracts and size 10 it is 3, with remainder 5.
                int pcount = (quantity % dpNumber) > 0 ? (quantity / dpNumber + 1) : (quantity / dpNumber);
                int dnum = (quantity % dpNumber);
                if (dnum == 0) {
                    msgList.add("将分成" + pcount + "笔委托" + "," + "每笔" + dpNumber + "张");
                } else {
                    // pcount-- prints the total before the decrement, so 25 and 10 read as 3
                    // orders, the first 2 of 10 each and the last of 5.
                    msgList.add("将分成" + pcount-- + "笔委托" + "," + "前" + pcount + "笔" + "每笔" + dpNumber + "张" + "，" + "最后1笔" + dnum + "张");
                }
            }

            //跳转到确认对话框
            OrderConfirmDialog dialog = OrderConfirmDialog.newInstance(bundle);
            dialog.setOnConfirmListener(onCloseListener);
            dialog.show(getFragmentManager(), "orderConfirmDialog");
        }
    }

    /**显示:对话框 反向开仓 */
    private void showCloseDialog() {
        // Sets the base class flag isShowToast before the two-part dialog is shown.
        isShowToast = true;
        if (selectPositionItem != null) {
            Bundle bundle = new Bundle();
            bundle.putString("order_name", "委托确认");

            ArrayList<String> msgList = new ArrayList<String>();
            bundle.putStringArrayList("order_content", msgList);
            msgList.add("合约名称:" + selectPositionItem.contractName);
            msgList.add("合约代码:" + selectPositionItem.optionCode);

            // The price chosen here is used for both legs of the flow.
            price = selectPositionItem.mmbz == 0 ? selectPositionItem.highPrice : selectPositionItem.lowerLimit;
            if(TextUtils.isEmpty(price)){
                price = selectPositionItem.sprice;
            }
            if(TextUtils.isEmpty(price)){
                price = selectPositionItem.openPrice;
            }
            msgList.add("委托价格:" + price);
            int quantity = selectPositionItem.quantity.contains(".") ? (int) Float.parseFloat(selectPositionItem.quantity) : Integer.parseInt(selectPositionItem.quantity);
            msgList.add("委托数量:" + quantity);
            msgList.add("交易类型:" + (selectPositionItem.mmbz == 0 ? "卖出平仓" : "买入平仓"));
            //平仓拆单
            if (dpIsDivide && quantity > dpNumber) {
                // The same split summary as the close dialog, shown for the closing leg.
                int pcount = (quantity % dpNumber) > 0 ? (quantity / dpNumber + 1) : (quantity / dpNumber);
                int dnum = (quantity % dpNumber);
                if (dnum == 0) {
                    msgList.add("将分成" + pcount + "笔委托" + "," + "每笔" + dpNumber + "张");
                } else {
                    msgList.add("将分成" + pcount-- + "笔委托" + "," + "前" + pcount + "笔" + "每笔" + dpNumber + "张" + "，" + "最后1笔" + dnum + "张");
                }
            }
            //分隔
            msgList.add(" ");
            //反向开仓
            msgList.add("合约名称:" + selectPositionItem.contractName);
            msgList.add("合约代码:" + selectPositionItem.optionCode);
            // The price is chosen again by the same rule, so the same value is shown for the
            // opening leg.
            price = selectPositionItem.mmbz == 0 ? selectPositionItem.highPrice : selectPositionItem.lowerLimit;
            if(TextUtils.isEmpty(price)){
                price = selectPositionItem.sprice;
            }
            if(TextUtils.isEmpty(price)){
                price = selectPositionItem.openPrice;
            }
            msgList.add("委托价格:" + price);
            msgList.add("委托数量:" + quantity);
            msgList.add("交易类型:" + (selectPositionItem.mmbz == 0 ? "卖出开仓" : "买入开仓"));
            // The opening leg is split the same way, from the same quantity.
            if (dpIsDivide && quantity > dpNumber) {
                int pcount = (quantity % dpNumber) > 0 ? (quantity / dpNumber + 1) : (quantity / dpNumber);
                int dnum = (quantity % dpNumber);
                if (dnum == 0) {
                    msgList.add("将分成" + pcount + "笔委托" + "," + "每笔" + dpNumber + "张");
                } else {
                   msgList.add("将分成" + pcount-- + "笔委托" + "," + "前" + pcount + "笔" + "每笔" + dpNumber + "张" + "，" + "最后1笔" + dnum + "张");
                }

            }

            OrderConfirmDialog dialog = OrderConfirmDialog.newInstance(bundle);
            // Confirming runs onCloseDialogListener, which starts the closing leg.
            dialog.setOnConfirmListener(onCloseDialogListener);
            dialog.show(getFragmentManager(), "orderConfirmDialog");
        }
    }

    /** 委托平仓(拆单) */
    private void placeOrder() {
        // The loading overlay is dismissed in handleUiMessage once closeDpNum reaches 0.
        showLoading("委托中，请稍后...");
        app.mTradeqqNet.setHandler(super.handler);
        // Shared by every timer tick, so each split order reuses this object with only quantity
        // changed.
        final AccountOrderInfo accountOrderInfo = new AccountOrderInfo();
        accountOrderInfo.fundAccount = app.qqAccountInfo.account.fundAccount;
        accountOrderInfo.password = app.qqAccountInfo.account.password;
        accountOrderInfo.shareholderAccount = selectPositionItem.gdh;
        accountOrderInfo.optionCode = selectPositionItem.optionCode;
        accountOrderInfo.market2 = selectPositionItem.market;

        accountOrderInfo.openClose = 2;// 平仓2
        accountOrderInfo.orderType = selectPositionItem.cj_fldm;
        // mmbz 0 gives side 2 and any other value gives side 1.
        accountOrderInfo.side = (selectPositionItem.mmbz == 0 ? 2 : 1);
        accountOrderInfo.price = price;//期权价格 = 委托价格
        accountOrderInfo.priceType = 1;
        int quantity = selectPositionItem.quantity.contains(".") ? (int) Float.parseFloat(selectPositionItem.quantity) : Integer.parseInt(selectPositionItem.quantity);

        //拆单处理
        if (dpIsDivide && quantity > dpNumber) {
            // Interval between split orders, in milliseconds, defaulting to 200.
            int time = app.spUtils.getInt("dp_time", 200);
            closeDpNum = (quantity % dpNumber) > 0 ? (quantity / dpNumber + 1) : (quantity / dpNumber);
            final int tempquantity = quantity;
            // The timer runs for closeDpNum + 1 intervals and submits one order per tick, up to
            // closeDpNum orders. Each sends dpNumber contracts; the last sends the remainder
            // instead when the quantity does not divide evenly. Example: 25
            // contracts, dpNumber 10 and time 200 give closeDpNum 3 and an 800 ms timer with 200
            // ms ticks; the last order carries the remainder.
            final int orders = closeDpNum;
            new CountDownTimer((closeDpNum * time) + time, time) {
                // the orders sent so far: the timer may tick once more than there are orders
                int sent = 0;

                @Override
                public void onTick(long millisUntilFinished) {
                    // Ignores any tick after the last order has been sent.
                    if (sent == orders) {
                        return;
                    }
                    // Sets the full split size first, then swaps in the remainder only on the last
                    // order of an uneven split.
                    accountOrderInfo.quantity = dpNumber;
                    if (++sent == orders) {
                        if (tempquantity % dpNumber != 0) {
                            accountOrderInfo.quantity = (tempquantity % dpNumber);
                        }
                    }
                    app.mTradeqqNet.sendOrder(accountOrderInfo);
                }

                @Override
                public void onFinish() {
                }
            }.start();
        } else {//普通委托
            // An unsplit order counts as a batch of one reply.
            accountOrderInfo.quantity = quantity;
            closeDpNum = 1;
            app.mTradeqqNet.sendOrder(accountOrderInfo);
        }
    }

    /** 反向开仓流程中的委托(拆单) */
    private void sendOrder(int openclose) {
        // Builds the same order as placeOrder, except that openClose comes from the caller: 2 for
        // the closing leg and 1 for the opening leg.
        app.mTradeqqNet.setHandler(super.handler);
        final AccountOrderInfo accountOrderInfo = new AccountOrderInfo();
        accountOrderInfo.fundAccount = app.qqAccountInfo.account.fundAccount;
        accountOrderInfo.password = app.qqAccountInfo.account.password;
        accountOrderInfo.shareholderAccount = selectPositionItem.gdh;
        accountOrderInfo.optionCode = selectPositionItem.optionCode;
        accountOrderInfo.market2 = (selectPositionItem.market);
        accountOrderInfo.openClose = (openclose);
        accountOrderInfo.orderType = (selectPositionItem.cj_fldm);
        accountOrderInfo.side = (selectPositionItem.mmbz == 0 ? 2 : 1);
        accountOrderInfo.price = price;//期权价格
        accountOrderInfo.priceType = 1;
        int quantity = selectPositionItem.quantity.contains(".") ? (int) Float.parseFloat(selectPositionItem.quantity) : Integer.parseInt(selectPositionItem.quantity);
        if (dpIsDivide && quantity > dpNumber) {//拆单委托
            // The split timer works as in placeOrder but defaults to a 250 ms interval. closeDpNum
            // is reset for each leg, so the counter in handleUiMessage covers only the current
            // leg.
            int time = app.spUtils.getInt("dp_time", 250);
            closeDpNum = (quantity % dpNumber) > 0 ? (quantity / dpNumber + 1) : (quantity / dpNumber);
            final int tempquantity = quantity;
            final int orders = closeDpNum;
            new CountDownTimer((closeDpNum * time) + time, time) {
                // the orders sent so far: the timer may tick once more than there are orders
                int sent = 0;

                @Override
                public void onTick(long millisUntilFinished) {
                    if (sent == orders) {
                        return;
                    }
                    accountOrderInfo.quantity = dpNumber;
                    if (++sent == orders) {
                        if (tempquantity % dpNumber != 0) {
                            accountOrderInfo.quantity = (tempquantity % dpNumber);
                        }
                    }
                    app.mTradeqqNet.sendOrder(accountOrderInfo);
                }

                @Override
                public void onFinish() {
                }
            }.start();
        } else {//普通委托
            // A single order, so one reply finishes this leg.
            accountOrderInfo.quantity = quantity;
            closeDpNum = 1;
            app.mTradeqqNet.sendOrder( accountOrderInfo);
        }
    }

    /** 本地委托结果 */
    private void onLocalEntrustResult() {
        try {
            // Called once per finished leg. The first call sends the opening leg, and the second
            // shows the toast, resets the flow and queries again.
            pcount++;
            if (pcount == 2) {
                pcount = 0;
                // Only the first stored text is shown. Nothing is shown when no leg ended in a
                // success reply.
                if (positionBool.size() > 0 && !TextUtils.isEmpty(positionBool.get(0))) {
                    showToast(positionBool.get(0));
                }
                positionBool.clear();
                Orderaction = -1;
                queryPositions();
            } else if (pcount == 1) {
                sendOrder(1);
            }
        } catch (Exception e) {
            positionBool.clear();
            LogUtils.error(TAG33, e.toString());
        }
    }

    /**
     * Implemented by the order page that hosts this list.
     */
    public interface PositionCallback {

        /**
         * Receives the record set from replies with arg1 217.
         */
        void onPositionsLoaded(RecordSet positionRecords);

        /**
         * Called after each positions fill with the preselected row, or a blank item. It is also
         * called with a blank item on a what-102 reply that is not an order result.
         */
        void onPositionSelected(PositionItem currentPosition);

        /** 当前持仓选中的Item */
        void onPositionChanged(PositionItem positionItem);

        /**
         * Called on every order reply with arg1 213, once per split order.
         */
        void onRefresh();
    }
}
