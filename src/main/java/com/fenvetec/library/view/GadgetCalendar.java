/*
 * Shows today's weekday, day of month and month name as three lines of text on a colored block,
 * and refreshes them at each midnight. GadgetCalendar.Map adds a color to Gadget.Map's density,
 * scale and location. ViewCalendar reads these once when built to set padding, text size and a
 * contrasting text color. scheduleCalendar reschedules itself on ThreadPool.getSecondary() and
 * hands each text update to the UI thread of Global.getActivity().
 */
package com.fenvetec.library.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.widget.TextView;

import com.fenvetec.library.util.Device;
import com.fenvetec.library.util.Global;
import com.fenvetec.library.util.ThreadPool;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.concurrent.TimeUnit;

public class GadgetCalendar extends Gadget {
    public GadgetCalendar(Map map) {
        super(map);

        // Replaces the view with a ViewCalendar built from the same map.
        view = new ViewCalendar(map);
    }

    public static class Map extends Gadget.Map {
        public Map() {
            // Runs after Gadget.Map's constructor, so a new calendar map starts blue with default
            // density, scale and gadget list.
            setColor();
        }

        public int getColor() {
            return (int) get(Key.COLOR);
        }

        public Map setColor() {
            setColor((int) Key.COLOR.getDefault());
            return this;
        }

        public Map setColor(int color) {
            put(Key.COLOR, color);
            return this;
        }

        private enum Key {
            COLOR(Color.BLUE);

            private Object DEFAULT;

            Key(Object DEFAULT) {
                this.DEFAULT = DEFAULT;
            }

            private Object getDefault() {
                return DEFAULT;
            }
        }
    }

    public static class ViewCalendar extends TextView {
        private GregorianCalendar calendar;
        private Date date;

        private float DS;

        public ViewCalendar(Context context) {
            super(context);
        }

        /**
         * DS scales padding and text; with density 2 and scale 1, DS is 2, giving 32 by 16 pixel
         * padding and 48sp text. A device reporting "rk3288_box" uses 0.5 in place of density.
         */
        public ViewCalendar(Map map) {
            super(Global.getActivity());

            if (Device.getDevice().equals("rk3288_box"))
                DS = 0.5f * map.getScale();
            else
                DS = map.getDensity() * map.getScale();

            setBackgroundColor(map.getColor());
            setGravity(Gravity.CENTER);
            setKeepScreenOn(true);
            setPadding((int) (16 * DS), (int) (8 * DS), (int) (16 * DS), (int) (8 * DS));
            setText(getCalendar());
            // A white background gets black text; any other background color gets white text.
            setTextColor(map.getColor() == Color.WHITE ? Color.BLACK : Color.WHITE);
            setTextSize(24 * DS);
            setTypeface(Typeface.DEFAULT_BOLD);
            scheduleCalendar();
        }

        /**
         * Sets calendar and date first; the three span builders format date, so they must run
         * after this assignment.
         */
        private CharSequence getCalendar() {
            calendar = new GregorianCalendar();
            date = new Date();

            return TextUtils.concat(getCalendarDayWeek(), "\n", getCalendarDayMonth(), "\n", getCalendarMonth());
        }

        @SuppressLint("SimpleDateFormat")
        private SpannableString getCalendarDayMonth() {
            // "d" gives the day with no leading zero, such as 7, drawn 3.5 times the base size so
            // it dominates the block.
            String source = new SimpleDateFormat("d").format(date);
            SpannableString spannable = new SpannableString(source);
            spannable.setSpan(new RelativeSizeSpan(3.5f), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannable;
        }

        @SuppressLint("SimpleDateFormat")
        private SpannableString getCalendarDayWeek() {
            // "EEEE" gives the full weekday name in the default locale, 1.25 times the base size.
            String source = new SimpleDateFormat("EEEE").format(date);
            SpannableString spannable = new SpannableString(source);
            spannable.setSpan(new RelativeSizeSpan(1.25f), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannable;
        }

        @SuppressLint("SimpleDateFormat")
        private SpannableString getCalendarMonth() {
            String source = new SimpleDateFormat("MMMM").format(date);
            SpannableString spannable = new SpannableString(source);
            spannable.setSpan(new RelativeSizeSpan(1.25f), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannable;
        }

        private void scheduleCalendar() {
            calendar = new GregorianCalendar();
            // Refresh at the next midnight, then at each midnight after it
            final long period = 1440;
            // Minutes left until midnight: at 22:30, 1440 - 1350 = 90. Seconds are ignored, so the
            // refresh can land up to a minute after midnight. Each refresh schedules the next from
            // the clock, so a day of 23 or 25 hours still ends at midnight.
            long initialDelay = period - (calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE));
            // The timer thread only schedules the work; setText runs through runOnUiThread because
            // Android views are changed on the UI thread, and scheduleCalendar then queues the
            // next midnight.
            ThreadPool.getSecondary().schedule(new Runnable() {
                @Override
                public void run() {
                    Global.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ViewCalendar.this.setText(getCalendar());
                        }
                    });
                    scheduleCalendar();
                }
            }, initialDelay, TimeUnit.MINUTES);
        }
    }
}
