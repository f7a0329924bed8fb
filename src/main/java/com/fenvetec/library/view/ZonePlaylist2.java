package com.fenvetec.library.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewAnimator;

import com.fenvetec.library.util.Alert;
import com.fenvetec.library.util.Global;
import com.fenvetec.library.util.ThreadPool;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TreeMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A zone that cycles through the items of a playlist.
 */
public class ZonePlaylist2 extends Zone {

    /**
     * Creates a {@code ZonePlaylist2} object for displaying {@code map} values.
     *
     * @param map is the mapped values to be displayed.
     *
     * @see Playitem
     * @see Playlist
     */
    public ZonePlaylist2(Map map) {
        super(map);
        this.view = new SoftReference<>(new ViewPlaylist2(map));
    }

    /**
     * This subclass displays every {@code playitem} in the {@code playlist}.
     *
     * @see Playitem
     * @see Playlist
     */
    @SuppressLint("ViewConstructor")
    public static class ViewPlaylist2 extends ViewAnimator {

        /** The constant value of the view that displays a {@code VIEW_TEXT} object. */
        private static final int CHILD_TEXT = 0;

        /** The constant value of the view that displays a {@code VIEW_IMAGE} object. */
        private static final int CHILD_IMAGE = 1;

        /** The constant value of the view that displays a {@code VIEW_VIDEO} object. */
        private static final int CHILD_VIDEO = 2;

        /** The constant value of the view that displays a {@code VIEW_WEB} object. */
        private static final int CHILD_WEB = 3;

        /** The constant value that represents the total number of views which display playitems. */
        private static final int CHILD_COUNT = 4;
        /**
         * The view which is currently displayed as a child widget
         * when {@link #showOnly(int)} is called.
         */
        private static View child;

        /** The message id that advances to the next playitem. */
        private static final int FLIP_MSG = 1;

        /** The current date and time used when checking whether a playitem is playable. */
        private static GregorianCalendar mCalendar;

        /**
         * The values to be displayed by the current view
         * when {@link #showOnly(int, boolean)} is called.
         */
        private static Zone.Map map;

        /**
         * The default animation to used when showing a child view in
         * {@link #showOnly(int, boolean)}.
         */
        private static Animation mInAnimation;

        /**
         * The default animation to used when hiding a child view in
         * {@link #showOnly(int, boolean)}.
         */
        private static Animation mOutAnimation;

        /** The constant value that represents the playitem type {@code image}. */
        private static final String TYPE_IMAGE = "image";

        /** The constant value that represents the playitem type {@code text}. */
        private static final String TYPE_TEXT  = "text";

        /** The constant value that represents the playitem type {@code video}. */
        private static final String TYPE_VIDEO = "video";

        /** The constant value that represents the playitem type {@code web}. */
        private static final String TYPE_WEB   = "web";

        /** The list of {@code address} for the {@code web} playitems. */
        private static ArrayList<String> mAddress = new ArrayList<>();

        /** Whether the first view shown is animated. */
        private static boolean mAnimateFirstTime = true;

        private static boolean mAutoStart = false;

        /** The list of {@code date_start} values for a playitem's {@code date} pair. */
        private static ArrayList<String> mDateStart = new ArrayList<>();

        /** The list of {@code date_stop} values for a playitem's {@code date} pair. */
        private static ArrayList<String> mDateStop = new ArrayList<>();

        /** The constant indicating the day(s) of the week a playitem is valid. */
        private static ArrayList<String> mDays = new ArrayList<>();

        /** The list of {@code true/false} values which indicates if a playitem is a default item. */
        private static ArrayList<Boolean> mDefault = new ArrayList<>();

        /** The list of {@code duration} values in milliseconds. */
        private static ArrayList<Integer> mDuration = new ArrayList<>();

        /** The list of {@code filename} values for {@code image/text/video} playitems. */
        private static ArrayList<String> mFilename = new ArrayList<>();

        /** A flag that controls animation processing. */
        private static boolean mFirstTime = true;

        /** The list of {@code message} values for {@code text} playitems. */
        private static ArrayList<String> mMessage = new ArrayList<>();

        /** A flag indicating that the animation state is {@code running/idle}. */
        private static boolean mRunning = false;

        private static boolean mSchedule;

        /** Refreshes mSchedule every quarter hour while this view is attached. */
        private final Runnable mScheduleRefresh = new Runnable() {
            @Override
            public void run() {
                mSchedule = isSchedule();
            }
        };

        private ScheduledFuture<?> mScheduleFuture;

        /** The number of playitems in the playlist. */
        private static int mSize = 0;

        /** A flag indicating that the animation state is {@code on/off}. */
        private static boolean mStarted = false;

        /** The list of {@code time_start} values for a playitem's {@code time} pair. */
        private static ArrayList<String> mTimeStart = new ArrayList<>();

        /** The list of {@code time_stop} values for a playitem's {@code time} pair. */
        private static ArrayList<String> mTimeStop = new ArrayList<>();

        /** Whether the view which is currently displayed is a Text/Image/Video/Web view. */
        private static ArrayList<Integer> mType = new ArrayList<>();

        /**
         * A flag that indicates whether animation is halted because the screen is off.
         * Initially assume that the screen is on.
         */
        private static boolean mUserPresent = true;

        /** A flag indicating that the application layout is {@code visible/hidden}. */
        private static boolean mVisible = false;

        /** The index of the currently displayed playitem. */
        private static int mWhichChild = 0;

        /**
         * Identifies which text/image/video/web view is currently displayed.
         * Initially the current view is either Text, Image, Video or Web.
         */
        private static int mWhichView = 0;

        /**
         * The handler that cycles to the next {@code view} within {@code duration}
         * units of execution time.
         */
        private final Handler mHandler = new Handler() {
            /**
             * Called back with the next posted message.
             *
             * @param msg is the message object for this posted message.
             */
            @Override
            public void handleMessage(Message msg) {
                Alert.send();

                // Advance to the next playable child view.
                if (msg.what == FLIP_MSG && mRunning) {
                    // The do-while always advances at least once before testing, so the item that
                    // just played is never repeated straight away. It goes one round at most: if
                    // no item is playable, it ends back on the item it started from.
                    int round = mSize;
                    do
                        showNext();
                    while (!isPlayable() && --round > 0);
                    // The delay is read after advancing, so each item stays on screen for its own
                    // duration in milliseconds. For a video item, showOnly has already replaced
                    // that duration with the video's length.
                    sendMessageDelayed(obtainMessage(FLIP_MSG), getDuration());
                }
            }
        };

        /**
         * Creates a {@code ViewPlaylist2} instance which cycles the
         * {@code view} and associated {@code playitem} configuration.
         *
         * @param map is the mapped values used as a reference when displaying each {@code view}.
         *
         * @see Playitem
         * @see Playlist
         */
        private ViewPlaylist2(Map map) {
            super(Global.getActivity());
            Alert.send();

            // This resets mWhichChild and mFirstTime before the children are added. The static
            // per-item lists and mSize are emptied, so a new player holds only its own map's items.
            removeAllViews();
            for (ArrayList<?> list : Arrays.asList(mAddress, mDateStart, mDateStop, mDays, mDefault,
                    mDuration, mFilename, mMessage, mTimeStart, mTimeStop, mType))
                list.clear();
            mSize = 0;

            // Fall back to the default playitems when the playlist is empty.
            if (map.getPlaylist().isEmpty())
                map.addPlayitem();

            // Load each playitem and its associated values at the index given by its key.
            for (java.util.Map.Entry<Integer, Map.Playitem> entry : map.getPlaylist().entrySet()) {
                switch (entry.getValue().getType()) {
                    case TYPE_TEXT:  setType(CHILD_TEXT, entry.getKey()); break;
                    case TYPE_IMAGE: setType(CHILD_IMAGE, entry.getKey()); break;
                    case TYPE_VIDEO: setType(CHILD_VIDEO, entry.getKey()); break;
                    case TYPE_WEB:   setType(CHILD_WEB, entry.getKey()); break;
                    // An unknown type shows its (empty) message on the text view, so every item
                    // keeps a type.
                    default: setType(CHILD_TEXT, entry.getKey()); break;
                }
                setDuration(entry.getValue().getDuration(), entry.getKey());
                setFilename(entry.getValue().getFilename(), entry.getKey());
                setAddress(entry.getValue().getAddress(), entry.getKey());
                setMessage(entry.getValue().getMessage(), entry.getKey());
                setDefault(entry.getValue().getDefault(), entry.getKey());
                setDays(entry.getValue().getDays(), entry.getKey());
                setDateStart(entry.getValue().getDateStart(), entry.getKey());
                setDateStop(entry.getValue().getDateStop(), entry.getKey());
                setTimeStart(entry.getValue().getTimeStart(), entry.getKey());
                setTimeStop(entry.getValue().getTimeStop(), entry.getKey());

                // mSize counts entries of every type.
                mSize++;
            }

            // Create the Text, Image, Video and Web views, appended in that order so that each sits
            // at its CHILD_ index. An explicit index would make ViewAnimator.addView call the
            // overridden setDisplayedChild before all four views exist.
            addView(new ZoneText.ViewText(new ZoneText.Map()));

            addView(new ZoneImage.ViewImage(new ZoneImage.Map()));

            addView(new ZoneVideo.ViewVideo(new ZoneVideo.Map()));

            addView(new ZoneWeb.ViewWeb(new ZoneWeb.Map()));

            // mSchedule is computed only after all playitems are loaded, because isSchedule
            // iterates over indices 0 to mSize - 1.
            mSchedule = isSchedule();

            setKeepScreenOn(true);
            setAutoStart(true);
            startFlipping();
        }

        private String getAddress() {
            return mAddress.get(getDisplayedChild());
        }

        private String getDateStart(int i) {
            return mDateStart.get(i);
        }

        private String getDateStop(int i) {
            return mDateStop.get(i);
        }

        private String getDays(int i) {
            return mDays.get(i);
        }

        private boolean getDefault() {
            return mDefault.get(getDisplayedChild());
        }

        private int getDuration() {
            return mDuration.get(getDisplayedChild());
        }

        private String getFilename() {
            return mFilename.get(getDisplayedChild());
        }

        private String getMessage() {
            return mMessage.get(getDisplayedChild());
        }

        private String getTimeStart(int i) {
            return mTimeStart.get(i);
        }

        private String getTimeStop(int i) {
            return mTimeStop.get(i);
        }

        private Integer getType() {
            return mType.get(getDisplayedChild());
        }

        private boolean isAutoStart() {
            return mAutoStart;
        }

        private boolean isFlipping() {
            return mStarted;
        }

        private boolean isPlayable() {
            // A fresh calendar is taken on each check, so the date, time and day tests all use the
            // same instant.
            mCalendar = new GregorianCalendar();
            // A default item is skipped while any scheduled item is active (mSchedule true). When
            // nothing scheduled matches, default and unrestricted items play.
            return isPlayableDate() && isPlayableTime() && isPlayableDays()
                    && (!mSchedule || !getDefault());
        }


        private boolean isPlayableDate() {
            return isPlayableDate(getDisplayedChild());
        }

        /**
         * Dates are read as "yyyyMMdd": for "20240315", characters 0-4 give the year, 4-6 the
         * month, and 6-8 the day. The start date is inclusive, and the stop date stays playable
         * through its whole day. Calendar.MONTH is zero-based, which is why 1 is added. A string
         * shorter than 8 characters or containing non-digits throws.
         */
        private boolean isPlayableDate(int i) {
            int mc_year = mCalendar.get(Calendar.YEAR);
            int mc_month = mCalendar.get(Calendar.MONTH) + 1;
            int mc_date = mCalendar.get(Calendar.DATE);
            boolean start, stop;

            if (!getDateStart(i).isEmpty() && !getDateStop(i).isEmpty()) {
                int ds_year = Integer.parseInt(getDateStart(i).substring(0, 4));
                int ds_month = Integer.parseInt(getDateStart(i).substring(4, 6));
                int ds_date = Integer.parseInt(getDateStart(i).substring(6, 8));
                start = (mc_year == ds_year && mc_month == ds_month && mc_date >= ds_date
                        || mc_year == ds_year && mc_month > ds_month
                        || mc_year > ds_year);

                int de_year = Integer.parseInt(getDateStop(i).substring(0, 4));
                int de_month = Integer.parseInt(getDateStop(i).substring(4, 6));
                int de_date = Integer.parseInt(getDateStop(i).substring(6, 8));
                stop = (mc_year == de_year && mc_month == de_month && mc_date > de_date
                        || mc_year == de_year && mc_month > de_month
                        || mc_year > de_year);

                return (start && !stop);
            } else if (!getDateStart(i).isEmpty()) {
                int ds_year = Integer.parseInt(getDateStart(i).substring(0, 4));
                int ds_month = Integer.parseInt(getDateStart(i).substring(4, 6));
                int ds_date = Integer.parseInt(getDateStart(i).substring(6, 8));
                return (mc_year == ds_year && mc_month == ds_month && mc_date >= ds_date
                        || mc_year == ds_year && mc_month > ds_month
                        || mc_year > ds_year);
            } else if (!getDateStop(i).isEmpty()) {
                int de_year = Integer.parseInt(getDateStop(i).substring(0, 4));
                int de_month = Integer.parseInt(getDateStop(i).substring(4, 6));
                int de_date = Integer.parseInt(getDateStop(i).substring(6, 8));
                return !(mc_year == de_year && mc_month == de_month && mc_date > de_date
                        || mc_year == de_year && mc_month > de_month
                        || mc_year > de_year);
            } else
                return true;
        }

        private boolean isPlayableDays() {
            return isPlayableDays(getDisplayedChild());
        }

        /**
         * Calendar.DAY_OF_WEEK numbers Sunday as 1 and Saturday as 7. A non-empty value not listed
         * here makes the item unplayable.
         */
        private boolean isPlayableDays(int i) {
            switch (getDays(i)) {
                case "":           return true;
                case "Mondays":    return mCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY;
                case "Tuesdays":   return mCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY;
                case "Wednesdays": return mCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY;
                case "Thursdays":  return mCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY;
                case "Fridays":    return mCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY;
                case "Saturdays":  return mCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY;
                case "Sundays":    return mCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY;
                case "Weekends":
                    return mCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY
                            || mCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY;
                case "Weekdays":
                    return mCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY
                            || mCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY
                            || mCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY
                            || mCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY
                            || mCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY;
                default:           return false;
            }
        }

        private boolean isPlayableTime() {
            return isPlayableTime(getDisplayedChild());
        }

        /**
         * Times are read as "HHmm": for "0930", the hour is 9 and the minute is 30. The start time
         * is inclusive and the stop time is exclusive. A range that crosses midnight, such as 2200
         * to 0600, never matches, because start and !stop cannot both hold.
         */
        private boolean isPlayableTime(int i) {
            int mc_hour = mCalendar.get(Calendar.HOUR_OF_DAY);
            int mc_minute = mCalendar.get(Calendar.MINUTE);
            boolean start, stop;

            if (!getTimeStart(i).isEmpty() && !getTimeStop(i).isEmpty()) {
                int ts_hour = Integer.parseInt(getTimeStart(i).substring(0, 2));
                int ts_minute = Integer.parseInt(getTimeStart(i).substring(2, 4));
                start = (mc_hour == ts_hour && mc_minute >= ts_minute || mc_hour > ts_hour);

                int te_hour = Integer.parseInt(getTimeStop(i).substring(0, 2));
                int te_minute = Integer.parseInt(getTimeStop(i).substring(2, 4));
                stop = (mc_hour == te_hour && mc_minute >= te_minute || mc_hour > te_hour);

                return (start && !stop);
            } else if (!getTimeStart(i).isEmpty()) {
                int ts_hour = Integer.parseInt(getTimeStart(i).substring(0, 2));
                int ts_minute = Integer.parseInt(getTimeStart(i).substring(2, 4));
                return (mc_hour == ts_hour && mc_minute >= ts_minute || mc_hour > ts_hour);
            } else if (!getTimeStop(i).isEmpty()) {
                int te_hour = Integer.parseInt(getTimeStop(i).substring(0, 2));
                int te_minute = Integer.parseInt(getTimeStop(i).substring(2, 4));
                return !(mc_hour == te_hour && mc_minute >= te_minute || mc_hour > te_hour);
            } else
                return true;
        }

        /**
         * Returns whether any playitem has a date, time or days restriction
         * that matches the current date and time.
         *
         * @return {@code true} if a scheduled playitem is currently active; {@code false} otherwise.
         */
        private boolean isSchedule() {
            mCalendar = new GregorianCalendar();

            for (int i = 0; i < mSize; i++) {
                // An item with a restriction counts only if it plays now, all its restrictions
                // holding. For example, an item with a matching time but an expired date does not.
                if ((isScheduleDate(i) || isScheduleTime(i) || isScheduleDays(i))
                        && isPlayableDate(i) && isPlayableTime(i) && isPlayableDays(i))
                    return true;
            }
            return false;
        }
        /**
         * Returns whether the playitem at {@code i} has a date range that
         * matches the current date.
         */
        private boolean isScheduleDate(int i) {
            // Only items that carry a date restriction count toward the schedule, so unrestricted
            // items never set mSchedule.
            return (!getDateStart(i).isEmpty() || !getDateStop(i).isEmpty()) && isPlayableDate(i);
        }

        private boolean isScheduleTime(int i) {
            return (!getTimeStart(i).isEmpty() || !getTimeStop(i).isEmpty()) && isPlayableTime(i);
        }

        private boolean isScheduleDays(int i) {
            return !getDays(i).isEmpty() && isPlayableDays(i);
        }

        /**
         * Called when this view is attached to a window.  At this point
         * it has a {@code surface}.
         */
        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            Alert.send();

            // Attached again after a detach, the schedule flag is first brought up to date.
            if (mScheduleFuture != null)
                mSchedule = isSchedule();
            // Refresh the scheduling status every 15 minutes, aligned to the quarter hour,
            // while attached.
            mCalendar = new GregorianCalendar();
            // Quarter-hour alignment: at minute 7 the delay is 15 - 7 % 15 = 8, so the first
            // refresh runs at minute 15 and then every 15 minutes. At minute 0 the delay is a full
            // 15 minutes, not 0.
            long period = 15L;
            long delay = period - mCalendar.get(Calendar.MINUTE) % period;
            mScheduleFuture = ThreadPool.getSecondary().scheduleAtFixedRate(mScheduleRefresh, delay, period, TimeUnit.MINUTES);

            // Re-attaching restarts flipping only if auto-start was set. Flipping resumes in
            // onWindowVisibilityChanged once the window is visible.
            if (mAutoStart)
                startFlipping();
        }

        /**
         * Called when this view is detached from a window.
         * At this point it no longer has a {@code surface}.
         */
        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            Alert.send();

            // Detaching stops the pending flip messages and the schedule refresh, so nothing keeps
            // a detached view alive.
            mVisible = false;
            updateRunning();
            mScheduleFuture.cancel(false);
        }

        private void setAddress(String address, int index) {
            mAddress.add(index, address);
        }

        private void setAutoStart(boolean autoStart) {
            mAutoStart = autoStart;
        }

        private void setDateStart(String date_start, int index) {
            mDateStart.add(index, date_start);
        }

        private void setDateStop(String date_stop, int index) {
            mDateStop.add(index, date_stop);
        }

        private void setDays(String days, int index) {
            mDays.add(index, days);
        }

        private void setDefault(boolean default_item, int index) {
            mDefault.add(index, default_item);
        }

        /**
         * Sets which child view will be displayed.
         * <p>
         * Child views are indexed from zero with first-added view index equal to zero.
         *
         * @param whichChild is the index of the child view in the view animator to display.
         */
        @Override
        public void setDisplayedChild(int whichChild) {
            Alert.send();

            mWhichChild = whichChild;

            // Allow for wrap around (in either direction). 
            if (whichChild >= mSize)
                mWhichChild = 0;
            else if (whichChild < 0)
                mWhichChild = mSize - 1;

            boolean hasFocus = (getFocusedChild() != null);
            showOnly(mWhichChild);
            if (hasFocus) {
                requestFocus(FOCUS_FORWARD);
            }
        }

        /**
         * Returns the index of the currently displayed {@link View}.
         *
         * @return the index of the currently displayed child {@link View}.
         */
        @Override
        public int getDisplayedChild() {
            return mWhichChild;
        }

        /**
         * Manually shows the next child.
         */
        @Override
        public void showNext() {
            setDisplayedChild(mWhichChild + 1);
        }

        /**
         * Manually shows the previous child.
         */
        @Override
        public void showPrevious() {
            setDisplayedChild(mWhichChild - 1);
        }

        /**
         * Adds a child view, shown only when the playlist has a single item.
         *
         * @param child is the view to be added to this group.
         * @param index is the position to insert the child at
         *              within this group (the default is to add at the last index).
         * @param params sets the layout parameters of the child.
         */
        @Override
        public void addView(@NonNull View child, int index, ViewGroup.LayoutParams params) {
            super.addView(child, index, params);
            Alert.send();

            // mSize is already final when the four views are added in the constructor, so with
            // several items every view starts hidden until showOnly makes one visible.
            if (mSize == 1)
                child.setVisibility(VISIBLE);
            else
                child.setVisibility(GONE);
        }

        /**
         * Removes all child views currently attached to this group.
         */
        @Override
        public void removeAllViews() {
            super.removeAllViews();
            Alert.send();

            mWhichChild = 0;
            mFirstTime = true;
        }

        @Override
        public void removeView(@NonNull View view) {
            int index = indexOfChild(view);
            if (index >= 0)
                removeViewAt(index);
        }

        @Override
        public void removeViewAt(int index) {
            super.removeViewAt(index);

            // The playlist size, not the child count, drives the wrap-around here.
            if (mSize == 0) {
                mWhichChild = 0;
                mFirstTime = true;
            } else if (mWhichChild >= mSize) {
                // Displayed child was removed, wrap around.
                setDisplayedChild(mSize - 1);
            } else if (mWhichChild == index) {
                // Removed the displayed view
                setDisplayedChild(mWhichChild);
            }
        }

        @Override
        public void removeViewInLayout(@NonNull View view) {
            removeView(view);
        }

        @Override
        public void removeViews(int start, int count) {
            super.removeViews(start, count);

            if (mSize == 0) {
                mWhichChild = 0;
                mFirstTime = true;
            } else if (mWhichChild >= start && mWhichChild < start + count) {
                // Removed the displayed view
                setDisplayedChild(mWhichChild);
            }
        }

        @Override
        public void removeViewsInLayout(int start, int count) {
            removeViews(start, count);
        }

        @Override
        public View getCurrentView() {
            // Returns the type view last shown, not the playitem index.
            return getChildAt(mWhichView);
        }

        @Override
        public Animation getInAnimation() {
            return mInAnimation;
        }

        @Override
        public void setInAnimation(Animation inAnimation) {
            mInAnimation = inAnimation;
        }

        @Override
        public Animation getOutAnimation() {
            return mOutAnimation;
        }

        @Override
        public void setOutAnimation(Animation outAnimation) {
            mOutAnimation = outAnimation;
        }

        @Override
        public void setInAnimation(@NonNull Context context, int resourceID) {
            setInAnimation(AnimationUtils.loadAnimation(context, resourceID));
        }

        @Override
        public void setOutAnimation(@NonNull Context context, int resourceID) {
            setOutAnimation(AnimationUtils.loadAnimation(context, resourceID));
        }

        /**
         * Set if the first time the current view appears on the screen it will be transitioned
         * in using the animation set by {@link #setInAnimation(android.view.animation.Animation)}.
         * <p>
         * By default this value is set to {@code true}.
         *
         * @param animate indicates whether or not to use the transition animation.
         */
        @Override
        public void setAnimateFirstView(boolean animate) {
            mAnimateFirstTime = animate;
        }

        /**
         * Returns the baseline of the current child when the current child is not {@code null}.
         *
         * @return the baseline of this view's current child, or the default baseline otherwise.
         */
        @Override
        public int getBaseline() {
            return (getCurrentView() != null) ? getCurrentView().getBaseline() : super.getBaseline();
        }

        private void setDuration(int duration, int index) {
            // Durations are given in seconds and stored in milliseconds: 4 becomes 4000. A
            // duration of 0, which optInt returns when the key is missing, re-posts the flip with
            // no delay.
            mDuration.add(index, duration * 1000);
        }

        private void setFilename(String filename, int index) {
            mFilename.add(index, filename);
        }

        private void setMessage(String message, int index) {
            mMessage.add(index, message);
        }

        private void setTimeStart(String time_start, int index) {
            mTimeStart.add(index, time_start);
        }

        private void setTimeStop(String time_stop, int index) {
            mTimeStop.add(index, time_stop);
        }

        private void setType(Integer type, int index) {
            mType.add(index, type);
        }

        /**
         * Shows only the specified child. The other displayed child views,
         * if any, will be hidden. If animation is enabled, the current in and out animations will be
         * applied to the child views.
         *
         * @param childIndex is the index of the child to be shown.
         */
        void showOnly(int childIndex) {
            showOnly(childIndex, !mFirstTime || mAnimateFirstTime);
        }

        /**
         * Shows only the specified child. The other displayed child views,
         * if any, will be hidden. If animation is enabled, the current in and out animations will be
         * applied to the hidden child views.
         *
         * @param childIndex is the index of the child to be shown.
         * @param animate is {@code true} if the transition animation should be applied;
         *                {@code false} if the child views should be immediately shown/hidden.
         */
        void showOnly(int childIndex, boolean animate) {
            Alert.send();

            // Each of the four type views is visited. Only the view whose type matches the current
            // playitem is filled and shown, and the rest are hidden.
            for (int i = 0; i < CHILD_COUNT; i++) {
                child = getChildAt(i);
                if (i == getType()) {
                    switch (i) {
                        case CHILD_TEXT:
                            // The message is preceded by two blank lines.
                            map = new ZoneText.Map();
                            ((ZoneText.Map)map).setText("\n\n" + getMessage());
                            ((ZoneText.Map)map).setTextSize(128);
                            ((ZoneText.Map)map).setTextColor(Color.BLUE);
                            ((ZoneText.Map)map).setBackColor(Color.WHITE);
                            ((ZoneText.ViewText)child).set((ZoneText.Map)map);
                            mWhichView = CHILD_TEXT;
                            break;

                        case CHILD_IMAGE:
                            map = new ZoneImage.Map();
                            ((ZoneImage.Map)map).setFilename(getFilename());
                            ((ZoneImage.Map)map).setSubscale(1);
                            ((ZoneImage.ViewImage)child).set((ZoneImage.Map)map);
                            mWhichView = CHILD_IMAGE;
                            break;

                        case CHILD_VIDEO:
                            map = new ZoneVideo.Map();
                            ((ZoneVideo.Map)map).setFilename(getFilename());
                            ((ZoneVideo.ViewVideo)child).set((ZoneVideo.Map)map);
                            // Replace this playitem's duration with the video's own length.
                            mDuration.set(childIndex, ((ZoneVideo.Map)map).getDuration() * 1000);
                            mWhichView = CHILD_VIDEO;
                            break;

                        case CHILD_WEB:
                            map = new ZoneWeb.Map();
                            ((ZoneWeb.Map)map).setSource(getAddress());
                            ((ZoneWeb.ViewWeb)child).set((ZoneWeb.Map)map);
                            mWhichView = CHILD_WEB;
                            break;

                        default:
                            break;
                    }

                    // The in animation runs unless this is the first display and
                    // setAnimateFirstView(false) was called.
                    if (animate && mInAnimation != null)
                        child.startAnimation(mInAnimation);
                    child.setVisibility(VISIBLE);
                    mFirstTime = false;
                } else {
                    // The out animation plays only on a view that was visible. Otherwise, a
                    // leftover in animation is cleared so a hidden view does not keep animating.
                    if (animate && mOutAnimation != null && child.getVisibility() == VISIBLE)
                        child.startAnimation(mOutAnimation);
                    else if (child.getAnimation() == mInAnimation)
                        child.clearAnimation();

                    child.setVisibility(GONE);
                }
            }
        }

        private void startFlipping() {
            mStarted = true;
            updateRunning();
        }

        private void stopFlipping() {
            mStarted = false;
            updateRunning();
        }

        /**
         * Returns a text representation of this {@code ViewAnimator} instance.
         *
         * @return a representation of this object as a string of values.
         */
        @Override
        public String toString() {
            String s = "";
            s += "KeepScreenOn=" + getKeepScreenOn();
            s += ", ChildCount=" + getChildCount();
            return getClass() + " {" + s + "}";
        }

        /**
         * Called when the window containing this view becomes visible or
         * invisible; flipping runs only while it is visible.
         *
         * @param visibility is the new window visibility as per
         *                   {@link android.view.View#getWindowVisibility()}.
         */
        @Override
        protected void onWindowVisibilityChanged(int visibility) {
            super.onWindowVisibilityChanged(visibility);
            Alert.send();

            mVisible = (visibility == VISIBLE);
            // A visibility change shows the current item without animation when flipping resumes.
            updateRunning(false);
        }

        private void updateRunning() {
            updateRunning(true);
        }

        private void updateRunning(boolean flipNow) {
            Alert.send();

            // Flipping runs only while the window is visible, flipping has been started, and
            // mUserPresent is set. Messages are posted or removed only when this state changes, so
            // repeated calls do not queue extra flips.
            boolean running = mVisible && mStarted && mUserPresent;
            if (running != mRunning) {
                if (running) {
                    showOnly(mWhichChild, flipNow);
                    // Unlike the handler, this tests the current item first and advances only when
                    // it is not playable. As in the handler, it goes one round at most.
                    int round = mSize;
                    while (!isPlayable() && round-- > 0)
                        showNext();
                    Message msg = mHandler.obtainMessage(FLIP_MSG);
                    mHandler.sendMessageDelayed(msg, getDuration());
                } else {
                    mHandler.removeMessages(FLIP_MSG);
                }
                mRunning = running;
            }
        }
    }

    public static class Map extends Zone.Map {

        private enum Key {
            /**
             * The default playlist is created once, when the enum loads. setPlaylist() gives every
             * Map a Playlist of its own instead of this one.
             */
            PLAYLIST (new Playlist());

            private Object DEFAULT;
            Key(Object defaultValue) {
                DEFAULT = defaultValue;
            }
            private Object getDefault() {
                return DEFAULT;
            }
        }

        public Map() { setPlaylist(); }


        public Map addPlayitem() {
            // Four fallback image items with keys 0 to 3 and durations of 2, 4, 6 and 8 seconds.
            addPlayitem(0, new ZoneImage.ViewImage(new ZoneImage.Map().setFilename("image_1.jpg")), 2);
            addPlayitem(1, new ZoneImage.ViewImage(new ZoneImage.Map().setFilename("image_2.jpg")), 4);
            addPlayitem(2, new ZoneImage.ViewImage(new ZoneImage.Map().setFilename("image_3.jpg")), 6);
            addPlayitem(3, new ZoneImage.ViewImage(new ZoneImage.Map().setFilename("image_4.jpg")), 8);
            return this;
        }


        /**
         * Creates a {@code playitem} object based on the {@code view} type
         * and its preconfigured {@code duration}.
         *
         * @param key      is the index value of the {@code playitem} in the playlist.
         * @param view     is the view associated with the playitem.
         * @param duration is the length of time, in seconds, associated
         *                 with displaying each view.
         *
         * @return the mapped {@code playitem} values.
         */
        public Map addPlayitem(Integer key, View view, int duration) {
            addPlayitem(key, new Playitem(view, duration));
            return this;
        }


        /**
         * Adds a {@code playitem} associated with the specified item.
         * The content of this item is later referenced by {@code keys}.
         *
         * @param key      is the key by which items that will later be referenced,
         *                 i.e., the integer key which is unique for each {@code playitem}
         *                 and determines this particular {@code view} order in set of values.
         * @param playitem is the JSON object containing information about
         *                 the {@code file} to be played.
         * @throws JSONException if the {@code type} property is missing.
         */
        public Map addPlayitem(Integer key, JSONObject playitem) throws JSONException {
            addPlayitem(key, new Playitem(playitem));
            return this;
        }


        /**
         * Add an item to this mapping.
         *
         * @param key   is the key to be added.
         * @param value is the playitem value stored in the {@code playlist}.
         *
         * @return a {@code Map} map object with the addition of an {@code playitem} instance.
         */
        public Map addPlayitem(Integer key, Playitem value) {
            ((Playlist)get(Key.PLAYLIST)).put(key, value);
            return this;
        }


        /**
         * Queries the mapped {@code playitem} value of this entry.
         *
         * @return the matching {@code playitem} of this entry.
         */
        public Playitem getPlayitem(Integer key) {
            return ((Playlist)get(Key.PLAYLIST)).get(key);
        }


        /**
         * Obtains the mapped {@code playlist} value of this entry.
         *
         * @return the matching {@code playlist} of this entry.
         */
        public Playlist getPlaylist() {
            return (Playlist)get(Key.PLAYLIST);
        }


        /**
         * Sets the mapped {@code playlist} value of this entry.
         *
         * @param playlist is the playlist value to be stored
         *                 or {@code null}.
         *
         * @return a {@code Map} object with a mapping from the keys to their
         * values.
         */
        public Map setPlaylist(Playlist playlist) {
            put(Key.PLAYLIST, playlist);
            return this;
        }


        /**
         * Sets the default mapped {@code playlist} value of this entry.
         *
         * @return a {@code Map} object with a mapping from the keys to their
         * values.
         */
        public Map setPlaylist() {
            // A Playlist of its own, so one presentation's items never carry into the next.
            setPlaylist(new Playlist());
            return this;
        }


        private static class Playitem {

            private final String IMAGE = "image";
            private final String TEXT  = "text";
            private final String VIDEO = "video";
            private final String WEB   = "web";

            private String address;
            private View view;
            private String type;
            private String filename;
            private String message;
            private int duration;
            private JSONArray date;
            private String date_start;
            private String date_stop;
            private JSONArray time;
            private String time_start;
            private String time_stop;
            private String days;
            private boolean default_item;
            private JSONObject playitem;

            private Playitem(View view, int duration) {
                this.view = view;
                this.duration = duration;
                // A sample item is an image without a schedule. With no file name of its own, it
                // shows the built-in picture.
                this.type = IMAGE;
                filename = address = message = date_start = date_stop = time_start = time_stop = days = "";
            }


            /**
             * Only "type" is required. The other fields default to "", 0 or false when missing,
             * and a null entry in a date or time pair becomes "", which means no bound.
             */
            private Playitem(JSONObject playitem) throws JSONException {
                this.playitem = playitem;
                type = playitem.getString("type");
                filename = playitem.optString("filename");
                address = playitem.optString("address");
                message = playitem.optString("message");
                duration = playitem.optInt("duration");
                date = playitem.optJSONArray("date");
                date_start = (date == null) ? "" : (date.isNull(0) ? "" : date.optString(0));
                date_stop = (date == null) ? "" : (date.isNull(1) ? "" : date.optString(1));
                time = playitem.optJSONArray("time");
                time_start = (time == null) ? "" : (time.isNull(0) ? "" : time.optString(0));
                time_stop = (time == null) ? "" : (time.isNull(1) ? "" : time.optString(1));
                days = playitem.optString("days");
                default_item = playitem.optBoolean("default");

                Alert.showPlayitem(toString(true));
            }


            private String getAddress() { return address; }


            private String getDateStart() {
                return date_start;

            }


            private String getDateStop() {
                return date_stop;

            }


            private String getDays() {
                return days;

            }


            private boolean getDefault() {
                return default_item;

            }


            private int getDuration() {
                return duration;

            }


            private String getFilename() { return filename; }


            private String getMessage() { return message; }


            private String getTimeStart() {
                return time_start;

            }


            private String getTimeStop() {
                return time_stop;

            }


            private String getType() {
                return type;

            }


            private View getView() {
                return view;

            }


            /**
             * Returns a string representation of the {@code playitem} object.
             *
             * @param details is {@code true} if the results should display all instance
             *                variables or only some, such as the {@code view} and associated
             *                {@code duration}.
             * @return a string representation of the {@code playitem} object.
             */
            public String toString(boolean details) {
                String s = "";
                if (details) {
                    s += "\nplayitem = " + playitem;
                    s += "\nview = " + view;
                    s += "\ntype = " + type;
                    s += "\nfilename = " + filename;
                    s += "\naddress = " + address;
                    s += "\nmessage = " + message;
                    s += "\nduration = " + duration;
                    s += "\ndate = " + date;
                    s += "\ndate_start = " + date_start;
                    s += "\ndate_stop = " + date_stop;
                    s += "\ntime = " + time;
                    s += "\ntime_start = " + time_start;
                    s += "\ntime_stop = " + time_stop;
                    s += "\ndays = " + days;
                    s += "\ndefault = " + default_item;
                } else {
                    s += view + ", " + duration;
                }
                return s;
            }
        }

        /**
         * The class represents the set of values that are displayed in succession.
         */
        private static class Playlist extends TreeMap<Integer, Playitem> {

            @Override
            public String toString() {
                return toString(false);
            }


            public String toString(boolean details) {
                String s = "[";
                for (java.util.Map.Entry<Integer, Playitem> entry: this.entrySet()) {
                    s += "{" + entry.getKey() + ", {" + entry.getValue().toString(details) + "}" + "}";
                    // Every entry but the last is followed by a separator, whatever its key.
                    if (entry.getKey() < lastKey())
                        s += ", ";
                }
                s += "]";
                return s;
            }
        }

    }

}
