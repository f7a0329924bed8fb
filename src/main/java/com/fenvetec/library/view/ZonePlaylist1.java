/*
 * Shows a playlist of image, text, video and web items in one screen zone, one item at a time,
 * each for its own duration, skipping items whose date, time or weekday rules do not hold right
 * now. Map keeps the items in a Playlist sorted by integer key, built from JSON objects or, when
 * empty, from four sample images. The ViewPlaylist constructor turns each item into a child view
 * and fills per-child lists with its duration and rules, all indexed by the same child position. A
 * Handler message advances to the next playable child and re-posts itself after that child's
 * duration. Flipping runs only while the window is visible, flipping is started and the screen is
 * on, and a pool task refreshes the schedule flag every quarter hour while attached.
 */
package com.fenvetec.library.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.fenvetec.library.util.Alert;
import com.fenvetec.library.util.Global;
import com.fenvetec.library.util.ThreadPool;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TreeMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Zone whose view is a ViewPlaylist built from the zone's playlist Map.
 */
public class ZonePlaylist1 extends Zone
{
    /**
     * The built view is stored in the inherited view field through a SoftReference, so the garbage
     * collector may clear it under memory pressure.
     */
    public ZonePlaylist1(Map map)
    {
        super(map);
        
        view = new SoftReference<View>(new ViewPlaylist(map));
    }
    
    /**
     * FrameLayout that behaves like a view flipper: only the child at mWhichChild is VISIBLE, and
     * a timed message moves the display on, filtering children through the playable checks.
     */
    public static class ViewPlaylist extends FrameLayout
    {
        private static final String TAG = ViewPlaylist.class.getSimpleName();
        private static final boolean LOGD = false;
        
        /**
         * What-code of the only message the handler acts on; removing pending messages of this
         * code stops the flip cycle.
         */
        private final int FLIP_MSG = 1;
        
        /**
         * Type strings matched against each playitem's type in the constructor switch; any other
         * type falls to the default branch.
         */
        private final String IMAGE = "image";
        private final String TEXT  = "text";
        private final String VIDEO = "video";
        private final String WEB   = "web";
        
        /**
         * Together with mFirstTime, decides whether the very first child shown is animated; later
         * flips always request animation.
         */
        boolean mAnimateFirstTime = true;
        boolean mFirstTime = true;
        /**
         * Index of the displayed child; the per-child getters without an argument read their lists
         * at this index.
         */
        int mWhichChild = 0;
        Animation mInAnimation;
        Animation mOutAnimation;
        
        private boolean mAutoStart = false;
        /**
         * Per-child lists are parallel to the children: entry i belongs to child i, so they must
         * be filled in the same order the views are added.
         */
        private ArrayList<String> mDateStart = new ArrayList<>();
        private ArrayList<String> mDateStop  = new ArrayList<>();
        private ArrayList<String> mDays = new ArrayList<>();
        private ArrayList<Boolean> mDefault = new ArrayList<>();
        /**
         * Durations in milliseconds, converted from seconds in setDuration.
         */
        private ArrayList<Integer> mDuration = new ArrayList<>();
        private ArrayList<String> mFilename = new ArrayList<>();
        /**
         * True while a FLIP_MSG may be pending; only updateRunning changes it, and only when the
         * combined running condition changes.
         */
        private boolean mRunning = false;
        /**
         * Handler() with no looper argument binds to the thread that builds the view, so flips run
         * on that thread; a single pending message drives the whole cycle, each run posting the
         * next.
         */
        private final Handler mHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                if (msg.what == FLIP_MSG)
                {
                    if (mRunning)
                    {
                        setViewPrevious();
                        // The next child is shown at least once before the check, so the current
                        // child is always left behind. One round at most: with nothing playable
                        // the round ends back on the child it started from.
                        int round = getChildCount();
                        do
                        {
                            showNext();
                        }
                        while (!isPlayable() && --round > 0);
                        setViewNext();
                        // The delay is the duration of the child just chosen, so each item stays
                        // up for its own time before the next flip.
                        sendMessageDelayed(obtainMessage(FLIP_MSG), getDuration());
                    }
                }
            }
        };
        /**
         * Set by startFlipping and cleared by stopFlipping; one of the three conditions
         * updateRunning needs.
         */
        private boolean mStarted = false;
        private double mZoneHeight;
        private double mZoneWidth;
        private ArrayList<String> mTimeStart = new ArrayList<>();
        private ArrayList<String> mTimeStop  = new ArrayList<>();
        /**
         * Cleared when the screen turns off and set again when the user unlocks, so flipping
         * pauses while nobody can see it.
         */
        private boolean mUserPresent = true;
        /**
         * Mirrors window visibility; set in onWindowVisibilityChanged and cleared on detach.
         */
        private boolean mVisible = false;
        private final BroadcastReceiver mReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                String action = intent.getAction();
                if (Intent.ACTION_SCREEN_OFF.equals(action))
                {
                    mUserPresent = false;
                    updateRunning();
                }
                else if (Intent.ACTION_USER_PRESENT.equals(action))
                {
                    mUserPresent = true;
                    // Resumes without animating the redisplay of the current child, unlike the
                    // screen-off path, which passes true; when stopping, the flag has no effect.
                    updateRunning(false);
                }
            }
        };
        /**
         * True while at least one scheduled child is live; while it is set, isPlayable rejects
         * children marked default, so default items fill only the gaps between scheduled ones.
         */
        private boolean mSchedule;
        /**
         * Current-time snapshot read by all the playable checks; isPlayable, isSchedule and
         * onAttachedToWindow each replace it with a fresh calendar before the checks run.
         */
        private GregorianCalendar mCalendar;
        /**
         * The quarter-hour task runs on a pool thread and writes mSchedule, which the UI thread
         * reads when choosing the next child. It runs while the view is attached.
         */
        private final Runnable mScheduleRefresh = new Runnable()
        {
            @Override
            public void run()
            {
                mSchedule = isSchedule();
            }
        };
        /**
         * Non-null once the view has been attached, which is how onAttachedToWindow tells a
         * re-attach from the first attach.
         */
        private ScheduledFuture<?> mScheduleFuture;
        
        private ViewPlaylist(Context context)
        {
            super(context);
            
            initViewAnimator(context, null);
        }
        
        /**
         * Builds one child per playlist entry, then starts flipping; nothing actually flips until
         * the window becomes visible and updateRunning sees all three conditions true.
         */
        private ViewPlaylist(Map map)
        {
            super(Global.getActivity());
            
            initViewAnimator(Global.getActivity(), null);
            
            mZoneWidth = map.getRelativeWidth();
            mZoneHeight = map.getRelativeHeight();
            
            Alert.send();
            // Also resets mWhichChild to 0 and mFirstTime to true, so the first child added is the
            // displayed one.
            removeAllViews();
            Alert.send();
            // An empty playlist is filled with the four sample items, so at least one child is
            // always added below.
            if (map.getPlaylist().isEmpty()) map.addPlayitem();
            // TreeMap iteration runs in ascending key order, and each key is used as an insert
            // position in both the ViewGroup and the ArrayLists; since each position may not
            // exceed the current size, keys are expected to run 0, 1, 2 and so on without gaps.
            for (java.util.Map.Entry<Integer, Map.Playitem> entry : map.getPlaylist().entrySet())
            {
                    switch (entry.getValue().getType())
                    {
                        case IMAGE:
                            addView(new ZoneImage.ViewImage(new ZoneImage.Map()
                                    .setFilename(entry.getValue().getFilename())
                                    .setSubscale(1)), entry.getKey());
                            setDuration(entry.getValue().getDuration(), entry.getKey());
                            break;
                            
                        case TEXT:
                            ZoneText.Map mapZoneText = new ZoneText.Map();
                            // Two leading line breaks push the message down from the top of the
                            // text view; size 128, blue on white, are fixed here for every text
                            // item.
                            mapZoneText.setText("\n\n" + entry.getValue().getMessage());
                            mapZoneText.setTextSize(128);
                            mapZoneText.setTextColor(Color.BLUE);
                            mapZoneText.setBackColor(Color.WHITE);
                            addView(new ZoneText.ViewText(mapZoneText), entry.getKey());
                            setDuration(entry.getValue().getDuration(), entry.getKey());
                            break;
                            
                        case VIDEO:
                            ZoneVideo.Map mapZoneVideo = new ZoneVideo.Map();
                            mapZoneVideo.setFilename(entry.getValue().getFilename());
                            addView(new ZoneVideo.ViewVideo(mapZoneVideo), entry.getKey());
                            // A video item's duration comes from the video map, not from the
                            // playitem's own duration field.
                            setDuration(mapZoneVideo.getDuration(), entry.getKey());
                            break;
                            
                        case WEB:
                            addView(new ZoneWeb.ViewWeb(new ZoneWeb.Map().setSource(entry.getValue().getAddress()))
                                    , entry.getKey());
                            setDuration(entry.getValue().getDuration(), entry.getKey());
                            break;
                            
                        // An unknown type shows an empty view for its duration, so the children
                        // stay in step with the per-child lists below.
                        default:
                            addView(new View(getContext()), entry.getKey());
                            setDuration(entry.getValue().getDuration(), entry.getKey());
                            break;
                    }
                    // The schedule rules are stored for every branch, so the lists stay the same
                    // length as the child count.
                    setDefault(entry.getValue().getDefault(), entry.getKey());
                    setDays(entry.getValue().getDays(), entry.getKey());
                    setDateStart(entry.getValue().getDateStart(), entry.getKey());
                    setDateStop(entry.getValue().getDateStop(), entry.getKey());
                    setTimeStart(entry.getValue().getTimeStart(), entry.getKey());
                    setTimeStop(entry.getValue().getTimeStop(), entry.getKey());
                    setFilename(entry.getValue().getFilename(), entry.getKey());
            }
            
            // Computes the flag once up front, because the quarter-hour task only starts when the
            // view is attached.
            mSchedule = isSchedule();
            
            // With auto-start set, every attach calls startFlipping again.
            setAutoStart(true);
            
            // Keeps the display awake while this view is shown.
            setKeepScreenOn(true);
            
            startFlipping();
        }
        
        /**
         * The first child added becomes VISIBLE and every later one GONE, so exactly one child
         * shows before flipping begins.
         */
        @Override
        public void addView(@NonNull View child, int index, ViewGroup.LayoutParams params)
        {
            super.addView(child, index, params);
            if (getChildCount() == 1)
            {
                child.setVisibility(VISIBLE);
            }
            else
            {
                child.setVisibility(GONE);
            }
        }
        
        @Override
        protected void onAttachedToWindow()
        {
            super.onAttachedToWindow();
            
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            // Registered on every attach and unregistered on every detach, so the two calls stay
            // paired.
            getContext().registerReceiver(mReceiver, filter);
            
            // Attached again after a detach, the schedule flag is first brought up to date.
            if (mScheduleFuture != null) mSchedule = isSchedule();
            // Taken here only to read the current minute for the first delay.
            mCalendar = new GregorianCalendar();
            // Re-evaluate the schedule on each quarter hour while attached
            long period = 15;
            // Delay to the next quarter hour in whole minutes, ignoring seconds: at minute 7 it is
            // 15 - 7 = 8, so the task runs at minute 15; at minute 0 it is 15, not 0, so the first
            // refresh waits a full quarter.
            long initialDelay = period - mCalendar.get(Calendar.MINUTE) % period;
            // Runs on the secondary pool, not the UI thread; the future is kept so detach can
            // cancel it.
            mScheduleFuture = ThreadPool.getSecondary().scheduleAtFixedRate(mScheduleRefresh, initialDelay, period, TimeUnit.MINUTES);
            
            if (mAutoStart)
            {
                startFlipping();
            }
        }
        
        @Override
        protected void onDetachedFromWindow()
        {
            // Clearing mVisible before updateRunning makes the running condition false, which
            // removes any pending flip message.
            super.onDetachedFromWindow();
            
            mVisible = false;
            getContext().unregisterReceiver(mReceiver);
            updateRunning();
            // Nor does the schedule refresh keep a detached view alive.
            mScheduleFuture.cancel(false);
        }
        
        /**
         * A view that is not a child is ignored, since indexOfChild returns -1 for it.
         */
        public void removeView(@NonNull View view)
        {
            int index = indexOfChild(view);
            if (index >= 0)
            {
                removeViewAt(index);
            }
        }
        
        public void removeViewInLayout(@NonNull View view)
        {
            removeView(view);
        }
        
        public void removeViewsInLayout(int start, int count)
        {
            removeViews(start, count);
        }
        
        /**
         * After removal, keeps mWhichChild valid: with children 0, 1, 2 and child 2 shown,
         * removing index 2 leaves 2 children and 2 >= 2, so child 1 is shown; removing the shown
         * child 0 shows the new child 0, the former child 1.
         */
        public void removeViewAt(int index)
        {
            super.removeViewAt(index);
            
            int childCount = getChildCount();
            
            if (childCount == 0)
            {
                mWhichChild = 0;
                mFirstTime = true;
            }
            else if (mWhichChild >= childCount)
            {
                // Displayed child was removed
                setDisplayedChild(childCount - 1);
            }
            else if (mWhichChild == index)
            {
                // Displayed child was removed
                setDisplayedChild(mWhichChild);
            }
        }
        
        /**
         * When the shown child falls inside the removed range, setDisplayedChild wraps any index
         * past the end to 0: with 5 children showing 3, removing 3 from start 2 leaves 2, and
         * index 3 becomes 0.
         */
        public void removeViews(int start, int count)
        {
            super.removeViews(start, count);
            if (getChildCount() == 0)
            {
                mWhichChild = 0;
                mFirstTime = true;
            }
            else if (mWhichChild >= start && mWhichChild < start + count)
            {
                // Displayed child was removed
                setDisplayedChild(mWhichChild);
            }
        }
        
        public void removeAllViews()
        {
            super.removeAllViews();
            mWhichChild = 0;
            mFirstTime = true;
        }
        
        /**
         * Returns null when there are no children, because getChildAt yields null for an index out
         * of range.
         */
        public View getCurrentView()
        {
            return getChildAt(mWhichChild);
        }
        
        private String getDateStart(int child)
        {
            return mDateStart.get(child);
        }
        
        private String getDateStop(int child)
        {
            return mDateStop.get(child);
        }
        
        private String getDays(int child)
        {
            return mDays.get(child);
        }
        
        /**
         * The getters without an argument read the displayed child's entry, so they must follow a
         * setDisplayedChild that picked a valid index.
         */
        private boolean getDefault()
        {
            return mDefault.get(getDisplayedChild());
        }
        
        public int getDisplayedChild()
        {
            return mWhichChild;
        }
        
        /**
         * Milliseconds, ready for sendMessageDelayed.
         */
        private int getDuration()
        {
            return mDuration.get(getDisplayedChild());
        }
        
        private String getFilename()
        {
            return mFilename.get(getDisplayedChild());
        }
        
        public Animation getInAnimation()
        {
            return mInAnimation;
        }
        
        public Animation getOutAnimation()
        {
            return mOutAnimation;
        }
        
        private String getTimeStart(int child)
        {
            return mTimeStart.get(child);
        }
        
        private String getTimeStop(int child)
        {
            return mTimeStop.get(child);
        }
        
        private void initViewAnimator(Context context, AttributeSet attrs)
        {
        }
        
        private boolean isAutoStart()
        {
            return mAutoStart;
        }
        
        private boolean isFlipping()
        {
            return mStarted;
        }
        
        /**
         * Checks the displayed child against the time now. While mSchedule is set, a child marked
         * default is rejected; otherwise the default flag plays no part, so default items show
         * only while no scheduled item is live.
         */
        private boolean isPlayable()
        {
            boolean schedule = true;
            
            mCalendar = new GregorianCalendar();
            if (mSchedule) schedule = !getDefault();
            
            return isPlayableDate() && isPlayableTime() && isPlayableDays() && schedule;
        }
        
        private boolean isPlayableDate()
        {
            return isPlayableDate(getDisplayedChild());
        }
        
        /**
         * Dates are read as eight characters laid out as four-digit year, two-digit month,
         * two-digit day. Both ends are inclusive: a stop on day 15 still plays on the 15th and
         * ends from the 16th. A shorter or non-numeric value throws from substring or parseInt
         * instead of counting as missing.
         */
        private boolean isPlayableDate(int child)
        {
            boolean result = false;
            
            int mYear = mCalendar.get(Calendar.YEAR);
            int mMonth = mCalendar.get(Calendar.MONTH) + 1;   // Note: zero based!
            int mDate = mCalendar.get(Calendar.DAY_OF_MONTH);
            
            if (!getDateStart(child).isEmpty() && !getDateStop(child).isEmpty())
            {
                int start_year = Integer.parseInt(getDateStart(child).substring(0, 4));
                int start_month = Integer.parseInt(getDateStart(child).substring(4, 6));
                int start_date = Integer.parseInt(getDateStart(child).substring(6, 8));
                // Start reached if this is the start month on or after the start day, a later
                // month of the start year, or any later year.
                boolean mStartDate = (mYear == start_year && mMonth == start_month && mDate >= start_date)
                        || (mYear == start_year && mMonth > start_month)
                        || mYear > start_year;
                
                int stop_year = Integer.parseInt(getDateStop(child).substring(0, 4));
                int stop_month = Integer.parseInt(getDateStop(child).substring(4, 6));
                int stop_date = Integer.parseInt(getDateStop(child).substring(6, 8));
                // Past the stop only after the stop day, so the stop day itself still plays.
                boolean mStopDate = (mYear == stop_year && mMonth == stop_month && mDate > stop_date)
                        || (mYear == stop_year && mMonth > stop_month)
                        || mYear > stop_year;
                
                result = mStartDate && !mStopDate;
            }
            else if (!getDateStart(child).isEmpty())
            {
                int start_year = Integer.parseInt(getDateStart(child).substring(0, 4));
                int start_month = Integer.parseInt(getDateStart(child).substring(4, 6));
                int start_date = Integer.parseInt(getDateStart(child).substring(6, 8));
                result = (mYear == start_year && mMonth == start_month && mDate >= start_date)
                        || (mYear == start_year && mMonth > start_month)
                        || mYear > start_year;
            }
            else if (!getDateStop(child).isEmpty())
            {
                int stop_year = Integer.parseInt(getDateStop(child).substring(0, 4));
                int stop_month = Integer.parseInt(getDateStop(child).substring(4, 6));
                int stop_date = Integer.parseInt(getDateStop(child).substring(6, 8));
                result = !(mYear == stop_year && mMonth == stop_month && mDate > stop_date)
                        && !(mYear == stop_year && mMonth > stop_month)
                        && !(mYear > stop_year);
            }
            else
            {
                // No date limits means the child plays on any date.
                result = true;
            }
            
            return result;
        }
        
        private boolean isPlayableDays()
        {
            return isPlayableDays(getDisplayedChild());
        }
        
        /**
         * Weekday rule taken from mCalendar's day of week.
         */
        private boolean isPlayableDays(int child)
        {
            boolean result = false;
            
            // Names must match exactly, including case and the plural form; an empty string allows
            // every day, and any other text never plays.
            switch (getDays(child))
            {
                case "Sundays":
                    result = mCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY;
                    break;
                
                case "Mondays":
                    result = mCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY;
                    break;
                
                case "Tuesdays":
                    result = mCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY;
                    break;
                
                case "Wednesdays":
                    result = mCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY;
                    break;
                
                case "Thursdays":
                    result = mCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY;
                    break;
                
                case "Fridays":
                    result = mCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY;
                    break;
                
                case "Saturdays":
                    result = mCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY;
                    break;
                
                case "Weekdays":
                    result = mCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY
                            || mCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY
                            || mCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY
                            || mCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY
                            || mCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY;
                    break;
                
                case "Weekends":
                    result = mCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY
                            || mCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY;
                    break;
                
                case "":
                    result = true;
                    break;
                
                default:
                    result = false;
                    break;
            }
            
            return result;
        }
        
        private boolean isPlayableTime()
        {
            return isPlayableTime(getDisplayedChild());
        }
        
        /**
         * Times are read as four digits, hour then minute on a 24-hour clock. The start is
         * inclusive and the stop exclusive: with 0900 and 1730, 17:29 plays and 17:30 does not.
         */
        private boolean isPlayableTime(int child)
        {
            boolean result = false;
            
            int mHour = mCalendar.get(Calendar.HOUR_OF_DAY);
            int mMinute = mCalendar.get(Calendar.MINUTE);
            
            if (!getTimeStart(child).isEmpty() && !getTimeStop(child).isEmpty())
            {
                int start_hour = Integer.parseInt(getTimeStart(child).substring(0, 2));
                int start_minute = Integer.parseInt(getTimeStart(child).substring(2, 4));
                // Started when in the start hour at or past the start minute, or in any later
                // hour.
                boolean mStartTime = (mHour == start_hour && mMinute >= start_minute) || (mHour > start_hour);
                
                int stop_hour = Integer.parseInt(getTimeStop(child).substring(0, 2));
                int stop_minute = Integer.parseInt(getTimeStop(child).substring(2, 4));
                boolean mStopTime = (mHour == stop_hour && mMinute >= stop_minute) || (mHour > stop_hour);
                
                result = mStartTime && !mStopTime;
            }
            else if (!getTimeStart(child).isEmpty())
            {
                int start_hour = Integer.parseInt(getTimeStart(child).substring(0, 2));
                int start_minute = Integer.parseInt(getTimeStart(child).substring(2, 4));
                result = (mHour == start_hour && mMinute >= start_minute) || (mHour > start_hour);
            }
            else if (!getTimeStop(child).isEmpty())
            {
                int stop_hour = Integer.parseInt(getTimeStop(child).substring(0, 2));
                int stop_minute = Integer.parseInt(getTimeStop(child).substring(2, 4));
                // Stop-only: plays until the stop minute is reached, from midnight on.
                result = !((mHour == stop_hour && mMinute >= stop_minute) || (mHour > stop_hour));
            }
            else
            {
                // No time limits means the child plays at any time of day.
                result = true;
            }
            
            return result;
        }
        
        /**
         * True when at least one child has a date, time or day rule and plays right now, all its
         * rules holding. Children with no rules at all never count. Stops at the first match.
         */
        private boolean isSchedule()
        {
            boolean schedule = false;
            
            mCalendar = new GregorianCalendar();
            
            for (int i = 0; i < getChildCount(); i++)
            {
                if ((isScheduleDate(i) || isScheduleTime(i) || isScheduleDays(i))
                        && isPlayableDate(i) && isPlayableTime(i) && isPlayableDays(i))
                {
                    schedule = true;
                    break;
                }
            }
            
            return schedule;
        }
        
        /**
         * False for a child with no date limits, even though isPlayableDate would pass it, so a
         * child without rules never counts as scheduled.
         */
        private boolean isScheduleDate(int child)
        {
            return (!getDateStart(child).isEmpty() || !getDateStop(child).isEmpty())
                    && isPlayableDate(child);
        }
        
        /**
         * An empty days field makes this false, although isPlayableDays treats empty as every day.
         */
        private boolean isScheduleDays(int child)
        {
            return !getDays(child).isEmpty() && isPlayableDays(child);
        }
        
        /**
         * Same pattern for times: a limit must exist and hold now.
         */
        private boolean isScheduleTime(int child)
        {
            return (!getTimeStart(child).isEmpty() || !getTimeStop(child).isEmpty()) && isPlayableTime(child);
        }
        
        /**
         * With false, the first child shown after a reset appears without the in animation.
         */
        public void setAnimateFirstView(boolean animate)
        {
            mAnimateFirstTime = animate;
        }
        
        private void setAutoStart(boolean autoStart)
        {
            mAutoStart = autoStart;
        }
        
        /**
         * The setters insert at the child's index with ArrayList.add, shifting later entries up;
         * called in ascending key order they simply append, and an index beyond the list size
         * throws IndexOutOfBoundsException.
         */
        private void setDateStart(String date_start, int child)
        {
            mDateStart.add(child, date_start);
        }
        
        private void setDateStop(String date_stop, int child)
        {
            mDateStop.add(child, date_stop);
        }
        
        private void setDays(String days, int child)
        {
            mDays.add(child, days);
        }
        
        private void setDefault(boolean defaultItem, int child)
        {
            mDefault.add(child, defaultItem);
        }
        
        /**
         * Wraps out-of-range indexes: past the end goes to 0 and below 0 goes to the last child,
         * so showNext from the last child returns to the first and showPrevious from 0 goes to the
         * last. With no children the index ends at 0 and nothing is shown.
         */
        public void setDisplayedChild(int whichChild)
        {
            mWhichChild = whichChild;
            if (whichChild >= getChildCount())
            {
                mWhichChild = 0;
            }
            else if (whichChild < 0)
            {
                mWhichChild = getChildCount() - 1;
            }
            // Focus is sampled before showOnly hides the old child, so focus can be requested
            // again afterwards.
            boolean hasFocus = getFocusedChild() != null;
            // This will clear old focus if we had it
            showOnly(mWhichChild);
            if (hasFocus)
            {
                // Try to retake focus if we had it
                requestFocus(FOCUS_FORWARD);
            }
        }
        
        /**
         * Seconds to milliseconds: 6 becomes 6000; a duration of 0 makes the next flip follow at
         * once.
         */
        private void setDuration(int time_seconds, int child)
        {
            mDuration.add(child, time_seconds * 1000);
        }
        
        private void setFilename(String filename, int child)
        {
            mFilename.add(child, filename);
        }
        
        public void setInAnimation(Animation inAnimation)
        {
            mInAnimation = inAnimation;
        }
        
        public void setInAnimation(Context context, int resourceID)
        {
            setInAnimation(AnimationUtils.loadAnimation(context, resourceID));
        }
        
        public void setOutAnimation(Animation outAnimation)
        {
            mOutAnimation = outAnimation;
        }
        
        public void setOutAnimation(Context context, int resourceID)
        {
            setOutAnimation(AnimationUtils.loadAnimation(context, resourceID));
        }
        
        private void setTimeStart(String time_start, int child)
        {
            mTimeStart.add(child, time_start);
        }
        
        private void setTimeStop(String time_stop, int child)
        {
            mTimeStop.add(child, time_stop);
        }
        
        private void setViewNext()
        {
            Alert.send();
            // Matches only the exact ViewVideo class, not subclasses, and starts playback when a
            // video becomes the shown child.
            if (getCurrentView().getClass() == ZoneVideo.ViewVideo.class)
            {
                ((ZoneVideo.ViewVideo)getCurrentView()).start();
            }
            Alert.send();
        }
        
        private void setViewPrevious()
        {
            Alert.send();
            Alert.send();
        }
        
        public void showNext()
        {
            setDisplayedChild(mWhichChild + 1);
        }
        
        /**
         * Animates unless this is the first show after a reset and first-view animation is turned
         * off.
         */
        void showOnly(int childIndex)
        {
            showOnly(childIndex, !mFirstTime || mAnimateFirstTime);
        }
        
        /**
         * Shows one child and hides all others; an index matching no child hides them all.
         */
        void showOnly(int childIndex, boolean animate)
        {
            final int count = getChildCount();
            for (int i = 0; i < count; i++)
            {
                final View view = getChildAt(i);
                if (i == childIndex)
                {
                    if (animate && mInAnimation != null)
                    {
                        view.startAnimation(mInAnimation);
                    }
                    view.setVisibility(VISIBLE);
                    // Cleared after the first child is shown, so every later flip animates.
                    mFirstTime = false;
                }
                else
                {
                    // The out animation runs only on the child that was visible; others just lose
                    // any leftover in animation before being hidden.
                    if (animate && mOutAnimation != null && view.getVisibility() == VISIBLE)
                    {
                        view.startAnimation(mOutAnimation);
                    }
                    else if (view.getAnimation() == mInAnimation)
                        view.clearAnimation();
                    view.setVisibility(GONE);
                }
            }
        }
        
        public void showPrevious()
        {
            setDisplayedChild(mWhichChild - 1);
        }
        
        /**
         * Sets the start flag and asks updateRunning to act on it; flipping begins only once the
         * view is also visible and the user present.
         */
        private void startFlipping()
        {
            mStarted = true;
            updateRunning();
        }
        
        /**
         * Clears the start flag; updateRunning then removes any pending flip.
         */
        private void stopFlipping()
        {
            mStarted = false;
            updateRunning();
        }
        
        /**
         * Example result: the class, then braces holding KeepScreenOn=true, ChildCount=4.
         */
        public String toString()
        {
            String string = "";
            
            string += "KeepScreenOn=" + getKeepScreenOn();
            string += ", ChildCount=" + getChildCount();
            
            string = getClass() + " {" + string + "}";
            
            return string;
        }
        
        @Override
        protected void onWindowVisibilityChanged(int visibility)
        {
            super.onWindowVisibilityChanged(visibility);
            // Any state other than VISIBLE, such as INVISIBLE or GONE, counts as not visible and
            // pauses flipping.
            mVisible = visibility == VISIBLE;
            updateRunning(false);
        }
        
        @Override
        public int getBaseline()
        {
            // Falls back to the FrameLayout baseline when there is no current child.
            return (getCurrentView() != null) ? getCurrentView().getBaseline() : super.getBaseline();
        }
        
        private void updateRunning()
        {
            updateRunning(true);
        }
        
        /**
         * Acts only on a change of the combined condition, so repeated calls with the same state
         * neither post a second message nor repeat the redisplay. flipNow is passed as the animate
         * flag for the redisplay.
         */
        private void updateRunning(boolean flipNow)
        {
            // All three must hold: window visible, flipping started and screen on with the user
            // present.
            boolean running = mVisible && mStarted && mUserPresent;
            if (running != mRunning)
            {
                if (running)
                {
                    // Redisplays the current child first, then moves forward until one is
                    // playable, for one round at most. The current child is kept if it already
                    // qualifies.
                    showOnly(mWhichChild, flipNow);
                    int round = getChildCount();
                    while (!isPlayable() && round-- > 0)
                    {
                        showNext();
                    }
                    // Starts the chosen child if it is a video, then schedules the first flip
                    // after its duration.
                    setViewNext();
                    Message msg = mHandler.obtainMessage(FLIP_MSG);
                    mHandler.sendMessageDelayed(msg, getDuration());
                }
                else
                {
                    // Stopping only removes the pending flip; the shown child stays as it is.
                    mHandler.removeMessages(FLIP_MSG);
                }
                mRunning = running;
            }
        }
    }
    
    /**
     * Zone map holding the playlist under the PLAYLIST key.
     */
    public static class Map extends Zone.Map
    {
        public Map()
        {
            // Each new Map gets its own empty Playlist.
            setPlaylist();
        }
        
        /**
         * Four sample images at keys 0 to 3 shown for 2, 4, 6 and 8 seconds; the two-argument
         * Playitem constructor stores the duration and view but leaves the file name empty.
         */
        public Map addPlayitem()
        {
            addPlayitem(0, new ZoneImage.ViewImage(new ZoneImage.Map()
                                .setFilename("image_1.jpg")), 2);
            addPlayitem(1,  new ZoneImage.ViewImage(new ZoneImage.Map()
                                .setFilename("image_2.jpg")), 4);
            addPlayitem(2,  new ZoneImage.ViewImage(new ZoneImage.Map()
                                .setFilename("image_3.jpg")), 6);
            addPlayitem(3,  new ZoneImage.ViewImage(new ZoneImage.Map()
                                .setFilename("image_4.jpg")), 8);
            
            return this;
        }
        
        public Map addPlayitem(Integer child, View view, int duration)
        {
            addPlayitem(child, new Playitem(view, duration));
            
            return this;
        }
        
        /**
         * Stores the view, type and duration only; the string fields stay unset.
         */
        public Map addPlayitem(Integer child, View view, String type, int duration)
        {
            addPlayitem(child, new Playitem(view, type, duration));
            
            return this;
        }
        
        /**
         * Parses the JSON item; a JSONException from a missing type reaches the caller and nothing
         * is added.
         */
        public Map addPlayitem(Integer child, JSONObject playitem) throws JSONException
        {
            addPlayitem(child, new Playitem(playitem));
            
            return this;
        }
        
        public Map addPlayitem(Integer child, Playitem playitem)
        {
            // TreeMap.put replaces an existing entry, so a repeated key keeps only the last item
            // given for it.
            getPlaylist().put(child, playitem);
            
            return this;
        }
        
        public Playlist getPlaylist()
        {
            // Cast of whatever is stored under the key; setPlaylist fills it for every Map built
            // through the public constructor.
            return (Playlist) get(Key.PLAYLIST);
        }
        
        public Map setPlaylist(Playlist playlist)
        {
            put(Key.PLAYLIST, playlist);
            
            return this;
        }
        
        /**
         * Every Map set up this way gets its own empty Playlist, so one presentation's items never
         * carry into the next.
         */
        public Map setPlaylist()
        {
            setPlaylist(new Playlist());
            
            return this;
        }
        
        /**
         * One playlist entry: its type, content source, duration in seconds and its date, time,
         * day and default rules, all kept as strings matching the formats the playable checks
         * parse.
         */
        private static class Playitem
        {
            private final String IMAGE = "image";
            private final String TEXT  = "text";
            private final String VIDEO = "video";
            private final String WEB   = "web";
            
            private View view;
            private String type;
            private int duration;
            private JSONObject playitem;
            private String filename;
            private String address;
            private String message;
            private JSONArray date;
            private String date_start;
            private String date_stop;
            private JSONArray time;
            private String time_start;
            private String time_stop;
            private String days;
            private boolean default_item;
            
            private Playitem(View view, int duration)
            {
                this.view = view;
                this.duration = duration;
                // A sample item is an image without a schedule. With no file name of its own, it
                // shows the built-in picture.
                this.type = IMAGE;
                // Empty strings make every playable check pass, so a sample item plays at all
                // times.
                filename = address = message = date_start = date_stop = time_start = time_stop = days = "";
            }
            
            private Playitem(View view, String type, int duration)
            {
                this.view = view;
                this.duration = duration;
                this.type = type;
            }
            
            /**
             * A JSON item such as type image, duration 5, time with 0900 and null gives time_start
             * 0900 and an empty time_stop.
             */
            private Playitem(JSONObject playitem) throws JSONException
            {
                this.playitem = playitem;
                // Only type is required: getString throws JSONException when it is missing; the
                // opt calls give an empty string, 0 or false for absent fields.
                type = playitem.getString("type");
                filename = playitem.optString("filename");
                address = playitem.optString("address");
                message = playitem.optString("message");
                duration = playitem.optInt("duration");
                date = playitem.optJSONArray("date");
                // Date and time arrays hold start at index 0 and stop at index 1; a missing array,
                // a JSON null or a too-short array all give an empty string, which the checks read
                // as no limit.
                date_start = date == null ? "" : date.isNull(0) ? "" : date.optString(0);
                date_stop  = date == null ? "" : date.isNull(1) ? "" : date.optString(1);
                time = playitem.optJSONArray("time");
                time_start = time == null ? "" : time.isNull(0) ? "" : time.optString(0);
                time_stop  = time == null ? "" : time.isNull(1) ? "" : time.optString(1);
                days = playitem.optString("days");
                default_item  = playitem.optBoolean("default");
                // Hands the full field dump to Alert as each item is parsed.
                Alert.showPlayitem(toString(true));
            }
            
            private String getAddress()
            {
                return address;
            }
            
            private String getDateStart()
            {
                return date_start;
            }
            
            private String getDateStop()
            {
                return date_stop;
            }
            
            private String getDays()
            {
                return days;
            }
            
            private boolean getDefault()
            {
                return default_item;
            }
            
            private int getDuration()
            {
                return duration;
            }
            
            private String getFilename()
            {
                return filename;
            }
            
            private String getMessage()
            {
                return message;
            }
            
            private String getTimeStart()
            {
                return time_start;
            }
            
            private String getTimeStop()
            {
                return time_stop;
            }
            
            private String getType()
            {
                return type;
            }
            
            private View getView()
            {
                return view;
            }
            
            /**
             * With details, one line per field; without, just the view and duration.
             */
            public String toString(boolean details)
            {
                String tag = "";
                
                if (details)
                {
                    tag += "\nplayitem = " + playitem;
                    tag += "\nview = " + view;
                    tag += "\ntype = " + type;
                    tag += "\nfilename = " + filename;
                    tag += "\naddress = " + address;
                    tag += "\nmessage = " + message;
                    tag += "\nduration = " + duration;
                    tag += "\ndate = " + date;
                    tag += "\ndate_start = " + date_start;
                    tag += "\ndate_stop = " + date_stop;
                    tag += "\ntime = " + time;
                    tag += "\ntime_start = " + time_start;
                    tag += "\ntime_stop = " + time_stop;
                    tag += "\ndays = " + days;
                    tag += "\ndefault = " + default_item;
                }
                else
                {
                    tag = view + ", " + duration;
                }
                
                return tag;
            }
        }
        
        /**
         * Items keyed by child position; TreeMap keeps them in ascending key order, the order the
         * view adds its children.
         */
        private static class Playlist extends TreeMap<Integer, Playitem>
        {
            public String toString()
            {
                return toString(false);
            }
            
            public String toString(boolean details)
            {
                String s = "";
                
                s += "[";
                for (java.util.Map.Entry<Integer, Playitem> entry : entrySet())
                {
                    s += "{";
                    s += entry.getKey();
                    s += ", {";
                    s += entry.getValue().toString(details);
                    s += "}";
                    s += "}";
                    // The separator is skipped after the key equal to size - 1, so with keys 0 and
                    // 1 the result is [{0, {view, 2}}, {1, {view, 4}}] with no trailing comma.
                    if (entry.getKey() < size() - 1) s += ", ";
                }
                s += "]";
                
                return s;
            }
        }
        
        /**
         * Defaults are created once, when the enum class loads. setPlaylist() gives every Map a
         * Playlist of its own instead of this one.
         */
        private enum Key
        {
            /**
             * This Playlist is created once and shared by every use of the constant.
             */
            PLAYLIST( new Playlist() );
            
            private Object DEFAULT;
            
            Key(Object value)
            {
                DEFAULT = value;
            }
            
            private Object getDefault()
            {
                return DEFAULT;
            }
        }
    }
}
