/*
 * Downloads the three packages named in URL_SOURCE to a local folder on a background thread while
 * a blocking dialog shows progress, then asks the system to open each saved file as a package
 * install. Before downloading, it deletes leftover installer packages in the downloads folder.
 * When the build carries a category, it writes the bundle before the dialog appears. The static
 * dialog is shared by the task's UI-thread callbacks and by the timer that closes it.
 */
package com.fenvetec.displayitx.installer;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.fenvetec.library.app.BuildApp;
import com.fenvetec.library.util.Alert;
import com.fenvetec.library.util.BundleCipher;
import com.fenvetec.library.util.Global;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Collection;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

public class Installation {
    public static class AsyncTaskInstaller extends AsyncTask<Void, Integer, Boolean> {
        /**
         * APK_INSTALLER is never downloaded. Its name, minus the extension, only matches leftover
         * files for deletion.
         */
        private final static String
                APK_LAUNCHER = "DisplayItXLauncher.apk",
                APK_WATCHER = "DisplayItXWatcher.apk",
                APK_PLAYER = "DisplayItXPlayer.apk",
                APK_INSTALLER = "DisplayItXInstaller.apk";
        private final static String
                FILE_PATH = Global.DIRECTORY_DOWNLOADS + "/Vendor/Install/",
                URL_PATH = "https://downloads.example/Activation/Android/DisplayItX/";
        /**
         * The two arrays are parallel: index i of one pairs with index i of the other. APK counts
         * them, so the dialog's maximum and both loops stay in step.
         */
        private final static String[]
                FILE_DESTINATION = {
                FILE_PATH + APK_LAUNCHER,
                FILE_PATH + APK_WATCHER,
                FILE_PATH + APK_PLAYER
        },
                URL_SOURCE = {
                        URL_PATH + APK_LAUNCHER,
                        URL_PATH + APK_WATCHER,
                        URL_PATH + APK_PLAYER
                };
        private final static int APK = URL_SOURCE.length;
        private final static String TYPE = "application/vnd.android.package-archive";
        private final static Intent INTENT = new Intent(Intent.ACTION_VIEW);
        private static ProgressDialog progressDialog;

        @Override
        protected Boolean doInBackground(Void... params) {
            Alert.debug("ActivityMain.AsyncTaskInstaller.doInBackground");
            boolean result = true;

            try {
                URL url;
                File file;
                Collection collection = FileUtils.listFiles(new File(Global.DIRECTORY_DOWNLOADS), new String[]{"apk"}, false);
                for (Iterator iterator = collection.iterator(); iterator.hasNext(); ) {
                    file = (File) iterator.next();
                    // substring with end -4 drops the final ".apk". The listing is not recursive,
                    // so only files directly in the downloads folder whose names contain that base
                    // name are deleted.
                    if (file.getName().contains(StringUtils.substring(APK_INSTALLER, 0, -4))) {
                        FileUtils.forceDelete(file);
                    }
                }
                // Downloads run in order, and the first IOException stops the loop and makes the
                // result false. publishProgress(i + 1) reports how many are finished, so after all
                // three the bar reads 3, equal to APK.
                for (int i = 0; i < APK; i++) {
                    url = new URL(URL_SOURCE[i]);
                    file = new File(FILE_DESTINATION[i]);
                    FileUtils.copyURLToFile(url, file);
                    result = result && file.exists() && file.isFile();
                    publishProgress(i + 1);
                }
            } catch (IOException e) {
                result = false;
                Alert.debug(e);
            }

            return result;
        }

        @Override
        protected void onPreExecute() {
            Alert.debug("ActivityMain.AsyncTaskInstaller.onPreExecute");
            // The bundle file is written only when the build has a category. ActivityMain reads
            // that file when its build has none.
            if (!BuildApp.getBundleCategory().isEmpty()) {
                BundleCipher.init();
                BundleCipher.write();
            }
            progressDialog = new ProgressDialog(Global.getActivity());
            // The dialog cannot be cancelled, so it stays until onPostExecute dismisses it. Its
            // maximum is APK, so progress counts finished downloads.
            progressDialog.setCancelable(false);
            progressDialog.setMax(APK);
            progressDialog.setMessage("Downloading Software Packages...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setTitle("DisplayIt!Xpress Installer");
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            Alert.debug("ActivityMain.AsyncTaskInstaller.onPostExecute");
            if (progressDialog.isShowing()) {
                // Progress cannot change while this runs on the UI thread, so a failed download must not be awaited
                if (progressDialog.getProgress() == APK) {
                    // When every package arrived, the full bar stays for one second before the
                    // timer thread dismisses the dialog. It then cancels the timer so its thread
                    // ends.
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            timer.cancel();
                        }
                    }, 1000);
                } else {
                    progressDialog.dismiss();
                }
            }
            // Only after every download succeeded is one view intent sent per file, in list order.
            // The shared intent is given each file's URI and package type just before each start.
            if (result) {
                Uri uri;
                for (int i = 0; i < APK; i++) {
                    uri = Uri.fromFile(new File(FILE_DESTINATION[i]));
                    INTENT.setDataAndType(uri, TYPE);
                    Global.getActivity().startActivity(INTENT);
                }
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            Alert.debug("ActivityMain.AsyncTaskInstaller.onProgressUpdate");
            progressDialog.setProgress(values[0]);
        }
    }
}
