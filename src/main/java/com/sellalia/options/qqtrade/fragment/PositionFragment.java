/*
 * Shows the user's option holdings in a list and turns a row's order button into either a close
 * order or a close-then-reverse-open order. HoldingsPresenter loads titles, column indexes and
 * rows into this view, then reads the chosen row and price back through getSelectedItem and
 * getPrice when it submits. Tapping a row highlights it, posts it on the EventBus, stores its
 * contract as JSON in preferences and tells the host menu whether the contract is already in the
 * watchlist. The row's order button opens a menu whose choice sets pendingAction, shows a confirm
 * dialog and, on confirm, calls the presenter. In a two-step order, each result callback records a
 * line and advances orderStep. The first result submits the open leg, and the second shows every
 * recorded line in one dialog.
 */
package com.sellalia.options.qqtrade.fragment;

import android.graphics.Color;
import android.os.Bundle;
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
import com.sellalia.common.bean.PositionItem;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.view.OrderConfirmDialog;
import com.sellalia.common.view.OrderMenuPopup;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.options.qqtrade.event.OrderEvent;
import com.sellalia.options.qqtrade.presenter.HoldingsPresenter;
import com.sellalia.options.qqtrade.view.HoldingsView;
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.LogUtils;
import com.sellalia.utils.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PositionFragment extends BaseFragment implements HoldingsView {
    private static final String TAG = PositionFragment.class.getSimpleName();
    protected RelativeLayout bufferLayout;
    protected ProgressBar progressBar;
    protected TextView resultView;

    private ListView listView;
    /**
     * Header cells, four in all, filled by showTitles in order. A title list with more than four
     * values throws.
     */
    private List<TextView> filedViews = new ArrayList<>();
    /**
     * Index of the highlighted row, or -1 when no row is highlighted. It is reset whenever a new
     * holdings list arrives.
     */
    private int selectedPosition = -1;
    private int textColor;
    /**
     * Maps each of a row's six cells to a position in PositionItem.columnValues. The presenter
     * replaces it through setColumnIndexes.
     */
    protected List<Integer> columnIndexes = new ArrayList<>();
    private CommonListAdapter<PositionItem> adapter = null;

    private PositionItem selectedItem = null;
    /**
     * Last price computed for a confirm dialog, which the presenter reads through getPrice when it
     * submits the order.
     */
    private String price;
    private int pendingAction = -1;           // 0:平仓, 1:平仓并反向开仓
    private int orderStep = 0;                // 0:平仓委托, 1:开仓委托
    /**
     * Result lines gathered across the two legs of a close-and-open order. They are shown
     * together, then cleared.
     */
    private List<String> messages = new ArrayList<>();

    /**
     * Created on the first order-button tap and reused afterwards, with only its position item
     * swapped.
     */
    private OrderMenuPopup orderMenu = null;  // 委托操作菜单
    private HoldingsPresenter presenter = null;

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_position;
    }

    @Override
    public void initViews() {
        // The color stored here is used for the row cells of unselected rows, while selected rows
        // use white.
        textColor = cn.feng.skin.manager.d.b.b().a(R.color.ql_text_main);

        filedViews.add((TextView) rootView.findViewById(R.id.tv_filed1));
        filedViews.add((TextView) rootView.findViewById(R.id.tv_filed2));
        filedViews.add((TextView) rootView.findViewById(R.id.tv_filed3));
        filedViews.add((TextView) rootView.findViewById(R.id.tv_filed4));
        listView = (ListView) rootView.findViewById(R.id.listview);
        bufferLayout = (RelativeLayout) rootView.findViewById(R.id.rl_buffer);
        progressBar = (ProgressBar) rootView.findViewById(R.id.pb);
        resultView = (TextView) rootView.findViewById(R.id.tv_result);
    }

    @Override
    public void initData() {
        presenter = new HoldingsPresenter(this);
        presenter.loadData();
        setupAdapter();
    }

    private void setupAdapter() {
        adapter = new CommonListAdapter<PositionItem>(context, R.layout.ql_item_listview_orderopen) {
            @Override
            protected void convert(ViewHolder holder, final PositionItem item) {
                // 持仓方向
                TextView tvCcfx = (TextView) holder.getView(R.id.tv_ccfx);
                tvCcfx.setVisibility(View.VISIBLE);
                // coveredFlag 1 takes priority over direction; otherwise direction 0 is a
                // right holder and anything else an obligation holder.
                String ccfx = item.coveredFlag == 1 ? "备兑" : (item.direction == 0 ? "权利" : "义务");
                tvCcfx.setText(ccfx);
                // Traced: a selected row always gets white text; otherwise coveredFlag 1 gets
                // yellow, direction 0 gets ql_price_up and any other direction gets ql_price_down.
                // The background below follows the same order of checks.
                int colorId = item.selected ? android.R.color.white : (item.coveredFlag == 1 ? R.color.ql_yellow : (item.direction == 0 ? R.color.ql_price_up : R.color.ql_price_down));
                tvCcfx.setTextColor(getResources().getColor(colorId));
                int backgroundId = item.selected ? R.drawable.bg_rectangle_white : (item.coveredFlag == 1 ? R.drawable.bg_rectangle_yellow : (item.direction == 0 ? R.drawable.bg_rectangle_red : R.drawable.bg_rectangle_green));
                tvCcfx.setBackgroundResource(backgroundId);

                // This local list shadows the header field and holds six row cells, not the four
                // header cells.
                List<TextView> filedViews = new ArrayList<>();
                filedViews.add((TextView) holder.getView(R.id.tv_filed1));
                filedViews.add((TextView) holder.getView(R.id.tv_filed2));
                filedViews.add((TextView) holder.getView(R.id.tv_filed3));
                filedViews.add((TextView) holder.getView(R.id.tv_filed4));
                filedViews.add((TextView) holder.getView(R.id.tv_filed5));
                filedViews.add((TextView) holder.getView(R.id.tv_filed6));
                int i = 0;
                for (TextView filedView : filedViews) {
                    // columnIndexes needs at least six entries, and each must be a valid index
                    // into columnValues, or binding throws.
                    String text = item.columnValues.get(columnIndexes.get(i).intValue());
                    filedView.setText(TextUtils.isEmpty(text) ? "" : text);
                    // Only the sixth cell is colored by sign. For example, "-1.20" contains "-"
                    // and gets ql_price_down, while "3.40" gets ql_price_up. An empty value falls
                    // through to the plain color.
                    if (i == 5 && !TextUtils.isEmpty(text)) {
                        int color = item.selected ? Color.WHITE : getResources().getColor(text.contains("-") ? R.color.ql_price_down : R.color.ql_price_up);
                        filedView.setTextColor(color);
                    } else {
                        filedView.setTextColor(item.selected ? Color.WHITE : textColor);
                    }
                    i++;
                }

                // A new listener is bound on each bind, so the button always acts on the item
                // currently shown in that row.
                holder.getView(R.id.iv_entrust).setOnClickListener(new OrderButtonListener(item));
                // A color of 0 is fully transparent, which clears the highlight when a recycled
                // row view is reused for an unselected item.
                holder.getView(R.id.ll_group).setBackgroundColor(item.selected ? getActivity().getResources().getColor(R.color.bg_red) : 0);
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Tapping the row that is already highlighted does nothing, so the event, the
            // preference write and the redraw happen once per change of selection.
            if (selectedPosition != position) {
                PositionItem item = (PositionItem) adapter.getItem(position);
                EventBus.getDefault().post(new OrderEvent(1, item));

                // 保存合约信息
                ZxStockInfo stockInfo = new ZxStockInfo();
                stockInfo.name = item.contractName;
                // A market of 1 maps to 0x12, and any other value maps to 0x13.
                stockInfo.market = (byte) (item.market == 1 ? 0x12 : 0x13);
                stockInfo.code = item.contractCode;
                stockInfo.contractType = item.contractType;
                stockInfo.coveredFlag = item.coveredFlag;
                stockInfo.direction = item.direction;
                // Overwrites the previous value under "hyinfo", so only the last tapped contract
                // is kept.
                PreferenceHelper.getInstance(context).putString("hyinfo", new Gson().toJson(stockInfo));

                // 根据代码判断是否已加入自选
                boolean isExist = false;
                // Matches the watchlist by contract code alone and stops at the first match.
                for (ZxStockInfo zxItem : app.mZxStockInfos) {
                    if (TextUtils.equals(zxItem.code, item.contractCode)) {
                        isExist = true;
                        break;
                    }
                }
                // The watchlist flag is pushed only when the host is SubMainActivity and its
                // menuFragment exists; otherwise it is skipped.
                if (getActivity() instanceof SubMainActivity) {
                    SubMainActivity mainActivity = (SubMainActivity) getActivity();
                    if (null != mainActivity) {
                        if (null != mainActivity.menuFragment) {
                            mainActivity.menuFragment.setSelfSelected(isExist);
                        }
                    }
                }

                // The new item is flagged before the old one is cleared, and then
                // notifyDataSetChanged rebinds every visible row so both rows change color.
                item.selected = true;
                if (selectedPosition != -1) {
                    ((PositionItem) adapter.getItem(selectedPosition)).selected = false;
                }
                selectedPosition = position;
                adapter.notifyDataSetChanged();
            }
        }
    };

    private class OrderButtonListener implements View.OnClickListener {
        private PositionItem item;

        public OrderButtonListener(PositionItem item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            // The order target is set here, not by a row tap, so the item being ordered can differ
            // from the highlighted row.
            selectedItem = item;
            if (null == orderMenu) {
                orderMenu = new OrderMenuPopup(context);
                orderMenu.setMenuListener(menuListener);
            }
            orderMenu.setPositionItem(item);
            // The popup is anchored to the activity's rg_btm view, not to the tapped button.
            orderMenu.show(getActivity().findViewById(R.id.rg_btm));
        }
    }

    private OrderMenuPopup.MenuListener menuListener = new OrderMenuPopup.MenuListener() {
        @Override
        public void onMenuItemClick(int actionId) {
            // pendingAction is stored before any dialog opens, because the result callbacks branch
            // on it. An id other than 0 or 1 is stored but opens no dialog.
            pendingAction = actionId;
            switch (actionId) {
                case 0:
                    showCloseConfirm();
                    break;
                case 1:
                    showCloseAndOpenConfirm();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Builds one confirm list holding the close leg, a blank spacer line and then the open leg in
     * the same direction. For direction 0 that is a sell to close, then a sell to open; any other
     * direction gives a buy to close, then a buy to open.
     */
    private void showCloseAndOpenConfirm() {
        if (null != selectedItem) {
            Bundle b = new Bundle();
            b.putString("order_name", "委托确认");

            ArrayList<String> contents = new ArrayList<>();
            b.putStringArrayList("order_content", contents);
            contents.add("合约名称:" + selectedItem.contractName);
            contents.add("合约代码:" + selectedItem.contractCode);
            // Holders with direction 0 close by selling, so the sell price is used, otherwise
            // the buy price; an empty value falls back to the last price, then the reference
            // price.
            price = selectedItem.direction == 0 ? selectedItem.highPrice : selectedItem.lowPrice;
            if (TextUtils.isEmpty(price)) {
                price = selectedItem.lastPrice;
            }
            if (TextUtils.isEmpty(price)) {
                price = selectedItem.listedDate;
            }
            contents.add("委托价格:" + price);
            contents.add("委托数量:" + selectedItem.quantity);
            contents.add("交易类型:" + (selectedItem.direction == 0 ? "卖出平仓" : "买入平仓"));
            contents.add(" ");
            contents.add("合约名称:" + selectedItem.contractName);
            contents.add("合约代码:" + selectedItem.contractCode);
            // The same rule runs again, so the open leg shows the same price as the close leg, and
            // price keeps that value for getPrice.
            price = selectedItem.direction == 0 ? selectedItem.highPrice : selectedItem.lowPrice;
            if (TextUtils.isEmpty(price)) {
                price = selectedItem.lastPrice;
            }
            if (TextUtils.isEmpty(price)) {
                price = selectedItem.listedDate;
            }
            contents.add("委托价格:" + price);
            contents.add("委托数量:" + selectedItem.quantity);
            contents.add("交易类型:" + (selectedItem.direction == 0 ? "卖出开仓" : "买入开仓"));

            OrderConfirmDialog dialog = OrderConfirmDialog.newInstance(b);
            dialog.setOnConfirmListener(closeConfirmListener);
            dialog.show(getFragmentManager(), "orderConfirmDialog");
        }
    }

    /**
     * Single-leg version: it shows only the close lines and confirms through
     * entrustConfirmListener.
     */
    private void showCloseConfirm() {
        if (null != selectedItem) {
            Bundle b = new Bundle();
            b.putString("order_name", "委托确认");

            ArrayList<String> contents = new ArrayList<>();
            b.putStringArrayList("order_content", contents);
            contents.add("合约名称:" + selectedItem.contractName);
            contents.add("合约代码:" + selectedItem.contractCode);
            price = selectedItem.direction == 0 ? selectedItem.highPrice : selectedItem.lowPrice;
            if (TextUtils.isEmpty(price)) {
                price = selectedItem.lastPrice;
            }
            if (TextUtils.isEmpty(price)) {
                price = selectedItem.listedDate;
            }
            contents.add("委托价格:" + price);
            contents.add("委托数量:" + selectedItem.quantity);
            contents.add("交易类型:" + (selectedItem.direction == 0 ? "卖出平仓" : "买入平仓"));

            OrderConfirmDialog dialog = OrderConfirmDialog.newInstance(b);
            dialog.setOnConfirmListener(entrustConfirmListener);
            dialog.show(getFragmentManager(), "orderConfirmDialog");
        }
    }

    private OrderConfirmDialog.OnConfirmListener entrustConfirmListener = new OrderConfirmDialog.OnConfirmListener() {
        @Override
        public void onConfirm() {
            // Sends the single close order. Its result arrives in onOrderSuccess or onOrderFailed
            // with pendingAction 0.
            presenter.submitOrder();
        }
    };

    private OrderConfirmDialog.OnConfirmListener closeConfirmListener = new OrderConfirmDialog.OnConfirmListener() {
        @Override
        public void onConfirm() {
            // Starts the first leg of the two-step order. The second leg is sent from
            // advanceOrderStep once this leg's result arrives.
            presenter.submitOrderWithFlag2();
        }
    };

    /**
     * 平仓委托完成后发起开仓委托，两次委托都完成后显示结果
     */
    private void advanceOrderStep() {
        // Trace: the first leg's result moves orderStep from 0 to 1 and submits the second leg.
        // The second leg's result moves it to 2, which resets it to 0, shows both lines, clears
        // them and ends the action. Any exception is logged and the gathered lines are dropped.
        try {
            orderStep++;
            if (orderStep == 2) {
                orderStep = 0;
                new DialogUtils(context, "提示", "", messages, true).show();
                messages.clear();
                pendingAction = -1;
            } else if (orderStep == 1) {
                presenter.submitOrderWithFlag1();
            }
        } catch (Exception e) {
            messages.clear();
            LogUtils.error(TAG, e.toString());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration here is paired with unregister2 in onPause, so the presenter is registered
        // only while the fragment is resumed.
        presenter.register2();
        LogUtils.debug(TAG, "是否隐藏:" + isHidden());
        // Holdings are queried only when trade login is active and the fragment is visible.
        // onHiddenChanged covers a fragment that is shown later.
        if (app.isTradeLogin && !isHidden()) {
            presenter.queryHoldings();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.unregister2();
    }

    @Override
    public void handleUiMessage(Message msg) {

    }

    @Override
    public void setColumnIndexes(List<Integer> indexes) {
        // The list is replaced whole, not merged, and it needs at least six valid entries before
        // any row is bound.
        this.columnIndexes = indexes;
    }

    @Override
    public PositionItem getSelectedItem() {
        return selectedItem;
    }

    @Override
    public String getPrice() {
        return price;
    }

    @Override
    public void showTitles(List<String> values) {
        int i = 0;
        for (String value : values) {
            filedViews.get(i).setText(value);
            i++;
        }
    }

    @Override
    public void showPositions(List<PositionItem> positionItems) {
        // The selection is cleared because the old index would point into the previous list.
        selectedPosition = -1;
        adapter.setData(positionItems);
    }

    @Override
    public void onOrderSuccess(String orderNo) {
        // Single close: the order number is shown at once and the action ends.
        if (pendingAction == 0) {
            showError2("委托成功 委托编号:" + orderNo);
            pendingAction = -1;
        } else if (pendingAction == 1) {                   // 记录委托记录
            // orderStep labels the leg: 0 is the close and 1 is the open. For direction 0, a first
            // success gives "卖出平仓  委托编号:" followed by the number.
            String actionName = orderStep == 0 ? "平仓" : "开仓";
            String dealDirection = selectedItem.direction == 0 ? "卖出" : "买入";
            messages.add(dealDirection + actionName + "  " + "委托编号:" + orderNo);
            advanceOrderStep();
        }
    }

    @Override
    public void onOrderFailed(String errorMsg) {
        if (pendingAction == 0) {
            showError2(errorMsg);
            pendingAction = -1;
        } else if (pendingAction == 1) {                   // 记录委托记录
            String actionName = orderStep == 0 ? "平仓" : "开仓";
            String dealDirection = selectedItem.direction == 0 ? "卖出" : "买入";
            // A failed leg still advances the step, so a failed close leg is followed by the open
            // leg, and both lines appear in the final dialog.
            messages.add(dealDirection + actionName + "委托失败:" + errorMsg);
            advanceOrderStep();
        }
    }

    @Override
    public void showOrderLoading() {
        // Order progress uses the base fragment's loading display. List loading, below, instead
        // swaps the buffer layout with the list.
        showLoading("委托中，请稍后...");
    }

    @Override
    public void hideOrderLoading() {
        dismissLoading();
    }

    @Override
    public void showLoading() {
        bufferLayout.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    @Override
    public void hideLoading() {
        bufferLayout.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (app.isTradeLogin && !hidden) {
            presenter.queryHoldings();
        }
    }

    @Override
    public void onEvent(PayloadHolder payloadHolder) {
        super.onEvent(payloadHolder);
        // Only code 3 with the string payload "DisconnectQQSucceed" triggers a refresh. It also
        // requires trade login, a visible fragment and a resumed state.
        switch (payloadHolder.getCode()) {
            case 3:
                if (payloadHolder.getPayload() instanceof String) {
                    String payloadContent = (String) payloadHolder.getPayload();
                    if (TextUtils.equals("DisconnectQQSucceed", payloadContent)) {
                        if (app.isTradeLogin && !isHidden() && isResumed) {
                            LogUtils.error(TAG, "--->持仓");
                            presenter.queryHoldings();
                        }
                    }
                }
                break;
        }
    }

}
