/*
 * Builds the rows for the cancellable stock orders on the shared LinkageRowAdapter layout. The
 * base class inflates and binds each row. This class supplies the stock name and maps each column
 * code to a QueryRow field. It also registers each new row's scroll view with
 * StockWithdrawFragment and routes row taps to the fragment's cancel confirmation.
 */
package com.sellalia.common.adapter;

import android.content.Context;
import android.view.View;

import com.sellalia.common.bean.QueryRow;
import com.sellalia.common.view.LinkageHScrollView;
import com.sellalia.stock.fragment.StockWithdrawFragment;

import java.util.List;

/**
 * Rows of the cancellable stock orders: the stock name, then the columns by column code (see
 * StockFieldUtils.getColumnTitle). Tapping a row asks the fragment to confirm cancelling it.
 */
public class EntrustGridAdapter extends LinkageRowAdapter<QueryRow> {

    private final StockWithdrawFragment fragment;

    public EntrustGridAdapter(Context context, int screenWidth, List<Integer> columnIds, StockWithdrawFragment fragment) {
        super(context, screenWidth, columnIds);
        this.fragment = fragment;
    }

    @Override
    protected String getTitle(QueryRow row) {
        return row.stockName;
    }

    @Override
    protected String getValue(QueryRow row, int index, int column) {
        // The switch is on the column code, not the position index, so a field shows in whatever
        // slot its code occupies; unlisted codes give an empty cell. Example: columnIds [10, 40]
        // show entrustNo, then entrustStatus.
        switch (column) {
            case 5: return row.shareholderAccount;
            case 7: return String.valueOf(row.field7);
            case 10: return row.entrustNo;
            case 20: return row.entrustType;
            case 22: return row.field22;
            case 35: return row.field35;
            case 36: return row.field36;
            case 38: return row.entrustQuantity;
            case 39: return row.entrustPrice;
            case 40: return row.entrustStatus;
            case 42: return row.field42;
            default: return "";
        }
    }

    @Override
    protected void onScrollViewCreated(LinkageHScrollView scrollView) {
        // Reached only when a row is first inflated, so each scroll view is added once however
        // often the row is recycled.
        fragment.addScrollView(scrollView);
    }

    @Override
    protected void onRowBound(View nameView, View groupLayout, final QueryRow row) {
        // Built per bind so the captured row is the item this recycled view currently shows; both
        // the name and the cells take it, so a tap anywhere on the row asks for confirmation.
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.confirmCancel(row);
            }
        };
        nameView.setOnClickListener(click);
        groupLayout.setOnClickListener(click);
    }
}
