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

import com.pingan.paqq.R;

/**
 * Shared popup to pick a market: 全部, 上海 or 深圳. One instance serves every screen, like
 * StockPopup: setNeedRefresh(true) makes the next getInstance build it anew, reset() closes it
 * and clears its choice and listener.
 */
public class MarketPopup extends PopupWindow {

    public interface OnMarketSelectListener {
        void onSelect(String market);
    }

    private static final String[] MARKETS = {"全部", "上海", "深圳"};

    private static MarketPopup instance;
    private static boolean needRefresh = true;

    private final ListView listView;
    private OnMarketSelectListener listener;

    private MarketPopup(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.ql_popup_list, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));

        listView = (ListView) view.findViewById(R.id.lv_list);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, MARKETS));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                dismiss();
                if (listener != null) {
                    listener.onSelect(MARKETS[position]);
                }
            }
        });
    }

    public static MarketPopup getInstance(Context context) {
        if (instance == null || needRefresh) {
            if (instance != null) instance.dismiss();
            instance = new MarketPopup(context);
            needRefresh = false;
        }
        return instance;
    }

    public static void setNeedRefresh(boolean refresh) {
        needRefresh = refresh;
    }

    /** Closes the shared popup and forgets its choice and listener. */
    public static void reset() {
        if (instance != null) {
            instance.dismiss();
            instance.listView.clearChoices();
            instance.listener = null;
        }
    }

    /** Ticks the market with this label. */
    public void setSelected(String market) {
        listView.clearChoices();
        for (int i = 0; i < MARKETS.length; i++) {
            if (MARKETS[i].equals(market)) {
                listView.setItemChecked(i, true);
            }
        }
    }

    public void setOnMarketSelectListener(OnMarketSelectListener listener) {
        this.listener = listener;
    }

    public void show(View anchor) {
        showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
}
