/*
 * Shows a confirmation dialog for a combination order, either building a combination or converting
 * to covered (转备兑). newInstance stores the CombinationItem in a static field. onCreateView then
 * inflates the layout, and bindViews fills every label and the two margin figures from that item.
 * While the user edits the quantity, a TextWatcher recomputes the margin amount and fee. Confirm
 * checks the quantity against maxCount and requires a whole number before passing it to the
 * listener. Cancel only dismisses.
 */
package com.sellalia.common.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pingan.paqq.R;
import com.sellalia.common.bean.CombinationItem;
import com.sellalia.utils.DecimalUtils;

import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * 组合委托 弹框
 */
public class GroupDepositDialog extends DialogFragment implements View.OnClickListener {

    private OnConfirmListener listener;
    private View rootView;
    private TextView codeView;
    private TextView clientNameView;
    private TextView stockNameView;
    private TextView typeView;
    private TextView hyCodeView;
    private TextView kbNumView;
    private EditText quantityEdit;
    private TextView marginAmountView, marginFeeView, hyNumView, titleView;// 保证金金额、保证金费

    /**
     * Set only after the confirm checks pass, just before it is passed to the listener.
     */
    private int quantity;// 操作的数量
    /**
     * Static, so every instance shares it. newInstance must run before the dialog is shown, and
     * only one dialog can be open at a time. onDestroy clears it unless the activity is changing
     * configuration.
     */
    private static CombinationItem depositInfo;// 组合信息

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 获取实例
     */
    public static GroupDepositDialog newInstance(CombinationItem item) {
        GroupDepositDialog dialog = new GroupDepositDialog();
        depositInfo = item;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        rootView = inflater.inflate(R.layout.ql_dialog_gropdeposit, container, false);
        bindViews();
        return rootView;
    }

    private void bindViews() {
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        codeView = (TextView) rootView.findViewById(R.id.tv_cldm);
        clientNameView = (TextView) rootView.findViewById(R.id.tv_clmc);
        stockNameView = (TextView) rootView.findViewById(R.id.tv_zqmc);
        hyCodeView = (TextView) rootView.findViewById(R.id.tv_hydm);
        typeView = (TextView) rootView.findViewById(R.id.tv_type);
        kbNumView = (TextView) rootView.findViewById(R.id.tv_kbnum);
        quantityEdit = (EditText) rootView.findViewById(R.id.et_wtnum);
        marginAmountView = (TextView) rootView.findViewById(R.id.tv_bzjsq);
        marginFeeView = (TextView) rootView.findViewById(R.id.tv_bzjsf);
        hyNumView = (TextView) rootView.findViewById(R.id.tv_hynum);

        // Amount and fee start as unitValue and offsetValue multiplied by maxCount, passed to
        // DecimalUtils with a scale argument of 2.
        marginAmountView.setText(DecimalUtils.multiplyFormatted(depositInfo.unitValue, depositInfo.maxCount, 2));
        marginFeeView.setText(DecimalUtils.multiplyFormatted(depositInfo.offsetValue, depositInfo.maxCount, 2));
        quantityEdit.setText(depositInfo.maxCount);
        kbNumView.setText(depositInfo.maxCount);

        // orderFlag 45 selects "构建组合"; any other value selects "转备兑". Both branches set the same
        // title colour.
        if (depositInfo.orderFlag == 45) {// 判断是构建组合还是转备兑
            typeView.setText("构建组合");
            titleView.setTextColor(getResources().getColorStateList(R.color.ql_price_up));
        } else {
            typeView.setText("转备兑");
            titleView.setTextColor(getResources().getColorStateList(R.color.ql_price_up));
        }

        // A second leg shows both codes as "first:second" with a leg count of 2; otherwise only
        // the first code and a count of 1 are shown.
        if (depositInfo.second != null) {
            hyCodeView.setText(depositInfo.first.code + ":" + depositInfo.second.code);
            hyNumView.setText("2");
        } else {
            hyCodeView.setText(depositInfo.first.code);
            hyNumView.setText("1");
        }

        stockNameView.setText(depositInfo.underlyingName);
        clientNameView.setText(depositInfo.strategyName);
        codeView.setText(depositInfo.strategyCode);
        titleView.setText(depositInfo.title);

        // Puts the cursor after the pre-filled quantity.
        quantityEdit.setSelection(quantityEdit.getText().toString().trim().length());
        rootView.findViewById(R.id.btn_cancel).setOnClickListener(this);
        rootView.findViewById(R.id.btn_confirm).setOnClickListener(this);

        // The watcher is attached after the pre-fill, so the initial text does not trigger a
        // recalculation; the margins were already set from maxCount.
        quantityEdit.addTextChangedListener(textWatcher);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_confirm:
                // A missing listener or non-numeric text skips every check and just dismisses.
                // Example: with maxCount 10, "12" shows the over-limit toast and "4.5" the integer
                // toast, and the dialog stays open in both cases. "4", "4." or "4.0" call
                // onConfirm(4).
                if (listener != null && isNumeric(quantityEdit.getText().toString())) {
                    BigDecimal compareValue = new BigDecimal(quantityEdit.getText().toString());
                    if (new BigDecimal(depositInfo.maxCount+"").compareTo(compareValue) < 0) {
                        Toast.makeText(getContext(), "委托数量大于可报数量!", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (compareValue.remainder(BigDecimal.ONE).signum() != 0) {
                        Toast.makeText(getContext(), "委托数量必须为整数!", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    quantity = compareValue.intValue();
                    listener.onConfirm(quantity);
                }
                dismiss();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The static item is kept while the activity is recreated for a configuration change,
        // because the restored dialog has no other way to get it back.
        if (getActivity() == null || !getActivity().isChangingConfigurations()) {
            depositInfo = null;
        }
    }

    public void setListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    public interface OnConfirmListener {
        void onConfirm(int quantity);
    }

    /**
     * Accepts digits with an optional dot and optional decimals: "12", "12." and "12.50" match,
     * while "", "-1" and ".5" do not. Signs and leading dots are rejected.
     */
    private boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("^[0-9]+(\\.[0-9]*)?$");
        Matcher isNum = pattern.matcher(str);
        return isNum.matches();
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            String num = editable.toString();
            if (TextUtils.isEmpty(num)) {
                // A cleared box is treated as 0, so the margins show the result for a quantity of
                // zero.
                num = "0";
            }

            // Input that does not match leaves the last computed figures in place.
            if (!isNumeric(num)) {
                return;
            } else {
                marginAmountView.setText(DecimalUtils.multiplyFormatted(depositInfo.unitValue, num, 2));
                marginFeeView.setText(DecimalUtils.multiplyFormatted(depositInfo.offsetValue, num, 2));
            }
        }
    };

}
