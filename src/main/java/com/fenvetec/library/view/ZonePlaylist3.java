/*
 * Plays a looping list of image, video, text or web items inside a FrameLayout. Items come from
 * JSON or from four sample images and are stored by integer key in a TreeMap held by Map.
 * ViewPlaylist starts at index 0 and passes over items whose date, time or day rules do not match
 * the current moment. It shows the chosen item through a new Zone, then posts a Handler callback
 * after that item's duration to move on. Two Zone slots alternate, so the next item's view is
 * added before the previous one is removed and torn down. A task every quarter hour records
 * whether any scheduled item is active, and while one is, items flagged default are passed over.
 */
package com.fenvetec.library.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;

import com.fenvetec.library.util.Alert;
import com.fenvetec.library.util.Device;
import com.fenvetec.library.util.Global;
import com.fenvetec.library.util.LogReport;
import com.fenvetec.library.util.ThreadPool;

import java.lang.ref.SoftReference;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TreeMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Zone whose view is a ViewPlaylist built from a Map of playitems and a play size.
 */
public class ZonePlaylist3 extends Zone {
    /**
     * The player is built at once and held only through a SoftReference, so under memory pressure
     * the garbage collector may clear it unless something else, such as a parent layout, still
     * holds it.
     */
    public ZonePlaylist3(Map map, int playsize) {
        super(map);
        this.view = new SoftReference<>(new ViewPlaylist(map, playsize));
    }

    public static class Map extends Zone.Map {
        /**
         * The playlist is stored in the inherited Zone.Map under Key.PLAYLIST and read back with a
         * cast in getPlaylist.
         */
        public Map() {
            super();
            setPlaylist();
        }
        /**
         * Puts four sample images at keys 0 to 3 with durations of 2000, 4000, 6000 and 8000 ms,
         * replacing any items already under those keys.
         */
        public Map addPlayitem() {
            addPlayitem(0, new ZoneImage.ViewImage(new ZoneImage.Map().setFilename("image_1.jpg")), 2000);
            addPlayitem(1, new ZoneImage.ViewImage(new ZoneImage.Map().setFilename("image_2.jpg")), 4000);
            addPlayitem(2, new ZoneImage.ViewImage(new ZoneImage.Map().setFilename("image_3.jpg")), 6000);
            addPlayitem(3, new ZoneImage.ViewImage(new ZoneImage.Map().setFilename("image_4.jpg")), 8000);
            return this;
        }
        public Map addPlayitem(Integer key, View view, int duration) {
            addPlayitem(key, new Playitem(view, duration));
            return this;
        }
        /**
         * The string must be a JSON object; if parsing fails, JSONException propagates and nothing
         * is added.
         */
        public Map addPlayitem(Integer key, String playitem) throws JSONException {
            addPlayitem(key, new JSONObject(playitem));
            return this;
        }
        public Map addPlayitem(Integer key, JSONObject playitem) throws JSONException {
            addPlayitem(key, new Playitem(playitem));
            return this;
        }
        /**
         * TreeMap.put replaces an existing item under the same key, so adding at a key that is
         * already taken overwrites it.
         */
        public Map addPlayitem(Integer key, Playitem playitem) {
            getPlaylist().put(key, playitem);
            return this;
        }
        /**
         * Returns null when no item has this key; the player's loops call this for every index
         * below playsize.
         */
        public Playitem getPlayitem(Integer key) {
            return getPlaylist().get(key);
        }
        public Playlist getPlaylist() {
            return (Playlist) get(Key.PLAYLIST);
        }
        public Map setPlaylist(Playlist playlist) {
            put(Key.PLAYLIST, playlist);
            return this;
        }
        public Map setPlaylist() {
            // A Playlist of its own, so one presentation's items never carry into the next.
            setPlaylist(new Playlist());
            return this;
        }
        private enum Key {
            /**
             * This Playlist is created once, when the enum loads. setPlaylist() gives every Map a
             * Playlist of its own instead of this one.
             */
            PLAYLIST(new Playlist());

            private Key(Object defaultValue) {
                this.DEFAULT = defaultValue;
            }

            private Object getDefault() {
                return DEFAULT;
            }

            private Object DEFAULT;
        }
        /**
         * Keys are kept in ascending order by the TreeMap, but the player reaches items by index
         * 0..playsize-1 rather than by iterating the map.
         */
        private static class Playlist extends TreeMap<Integer, Playitem> {
            @Override
            public String toString() {
                return toString(false);
            }
            /**
             * The comma check compares each key with size()-1, so separators come out right when
             * keys run 0..size-1; for example, with keys 0, 1 and 2, commas follow keys 0 and 1
             * only.
             */
            public String toString(boolean details) {
                String playlist = "[";
                for (java.util.Map.Entry<Integer, Playitem> playitem :entrySet()) {
                    playlist += "{" + playitem.getKey() + ", {" + playitem.getValue().toString(details) + "}}";
                    if (playitem.getKey() < (size() - 1)) playlist += ", ";
                }
                return playlist + "]";
            }
        }
        /**
         * One playlist entry. A JSON item needs "type" and may carry "filename", "address",
         * "message", "duration" in ms, a two-element "date" and "time" array, "days" and
         * "default". A sample item carries only a view and a duration.
         */
        private static class Playitem {
            private Playitem(View view, int duration) {
                this.view = view;
                this.duration = duration;
                // A sample item is an image without a schedule. With no file name of its own, it
                // shows the built-in picture.
                this.type = IMAGE;
                filename = address = message = date_start = date_stop = time_start = time_stop = days = "";
            }
            private Playitem(JSONObject playitem) throws JSONException {
                this.playitem = playitem;
                // getString throws JSONException when "type" is absent, so every JSON item has a
                // type; the other fields use opt lookups, which fall back to "" for strings, 0 for
                // the duration and false for default.
                type = playitem.getString("type");
                filename = playitem.optString("filename");
                address = playitem.optString("address");
                message = playitem.optString("message");
                duration = playitem.optInt("duration");
                date = playitem.optJSONArray("date");
                // A JSON null in either slot of the array gives "", which leaves that bound open;
                // for example, a date array of [null, stop] keeps only the stop bound.
                date_start = date == null ? "" : date.isNull(0) ? "" : date.optString(0);
                date_stop = date == null ? "" : date.isNull(1) ? "" : date.optString(1);
                time = playitem.optJSONArray("time");
                time_start = time == null ? "" : time.isNull(0) ? "" : time.optString(0);
                time_stop = time == null ? "" : time.isNull(1) ? "" : time.optString(1);
                days = playitem.optString("days");
                default_item = playitem.optBoolean("default");
                // Reports every parsed field through Alert as each JSON item is built.
                Alert.showPlayitem(toString(true));
            }
            private String getAddress() {
                return address;
            }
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
            private String getFilename() {
                return filename;
            }
            private String getMessage() {
                return message;
            }
            private String getTimeStart() {
                return time_start;
            }
            private String getTimeStop() {
                return time_stop;
            }
            private String getType() { return type; }
            private View getView() {
                return view;
            }
            private final String IMAGE     = "image";
            private final String TEXT      = "text";
            private final String VIDEO     = "video";
            private final String WEB       = "web";
            private JSONObject playitem;
            private String type;
            private String filename;
            private String address;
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

            private View view;
            /**
             * With details false, only the view and the duration are returned, which is what
             * Playlist.toString() prints by default.
             */
            public String toString(boolean details) {
                String playitem = "";
                if (details) {
                    playitem += "\nplayitem = " + this.playitem;
                    playitem += "\nview = " + view;
                    playitem += "\ntype = " + type;
                    playitem += "\nfilename = " + filename;
                    playitem += "\naddress = " + address;
                    playitem += "\nmessage = " + message;
                    playitem += "\nduration = " + duration;
                    playitem += "\ndate = " + date;
                    playitem += "\ndate_start = " + date_start;
                    playitem += "\ndate_stop = " + date_stop;
                    playitem += "\ntime = " + time;
                    playitem += "\ntime_start = " + time_start;
                    playitem += "\ntime_stop = " + time_stop;
                    playitem += "\ndays = " + days;
                    playitem += "\ndefault = " + default_item;
                } else {
                    playitem += view + ", " + duration; // SIMPLIFIED (DEFAULT)
                }
                return playitem;
            }
        }
    }

    /**
     * A FrameLayout that plays the Map's items one at a time, each through a Zone whose view is
     * added as a child.
     */
    public static class ViewPlaylist extends FrameLayout {
        private ViewPlaylist(Map map, int playsize) {
            // The view is built on the activity from Global rather than on a context passed in.
            super(Global.getActivity());
            Alert.send();
            removeAllViews();
            Alert.send();
            // A playlist with no items is filled with the four sample images at keys 0 to 3, which
            // keeps the play loops from having nothing to show, and they all count as its size.
            if (map.getPlaylist().isEmpty()) playsize = map.addPlayitem().getPlaylist().size(); // Supply default playitems when the playlist is empty
            // A playsize passed by the caller is kept unless the playlist was empty; every index
            // below it must have an item, because each loop reads getPlayitem(index) directly.
            playlist = map;
            this.playsize = playsize;
            setKeepScreenOn(true);
            // A new playlist drops the previous one's pending advance and starts from its first item.
            handler.removeCallbacksAndMessages(null);
            playitem = 0;
            // One round at most: with nothing playable, the first item is shown.
            int round = this.playsize;
            while (!isPlayable() && round-- > 0) playitem = (playitem < (this.playsize - 1)) ? playitem+1 : 0;
            startPlayitem();
            // The first advance fires after the chosen item's duration in milliseconds.
            handler.postDelayed(runnable, playlist.getPlayitem(playitem).getDuration());
            // Computed only after the first item is started, so later advances respect the
            // schedule.
            mSchedule = isSchedule();
        }
        /**
         * The quarter-hour schedule refresh runs while the player is attached. A player attached
         * again after a detach also picks up its advance where onDetachedFromWindow stopped it.
         */
        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            // scheduleFuture is non-null only after an earlier attach, and onDetachedFromWindow
            // removed the advance, so only a re-attach reposts it; the first attach relies on the
            // post made in the constructor.
            if (scheduleFuture != null) {
                handler.postDelayed(runnable, playlist.getPlayitem(playitem).getDuration());
                mSchedule = isSchedule();
            }
            // Re-evaluate the schedule every quarter hour, aligned to the clock
            mCalendar = new GregorianCalendar();
            long period = 15L;
            // Aligns the first run to the next quarter hour; for example, at minute 7 the delay is
            // 15 - 7 = 8 minutes, and at minute 15 it is a full 15. Seconds are ignored, so a
            // start at 10:07:40 runs at 10:15:40.
            long initialDelay = period - (mCalendar.get(Calendar.MINUTE) % period);
            // The refresh runs on the secondary pool's thread, not the handler's, and only updates
            // mSchedule.
            scheduleFuture = ThreadPool.getSecondary().scheduleAtFixedRate(scheduleRefresh, initialDelay, period, TimeUnit.MINUTES);
        }
        /**
         * A detached player stops advancing and refreshing its schedule, so nothing keeps it alive.
         */
        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            handler.removeCallbacks(runnable);
            // cancel(false) lets a refresh that is already running finish; the future stays
            // non-null so a later attach can tell it is a re-attach.
            scheduleFuture.cancel(false);
        }
        @Override
        public void addView(@NonNull View child) {
            super.addView(child);
        }
        @Override
        public void removeView(@NonNull View view) {
            // Besides detaching, the view is hidden and stripped of animation, focus and drawing
            // cache, since startPlayitem calls this for the item it is replacing.
            super.removeView(view);
            view.setVisibility(GONE);
            view.clearAnimation();
            view.clearFocus();
            view.destroyDrawingCache();
            // The exact-class test means only ViewWeb itself is torn down here, not a subclass.
            if (view.getClass() == ZoneWeb.ViewWeb.class) {
                // Each device branch stops the page, clears its data, loads a blank page and
                // destroys the WebView; the nitrogen6x, rk3188 and SD-A245 branches also detach
                // the clients and clear WebStorage and WebViewDatabase form data for the whole
                // app.
                switch (Device.getDevice()) {
                    case "MBR-1100":
                    case "berlin_bg2_nand":
                    default:
                        ((ZoneWeb.ViewWeb) view).stopLoading();
                        ((ZoneWeb.ViewWeb) view).clearFormData();
                        ((ZoneWeb.ViewWeb) view).clearHistory();
                        ((ZoneWeb.ViewWeb) view).clearMatches();
                        ((ZoneWeb.ViewWeb) view).loadUrl("about:blank");
                        ((ZoneWeb.ViewWeb) view).clearView();
                        ((ZoneWeb.ViewWeb) view).clearCache(true);
                        ((ZoneWeb.ViewWeb) view).freeMemory();
                        ((ZoneWeb.ViewWeb) view).destroy();
                        break;

                    case "nitrogen6x":
                        android.webkit.WebStorage.getInstance().deleteAllData();
                        android.webkit.WebViewDatabase.getInstance(Global.getContext()).clearFormData();
                        ((ZoneWeb.ViewWeb) view).setWebViewClient(null);
                        ((ZoneWeb.ViewWeb) view).setWebChromeClient(null);
                        ((ZoneWeb.ViewWeb) view).stopLoading();
                        ((ZoneWeb.ViewWeb) view).clearFormData();
                        ((ZoneWeb.ViewWeb) view).clearHistory();
                        ((ZoneWeb.ViewWeb) view).clearMatches();
                        ((ZoneWeb.ViewWeb) view).clearSslPreferences();
                        ((ZoneWeb.ViewWeb) view).removeAllViews();
                        ((ZoneWeb.ViewWeb) view).clearView();
                        ((ZoneWeb.ViewWeb) view).loadUrl("about:blank");
                        ((ZoneWeb.ViewWeb) view).clearCache(true);
                        ((ZoneWeb.ViewWeb) view).freeMemory();
                        ((ZoneWeb.ViewWeb) view).destroy();
                        break;

                    case "rk3188":
                    case "SD-A245":
                        android.webkit.WebStorage.getInstance().deleteAllData();
                        android.webkit.WebViewDatabase.getInstance(Global.getContext()).clearFormData();
                        ((ZoneWeb.ViewWeb) view).setWebViewClient(null);
                        ((ZoneWeb.ViewWeb) view).setWebChromeClient(null);
                        ((ZoneWeb.ViewWeb) view).stopLoading();
                        ((ZoneWeb.ViewWeb) view).clearFormData();
                        ((ZoneWeb.ViewWeb) view).clearHistory();
                        ((ZoneWeb.ViewWeb) view).clearMatches();
                        ((ZoneWeb.ViewWeb) view).clearSslPreferences();
                        ((ZoneWeb.ViewWeb) view).removeAllViews();
                        ((ZoneWeb.ViewWeb) view).clearView();
                        ((ZoneWeb.ViewWeb) view).loadUrl("about:blank");
                        ((ZoneWeb.ViewWeb) view).clearCache(true);
                        ((ZoneWeb.ViewWeb) view).freeMemory();
                        ((ZoneWeb.ViewWeb) view).destroy();
                        break;
                }
                Alert.debug("ViewWeb Destroyed!");
            }
            // Only a request to the runtime; it does not guarantee a collection.
            System.gc();
        }
        private String getDateStart(int playitem) {
            return playlist.getPlayitem(playitem).getDateStart();
        }
        private String getDateStop(int playitem) {
            return playlist.getPlayitem(playitem).getDateStop();
        }
        private String getDays(int playitem) {
            return playlist.getPlayitem(playitem).getDays();
        }
        /**
         * Returns the static play position, the playlist index of the current item, not a position
         * among this layout's children.
         */
        public int getDisplayedChild() {
            return playitem;
        }
        private boolean getDefault() {
            return playlist.getPlayitem(getDisplayedChild()).getDefault();
        }
        private int getDuration() {
            return playlist.getPlayitem(getDisplayedChild()).getDuration();
        }
        private String getFilename() {
            return playlist.getPlayitem(getDisplayedChild()).getFilename();
        }
        private String getTimeStart(int playitem) {
            return playlist.getPlayitem(playitem).getTimeStart();
        }
        private String getTimeStop(int playitem) {
            return playlist.getPlayitem(playitem).getTimeStop();
        }
        private String getType() {
            return playlist.getPlayitem(getDisplayedChild()).getType();
        }
        /**
         * Takes a fresh calendar, then requires the date, time and day rules to pass, and drops a
         * default item while a scheduled item is active, so default items act as fillers.
         */
        private boolean isPlayable() {
            mCalendar = new GregorianCalendar();
            return isPlayableDate() && isPlayableTime() && isPlayableDays() && !(mSchedule && getDefault());
        }
        private boolean isPlayableDate() {
            return isPlayableDate(getDisplayedChild());
        }
        private boolean isPlayableDate(int playitem) {
            // Calendar.MONTH counts from 0, so 1 is added to compare against the month digits of a
            // date string.
            int mYear = mCalendar.get(Calendar.YEAR);
            int mMonth = mCalendar.get(Calendar.MONTH) + 1;
            int mDate = mCalendar.get(Calendar.DATE);
            if (!getDateStart(playitem).isEmpty() && !getDateStop(playitem).isEmpty()) {
                // Date bounds are read as yyyyMMdd: characters 0-4 are the year, 4-6 the month and
                // 6-8 the day; a shorter or non-numeric string throws out of substring or
                // parseInt.
                int start_year = Integer.parseInt(getDateStart(playitem).substring(0, 4));
                int start_month = Integer.parseInt(getDateStart(playitem).substring(4, 6));
                int start_date = Integer.parseInt(getDateStart(playitem).substring(6, 8));
                // Start passes on the start day itself and on any later day, comparing year, then
                // month, then day.
                boolean start = (((mYear == start_year) && (mMonth == start_month) && (mDate >= start_date))
                              || ((mYear == start_year) && (mMonth > start_month))
                              || (mYear > start_year));
                int stop_year = Integer.parseInt(getDateStop(playitem).substring(0, 4));
                int stop_month = Integer.parseInt(getDateStop(playitem).substring(4, 6));
                int stop_date = Integer.parseInt(getDateStop(playitem).substring(6, 8));
                // Stop only turns true after the stop day, so the stop day itself still plays.
                boolean stop   = (((mYear == stop_year)  && (mMonth == stop_month)  && (mDate >  stop_date))
                               || ((mYear == stop_year)  && (mMonth > stop_month))
                               || (mYear > stop_year));
                return start && !stop;
            } else if (!getDateStart(playitem).isEmpty()) {
                int start_year = Integer.parseInt(getDateStart(playitem).substring(0, 4));
                int start_month = Integer.parseInt(getDateStart(playitem).substring(4, 6));
                int start_date = Integer.parseInt(getDateStart(playitem).substring(6, 8));
                boolean start = (((mYear == start_year) && (mMonth == start_month) && (mDate >= start_date))
                              || ((mYear == start_year) && (mMonth > start_month))
                              || (mYear > start_year));
                return start;
            } else if (!getDateStop(playitem).isEmpty()) {
                int stop_year = Integer.parseInt(getDateStop(playitem).substring(0, 4));
                int stop_month = Integer.parseInt(getDateStop(playitem).substring(4, 6));
                int stop_date = Integer.parseInt(getDateStop(playitem).substring(6, 8));
                boolean stop   = (((mYear == stop_year)  && (mMonth == stop_month)  && (mDate >  stop_date))
                               || ((mYear == stop_year)  && (mMonth > stop_month))
                               || (mYear > stop_year));
                return !stop;
            } else {
                // With neither bound set, the item plays on every date.
                return true;
            }
        }
        private boolean isPlayableDays() {
            return isPlayableDays(getDisplayedChild());
        }
        private boolean isPlayableDays(int playitem) {
            // Matching is exact and case-sensitive; the empty string means every day, and any
            // other unknown value means the item never plays.
            switch (getDays(playitem)) {
                case "Sundays":
                    return mCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY;
                case "Weekends":
                    return   (mCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY)
                          || (mCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY);
                case "Mondays":
                    return mCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY;
                case "Tuesdays":
                    return mCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY;
                case "Wednesdays":
                    return mCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY;
                case "Thursdays":
                    return mCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY;
                case "Fridays":
                    return mCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY;
                case "Weekdays":
                    return   (mCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY)
                          || (mCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY)
                          || (mCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY)
                          || (mCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY)
                          || (mCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY);
                case "Saturdays":
                    return mCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY;
                case "":
                    return true;
                default:
                    return false;
            }
        }
        private boolean isPlayableTime() {
            return isPlayableTime(getDisplayedChild());
        }
        private boolean isPlayableTime(int playitem) {
            // HOUR_OF_DAY gives 0 to 23, matching the two-digit hours in the time strings.
            int mHour = mCalendar.get(Calendar.HOUR_OF_DAY);
            int mMinute = mCalendar.get(Calendar.MINUTE);
            if (!getTimeStart(playitem).isEmpty() && !getTimeStop(playitem).isEmpty()) {
                // Time bounds are read as HHmm, so a window from "0900" to "1730" is parsed as
                // 9:00 to 17:30.
                int start_hour = Integer.parseInt(getTimeStart(playitem).substring(0, 2));
                int start_minute = Integer.parseInt(getTimeStart(playitem).substring(2, 4));
                boolean start = ((mHour == start_hour) && (mMinute >= start_minute))
                              || (mHour > start_hour);
                int stop_hour = Integer.parseInt(getTimeStop(playitem).substring(0, 2));
                int stop_minute = Integer.parseInt(getTimeStop(playitem).substring(2, 4));
                // The start minute is inclusive and the stop minute exclusive; with "0900" to
                // "1730", the item plays from 09:00 through 17:29 and stops at 17:30.
                boolean stop  = ((mHour == stop_hour)  && (mMinute >= stop_minute))
                              || (mHour > stop_hour);
                return start && !stop;
            } else if (!getTimeStart(playitem).isEmpty()) {
                int start_hour = Integer.parseInt(getTimeStart(playitem).substring(0, 2));
                int start_minute = Integer.parseInt(getTimeStart(playitem).substring(2, 4));
                boolean start = ((mHour == start_hour) && (mMinute >= start_minute))
                              || (mHour > start_hour);
                return start;
            } else if (!getTimeStop(playitem).isEmpty()) {
                int stop_hour = Integer.parseInt(getTimeStop(playitem).substring(0, 2));
                int stop_minute = Integer.parseInt(getTimeStop(playitem).substring(2, 4));
                boolean stop  = ((mHour == stop_hour)  && (mMinute >= stop_minute))
                              || (mHour > stop_hour);
                return !stop;
            } else {
                // With neither bound set, the item plays at any time of day.
                return true;
            }
        }
        /**
         * True when any item has a date, time or days rule and plays at the current moment, all its
         * rules holding, so an item whose time matches but whose date does not is not scheduled. It
         * walks indices 0..playsize-1, and the playlist must have an entry for each one.
         */
        private boolean isSchedule() {
            // One calendar snapshot serves every item checked in this pass.
            mCalendar = new GregorianCalendar();
            for (int playitem = 0; playitem < playsize; playitem += 1) {
                if ((isScheduleDate(playitem) || isScheduleTime(playitem) || isScheduleDays(playitem))
                        && isPlayableDate(playitem) && isPlayableTime(playitem) && isPlayableDays(playitem)) return true;
            }
            return false;
        }
        private boolean isScheduleDate(int playitem) {
            return ((!getDateStart(playitem).isEmpty() || !getDateStop(playitem).isEmpty()) && isPlayableDate(playitem));
        }
        private boolean isScheduleDays(int playitem) {
            return (!getDays(playitem).isEmpty() && isPlayableDays(playitem));
        }
        private boolean isScheduleTime(int playitem) {
            return ((!getTimeStart(playitem).isEmpty() || !getTimeStop(playitem).isEmpty()) && isPlayableTime(playitem));
        }
        /**
         * The new item's zone is placed in the free slot and its view added before the previous
         * item's view is removed, so the frame always has content while switching.
         */
        private void startPlayitem() {
            Alert.send();
            Alert.debug("ZonePlaylist3.ViewPlaylist.startPlayitem");
            // An item whose type matches no case leaves its slot empty, so nothing is added, yet
            // the previous item is still removed below and the frame is left blank.
            switch (getType()) {
                case TYPE_TEXT:
                    mapText.setText(playlist.getPlayitem(playitem).getMessage());
                    // Every text item is drawn at size 128 in blue on white, overriding whatever
                    // else mapText held.
                    mapText.setTextSize(128);
                    mapText.setTextColor(Color.BLUE);
                    mapText.setBackColor(Color.WHITE);
                    zoneArray[zoneIndex] = new ZoneText(mapText);
                    LogReport.append("Next Text Content: " + playlist.getPlayitem(playitem).getMessage(), playlist.getPlayitem(playitem).getDuration());
                    break;
                case TYPE_IMAGE:
                    // mapImage, like the other type maps, is static and reused, so each item
                    // overwrites the previous item's settings before its zone is built.
                    mapImage.setFilename(playlist.getPlayitem(playitem).getFilename());
                    zoneArray[zoneIndex] = new ZoneImage(mapImage);
                    LogReport.append("Next Image Content: " + playlist.getPlayitem(playitem).getFilename(), playlist.getPlayitem(playitem).getDuration());
                    break;
                case TYPE_VIDEO:
                    mapVideo.setFilename(playlist.getPlayitem(playitem).getFilename());
                    zoneArray[zoneIndex] = new ZoneVideo(mapVideo);
                    LogReport.append("Next Video Content: " + playlist.getPlayitem(playitem).getFilename(), playlist.getPlayitem(playitem).getDuration());
                    break;
                case TYPE_WEB:
                    mapWeb.setSource(playlist.getPlayitem(playitem).getAddress());
                    // Every web item is loaded with JavaScript enabled.
                    mapWeb.setJavaScript(true);
                    zoneArray[zoneIndex] = new ZoneWeb(mapWeb);
                    LogReport.append("Next Web Content: " + playlist.getPlayitem(playitem).getAddress(), playlist.getPlayitem(playitem).getDuration());
                    break;
            }
            // A zone whose view is null is kept in its slot but not shown.
            if ((zoneArray[zoneIndex] != null) && (zoneArray[zoneIndex].getView() != null)) addView(zoneArray[zoneIndex].getView());
            // After the flip, zoneIndex points at the slot holding the previous item, which is
            // then cleared; this leaves that slot null for the next call.
            switchZoneIndex();
            if (zoneArray[zoneIndex] != null) {
                Alert.send();
                removeView(zoneArray[zoneIndex].getView());
                // resetView runs after the view is detached and torn down, and the slot is then
                // nulled so its zone can be collected.
                zoneArray[zoneIndex].resetView();
                zoneArray[zoneIndex] = null;
                System.gc();
            }
        }
        /**
         * Flips zoneIndex between 0 and 1; any other value is left as it is.
         */
        private void switchZoneIndex() {
            Alert.debug("Zone Index Before: " + zoneIndex);
            switch (zoneIndex) {
                case 0: zoneIndex = 1; break;
                case 1: zoneIndex = 0; break;
            }
            Alert.debug("Zone Index After: " + zoneIndex);
        }
        /**
         * Advances at least one step before testing, so a lone playable item is shown again by the
         * wraparound. Like the constructor loop, it goes one round at most, so with nothing
         * playable it ends back on the item it started from. It then reposts itself with the new
         * item's duration.
         */
        private final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                int round = playsize;
                do {
                    playitem = (playitem < (playsize - 1)) ? playitem+1 : 0;
                } while(!isPlayable() && --round > 0);
                startPlayitem();
                // Uses the newly chosen item's duration; a JSON item with no "duration" has 0, so
                // the next advance is posted with no delay.
                handler.postDelayed(this, playlist.getPlayitem(playitem).getDuration());
            }
        };
        /**
         * Returns the current item's content: the message for text, the file name for image or
         * video, the address for web, and "TYPE_UNKNOWN" for any other type.
         */
        public String visiblePlayitem() {
            switch (getType()) {
                default:
                    return "TYPE_UNKNOWN";
                case TYPE_TEXT:
                    return playlist.getPlayitem(playitem).getMessage();
                case TYPE_IMAGE:
                case TYPE_VIDEO:
                    return playlist.getPlayitem(playitem).getFilename();
                case TYPE_WEB:
                    return playlist.getPlayitem(playitem).getAddress();
            }
        }
        /**
         * Changes take effect the next time the advance runnable calls isPlayable.
         */
        private final Runnable scheduleRefresh = new Runnable() {
            public void run() {
                mSchedule = isSchedule();
            }
        };
        /**
         * Set on first attach and kept after detach.
         */
        private ScheduledFuture<?> scheduleFuture;
        private final double MS = 1000.0;
        /**
         * True while at least one item with a date, time or day rule is playable now; when it is
         * true, isPlayable passes over items flagged default.
         */
        private boolean mSchedule;
        /**
         * Replaced with the current time by isPlayable and isSchedule before each check that reads
         * it.
         */
        private GregorianCalendar mCalendar;
        private static int zoneIndex = 0;
        /**
         * Two alternating slots shared by every ViewPlaylist, so the first startPlayitem of a new
         * player also removes and resets the zone that an earlier player left showing.
         */
        private static Zone[] zoneArray = new Zone[2];
        private static int zoneImageIndex = 0;
        private static ZoneImage[] zoneImageArray = new ZoneImage[2];
        private static ZoneImage zoneImage = null;
        private static int zoneTextIndex = 0;
        private static ZoneText[] zoneTextArray = new ZoneText[2];
        private static ZoneText zoneText = null;
        private static int zoneVideoIndex = 0;
        private static ZoneVideo[] zoneVideoArray = new ZoneVideo[2];
        private static ZoneVideo zoneVideo = null;
        private static int zoneWebIndex = 0;
        private static ZoneWeb[] zoneWebArray = new ZoneWeb[2];
        private static ZoneWeb zoneWeb = null;
        private static String text = "";
        private static final String TYPE_IMAGE   = "image";
        private static final String TYPE_TEXT    = "text";
        private static final String TYPE_VIDEO   = "video";
        private static final String TYPE_WEB     = "web";
        private static final Zone.Map map = new Zone.Map();
        private static final ZoneImage.Map mapImage = new ZoneImage.Map();
        private static final ZoneText.Map mapText = new ZoneText.Map();
        private static final ZoneVideo.Map mapVideo = new ZoneVideo.Map();
        private static final ZoneWeb.Map mapWeb = new ZoneWeb.Map();
        private static final Context context = Global.getContext();
        /**
         * A Handler made with no arguments binds to the looper of the thread that initializes this
         * class, and all advances are posted to it.
         */
        private static final Handler handler = new Handler();
        /**
         * The current play position is static. Each new ViewPlaylist resets it to 0.
         */
        private static int playitem = 0;
        /**
         * The number of indices the play and schedule loops walk, 0..playsize-1.
         */
        private int playsize;
        /**
         * The Map that supplies every item; read on each advance, so items changed under existing
         * keys take effect the next time those keys are played.
         */
        private ZonePlaylist3.Map playlist;
    }
}
