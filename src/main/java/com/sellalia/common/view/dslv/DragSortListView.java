package com.sellalia.common.view.dslv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * ListView whose rows can be dragged to a new place. A DragSortController (its touch listener)
 * starts a drag from a row's handle; the row then follows the finger as a floating copy, a line
 * marks where it will land, and on release the DropListener is told the old and new positions.
 * The listener reorders the data itself.
 */
public class DragSortListView extends ListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    private DragSortController floatViewManager;
    private DropListener dropListener;
    private boolean dragEnabled = true;

    private Bitmap floatBitmap;
    private int fromPosition = INVALID_POSITION;
    private int toPosition = INVALID_POSITION;
    /** Distance from the touch point to the top of the dragged row. */
    private int touchOffset;
    private int floatTop;
    private final Paint floatPaint = new Paint();
    private final Paint linePaint = new Paint();

    public DragSortListView(Context context) {
        this(context, null);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        floatPaint.setAlpha(180);
        linePaint.setColor(Color.GRAY);
        linePaint.setStrokeWidth(3);
    }

    public void setFloatViewManager(DragSortController manager) {
        this.floatViewManager = manager;
    }

    public void setDropListener(DropListener listener) {
        this.dropListener = listener;
    }

    public void setDragEnabled(boolean enabled) {
        this.dragEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    public boolean isDragging() {
        return fromPosition != INVALID_POSITION;
    }

    /** Starts dragging the row at position, touched at height y. */
    boolean startDrag(int position, int y) {
        if (!dragEnabled || isDragging()) {
            return false;
        }
        View row = getChildAt(position - getFirstVisiblePosition());
        if (row == null || row.getWidth() == 0 || row.getHeight() == 0) {
            return false;
        }
        floatBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(floatBitmap));
        fromPosition = position;
        toPosition = position;
        touchOffset = y - row.getTop();
        floatTop = row.getTop();
        invalidate();
        return true;
    }

    /** Moves the floating row to height y and scrolls when it nears an edge. */
    void dragTo(int y) {
        if (!isDragging()) {
            return;
        }
        floatTop = y - touchOffset;
        int position = pointToPosition(getWidth() / 2, y);
        if (position != INVALID_POSITION) {
            toPosition = position;
        } else if (y < 0 || getChildCount() == 0) {
            toPosition = getFirstVisiblePosition();
        } else if (y > getChildAt(getChildCount() - 1).getBottom()) {
            toPosition = getLastVisiblePosition();
        }
        int edge = floatBitmap.getHeight() / 2;
        if (y < edge) {
            smoothScrollBy(-floatBitmap.getHeight() / 2, 50);
        } else if (y > getHeight() - edge) {
            smoothScrollBy(floatBitmap.getHeight() / 2, 50);
        }
        invalidate();
    }

    /** Ends the drag; unless cancelled the listener gets the move. */
    void stopDrag(boolean cancel) {
        if (!isDragging()) {
            return;
        }
        int from = fromPosition;
        int to = toPosition;
        fromPosition = INVALID_POSITION;
        toPosition = INVALID_POSITION;
        if (floatBitmap != null) {
            floatBitmap.recycle();
            floatBitmap = null;
        }
        invalidate();
        if (!cancel && dropListener != null && to != INVALID_POSITION) {
            dropListener.drop(from, to);
        }
    }

    /** Lets the controller see the press before clickable rows take it. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (floatViewManager != null && ev.getActionMasked() == MotionEvent.ACTION_DOWN
                && floatViewManager.onTouch(this, ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!isDragging() || floatBitmap == null) {
            return;
        }
        // Line at the landing place: above the target row when moving up, below it when moving down.
        View target = getChildAt(toPosition - getFirstVisiblePosition());
        if (target != null) {
            float lineY = toPosition <= fromPosition ? target.getTop() : target.getBottom();
            canvas.drawLine(0, lineY, getWidth(), lineY, linePaint);
        }
        canvas.drawBitmap(floatBitmap, 0, floatTop, floatPaint);
    }
}
