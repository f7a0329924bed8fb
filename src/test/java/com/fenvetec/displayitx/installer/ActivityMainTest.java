/*
 * Checks the installer's main activity under Robolectric. The tests cover the log row written at
 * start, the header for this machine's bundle, the full install path, the cases where nothing is
 * installed, and Exit. The install() helper presses Install, collects the activity starts, and
 * waits for the progress dialog to close. Tests that serve packages keep the HttpStandIn in a
 * field, so the @After method can stop it even when an assertion fails.
 */
package com.fenvetec.displayitx.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.TextView;

import com.fenvetec.library.example.RobolectricDevice;
import com.fenvetec.library.net.Network;
import com.fenvetec.library.util.BundleCipher;
import com.fenvetec.library.util.BundleFiles;
import com.fenvetec.library.util.Global;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.HttpStandIn;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {

    private static final String HEADER = "DisplayIt!Xpress Installer";
    private static final String APK_FOLDER = "downloads.example/Activation/Android/DisplayItX/";

    private HttpStandIn standIn;

    @After
    public void stopStandIn() {
        if (standIn != null) {
            standIn.stop();
        }
        // The file at BundleCipher.FILE_PATH is deleted after every test, so no test finds one
        // left by an earlier test.
        new File(BundleCipher.FILE_PATH).delete();
    }

    @Test
    public void startLogsAFreshStartingInstallerRow() throws Exception {
        GregorianCalendar now = new GregorianCalendar();
        // Calendar months count from 0, hence the +1: March is month 2 and is written as "03".
        File log = new File(Global.DIRECTORY_DOWNLOADS + "/FenveTec/Logs", String.format("DisplayItX Installer Log %d %02d.csv",
                now.get(GregorianCalendar.YEAR), now.get(GregorianCalendar.MONTH) + 1));
        // An earlier row is appended first. The two-row result then shows that onCreate leaves
        // only the header and its own row.
        FileUtils.writeStringToFile(log, "\"an earlier run\"\n", "UTF-8", true);

        ((ApplicationMain) RuntimeEnvironment.getApplication()).onCreate();

        List<String> rows = FileUtils.readLines(log, "UTF-8");
        assertEquals(2, rows.size());
        assertEquals("\"Date and Time\",\"Type of Event\",\"Details\",\"Duration\"", rows.get(0));
        assertTrue(rows.get(1).endsWith(",\"displayitx.installer 1.9.2\",\"Starting Installer\""));
    }

    @Test
    public void headerAddsTheCategoryOfThisMachinesBundleOnly() throws Exception {
        assertEquals(HEADER, header());

        // This bundle belongs to a different hardware address, so the header must stay unchanged.
        BundleFiles.write("Digital Signage Pro", "00:00:00:00:00:ff");
        assertEquals(HEADER, header());

        // Only a bundle written for this machine's own hardware address adds its category, on a
        // line after the header.
        BundleFiles.write("Digital Signage Pro", Network.getAddressHardware());
        assertEquals(HEADER + "\nDigital Signage Pro", header());
    }

    @Test
    public void installDownloadsThePackagesAndStartsTheirInstalls() throws Exception {
        File root = Files.createTempDirectory("standin").toFile();
        for (String apk : new String[]{"DisplayItXLauncher.apk", "DisplayItXWatcher.apk", "DisplayItXPlayer.apk"}) {
            FileUtils.writeStringToFile(new File(root, APK_FOLDER + apk), "package " + apk, "UTF-8");
        }
        // An older installer package in Downloads must be deleted by the install.
        File old = new File(RobolectricDevice.downloads(), "DisplayItXInstaller-1.9.1.apk");
        FileUtils.writeStringToFile(old, "old installer", "UTF-8");
        standIn = HttpStandIn.proxy(root);

        List<Intent> started = install();

        assertFalse(old.exists());
        assertEquals(3, started.size());
        String[] names = {"DisplayItXLauncher.apk", "DisplayItXWatcher.apk", "DisplayItXPlayer.apk"};
        for (int i = 0; i < names.length; i++) {
            File apk = new File(Global.DIRECTORY_DOWNLOADS + "/Vendor/Install/" + names[i]);
            assertEquals("package " + names[i], FileUtils.readFileToString(apk, "UTF-8"));
            assertEquals(Intent.ACTION_VIEW, started.get(i).getAction());
            assertEquals("file://" + apk.getPath(), started.get(i).getDataString());
            assertEquals("application/vnd.android.package-archive", started.get(i).getType());
        }
    }

    @Test
    public void installWithAPackageMissingOrAServerItDoesNotTrustStartsNothing() throws Exception {
        File root = Files.createTempDirectory("standin").toFile();
        FileUtils.writeStringToFile(new File(root, APK_FOLDER + "DisplayItXLauncher.apk"), "launcher", "UTF-8");
        standIn = HttpStandIn.proxy(root);

        // Only the launcher is served, so the install starts none of the three packages.
        assertTrue(install().isEmpty());

        // The packages come over HTTPS, so a server without a trusted certificate serves none.
        FileUtils.writeStringToFile(new File(root, APK_FOLDER + "DisplayItXWatcher.apk"), "watcher", "UTF-8");
        FileUtils.writeStringToFile(new File(root, APK_FOLDER + "DisplayItXPlayer.apk"), "player", "UTF-8");
        // This restores the JVM's default socket factory for HTTPS connections, replacing whatever
        // factory was set before. The served packages are then reached with default trust only.
        HttpsURLConnection.setDefaultSSLSocketFactory((SSLSocketFactory) SSLSocketFactory.getDefault());

        assertTrue(install().isEmpty());
    }

    @Test
    public void exitFinishesTheActivity() {
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();

        RobolectricDevice.press(activity.getWindow().getDecorView(), "Exit");

        assertTrue(activity.isFinishing());
    }

    private static String header() {
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        return ((TextView) activity.findViewById(R.id.textview_header)).getText().toString();
    }

    /**
     * The monitor is registered after setup but before the press, so only starts caused by Install
     * are collected.
     */
    private static List<Intent> install() {
        RobolectricDevice.downloads();
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        ArrayList<Intent> started = RobolectricDevice.startedActivities();

        RobolectricDevice.press(activity.getWindow().getDecorView(), "Install");

        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The dialog counts one step per package, three in all.
        assertEquals(3, dialog.getMax());
        // idleUntil returns false after 30 seconds, so a dialog that never closes fails the test
        // here.
        assertTrue(RobolectricDevice.idleUntil(() -> !dialog.isShowing(), 30000));
        return started;
    }
}
