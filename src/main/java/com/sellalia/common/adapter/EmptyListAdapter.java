package com.sellalia.common.adapter;

import android.content.Context;

import com.pingan.paqq.R;

import java.util.Arrays;

/**
 * The five-level quote list of the stock order screen with no security: the ask and bid labels
 * with "----" in place of prices and volumes, around the blank separator row.
 */
public class EmptyListAdapter extends CommonListAdapter<String> {

    private static final String[] LABELS = {"卖五", "卖四", "卖三", "卖二", "卖一", "", "买一", "买二", "买三", "买四", "买五"};

    public EmptyListAdapter(Context context) {
        super(context, R.layout.ql_item_subject_lst, Arrays.asList(LABELS));
    }

    @Override
    protected void convert(ViewHolder holder, String label) {
        holder.setText(R.id.tv_item_sub_sell, label);
        holder.setText(R.id.tv_item_sub_num, label.isEmpty() ? "" : "----");
        holder.setText(R.id.tv_item_sub_dj, label.isEmpty() ? "" : "----");
    }
}
