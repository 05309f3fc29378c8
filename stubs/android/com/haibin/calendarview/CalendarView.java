// Stand-in for com.haibin.calendarview.CalendarView (the CalendarView library's calendar widget): a week-day header
// over one month page (a MonthView subclass given by setMonthView). Holds the selectable range, the selected day,
// the scheme marks and the shown month; single-day selection only.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The library's CalendarView pages its months with a ViewPager; this stub keeps a single MonthView
 * that refresh() redraws for whichever month is shown, so a month change repaints in place instead
 * of sliding a new page in.
 */
public class CalendarView extends LinearLayout {

    public interface OnCalendarSelectListener {
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    private int mMinKey = 19710101;
    private int mMaxKey = 20551231;
    private int mShownYear;
    private int mShownMonth;
    private Calendar mSelectedCalendar;
    private Map<String, Calendar> mSchemeDates = new HashMap<>();
    private boolean mMonthViewScrollable = true;
    private OnCalendarSelectListener mSelectListener;
    private MonthView mMonthView;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        addView(new WeekBar(context), new LayoutParams(LayoutParams.MATCH_PARENT,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics())));
        mSelectedCalendar = today();
        mShownYear = mSelectedCalendar.getYear();
        mShownMonth = mSelectedCalendar.getMonth();
    }

    /** Uses a MonthView subclass (with a (Context) constructor) to draw the month page. */
    public void setMonthView(Class<?> cls) {
        MonthView view;
        try {
            view = (MonthView) cls.getConstructor(Context.class).newInstance(getContext());
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot create month view " + cls, e);
        }
        if (mMonthView != null) {
            mMonthView.mCalendarView = null;
            removeView(mMonthView);
        }
        view.mCalendarView = this;
        mMonthView = view;
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Whether a horizontal swipe on the month page turns the month. */
    public void setMonthViewScrollable(boolean monthViewScrollable) {
        mMonthViewScrollable = monthViewScrollable;
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        mSelectListener = listener;
    }

    /** Limits the selectable days (months 1-based, bounds included); a selection outside moves to the start. */
    public void setRange(int minYear, int minYearMonth, int minYearDay, int maxYear, int maxYearMonth, int maxYearDay) {
        int min = minYear * 10000 + minYearMonth * 100 + minYearDay;
        int max = maxYear * 10000 + maxYearMonth * 100 + maxYearDay;
        if (min > max) return;
        mMinKey = min;
        mMaxKey = max;
        if (!isInRange(mSelectedCalendar)) {
            mSelectedCalendar = create(minYear, minYearMonth, minYearDay);
        }
        mShownYear = mSelectedCalendar.getYear();
        mShownMonth = mSelectedCalendar.getMonth();
        refresh();
    }

    /** Replaces the scheme marks; keys are Calendar.toString() of the marked days. */
    public void setSchemeDate(Map<String, Calendar> schemeDates) {
        mSchemeDates = schemeDates == null ? new HashMap<String, Calendar>() : schemeDates;
        refresh();
    }

    /** Shows the month of the given day (month 1-based) and selects that day, if it lies within the range. */
    public void scrollToCalendar(int year, int month, int day) {
        Calendar calendar = create(year, month, day);
        if (!isValid(calendar) || !isInRange(calendar)) return;
        select(calendar, false);
    }

    /** Shows the current month and selects today, if today lies within the range. */
    public void scrollToCurrent() {
        Calendar calendar = today();
        if (!isInRange(calendar)) return;
        select(calendar, false);
    }

    /** Makes the given day (month 1-based) the selected day without telling the listener. */
    public void setSelectStartCalendar(int startYear, int startMonth, int startDay) {
        // In the library this sets the start of a range selection and does nothing unless
        // range-select mode is on; this stub has no select modes, so the day simply becomes the
        // selected day.
        Calendar calendar = create(startYear, startMonth, startDay);
        if (!isValid(calendar) || !isInRange(calendar)) return;
        mSelectedCalendar = calendar;
        mShownYear = calendar.getYear();
        mShownMonth = calendar.getMonth();
        refresh();
    }

    // ---- used by MonthView

    boolean isInRange(Calendar calendar) {
        int key = calendar.toKey();
        return key >= mMinKey && key <= mMaxKey;
    }

    boolean isSelected(Calendar calendar) {
        return calendar.equals(mSelectedCalendar);
    }

    /** The 42 days of the shown month's page, Sunday-first, with flags and scheme marks filled in. */
    List<Calendar> monthItems() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(mShownYear, mShownMonth - 1, 1);
        c.add(java.util.Calendar.DAY_OF_MONTH, java.util.Calendar.SUNDAY - c.get(java.util.Calendar.DAY_OF_WEEK));
        Calendar today = today();
        List<Calendar> items = new ArrayList<>(MonthView.ROWS * 7);
        for (int i = 0; i < MonthView.ROWS * 7; i++) {
            Calendar item = create(c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH) + 1,
                    c.get(java.util.Calendar.DAY_OF_MONTH));
            item.setCurrentMonth(item.getYear() == mShownYear && item.getMonth() == mShownMonth);
            item.setCurrentDay(item.equals(today));
            Calendar scheme = mSchemeDates.get(item.toString());
            if (scheme != null) {
                item.setScheme(scheme.getScheme());
                item.setSchemeColor(scheme.getSchemeColor());
            }
            items.add(item);
            c.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
        return items;
    }

    void onDayClick(Calendar calendar) {
        if (!isInRange(calendar)) {
            if (mSelectListener != null) mSelectListener.onCalendarOutOfRange(calendar);
            return;
        }
        select(calendar, true);
    }

    /** Turns the shown month by delta, staying within the range; selects today or the 1st of the new month. */
    void onMonthSwipe(int delta) {
        if (!mMonthViewScrollable) return;
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(mShownYear, mShownMonth - 1, 1);
        c.add(java.util.Calendar.MONTH, delta);
        int year = c.get(java.util.Calendar.YEAR);
        int month = c.get(java.util.Calendar.MONTH) + 1;
        int firstKey = year * 10000 + month * 100 + 1;
        int lastKey = year * 10000 + month * 100 + c.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
        if (lastKey < mMinKey || firstKey > mMaxKey) return;
        Calendar today = today();
        Calendar target = today.getYear() == year && today.getMonth() == month ? today : create(year, month, 1);
        if (!isInRange(target)) {
            target = firstKey < mMinKey ? create(mMinKey / 10000, mMinKey / 100 % 100, mMinKey % 100)
                    : create(mMaxKey / 10000, mMaxKey / 100 % 100, mMaxKey % 100);
        }
        mSelectedCalendar = target;
        mShownYear = year;
        mShownMonth = month;
        refresh();
        if (mSelectListener != null) mSelectListener.onCalendarSelect(target, false);
    }

    // ----

    private void select(Calendar calendar, boolean isClick) {
        mSelectedCalendar = calendar;
        mShownYear = calendar.getYear();
        mShownMonth = calendar.getMonth();
        refresh();
        if (mSelectListener != null) {
            Calendar scheme = mSchemeDates.get(calendar.toString());
            if (scheme != null) {
                calendar.setScheme(scheme.getScheme());
                calendar.setSchemeColor(scheme.getSchemeColor());
            }
            mSelectListener.onCalendarSelect(calendar, isClick);
        }
    }

    private void refresh() {
        if (mMonthView != null) mMonthView.invalidate();
    }

    private static boolean isValid(Calendar calendar) {
        if (calendar.getMonth() < 1 || calendar.getMonth() > 12 || calendar.getDay() < 1) return false;
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(calendar.getYear(), calendar.getMonth() - 1, 1);
        return calendar.getDay() <= c.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
    }

    private static Calendar create(int year, int month, int day) {
        Calendar calendar = new Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        return calendar;
    }

    private static Calendar today() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        Calendar calendar = create(c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH) + 1,
                c.get(java.util.Calendar.DAY_OF_MONTH));
        calendar.setCurrentDay(true);
        return calendar;
    }

    /** The row of week-day names above the month page, Sunday first. */
    private static final class WeekBar extends View {
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final String[] mNames = DateFormatSymbols.getInstance().getShortWeekdays();

        WeekBar(Context context) {
            super(context);
            mPaint.setTextAlign(Paint.Align.CENTER);
            mPaint.setColor(0xFF333333);
            mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float cellWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / 7f;
            Paint.FontMetrics metrics = mPaint.getFontMetrics();
            float baseLine = getHeight() / 2f - (metrics.ascent + metrics.descent) / 2;
            for (int i = 0; i < 7; i++) {
                canvas.drawText(mNames[java.util.Calendar.SUNDAY + i], getPaddingLeft() + cellWidth * i + cellWidth / 2,
                        baseLine, mPaint);
            }
        }
    }
}
