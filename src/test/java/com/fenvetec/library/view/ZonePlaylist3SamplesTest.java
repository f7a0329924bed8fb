/*
 * Feeds Presentation.parseWatcher an empty playlist with no gadgets, then checks that
 * ZonePlaylist3 cycles sample items of 2, 4, 6 and 8 seconds, each shown as an ImageView that a
 * new one replaces when its time is up.
 */
package com.fenvetec.library.view;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.fenvetec.library.example.RobolectricDevice;
import com.fenvetec.library.util.Global;
import com.fenvetec.library.util.Presentation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job L1 with an empty playlist: ZonePlaylist3 plays its four samples, each for its duration.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZonePlaylist3SamplesTest {

    @Test
    public void anEmptyPlaylistPlaysTheSamples() {
        RobolectricDevice.player(false, Global.UPDATE_METHOD_FTP_SERVER);

        Presentation.parseWatcher("{\"playlist\": [], \"gadgets\": []}");

        ZonePlaylist3.ViewPlaylist playlist = (ZonePlaylist3.ViewPlaylist) Global.getScreen().getChildAt(0);
        int[] durations = {2000, 4000, 6000, 8000};
        // Five rounds cover all four samples and the wrap: round 4 uses durations[0], 2000 ms,
        // again.
        for (int sample = 0; sample < 5; sample++) {
            ImageView image = (ImageView) playlist.getChildAt(0);
            // Samples have no file of their own, so each shows the built-in picture.
            assertEquals(Color.rgb(70, 130, 180), ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0));
            // One millisecond short of its duration the same view is still child 0; the last
            // millisecond swaps in a new view, and a count of 1 shows the old one was removed
            // rather than hidden.
            ZonePlaylist3Test.idleFor(durations[sample % 4] - 1);
            assertEquals(image, playlist.getChildAt(0));
            ZonePlaylist3Test.idleFor(1);
            assertEquals(1, playlist.getChildCount());
            assertEquals(false, image == playlist.getChildAt(0));
        }
    }
}
