package com.sellalia.common.view;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pingan.paqq.R;

/**
 * Dialog that asks for one choice: a pick from a list of options, a typed value, or the OK of a
 * caller's own view. The listener gets the picked or typed text and the option's position.
 */
public class OptionDialog extends Dialog implements View.OnClickListener {

    public interface OnItemSelectListener {
        void onItemSelect(String text, int position);
    }

    private TextView titleView;
    private ListView optionList;
    private EditText inputEdit;
    private FrameLayout customLayout;
    private Button okButton;
    private Button cancelButton;
    private OnItemSelectListener listener;

    public OptionDialog(Context context) {
        // a light dialog theme: the options' list rows take their dark text from it, readable on
        // the dialog's white panel
        super(context, android.R.style.Theme_Holo_Light_Dialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ql_dialog_option);
        titleView = (TextView) findViewById(R.id.tv_title);
        optionList = (ListView) findViewById(R.id.lv_options);
        inputEdit = (EditText) findViewById(R.id.et_input);
        customLayout = (FrameLayout) findViewById(R.id.fl_custom);
        okButton = (Button) findViewById(R.id.btn_ok);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        titleView.setVisibility(View.GONE);
        optionList.setVisibility(View.GONE);
        inputEdit.setVisibility(View.GONE);
        customLayout.setVisibility(View.GONE);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
    }

    /** Shows the options as a list with checked ticked; a tap picks one and closes the dialog. */
    public void setItems(final String[] items, int checked, OnItemSelectListener listener) {
        this.listener = listener;
        optionList.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_single_choice, items));
        optionList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        if (checked >= 0 && checked < items.length) {
            optionList.setItemChecked(checked, true);
            optionList.setSelection(checked);
        }
        optionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                if (OptionDialog.this.listener != null) {
                    OptionDialog.this.listener.onItemSelect(items[position], position);
                }
            }
        });
        optionList.setVisibility(View.VISIBLE);
        okButton.setVisibility(View.GONE);
    }

    public void setItems(String[] items, OnItemSelectListener listener) {
        setItems(items, -1, listener);
    }

    /** Shows a number field holding text; OK hands the typed text to the listener. */
    public void setInputText(String text, OnItemSelectListener listener) {
        this.listener = listener;
        inputEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        inputEdit.setText(text);
        inputEdit.setSelection(inputEdit.getText().length());
        inputEdit.setVisibility(View.VISIBLE);
    }

    /** Shows the caller's view; OK tells the listener, which reads the view itself. */
    public void setCustomView(View view, OnItemSelectListener listener) {
        this.listener = listener;
        customLayout.removeAllViews();
        customLayout.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        customLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (v.getId() == R.id.btn_ok && listener != null) {
            String text = inputEdit.getVisibility() == View.VISIBLE ? inputEdit.getText().toString() : null;
            listener.onItemSelect(text, 0);
        }
    }
}
