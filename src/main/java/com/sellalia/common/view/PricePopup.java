package com.sellalia.common.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pingan.paqq.R;

/**
 * Market-order types of a stock order: Shanghai offers two, Shenzhen five. The picked type name
 * goes to the OnPriceSelectListener.
 */
public class PricePopup extends PopupWindow {

    public interface OnPriceSelectListener {
        void onPriceSelected(String price);
    }

    private static final String[] SH_TYPES = {"五档即成剩撤", "五档即成剩转限价"};
    private static final String[] SZ_TYPES = {"对方最优价格", "本方最优价格", "即时成交剩余撤销", "五档即成剩撤", "全额成交或撤销"};

    private final TextView displayText;
    private OnPriceSelectListener listener;

    /** isShanghai picks the Shanghai list, else the Shenzhen one. */
    public PricePopup(Context context, boolean isShanghai) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.ql_popup_price, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));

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
        showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
}
