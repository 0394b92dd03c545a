/*
 * Lets the user reorder the quote columns by dragging rows in a drag-sort list. The stored field
 * list goes into the adapter, and each drop moves one entry within that same list. onDestroy
 * writes the list back to preferences and sets hybj_is_save, so HybjActivity picks up the new
 * order when it next builds its header.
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

public class HybjFiledManageActivity extends BaseActivity {

    public boolean removeEnabled = true;
    public boolean dragEnabled = true;
    public int removeMode = 0;

    private TextView titleView;
    private DragSortListView dragList;
    private DragSortController floatManager;
    private FieldManageAdapter adapter;
    private List<Integer> selectedColumns;

    @Override
    protected void initData(Bundle savedInstanceState) {
        this.setContentView(R.layout.ql_activity_txbj_filedmanage);
    }

    @Override
    protected void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("合约报价字段管理");
        dragList = (DragSortListView) findViewById(R.id.dslv);
        // The controller serves as both the float view manager and the touch listener; drags start
        // from each row's iv_handle view.
        floatManager = createFloatManager(dragList);
        dragList.setFloatViewManager(floatManager);
        dragList.setOnTouchListener(floatManager);
        dragList.setDragEnabled(dragEnabled);
        dragList.setDropListener(dropListener);
    }

    @Override
    protected void initListeners() {
        selectedColumns = app.spUtils.getFieldList();
        adapter = new FieldManageAdapter(appContext);
        adapter.setData(selectedColumns);
        dragList.setAdapter(adapter);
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

    public DragSortController createFloatManager(DragSortListView listView) {
        DragSortController manager = new DragSortController(listView);
        manager.setDragHandleId(R.id.iv_handle);
        manager.setRemoveEnabled(removeEnabled);
        manager.setRemoveMode(removeMode);
        return manager;
    }

    private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            // Moves one id. For [a, b, c, d], drop(0, 2) removes a, leaving [b, c, d], then
            // inserts it at 2, giving [b, c, a, d]. A drop back onto its own place changes
            // nothing.
            if (from != to) {
                int type = selectedColumns.get(from);
                selectedColumns.remove(from);
                selectedColumns.add(to, type);
                adapter.setData(selectedColumns);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The list is saved on every close, whether or not it changed.
        app.spUtils.saveFieldList(selectedColumns);
        app.spUtils.putBoolean("hybj_is_save", true);
    }
}
