/*
 * Small working replacement of the DragSortListView UI library's controller (not served here):
 * starts a drag from a row's drag handle (on a long press, or when touched, as set) and moves and
 * drops it in its list.
 */
package com.mobeta.android.dslv;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class DragSortController implements View.OnTouchListener {

    public static final int ON_DOWN = 0;
    public static final int ON_LONG_PRESS = 2;

    private final DragSortListView listView;

    private final GestureDetector detector;

    private int dragHandleId;

    private boolean sortEnabled = true;

    private int dragInitMode = ON_DOWN;

    public DragSortController(DragSortListView listView) {
        this.listView = listView;
        detector = new GestureDetector(listView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                if (dragInitMode == ON_DOWN) {
                    tryDrag(e);
                }
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (dragInitMode == ON_LONG_PRESS) {
                    tryDrag(e);
                }
            }
        });
    }

    public void setDragHandleId(int id) {
        dragHandleId = id;
    }

    /**
     * This app removes a row with its slide-out delete button, so clicks that remove are not
     * used: these settings are taken as they are given.
     */
    public void setClickRemoveId(int id) {
    }

    public void setRemoveEnabled(boolean enabled) {
    }

    public void setRemoveMode(int mode) {
    }

    public void setSortEnabled(boolean enabled) {
        sortEnabled = enabled;
    }

    public void setDragInitMode(int mode) {
        dragInitMode = mode;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        detector.onTouchEvent(event);
        if (!listView.isDragging()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                listView.dragTo(event.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                listView.stopDrag(event.getX(), event.getY());
                break;
            default:
                break;
        }
        return true;
    }

    private void tryDrag(MotionEvent e) {
        int position = listView.pointToPosition((int) e.getX(), (int) e.getY());
        if (!sortEnabled || position == DragSortListView.INVALID_POSITION) {
            return;
        }
        View row = listView.getChildAt(position - listView.getFirstVisiblePosition());
        if (row != null && row.findViewById(dragHandleId) != null) {
            listView.startDrag(position, e.getY());
        }
    }
}
