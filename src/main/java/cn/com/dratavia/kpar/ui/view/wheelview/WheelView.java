/*
 * Builds a ListView of fixed-height rows inside the given container, sized to show showItemNum
 * rows, and keeps current as the index into items. Blank rows from the adapter pad both ends, so
 * that with an odd showItemNum the item at index r sits in the middle row when list row r is first
 * visible. A loopable wheel repeats the items 100 times and starts in the 50th copy. show maps an
 * index to a list row, and settle, run whenever scrolling goes idle, maps the row back to an
 * index.
 */
package cn.com.dratavia.kpar.ui.view.wheelview;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.talvorio.kpar.R;

/**
 * A picker wheel shown in a placeholder view: showItemNum rows of itemHeight, the middle one being
 * the current item. It settles on a row when scrolling stops. The item it starts on, and each
 * change of the current item, by scrolling or by setCurrent, is told to the listener. A loopable
 * wheel goes on from its last item to its first.
 */
public class WheelView {

    public interface OnItemChangeListener {
        void onItemChange(int index, String item);
    }

    private static final int LOOP_COPIES = 100;

    private final View wheelView;

    private final ListView listView;

    private final boolean loopAble;

    private final int showItemNum;

    private final int itemHeight;

    private final OnItemChangeListener changeListener;

    private final WheelAdapter adapter = new WheelAdapter();

    private String[] items;

    private int current;

    public WheelView(View wheelView, boolean loopAble, int showItemNum, int itemHeight, String[] data, OnItemChangeListener changeListener) {
        this.wheelView = wheelView;
        this.loopAble = loopAble;
        this.showItemNum = showItemNum;
        this.itemHeight = itemHeight;
        this.changeListener = changeListener;
        // Null data becomes an empty array, and the methods that read items check for zero length.
        this.items = data == null ? new String[0] : data;
        ViewGroup container = (ViewGroup) wheelView;
        container.removeAllViews();
        View view = LayoutInflater.from(getContext()).inflate(R.layout.wheel_view, container, false);
        // The container is exactly showItemNum rows tall: 5 rows of 40 px give 200 px.
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight * showItemNum));
        listView = (ListView) view.findViewById(R.id.wheelLv);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    settle();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        show(0);
        // This first report runs after the constructor has returned, so it reports current as it
        // is by then. It is skipped when there are no items.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (items.length > 0) {
                    changeListener.onItemChange(current, items[current]);
                }
            }
        });
    }

    public Context getContext() {
        return wheelView.getContext();
    }

    public void setItems(String[] items) {
        this.items = items == null ? new String[0] : items;
        // Keeps current inside the new items: with 3 items and current 7 it becomes 2, and with no
        // items it becomes 0.
        current = Math.min(current, Math.max(this.items.length - 1, 0));
        adapter.notifyDataSetChanged();
        show(current);
    }

    /**
     * An index out of range is ignored without a report. A valid index is reported even if it
     * equals current.
     */
    public void setCurrent(int index) {
        if (index >= 0 && index < items.length) {
            current = index;
            show(index);
            adapter.notifyDataSetChanged();
            changeListener.onItemChange(current, items[current]);
        }
    }

    public int getCurrentIndex() {
        return current;
    }

    public String getCurrentItem() {
        return items.length == 0 ? null : items[current];
    }

    /**
     * Puts the item at this index in the middle row.
     */
    private void show(int index) {
        // For a loop wheel, the row is n*50 + index. With 12 items, index 3 gives row 603, leaving
        // 50 copies above and 49 below to scroll through. Otherwise the row is the index itself.
        int row = loopAble && items.length > 0 ? items.length * (LOOP_COPIES / 2) + index : index;
        listView.setSelectionFromTop(row, 0);
    }

    /**
     * The row nearest the middle becomes the current item.
     */
    private void settle() {
        View first = listView.getChildAt(0);
        if (first == null || items.length == 0) {
            return;
        }
        // If more than half of the first visible row has scrolled out past the top, the next row
        // is the one nearest the middle. With itemHeight 40 and a top of -25, first+1 is chosen.
        int row = listView.getFirstVisiblePosition() + (-first.getTop() > itemHeight / 2 ? 1 : 0);
        // Row 603 with 12 items gives index 3. A wheel that is not loopable clamps the row to the
        // last item instead of wrapping it.
        int index = row % items.length;
        if (!loopAble) {
            index = Math.min(row, items.length - 1);
        }
        // This aligns the chosen row exactly to the top. A loop wheel stays in whatever copy it
        // has reached and is not re-centred.
        listView.setSelectionFromTop(row, 0);
        if (index != current) {
            current = index;
            adapter.notifyDataSetChanged();
            changeListener.onItemChange(current, items[current]);
        }
    }

    /**
     * The items, with blank rows before and after so the first and last can reach the middle.
     */
    private class WheelAdapter extends BaseAdapter {

        private int blank() {
            return showItemNum / 2;
        }

        @Override
        public int getCount() {
            // With 12 items, looping and showItemNum 5, the count is 12*100 + 2*2 = 1204 rows.
            return (loopAble ? items.length * LOOP_COPIES : items.length) + blank() * 2;
        }

        @Override
        public Object getItem(int position) {
            int i = position - blank();
            // Padding rows return empty text. The range check counts only item rows, and i %
            // items.length maps each loop copy back to its item.
            return i < 0 || i >= getCount() - blank() * 2 ? "" : items[i % items.length];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_wheel_view, parent, false);
                // Each row is forced to itemHeight, because settle compares a row's top with
                // itemHeight/2.
                convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemHeight));
            }
            TextView tv = (TextView) convertView.findViewById(R.id.itemTv);
            tv.setText((String) getItem(position));
            int i = position - blank();
            // In a loop wheel, the current item is drawn in the dark colour in every copy, not
            // only in the middle row.
            boolean isCurrent = items.length > 0 && i >= 0 && i < getCount() - blank() * 2 && i % items.length == current;
            tv.setTextColor(isCurrent ? Color.parseColor("#222222") : Color.parseColor("#999999"));
            return convertView;
        }
    }
}
