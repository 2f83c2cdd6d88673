/*
 * Shows one wheel of durations in half-hour steps and passes the chosen value, as text, to the
 * callback given at construction.
 */
package cn.com.dratavia.kpar.ui.view.wheel;

import android.view.View;
import android.widget.RelativeLayout;

import cn.com.dratavia.kpar.ui.view.wheelview.WheelView;
import cn.com.talvorio.kpar.R;

public class HowLongWheel extends Wheel {

	private String[] howLongArray;
	private WheelView howLongWv;

	private WheelView.OnItemChangeListener callBack;
	private String howLongStr;
	private View howLongWvView;

	public HowLongWheel(RelativeLayout rl, WheelView.OnItemChangeListener callBack) {
		super(rl);
		howLongWvView = rl.findViewById(R.id.howLongWv);
		this.callBack = callBack;
	}

	@Override
	protected void init() {
		super.init();
		int num = 20;// 30分钟开始
		howLongArray = new String[num];
		for (int i = 0; i < howLongArray.length; i++) {
			howLongArray[i] = getTimeFormat(i) + "小时";
		}

		howLongWv = new MyWheelView(howLongWvView, false, showItemNum,
				itemHeight, howLongArray, new WheelView.OnItemChangeListener() {

					@Override
					public void onItemChange(int currentIndex, String currentItem) {

						howLongStr = getTimeFormat(currentIndex);
						setHowLong();
					}

				});
	}

	private String getTimeFormat(int i) {
		// Index i maps to 0.5·(i+1) hours with a trailing .0 dropped: 0 gives 0.5, 1 gives 1 and
		// 19 gives 10, so the 20 entries span 0.5 to 10.
		return ((0.5 * (i + 1)) + "").replace(".0", "");
	}

	public void setHowLong() {
		// Index 0 is a placeholder; the value travels as the item string, which is null until the
		// wheel first reports a change.
		callBack.onItemChange(0, howLongStr);
	}

	public String getHowLongStr() {
		return howLongStr;
	}

	public float getHowLong() {
		// Returns -1 before init has built the wheel.
		return howLongWv == null ? -1 : Float.parseFloat(getTimeFormat(howLongWv
				.getCurrentIndex()));
	}
}
