package com.sellalia.common.adapter;

import android.content.Context;

import java.util.List;

/**
 * Call side (left) of the T-quote board; its fields run in reverse so the first sits nearest the
 * middle column.
 */
public class TypeLeftAdapter extends TypeRowAdapter {

    public TypeLeftAdapter(Context context, List<Integer> typeList, int columnWidth) {
        super(context, typeList, columnWidth, true);
    }
}
