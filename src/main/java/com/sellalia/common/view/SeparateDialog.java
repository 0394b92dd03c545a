/*
 * A dialog that confirms separating a combination order. It shows the code, name, combination id
 * and available quantity of the CombineOrderInfo given to newInstance, lets the user edit a
 * quantity, and on confirm passes a copy carrying that quantity to the listener. The info is held
 * in a static field, so newInstance must run before the views are built. Confirm checks the input
 * against the available quantity before building the copy; cancel only dismisses.
 */
package com.sellalia.common.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pingan.paqq.R;
import com.sellalia.common.bean.CombineOrderInfo;

import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 拆分确认对话框
 */
public class SeparateDialog extends DialogFragment implements View.OnClickListener {

    private View rootView;
    private TextView titleView;
    private TextView codeView;
    private TextView nameView;
    private TextView comboIdView;
    private TextView availableView;
    private TextView quantityView;
    private EditText amountInput;

    /**
     * This is a static field rather than an argument, so every instance sees the value from the
     * latest newInstance call. onDestroy clears it unless the activity is changing configuration.
     */
    private static CombineOrderInfo combineInfo;

    private OnSeparateListener listener;

    private int orderCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * No arguments are set; initViews reads the static field, which must not be null at that
     * point.
     */
    public static SeparateDialog newInstance(CombineOrderInfo CombineOrderInfo) {
        SeparateDialog dialog = new SeparateDialog();
        combineInfo = CombineOrderInfo;

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        rootView = inflater.inflate(R.layout.ql_dialog_separate, container, false);
        initViews();

        return rootView;
    }

    private void initViews() {
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        codeView = (TextView) rootView.findViewById(R.id.tv_cldm);
        nameView = (TextView) rootView.findViewById(R.id.tv_clmc);
        comboIdView = (TextView) rootView.findViewById(R.id.tv_comboid);
        availableView = (TextView) rootView.findViewById(R.id.tv_kbnum);
        amountInput = (EditText) rootView.findViewById(R.id.et_wtnum);
        quantityView = (TextView) rootView.findViewById(R.id.tv_hynum);

        // The input and the available count both start at the full quantity; tv_hynum is fixed at
        // 1.
        amountInput.setText(combineInfo.quantity + "");
        availableView.setText(combineInfo.quantity + "");
        quantityView.setText("1");
        comboIdView.setText(combineInfo.comboId);
        nameView.setText(combineInfo.name);
        codeView.setText(combineInfo.code);
        titleView.setText("解除组合");
        titleView.setTextColor(getResources().getColorStateList(R.color.ql_price_down));
        // Places the cursor after the prefilled quantity.
        amountInput.setSelection(amountInput.getText().toString().trim().length());

        rootView.findViewById(R.id.btn_cancel).setOnClickListener(this);
        rootView.findViewById(R.id.btn_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_confirm:
                // With no listener, or with text the pattern rejects, confirm dismisses with no
                // callback and no toast.
                if (listener != null) {
                    if (isNumeric(amountInput.getText().toString())) {
                        // BigDecimal keeps a value such as 2.5 exact for the two checks below.
                        BigDecimal userValue = new BigDecimal(amountInput.getText().toString());
                        // A quantity above the available one, such as 12 of 10, shows a toast and
                        // returns without dismissing, so the user can correct it.
                        if (new BigDecimal(combineInfo.quantity + "").compareTo(userValue) < 0) {
                            Toast.makeText(getContext(), "委托数量大于可报数量!", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // A non-zero fractional part such as 2.5 is refused. "2.0" and "3." pass
                        // and become 2 and 3, and "0" also passes as a count of 0.
                        if (userValue.remainder(BigDecimal.ONE).signum() != 0) {
                            Toast.makeText(getContext(), "委托数量必须为整数!", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        orderCount = userValue.intValue();
                        // A new object is filled so the static info stays unchanged; only the
                        // fields listed are copied, and quantity is replaced by the entered count.
                        CombineOrderInfo mlow = new CombineOrderInfo();
                        mlow.quantity = orderCount;
                        mlow.account = combineInfo.account;
                        mlow.code = combineInfo.code;
                        mlow.name = combineInfo.name;
                        mlow.comboId = combineInfo.comboId;
                        mlow.productType = combineInfo.productType;
                        mlow.holderAccount = combineInfo.holderAccount;
                        mlow.holderName = combineInfo.holderName;
                        mlow.contractNo = combineInfo.contractNo;
                        mlow.comboCode = combineInfo.comboCode;
                        mlow.comboName = combineInfo.comboName;

                        listener.onSeparate(mlow);
                    }
                }
                dismiss();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getActivity() == null || !getActivity().isChangingConfigurations()) {
            combineInfo = null;
        }
    }

    /**
     * 拆分
     */
    public interface OnSeparateListener {
        void onSeparate(CombineOrderInfo CombineOrderInfo);
    }

    public void setListener(OnSeparateListener listener) {
        this.listener = listener;
    }

    /**
     * Matches digits optionally followed by a dot and more digits, such as 10, 10. and 10.5. Empty
     * text, signs, spaces and a leading dot all fail.
     */
    private boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("^[0-9]+(\\.[0-9]*)?$");
        Matcher isNum = pattern.matcher(str);
        return isNum.matches();
    }
}
