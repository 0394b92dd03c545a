/*
 * Wraps a DatePicker in a bottom popup and converts between the caller's 1-based months and the
 * picker's 0-based ones: the constructor subtracts one and the OK path adds it back. One click
 * handler serves both buttons.
 */
package com.sellalia.common.view;

import android.content.Context;
import android.view.View;
import android.widget.DatePicker;

import com.pingan.paqq.R;

/**
 * Bottom popup with a date picker opened at the given day. OK reports the picked date (month
 * 1-based) to the OnDateSelectedListener.
 */
public class DatePickerPopup extends BottomPopup implements View.OnClickListener {

    public interface OnDateSelectedListener {
        void onDateSelected(int year, int month, int day);
    }

    private final DatePicker datePicker;
    private final OnDateSelectedListener listener;

    /** month is 1-based. */
    public DatePickerPopup(Context context, int year, int month, int day, OnDateSelectedListener listener) {
        super(context, R.layout.ql_popup_date_picker);
        this.listener = listener;
        View view = getContentView();

        datePicker = (DatePicker) view.findViewById(R.id.dp_date);
        // DatePicker months run 0 to 11, so May passed in as 5 is set as 4.
        datePicker.updateDate(year, month - 1, day);
        view.findViewById(R.id.btn_ok).setOnClickListener(this);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both buttons close the popup; Cancel reports nothing.
        dismiss();
        if (v.getId() == R.id.btn_ok && listener != null) {
            // Clearing focus commits a value still being typed into a spinner before it is read.
            datePicker.clearFocus();
            listener.onDateSelected(datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth());
        }
    }
}
