package com.fenvetec.library.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.FrameLayout;

import com.fenvetec.library.R;
import com.fenvetec.library.util.Device;
import com.fenvetec.library.util.Global;
import com.fenvetec.library.util.ThreadPool;
import com.fenvetec.library.view.Screen;

/**
 * What a signage player app does before it calls the library: its layout holds the view that the
 * library draws on, a Screen or a FrameLayout with the id frame_layout, and it initialises the
 * library and sets its update method and FTP settings.
 */
public class PlayerActivity extends Activity {

    public static final String EXTRA_FRAME_LAYOUT = "frame_layout";
    public static final String EXTRA_UPDATE_METHOD = "update_method";
    public static final String EXTRA_FTP_HOSTNAME = "ftp_hostname";
    public static final String EXTRA_FTP_USERNAME = "ftp_username";
    public static final String EXTRA_FTP_PASSWORD = "ftp_password";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android refuses window features once content has
        // been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (getIntent().getBooleanExtra(EXTRA_FRAME_LAYOUT, false)) {
            FrameLayout frameLayout = new FrameLayout(this);
            // The id the library looks up the FrameLayout by.
            frameLayout.setId(R.id.frame_layout);
            setContentView(frameLayout);
        } else {
            setContentView(new Screen(this));
        }

        // Runs after setContentView, so the view the library draws on is already in the layout.
        Global._init(this);
        Device._init();
        ThreadPool._init();

        String updateMethod = getIntent().getStringExtra(EXTRA_UPDATE_METHOD);
        // A missing extra means no update method.
        Global.setUpdateMethod(updateMethod != null ? updateMethod : Global.UPDATE_METHOD_NONE);
        // Absent extras pass null through.
        Global.setFtpHostname(getIntent().getStringExtra(EXTRA_FTP_HOSTNAME));
        Global.setFtpUsername(getIntent().getStringExtra(EXTRA_FTP_USERNAME));
        Global.setFtpPassword(getIntent().getStringExtra(EXTRA_FTP_PASSWORD));
    }
}
