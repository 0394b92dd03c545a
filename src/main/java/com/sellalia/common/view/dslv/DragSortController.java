package com.sellalia.common.view.dslv;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

/**
 * Touch listener of a DragSortListView: a press on a row's drag handle (the view with the id given
 * to setDragHandleId) starts dragging that row; moving and releasing the finger moves and drops it.
 */
public class DragSortController implements View.OnTouchListener {

    /** Remove modes as the callers number them. */
    public static final int CLICK_REMOVE = 0;
    public static final int FLING_REMOVE = 1;

    private final DragSortListView listView;
    private int dragHandleId;
    private boolean removeEnabled;
    private int removeMode = CLICK_REMOVE;
    private final Rect handleRect = new Rect();

    public DragSortController(DragSortListView listView) {
        this.listView = listView;
    }

    public void setDragHandleId(int id) {
        this.dragHandleId = id;
    }

    /**
     * Kept as given. Removing needs a remove view (CLICK_REMOVE) or the fling mode, and the lists
     * here only reorder, so no row is removed.
     */
    public void setRemoveEnabled(boolean enabled) {
        this.removeEnabled = enabled;
    }

    public void setRemoveMode(int mode) {
        this.removeMode = mode;
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (listView.isDragging()) {
                    return true;
                }
                int position = listView.pointToPosition(x, y);
                if (position != AdapterView.INVALID_POSITION && isOnDragHandle(position, x, y)) {
                    return listView.startDrag(position, y);
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (listView.isDragging()) {
                    listView.dragTo(y);
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
                if (listView.isDragging()) {
                    listView.stopDrag(false);
                    return true;
                }
                return false;
            case MotionEvent.ACTION_CANCEL:
                if (listView.isDragging()) {
                    listView.stopDrag(true);
                    return true;
                }
                return false;
        }
        return false;
    }

    /** True when (x, y) in list coordinates falls on the handle of the row; no handle id means the whole row. */
    private boolean isOnDragHandle(int position, int x, int y) {
        View row = listView.getChildAt(position - listView.getFirstVisiblePosition());
        if (row == null) {
            return false;
        }
        View handle = dragHandleId == 0 ? row : row.findViewById(dragHandleId);
        if (handle == null) {
            return false;
        }
        handle.getHitRect(handleRect);
        // Hit rect is relative to the handle's parent; walk up to the row.
        View parent = (View) handle.getParent();
        while (parent != null && parent != row) {
            handleRect.offset(parent.getLeft(), parent.getTop());
            parent = parent.getParent() instanceof View ? (View) parent.getParent() : null;
        }
        if (handle != row) {
            handleRect.offset(row.getLeft(), row.getTop());
        } else {
            row.getHitRect(handleRect);
        }
        return handleRect.contains(x, y);
    }
}
