package com.sellalia.common.view;

import android.content.Context;

import java.util.Arrays;

/**
 * Shared popup to pick a market: 全部, 上海 or 深圳. One instance serves every screen, like
 * StockPopup: setNeedRefresh(true) makes the next getInstance build it anew, reset() closes it
 * and clears its choice and listener.
 */
public class MarketPopup extends ChoicePopup {

    public interface OnMarketSelectListener {
        void onSelect(String market);
    }

    private static final String[] MARKETS = {"全部", "上海", "深圳"};

    private static MarketPopup instance;
    private static boolean needRefresh = true;

    private OnMarketSelectListener listener;

    private MarketPopup(Context context) {
        super(context);
        setLabels(Arrays.asList(MARKETS));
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
            instance.tick(-1);
            instance.listener = null;
        }
    }

    @Override
    protected void onPick(int position) {
        if (listener != null) {
            listener.onSelect(MARKETS[position]);
        }
    }

    /** Ticks the market with this label. */
    public void setSelected(String market) {
        tick(Arrays.asList(MARKETS).indexOf(market));
    }

    public void setOnMarketSelectListener(OnMarketSelectListener listener) {
        this.listener = listener;
    }
}
