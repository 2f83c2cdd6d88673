/*
 * Drives a three-column year/month/day picker for a birth date. It offers the hundred years ending
 * with the current year and no day later than today. init builds the year wheel, and its change
 * listener rebuilds the month wheel whenever the number of months changes. The month listener in
 * turn rebuilds the day wheel whenever the number of days changes, each time clamping the old
 * selection into the new range. Every change writes the chosen date into the given TextView, and
 * getBirthday turns the selection into a millisecond timestamp string once init has run.
 */
package cn.com.dratavia.kpar.ui.view.wheel;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dratavia.kpar.ui.view.wheelview.WheelView;
import cn.com.talvorio.kpar.R;

import com.bravonix.aframe.core.uitls.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class BirthdayDateWheel extends Wheel {

    private WheelView monthWv;
    private WheelView dayWv;

    /**
     * Labels of the day wheel now shown; its length before and after recomputing decides whether
     * the day wheel must be recreated.
     */
    protected String[] dayArray;

    /**
     * Number of years offered; the last entry is the current year, so with 100 the first is the
     * current year minus 99.
     */
    private int yearSize = 100;
    private TextView birthTv;

    private View dayWvView;
    private WheelView yearWv;
    private View yearWvView;
    private View monthWvView;
    private String[] monthArray;
    private String[] yearArray;

    /**
     * Only looks up the three column containers; the wheels themselves are created in init and in
     * the rebuild listeners.
     */
    public BirthdayDateWheel(RelativeLayout wheel, TextView tv) {
        super(wheel);
        this.birthTv = tv;

        dayWvView = wheel.findViewById(R.id.dayWv);
        yearWvView = wheel.findViewById(R.id.yearWv);
        monthWvView = wheel.findViewById(R.id.monthWv);

    }

    /**
     * Maps the year wheel's index back to a year: with current year Y and yearSize 100, index 99
     * gives Y and index 0 gives Y - 99. Before the wheel exists it returns Y.
     */
    public int getYearCurrentItem() {

        int year = getCurrentYear();
        if (yearWv != null) {
            year = year - (yearSize - (yearWv.getCurrentIndex() + 1));
        }

        return year;

    }

    /**
     * Zero-based month index (0 = January), or 0 before the month wheel exists.
     */
    public int getMonthCurrentItem() {
        int monthIndex = 0;
        if (monthWv != null) {
            monthIndex = monthWv.getCurrentIndex();
        }

        return monthIndex;

    }

    public int getDayCurrentItem() {
        int dayIndex = 0;
        if (dayWv != null) {
            dayIndex = dayWv.getCurrentIndex();
        }

        return dayIndex;

    }

    private int getCurrentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    private int getCurrentMonth() {
        return Calendar.getInstance().get(Calendar.MONTH);
    }

    private int getCurrentDay() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    private String[] getYearArray() {
        int year = getCurrentYear();
        String[] mYears = new String[yearSize];
        for (int i = 0; i < mYears.length; i++) {
            mYears[i] = year - (yearSize - (i + 1)) + "年";
        }
        return mYears;
    }

    /**
     * Months of the given year; for the current year the list only runs up to this month, so in
     * its fifth month it has five entries.
     */
    private String[] getMonthArray(int year) {
        int month = 12;

        int currentYear = getCurrentYear();
        if (year == currentYear) {
            month = getCurrentMonth() + 1;
        }

        String[] mMonths = new String[month];

        for (int i = 0; i < mMonths.length; i++) {

            mMonths[i] = (i + 1) + "月";

        }
        return mMonths;
    }

    /**
     * month is zero-based. In the current year and month the list stops at today's day; otherwise
     * it holds the month's length, with February getting 29 days when year is divisible by 4, so
     * 2024 with month 1 gives 29 entries.
     */
    private String[] getDayArray(int year, int month) {
        int day = 0;
        int currentYear = getCurrentYear();
        int currentMonth = getCurrentMonth();
        if ((year == currentYear) && (month == currentMonth)) {
            day = getCurrentDay();
        } else {
            switch (month) {
                case 0:
                case 2:
                case 4:
                case 6:
                case 7:
                case 9:
                case 11:
                    day = 31;
                    break;
                case 1:
                    day = year % 4 == 0 ? 29 : 28;
                    break;
                default:
                    day = 30;
                    break;
            }
        }


        String[] mDays = new String[day];
        for (int i = 0; i < mDays.length; i++) {
            mDays[i] = (i + 1) + "日";
        }
        return mDays;
    }

    @Override protected void init() {
        super.init();

        yearArray = getYearArray();

        // A different month count rebuilds the month wheel. This includes the first call, since
        // monthArray starts null and oldLength is then 0. An unchanged count still recomputes the
        // day column, because the leap rule and the current-month limit depend on the year.
        yearWv = new MyWheelView(yearWvView, false, showItemNum, itemHeight, yearArray, new WheelView.OnItemChangeListener() {
            @Override public void onItemChange(int index, String item) {
                try {
                    int year = getYearCurrentItem();
                    int oldLength = monthArray == null ? 0 : monthArray.length;

                    monthArray = getMonthArray(year);
                    int newLength = monthArray.length;
                    if (newLength != oldLength) {
                        int month = getMonthCurrentItem();
                        // The index is read from the old month wheel before it is replaced; moving
                        // to the current year in its fourth month cuts the list to 4 entries, so
                        // index 10 becomes 3.
                        if (month > newLength - 1) {
                            month = newLength - 1;
                        }

                        monthWv = getMonthWheelView(monthArray);
                        monthWv.setCurrent(month);
                    } else if (monthWv != null) {
                        int oldDays = dayArray == null ? 0 : dayArray.length;
                        dayArray = getDayArray(year, getMonthCurrentItem());
                        if (dayArray.length != oldDays) {
                            int day = getDayCurrentItem();
                            if (day > dayArray.length - 1) {
                                day = dayArray.length - 1;
                            }
                            dayWv = getDayWheelView(dayArray);
                            dayWv.setCurrent(day);
                        }
                    }
                    updateStartTimeTv();
                } catch (Exception e) {

                }

            }
        });
        // Selects the last year entry, the current year, as the starting value.
        yearWv.setCurrent(yearArray.length - 1);

    }

    private MyWheelView getMonthWheelView(String[] monthArray) {
        return new MyWheelView(monthWvView, false, showItemNum, itemHeight, monthArray, new WheelView.OnItemChangeListener() {
            @Override public void onItemChange(int index, String item) {
                try {
                    int year = getYearCurrentItem();
                    int month = getMonthCurrentItem();
                    int oldLength = dayArray == null ? 0 : dayArray.length;

                    dayArray = getDayArray(year, month);
                    int newLength = dayArray.length;
                    // Rebuilding only on a length change keeps the existing day wheel when, for
                    // example, going from January to March, both with 31 days.
                    if (oldLength != newLength) {
                        int day = getDayCurrentItem();
                        if (day > newLength - 1) {
                            day = newLength - 1;
                        }
                        dayWv = getDayWheelView(dayArray);
                        dayWv.setCurrent(day);
                    }
                    updateStartTimeTv();
                } catch (Exception e) {

                }
            }
        });
    }

    private MyWheelView getDayWheelView(String[] dayArray) {
        return new MyWheelView(dayWvView, false, showItemNum, itemHeight, dayArray, new WheelView.OnItemChangeListener() {
            @Override public void onItemChange(int index, String item) {
                try {
                    updateStartTimeTv();
                } catch (Exception e) {

                }
            }
        });
    }

    private void updateStartTimeTv() {

        int year = getYearCurrentItem();
        int month = getMonthCurrentItem();
        int day = getDayCurrentItem();

        // Indexes are zero-based, so one is added to month and day for display; month index 0 and
        // day index 14 give 1月15日.
        updateStartTimeTv(year + "年" + (month + 1) + "月" + (day + 1) + "日 ");
    }

    private void updateStartTimeTv(String time) {
        if (birthTv != null) {
            if (TextUtils.isNotBlank(time)) {
                birthTv.setText(time);
            }
        }
    }

    /**
     * @return the selected date as epoch milliseconds, or null if not initialised
     */
    public String getBirthday() {
        // The string is parsed in the default time zone, so the result is local midnight of the
        // chosen day; a parse failure also yields null.
        if (isInit) {
            int year = getYearCurrentItem();
            int month = getMonthCurrentItem();
            int day = getDayCurrentItem();
            try {
                Date d = new SimpleDateFormat("yyyy-M-d").parse(year + "-" + (month + 1) + "-" + (day + 1));
                return d.getTime() + "";
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

}
