/*
 * At process start it installs LeakCanary, sets up the log report with the installer's name and
 * package, deletes any earlier report and appends a start entry.
 */
package com.fenvetec.displayitx.installer;

import android.app.Application;

import com.fenvetec.library.util.Alert;
import com.fenvetec.library.util.LogReport;
import com.squareup.leakcanary.LeakCanary;

public class ApplicationMain extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		Alert.debug("ApplicationMain.onCreate");

        LeakCanary.install(this);

        LogReport._init("DisplayItX Installer", "com.fenvetec.displayitx.installer", "1.9.2");
		LogReport.delete();
		LogReport.append("Starting Installer");
	}
}
