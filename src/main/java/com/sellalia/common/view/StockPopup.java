package com.sellalia.common.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.pingan.paqq.R;
import com.sellalia.common.bean.MenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared popup listing underlyings (menu items) by name, the selected one ticked. One instance
 * serves every screen: setNeedRefresh(true) makes the next getInstance build it anew for the
 * calling screen, and reset() closes it and clears its choice and listener.
 */
public class StockPopup extends PopupWindow {

    public interface OnStockSelectListener {
        void onSelect(MenuItem stock);
    }

    private static StockPopup instance;
    private static boolean needRefresh = true;

    private final ListView listView;
    private final ArrayAdapter<String> adapter;
    private List<MenuItem> items = new ArrayList<>();
    private String selectedName;
    private OnStockSelectListener listener;

    private StockPopup(Context context) {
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
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                MenuItem stock = items.get(position);
                selectedName = stock.name;
                dismiss();
                if (listener != null) {
                    listener.onSelect(stock);
                }
            }
        });
    }

    /** The shared popup, listing stocks. */
    public static StockPopup getInstance(Context context, List<MenuItem> stocks) {
        if (instance == null || needRefresh) {
            if (instance != null) instance.dismiss();
            instance = new StockPopup(context);
            needRefresh = false;
        }
        instance.setItems(stocks);
        return instance;
    }

    public static void setNeedRefresh(boolean refresh) {
        needRefresh = refresh;
    }

    /** Closes the shared popup and forgets its choice and listener. */
    public static void reset() {
        if (instance != null) {
            instance.dismiss();
            instance.selectedName = null;
            instance.listener = null;
        }
    }

    private void setItems(List<MenuItem> stocks) {
        items = stocks == null ? new ArrayList<MenuItem>() : stocks;
        adapter.clear();
        for (MenuItem item : items) {
            adapter.add(item.name);
        }
        markSelected();
    }

    /** Ticks the stock with this name. */
    public void setSelected(String name) {
        selectedName = name;
        markSelected();
    }

    private void markSelected() {
        listView.clearChoices();
        for (int i = 0; i < items.size(); i++) {
            if (TextUtils.equals(items.get(i).name, selectedName)) {
                listView.setItemChecked(i, true);
            }
        }
    }

    public void setOnStockSelectListener(OnStockSelectListener listener) {
        this.listener = listener;
    }

    public void show(View anchor) {
        showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
}
