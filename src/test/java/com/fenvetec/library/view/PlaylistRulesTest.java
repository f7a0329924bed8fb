/*
 * Checks ZonePlaylist3's rules for choosing playitems: date ranges with open ends, time ranges,
 * named weekdays, and the default flag, which lets an item play only when no scheduled item holds.
 * Playlists are parsed from JSON strings, and the visible item is sampled once per 1000 ms item
 * duration. outOfDate builds a playlist where nothing can play, and ZonePlaylist1Test uses it too.
 */
package com.fenvetec.library.view;

import static org.junit.Assert.assertEquals;

import com.fenvetec.library.example.RobolectricDevice;
import com.fenvetec.library.util.Global;
import com.fenvetec.library.util.Presentation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The date, time, days and default rules that decide which playitems play (ZonePlaylist3's
 * copy; the three players share them).
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistRulesTest {

    /**
     * rules is appended inside the object, so it must be empty or start with a comma.
     */
    private static String item(String message, String rules) {
        return "{\"type\": \"text\", \"message\": \"" + message + "\", \"duration\": 1000" + rules + "}";
    }

    private static String day(int days) {
        // Shifts now by whole days and formats it as yyyyMMdd; for example, -1 subtracts 86400000
        // ms, giving yesterday's date.
        return new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() + days * 24 * 60 * 60 * 1000L));
    }

    /**
     * Two playitems of this type and duration, one that ended yesterday and one that starts
     * tomorrow, so neither plays now.
     */
    static String outOfDate(String type, int duration) {
        // A null end leaves that side of the date range open.
        return "{\"type\": \"" + type + "\", \"message\": \"ended\", \"duration\": " + duration + ", \"date\": [null, \"" + day(-1) + "\"]},"
                + "{\"type\": \"" + type + "\", \"message\": \"not yet\", \"duration\": " + duration + ", \"date\": [\"" + day(1) + "\", null]}";
    }

    @Test
    public void onlyItemsWhoseRulesHoldNowPlayAndDefaultsGiveWayToScheduledOnes() {
        long day = 24 * 60 * 60 * 1000L;
        Date now = new Date();
        String yesterday = new SimpleDateFormat("yyyyMMdd").format(new Date(now.getTime() - day));
        String tomorrow = new SimpleDateFormat("yyyyMMdd").format(new Date(now.getTime() + day));
        // Locale.US gives English weekday names, and the added s gives the plural form the days
        // rule takes, such as Tuesdays.
        String today = new SimpleDateFormat("EEEE", Locale.US).format(now) + "s";
        String otherDay = new SimpleDateFormat("EEEE", Locale.US).format(new Date(now.getTime() + day)) + "s";
        RobolectricDevice.player(false, Global.UPDATE_METHOD_NONE);

        Presentation.parseWatcher("{\"gadgets\": [], \"playlist\": ["
                + item("expired", ", \"date\": [null, \"" + yesterday + "\"]")
                + "," + item("today", ", \"days\": \"" + today + "\"")
                + "," + item("default", ", \"default\": true")
                + "," + item("always", "")
                + "," + item("not yet", ", \"date\": [\"" + tomorrow + "\", null]")
                + "," + item("after hours", ", \"time\": [null, \"0000\"]")
                + "," + item("other day", ", \"days\": \"" + otherDay + "\"")
                + "," + item("this week", ", \"date\": [\"" + yesterday + "\", \"" + tomorrow + "\"], \"time\": [\"0000\", null]")
                + "]}");

        ZonePlaylist3.ViewPlaylist playlist = (ZonePlaylist3.ViewPlaylist) Global.getScreen().getChildAt(0);
        List<String> played = new ArrayList<>();
        // Six samples 1000 ms apart cover the three playing items twice, in playlist order.
        for (int i = 0; i < 6; i++) {
            played.add(playlist.visiblePlayitem());
            ZonePlaylist3Test.idleFor(1000);
        }
        // expired, not yet and other day fail their date or weekday rule, after hours has a time
        // range ending at 0000, and default gives way because scheduled items play.
        assertEquals(List.of("today", "always", "this week", "today", "always", "this week"), played);
    }

    @Test
    public void defaultsPlayWhenNoScheduledItemHoldsAllItsRulesAndNothingPlayableDoesNotHang() {
        RobolectricDevice.player(false, Global.UPDATE_METHOD_NONE);

        // The first item's time holds all day, but its date has passed.
        Presentation.parseWatcher("{\"gadgets\": [], \"playlist\": ["
                + item("ended", ", \"date\": [null, \"" + day(-1) + "\"], \"time\": [\"0000\", null]")
                + "," + item("default", ", \"default\": true") + "]}");
        ZonePlaylist3.ViewPlaylist playlist = (ZonePlaylist3.ViewPlaylist) Global.getScreen().getChildAt(0);
        // With the only scheduled item out of date, the default item shows at every 1000 ms
        // sample.
        for (int i = 0; i < 3; i++) {
            assertEquals("default", playlist.visiblePlayitem());
            ZonePlaylist3Test.idleFor(1000);
        }

        Global.getScreen().removeAllViews();
        Presentation.parseWatcher("{\"gadgets\": [], \"playlist\": [" + outOfDate("text", 1000) + "]}");
        // After 3000 ms, three 1000 ms durations, the playlist view is still the single child on
        // the screen.
        ZonePlaylist3Test.idleFor(3000);
        assertEquals(1, Global.getScreen().getChildCount());
    }
}
