package com.fenvetec.library.example;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvetec.library.net.Network;
import com.fenvetec.library.util.Global;
import com.fenvetec.library.util.Presentation;

import java.io.File;
import java.nio.file.Files;

import org.apache.commons.io.FileUtils;
import org.apache.ftpserver.FtpServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.HttpStandIn;

/**
 * The library's example: what a player app does to show a presentation, run under Robolectric.
 *
 *   mvn test -Dtest=LibraryExample [-Dpresentation=FOLDER_OR_FILE] [-Dftp=true] [-Dweb=FOLDER]
 *
 * A folder holds presentation.json and its media and is shown on a FrameLayout through
 * new Presentation(path).parseWatcher(), with durations in seconds. A JSON file is shown on a
 * Screen through Presentation.parseWatcher(json), with durations in milliseconds, and its media
 * are the files beside it. Either way the media land where a player on the "Local or Wide-Area
 * Network" update method keeps them. With ftp=true the folder is instead served as this player's
 * folder by an FTP server on this machine, and pulled and shown through parseFolder(). The web
 * folder is served by the loopback HTTP stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
public class LibraryExample {

    @Test
    public void show() throws Exception {
        File given = new File(System.getProperty("presentation", "src/example/presentation")).getAbsoluteFile();
        // Decides both the layout the player gets and which parse call runs.
        boolean folder = given.isDirectory();
        // True only when the system property ftp is "true", in any case.
        boolean ftp = Boolean.getBoolean("ftp");
        // Set before anything reads the time, or the device clock is still in 1970.
        RobolectricDevice.clock();
        HttpStandIn standIn = HttpStandIn.proxy(new File(System.getProperty("web", "src/example/web")));
        FtpServer server = null;

        RobolectricDevice.player(folder, ftp ? Global.UPDATE_METHOD_FTP_CLIENT : Global.UPDATE_METHOD_FTP_SERVER);
        // Must come after player(), whose onCreate runs Global._init, which stores the
        // ConnectivityManager that ethernet() sets up.
        RobolectricDevice.ethernet();
        if (ftp) {
            // The server keeps each player's content in a folder named after its MAC address.
            File root = Files.createTempDirectory("ftp").toFile();
            FileUtils.copyDirectory(given, new File(root, Network.getAddressMac()));
            server = FtpHost.serve(root);
            // finishAsyncTasks waits for the AsyncTasks queued by then and runs what they post
            // before the screen is read.
            new Presentation().parseFolder();
            RobolectricDevice.finishAsyncTasks();
        } else if (folder) {
            // FenveTec/Content under Downloads is where that update method keeps its media.
            FileUtils.copyDirectory(given, new File(RobolectricDevice.downloads(), "FenveTec/Content"));
            new Presentation("FenveTec/Content").parseWatcher();
        } else {
            // The whole parent folder is copied, so the media beside the JSON file come along with
            // it.
            FileUtils.copyDirectory(given.getParentFile(), new File(RobolectricDevice.downloads(), "FenveTec/Content"));
            Presentation.parseWatcher(FileUtils.readFileToString(given, "UTF-8"));
        }
        // The same choice as in player(): a folder gets the FrameLayout and a file gets the
        // Screen.
        ViewGroup screen = folder ? Global.getFrameLayout() : Global.getScreen();
        // Gives the gadgets time to read their text, feeds and weather reports.
        RobolectricDevice.idleUntil(() -> false, 3000);

        // Top-level children print whatever their visibility; describe skips hidden ones below
        // them.
        for (int i = 0; i < screen.getChildCount(); i++) {
            System.out.println(describe(screen.getChildAt(i), ""));
        }
        System.out.println("Screen: " + RobolectricDevice.screenshot(screen, new File("target/library-example.png")).getAbsolutePath());
        standIn.stop();
        if (server != null) {
            server.stop();
        }
    }

    /**
     * One line per view, indented four spaces per level. The class name loses its package, so
     * android.widget.TextView prints as TextView. Line breaks in the text become " / " so each
     * view stays on one line.
     */
    private static String describe(View view, String indent) {
        String text = indent + view.getClass().getName().replaceAll(".*\\.", "") + " at " + view.getLeft() + "," + view.getTop()
                + " size " + view.getWidth() + "x" + view.getHeight();
        if (view instanceof TextView) {
            text += ": " + ((TextView) view).getText().toString().replace("\n", " / ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = ((ViewGroup) view).getChildAt(i);
                if (child.getVisibility() == View.VISIBLE) {
                    text += "\n" + describe(child, indent + "    ");
                }
            }
        }
        return text;
    }
}
