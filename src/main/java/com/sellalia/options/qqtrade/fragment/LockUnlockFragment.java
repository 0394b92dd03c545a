/*
 * Screen that locks or unlocks a quantity of a held security. A LockUnlockPresenter, created in
 * initView, queries the holdings list and the available amount and calls back through the
 * LockUnlockView methods at the bottom: showStockList fills the list and selects the first row,
 * showAvailableAmount updates the chosen holding and the available field, onOrderSuccess reloads
 * both, and showErrorMessage shows a dialog. The tab group sets lock or unlock mode, which picks
 * the labels, the volume shown as available and the cap for the add button. A quantity passes
 * validation and an optional confirmation dialog, then goes to presenter.submitOrder. The
 * presenter is started and queried on each visible callback and stopped on pause or hide.
 */
package com.sellalia.options.qqtrade.fragment;

import android.os.Bundle;
import android.text.TextUtils;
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

import com.pingan.paqq.R;
import com.sellalia.common.adapter.CommonListAdapter;
import com.sellalia.common.adapter.ViewHolder;
import com.sellalia.common.bean.SecurityInfo;
import com.sellalia.common.bean.StockHolding;
import com.sellalia.common.view.OrderConfirmDialog;
import com.sellalia.options.qqtrade.presenter.LockUnlockPresenter;
import com.sellalia.options.qqtrade.view.LockUnlockView;
import com.sellalia.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 锁定解锁
 */

public class LockUnlockFragment extends BaseLazyFragment implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener, LockUnlockView {
    private static final String TAG = LockUnlockFragment.class.getSimpleName();

    private RadioGroup tabGroup;
    private TextView titleView;
    private TextView nameView;
    private TextView typeView;
    private EditText quantityEdit;
    private Button performButton;
    private ListView listView;

    private boolean isLockMode = true;// true:锁定 false:解锁
    private boolean isInitialized = true;
    private CommonListAdapter<StockHolding> adapter;
    /**
     * Row last tapped or auto-selected by showStockList; while null, the +/- buttons and order
     * confirmation do nothing.
     */
    private StockHolding selectedStock = null;
    private LockUnlockPresenter presenter = null;

    private List<SecurityInfo> positions;

    private TextView codeView;//证券代码
    private TextView stockNameView;//证券名称
    private TextView availableView;//可锁数量
    private EditText amountEdit;//锁定数量
    private TextView availableLabel;//可锁数量 标签
    private TextView amountLabel;//锁定数量 标签
    private ImageView refreshView;
    private Button subButton;
    private Button addButton;
    @Override
    public int getLayoutId() {
        return R.layout.ql_activity_lockunlock;
    }

    @Override
    public void initView() {
        tabGroup = rootView.findViewById(R.id.rg_tab);
        titleView = rootView.findViewById(R.id.tv_title);
        nameView = rootView.findViewById(R.id.tv_name);
        typeView = rootView.findViewById(R.id.tv_type);
        quantityEdit = rootView.findViewById(R.id.et_num);
        performButton = rootView.findViewById(R.id.btn_perform);
        listView = rootView.findViewById(R.id.listview);
        refreshView = rootView.findViewById(R.id.iv_refresh);
        subButton = rootView.findViewById(R.id.btn_sub_delete);
        addButton = rootView.findViewById(R.id.btn_sub_add);
        codeView = rootView.findViewById(R.id.et_zqdm);
        stockNameView = rootView.findViewById(R.id.et_zqmc);
        availableView = rootView.findViewById(R.id.et_kssl);
        amountEdit = rootView.findViewById(R.id.et_sdsl);
        availableLabel = rootView.findViewById(R.id.tv_kssl);
        amountLabel = rootView.findViewById(R.id.tv_sdsl);

        // initData checks the first tab before initListeners attaches the change listener, so no
        // onCheckedChanged or availability query runs at start-up and isLockMode keeps its default
        // of true.
        initData();
        initListeners();
    }

    @Override
    public void onFirstUserVisible() {
        LogUtils.info(TAG, "---onFirstUserVisible---");
        // Starts the presenter and loads the holdings only after trade login; without login the
        // list stays empty.
        presenter.start();
        if (app.isTradeLogin) {
            presenter.queryStockList();
        }
    }

    @Override
    public void onUserVisible() {
        LogUtils.info(TAG, "---onUserVisible---");
        // Every return to the page restarts the presenter and reloads the list, which selects the
        // first row again.
        presenter.start();
        if (app.isTradeLogin) {
            presenter.queryStockList();
        }
    }

    @Override
    public void onUserInvisible() {
        super.onUserInvisible();
        // Stops the presenter while the page is hidden; onUserVisible starts it again.
        presenter.stop();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops on every pause, including when the visible hint is false and the base class skips
        // onUserInvisible; a pause with a true hint therefore stops it twice.
        presenter.stop();
    }

    protected void initData() {
        // Built before the tab is checked and before any listener exists, so every later callback
        // finds it set.
        presenter = new LockUnlockPresenter(this);
        titleView.setText("锁定解锁");
        refreshView.setVisibility(View.VISIBLE);

        View childView = tabGroup.getChildAt(0);
        if (childView instanceof RadioButton) {
            ((RadioButton) childView).setChecked(true);
        }

        initAdapter();

        positions = new ArrayList<>();
    }

    protected void initListeners() {
        tabGroup.setOnCheckedChangeListener(this);
        performButton.setOnClickListener(this);
        rootView.findViewById(R.id.tv_back).setOnClickListener(this);
        refreshView.setOnClickListener(this);
        subButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // rbtn_1 means lock mode; any other checked id means unlock mode.
        isLockMode = checkedId == R.id.rbtn_1;
        availableLabel.setText(isLockMode ? "可锁数量" : "可解数量");
        amountLabel.setText(isLockMode ? "锁定数量" : "解锁数量");
        performButton.setText(isLockMode ? "锁定" : "解锁");
        // The available field keeps the previous mode's number until the reply reaches
        // showAvailableAmount.
        presenter.queryAvailableAmount(isLockMode);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_perform) {     //锁定解锁
            // Reads amountEdit, the same field that the +/- buttons and showStockInfo write.
            String quantity = amountEdit.getText().toString().trim();       //锁定数量
            if (TextUtils.isEmpty(quantity)) {
                showToast(isLockMode ? "请输入锁定量" : "请输入解锁量");
                return;
            } else if (quantity.startsWith("0")) {
                showToast("请输入正确的数字");
                return;
            } else if (Integer.parseInt(quantity) == 0) {
                showToast(isLockMode ? "锁定数量不能为0" : "解锁数量不能为0");
                return;
            } else {
                showOrderConfirm(quantity);
            }
        } else if (id == R.id.tv_back) {
            getActivity().finish();
        } else if (id == R.id.iv_refresh) {
            // Without trade login a tap on refresh does nothing.
            if (app.isTradeLogin) {
                //开始动画
                Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.refresh);
                LinearInterpolator lin = new LinearInterpolator();
                hyperspaceJumpAnimation.setInterpolator(lin);
                if (hyperspaceJumpAnimation != null) {    //开始动画
                    refreshView.startAnimation(hyperspaceJumpAnimation);
                }
                // showAvailableAmount or showErrorMessage clears the spinning refresh icon.
                presenter.queryAvailableAmount(isLockMode);
            }
        } else if (id == R.id.btn_sub_delete) {   //减
            // Both buttons need a non-empty amount and a selected row; otherwise the tap is
            // ignored.
            if (!TextUtils.isEmpty(amountEdit.getText().toString().trim()) && amountEdit.getText().toString().trim().length() > 0) {
                if (selectedStock != null) {
                    // Steps down by 10000 and floors at 0: "15000" becomes 5000 and "8000" becomes
                    // 0.
                    int num = Integer.parseInt(amountEdit.getText().toString().trim()) - 10000;
                    if (num <= 0) {
                        num = 0;
                    }
                    amountEdit.setText(num + "");
                    amountEdit.setSelection(amountEdit.getText().toString().trim().length());
                }
            }
        } else if (id == R.id.btn_sub_add) {   //加
            if (!TextUtils.isEmpty(amountEdit.getText().toString().trim()) && amountEdit.getText().toString().trim().length() > 0) {
                if (selectedStock != null) {
                    int num = Integer.parseInt(amountEdit.getText().toString().trim()) + 10000;
                    // The cap is the holding's available volume in lock mode and its total volume
                    // in unlock mode.
                    int number = Integer.parseInt(isLockMode ? selectedStock.availableVolume : selectedStock.totalVolume);
                    // Example: amount 5000 with cap 12000 gives 15000, which is clipped to 12000.
                    if (num >= number) {
                        num = number;
                    }
                    amountEdit.setText(num + "");
                    amountEdit.setSelection(amountEdit.getText().toString().trim().length());
                }
            }
        }
    }

    private void showOrderConfirm(final String quantity) {
        List<String> content = new ArrayList<>();
        Bundle bundle = new Bundle();
        String orderName = "";
        String order_name = "";
        if (isLockMode) {
            orderName = "锁定";
            order_name = "操作类别:锁定";
        } else {
            orderName = "解锁";
            order_name = "操作类别:解锁";
        }
        // With no selected row nothing is shown or sent, and the user gets no message.
        if (selectedStock != null) {
            bundle.putString("order_name", orderName);
            content.add("资金账号：" + app.qqAccountInfo.account.fundAccount);
            // Falls back to the account looked up by market type when the holding has no
            // shareholder account.
            content.add("股东账号：" + (TextUtils.isEmpty(selectedStock.shareholderAccount) ? app.qqAccountInfo.findAccountById(selectedStock.marketType) : selectedStock.shareholderAccount));
            content.add("证券代码：" + selectedStock.securityCode + " (" + selectedStock.marketName + ")");
            content.add(order_name);
            content.add("委托数量：" + quantity);

            // The cast holds because content was created as an ArrayList.
            bundle.putStringArrayList("order_content", (ArrayList<String>) content);

            OrderConfirmDialog dialog = OrderConfirmDialog.newInstance(bundle);
            dialog.setOnConfirmListener(new OrderConfirmDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    // isLockMode is read when the user confirms, not when the dialog opens.
                    presenter.submitOrder(quantity, isLockMode);
                }
            });
            // The is_order_confirm preference, true by default, chooses between asking first and
            // submitting at once with the same arguments.
            if (app.spUtils.getBoolean("is_order_confirm", true)) {
                dialog.show(getChildFragmentManager(), "orderConfirmDialog");
            } else {
                presenter.submitOrder(quantity, isLockMode);
            }
        }
    }

    /**
     * 初始化适配器
     */
    private void initAdapter() {
        adapter = new CommonListAdapter<StockHolding>(getActivity(), R.layout.ql_item_listview_lockunlock) {
            @Override
            protected void convert(ViewHolder holder, StockHolding securityOption) {
                // Null or empty text fields are shown as blank cells.
                holder.setText(R.id.tv_name, TextUtils.isEmpty(securityOption.marketName) ? "" : securityOption.marketName);
                holder.setText(R.id.tv_zqdm, TextUtils.isEmpty(securityOption.securityCode) ? "" : securityOption.securityCode);
                holder.setText(R.id.tv_locked, TextUtils.isEmpty(securityOption.totalVolume) ? "" : securityOption.totalVolume);
                holder.setText(R.id.tv_lock, TextUtils.isEmpty(securityOption.availableVolume) ? "" : securityOption.availableVolume);
                // marketType 1 shows the Shanghai label; every other value shows Shenzhen.
                holder.setText(R.id.tv_market, securityOption.marketType == 1 ? "上海" : "深圳");    //市场
            }
        };
        listView.setAdapter(adapter);
        // itemClickListener is a field set at construction, so it already exists when initView
        // reaches this line.
        listView.setOnItemClickListener(itemClickListener);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Tapping a row replaces the selection and resets the form to that holding with an
            // amount of 0.
            selectedStock = (StockHolding) adapter.getItem(position);
            showStockInfo();
        }
    };

    private void showStockInfo() {
        LogUtils.info(TAG, "loadContent");
        if (selectedStock != null) {
            LogUtils.info(TAG, "loadContent11111111111");
            codeView.setText(selectedStock.securityCode);
            stockNameView.setText(selectedStock.marketName);
            // Lock mode shows availableVolume and unlock mode shows totalVolume, the same values
            // the add button uses as its cap.
            availableView.setText(isLockMode ? selectedStock.availableVolume + "" : selectedStock.totalVolume + "");
            // Starting at 0 means the perform button rejects the amount until the user changes it;
            // one tap on add then gives 10000 or the cap.
            amountEdit.setText("0");
            amountEdit.setSelection(amountEdit.getText().toString().trim().length());
        }
    }

    private OrderConfirmDialog.OnConfirmListener confirmCallback = new OrderConfirmDialog.OnConfirmListener() {
        @Override
        public void onConfirm() {
        }
    };

    @Override
    public void onOrderSuccess(String orderNo) {
        showToast("委托成功！委托编号：" + orderNo);
        // Reloading the list selects the first row again through showStockList, and the amount
        // query refreshes the available field.
        presenter.queryStockList();
        presenter.queryAvailableAmount(isLockMode);
    }

    @Override
    public void showErrorMessage(String errStr) {
        // An empty message shows no dialog, but the spin still stops.
        refreshView.clearAnimation();
        showMessageDialog(errStr);
    }
    @Override
    public StockHolding getSelectedStock() {
        // Returns the current row through LockUnlockView; it may be null.
        return selectedStock;
    }

    @Override
    public void showStockList(List<StockHolding> positions) {
        // A null list leaves the previous rows and selection in place; an empty list clears them.
        if (positions == null) return;
        if (positions.size() == 0) {
            adapter.setData(positions);
            selectedStock = null;
            codeView.setText("");
            stockNameView.setText("");
            availableView.setText("");
            amountEdit.setText("");
            return;
        }
        // A non-empty list always selects its first row and refills the form, dropping any earlier
        // selection.
        adapter.setData(positions);
        selectedStock = positions.get(0);
        showStockInfo();
    }

    @Override
    public void showAvailableAmount(String amount) {
        // When a stock is selected, writing the amount back into it lets the add-button
        // cap use the fresh value.
        if (selectedStock != null) {
            if (isLockMode) {
                selectedStock.availableVolume = amount;
            } else {
                selectedStock.totalVolume = amount;
            }
        }
        // The field is updated even when no row is selected.
        availableView.setText(amount);
        refreshView.clearAnimation();
    }
}
