/*
 * Shows a single-choice list of strings in a plain Dialog with a custom title view. The
 * constructor builds the layout, setTitle writes to that view, and setItems replaces the adapter,
 * ticks the starting row and wires row taps.
 */
package com.sellalia.common.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pingan.paqq.R;

import java.util.List;

/**
 * Dialog listing strings with one ticked; tapping a row closes it and reports the row.
 */
public class ListDialog extends Dialog {

    public interface ChoiceListener {
        void onChoice(String choice, int position);
    }

    private TextView titleView;
    private ListView listView;

    public ListDialog(Context context) {
        super(context);
        // Window features must be requested before setContentView, or the request throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ql_dialog_list);
        titleView = (TextView) findViewById(R.id.tv_title);
        listView = (ListView) findViewById(R.id.lv_list);
    }

    @Override
    public void setTitle(CharSequence title) {
        // The window title was removed, so the title goes into the layout's own text view.
        titleView.setText(title);
    }

    public void setItems(final List<String> items, int checked, final ChoiceListener listener) {
        listView.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_single_choice, items));
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // An out-of-range value such as -1 leaves no row ticked and the list at its top.
        if (checked >= 0 && checked < items.size()) {
            listView.setItemChecked(checked, true);
            listView.setSelection(checked);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog closes before the listener runs, and the text reported is taken from
                // the list that was passed in.
                dismiss();
                if (listener != null) {
                    listener.onChoice(items.get(position), position);
                }
            }
        });
    }
}
