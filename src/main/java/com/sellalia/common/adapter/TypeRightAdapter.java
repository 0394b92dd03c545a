package com.sellalia.common.adapter;

import android.content.Context;

import java.util.List;

/**
 * Put side (right) of the T-quote board, fields in typeList order.
 */
public class TypeRightAdapter extends TypeRowAdapter {

    public TypeRightAdapter(Context context, List<Integer> typeList, int columnWidth) {
        super(context, typeList, columnWidth, false);
    }
}
