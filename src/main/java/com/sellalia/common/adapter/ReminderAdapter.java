package com.sellalia.common.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.pingan.paqq.R;
import com.sellalia.common.bean.QueryRow;

import java.util.List;

/**
 * Important reminders, one row each: a heading and the reminder text (remark). With type 1 the
 * rows are about held contracts and the heading is the contract name and code; otherwise it is the
 * row's title.
 */
public class ReminderAdapter extends CommonListAdapter<QueryRow> {

    private final int type;

    public ReminderAdapter(Context context, List<QueryRow> reminders, int type) {
        super(context, R.layout.ql_item_reminder, reminders);
        this.type = type;
    }

    @Override
    protected void convert(ViewHolder holder, QueryRow row) {
        String heading;
        if (type == 1) {
            heading = TextUtils.isEmpty(row.contractCode) ? row.contractName : row.contractName + "(" + row.contractCode + ")";
        } else {
            heading = row.title;
        }
        holder.setText(R.id.tv_title, heading);
        holder.setText(R.id.tv_content, row.remark);
    }
}
