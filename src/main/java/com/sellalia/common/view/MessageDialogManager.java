package com.sellalia.common.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.sellalia.common.protocol.RecordSet;
import com.sellalia.utils.DialogUtils;

/**
 * Shows the notices a trade server sends with [146,243]. Each row of the record set carries one
 * notice text in field 24. Only one notice dialog is open at a time; a newer one replaces it.
 */
public class MessageDialogManager {

    /** Field of a [146,243] row holding the notice text. */
    private static final int FIELD_MESSAGE = 24;

    private static MessageDialogManager instance;
    private DialogUtils dialog;

    private MessageDialogManager() {
    }

    public static synchronized MessageDialogManager getInstance() {
        if (instance == null) {
            instance = new MessageDialogManager();
        }
        return instance;
    }

    public void show(Context context, RecordSet recordSet) {
        if (context == null || recordSet == null) return;
        if (context instanceof Activity && ((Activity) context).isFinishing()) return;
        StringBuilder text = new StringBuilder();
        for (int row = 0; row < recordSet.getRowCount(); row++) {
            recordSet.seek(row);
            String line = recordSet.getString(FIELD_MESSAGE);
            if (!TextUtils.isEmpty(line)) {
                if (text.length() > 0) text.append('\n');
                text.append(line.trim());
            }
        }
        if (text.length() == 0) return;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new DialogUtils(context, "提示", text.toString(), null, true);
        dialog.show();
    }
}
