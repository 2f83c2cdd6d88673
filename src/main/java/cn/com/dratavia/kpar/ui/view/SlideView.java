/*
 * Puts the caller's content view beside the holder button, both from the slide_view layout, and
 * moves them together through the view's own horizontal scroll. A scrollX of 0 shows only the
 * content, and a scrollX equal to the holder's width shows the whole button. The owning list
 * passes touches in through onRequireTouchEvent. Drags set the scroll directly, and a release or
 * shrink animates through the Scroller, which computeScroll steps through each frame. The listener
 * hears when a gesture starts and whether each animated move heads open or closed.
 */
package cn.com.dratavia.kpar.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

import cn.com.talvorio.kpar.R;

/**
 * A list row that slides left, under a horizontal swipe, to show the button (R.id.holder) on its
 * right. Its list hands it the touches (onRequireTouchEvent).
 */
public class SlideView extends LinearLayout {

    public interface OnSlideListener {
        int SLIDE_STATUS_OFF = 0;
        int SLIDE_STATUS_START_SCROLL = 1;
        int SLIDE_STATUS_ON = 2;

        void onSlide(View view, int status);
    }

    private final LinearLayout viewContent;

    private final View holder;

    private final Scroller scroller;

    private OnSlideListener onSlideListener;

    private float lastX;

    private float lastY;

    private boolean sliding;

    public SlideView(Context context) {
        this(context, null);
    }

    public SlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        scroller = new Scroller(context);
        inflate(context, R.layout.slide_view, this);
        viewContent = (LinearLayout) findViewById(R.id.view_content);
        holder = findViewById(R.id.holder);
    }

    public void setContentView(View view) {
        viewContent.removeAllViews();
        viewContent.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnSlideListener(OnSlideListener onSlideListener) {
        this.onSlideListener = onSlideListener;
    }

    /**
     * Slides back, hiding the button.
     */
    public void shrink() {
        if (getScrollX() != 0) {
            smoothScrollTo(0);
        }
    }

    public void onRequireTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops a running snap, so the finger takes over from wherever the row
                // currently is.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                sliding = false;
                notifySlide(OnSlideListener.SLIDE_STATUS_START_SCROLL);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = x - lastX;
                // A move counts as a horizontal slide once its X change is more than twice its Y
                // change: dx 10 with dy 4 slides, and dx 6 with dy 4 does not. After that, the
                // rest of the gesture keeps sliding even if it turns vertical.
                if (sliding || Math.abs(dx) > Math.abs(y - lastY) * 2) {
                    sliding = true;
                    // Moving the finger left, so dx is below 0, raises scrollX. The clamp to
                    // 0..holder width keeps the row from opening past the button or to the right.
                    int scrollX = (int) (getScrollX() - dx);
                    scrollTo(Math.max(0, Math.min(scrollX, holder.getWidth())), 0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // On release, the row snaps open if more than half the button is showing. With a
                // holder 200 wide, scrollX 120 opens to 200 and scrollX 90 closes to 0.
                smoothScrollTo(getScrollX() > holder.getWidth() / 2 ? holder.getWidth() : 0);
                break;
            default:
                break;
        }
        // The last position is saved for every action, including down, so the first move's delta
        // is measured from the touch-down point.
        lastX = x;
        lastY = y;
    }

    private void smoothScrollTo(int destX) {
        int scrollX = getScrollX();
        // The duration is 3 ms per pixel, so closing from 200 takes 600 ms.
        scroller.startScroll(scrollX, 0, destX - scrollX, 0, Math.abs(destX - scrollX) * 3);
        invalidate();
        // The status describes the target and is reported when the animation starts, not when it
        // ends.
        notifySlide(destX == 0 ? OnSlideListener.SLIDE_STATUS_OFF : OnSlideListener.SLIDE_STATUS_ON);
    }

    private void notifySlide(int status) {
        if (onSlideListener != null) {
            onSlideListener.onSlide(this, status);
        }
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset stays true while the animation runs. Each frame applies the new
        // position and asks for another draw until the animation finishes.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }
}
