/*
 * Plays presentations given as JSON text through Presentation.parseWatcher onto the Screen, and
 * provides idleFor, which the other playlist tests use to step the paused main looper. One test
 * copies the example presentation folder, goes offline, and checks both the gadgets placed beside
 * the playlist and the timed run of image, text and web items, with the playlist holding one child
 * at a time. The other test replaces a running presentation with a shorter one. It checks that the
 * new one starts at its own first item and stops advancing once it is removed from the screen.
 */
package com.fenvetec.library.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextClock;
import android.widget.TextView;

import com.fenvetec.library.example.RobolectricDevice;
import com.fenvetec.library.util.Global;
import com.fenvetec.library.util.Palette;
import com.fenvetec.library.util.Presentation;

import java.io.File;
import java.time.Duration;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job L1: a presentation from JSON text plays through ZonePlaylist3 on the Screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZonePlaylist3Test {

    /**
     * Advances the main looper's clock by exactly millis and runs everything due in that time, so
     * a test can land one millisecond either side of an item change.
     */
    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void jsonTextPlaysEachItemForItsDurationWithItsGadgetsOnTheScreen() throws Exception {
        FileUtils.copyDirectory(new File("src/example/presentation"), new File(RobolectricDevice.downloads(), "FenveTec/Content"));
        RobolectricDevice.player(false, Global.UPDATE_METHOD_FTP_SERVER);
        RobolectricDevice.offline();

        // Durations in this format are in milliseconds, unlike the seconds used by ZonePlaylist2's
        // map.
        Presentation.parseWatcher("{\"playlist\": ["
                + "{\"type\": \"image\", \"filename\": \"banner.png\", \"duration\": 3000},"
                + "{\"type\": \"text\", \"message\": \"Welcome\", \"duration\": 2000, \"default\": true},"
                + "{\"type\": \"web\", \"address\": \"http://vendor.example/\", \"duration\": 1000}],"
                + "\"gadgets\": ["
                + "{\"type\": [\"calendar\", \"basic\"], \"color\": \"navy\", \"location\": \"Top-Left\"},"
                + "{\"type\": [\"weather\", \"basic\"], \"stations\": [\"KPHX\"], \"location\": \"Top-Right\"},"
                + "{\"type\": [\"clock\", \"digital\"], \"color\": \"teal\", \"location\": \"Center-Right\"}]}");

        // Offline, the weather gadget is dropped.
        Screen screen = Global.getScreen();
        // Three children are the playlist at index 0 plus the calendar and the clock, in their
        // listed order. Navy and teal come back as Palette values on each view's ColorDrawable
        // background.
        assertEquals(3, screen.getChildCount());
        assertEquals(Palette.NAVY, ((ColorDrawable) ((GadgetCalendar.ViewCalendar) screen.getChildAt(1)).getBackground()).getColor());
        assertEquals(Palette.TEAL, ((ColorDrawable) ((TextClock) screen.getChildAt(2)).getBackground()).getColor());

        ZonePlaylist3.ViewPlaylist playlist = (ZonePlaylist3.ViewPlaylist) screen.getChildAt(0);
        // visiblePlayitem reports an image item by its filename and a text item by its message.
        assertEquals("banner.png", playlist.visiblePlayitem());
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) playlist.getChildAt(0)).getDrawable()).getBitmap();
        assertEquals(Color.rgb(255, 170, 0), bitmap.getPixel(0, 0));

        // banner.png holds for its 3000 ms: at 2999 ms it is still up, and the next millisecond
        // brings Welcome as the playlist's only child, so the image view has been replaced.
        idleFor(2999);
        assertEquals("banner.png", playlist.visiblePlayitem());
        idleFor(1);
        assertEquals("Welcome", playlist.visiblePlayitem());
        assertEquals(1, playlist.getChildCount());
        assertEquals("Welcome", ((TextView) playlist.getChildAt(0)).getText().toString());

        // Welcome's 2000 ms lead to the web item, and then its 1000 ms wrap the list back to
        // banner.png.
        idleFor(2000);
        assertEquals("http://vendor.example/", shadowOf((ZoneWeb.ViewWeb) playlist.getChildAt(0)).getLastLoadedUrl());
        idleFor(1000);
        assertEquals("banner.png", playlist.visiblePlayitem());
    }

    /**
     * Builds a presentation with count text items named prefix1 to prefixN, each lasting duration
     * milliseconds, joined by commas and with no gadgets.
     */
    private static String textItems(String prefix, int count, int duration) {
        String items = "";
        for (int i = 1; i <= count; i++) {
            items += (i > 1 ? "," : "") + "{\"type\": \"text\", \"message\": \"" + prefix + i + "\", \"duration\": " + duration + "}";
        }
        return "{\"playlist\": [" + items + "]}";
    }

    @Test
    public void aShorterSecondPresentationStartsAtItsOwnFirstItem() throws Exception {
        // Set up as the test above, since the library's map defaults stay for the whole process.
        RobolectricDevice.player(false, Global.UPDATE_METHOD_FTP_SERVER);
        RobolectricDevice.offline();
        // Four 1000 ms A items run for 3500 ms, so A4 is playing when the B presentation replaces
        // them, and B must still begin at B1.
        Presentation.parseWatcher(textItems("A", 4, 1000));
        idleFor(3500);

        Presentation.parseWatcher(textItems("B", 2, 4000));
        ZonePlaylist3.ViewPlaylist playlist = (ZonePlaylist3.ViewPlaylist) Global.getScreen().getChildAt(0);
        // Each item stays for its 4 seconds, looked at once a second.
        for (String expected : new String[] {"B1", "B2", "B1"}) {
            // Over 12 s each item is checked at four whole seconds of its time, and the third
            // round is B1 again.
            for (int second = 0; second < 4; second++) {
                assertEquals(expected, playlist.visiblePlayitem());
                idleFor(1000);
            }
        }

        // Taken off the screen, the player no longer advances.
        assertEquals("B2", playlist.visiblePlayitem());
        // At 12 s the third B1 has just given way to B2; once the views are removed, B2 must stay
        // through a further full 4000 ms.
        Global.getScreen().removeAllViews();
        idleFor(4000);
        assertEquals("B2", playlist.visiblePlayitem());
    }
}
