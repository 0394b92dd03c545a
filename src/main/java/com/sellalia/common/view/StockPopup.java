package com.sellalia.common.view;

import android.content.Context;
import android.text.TextUtils;

import com.sellalia.common.bean.MenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared popup listing underlyings (menu items) by name, the selected one ticked. One instance
 * serves every screen: setNeedRefresh(true) makes the next getInstance build it anew for the
 * calling screen, and reset() closes it and clears its choice and listener.
 */
public class StockPopup extends ChoicePopup {

    public interface OnStockSelectListener {
        void onSelect(MenuItem stock);
    }

    private static StockPopup instance;
    private static boolean needRefresh = true;

    private List<MenuItem> items = new ArrayList<>();
    private String selectedName;
    private OnStockSelectListener listener;

    private StockPopup(Context context) {
        super(context);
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
        List<String> names = new ArrayList<>();
        for (MenuItem item : items) {
            names.add(item.name);
        }
        setLabels(names);
        markSelected();
    }

    @Override
    protected void onPick(int position) {
        MenuItem stock = items.get(position);
        selectedName = stock.name;
        if (listener != null) {
            listener.onSelect(stock);
        }
    }

    /** Ticks the stock with this name. */
    public void setSelected(String name) {
        selectedName = name;
        markSelected();
    }

    private void markSelected() {
        int selected = -1;
        for (int i = 0; i < items.size(); i++) {
            if (TextUtils.equals(items.get(i).name, selectedName)) {
                selected = i;
            }
        }
        tick(selected);
    }

    public void setOnStockSelectListener(OnStockSelectListener listener) {
        this.listener = listener;
    }
}
