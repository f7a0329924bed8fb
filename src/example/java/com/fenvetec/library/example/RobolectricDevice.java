package com.fenvetec.library.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;

import com.fenvetec.library.util.Global;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The device's part in a run under Robolectric: its Downloads folder, its active network, its
 * main looper and its screen.
 */
public final class RobolectricDevice {

    private RobolectricDevice() {
    }

    /**
     * The Downloads folder exists on a device, so it exists here too.
     */
    public static File downloads() {
        File downloads = new File(Global.DIRECTORY_DOWNLOADS);
        // mkdirs returns false when the folder already exists; the folder is returned either way.
        downloads.mkdirs();
        return downloads;
    }

    /**
     * Launches the player activity with this layout and update method, as its launcher does.
     */
    public static PlayerActivity player(boolean frameLayout, String updateMethod) {
        // The password FtpHost's user has, so the pull can log in.
        return player(frameLayout, updateMethod, FtpHost.PASSWORD);
    }

    /**
     * Launches the player activity set to pull from the FtpHost server with this password.
     */
    public static PlayerActivity player(boolean frameLayout, String updateMethod, String ftpPassword) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
                .putExtra(PlayerActivity.EXTRA_FRAME_LAYOUT, frameLayout)
                .putExtra(PlayerActivity.EXTRA_UPDATE_METHOD, updateMethod)
                .putExtra(PlayerActivity.EXTRA_FTP_HOSTNAME, FtpHost.HOSTNAME)
                .putExtra(PlayerActivity.EXTRA_FTP_USERNAME, FtpHost.USERNAME)
                .putExtra(PlayerActivity.EXTRA_FTP_PASSWORD, ftpPassword);
        // setup() takes the activity through create, start and resume, so onCreate has run before
        // this returns.
        return Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
    }

    /**
     * Sets the device's wall clock to this machine's time; Robolectric's starts in 1970.
     */
    public static void clock() {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
    }

    /**
     * Makes a connected Ethernet network the active one, as on a wired player. The library reads
     * it through the ConnectivityManager that Global._init stored.
     */
    public static void ethernet() {
        // Subtype 0, and marked available.
        NetworkInfo networkInfo = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED);
        // A device names its network type; Robolectric's factory leaves the name out.
        ReflectionHelpers.setField(networkInfo, "mTypeName", "ETHERNET");
        // Both are set, since the library may ask for the active network or for the Ethernet one
        // by type.
        shadowOf(Global.getConnectivityManager()).setActiveNetworkInfo(networkInfo);
        shadowOf(Global.getConnectivityManager()).setNetworkInfo(ConnectivityManager.TYPE_ETHERNET, networkInfo);
    }

    /**
     * Collects each activity start as Android hands it on, as a copy of its intent at that moment.
     */
    public static ArrayList<Intent> startedActivities() {
        final ArrayList<Intent> started = new ArrayList<>();
        // The monitor is never removed, so the list keeps growing with every later start in the
        // same test.
        Instrumentation.ActivityMonitor monitor = new Instrumentation.ActivityMonitor() {
            @Override
            public Instrumentation.ActivityResult onStartActivity(Intent intent) {
                // Copied, since the intent may change after it is handed on.
                started.add(new Intent(intent));
                // Returning null lets the start go ahead instead of being answered with a result.
                return null;
            }
        };
        ShadowInstrumentation.getInstrumentation().addMonitor(monitor);
        return started;
    }

    /**
     * The length that the device's media framework reads from this video.
     */
    public static void videoLength(Uri uri, String millis) {
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(Global.getContext(), uri),
                MediaMetadataRetriever.METADATA_KEY_DURATION, millis);
    }

    /**
     * Leaves the device with no active network.
     */
    public static void offline() {
        shadowOf(Global.getConnectivityManager()).setActiveNetworkInfo(null);
    }

    /**
     * Runs the main looper until the condition holds, for work that other threads post to it.
     */
    public static boolean idleUntil(BooleanSupplier condition, long timeoutMillis) {
        // The deadline uses wall-clock time. The looper is idled at least once, so a zero timeout
        // still runs posted work once. An interrupt keeps the thread's flag set and returns false.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /**
     * Presses the button with this text, as a user's tap does.
     */
    public static void press(View screen, String text) {
        ArrayList<View> views = new ArrayList<>();
        // This search ignores case and matches part of the text, so the exact comparison below
        // keeps buttons with other labels from being pressed. Every exact match is clicked; if
        // nothing matches, nothing is clicked.
        screen.findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : views) {
            if (view instanceof Button && ((Button) view).getText().toString().equals(text)) {
                view.performClick();
            }
        }
    }

    /**
     * Waits for the AsyncTasks queued so far to finish, then runs what they posted.
     */
    public static void finishAsyncTasks() {
        final boolean[] done = {false};
        // The serial executor runs tasks one at a time in order, so this marker runs after every
        // task queued on it earlier. Tasks on other executors are not waited for.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done[0] = true);
        // After 60 seconds it goes on without them.
        idleUntil(() -> done[0], 60000);
        // The marker can finish after the last idle, so what the tasks posted just before it is
        // run here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Draws the view as it is laid out on the screen into a PNG file.
     */
    public static File screenshot(View view, File file) throws IOException {
        // createBitmap rejects a zero width or height, so a view that has not been laid out gives
        // a 1×1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (OutputStream outputStream = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        }
        return file;
    }
}
