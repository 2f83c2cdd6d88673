/*
 * Splits the view's height into 27 equal bands, one for each label, draws the labels centred in
 * them, and maps each touch's Y position to the band under it. On down and move, it shows that
 * letter in the optional text view and passes it to the optional listener. Any other action hides
 * the text view. The listener gets the letter again on every move, even when the band has not
 * changed.
 */
package cn.com.dratavia.kpar.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

/**
 * The letter index beside a list: "#" and A to Z. Touching a letter shows it in the text view and
 * tells the press listener.
 */
public class SideBar extends View {

    public interface SideBarPress {
        void press(String pinyinStr);
    }

    private static final String[] LETTERS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private ListView listView;

    private TextView textView;

    private SideBarPress sideBarPress;

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#666666"));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    public void setSideBarPress(SideBarPress sideBarPress) {
        this.sideBarPress = sideBarPress;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The index is the Y position as a fraction of the height, times 27. With height 540 and Y
        // 100, 100/540*27 truncates to 5, which is E. A finger dragged above or below the view
        // gives an index outside 0..26, so the next line clamps it.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        index = Math.max(0, Math.min(index, LETTERS.length - 1));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (textView != null) {
                    textView.setText(LETTERS[index]);
                    textView.setVisibility(VISIBLE);
                }
                if (sideBarPress != null) {
                    sideBarPress.press(LETTERS[index]);
                }
                break;
            // Up and cancel land here, as does any other action, and hide the popup letter.
            default:
                if (textView != null) {
                    textView.setVisibility(GONE);
                }
                break;
        }
        // Returning true for every action keeps the gesture coming to this view, so move and up
        // events keep arriving.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each label gets a cell of height/27. The text size is 80% of the cell or 80% of the
        // width, whichever is smaller.
        float cell = (float) getHeight() / LETTERS.length;
        paint.setTextSize(Math.min(cell * 0.8f, getWidth() * 0.8f));
        for (int i = 0; i < LETTERS.length; i++) {
            // The baseline sits 80% of the way down each cell. With height 540 the cell is 20, so
            // A, at index 1, is drawn at 20*1.8 = 36.
            canvas.drawText(LETTERS[i], getWidth() / 2f, cell * (i + 0.8f), paint);
        }
    }
}
