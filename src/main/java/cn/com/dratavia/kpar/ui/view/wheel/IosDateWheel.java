/*
 * Builds three wheels: a date list of six months starting one month back, 24 hours, and 5-minute
 * steps. Each change listener stores its wheel's label and calls update, which joins the three
 * labels and reports the result through the callback. getDayArray sets startDayIndex while it
 * fills the list, which is why init calls it before positioning the date wheel on today.
 */
package cn.com.dratavia.kpar.ui.view.wheel;

import android.view.View;
import android.widget.RelativeLayout;

import cn.com.dratavia.kpar.ui.view.wheelview.WheelView;
import cn.com.dratavia.kpar.utils.DateUtils;
import cn.com.talvorio.kpar.R;

import com.bravonix.aframe.core.uitls.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class IosDateWheel extends Wheel {

	private String[] dayArray;
	private WheelView dayWv;
	private String[] hourArray;
	private WheelView hourWv;
	private String[] minuteArray;
	private WheelView minuteWv;
	private WheelView.OnItemChangeListener callBack;
	private String currentDayStr;
	private String currentHourStr;
	private String currentMinuteStr;
	private String currentTime;
	private int startDayIndex;
	private View dayWvView;
	private View hourWvView;
	private View minuteWvView;

	public IosDateWheel(RelativeLayout rl, WheelView.OnItemChangeListener callBack) {
		super(rl);
		this.callBack = callBack;
		dayWvView = rl.findViewById(R.id.dayWv);
		hourWvView = rl.findViewById(R.id.hourWv);
		minuteWvView = rl.findViewById(R.id.minuteWv);
	}

	@Override
	protected void init() {
		super.init();
		dayArray = getDayArray();
		dayWv = getDayWheelView();
		dayWv.setCurrent(startDayIndex);
		hourArray = getHourArray();
		hourWv = getHourWheelView();
		minuteArray = getMinuteArray();
		minuteWv = getMinuteWheelView();
	}

	private WheelView getMinuteWheelView() {
		return new MyWheelView(minuteWvView, true, showItemNum, itemHeight,
				minuteArray, new WheelView.OnItemChangeListener() {

					@Override
					public void onItemChange(int currentIndex,
							String currentItem) {
						currentMinuteStr = currentItem;
						update();
					}
				});
	}

	private String[] getMinuteArray() {
		int minuteLength = 12;
		String[] minuteArray = new String[minuteLength];
		for (int i = 0; i < minuteArray.length; i++) {
			// 12 labels at 5-minute steps, 0分 to 55分, without zero padding.
			minuteArray[i] = (i * 5) + "分";
		}

		return minuteArray;
	}

	private WheelView getHourWheelView() {
		return new MyWheelView(hourWvView, true, showItemNum, itemHeight,
				hourArray, new WheelView.OnItemChangeListener() {

					@Override
					public void onItemChange(int currentIndex,
							String currentItem) {
						currentHourStr = currentItem;
						update();
					}
				});
	}

	private String[] getHourArray() {
		String[] hour = new String[24];
		for (int i = 0; i < hour.length; i++) {
			hour[i] = i + "时";
		}

		return hour;
	}

	private String[] getDayArray() {
		// six months of days, starting from the previous month
		Calendar calendar = Calendar.getInstance();
		int todayYear = calendar.get(Calendar.YEAR);
		int todayMonth = calendar.get(Calendar.MONTH);
		int today = calendar.get(Calendar.DAY_OF_MONTH);
		int year = todayYear;
		// Starts one month back; in January this wraps to December of the previous year.
		int month = todayMonth - 1;
		int count = 0;
		List<String> array = new ArrayList<String>();
		if (month < 0) {
			year -= 1;
			month = 11;
		}

		while (count < 6) {
			// Rolls over into the next year after December while walking forward.
			if (month >= 12) {
				year++;
				month = 0;
			}

			// DateUtils.getDays with the 0-based month gives how many day labels each month adds.
			int days = DateUtils.getDays(year, month);
			for (int i = 0; i < days; i++) {
				// Records the list position of today's entry so init can preselect it.
				if (year == todayYear && month == todayMonth && i + 1 == today) {
					startDayIndex = array.size();
				}
				array.add(year + "年" + (month + 1) + "月" + (i + 1) + "日");
			}

			month += 1;
			count += 1;
		}

		String[] array_ = new String[array.size()];
		return array.toArray(array_);
	}

	private WheelView getDayWheelView() {
		return new MyWheelView(dayWvView, false, showItemNum, itemHeight,
				dayArray, new WheelView.OnItemChangeListener() {

					@Override
					public void onItemChange(int currentIndex,
							String currentItem) {
						currentDayStr = currentItem;
						update();
					}
				});
	}

	public String getCurrentTimeStr() {
		return currentTime;
	}

	protected void update() {
		// The combined time is rebuilt only once all three labels are set. The callback still
		// fires on every change, carrying null or the last complete value until then.
		if (TextUtils.isNotBlank(currentDayStr)
				&& TextUtils.isNotBlank(currentHourStr)
				&& TextUtils.isNotBlank(currentMinuteStr)) {

			currentTime = currentDayStr + currentHourStr + currentMinuteStr;
		}
		callBack.onItemChange(0, currentTime);
	}

}
