package com.sellalia.common.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.pingan.paqq.R;
import com.sellalia.common.protocol.TradeConnection;

/**
 * Number pad for typing a security code. Each key goes to the OnKeypadListener: a digit as
 * itself, delete as "##" and clear as "**"; the caller edits its field and echoes it back with
 * setDisplayText.
 */
public class KeypadPopup extends BottomPopup implements View.OnClickListener {

    public interface OnKeypadListener {
        void onKey(String key);
    }

    private static final int[] DIGIT_KEY_IDS = {
            R.id.tv_key_0, R.id.tv_key_1, R.id.tv_key_2, R.id.tv_key_3, R.id.tv_key_4,
            R.id.tv_key_5, R.id.tv_key_6, R.id.tv_key_7, R.id.tv_key_8, R.id.tv_key_9};

    private final TextView displayText;
    private OnKeypadListener listener;

    /** The trade link is the caller's; the pad itself sends nothing, the listener looks codes up. */
    public KeypadPopup(Context context, TradeConnection tradeNet) {
        super(context, R.layout.ql_popup_keypad);
        View view = getContentView();

        displayText = (TextView) view.findViewById(R.id.tv_display);
        for (int i = 0; i < DIGIT_KEY_IDS.length; i++) {
            View key = view.findViewById(DIGIT_KEY_IDS[i]);
            key.setTag(String.valueOf(i));
            key.setOnClickListener(this);
        }
        view.findViewById(R.id.tv_key_del).setTag("##");
        view.findViewById(R.id.tv_key_del).setOnClickListener(this);
        view.findViewById(R.id.tv_key_clear).setTag("**");
        view.findViewById(R.id.tv_key_clear).setOnClickListener(this);
        view.findViewById(R.id.tv_key_hide).setOnClickListener(this);
    }

    public void setDisplayText(String text) {
        displayText.setText(text);
    }

    public void setOnKeypadListener(OnKeypadListener listener) {
        this.listener = listener;
    }

    public void showAt(View anchor) {
        show(anchor);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_key_hide) {
            dismiss();
        } else if (listener != null && v.getTag() instanceof String) {
            listener.onKey((String) v.getTag());
        }
    }
}
