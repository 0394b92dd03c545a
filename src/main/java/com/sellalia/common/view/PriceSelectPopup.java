package com.sellalia.common.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import com.pingan.paqq.R;

/**
 * Price picker of the option order screens: the named price types (the market-order types differ
 * between the Shanghai option market 18 and Shenzhen 19) or a typed limit price, rounded to the
 * contract's decimals. The pick goes to the OnPriceSelectListener as text.
 */
public class PriceSelectPopup extends BottomPopup {

    public interface OnPriceSelectListener {
        void onPriceSelected(String price);
    }

    private static final String[] COMMON_TYPES = {"对手价", "挂单价", "涨停价", "跌停价"};
    private static final String[] SH_MARKET_TYPES = {"市价转限", "市价FOK", "市价IOC"};
    private static final String[] SZ_MARKET_TYPES = {"对方最优价", "本方最优价", "即时成交剩余撤销", "五档即成剩撤", "全额成交或撤销"};

    private final EditText priceEdit;
    private final int decimals;
    private OnPriceSelectListener listener;

    /**
     * @param price          the price shown now: a type name or a number
     * @param isNumericPrice true when price is a number, which then fills the input field
     * @param decimals       decimals of the contract's prices
     * @param market         quote market of the contract, 18 Shanghai or 19 Shenzhen
     */
    public PriceSelectPopup(Context context, String price, boolean isNumericPrice, int decimals, int market) {
        super(context, R.layout.ql_popup_price_select);
        this.decimals = decimals;
        View view = getContentView();

        final List<String> types = new ArrayList<>();
        for (String type : COMMON_TYPES) types.add(type);
        for (String type : market == 19 ? SZ_MARKET_TYPES : SH_MARKET_TYPES) types.add(type);
        GridView typeGrid = (GridView) view.findViewById(R.id.gv_price_types);
        typeGrid.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, types));
        typeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                select(types.get(position));
            }
        });

        priceEdit = (EditText) view.findViewById(R.id.et_price);
        if (isNumericPrice) {
            priceEdit.setText(price);
            priceEdit.setSelection(priceEdit.getText().length());
        }
        view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String input = priceEdit.getText().toString().trim();
                if (TextUtils.isEmpty(input) || TextUtils.equals(input, ".")) {
                    return;
                }
                select(new BigDecimal(input).setScale(PriceSelectPopup.this.decimals, BigDecimal.ROUND_HALF_UP).toString());
            }
        });
    }

    public void setOnPriceSelectListener(OnPriceSelectListener listener) {
        this.listener = listener;
    }

    private void select(String price) {
        dismiss();
        if (listener != null) {
            listener.onPriceSelected(price);
        }
    }
}
