/*
 * Runs the presentation path against a local FTP server rooted in a fresh temporary directory.
 * Before each test, the player's folder, named by its MAC address, gets the presentation JSON, the
 * banner image and an empty update flag. Presentation pulls that folder into Downloads, builds
 * zones in Global's frame layout and deletes the flag on the server. updateFolder queues a check
 * that reloads only when the flag is back. The last test calls each parse check in turn and reads
 * the text zone each one adds.
 */
package com.fenvetec.library.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvetec.library.example.FtpHost;
import com.fenvetec.library.example.RobolectricDevice;
import com.fenvetec.library.net.Network;
import com.fenvetec.library.view.GadgetCalendar;
import com.fenvetec.library.view.ZonePlaylist1;

import java.io.File;
import java.nio.file.Files;

import org.apache.commons.io.FileUtils;
import org.apache.ftpserver.FtpServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Jobs L3 and L4: a player pulls its folder from the FTP server and shows it, polls for the
 * update flag, and checks the presentation on the server or in Downloads.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FtpPresentationTest {

    /**
     * One image playitem lasting 3 and one text playitem lasting 2, then one calendar gadget; the
     * parse-check test expects these values back.
     */
    private static final String PRESENTATION = "{\"playlist\": ["
            + "{\"type\": \"image\", \"filename\": \"banner.png\", \"duration\": 3},"
            + "{\"type\": \"text\", \"message\": \"Welcome\", \"duration\": 2}],"
            + "\"gadgets\": [{\"type\": [\"calendar\", \"basic\"], \"color\": \"navy\", \"location\": \"Top-Left\"}]}";

    private FtpServer server;
    private File folder;

    @Before
    public void serveThePlayersFolder() throws Exception {
        File root = Files.createTempDirectory("ftp").toFile();
        // Each test gets a new root, so no folder or flag carries over from another test.
        server = FtpHost.serve(root);
        RobolectricDevice.player(true, Global.UPDATE_METHOD_FTP_CLIENT);
        RobolectricDevice.ethernet();
        // The folder is named by the MAC address read after ethernet is set up, matching the name
        // the player looks for.
        folder = new File(root, Network.getAddressMac());
        FileUtils.writeStringToFile(new File(folder, Global.PRESENTATION_JSON), PRESENTATION, "UTF-8");
        FileUtils.copyFile(new File("src/example/presentation/banner.png"), new File(folder, "banner.png"));
        // The file is empty; the tests rely only on whether it exists.
        FileUtils.writeStringToFile(new File(folder, Global.PRESENTATION_FLAG), "", "UTF-8");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void parseFolderPullsTheFolderShowsItAndDeletesTheFlag() throws Exception {
        new Presentation().parseFolder();
        // parseFolder works through async tasks, and finishAsyncTasks runs them before any file or
        // view is checked.
        RobolectricDevice.finishAsyncTasks();

        File local = new File(Global.DIRECTORY_DOWNLOADS, Network.getAddressMac());
        assertEquals(PRESENTATION, FileUtils.readFileToString(new File(local, Global.PRESENTATION_JSON), "UTF-8"));
        assertTrue(FileUtils.contentEquals(new File(folder, "banner.png"), new File(local, "banner.png")));
        // The flag is removed on the server after the pull, so the next check finds no flag and
        // keeps the zones that are shown.
        assertFalse(new File(folder, Global.PRESENTATION_FLAG).exists());

        // Child 0 is the playlist zone on its first playitem, the banner, whose top-left pixel is
        // checked; child 1 is the calendar gadget.
        FrameLayout frameLayout = Global.getFrameLayout();
        ImageView image = (ImageView) ((ZonePlaylist1.ViewPlaylist) frameLayout.getChildAt(0)).getCurrentView();
        assertEquals(Color.rgb(255, 170, 0), ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0));
        assertTrue(frameLayout.getChildAt(1) instanceof GadgetCalendar.ViewCalendar);
    }

    @Test
    public void updateFolderReloadsOnlyWhenTheFlagIsOnTheServer() throws Exception {
        Presentation presentation = new Presentation();
        presentation.parseFolder();
        RobolectricDevice.finishAsyncTasks();
        View shown = Global.getFrameLayout().getChildAt(0);

        presentation.updateFolder();
        // updateFolder only schedules the check on the primary pool. The test takes it from the
        // queue and runs it by hand, so each run is exactly one poll.
        Runnable check = (Runnable) ThreadPool.getPrimary().getQueue().peek();
        check.run();
        RobolectricDevice.finishAsyncTasks();
        // No flag on the server, so the same view stays in place.
        assertSame(shown, Global.getFrameLayout().getChildAt(0));

        FileUtils.writeStringToFile(new File(folder, Global.PRESENTATION_JSON),
                "{\"playlist\": [{\"type\": \"text\", \"message\": \"Updated\", \"duration\": 5}], \"gadgets\": []}", "UTF-8");
        FileUtils.writeStringToFile(new File(folder, Global.PRESENTATION_FLAG), "", "UTF-8");
        // The same check runs again, now with new JSON and a fresh flag on the server.
        check.run();
        // The check's answer starts the pull and the flag's deletion.
        RobolectricDevice.finishAsyncTasks();
        // A second pass runs the tasks that the first pass queued.
        RobolectricDevice.finishAsyncTasks();

        ZonePlaylist1.ViewPlaylist playlist = (ZonePlaylist1.ViewPlaylist) Global.getFrameLayout().getChildAt(0);
        assertNotSame(shown, playlist);
        // The reload replaces the old zones rather than adding to them: the new JSON has one text
        // playitem and no gadgets.
        assertEquals(1, Global.getFrameLayout().getChildCount());
        // A text playitem shows its message after two blank lines.
        assertEquals("\n\nUpdated", ((TextView) playlist.getCurrentView()).getText().toString());
        assertFalse(new File(folder, Global.PRESENTATION_FLAG).exists());
    }

    @Test
    public void eachCheckShowsItsPartOfThePresentationInATextZone() throws Exception {
        Presentation presentation = new Presentation();
        // Each call adds one text zone in call order, so the seven children below match these
        // seven calls.
        presentation.parseRemote();
        presentation.parseRemote(Presentation.JsonVerify.PRESENTATION);
        presentation.parseRemote(Presentation.JsonVerify.PLAYLIST);
        presentation.parseRemote(Presentation.JsonVerify.PLAYITEM);
        presentation.parseRemote(Presentation.JsonVerify.GADGETS);
        presentation.parseRemote(Presentation.JsonVerify.GADGET, true);
        presentation.parseLocal(Presentation.JsonVerify.PRESENTATION);
        RobolectricDevice.finishAsyncTasks();

        FrameLayout frameLayout = Global.getFrameLayout();
        assertEquals(7, frameLayout.getChildCount());
        String[] texts = new String[7];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = ((TextView) frameLayout.getChildAt(i)).getText().toString();
        }
        // The raw fetch shows the file exactly as served. The JSON checks show compact JSON
        // without spaces after the part's name and a blank line.
        assertEquals("retrieved: " + PRESENTATION, texts[0]);
        assertTrue(texts[1].startsWith("presentation\n\n{\"playlist\":[{\"type\":\"image\""));
        assertTrue(texts[2].startsWith("playlist\n\n[{\"type\":\"image\""));
        // Each playitem is listed by its index, and the durations 3 and 2 are carried through.
        assertTrue(texts[3].contains("PLAYLIST=[{0, {null, 3}}, {1, {null, 2}}]"));
        assertTrue(texts[4].startsWith("gadgets\n\n[{\"type\":[\"calendar\",\"basic\"]"));
        assertTrue(texts[5].startsWith("[{0, {type=[calendar,basic], status=null, color=navy, location=Top-Left,"));
        // The local and remote checks of the whole presentation give identical text, and the copy
        // exists in Downloads after the run.
        assertEquals(texts[1], texts[6]);
        assertTrue(new File(Global.DIRECTORY_DOWNLOADS, Network.getAddressMac() + "/" + Global.PRESENTATION_JSON).isFile());
    }
}
