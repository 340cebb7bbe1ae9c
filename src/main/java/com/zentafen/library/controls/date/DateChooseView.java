/*
 * Three-wheel year/month/day picker that limits choices to dates between maxAge and minAge years
 * before today. onFinishInflate inflates the layout. init then builds the month, year and day
 * lists, wires the wheel listeners and sets the starting selection. The year and month listeners
 * pull the selection back when it passes the latest allowed month, recompute the day count and
 * rebuild the day wheel when that count changes. Every listener reports the 1-based selection to
 * the optional OnDateChangedListener.
 */
package com.zentafen.library.controls.date;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.zentafen.library.R;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * 时间选择控件
 */

public class DateChooseView extends RelativeLayout {

    private Context mContext;
    //开始年 开始月 开始日
    private int minYear, minMonth, minDay;
    //最大的年龄和最小的年龄
    private int minAge, maxAge;
    //具体日期选中的值
    private int selectYear, selectMonth, selectDay;
    //天数的长度，根据月份变化做变化
    private int selectDaySize;
    //天数
    private List<String> dayList = new ArrayList<>();
    //月份数据源
    private List monthlist = new ArrayList<>();
    //年份数据源
    private List<String> yearList = new ArrayList<>();
    private String monthName;//月份列表根据xml获取
    private View contentView;
    private WheelView mMonthView;
    private WheelView mDayView;
    private WheelView mYearView;
    /**
     * The date minAge years ago minus one day, split into year, 1-based month and day, set in
     * init.
     */
    private int init_year, init_month, init_day;
    /**
     * minTimeMillis is that same point as epoch milliseconds, set in init.
     */
    private long minTimeMillis, maxTimeMillis;
    private OnDateChangedListener mOnDateChangeListener;

    public DateChooseView(Context context) {
        super(context);
    }

    public DateChooseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    public DateChooseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
    }

    /**
     * Takes effect only when called after inflation and before init. initView resets both ages
     * from resources, and init reads them once to build the year list.
     */
    public void setMaxAge(int maxAge) {
        this.maxAge = maxAge;
    }

    public void setMinAge(int minAge) {
        this.minAge = minAge;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Inflates the layout into this view, then looks up the wheels. init uses those wheels, so
        // it can only run after this.
        contentView = LayoutInflater.from(mContext).inflate(R.layout.date_choose_view, this);
        initView(contentView);
    }

    private void setWheelStyle(WheelView wheelView) {
        wheelView.setDividerColor(getResources().getColor(R.color.colorPrimary));
        wheelView.setDividerWidth(Tools.dip2px(1));
        wheelView.setItemsVisibleCount(5);
        wheelView.setTextColorCenter(getResources().getColor(R.color.colorPrimary));
        wheelView.setTextColorOut(getResources().getColor(R.color.color9b9b9b));
        wheelView.setTextSize(18);
        wheelView.setLineSpacingMultiplier(3f);
        wheelView.setAlphaGradient(true);
    }

    /**
     * Rebuilds the day list as 1..selectDaySize and clamps the selection. With selectDay 31 and a
     * 30-day month, the wheel moves to index 29 and selectDay becomes 30. Otherwise index
     * selectDay-1 is shown.
     */
    private void updateDayView() {
        dayList.clear();
        for (int i = 1; i <= selectDaySize; i++) {
            dayList.add(i + "");
        }
        mDayView.setAdapter(new ArrayWheelAdapter(dayList));
        if (dayList.size() > 0 && selectDay > dayList.size()) {
            mDayView.setCurrentItem(dayList.size() - 1);
            selectDay = Integer.parseInt(dayList.get(dayList.size() - 1));
        } else if (selectDay > 0) {
            mDayView.setCurrentItem(selectDay - 1);
        }

    }

    /**
     * The boundary month (minYear, minMonth) is cut to minDay, and any other month uses its real
     * length. selectMonth is 1-based while Calendar months are 0-based, so set(year, selectMonth,
     * 0) lands on day 0 of the next month, which is the last day of the selected one. For
     * selectMonth 2 that is February, giving 28 or 29.
     */
    private int getDayFromYearAndMonth() {
        if (selectYear == minYear && selectMonth == minMonth) {
            selectDaySize = minDay;
        } else {
            //获取当前的时间点 并更新最后一天是多少号
            Calendar end = Calendar.getInstance();
            end.set(selectYear, selectMonth, 0);
            int daySize = end.getActualMaximum(Calendar.DATE);
            selectDaySize = daySize;
        }
        return selectDaySize;
    }

    /**
     * 当前选中是否在年龄范围以内
     *
     * @return
     */
    private boolean isInAgeRange() {
        // Only year and month are checked: a selection is out of range when it is in minYear past
        // minMonth. The day limit is enforced separately through minDay.
        if (selectYear == minYear && selectMonth > minMonth) {
            return false;
        }
        return true;
    }

    private void initView(View view) {
        mMonthView = view.findViewById(R.id.date_choose_month_view);
        // The month wheel wraps around, while the year and day wheels stop at their ends.
        mMonthView.setCyclic(true);
        mDayView = view.findViewById(R.id.date_choose_day_view);
        mDayView.setCyclic(false);
        mYearView = view.findViewById(R.id.date_choose_year_view);
        mYearView.setCyclic(false);
        //加载默认的 最小年龄和最大年龄
        minAge = UIHelper.getInteger(R.integer.min_age);
        maxAge = UIHelper.getInteger(R.integer.max_age);
    }

    public void setmOnDateChangeListener(OnDateChangedListener mOnDateChangeListener) {
        this.mOnDateChangeListener = mOnDateChangeListener;
    }

    /**
     * 获取选中的时间
     *
     * @return
     */
    public int getYear() {
        return selectYear;
    }

    /**
     * Month is 1-based here, unlike the 0-based monthOfYear passed to init.
     */
    public int getMonth() {
        return selectMonth;
    }

    public int getDayOfMonth() {
        return selectDay;
    }

    public void init(int year, int monthOfYear, int dayOfMonth) {
        init(year, monthOfYear, dayOfMonth, null);
    }

    /**
     * 初始化默认选中的日期
     *
     * @param year
     * @param monthOfYear
     * @param dayOfMonth
     * @param onDateChangedListener
     */
    public void init(final int year, final int monthOfYear, final int dayOfMonth, OnDateChangedListener onDateChangedListener) {

        // The three-argument init passes null here, clearing any listener set earlier through the
        // setter.
        mOnDateChangeListener = onDateChangedListener;

        //年月日初始化用于默认显示和限制用户选择范围的开始点
        Calendar calendar = Calendar.getInstance();
        calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR, -minAge);//减去最小的年龄
        //再往前推一天
        calendar.setTimeInMillis(calendar.getTime().getTime() - 1000 * 60 * 60 * 24);
        init_year = calendar.get(Calendar.YEAR);
        //初始月
        init_month = calendar.get(Calendar.MONTH) + 1;
        //初始日
        init_day = calendar.get(Calendar.DAY_OF_MONTH);
        //初始的时间戳 最小年龄对应时间点的前一天
        Calendar minTimeCalendar = Calendar.getInstance();
        minTimeCalendar.add(Calendar.YEAR, -minAge);
        minTimeMillis = minTimeCalendar.getTime().getTime() - 1000 * 60 * 60 * 24;
        //月份列表根据xml获取
        monthName = mContext.getResources().getString(R.string.date_choose_string_month);
        String[] months = monthName.split(",");
        // The month and year lists are appended rather than cleared, so init is meant to run once
        // per view.
        monthlist.addAll(Arrays.asList(months));
        //获取最大的年份和开始的月份
        Calendar calendarmax = Calendar.getInstance();
        calendarmax.add(Calendar.YEAR, -minAge);
        minMonth = calendarmax.get(Calendar.MONTH) + 1;
        minYear = calendarmax.get(Calendar.YEAR);
        // Day of month minAge years ago, minus one and floored at 1. On the 15th it is 14; on the
        // 1st it becomes 1.
        minDay = calendarmax.get(Calendar.DATE) - 1;
        if (minDay < 1) {
            minDay = 1;
        }

        Calendar dateCalendar = Calendar.getInstance();
        dateCalendar.add(Calendar.YEAR, -maxAge);
        int maxYear = dateCalendar.get(Calendar.YEAR);
        //年份数据源
        for (int i = maxYear; i <= minYear; i++) {
            yearList.add(i + "");
        }

        // monthOfYear arrives 0-based and is stored 1-based. The month wheel index set later uses
        // it unchanged.
        selectMonth = monthOfYear + 1;
        selectYear = year;
        selectDay = dayOfMonth;

        //初始化天数数据源
        getDayFromYearAndMonth();
        for (int i = 1; i <= selectDaySize; i++) {
            dayList.add(i + "");
        }
        //-----------------------------------------------------以上是数据源的初始化
        //初始化WheelView的监听事件
        //监听 月份
        mMonthView.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                selectMonth = index + 1;
                if (!isInAgeRange()) {
                    // Passing minMonth while in minYear drops the year to the second-to-last
                    // entry, the year before minYear. This needs at least two years in the list.
                    mYearView.setCurrentItem(yearList.size() - 2);
                    selectYear = Integer.parseInt(yearList.get(yearList.size() - 2));
                }
                //如果换了月份 那么就更改 天数的列表
                getDayFromYearAndMonth();
                // The day wheel is rebuilt only when the month length changes, and updateDayView
                // may clamp selectDay before it is reported.
                if (selectDaySize != dayList.size()) {
                    updateDayView();
                }
                if (mOnDateChangeListener != null) {
                    mOnDateChangeListener.onDateChanged(selectYear, selectMonth, selectDay);
                }
            }
        });
        //监听 年份
        mYearView.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                selectYear = Integer.parseInt(yearList.get(index));
                if (!isInAgeRange()) {
                    // Landing on minYear with a later month snaps the month wheel back to
                    // minMonth.
                    mMonthView.setCurrentItem(minMonth - 1);
                    selectMonth = minMonth;
                }
                //如果换了年份 那么就更改 天数的列表
                getDayFromYearAndMonth();
                if (selectDaySize != dayList.size()) {
                    updateDayView();
                }

                if (mOnDateChangeListener != null) {
                    mOnDateChangeListener.onDateChanged(selectYear, selectMonth, selectDay);
                }
            }
        });
        //监听 日
        mDayView.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                selectDay = Integer.parseInt(dayList.get(index));
                if (mOnDateChangeListener != null) {
                    mOnDateChangeListener.onDateChanged(selectYear, selectMonth, selectDay);
                }
            }
        });

        /**
         * 设置WheelView的样式
         */
        try {
            // Sets the day wheel's SCALE_CONTENT field to 1.0f by reflection. Any failure, such as
            // the field not existing, is ignored and leaves the default.
            Field declaredField = mDayView.getClass().getDeclaredField("SCALE_CONTENT");
            declaredField.setAccessible(true);
            declaredField.set(mDayView, 1.0f);
            mDayView.invalidate();
        } catch (Exception e) {

        }
        setWheelStyle(mMonthView);
        setWheelStyle(mYearView);
        setWheelStyle(mDayView);
        //数据源的适配
        mMonthView.setAdapter(new ArrayWheelAdapter(monthlist));
        mYearView.setAdapter(new ArrayWheelAdapter(yearList));
        mDayView.setAdapter(new ArrayWheelAdapter(dayList));
        //初始化选中的下标
        mMonthView.setCurrentItem(monthOfYear);
        mDayView.setCurrentItem(dayOfMonth - 1);
        //初始化年份的选中
        for (int i = 0; i < yearList.size(); i++) {
            if (yearList.get(i)
                    .equals(year + "")) {
                mYearView.setCurrentItem(i);
            }
        }

    }

    /**
     * 选择变化事件
     */
    public interface OnDateChangedListener {
        void onDateChanged(int year, int month, int day);
    }

}
