package com.sellalia.common.view;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pingan.paqq.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A BottomPopup listing labels to pick one of (ql_popup_list), the one picked ticked; a tap
 * closes it and hands the position to onPick.
 */
public abstract class ChoicePopup extends BottomPopup {

    private final ListView listView;
    private final ArrayAdapter<String> adapter;

    protected ChoicePopup(Context context) {
        super(context, R.layout.ql_popup_list);
        listView = (ListView) getContentView().findViewById(R.id.lv_list);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                dismiss();
                onPick(position);
            }
        });
    }

    protected abstract void onPick(int position);

    protected void setLabels(List<String> labels) {
        adapter.clear();
        adapter.addAll(labels);
    }

    /** Ticks the entry at position alone; none when it is out of the list. */
    protected void tick(int position) {
        listView.clearChoices();
        if (position >= 0 && position < adapter.getCount()) {
            listView.setItemChecked(position, true);
        }
    }
}
