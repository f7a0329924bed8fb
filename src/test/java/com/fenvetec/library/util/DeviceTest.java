/*
 * Checks Device's read-outs and setters against what Robolectric's shadows report. PlayerActivity
 * is built first in each test, and Global.getContext is read only after that. The first test
 * compares each text report with a value read directly from the platform, after setting
 * WebSettings' default user agent. The second fixes a 360 by 800 dp screen at xxhdpi and checks
 * the pixel width and scale Device derives. The third drives orientation, volume, time zone and
 * full screen, then reads each effect back from the activity, AudioManager or TimeZone.
 */
package com.fenvetec.library.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.view.View;

import com.fenvetec.library.example.PlayerActivity;

import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebSettings;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

    /**
     * A fixed string set as the default; getWebViewEngine must return it unchanged.
     */
    private static final String USER_AGENT = "Mozilla/5.0 (Linux; Android 15; wv) AppleWebKit/537.36 "
            + "(KHTML, like Gecko) Version/4.0 Chrome/131.0.6778.135 Mobile Safari/537.36";

    @Test
    public void reportsHoldTheDevicesValues() {
        Robolectric.buildActivity(PlayerActivity.class).setup();
        // This must be set before getWebViewEngine reads the default.
        ShadowWebSettings.setDefaultUserAgent(USER_AGENT);

        assertEquals(USER_AGENT, Device.getWebViewEngine());
        assertTrue(Device.getBuild().contains("android.os.Build.VERSION.SDK_INT: " + Build.VERSION.SDK_INT + "\n"));
        assertTrue(Device.getBuild().contains("android.os.Build.DEVICE: " + Build.DEVICE + "\n"));
        assertTrue(Device.getDisplayInformation().contains("pixelWidth: " + Device.getPixelWidth() + "\n"));
        assertTrue(Device.getPixelWidth() > 0 && Device.getPixelHeight() > 0 && Device.getDensity() > 0);
        assertTrue(Device.getMemory().contains("Runtime.availableProcessors: " + Runtime.getRuntime().availableProcessors()));
        assertTrue(Device.getAudio().contains("STREAM_MUSIC: "));
        assertTrue(Device.getLocalization().contains("TimeZone.getID(): " + TimeZone.getDefault().getID()));
        assertTrue(Device.getEnvironment().contains("getExternalStoragePublicDirectory(DIRECTORY_DOWNLOADS): "
                + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)));
        // The running process listed under this name is the test's own, so its pid is expected.
        assertEquals(Process.myPid(), Device.getActivityManagerRunningAppProcesses("com.fenvetec.displayitx.installer"));
    }

    @Test
    @Config(qualifiers = "w360dp-h800dp-xxhdpi")
    public void densityFitsTheLayoutToTheScreensLimitingSide() {
        Robolectric.buildActivity(PlayerActivity.class).setup();
        // xxhdpi is density 3, so 360 x 800 dp is 1080 x 2400 pixels.
        float density = Global.getContext().getResources().getDisplayMetrics().density;

        // 1080 x 2400 is taller than 1080 x 1920, so the width limits the layout.
        assertEquals(1080, Device.getPixelWidth());
        // With density 3 the expected value is 1/3, about 0.3333, within 0.0001.
        assertEquals(1f / density, Device.getDensity(), 0.0001f);
    }

    @Test
    public void settersChangeTheDevice() {
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class).setup().get();

        Device.setOrientation(Global.ORIENTATION_LANDSCAPE);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertTrue(Device.isOrientationLandscape());

        Device.setAudioVolume(50);
        AudioManager audioManager = Global.getAudioManager();
        // 50 is taken as a percentage of the music stream's maximum, and the expectation uses
        // integer division; a maximum of 15, for example, would expect 7.
        assertEquals(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

        Device.setTimeZone("Asia/Tokyo");
        assertEquals("Asia/Tokyo", TimeZone.getDefault().getID());

        Device.setDisplayFullscreen();
        // Only the hide-navigation bit is compared; the other system UI flags are masked out.
        assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION, activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }
}
