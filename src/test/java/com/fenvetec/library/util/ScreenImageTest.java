/*
 * Checks that the screen, here playing a single text item, is saved as a JPEG as wide as the
 * device, with red caption text over the white zone. It is checked both through the synchronous
 * save, which returns true, and through takeScreenImage, whose file only appears later.
 */
package com.fenvetec.library.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.fenvetec.library.example.RobolectricDevice;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job L17: the screen is saved as a picture with the date, IP, MAC, version and current item
 * drawn on it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenImageTest {

    /**
     * Counts strongly red pixels: red above 200 with green and blue below 90, so pixels near the
     * caption's edges that JPEG has softened still count.
     */
    private static int redPixels(Bitmap bitmap) {
        int red = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int pixel = bitmap.getPixel(x, y);
                red += Color.red(pixel) > 200 && Color.green(pixel) < 90 && Color.blue(pixel) < 90 ? 1 : 0;
            }
        }
        return red;
    }

    @Test
    public void theScreenIsSavedWithItsCaptionOnTheUiThreadOrOffIt() {
        RobolectricDevice.player(false, Global.UPDATE_METHOD_NONE);
        RobolectricDevice.ethernet();
        Presentation.parseWatcher("{\"playlist\": [{\"type\": \"text\", \"message\": \"Welcome\", \"duration\": 60000}], \"gadgets\": []}");
        File image = new File(Global.DIRECTORY_DOWNLOADS + "/Lumora/ScreenImage.jpg");

        assertTrue(ScreenImage.saveScreenImage(Global.getScreen()));

        Bitmap saved = BitmapFactory.decodeFile(image.getPath());
        assertEquals(Device.getPixelWidth(), saved.getWidth());
        // The text zone is white, and the caption is red.
        assertEquals(Color.WHITE, saved.getPixel(2, 2) | 0x0f0f0f);
        assertTrue(redPixels(saved) > 500);

        assertTrue(image.delete());
        // The file was deleted first, so the wait below sees only the file takeScreenImage writes;
        // it waits up to 20000 ms for it.
        ScreenImage.takeScreenImage(Global.getScreen());
        assertTrue(RobolectricDevice.idleUntil(image::isFile, 20000));
    }
}
