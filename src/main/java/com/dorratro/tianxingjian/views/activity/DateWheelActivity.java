/*
 * Lets the user pick a start and an end date-time on two sets of four wheels (year, month-day,
 * hour, minute), then returns them to the caller as Date extras "start" and "end" with RESULT_OK.
 * onCreate binds the views, then initDataAndEvent fills the year, hour and minute arrays, builds
 * each day list through changeStartYear and changeEndYear, and attaches listeners. Each side's
 * scroll listener waits until all four of its wheels are idle, then writes the selection into the
 * matching TextView. The confirm button parses those two texts back with dateTimeFormat and checks
 * their order and span, so the TextViews are the state shared between the wheels and the result.
 */
package com.dorratro.tianxingjian.views.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorratro.tianxingjian.R;
import com.dorratro.tianxingjian.utils.ToastManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class DateWheelActivity extends Activity implements View.OnClickListener {

    private static final String TAG = DateWheelActivity.class.getSimpleName();
    /**
     * The four start wheels feed textStartTime and the four end wheels feed textEndTime; both sets
     * share the same year, hour and minute arrays.
     */
    private WheelView startWheelYear, startWheelDate, startWheelHour, startWheelMinutes,
            endWheelYear, endWheelDate, endWheelHour, endWheelMinutes;
    /**
     * years always holds 10 labels ending at the current year; the two day arrays are replaced
     * with new arrays on every year change.
     */
    private String[] years = new String[10], start_month_day, end_month_day, hours, minuts;
    /**
     * dayStartFormat prints a literal "00:00", so its output has the same shape as dateTimeFormat
     * and can later be parsed by it.
     */
    private SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy年"), dateTimeFormat = new SimpleDateFormat(
            "yyyy年MM月dd日 HH:mm"), dayStartFormat = new SimpleDateFormat("yyyy年MM月dd日 00:00");
    private TextView textStartTime, textEndTime;
    private LinearLayout layStart, layEnd, layStartTime, layEndTime, layContainer;
    private Button buttonSure;
    /**
     * ARGB colours: the side whose wheels are open shows its time text in RED and the other side
     * in BLACK.
     */
    private static final int RED = 0xffdc0e0b, BLACK = 0xff313131;

    /**
     * Set once in initDataAndEvent and compared against year labels to tell the current year from
     * past ones.
     */
    private int current_year = 0;

    /**
     * Each flag is true while its start wheel is idle, so the text is published only once no start
     * wheel is moving.
     */
    private boolean startYearScrollFinished = true, startDayScrollFinished = true,
            startHourScrollFinished = true, StartMinutesScrollFinished = true;
    private OnWheelScrollListener startScrollListener = new OnWheelScrollListener() {

        @Override
        public void onScrollingStarted(WheelView wheel) {
            // The listener is shared by all four start wheels, so it identifies which wheel moved
            // by reference.
            if (wheel == startWheelYear) {
                startYearScrollFinished = false;
            } else if (wheel == startWheelDate) {
                startDayScrollFinished = false;
            } else if (wheel == startWheelHour) {
                startHourScrollFinished = false;
            } else if (wheel == startWheelMinutes) {
                StartMinutesScrollFinished = false;
            }
        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
            if (wheel == startWheelYear) {
                startYearScrollFinished = true;
            } else if (wheel == startWheelDate) {
                startDayScrollFinished = true;
            } else if (wheel == startWheelHour) {
                startHourScrollFinished = true;
            } else if (wheel == startWheelMinutes) {
                StartMinutesScrollFinished = true;
            }
            // Waiting for all four prevents a half-finished selection from being written while
            // another start wheel is still spinning.
            if (startYearScrollFinished && startDayScrollFinished && startHourScrollFinished
                    && StartMinutesScrollFinished) {

                // Wheel indices map straight into the arrays because each adapter reports its
                // array's length as the item count.
                String year = years[startWheelYear.getCurrentItem()],
                        day = start_month_day[startWheelDate.getCurrentItem()],
                        hour = hours[startWheelHour.getCurrentItem()],
                        minute = minuts[startWheelMinutes.getCurrentItem()];
                // Builds the year label, the "MM月dd日" label, a space, then two-digit hour and
                // minute, which is exactly the dateTimeFormat pattern that getTimeperiod parses.
                String selectTime = year + day + " " + hour + ":" + minute;
                textStartTime.setText(selectTime);

            }
        }
    };

    /**
     * Same idle tracking as the start flags, kept separately so the two sides don't block each
     * other.
     */
    private boolean endYearScrollFinished = true, endDayScrollFinished = true,
            endHourScrollFinished = true, endMinutesScrollFinished = true;
    /**
     * Mirrors startScrollListener for the end wheels and writes to textEndTime.
     */
    private OnWheelScrollListener endScrollListener = new OnWheelScrollListener() {

        @Override
        public void onScrollingStarted(WheelView wheel) {
            if (wheel == endWheelYear) {
                endYearScrollFinished = false;
            } else if (wheel == endWheelDate) {
                endDayScrollFinished = false;
            } else if (wheel == endWheelHour) {
                endHourScrollFinished = false;
            } else if (wheel == endWheelMinutes) {
                endMinutesScrollFinished = false;
            }
        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
            if (wheel == endWheelYear) {
                endYearScrollFinished = true;
            } else if (wheel == endWheelDate) {
                endDayScrollFinished = true;
            } else if (wheel == endWheelHour) {
                endHourScrollFinished = true;
            } else if (wheel == endWheelMinutes) {
                endMinutesScrollFinished = true;
            }
            // The end text changes only when all four end wheels have stopped.
            if (endYearScrollFinished && endDayScrollFinished && endHourScrollFinished
                    && endMinutesScrollFinished) {

                String year = years[endWheelYear.getCurrentItem()],
                        day = end_month_day[endWheelDate.getCurrentItem()],
                        hour = hours[endWheelHour.getCurrentItem()],
                        minute = minuts[endWheelMinutes.getCurrentItem()];
                // Same shape as the start text, so both parse with dateTimeFormat.
                String selectTime = year + day + " " + hour + ":" + minute;
                textEndTime.setText(selectTime);

            }
        }
    };

    /**
     * initComponent must run first, because initDataAndEvent uses every view it looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wheel_date);
        initComponent();
        initDataAndEvent();
    }

    /**
     * Every id must exist in activity_wheel_date; a missing one leaves its field null and the
     * later setup calls fail.
     */
    private void initComponent() {
        startWheelYear = (WheelView) findViewById(R.id.wheel_year);
        startWheelDate = (WheelView) findViewById(R.id.wheel_month_date);
        startWheelHour = (WheelView) findViewById(R.id.wheel_hour);
        startWheelMinutes = (WheelView) findViewById(R.id.wheel_minutes);

        endWheelYear = (WheelView) findViewById(R.id.wheel_end_year);
        endWheelDate = (WheelView) findViewById(R.id.wheel_end_month_date);
        endWheelHour = (WheelView) findViewById(R.id.wheel_end_hour);
        endWheelMinutes = (WheelView) findViewById(R.id.wheel_end_minutes);

        layStart = (LinearLayout) findViewById(R.id.lay_start);
        layEnd = (LinearLayout) findViewById(R.id.lay_end);
        layStartTime = (LinearLayout) findViewById(R.id.lay_start_time);
        layEndTime = (LinearLayout) findViewById(R.id.lay_end_time);
        textStartTime = (TextView) findViewById(R.id.text_start_time);
        textEndTime = (TextView) findViewById(R.id.text_end_time);
        layContainer = (LinearLayout) findViewById(R.id.lay_container);
        buttonSure = (Button) findViewById(R.id.button_sure);
    }

    /**
     * Order matters here: each array a wheel reads is filled before the scroll listeners that
     * index into it are attached at the end.
     */
    private void initDataAndEvent() {
        layEnd.setOnClickListener(this);
        layStart.setOnClickListener(this);
        layContainer.setOnClickListener(this);
        buttonSure.setOnClickListener(this);

        // One Date instance backs both texts and the Calendar, so the wheel positions and the
        // texts describe the same moment.
        Date date = new Date();
        // Starts the range at midnight today and ends it at the current minute.
        textStartTime.setText(dayStartFormat.format(date));
        textEndTime.setText(dateTimeFormat.format(date));

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Debug print only; it does not affect the selection.
        System.out.println("DAY_OF_YEAR:---->" + calendar.get(Calendar.DAY_OF_YEAR));
        current_year = calendar.get(Calendar.YEAR);
        System.out.println("YEAR:---->" + calendar.get(Calendar.YEAR));
        // Labels run oldest first: i = 0 gives current_year - 9 and i = 9 gives current_year.
        for (int i = 0; i < years.length; i++) {
            years[i] = (current_year - years.length + i + 1) + "年";
        }

        // Cyclic wheels wrap, so scrolling past the current year lands on the oldest year.
        startWheelYear.setCyclic(true);
        startWheelYear.setVisibleItems(3);
        startWheelYear.setViewAdapter(new YearWheelAdpater(this, years));
        // Selects the current year, which is the last index.
        startWheelYear.setCurrentItem(years.length - 1);
        // Every year change rebuilds the start day list, which also resets the day wheel to its
        // first entry.
        startWheelYear.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                changeStartYear(newValue);
            }
        });

        endWheelYear.setCyclic(true);
        endWheelYear.setVisibleItems(3);
        endWheelYear.setViewAdapter(new YearWheelAdpater(this, years));
        endWheelYear.setCurrentItem(years.length - 1);
        endWheelYear.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                changeEndYear(newValue);
            }
        });

        // The explicit calls are needed because setCurrentItem ran before the change listeners
        // were added, so no day list exists yet.
        changeStartYear(years.length - 1);
        changeEndYear(years.length - 1);
        // For the current year the list ends at today, so the last item is today's date.
        startWheelDate.setCurrentItem(start_month_day.length - 1);
        endWheelDate.setCurrentItem(end_month_day.length - 1);

        // Zero-padded "00" to "23" keeps the built text two digits wide, matching "HH".
        hours = new String[24];
        for (int i = 0; i < 24; i++) {
            if (i < 10) {
                hours[i] = "0" + i;
            } else {
                hours[i] = "" + i;
            }
        }
        startWheelHour.setCyclic(true);
        startWheelHour.setVisibleItems(3);
        startWheelHour.setViewAdapter(new HoursWheelAdpater(this, hours));

        endWheelHour.setCyclic(true);
        endWheelHour.setVisibleItems(3);
        endWheelHour.setViewAdapter(new HoursWheelAdpater(this, hours));

        // Zero-padded "00" to "59" for the same reason, matching "mm".
        minuts = new String[60];
        for (int i = 0; i < 60; i++) {
            if (i < 10) {
                minuts[i] = "0" + i;
            } else {
                minuts[i] = "" + i;
            }
        }
        startWheelMinutes.setCyclic(true);
        startWheelMinutes.setVisibleItems(3);
        startWheelMinutes.setViewAdapter(new MinutesWheelAdpater(this, minuts));

        endWheelMinutes.setCyclic(true);
        endWheelMinutes.setVisibleItems(3);
        endWheelMinutes.setViewAdapter(new MinutesWheelAdpater(this, minuts));
        // 结束的时、分轮停在现在, 与结束时间文字一致
        endWheelHour.setCurrentItem(calendar.get(Calendar.HOUR_OF_DAY));
        endWheelMinutes.setCurrentItem(calendar.get(Calendar.MINUTE));

        // Attached last, after hours and minuts exist, since the listeners index into them.
        startWheelYear.addScrollingListener(startScrollListener);
        startWheelDate.addScrollingListener(startScrollListener);
        startWheelHour.addScrollingListener(startScrollListener);
        startWheelMinutes.addScrollingListener(startScrollListener);

        endWheelYear.addScrollingListener(endScrollListener);
        endWheelDate.addScrollingListener(endScrollListener);
        endWheelHour.addScrollingListener(endScrollListener);
        endWheelMinutes.addScrollingListener(endScrollListener);
    }

    /**
     * A tap on lay_container closes without a result; lay_start and lay_end toggle their wheel
     * panels; button_sure validates and returns.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lay_container:
                finish();
                break;
            case R.id.lay_start:
                // Opening one panel closes the other, so at most one set of wheels is shown, and
                // the open side's text turns red.
                if (layStartTime.getVisibility() == View.GONE) {
                    if (layEndTime.getVisibility() == View.VISIBLE) {
                        layEndTime.setVisibility(View.GONE);
                    }
                    layStartTime.setVisibility(View.VISIBLE);
                    textEndTime.setTextColor(BLACK);
                    textStartTime.setTextColor(RED);
                } else {
                    // A second tap on the same header only hides its panel and leaves the colours
                    // unchanged.
                    layStartTime.setVisibility(View.GONE);
                }
                break;
            case R.id.lay_end:
                if (layEndTime.getVisibility() == View.GONE) {

                    if (layStartTime.getVisibility() == View.VISIBLE) {
                        layStartTime.setVisibility(View.GONE);
                    }
                    layEndTime.setVisibility(View.VISIBLE);
                    textEndTime.setTextColor(RED);
                    textStartTime.setTextColor(BLACK);
                } else {
                    // Same toggle as the start header, applied to the end panel.
                    layEndTime.setVisibility(View.GONE);
                }
                break;
            case R.id.button_sure:
                getTimeperiod();
                break;
        }
    }

    /**
     * Reads the range from the displayed texts rather than the wheels, so it sees whatever the
     * scroll listeners last published.
     */
    private void getTimeperiod() {
        String startDateStr = (String) textStartTime.getText(), endDateString = (String) textEndTime
                .getText();
        try {
            Date startDate = dateTimeFormat.parse(startDateStr), endDate = dateTimeFormat
                    .parse(endDateString);

            // Difference in milliseconds; negative means the end is before the start.
            long timeDiff = endDate.getTime() - startDate.getTime();
            if (timeDiff < 0) {
                ToastManager.showMessage(this, "结束时间不能小于开始时间!");
            } else if (timeDiff / 1000 > 31 * 24 * 3600) {
                ToastManager.showMessage(this, "查询时间范围不能超过31天");
            } else {
                Intent intent = new Intent();
                // Date is Serializable, so it travels as a serializable extra, and the caller gets
                // both bounds with RESULT_OK.
                intent.putExtra("start", startDate);
                intent.putExtra("end", endDate);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }

        } catch (ParseException e) {
            // On a parse failure the stack trace is printed and the activity stays open with no
            // result set.
            e.printStackTrace();
        }

    }

    /**
     * 滚动月和日
     * 
     * @param item
     */
    private void changeStartYear(int item) {
        // item is a year wheel index; the label is compared as text with the current year's label.
        String year = years[item];
        try {
            Date date;

            // The current year uses now, so the list stops at today; a past year label parses to
            // the first day of that year.
            if (year.equals(current_year + "年")) {
                date = new Date();
            } else {
                date = yearFormat.parse(year);
            }

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            int days;
            if (year.equals(current_year + "年")) {
                // For the current year the day-of-year number is today's position, so dates after
                // today are never offered.
                days = calendar.get(Calendar.DAY_OF_YEAR);
            } else {

                // For a past year this gives 365 or 366, so leap years get a 29 February entry.
                days = calendar.getActualMaximum(Calendar.DAY_OF_YEAR);
            }

            start_month_day = new String[days];
            for (int i = 0; i < days; i++) {
                // Moving through DAY_OF_YEAR lets Calendar supply month and day; for example i =
                // 31 gives day 32, which reads as month 2, date 1, or "02月01日".
                calendar.set(Calendar.DAY_OF_YEAR, i + 1);

                int month = calendar.get(Calendar.MONTH) + 1, dayOfMonth = calendar
                        .get(Calendar.DATE);
                // Debug print on every iteration; it has no effect on the list.
                System.out.println("year:------>" + calendar.get(Calendar.YEAR));

                String mStr, dStr;
                if (month < 10) {
                    mStr = "0" + month;
                } else {
                    mStr = "" + month;
                }
                if (dayOfMonth < 10) {
                    dStr = "0" + dayOfMonth;
                } else {
                    dStr = "" + dayOfMonth;
                }
                // Index i holds day-of-year i + 1, so the list is in calendar order starting from
                // the first day of the year.
                start_month_day[i] = mStr + "月" + dStr + "日";
            }
            startWheelDate.setCyclic(true);
            startWheelDate.setVisibleItems(3);
            // A new adapter is needed because the array was replaced and its length can differ
            // from the old one.
            startWheelDate.setViewAdapter(new DateWheelAdpater(this, start_month_day));
            // Resets to the first day of the year whenever the start year changes.
            startWheelDate.setCurrentItem(0);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same algorithm as changeStartYear, but fills end_month_day and drives endWheelDate.
     */
    private void changeEndYear(int item) {
        String year = years[item];
        try {
            Date date;

            if (year.equals(current_year + "年")) {
                date = new Date();
            } else {
                date = yearFormat.parse(year);
            }

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            int days;
            if (year.equals(current_year + "年")) {
                days = calendar.get(Calendar.DAY_OF_YEAR);
            } else {
                days = calendar.getActualMaximum(Calendar.DAY_OF_YEAR);
            }
            // Length is today's day-of-year for the current year, or the year's full length
            // otherwise.
            end_month_day = new String[days];
            for (int i = 0; i < days; i++) {
                calendar.set(Calendar.DAY_OF_YEAR, i + 1);
                int month = calendar.get(Calendar.MONTH) + 1, dayOfMonth = calendar
                        .get(Calendar.DATE);
                System.out.println("year:------>" + calendar.get(Calendar.YEAR));
                String mStr, dStr;
                if (month < 10) {
                    mStr = "0" + month;
                } else {
                    mStr = "" + month;
                }
                if (dayOfMonth < 10) {
                    dStr = "0" + dayOfMonth;
                } else {
                    dStr = "" + dayOfMonth;
                }
                end_month_day[i] = mStr + "月" + dStr + "日";
            }
            endWheelDate.setCyclic(true);
            endWheelDate.setVisibleItems(3);
            endWheelDate.setViewAdapter(new DateWheelAdpater(this, end_month_day));
            // Resets the end day wheel to the first day of the chosen year.
            endWheelDate.setCurrentItem(0);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each adapter wraps a label array and shows entry index in its item layout's text view; the
     * count equals the array length, which keeps wheel index and array index aligned.
     */
    class YearWheelAdpater extends AbstractWheelTextAdapter {
        private String[] dataParams;

        public YearWheelAdpater(Context context, String[] dataParam) {
            // NO_RESOURCE here is paired with setItemTextResource on the next line, which names
            // the text view inside wheel_item_year that receives the label.
            super(context, R.layout.wheel_item_year, NO_RESOURCE);
            setItemTextResource(R.id.text_year);
            // Keeps the caller's array reference; a new day list is handed over by building a new
            // adapter rather than by changing this one.
            dataParams = dataParam;
        }

        @Override
        public int getItemsCount() {
            return dataParams.length;
        }

        @Override
        protected CharSequence getItemText(int index) {
            return dataParams[index];
        }

    }

    /**
     * Shows the "MM月dd日" labels built by changeStartYear or changeEndYear.
     */
    class DateWheelAdpater extends AbstractWheelTextAdapter {
        private String[] dataParams;

        public DateWheelAdpater(Context context, String[] dataParam) {
            super(context, R.layout.wheel_item_date, NO_RESOURCE);
            setItemTextResource(R.id.text_day);
            dataParams = dataParam;
        }

        @Override
        public int getItemsCount() {
            return dataParams.length;
        }

        @Override
        protected CharSequence getItemText(int index) {
            return dataParams[index];
        }

    }

    /**
     * Shows the shared hours array on both the start and end hour wheels.
     */
    class HoursWheelAdpater extends AbstractWheelTextAdapter {
        private String[] dataParams;

        public HoursWheelAdpater(Context context, String[] dataParam) {
            super(context, R.layout.wheel_item_hour, NO_RESOURCE);
            setItemTextResource(R.id.text_hour);
            dataParams = dataParam;
        }

        @Override
        public int getItemsCount() {
            return dataParams.length;
        }

        @Override
        protected CharSequence getItemText(int index) {
            return dataParams[index];
        }

    }

    /**
     * Shows the shared minute labels on both minute wheels.
     */
    class MinutesWheelAdpater extends AbstractWheelTextAdapter {
        private String[] dataParams;

        public MinutesWheelAdpater(Context context, String[] dataParam) {
            super(context, R.layout.wheel_item_minute, NO_RESOURCE);
            setItemTextResource(R.id.text_minute);
            dataParams = dataParam;
        }

        @Override
        public int getItemsCount() {
            return dataParams.length;
        }

        @Override
        protected CharSequence getItemText(int index) {
            return dataParams[index];
        }

    }
}
