/*
 * Pop-up number pad that builds a contract code in a buffer, which the display mirrors after each
 * key. Each digit key carries its digit as a String tag that onClick appends; delete drops the
 * last character and clear empties the buffer. setContractCode seeds the buffer before the pad is
 * shown, and OK passes the buffer's text to the listener.
 */
package com.sellalia.common.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.pingan.paqq.R;

/**
 * Number pad for typing an option contract code. OK hands the typed code (possibly empty) to the
 * OnContractInputListener and closes the pad.
 */
public class ContractInputPopup extends BottomPopup implements View.OnClickListener {

    public interface OnContractInputListener {
        void onInput(String code);
    }

    private static final int[] DIGIT_KEY_IDS = {
            R.id.tv_key_0, R.id.tv_key_1, R.id.tv_key_2, R.id.tv_key_3, R.id.tv_key_4,
            R.id.tv_key_5, R.id.tv_key_6, R.id.tv_key_7, R.id.tv_key_8, R.id.tv_key_9};

    private final TextView codeText;
    private final StringBuilder code = new StringBuilder();
    private OnContractInputListener listener;

    public ContractInputPopup(Context context) {
        super(context, R.layout.ql_popup_contract_input);
        View view = getContentView();

        codeText = (TextView) view.findViewById(R.id.tv_display);
        // The ids are in order 0 to 9, so the loop index is the digit the key types.
        for (int i = 0; i < DIGIT_KEY_IDS.length; i++) {
            View key = view.findViewById(DIGIT_KEY_IDS[i]);
            key.setTag(String.valueOf(i));
            key.setOnClickListener(this);
        }
        view.findViewById(R.id.tv_key_del).setOnClickListener(this);
        view.findViewById(R.id.tv_key_clear).setOnClickListener(this);
        view.findViewById(R.id.tv_key_ok).setOnClickListener(this);
    }

    /** Starts the input from code (the code shown now). */
    public void setContractCode(String code) {
        // A null code starts the pad empty.
        this.code.setLength(0);
        if (code != null) {
            this.code.append(code);
        }
        codeText.setText(this.code);
    }

    public void setOnContractInputListener(OnContractInputListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_key_ok) {
            // The buffer is not cleared here, so reopening the pad without setContractCode shows
            // the previous text.
            dismiss();
            if (listener != null) {
                listener.onInput(code.toString());
            }
            return;
        }
        if (id == R.id.tv_key_del) {
            // Delete on an empty code does nothing.
            if (code.length() > 0) code.setLength(code.length() - 1);
        } else if (id == R.id.tv_key_clear) {
            code.setLength(0);
        } else if (v.getTag() instanceof String) {
            code.append((String) v.getTag());
        }
        codeText.setText(code);
    }
}
