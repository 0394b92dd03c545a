/*
 * Lets the user reorder the shared watchlist held in app.mZxStockInfos by dragging rows, then
 * saves the new order as JSON under "zx_data" when the screen is destroyed. initViews builds one
 * drag controller and wires the list to it, and initListeners binds an adapter to the shared list,
 * so it depends on dragListView already being set. Each drop moves an item within
 * app.mZxStockInfos itself, so any other reader of that list sees the new order at once.
 */
package com.sellalia.hq.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pingan.paqq.R;
import com.sellalia.common.adapter.ZxManageAdapter;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.view.dslv.DragSortController;
import com.sellalia.common.view.dslv.DragSortListView;

/**
 * 自选股管理
 */
public class ManageZxActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleView;
    private DragSortListView dragListView;

    public boolean removeEnabled = true;
    public boolean dragEnabled = true;
    private DragSortController floatViewManager;
    public int removeMode = 0;
    private ZxManageAdapter adapter;

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_manage_zx);
    }

    @Override
    protected void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);

        dragListView = (DragSortListView) findViewById(R.id.dslv);

        // The same controller serves as float-view manager and touch listener, so it both draws
        // the dragged row and receives the touches that start a drag.
        floatViewManager = createFloatViewManager(dragListView);
        dragListView.setFloatViewManager(floatViewManager);
        dragListView.setOnTouchListener(floatViewManager);

        dragListView.setDragEnabled(dragEnabled);
        dragListView.setDropListener(dropListener);
    }

    @Override
    protected void initListeners() {
        titleView.setText(R.string.ql_title_manage_zx);

        adapter = new ZxManageAdapter(this);
        adapter.setItems(app.mZxStockInfos);
        dragListView.setAdapter(adapter);
    }

    @Override
    protected void initEvents() {
        findViewById(R.id.tv_back).setOnClickListener(this);
    }

    @Override
    protected void initVariables() {

    }

    @Override
    protected void handleUiMessage(Message msg) {

    }

    @Override
    public void onClick(View v) {
        finish();
    }

    private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            // The list is edited in place, then handed back to the adapter. Example: drop(0, 2) on
            // [A, B, C] removes A to give [B, C], then inserts it at index 2 to give [B, C, A].
            if (from != to) {
                ZxStockInfo item = app.mZxStockInfos.get(from);
                app.mZxStockInfos.remove(from);
                app.mZxStockInfos.add(to, item);
                adapter.setItems(app.mZxStockInfos);
            }
        }
    };

    public DragSortController createFloatViewManager(DragSortListView dslv) {
        DragSortController dragPanel = new DragSortController(dslv);
        // A drag can only begin from the view with id iv_handle inside a row.
        dragPanel.setDragHandleId(R.id.iv_handle);
        dragPanel.setRemoveEnabled(removeEnabled);
        dragPanel.setRemoveMode(removeMode);
        return dragPanel;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Serialises the whole list with Gson on every destroy, whether or not anything was moved.
        app.spUtils.putString("zx_data", new Gson().toJson(app.mZxStockInfos));
    }
}
