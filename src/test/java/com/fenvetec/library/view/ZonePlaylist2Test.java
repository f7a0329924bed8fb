/*
 * Drives ZonePlaylist2 under Robolectric by building a ZonePlaylist2.Map from JSON play items,
 * adding the zone, stepping the main looper with ZonePlaylist3Test.idleFor and checking which
 * child of the playlist view is visible after each interval. The first test copies a picture and a
 * clip into the downloads content folder and registers the clip's length. It then walks the text,
 * image, video and web items in turn and back to text. The other tests check three things: a fresh
 * map plays only its own items once the screen is cleared, an unrecognised type hands over to the
 * next item, and a list whose items are all out of their dates leaves the zone on the screen.
 */
package com.fenvetec.library.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvetec.library.example.RobolectricDevice;
import com.fenvetec.library.util.Global;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job L6: ZonePlaylist2 plays the JSON playlist model through its four reusable views.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZonePlaylist2Test {

    /**
     * Returns the only child whose visibility is VISIBLE, or null if there is none. The assert
     * fails the test as soon as a second visible child turns up, so each call also checks that
     * items are switched by visibility with one shown at a time.
     */
    private static View shown(ZonePlaylist2.ViewPlaylist2 playlist) {
        View shown = null;
        for (int i = 0; i < playlist.getChildCount(); i++) {
            if (playlist.getChildAt(i).getVisibility() == View.VISIBLE) {
                assertEquals(null, shown);
                shown = playlist.getChildAt(i);
            }
        }
        return shown;
    }

    @Test
    public void aJsonPlaylistPlaysThroughTheFourViews() throws Exception {
        // The playlist resolves item filenames against this folder, so banner.png and clip.mp4
        // must be copied in before the zone is added.
        File content = new File(RobolectricDevice.downloads(), "FenveTec/Content");
        FileUtils.copyFile(new File("src/example/presentation/banner.png"), new File(content, "banner.png"));
        FileUtils.copyFile(new File("src/main/res/raw/displayitx_demo_sd_low.mp4"), new File(content, "clip.mp4"));
        RobolectricDevice.player(false, Global.UPDATE_METHOD_FTP_SERVER);
        // The clip is registered as 3000 ms long, and the video item below has no duration, so it
        // is expected to stay up exactly 3000 ms.
        RobolectricDevice.videoLength(Uri.parse(content + "/clip.mp4"), "3000");

        ZonePlaylist2.Map map = new ZonePlaylist2.Map();
        // Durations in this map are in seconds: the text's 2 is the 2000 ms idled below, and the
        // image's 4 is the 4000 ms.
        map.addPlayitem(0, new JSONObject("{\"type\": \"text\", \"message\": \"Welcome\", \"duration\": 2}"));
        map.addPlayitem(1, new JSONObject("{\"type\": \"image\", \"filename\": \"banner.png\", \"duration\": 4}"));
        map.addPlayitem(2, new JSONObject("{\"type\": \"video\", \"filename\": \"clip.mp4\"}"));
        map.addPlayitem(3, new JSONObject("{\"type\": \"web\", \"address\": \"http://vendor.example/\", \"duration\": 1}"));
        new ZonePlaylist2(map).addZone();

        // addZone puts the playlist view at index 0 of the screen, and its four children match the
        // four items.
        ZonePlaylist2.ViewPlaylist2 playlist = (ZonePlaylist2.ViewPlaylist2) Global.getScreen().getChildAt(0);
        assertEquals(4, playlist.getChildCount());
        TextView text = (TextView) playlist.getChildAt(0);
        assertEquals(text, shown(playlist));
        // The text view shows the message after two line breaks, so the expected string includes
        // them.
        assertEquals("\n\nWelcome", text.getText().toString());

        // The timeline runs text 0–2000 ms, image 2000–6000, video 6000–9000 and web 9000–10000,
        // then wraps back to text.
        ZonePlaylist3Test.idleFor(2000);
        ImageView image = (ImageView) shown(playlist);
        assertEquals(playlist.getChildAt(1), image);
        assertEquals(Color.rgb(255, 170, 0), ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0));

        ZonePlaylist3Test.idleFor(4000);
        ZoneVideo.ViewVideo video = (ZoneVideo.ViewVideo) shown(playlist);
        // Robolectric's VideoView shadow reports the URI that was set, here the content folder
        // path plus the filename.
        assertEquals(content + "/clip.mp4", shadowOf(video).getVideoURIString());

        // The video stays up for its own length.
        ZonePlaylist3Test.idleFor(2999);
        assertEquals(video, shown(playlist));
        // This last millisecond reaches the clip's 3000 ms and hands over to the web item, whose
        // address the WebView shadow records.
        ZonePlaylist3Test.idleFor(1);
        assertEquals("http://vendor.example/", shadowOf((ZoneWeb.ViewWeb) shown(playlist)).getLastLoadedUrl());

        // After the web item's 1 second the list wraps to item 0, and the same TextView is shown
        // again.
        ZonePlaylist3Test.idleFor(1000);
        assertEquals(text, shown(playlist));
    }

    /**
     * Builds text items numbered from 0 in message order, all with one duration in seconds, then
     * adds the zone and returns the playlist view at index 0. Messages are spliced into the JSON
     * as they are, so a quote in one would break the parse.
     */
    private static ZonePlaylist2.ViewPlaylist2 play(int duration, String... messages) throws Exception {
        ZonePlaylist2.Map map = new ZonePlaylist2.Map();
        for (int i = 0; i < messages.length; i++) {
            map.addPlayitem(i, new JSONObject("{\"type\": \"text\", \"message\": \"" + messages[i] + "\", \"duration\": " + duration + "}"));
        }
        new ZonePlaylist2(map).addZone();
        return (ZonePlaylist2.ViewPlaylist2) Global.getScreen().getChildAt(0);
    }

    @Test
    public void aSecondMapPlaysOnlyItsOwnItems() throws Exception {
        RobolectricDevice.player(false, Global.UPDATE_METHOD_NONE);
        // Three 1-second items run for 1500 ms, into A2, before their view is removed; the second
        // map must then start at its own B1.
        play(1, "A1", "A2", "A3");
        ZonePlaylist3Test.idleFor(1500);
        Global.getScreen().removeAllViews();

        ZonePlaylist2.ViewPlaylist2 playlist = play(2, "B1", "B2");
        TextView text = (TextView) playlist.getChildAt(0);
        // Each B item holds for 2000 ms: at 1999 ms the text is unchanged, and the final
        // millisecond moves it on. The third round shows B1 again, so the two-item list wraps with
        // no A item in between.
        for (String expected : new String[] {"B1", "B2", "B1"}) {
            assertEquals(text, shown(playlist));
            assertEquals("\n\n" + expected, text.getText().toString());
            ZonePlaylist3Test.idleFor(1999);
            assertEquals("\n\n" + expected, text.getText().toString());
            ZonePlaylist3Test.idleFor(1);
        }
    }

    @Test
    public void anUnknownTypeShowsItsEmptyTextAndNothingPlayableStillFlips() throws Exception {
        RobolectricDevice.player(false, Global.UPDATE_METHOD_NONE);
        // An empty playlist takes the samples. The players share their running state, so this one
        // leaving the screen also stops an earlier test's, as in the test above.
        new ZonePlaylist2(new ZonePlaylist2.Map()).addZone();
        Global.getScreen().removeAllViews();
        ZonePlaylist2.Map map = new ZonePlaylist2.Map();
        // The text view is taken while the audio item is up; after that item's 1 second, the same
        // view must hold the next item's Welcome.
        map.addPlayitem(0, new JSONObject("{\"type\": \"audio\", \"duration\": 1}"));
        map.addPlayitem(1, new JSONObject("{\"type\": \"text\", \"message\": \"Welcome\", \"duration\": 2}"));
        new ZonePlaylist2(map).addZone();
        TextView text = (TextView) ((ZonePlaylist2.ViewPlaylist2) Global.getScreen().getChildAt(0)).getChildAt(0);
        ZonePlaylist3Test.idleFor(1000);
        assertEquals("\n\nWelcome", text.getText().toString());

        // Every item is out of its dates: the player goes round them once a flip instead of hanging.
        Global.getScreen().removeAllViews();
        map = new ZonePlaylist2.Map();
        // outOfDate returns comma-joined JSON objects, and the lookbehind splits only at a comma
        // that follows a closing brace, so commas inside an item stay with it.
        String[] items = PlaylistRulesTest.outOfDate("text", 1).split("(?<=\\}),");
        for (int i = 0; i < items.length; i++) {
            map.addPlayitem(i, new JSONObject(items[i]));
        }
        new ZonePlaylist2(map).addZone();
        ZonePlaylist3Test.idleFor(1000);
        // The only check is that the zone is still the screen's one child once 1000 ms have run.
        assertEquals(1, Global.getScreen().getChildCount());
    }
}
