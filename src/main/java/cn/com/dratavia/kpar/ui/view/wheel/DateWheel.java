/*
 * Drives five linked picker wheels (year, month, day, hour, minute) that only offer moments from
 * now onward, and writes the chosen time as Chinese-formatted text into a TextView. init builds
 * only the year wheel. Each wheel's change listener rebuilds the labels of the next finer wheel
 * from the current clock, creating that wheel on first use and otherwise calling setItems, so the
 * wheels come into being in year, month, day, hour, minute order. When all earlier fields equal
 * now, the month, day, hour and minute lists start at the current value, so every listener and the
 * text update add those offsets back to turn wheel indices into real values.
 */
package cn.com.dratavia.kpar.ui.view.wheel;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dratavia.kpar.ui.view.wheelview.WheelView;
import cn.com.talvorio.kpar.R;

import com.bravonix.aframe.core.uitls.TextUtils;
import com.lidroid.xutils.util.LogUtils;

import java.util.Calendar;

public class DateWheel extends Wheel {

	private String[] yearArray;
	private WheelView yearWv;
	private String[] monthArray;
	private WheelView monthWv;
	/**
	 * Kept across rebuilds so the month listener can look up the previously chosen day label in
	 * the new list.
	 */
	protected String[] dayArray;
	private WheelView dayWv;
	private String[] hourArray;
	private WheelView hourWv;
	private String[] minuteArray;
	private WheelView minuteWv;
	private TextView timeTv;

	private int getCurrentYear() {
		return Calendar.getInstance().get(Calendar.YEAR);
	}

	private int getCurrentMonth() {
		return Calendar.getInstance().get(Calendar.MONTH);
	}

	private int getCurrentDay() {
		return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
	}

	private int getCurrentHour() {
		return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
	}

	private int getCurrentMinute() {
		return Calendar.getInstance().get(Calendar.MINUTE);
	}

	private String[] getYearArray() {
		int startYear = getCurrentYear();
		// Next year is offered only in December (Calendar.MONTH 11), giving two entries; in any
		// other month the list holds just the current year.
		int yearLength = getCurrentMonth() == 11 ? 2 : 1;
		String[] yearArray = new String[yearLength];
		for (int i = 0; i < yearArray.length; i++) {
			yearArray[i] = (startYear + i) + "年";
		}

		return yearArray;
	}

	/**
	 * if select the current year, the month list will start from current
	 * month, otherwise it only contains January.
	 */
	private String[] getMonthArray(int year) {
		int currentYear = getCurrentYear();
		int currentMonth = getCurrentMonth();
		String[] monthArray;
		if (currentYear != year) {
			monthArray = new String[] { "1月" };
		} else {
			// Month indices are 0-based, so with currentMonth 9 this yields 12 - 9 = 3 labels:
			// 10月, 11月, 12月.
			monthArray = new String[12 - currentMonth];
			for (int i = 0; i < monthArray.length; i++) {
				monthArray[i] = (i + 1 + currentMonth) + "月";
			}

		}
		return monthArray;
	}

	/**
	 * when select current month, day list will start from current day, other
	 * start from 1.
	 */
	protected String[] getDayArray(int year, int month) {
		int monthDay;
		switch (month) {
		case 0:
		case 2:
		case 4:
		case 6:
		case 7:
		case 9:
		case 11:
			monthDay = 31;
			break;
		case 1:
			monthDay = year % 4 == 0 ? 29 : 28;
			break;
		default:
			monthDay = 30;
			break;
		}
		int start = 1;
		int currentDay = getCurrentDay();
		if (getCurrentYear() == year && getCurrentMonth() == month) {
			// Drops the days before today: in a 31-day month with currentDay 20, 31 - 19 = 12
			// labels run from 20日 to 31日.
			monthDay -= currentDay - 1;
			start = currentDay;
		}
		String[] dayArray = new String[monthDay];
		for (int i = 0; i < dayArray.length; i++) {
			dayArray[i] = (start + i) + "日";
		}
		return dayArray;
	}

	private String[] getHourArray(int year, int month, int day) {
		int startHour = 0;
		int huorLength = 24;
		int currentHour = getCurrentHour();
		// Only today's list is trimmed to start at the current hour; at hour 14 it holds 10
		// labels, 14时 through 23时, and on other days all 24.
		if (getCurrentYear() == year && getCurrentDay() == day
				&& getCurrentMonth() == month) {
			huorLength -= currentHour;
			startHour = currentHour;
		}
		String[] hourArray = new String[huorLength];
		for (int i = 0; i < hourArray.length; i++) {
			hourArray[i] = getDoubleNum(i + startHour) + "时";
		}

		return hourArray;
	}

	private String[] getMinuteArray(int year, int month, int day, int hour) {
		// Minutes come in 10-minute steps, and the current minute's step is its tens digit, e.g.
		// minute 37 gives step 3.
		int startMinute = getCurrentMinute() / 10;
		int minuteLength = 6;
		if (year == getCurrentYear() && month == getCurrentMonth()
				&& day == getCurrentDay() && hour == getCurrentHour()) {
			// For the current hour only the remaining steps are kept: step 3 leaves 3 labels, 30分,
			// 40分 and 50分. For any other hour startMinute is reset, so all six labels from 00分 to
			// 50分 appear.
			minuteLength -= startMinute;
		} else {
			startMinute = 0;
		}
		String[] minuteArray = new String[minuteLength];
		for (int i = 0; i < minuteArray.length; i++) {
			minuteArray[i] = getDoubleNum((i + startMinute) * 10) + "分";
		}

		return minuteArray;
	}

	/**
	 * Returns a real year, not an index: the list starts at the current year, so index 1 means
	 * next year. Before the wheel exists it returns the current year.
	 */
	public int getYearCurrentItem() {
		int year = getCurrentYear();
		if (yearWv != null) {
			year = year + yearWv.getCurrentIndex();
		}

		return year;
	}

	/**
	 * Unlike the year getter, this and the other item getters return raw wheel indices, and 0
	 * while the wheel is not built.
	 */
	public int getMonthCurrentItem() {
		return monthWv == null ? 0 : monthWv.getCurrentIndex();
	}

	public int getDayCurrentItem() {
		return dayWv == null ? 0 : dayWv.getCurrentIndex();
	}

	public int getHourCurrentItem() {
		return hourWv == null ? 0 : hourWv.getCurrentIndex();
	}

	public int getMiniusCurrentItem() {
		return minuteWv == null ? 0 : minuteWv.getCurrentIndex();
	}

	/**
	 * Pads to two digits: 5 becomes 05, 12 stays 12.
	 */
	private String getDoubleNum(int num) {
		return num <= 9 ? ("0" + num) : (num + "");
	}

	private View yearWvView;
	private View monthWvView;
	private View dayWvView;
	private View hourWvView;
	private View minuteWvView;

	/**
	 * Only the container views are looked up here; the wheels themselves are created in init and
	 * in the listener chain.
	 */
	public DateWheel(RelativeLayout rl, TextView timeTv) {
		super(rl);
		this.timeTv = timeTv;
		yearWvView = rl.findViewById(R.id.yearWv);
		monthWvView = rl.findViewById(R.id.monthWv);
		dayWvView = rl.findViewById(R.id.dayWv);
		hourWvView = rl.findViewById(R.id.hourWv);
		minuteWvView = rl.findViewById(R.id.minuteWv);
	}

	@Override
	protected void init() {
		super.init();

		yearArray = getYearArray();
		yearWv = getYearWheelView();
		yearWv.setCurrent(0);
	}

	private MyWheelView getYearWheelView() {
		return new MyWheelView(yearWvView, false, showItemNum, itemHeight,
				yearArray, new WheelView.OnItemChangeListener() {

					@Override
					public void onItemChange(int currentIndex, String currentItem) {
						LogUtils.i("==================getYearWheelView");
						// Turns the index back into a year and keeps the month index, so the same
						// position is reselected in the rebuilt month list.
						int year = currentIndex + getCurrentYear();
						int month = getMonthCurrentItem();
						monthArray = getMonthArray(year);
						if (monthWv == null) {
							monthWv = getMonthWheelView(monthArray);
						} else {
							monthWv.setItems(monthArray);
						}
						monthWv.setCurrent(month);
						updateStartTimeTv();
					}
				});
	}

	private MyWheelView getMonthWheelView(String[] monthArray) {
		return new MyWheelView(monthWvView, false, showItemNum, itemHeight,
				monthArray, new WheelView.OnItemChangeListener() {

					@Override
					public void onItemChange(int currentIndex, String currentItem) {
						LogUtils.i("==================getMonthWheelView");
						int year = getYearCurrentItem();
						int month = currentIndex;
						// In the current year the month list begins at the current month, so
						// adding it turns the index into the 0-based calendar month.
						if (year == getCurrentYear()) {
							month += getCurrentMonth();
						}
						int day = 0;
						String dayStr = null;
						// The old day label is searched for in the new list so the same date stays
						// selected while it still exists; when it is absent, index 0 is used.
						if (dayArray != null) {
							dayStr = dayArray[getDayCurrentItem()];
						}
						dayArray = getDayArray(year, month);
						for (int i = 0; i < dayArray.length; i++) {
							String d = dayArray[i];
							if (d.equals(dayStr)) {
								day = i;
							}
						}
						if (dayWv == null) {
							dayWv = getDayWheelView(dayArray);
						} else {
							dayWv.setItems(dayArray);
						}
						dayWv.setCurrent(day);
						updateStartTimeTv();
					}
				});
	}

	private MyWheelView getDayWheelView(String[] dayArray) {
		return new MyWheelView(dayWvView, false, showItemNum, itemHeight,
				dayArray, new WheelView.OnItemChangeListener() {

					@Override
					public void onItemChange(int currentIndex, String currentItem) {
						LogUtils.i("==================getDayWheelView");
						int year = getYearCurrentItem();
						int month = getMonthCurrentItem();
						int day = currentIndex;
						// Day becomes an actual date only in the current month, whose list starts
						// at today: index 0 plus currentDay gives today.
						if (year == getCurrentYear()) {
							month += getCurrentMonth();
							if (month == getCurrentMonth()) {
								day += getCurrentDay();
							}
						}

						int hour = 0;
						String hourStr = null;
						if (hourArray != null) {
							hourStr = hourArray[getHourCurrentItem()];
						}
						hourArray = getHourArray(year, month, day);
						for (int i = 0; i < hourArray.length; i++) {
							String h = hourArray[i];
							if (h.equals(hourStr)) {
								hour = i;
							}
						}
						if (hourWv == null) {
							hourWv = getHourWheelView(hourArray);
						} else {
							hourWv.setItems(hourArray);
						}
						hourWv.setCurrent(hour);

						updateStartTimeTv();
					}
				});
	}

	private WheelView getHourWheelView(String[] hourArray) {
		return new MyWheelView(hourWvView, false, showItemNum, itemHeight,
				hourArray, new WheelView.OnItemChangeListener() {

					@Override
					public void onItemChange(int currentIndex,
							String currentItem) {
						LogUtils.i("==================getHourWheelView");
						int year = getYearCurrentItem();
						int month = getMonthCurrentItem();
						int day = getDayCurrentItem();
						int hour = currentIndex;
						// Each nested check adds an offset only when all earlier fields match now,
						// because only then was that list trimmed to start at the current value.
						if (year == getCurrentYear()) {
							month += getCurrentMonth();
							if (month == getCurrentMonth()) {
								day += getCurrentDay();
								if (day == getCurrentDay()) {
									hour += getCurrentHour();
								}
							}
						}
						int minute = 0;
						String minuteStr = null;
						// As with days and hours, the old minute label is matched in the rebuilt
						// list to keep the selection.
						if (minuteArray != null) {
							minuteStr = minuteArray[getMiniusCurrentItem()];
						}

						minuteArray = getMinuteArray(year, month, day, hour);
						for (int i = 0; i < minuteArray.length; i++) {
							String m = minuteArray[i];
							if (m.equals(minuteStr)) {
								minute = i;
							}
						}
						if (minuteWv == null) {
							minuteWv = getMinuteWheelView(minuteArray);
						} else {
							minuteWv.setItems(minuteArray);
						}
						minuteWv.setCurrent(minute);
						updateStartTimeTv();
					}
				});
	}

	private WheelView getMinuteWheelView(String[] minuteArray) {
		return new MyWheelView(minuteWvView, false, showItemNum, itemHeight,
				minuteArray, new WheelView.OnItemChangeListener() {

					@Override
					public void onItemChange(int currentIndex,
							String currentItem) {
						LogUtils.i("==================getMinuteWheelView");
						// The minute wheel ends the chain, so a change here only refreshes the
						// text.
						updateStartTimeTv();
					}
				});
	}

	private void updateStartTimeTv() {

		int year = getYearCurrentItem();

		int month = getMonthCurrentItem();
		int day = getDayCurrentItem();
		int hour = getHourCurrentItem();
		int minute = getMiniusCurrentItem();

		// Turns indices into displayed values. In the current month the day is the index plus
		// today (today 15, index 2 gives 17), and the minute step gains the current tens digit
		// only in the current hour. In any other month or year the day list starts at 1, so the
		// index is incremented.
		if (year == getCurrentYear()) {
			month += getCurrentMonth();
			if (month == getCurrentMonth()) {
				day += getCurrentDay();
				if (day == getCurrentDay()) {
					hour += getCurrentHour();
					if (hour == getCurrentHour()) {
						minute += getCurrentMinute() / 10;
					}

				}
			} else {
				day++;
			}
		} else {
			// day list of a later year starts from 1
			day++;
		}
		// Calendar months are 0-based, while the label shows 1 to 12.
		month++;

		String hourStr = getDoubleNum(hour);
		// minute holds a 10-minute step, so step 3 prints 30.
		String minuteStr = getDoubleNum(minute * 10);
		String time = year + "年" + month + "月" + day + "日 " + hourStr + "时"
				+ minuteStr + "分";
		updateStartTimeTv(time);
	}

	/**
	 * Blank text is ignored, so the TextView keeps its previous value. Without a TextView the call
	 * does nothing.
	 */
	public void updateStartTimeTv(String time) {
		if (timeTv != null) {
			if (TextUtils.isNotBlank(time)) {
				timeTv.setText(time);
			}

		}
	}
}
