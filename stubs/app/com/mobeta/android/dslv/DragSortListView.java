/*
 * Small working replacement of the DragSortListView UI library (not served here), with the members
 * this app uses: rows are reordered by dragging them (see DragSortController), and a horizontal
 * swipe on a row goes to the row's SlideView, which slides out its delete button.
 */
package com.mobeta.android.dslv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import cn.com.dratavia.kpar.ui.view.SlideView;

public class DragSortListView extends ListView {

    public interface ViewGetter {
        SlideView getSlideView(int position);
    }

    public interface DropListener {
        void drop(int from, int to);
    }

    private ViewGetter viewGetter;

    private DropListener dropListener;

    private boolean dragEnabled;

    private SlideView focusedSlideView;

    private int dragFrom = INVALID_POSITION;

    private View dragView;

    private float dragStartY;

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewGetter(ViewGetter viewGetter) {
        this.viewGetter = viewGetter;
    }

    /**
     * The lifted row itself floats (see dragTo), so the controller only starts and ends drags.
     */
    public void setFloatViewManager(DragSortController controller) {
    }

    public void setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
    }

    public void setDropListener(DropListener dropListener) {
        this.dropListener = dropListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int position = pointToPosition((int) event.getX(), (int) event.getY());
            focusedSlideView = position == INVALID_POSITION || viewGetter == null ? null : viewGetter.getSlideView(position);
        }
        if (focusedSlideView != null) {
            focusedSlideView.onRequireTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    boolean isDragging() {
        return dragFrom != INVALID_POSITION;
    }

    /**
     * Lifts the row at this position, if dragging is on.
     */
    boolean startDrag(int position, float y) {
        if (!dragEnabled || position == INVALID_POSITION || position >= getCount() - getFooterViewsCount()) {
            return false;
        }
        dragFrom = position;
        dragView = getChildAt(position - getFirstVisiblePosition());
        dragStartY = y;
        return true;
    }

    /**
     * The lifted row follows the finger.
     */
    void dragTo(float y) {
        if (dragView != null) {
            dragView.setTranslationY(y - dragStartY);
        }
    }

    /**
     * Puts the lifted row down at the row under y (the nearest end when y is past the rows) and
     * tells the drop listener.
     */
    void stopDrag(float x, float y) {
        if (dragView != null) {
            dragView.setTranslationY(0);
        }
        int last = getCount() - getFooterViewsCount() - 1;
        int to = pointToPosition((int) x, (int) y);
        if (to == INVALID_POSITION || to > last) {
            to = y < 0 ? 0 : last;
        }
        int from = dragFrom;
        dragFrom = INVALID_POSITION;
        dragView = null;
        if (dropListener != null && to >= 0) {
            dropListener.drop(from, to);
        }
    }
}
