/*
 * Runs the installer's start screen under Robolectric as a manual run and prints what it shows, so
 * a person can read the output instead of checking assertions. The start() method prepares the
 * Downloads folder and builds ActivityMain through its lifecycle. It prints the header text and
 * saves a screenshot. The "press" property then picks one of three paths: press nothing, press
 * Exit, or serve packages over HTTP, press Install and follow the progress dialog until it closes.
 * The Install path then lists the files written and the activity starts collected while it ran.
 */
package com.fenvetec.displayitx.installer;

import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fenvetec.library.example.RobolectricDevice;
import com.fenvetec.library.util.Global;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.HttpStandIn;

/**
 * The installer's start, run as Android runs it with Robolectric as the host: the host makes
 * ApplicationMain, then ActivityMain through its lifecycle.
 *
 *   mvn test -Dtest=InstallerStart [-Dpress=install|exit] [-Dpackages=FOLDER]
 *
 * With press=install the download server is the loopback stand-in, serving the packages in FOLDER.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InstallerStart {

    @Test
    public void start() throws Exception {
        // The Downloads folder is created before the activity is built, so the installer finds it
        // in place.
        RobolectricDevice.downloads();
        // setup() takes the activity through create, start and resume, so the layout is measured
        // before it is drawn.
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        View screen = activity.getWindow().getDecorView();
        System.out.println("Header: " + ((TextView) activity.findViewById(R.id.textview_header)).getText());
        System.out.println("Screen: " + RobolectricDevice.screenshot(screen, new File("target/installer-start.png")).getAbsolutePath());

        // An unset property gives "", which falls to default: only the header and the screenshot
        // are printed.
        switch (System.getProperty("press", "")) {
            case "exit":
                System.out.println("Pressing Exit");
                RobolectricDevice.press(screen, "Exit");
                System.out.println("Finishing: " + activity.isFinishing());
                break;
            case "install":
                File root = Files.createTempDirectory("standin").toFile();
                String packages = System.getProperty("packages");
                if (packages != null) {
                    // The packages go where the installer requests them, under the served root.
                    // Without the property the folder stays empty.
                    FileUtils.copyDirectory(new File(packages), new File(root, "downloads.example/Activation/Android/DisplayItX"));
                }
                HttpStandIn standIn = HttpStandIn.proxy(root);
                // The monitor is registered before the press, so every start the install makes is
                // caught.
                ArrayList<Intent> started = RobolectricDevice.startedActivities();
                System.out.println("Pressing Install");
                RobolectricDevice.press(screen, "Install");
                ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
                int progress = -1;
                // The loop ends when the dialog closes or after 60 seconds, whichever comes first.
                for (long end = System.currentTimeMillis() + 60000; dialog.isShowing() && System.currentTimeMillis() < end; ) {
                    // A value is printed only when it changes, so a value that lasts over many
                    // tasks shows as one line.
                    if (dialog.getProgress() != progress) {
                        progress = dialog.getProgress();
                        System.out.println("Dialog: " + progress + " of " + dialog.getMax());
                    }
                    // One task at a time, so that each step of the progress shows.
                    if (shadowOf(Looper.getMainLooper()).isIdle()) {
                        // An idle looper may still get work posted later by download threads, so
                        // the loop waits briefly instead of ending.
                        Thread.sleep(20);
                    } else {
                        shadowOf(Looper.getMainLooper()).runOneTask();
                    }
                }
                // True here means the 60-second limit ran out before the install finished.
                System.out.println("Dialog showing: " + dialog.isShowing());
                for (File file : FileUtils.listFiles(new File(Global.DIRECTORY_DOWNLOADS, "Vendor/Install"), null, true)) {
                    System.out.println("Written: " + file + " (" + file.length() + " bytes)");
                }
                for (Intent intent : started) {
                    System.out.println("Started: " + intent.getAction() + " " + intent.getData() + " " + intent.getType());
                }
                standIn.stop();
                break;
            default:
                break;
        }
    }
}
