/*
 * Adds a header whose content height follows the pull distance and a footer for loading more. The
 * view also takes the list's own scroll listener so it can tell when the end has been reached. The
 * refreshing and loading flags mark work in progress. They are set just before the listener is
 * called and are cleared only by stopRefresh and stopLoadMore, which the listener's owner must
 * call once its data has arrived. A load-more is not started while refreshing, and a pull does not
 * move the header while refreshing.
 */
package cn.com.dratavia.kpar.ui.view.refreshlistview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.talvorio.kpar.R;

/**
 * A list that refreshes when pulled down past its header and loads more from its footer (a tap,
 * or scrolling to the end).
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

    public interface RefreshListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private final View header;

    private final View headerContent;

    private final TextView headerHintTv;

    private final ProgressBar headerPb;

    private final View footer;

    private final TextView footerHintTv;

    private final ProgressBar footerPb;

    /**
     * This is the height in pixels the header must be pulled past to refresh, and also its height
     * while refreshing.
     */
    private final int headerHeight;

    private RefreshListViewListener listener;

    private OnScrollListener onScrollListener;

    private boolean pullRefreshEnable = true;

    private boolean pullLoadEnable = true;

    private boolean refreshing;

    private boolean loading;

    private float lastY = -1;

    public RefreshListView(Context context) {
        this(context, null);
    }

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        header = inflate(context, R.layout.xlistview_header, null);
        headerContent = header.findViewById(R.id.xlistview_header_content);
        headerHintTv = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
        headerPb = (ProgressBar) header.findViewById(R.id.xlistview_header_progressbar);
        headerHeight = getResources().getDimensionPixelSize(R.dimen.d100);
        // The header starts collapsed. Its content's height, not its visibility, is what hides it.
        setHeaderHeight(0);
        // Added with no data and as not selectable, so the header row is not a selectable list
        // item.
        addHeaderView(header, null, false);
        footer = inflate(context, R.layout.xlistview_footer, null);
        footerHintTv = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
        footerPb = (ProgressBar) footer.findViewById(R.id.xlistview_footer_progressbar);
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        // Like the header, the footer is added with no data and as not selectable. Taps on it are
        // handled by the click listener above.
        addFooterView(footer, null, false);
        // The list's real scroll listener is always this view. The setOnScrollListener override
        // below only stores the caller's listener, and both callbacks pass the events on to it.
        super.setOnScrollListener(this);
    }

    public void setRefreshListViewListener(RefreshListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
        if (!enable) {
            setHeaderHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        // Only the footer's inner content is hidden, so the footer row stays in the list. Its
        // click listener still calls startLoadMore, which returns early while pullLoadEnable is
        // false.
        footer.findViewById(R.id.xlistview_footer_content).setVisibility(enable ? VISIBLE : GONE);
    }

    /**
     * Starts the first load, showing the header as when refreshing.
     */
    public void init() {
        // With pull refresh off, the listener is still asked to refresh, but refreshing stays
        // false and no header shows.
        if (pullRefreshEnable) {
            startRefresh();
        } else if (listener != null) {
            listener.onRefresh();
        }
    }

    public void stopRefresh() {
        refreshing = false;
        headerPb.setVisibility(GONE);
        headerHintTv.setText("下拉刷新");
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        loading = false;
        footerPb.setVisibility(GONE);
        footerHintTv.setText("查看更多");
    }

    public void setAllTextViewColor(String color) {
        headerHintTv.setTextColor(Color.parseColor(color));
        footerHintTv.setTextColor(Color.parseColor(color));
    }

    public void setHeadViewBackgroundColor(String color) {
        header.setBackgroundColor(Color.parseColor(color));
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        onScrollListener = l;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A value of -1 means no gesture is being tracked. It is reset after up or cancel, so a
        // move that arrives without a down starts from its own position.
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // The header grows only when the list is at the top, not refreshing, and either
                // already open or being pulled down. Once the header is open, pushing up shrinks
                // it too.
                if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0
                        && (headerContent.getLayoutParams().height > 0 || dy > 0)) {
                    // Half of the finger's travel is applied, so pulling 300 px makes the header
                    // 150 px taller. Returning true skips the list's own scrolling for that move.
                    setHeaderHeight((int) (headerContent.getLayoutParams().height + dy / 2));
                    headerHintTv.setText(headerContent.getLayoutParams().height > headerHeight ? "松开刷新" : "下拉刷新");
                    return true;
                }
                break;
            default:
                // Any action other than down or move ends the gesture. If the header was pulled
                // past headerHeight, a refresh starts. Otherwise the header collapses.
                lastY = -1;
                if (!refreshing && headerContent.getLayoutParams().height > 0) {
                    if (pullRefreshEnable && headerContent.getLayoutParams().height > headerHeight) {
                        startRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Load more fires when scrolling stops with the last row on screen. getCount includes the
        // header and footer, so the last row is the footer.
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
        }
        if (onScrollListener != null) {
            onScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (onScrollListener != null) {
            onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    private void startRefresh() {
        refreshing = true;
        // The header settles at exactly headerHeight however far it was pulled, and stays there
        // until stopRefresh.
        setHeaderHeight(headerHeight);
        headerHintTv.setText("正在刷新...");
        headerPb.setVisibility(VISIBLE);
        if (listener != null) {
            listener.onRefresh();
        }
    }

    private void startLoadMore() {
        // A load-more is skipped while loading is disabled, while one is already running, or while
        // a refresh is running. The listener is then not called.
        if (pullLoadEnable && !loading && !refreshing) {
            loading = true;
            footerHintTv.setText("正在加载...");
            footerPb.setVisibility(VISIBLE);
            if (listener != null) {
                listener.onLoadMore();
            }
        }
    }

    private void setHeaderHeight(int height) {
        // Negative heights, from pushing the header up, are clamped to 0. requestLayout is needed
        // for the changed height to take effect.
        headerContent.getLayoutParams().height = Math.max(height, 0);
        headerContent.requestLayout();
    }
}
