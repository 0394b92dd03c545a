package com.sellalia.common.view;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pingan.paqq.R;

/**
 * Market-order types of a stock order: Shanghai offers two, Shenzhen five. The picked type name
 * goes to the OnPriceSelectListener.
 */
public class PricePopup extends BottomPopup {

    public interface OnPriceSelectListener {
        void onPriceSelected(String price);
    }

    private static final String[] SH_TYPES = {"五档即成剩撤", "五档即成剩转限价"};
    private static final String[] SZ_TYPES = {"对方最优价格", "本方最优价格", "即时成交剩余撤销", "五档即成剩撤", "全额成交或撤销"};

    private final TextView displayText;
    private OnPriceSelectListener listener;

    /** isShanghai picks the Shanghai list, else the Shenzhen one. */
    public PricePopup(Context context, boolean isShanghai) {
        super(context, R.layout.ql_popup_price);
        View view = getContentView();

        displayText = (TextView) view.findViewById(R.id.tv_display);
        final String[] types = isShanghai ? SH_TYPES : SZ_TYPES;
        ListView typeList = (ListView) view.findViewById(R.id.lv_price_types);
        typeList.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, types));
        typeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                dismiss();
                if (listener != null) {
                    listener.onPriceSelected(types[position]);
                }
            }
        });
    }

    /** The security the order is for, shown above the list. */
    public void setDisplayText(String text) {
        displayText.setText(text);
    }

    public void setOnPriceSelectListener(OnPriceSelectListener listener) {
        this.listener = listener;
    }

    public void showAt(View anchor) {
        show(anchor);
    }
}
