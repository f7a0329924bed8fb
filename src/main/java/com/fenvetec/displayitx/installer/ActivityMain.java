/*
 * Shows the installer's start screen in fullscreen, puts a bundle category under the header when
 * one is found, and starts the package download when the install button is clicked. The build's
 * category is used first. Only when the build gives an empty one is a stored bundle read, and its
 * category is used only if the bundle's hardware address matches this device's.
 */
package com.fenvetec.displayitx.installer;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.fenvetec.library.app.BuildApp;
import com.fenvetec.library.net.Network;
import com.fenvetec.library.util.Alert;
import com.fenvetec.library.util.BundleCipher;
import com.fenvetec.library.util.BundleObject;
import com.fenvetec.library.util.Device;
import com.fenvetec.library.util.Global;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

public class ActivityMain extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Alert.debug("ActivityMain.onCreate");
        Global._init(this);
        Device._init();

        Device.setDisplayFullscreen();
        Device.setOrientation();

        setContentView(R.layout.activity_main);

        String textCategory = "";
        if (!BuildApp.getBundleCategory().isEmpty()) {
            textCategory = "\n" + BuildApp.getBundleCategory();
        } else {
            // The stored bundle is read only when its file exists. Its category is shown only if
            // it decoded to a non-null object whose hardware address equals the one Network
            // reports, so a bundle from another device leaves the header unchanged.
            if (new File(BundleCipher.FILE_PATH).exists()) {
                BundleCipher.init();
                final BundleObject objBundle = BundleCipher.read();
                if (objBundle != null && StringUtils.equals(objBundle.getBundleHardware(), Network.getAddressHardware())) {
                    textCategory = "\n" + objBundle.getBundleCategory();
                }
            }
        }

        ((TextView) findViewById(R.id.textview_header)).setText("DisplayIt!Xpress Installer" + textCategory);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Alert.debug("ActivityMain.onRestart");
        Device.setDisplayFullscreen();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Alert.debug("ActivityMain.onTouchEvent");
        Device.setDisplayFullscreen();
        return super.onTouchEvent(event);
    }

    public void onClickExit(View view) {
        Alert.debug("ActivityMain.onClickExit");
        finish();
    }

    public void onClickInstall(View view) {
        Alert.debug("ActivityMain.onClickInstall");
        Device.setDisplayFullscreen();
        // An AsyncTask can execute only once, so each click builds a new task rather than reusing
        // one.
        new Installation.AsyncTaskInstaller().execute();
    }
}
