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
import com.sellalia.utils.FilterLabelUtils;

/**
 * Shared popup to pick an option expiry: position 0 is 全部, positions 1 to 4 the expiry months
 * from the nearest (当月) to the furthest (隔季). The listener gets the label and its position.
 * Shared like StockPopup: setNeedRefresh(true) makes the next getInstance build it anew, reset()
 * closes it and clears its choice and listener.
 */
public class DatePopup extends PopupWindow {

    public interface OnDateSelectListener {
        void onDateSelected(String date, int index);
    }

    private static DatePopup instance;
    private static boolean needRefresh = true;

    private final ListView listView;
    private final String[] labels = new String[5];
    private OnDateSelectListener listener;

    private DatePopup(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.ql_popup_list, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));

        // Month index -1 gives 全部, 0 to 3 the expiries.
        for (int i = 0; i < labels.length; i++) {
            labels[i] = FilterLabelUtils.getMonthLabel(i - 1);
        }
        listView = (ListView) view.findViewById(R.id.lv_list);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, labels));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                dismiss();
                if (listener != null) {
                    listener.onDateSelected(labels[position], position);
                }
            }
        });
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
            instance.listView.clearChoices();
            instance.listener = null;
        }
    }

    /** Ticks the entry at this position. */
    public void setSelectedIndex(int index) {
        listView.clearChoices();
        if (index >= 0 && index < labels.length) {
            listView.setItemChecked(index, true);
        }
    }

    public void setOnDateSelectListener(OnDateSelectListener listener) {
        this.listener = listener;
    }

    public void show(View anchor) {
        showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
}
