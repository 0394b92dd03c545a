/*
 * Futures trading page: an order form, a fund summary, and a child query page chosen by the radio
 * group rg_query. initData creates and registers an OrderPresenter, fills in the contract code
 * when the host is SubMainActivity, and wires up the order button and the tabs. The first onResume
 * after futures login sets loaded, calls presenter.init and shows the page for the checked tab.
 * Order taps pass the form's OrderParams to presenter.submitOrder, and the presenter answers
 * through showOptions, showMessage and the loading callbacks.
 */
package com.sellalia.futures.trade.fragment;

import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pingan.paqq.R;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.futures.trade.params.OrderParams;
import com.sellalia.futures.trade.presenter.OrderPresenter;
import com.sellalia.futures.trade.view.OrderView;
import com.sellalia.main.activity.SubMainActivity;

import java.util.List;

/**
 * 期货交易页：委托下单、资金，下方按标签切换持仓、撤单、委托、成交查询页。
 * 由 futures.trade QLFuturesMainActivity 和合约页 SubMainActivity 的交易标签承载。
 */
public class FuturesOrderFragment extends BaseFragment implements OrderView {

    private EditText codeInput;
    private EditText priceInput;
    private EditText quantityInput;
    private RadioGroup directionGroup;
    private RadioGroup offsetGroup;
    private Button orderButton;
    private LinearLayout fundLayout;
    private RadioGroup queryGroup;

    private OrderPresenter presenter;
    /* 登录后才查询资金和持仓；未登录时（如合约页预先创建本页）等登录后 onResume 再加载 */
    private boolean loaded = false;

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_futures_order;
    }

    @Override
    public void initViews() {
        codeInput = (EditText) rootView.findViewById(R.id.et_code);
        priceInput = (EditText) rootView.findViewById(R.id.et_price);
        quantityInput = (EditText) rootView.findViewById(R.id.et_quantity);
        directionGroup = (RadioGroup) rootView.findViewById(R.id.rg_direction);
        offsetGroup = (RadioGroup) rootView.findViewById(R.id.rg_offset);
        orderButton = (Button) rootView.findViewById(R.id.btn_order);
        fundLayout = (LinearLayout) rootView.findViewById(R.id.ll_fund);
        queryGroup = (RadioGroup) rootView.findViewById(R.id.rg_query);
    }

    @Override
    public void initData() {
        presenter = new OrderPresenter(this);
        presenter.register2();

        // 合约页中打开时，代码取当前合约
        if (getActivity() instanceof SubMainActivity) {
            // Takes the code of the host's current instrument; under other hosts the field keeps
            // what the layout gave it.
            codeInput.setText(((SubMainActivity) getActivity()).getCurrentStock().code);
        }

        orderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.submitOrder(getOrderParams());
            }
        });
        queryGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Tab changes before the first load are ignored; onResume shows the checked tab
                // once data is loaded.
                if (loaded) {
                    showQueryPage(checkedId);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // loaded is only ever set to true, so init and the first page load run at most once per
        // fragment instance.
        if (!loaded && app.isFuturesLogin) {
            loaded = true;
            presenter.init();
            showQueryPage(queryGroup.getCheckedRadioButtonId());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // presenter is null when initData never ran, and unregistering is then skipped.
        if (presenter != null) {
            presenter.unregister2();
        }
    }

    /**
     * 下单参数：code/price/quantity 供校验，同时按 [180,30] 字段填写
     */
    private OrderParams getOrderParams() {
        OrderParams params = new OrderParams();
        params.code = codeInput.getText().toString().trim();
        params.price = priceInput.getText().toString().trim();
        params.quantity = quantityInput.getText().toString().trim();
        params.field20 = params.code;// 合约代码
        // Any checked id other than rb_sell, including -1 when nothing is checked, sends 0;
        // field26 follows the same rule with rb_close.
        params.field21 = directionGroup.getCheckedRadioButtonId() == R.id.rb_sell ? "1" : "0";// 买卖方向 0买 1卖
        params.field26 = offsetGroup.getCheckedRadioButtonId() == R.id.rb_close ? "1" : "0";// 开平标志 0开仓 1平仓
        // Price and quantity reuse the same trimmed strings that are used for validation.
        params.field27 = params.price;// 委托价格
        params.field28 = params.quantity;// 委托数量
        return params;
    }

    /**
     * 切换查询页：持仓，或撤单(0)/委托(1)/成交(2)查询
     */
    private void showQueryPage(int checkedId) {
        Fragment fragment;
        // Ids other than the three order tabs, including -1 when nothing is checked, show
        // holdings.
        if (checkedId == R.id.rb_cancel) {
            fragment = FuturesOrderQueryFragment.newInstance(0);
        } else if (checkedId == R.id.rb_entrust) {
            fragment = FuturesOrderQueryFragment.newInstance(1);
        } else if (checkedId == R.id.rb_deal) {
            fragment = FuturesOrderQueryFragment.newInstance(2);
        } else {
            fragment = new FuturesHoldingFragment();
        }
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // replace removes the previous page in fl_query. With no back stack entry that page is
        // destroyed, and its onDestroy unregisters its presenter. The child manager ties these
        // pages to this fragment's lifecycle.
        transaction.replace(R.id.fl_query, fragment);
        transaction.commit();
    }

    @Override
    public void showOptions(List<String> list) {
        // The previous lines are cleared, so each call shows only the latest list, one TextView
        // per string.
        fundLayout.removeAllViews();
        for (String text : list) {
            TextView textView = new TextView(context);
            textView.setText(text);
            textView.setTextColor(cn.feng.skin.manager.d.b.b().a(R.color.ql_text_main));
            fundLayout.addView(textView);
        }
    }

    @Override
    public void showMessage(String message) {
        showError2(message);
    }

    @Override
    public void showLoading() {
        showLoading("委托中，请稍侯...");
    }

    @Override
    public void hideLoading() {
        dismissLoading();
    }

    @Override
    public void handleUiMessage(Message msg) {

    }
}
