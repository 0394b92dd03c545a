package com.sellalia.common.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.PopupWindow;

import com.pingan.paqq.R;

/**
 * Bottom popup with a date picker opened at the given day. OK reports the picked date (month
 * 1-based) to the OnDateSelectedListener.
 */
public class DatePickerPopup extends PopupWindow implements View.OnClickListener {

    public interface OnDateSelectedListener {
        void onDateSelected(int year, int month, int day);
    }

    private final DatePicker datePicker;
    private final OnDateSelectedListener listener;

    /** month is 1-based. */
    public DatePickerPopup(Context context, int year, int month, int day, OnDateSelectedListener listener) {
        super(context);
        this.listener = listener;
        View view = LayoutInflater.from(context).inflate(R.layout.ql_popup_date_picker, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));

        datePicker = (DatePicker) view.findViewById(R.id.dp_date);
        datePicker.updateDate(year, month - 1, day);
        view.findViewById(R.id.btn_ok).setOnClickListener(this);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    public void show(View anchor) {
        showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (v.getId() == R.id.btn_ok && listener != null) {
            datePicker.clearFocus();
            listener.onDateSelected(datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth());
        }
    }
}
