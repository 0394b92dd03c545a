/*
 * Lets the user reorder the integer field codes read from spUtils.getFieldCodes() by dragging rows
 * of a drag-sort list. The list loaded in initListeners is the very object given to
 * FieldManageAdapter, reordered by each drop, and written back by saveFieldCodes in onDestroy.
 * Leaving the screen also sets "txbj_is_save" to true. initListeners uses dragListView, so
 * initViews must run before it.
 */
package com.sellalia.hq.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.pingan.paqq.R;
import com.sellalia.common.adapter.FieldManageAdapter;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.view.dslv.DragSortController;
import com.sellalia.common.view.dslv.DragSortListView;

import java.util.List;

/**
 * T型报价字段管理界面
 */

public class TxbjFiledManageActivity extends BaseActivity {
    private TextView titleView;
    private DragSortListView dragListView;

    public boolean removeEnabled = true;
    public boolean dragEnabled = true;
    private DragSortController floatViewManager;
    public int removeMode = 0;
    private FieldManageAdapter adapter;
    private List<Integer> fieldCodes;

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_txbj_filedmanage);
    }

    @Override
    protected void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("T型报价字段管理");

        dragListView = (DragSortListView) findViewById(R.id.dslv);

        // One controller is both float-view manager and touch listener; drags start only from the
        // iv_handle view in a row.
        floatViewManager = createFloatViewManager(dragListView);
        dragListView.setFloatViewManager(floatViewManager);
        dragListView.setOnTouchListener(floatViewManager);

        dragListView.setDragEnabled(dragEnabled);
        dragListView.setDropListener(dropListener);
    }

    @Override
    protected void initListeners() {
        // This list is shared with the adapter and saved on destroy, so drops change what both of
        // them see.
        fieldCodes = app.spUtils.getFieldCodes();
        adapter = new FieldManageAdapter(appContext);
        adapter.setData(fieldCodes);
        dragListView.setAdapter(adapter);
    }

    private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            if (from != to) {
                // from is an int, so remove(from) picks List.remove(int index) and not
                // remove(Object). Example: codes [7, 3, 9], drop(2, 0) takes 9 out to give [7, 3],
                // then inserts it at 0 to give [9, 7, 3].
                int item = fieldCodes.get(from);
                fieldCodes.remove(from);
                fieldCodes.add(to, item);
                adapter.setData(fieldCodes);
            }
        }
    };

    public DragSortController createFloatViewManager(DragSortListView dslv) {
        DragSortController dragPanel = new DragSortController(dslv);
        dragPanel.setDragHandleId(R.id.iv_handle);
        dragPanel.setRemoveEnabled(removeEnabled);
        dragPanel.setRemoveMode(removeMode);
        return dragPanel;
    }

    @Override
    protected void initEvents() {
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initVariables() {

    }

    @Override
    protected void handleUiMessage(Message msg) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Saves the list in its current order and sets the flag on every destroy, even when
        // nothing was dragged.
        app.spUtils.saveFieldCodes(fieldCodes);
        app.spUtils.putBoolean("txbj_is_save", true);
    }
}
