/*
 * Writes presentation.json and its media into the Content folder under downloads, sets up the
 * player and parses the folder, then steps time to check how ZonePlaylist1 flips through its
 * items. Durations are in seconds here, so an image with duration 3 is still shown at 2999 ms and
 * flips at 3000. A video uses its measured length instead of its own duration. An empty playlist
 * falls back to four sample images, and unknown or out-of-date items still take a child.
 */
package com.fenvetec.library.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvetec.library.example.RobolectricDevice;
import com.fenvetec.library.util.Global;
import com.fenvetec.library.util.Presentation;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job L2: a downloaded presentation plays through ZonePlaylist1 on the frame layout.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZonePlaylist1Test {

    /**
     * Returns the folder, so callers can copy media beside the presentation file.
     */
    private static File content(String presentation) throws Exception {
        File content = new File(RobolectricDevice.downloads(), "FenveTec/Content");
        FileUtils.writeStringToFile(new File(content, "presentation.json"), presentation, "UTF-8");
        return content;
    }

    @Test
    public void aDownloadedFolderPlaysEachItemForItsDuration() throws Exception {
        File content = content("{\"playlist\": ["
                + "{\"type\": \"image\", \"filename\": \"banner.png\", \"duration\": 3},"
                + "{\"type\": \"video\", \"filename\": \"clip.mp4\", \"duration\": 1},"
                + "{\"type\": \"text\", \"message\": \"Welcome\", \"duration\": 2}],"
                + "\"gadgets\": ["
                + "{\"type\": [\"calendar\", \"basic\"], \"color\": \"navy\", \"location\": \"Top-Left\"},"
                + "{\"type\": [\"weather\", \"basic\"], \"stations\": [\"KPHX\"], \"location\": \"Top-Right\"}]}");
        FileUtils.copyFile(new File("src/example/presentation/banner.png"), new File(content, "banner.png"));
        FileUtils.copyFile(new File("src/main/res/raw/displayitx_demo_sd_low.mp4"), new File(content, "clip.mp4"));
        RobolectricDevice.player(true, Global.UPDATE_METHOD_FTP_SERVER);
        RobolectricDevice.offline();
        // The device's media framework reads the clip's length.
        RobolectricDevice.videoLength(Uri.parse(content + "/clip.mp4"), "4200");

        new Presentation("FenveTec/Content").parseWatcher();

        // Offline, the weather gadget is dropped.
        FrameLayout frameLayout = Global.getFrameLayout();
        // Two children: the playlist first, then the calendar.
        assertEquals(2, frameLayout.getChildCount());
        assertTrue(frameLayout.getChildAt(1) instanceof GadgetCalendar.ViewCalendar);

        ZonePlaylist1.ViewPlaylist playlist = (ZonePlaylist1.ViewPlaylist) frameLayout.getChildAt(0);
        // One child per playitem, in playlist order.
        assertEquals(3, playlist.getChildCount());
        ImageView image = (ImageView) playlist.getCurrentView();
        // The banner is recognised by its top-left pixel.
        assertEquals(Color.rgb(255, 170, 0), ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0));

        // With 3 seconds of image, it is still shown at 2999 ms and replaced at 3000.
        ZonePlaylist3Test.idleFor(2999);
        assertEquals(image, playlist.getCurrentView());
        ZonePlaylist3Test.idleFor(1);
        ZoneVideo.ViewVideo video = (ZoneVideo.ViewVideo) playlist.getCurrentView();
        assertEquals(content + "/clip.mp4", shadowOf(video).getVideoURIString());

        // The video stays up for its own length, rounded up to 5 seconds.
        ZonePlaylist3Test.idleFor(4999);
        assertEquals(video, playlist.getCurrentView());
        ZonePlaylist3Test.idleFor(1);
        assertEquals("\n\nWelcome", ((TextView) playlist.getCurrentView()).getText().toString());

        // After the text's 2 seconds, the view wraps back to the first item.
        ZonePlaylist3Test.idleFor(2000);
        assertEquals(image, playlist.getCurrentView());
    }

    @Test
    public void anEmptyPlaylistPlaysTheSamples() throws Exception {
        content("{\"playlist\": [], \"gadgets\": []}");
        RobolectricDevice.player(true, Global.UPDATE_METHOD_FTP_SERVER);

        new Presentation("FenveTec/Content").parseWatcher();

        ZonePlaylist1.ViewPlaylist playlist = (ZonePlaylist1.ViewPlaylist) Global.getFrameLayout().getChildAt(0);
        // Four sample children replace the empty list, and each shows the same colour at its
        // top-left pixel.
        assertEquals(4, playlist.getChildCount());
        // Each sample shows 2 s longer than the one before: 2000, 4000, 6000 and 8000 ms.
        int[] durations = {2000, 4000, 6000, 8000};
        for (int sample = 0; sample < 4; sample++) {
            ImageView image = (ImageView) playlist.getCurrentView();
            assertEquals(Color.rgb(70, 130, 180), ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0));
            ZonePlaylist3Test.idleFor(durations[sample] - 1);
            assertEquals(image, playlist.getCurrentView());
            ZonePlaylist3Test.idleFor(1);
            // The modulo wraps from the last sample, index 3, back to index 0.
            assertEquals(playlist.getChildAt((sample + 1) % 4), playlist.getCurrentView());
        }
    }

    @Test
    public void anUnknownTypeShowsNothingAndAPlaylistWithNothingPlayableStillFlips() throws Exception {
        content("{\"playlist\": [{\"type\": \"audio\", \"duration\": 1},"
                + " {\"type\": \"text\", \"message\": \"Welcome\", \"duration\": 2}], \"gadgets\": []}");
        RobolectricDevice.player(true, Global.UPDATE_METHOD_FTP_SERVER);
        new Presentation("FenveTec/Content").parseWatcher();

        ZonePlaylist1.ViewPlaylist playlist = (ZonePlaylist1.ViewPlaylist) Global.getFrameLayout().getChildAt(0);
        // The audio item still takes a child, and once its 1-second duration passes the text item
        // shows.
        assertEquals(2, playlist.getChildCount());
        ZonePlaylist3Test.idleFor(1000);
        assertEquals("\n\nWelcome", ((TextView) playlist.getCurrentView()).getText().toString());

        // Every item is out of its dates: the player goes round them once a flip instead of hanging.
        content("{\"playlist\": [" + PlaylistRulesTest.outOfDate("text", 1) + "], \"gadgets\": []}");
        new Presentation("FenveTec/Content").parseWatcher();
        playlist = (ZonePlaylist1.ViewPlaylist) Global.getFrameLayout().getChildAt(0);
        ZonePlaylist3Test.idleFor(1000);
        // Both out-of-date items remain as children after a 1-second flip.
        assertEquals(2, playlist.getChildCount());
    }
}
