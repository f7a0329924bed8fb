/*
 * Runs the report tasks against a local FTP server and an HTTP proxy helper, and reads their
 * results from the children of Global.getScreen. Each AsyncTaskFtp call names the player's folder
 * by its MAC address. The contents, settings and file fetches each add one child in call order:
 * text files appear as text and images as pictures. The error cases show the server's reply, or
 * cancel the task when the device is offline. The scroll gadget test reads its text file from the
 * same folder and waits for the view to fill.
 */
package com.fenvetec.library.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvetec.library.example.FtpHost;
import com.fenvetec.library.example.RobolectricDevice;
import com.fenvetec.library.net.AsyncTaskFtp;
import com.fenvetec.library.net.AsyncTaskUrl;
import com.fenvetec.library.net.Network;
import com.fenvetec.library.view.Gadget;
import com.fenvetec.library.view.Screen;

import java.io.File;
import java.nio.file.Files;
import java.text.DateFormat;
import java.util.Date;

import org.apache.commons.io.FileUtils;
import org.apache.ftpserver.FtpServer;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.HttpStandIn;

/**
 * Job L5, the FTP and URL reports in the default result view, with their error paths, and job L8's
 * scrolling text read from the FTP server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FtpReportsTest {

    private FtpServer server;
    /**
     * Root of the served tree; each test builds the player's folder path under it.
     */
    private File root;

    @Before
    public void serve() throws Exception {
        root = Files.createTempDirectory("ftp").toFile();
        server = FtpHost.serve(root);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Reads a screen child as text; it throws ClassCastException if that child is the image.
     */
    private static String text(int child) {
        return ((TextView) Global.getScreen().getChildAt(child)).getText().toString();
    }

    /**
     * Brings ethernet up first, because the folder is named by the MAC address Network then
     * reports. It only returns the path, and writing a file into it creates the folder.
     */
    private File playersFolder() {
        RobolectricDevice.ethernet();
        return new File(root, Network.getAddressMac());
    }

    @Test
    public void reportsShowAsTextOrAsTheFetchedPicture() throws Exception {
        HttpStandIn standIn = HttpStandIn.proxy(Files.createTempDirectory("standin").toFile());
        RobolectricDevice.player(false, Global.UPDATE_METHOD_FTP_CLIENT);
        File folder = playersFolder();
        FileUtils.writeStringToFile(new File(folder, "notice.txt"), "Lobby closes at 6 pm", "UTF-8");
        FileUtils.copyFile(new File("src/example/presentation/banner.png"), new File(folder, "banner.png"));
        String mac = Network.getAddressMac();

        new AsyncTaskFtp(mac).executeContents();
        new AsyncTaskFtp(mac).executeSettings();
        // Both file fetches are called with true, and both end up on the screen: notice.txt as its
        // text and banner.png as a picture.
        new AsyncTaskFtp(mac, "notice.txt").executeFileLocal(true);
        new AsyncTaskFtp(mac, "banner.png").executeFileLocal(true);
        new AsyncTaskUrl("http://vendor.example/").executeSettings();
        // All five tasks run to completion before any check, and their children keep call order.
        RobolectricDevice.finishAsyncTasks();

        Screen screen = Global.getScreen();
        assertEquals(5, screen.getChildCount());
        assertTrue(text(0).startsWith("printWorkingDirectory: /" + mac + "\n"));
        // listNames comes back in this order here: banner.png before notice.txt.
        assertTrue(text(0).contains("\nlistNames: [banner.png, notice.txt]\n"));
        assertTrue(text(1).contains("\nRemotePort: 21\n"));
        assertEquals("Lobby closes at 6 pm", text(2));
        ImageView image = (ImageView) screen.getChildAt(3);
        assertEquals(Color.rgb(255, 170, 0), ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0));
        // The URL report opens with a header and the host, and the proxy answers 200.
        assertTrue(text(4).startsWith("URL\n===\ngetAuthority: vendor.example\n"));
        assertTrue(text(4).contains("\ngetResponseCode: 200\n"));
        standIn.stop();
    }

    @Test
    public void aWrongPasswordShowsTheReplyAndNoNetworkCancelsTheTask() {
        // The third argument overrides the FTP password, so login fails and the 530 reply becomes
        // the only child.
        RobolectricDevice.player(false, Global.UPDATE_METHOD_FTP_CLIENT, "not the password");
        String mac = playersFolder().getName();

        new AsyncTaskFtp(mac).executeContents();
        RobolectricDevice.finishAsyncTasks();
        assertEquals(1, Global.getScreen().getChildCount());
        assertTrue(text(0).startsWith("reply: 530 "));

        // Offline, the task is cancelled without adding a child, so the screen still holds only
        // the 530 reply.
        RobolectricDevice.offline();
        AsyncTaskFtp task = new AsyncTaskFtp(mac);
        task.executeContents();
        RobolectricDevice.finishAsyncTasks();
        assertTrue(task.isCancelled());
        assertEquals(1, Global.getScreen().getChildCount());
    }

    @Test
    public void scrollReadsItsTextFromThePlayersFolderOnTheServer() throws Exception {
        RobolectricDevice.player(false, Global.UPDATE_METHOD_FTP_CLIENT);
        // The gadget replaces <long date> with today's date in DateFormat.FULL style for the
        // default locale, as the last assertion expects.
        FileUtils.writeStringToFile(new File(playersFolder(), Global.WIDGET_SCROLL), "From the server on <long date>\n", "UTF-8");

        TextView scroll = (TextView) new Gadget.GadgetItem(new JSONObject("{\"type\": [\"text\", \"scroll\"], \"color\": \"blue\","
                + " \"TextColor\": \"white\", \"font\": \"DroidSans\", \"style\": \"Bold\", \"fontSize\": 40, \"speed\": 4,"
                + " \"location\": \"Bottom\"}")).getView();

        // The text loads asynchronously, so the test idles for up to 20000 ms until it appears.
        assertTrue(RobolectricDevice.idleUntil(() -> scroll.getText().length() > 0, 20000));
        assertTrue(scroll.getText().toString().startsWith("From the server on " + DateFormat.getDateInstance(DateFormat.FULL).format(new Date())));
    }
}
