package com.sellalia.common.adapter;

import android.content.Context;

import com.pingan.paqq.R;
import com.sellalia.utils.StockFieldUtils;

/**
 * Rows of a quote column list being reordered: the column's name and a drag handle (iv_handle,
 * picked up by DragSortController).
 */
public class FieldManageAdapter extends CommonListAdapter<Integer> {

    public FieldManageAdapter(Context context) {
        super(context, R.layout.ql_item_listview_field_manage);
    }

    @Override
    protected void convert(ViewHolder holder, Integer field) {
        holder.setText(R.id.tv_name, StockFieldUtils.getFieldName(field));
    }
}
