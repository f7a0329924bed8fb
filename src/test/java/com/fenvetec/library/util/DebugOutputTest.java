/*
 * Checks where Alert's output goes on a Robolectric device. Debug text, a report with the IP and
 * MAC addresses, a playitem line and the calling frame must all reach the log under the tag View.
 * show puts up a toast from the toast_textview layout, but the call with true adds no toast.
 */
package com.fenvetec.library.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.widget.TextView;

import com.fenvetec.library.R;
import com.fenvetec.library.example.PlayerActivity;
import com.fenvetec.library.example.RobolectricDevice;
import com.fenvetec.library.net.Network;

import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DebugOutputTest {

    /**
     * Joins the messages logged under the tag View, one per line, so a check can match text that
     * spans entries.
     */
    private static String log() {
        return ShadowLog.getLogsForTag("View").stream().map(item -> item.msg).collect(Collectors.joining("\n"));
    }

    @Test
    public void debugAndReportsReachTheLog() {
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class).setup().get();
        RobolectricDevice.ethernet();

        Alert.debug("a debug line");
        Alert.showPlayitem("playitem = a.jpg");
        Alert.send();

        String log = log();
        assertTrue(log.contains("a debug line"));
        assertTrue(log.contains("IP Address: " + Network.getAddressIp() + "\nMAC Address: " + Network.getAddressMac()));
        assertTrue(log.contains("playitem = a.jpg"));
        // Some log entry must name this test method's own frame.
        assertTrue(log.contains("com.fenvetec.library.util.DebugOutputTest.debugAndReportsReachTheLog("));
    }

    @Test
    public void showPutsUpTheToastLayoutButADebugNoticeStaysHidden() {
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class).setup().get();

        Alert.show(activity, "Content updated");
        // The toast is posted through the main looper, which must be idled before ShadowToast can
        // see it.
        shadowOf(Looper.getMainLooper()).idle();
        TextView textView = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_textview);
        assertEquals("Content updated", textView.getText().toString());

        Alert.show(activity, "debug notice", true);
        shadowOf(Looper.getMainLooper()).idle();
        // The count is still one after the debug notice, so the call with true showed nothing.
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
