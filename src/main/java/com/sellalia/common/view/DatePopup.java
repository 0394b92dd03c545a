package com.sellalia.common.view;

import android.content.Context;

import com.sellalia.utils.FilterLabelUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared popup to pick an option expiry: position 0 is 全部, positions 1 to 4 the expiry months
 * from the nearest (当月) to the furthest (隔季). The listener gets the label and its month
 * index, the position less one (-1 全部, 0 当月 ... 3 隔季), as the [145,28] query takes it.
 * Shared like StockPopup: setNeedRefresh(true) makes the next getInstance build it anew, reset()
 * closes it and clears its choice and listener.
 */
public class DatePopup extends ChoicePopup {

    public interface OnDateSelectListener {
        void onDateSelected(String date, int index);
    }

    private static DatePopup instance;
    private static boolean needRefresh = true;

    private final List<String> labels = new ArrayList<>();
    private OnDateSelectListener listener;

    private DatePopup(Context context) {
        super(context);
        // Month index -1 gives 全部, 0 to 3 the expiries.
        for (int i = 0; i < 5; i++) {
            labels.add(FilterLabelUtils.getMonthLabel(i - 1));
        }
        setLabels(labels);
    }

    public static DatePopup getInstance(Context context) {
        if (instance == null || needRefresh) {
            if (instance != null) instance.dismiss();
            instance = new DatePopup(context);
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
            listener.onDateSelected(labels.get(position), position - 1);
        }
    }

    /** Ticks the entry at this position. */
    public void setSelectedIndex(int index) {
        tick(index);
    }

    public void setOnDateSelectListener(OnDateSelectListener listener) {
        this.listener = listener;
    }
}
