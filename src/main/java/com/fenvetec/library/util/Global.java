/*
 * Holds the constants that several cooperating apps share (intent actions, extra and preference
 * keys, component class names, file names, update-method labels), plus process-wide mutable state.
 * One of the _init overloads must run first. It caches system services into static fields, and the
 * Activity form also caches the activity, application context and assets. The getters hand these
 * fields out without checking them. The update-method fields are written through setters or
 * directly, and getUpdateMethod turns the chosen method into a content directory under the public
 * Downloads folder. Every field is static, so all callers in one process see the same values.
 */
package com.fenvetec.library.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Service;
import android.content.Context;
import android.content.res.AssetManager;
import android.hardware.usb.UsbManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.Display;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.fenvetec.library.R;
import com.fenvetec.library.net.Network;
import com.fenvetec.library.view.Screen;

import java.util.Arrays;
import java.util.List;

public class Global {

    public static final String DEVICE_LG_10SM3TB = "";
    /**
     * Device constants are raw identifier strings; this class only declares them and compares none
     * of them.
     */
    public static final String DEVICE_NITROGEN6X = "nitrogen6x";
    public static final String DEVICE_SC_A25 = "berlin_bg2_nand";
    public static final String DEVICE_SD_A245 = "SD-A245";
    public static final String DEVICE_SRK_RT156 = "rk3188";
    public static final String DEVICE_NMP_302W= "MBR-1100";
    public static final String DEVICE_NMP_590= "rk3288_box";
    public static final String DEVICE_XDS_1060= "iadea_xds1050";

    /**
     * Reference sizes: the portrait and landscape pairs are the same two numbers swapped, 1080
     * wide by 1920 high in portrait and 1920 by 1080 in landscape.
     */
    public static final float BASE_SQUARE = 200f;
    public static final float BASE_WIDTH_PORT = 1080f;
    public static final float BASE_HEIGHT_PORT = 1920f;
    public static final float BASE_WIDTH_LAND = 1920f;
    public static final float BASE_HEIGHT_LAND = 1080f;

    public static final float BASE_SCROLL = 80f;

    public static final String WIDGET_LOGO = "analogClockCustLogo.png";
    public static final String WIDGET_SCROLL = "scrolling.txt";

    public static final String DIRECTORY_FENVETEC = "FenveTec";
    public static final String DIRECTORY_CONTENT = "Content";
    /**
     * Starts with a slash, unlike the other directory names, because getUpdateMethod appends it
     * straight to DIRECTORY_DOWNLOADS with no separator.
     */
    public static final String DIRECTORY_USB = "/DisplayItX/CONTENT/DEFAULT";
    public static final String DIRECTORY_INSTALL = "Install";

    /**
     * Resolved once, when Global is first loaded, so touching any Global member queries
     * Environment. LogReport's log folder and every path from getUpdateMethod are built on this
     * value.
     */
    public static final String DIRECTORY_DOWNLOADS = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DOWNLOADS).getPath();

    /**
     * Extra keys append a suffix to the app's package-style prefix, giving for example
     * com.fenvetec.displayitx.player.ftp_hostname. A sender and a receiver must use the same
     * constant for the bundle lookup to match.
     */
    public static final String EXTRA_DISPLAYITX_PLAYER = "com.fenvetec.displayitx.player";
    public static final String EXTRA_DISPLAYITX_PLAYER_DIAGNOSTICS = EXTRA_DISPLAYITX_PLAYER + ".DIAGNOSTICS";
    public static final String EXTRA_DISPLAYITX_PLAYER_EMAIL_ADDRESS = EXTRA_DISPLAYITX_PLAYER + ".email_address";
    public static final String EXTRA_DISPLAYITX_PLAYER_FTP_HOSTNAME = EXTRA_DISPLAYITX_PLAYER + ".ftp_hostname";
    public static final String EXTRA_DISPLAYITX_PLAYER_FTP_PASSWORD = EXTRA_DISPLAYITX_PLAYER + ".ftp_password";
    public static final String EXTRA_DISPLAYITX_PLAYER_FTP_USERNAME = EXTRA_DISPLAYITX_PLAYER + ".ftp_username";
    public static final String EXTRA_DISPLAYITX_PLAYER_PRESENTATION = EXTRA_DISPLAYITX_PLAYER + ".presentation";
    public static final String EXTRA_DISPLAYITX_PLAYER_UPDATE_METHOD = EXTRA_DISPLAYITX_PLAYER + ".update_method";

    public static final String EXTRA_DISPLAYITX_WATCHER = "com.fenvetec.displayitx.watcher";
    public static final String EXTRA_DISPLAYITX_WATCHER_DIAGNOSTICS = EXTRA_DISPLAYITX_WATCHER + ".DIAGNOSTICS";
    public static final String EXTRA_DISPLAYITX_WATCHER_DIALOG_APPEND = EXTRA_DISPLAYITX_WATCHER + ".DIALOG_APPEND";
    public static final String EXTRA_DISPLAYITX_WATCHER_DIALOG_SHOW = EXTRA_DISPLAYITX_WATCHER + ".DIALOG_SHOW";
    public static final String EXTRA_DISPLAYITX_WATCHER_EMAIL_ADDRESS = EXTRA_DISPLAYITX_WATCHER + ".email_address";
    public static final String EXTRA_DISPLAYITX_WATCHER_FTP_HOSTNAME = EXTRA_DISPLAYITX_WATCHER + ".ftp_hostname";
    public static final String EXTRA_DISPLAYITX_WATCHER_FTP_PASSWORD = EXTRA_DISPLAYITX_WATCHER + ".ftp_password";
    public static final String EXTRA_DISPLAYITX_WATCHER_FTP_USERNAME = EXTRA_DISPLAYITX_WATCHER + ".ftp_username";

    public static final String EXTRA_RESERVEIT_PLAYER = "com.fenvetec.reserveit.player";
    public static final String EXTRA_RESERVEIT_PLAYER_IP_ADDRESS = EXTRA_RESERVEIT_PLAYER + ".ip_address";
    public static final String EXTRA_RESERVEIT_PLAYER_LOCATION = EXTRA_RESERVEIT_PLAYER + ".location";

    public static final String EXTRA_RESERVEIT_WATCHER = "com.fenvetec.reserveit.watcher";
    public static final String EXTRA_RESERVEIT_WATCHER_IP_ADDRESS = EXTRA_RESERVEIT_WATCHER + ".ip_address";
    public static final String EXTRA_RESERVEIT_WATCHER_LOCATION = EXTRA_RESERVEIT_WATCHER + ".location";

    /**
     * Tester keys use upper-case suffixes, unlike the player and watcher keys, so a tester key
     * never equals the matching player or watcher key even for the same setting.
     */
    public static final String EXTRA_TESTER = "com.fenvetec.tester";
    public static final String EXTRA_TESTER_DIAGNOSTICS = EXTRA_TESTER + ".DIAGNOSTICS";
    public static final String EXTRA_TESTER_DIALOG_APPEND = EXTRA_TESTER + ".DIALOG_APPEND";
    public static final String EXTRA_TESTER_DIALOG_SHOW = EXTRA_TESTER + ".DIALOG_SHOW";
    public static final String EXTRA_TESTER_EMAIL_ADDRESS = EXTRA_TESTER + ".EMAIL_ADDRESS";
    public static final String EXTRA_TESTER_FTP_HOSTNAME = EXTRA_TESTER + ".FTP_HOSTNAME";
    public static final String EXTRA_TESTER_FTP_PASSWORD = EXTRA_TESTER + ".FTP_PASSWORD";
    public static final String EXTRA_TESTER_FTP_USERNAME = EXTRA_TESTER + ".FTP_USERNAME";
    public static final String EXTRA_TESTER_PRESENTATION = EXTRA_TESTER + ".PRESENTATION";
    public static final String EXTRA_TESTER_UPDATE_METHOD = EXTRA_TESTER + ".UPDATE_METHOD";

    /**
     * Arrays.asList gives a fixed-size list, so add or remove throws
     * UnsupportedOperationException. Index 0 is January, matching Calendar.MONTH's zero-based
     * months. In CALENDAR_WEEK index 0 is Sunday while Calendar.DAY_OF_WEEK starts at 1, so a day
     * lookup needs DAY_OF_WEEK - 1.
     */
    public static final List<String> CALENDAR_MONTH = Arrays.asList("January", "February", "March", "April", "May", "June",
            "July", "August", "September", "October", "November", "December");
    public static final List<String> CALENDAR_WEEK  = Arrays.asList("Sunday", "Monday", "Tuesday", "Wednesday",
            "Thursday", "Friday", "Saturday");

    /**
     * Custom actions share the fenvetec.intent.action prefix, and receivers must filter on these
     * exact strings.
     */
    public static final String ACTION_APP_FULLSCREEN = "fenvetec.intent.action.APP_FULLSCREEN";
    public static final String ACTION_APP_RESTART = "fenvetec.intent.action.APP_RESTART";
    public static final String ACTION_APP_START = "fenvetec.intent.action.APP_START";
    public static final String ACTION_APP_STOP = "fenvetec.intent.action.APP_STOP";
    public static final String ACTION_DEVICE_DISCOVERY = "fenvetec.intent.action.DEVICE_DISCOVERY";
    public static final String ACTION_DEVICE_REBOOT = "fenvetec.intent.action.DEVICE_REBOOT";
    public static final String ACTION_DEVICE_RESTART = "fenvetec.intent.action.DEVICE_RESTART";
    public static final String ACTION_DIAGNOSTICS = "fenvetec.intent.action.DIAGNOSTICS";
    public static final String ACTION_DIALOG = "fenvetec.intent.action.DIALOG";
    public static final String ACTION_FTP_CLIENT = "fenvetec.intent.action.FTP_CLIENT";
    public static final String ACTION_FTP_SERVER = "fenvetec.intent.action.FTP_SERVER";
    public static final String ACTION_UNKNOWN = "fenvetec.intent.action.UNKNOWN";
    public static final String ACTION_USB = "fenvetec.intent.action.USB";
    /**
     * Uses the platform's USB state broadcast name rather than the custom prefix, so it matches an
     * intent the system sends.
     */
    public static final String ACTION_USB_STATE = "android.hardware.usb.action.USB_STATE";

    public static final String COUNTDOWN_STARTING = "Starting";
    public static final String COUNTDOWN_STARTED = "Started";
    public static final String COUNTDOWN_LAUNCHING = "Launching";
    public static final String COUNTDOWN_PAUSED = "Paused";
    public static final String COUNTDOWN_STOPPED = "Stopped";

    /**
     * Begins with a space so that appending it to a number yields, for example, "15 Seconds".
     */
    public static final String COUNTDOWN_SECONDS = " Seconds";

    public static final String DEFAULT_TIME_ZONE = "America/Phoenix";

    public static final int DEFAULT_AUDIO_VOLUME = 0;

    public static final String PLAYITEM_IMAGE = "image";
    public static final String PLAYITEM_TEXT = "text";
    public static final String PLAYITEM_VIDEO = "video";
    public static final String PLAYITEM_WEB = "web";

    public static final String ORIENTATION_LANDSCAPE = "Landscape";
    public static final String ORIENTATION_PORTRAIT = "Portrait";

    public static final String PRESENTATION_FLAG = "contentUpdateFlag.txt";
    public static final String PRESENTATION_JSON = "presentation.json";

    /**
     * These process names repeat the extra and shared-preference prefixes character for character,
     * so one string serves as process name, extra prefix and preference prefix.
     */
    public static final String PROCESS_DISPLAYITX_PLAYER = "com.fenvetec.displayitx.player";
    public static final String PROCESS_DISPLAYITX_WATCHER = "com.fenvetec.displayitx.watcher";

    public static final String PROCESS_RESERVEIT_PLAYER = "com.fenvetec.reserveit.player";
    public static final String PROCESS_RESERVEIT_WATCHER = "com.fenvetec.reserveit.watcher";

    /**
     * Each prefix includes the "://" separator, so a host name is appended directly.
     */
    public static final String PROTOCOL_HTTP = "http://";
    public static final String PROTOCOL_HTTPS = "https://";

    /**
     * The SELECTION_* and UPDATE_METHOD_* constants hold identical strings, so getUpdateMethod's
     * switch over the SELECTION_* labels also matches a value stored from an UPDATE_METHOD_*
     * constant.
     */
    public static final String SELECTION_FTPCLIENT = "Player Pull from FTP Server";
    public static final String SELECTION_FTPSERVER = "Local or Wide-Area Network";
    public static final String SELECTION_USB = "USB Sneakernet";
    public static final String SELECTION_NONE = "None";

    public static final String SHARED_PREFERENCES = "com.fenvetec.main.shared_preferences";
    public static final String SHARED_ADMIN = "admin";
    public static final String SHARED_SELECTION = "com.fenvetec.main.shared_selection";
    public static final String SHARED_USERNAME = "com.fenvetec.main.SHARED_USERNAME";
    public static final String SHARED_PASSWORD = "com.fenvetec.main.SHARED_PASSWORD";

    /**
     * Same text as SELECTION_NONE and UPDATE_METHOD_NONE.
     */
    public static final String SHARED_DEFAULT = "None";

    public static final String SHARED_DISPLAYITX_LAUNCHER = "com.fenvetec.displayitx.launcher";
    public static final String SHARED_DISPLAYITX_LAUNCHER_EMAILADDRESS = SHARED_DISPLAYITX_LAUNCHER + ".emailaddress";
    public static final String SHARED_DISPLAYITX_LAUNCHER_IPADDRESS = SHARED_DISPLAYITX_LAUNCHER + ".ipaddress";
    public static final String SHARED_DISPLAYITX_LAUNCHER_PASSWORD = SHARED_DISPLAYITX_LAUNCHER + ".password";
    public static final String SHARED_DISPLAYITX_LAUNCHER_SELECTION = SHARED_DISPLAYITX_LAUNCHER + ".selection";
    public static final String SHARED_DISPLAYITX_LAUNCHER_USERNAME = SHARED_DISPLAYITX_LAUNCHER + ".username";

    public static final String SHARED_DISPLAYITX_PLAYER = "com.fenvetec.displayitx.player";
    public static final String SHARED_DISPLAYITX_PLAYER_EMAILADDRESS = SHARED_DISPLAYITX_PLAYER + ".emailaddress";
    public static final String SHARED_DISPLAYITX_PLAYER_IPADDRESS = SHARED_DISPLAYITX_PLAYER + ".ipaddress";
    public static final String SHARED_DISPLAYITX_PLAYER_PASSWORD = SHARED_DISPLAYITX_PLAYER + ".password";
    public static final String SHARED_DISPLAYITX_PLAYER_PRESENTATION = SHARED_DISPLAYITX_PLAYER + ".presentation";
    public static final String SHARED_DISPLAYITX_PLAYER_UPDATE_METHOD = SHARED_DISPLAYITX_PLAYER + ".update_method";
    public static final String SHARED_DISPLAYITX_PLAYER_USERNAME = SHARED_DISPLAYITX_PLAYER + ".username";

    public static final String SHARED_DISPLAYITX_WATCHER = "com.fenvetec.displayitx.watcher";
    public static final String SHARED_DISPLAYITX_WATCHER_EMAILADDRESS = SHARED_DISPLAYITX_WATCHER + ".emailaddress";
    public static final String SHARED_DISPLAYITX_WATCHER_IPADDRESS = SHARED_DISPLAYITX_WATCHER + ".ipaddress";
    public static final String SHARED_DISPLAYITX_WATCHER_PASSWORD = SHARED_DISPLAYITX_WATCHER + ".password";
    public static final String SHARED_DISPLAYITX_WATCHER_USERNAME = SHARED_DISPLAYITX_WATCHER + ".username";

    public static final String SHARED_RESERVEIT_LAUNCHER = "com.fenvetec.reserveit.launcher";
    public static final String SHARED_RESERVEIT_LAUNCHER_IPADDRESS = SHARED_RESERVEIT_LAUNCHER + ".ipaddress";
    public static final String SHARED_RESERVEIT_LAUNCHER_LOCATION = SHARED_RESERVEIT_LAUNCHER + ".location";

    public static final String UPDATE_METHOD_FTP_CLIENT = "Player Pull from FTP Server";
    public static final String UPDATE_METHOD_FTP_SERVER = "Local or Wide-Area Network";
    public static final String UPDATE_METHOD_USB = "USB Sneakernet";
    public static final String UPDATE_METHOD_NONE = "None";

    /**
     * 15000 / 1000 gives 15 interval steps across the full countdown.
     */
    public static final int COUNTDOWN_FUTURE = 15000;
    public static final int COUNTDOWN_INTERVAL = 1000;

    public static final int STREAM_VOLUME_FLAG = 0;

    /**
     * Fully qualified class names, usable as component class names when building explicit intents
     * aimed at the other apps.
     */
    public static final String INTENT_DISPLAYITX_LAUNCHER = "com.fenvetec.displayitx.launcher.ActivityMain";

    public static final String INTENT_DISPLAYITX_PLAYER_ACTIVITY = "com.fenvetec.displayitx.player.ActivityMain";
    public static final String INTENT_DISPLAYITX_PLAYER_BROADCAST = "com.fenvetec.displayitx.player.BroadcastReceiverMain";

    public static final String INTENT_DISPLAYITX_WATCHER = "com.fenvetec.displayitx.watcher.BroadcastReceiverMain";

    public static final String INTENT_RESERVEIT_LAUNCHER = "com.fenvetec.reserveit.launcher.ActivityMain";

    public static final String INTENT_RESERVEIT_PLAYER_ACTIVITY = "com.fenvetec.reserveit.player.ActivityMain";
    public static final String INTENT_RESERVEIT_PLAYER_BROADCAST = "com.fenvetec.reserveit.player.BroadcastReceiverMain";

    public static final String INTENT_RESERVEIT_WATCHER = "com.fenvetec.reserveit.watcher.BroadcastReceiverMain";

    public static final String INTENT_TESTER = "com.fenvetec.tester.app.BroadcastReceiverMain";

    /**
     * All of these stay null until an _init overload fills them. Only _init(Activity) sets
     * activity and assetManager, and only the Activity and Service forms set context.
     */
    private static Activity activity;
    private static ActivityManager activityManager;
    private static AlarmManager alarmManager;
    private static AssetManager assetManager;
    private static AudioManager audioManager;
    private static ConnectivityManager connectivityManager;
    private static Context context;
    private static UsbManager usbManager;
    private static WindowManager windowManager;

    /**
     * Public mutable fields that can be written either directly or through the setters below; both
     * routes change the same static value.
     */
    public static boolean DIAGNOSTICS = false;

    /**
     * These stay null until set. getUpdateMethod treats a null UPDATE_METHOD as no selection.
     */
    public static String EMAIL_ADDRESS;
    public static String FTP_HOSTNAME;
    public static String FTP_USERNAME;
    public static String FTP_PASSWORD;
    public static String UPDATE_METHOD;
    public static boolean USB_FLAG;

    public static boolean MAIN_SERVICES = true;
    public static boolean MAIN_STRICT = true;

    /**
     * Stores the activity itself because getFrameLayout and getScreen look up views in its layout.
     * The context and assets come from the application context, which lives as long as the
     * process.
     */
    public static void _init(Activity delivery) {
        Alert.debug("Global._init(Activity)");
        activity = delivery;
        context = delivery.getApplicationContext();
        assetManager = context.getAssets();
        // Services are looked up from the activity itself, not the application context, so the
        // window manager cached here is the one bound to this activity.
        _initSystem(delivery);
    }

    /**
     * Leaves activity and assetManager untouched. After this call alone, getAssetManager returns
     * whatever an earlier _init(Activity) stored, or null, and getFrameLayout and getScreen throw
     * if no activity was stored.
     */
    public static void _init(Service delivery) {
        Alert.debug("Global._init(Service)");
        context = delivery.getApplicationContext();
        _initSystem(delivery);
    }

    /**
     * Only refreshes the system services. The context, activity and assets keep whatever an
     * earlier call set, or stay null.
     */
    public static void _init(Context delivery) {
        Alert.debug("Global._init(Context)");
        _initSystem(delivery);
    }

    /**
     * The parameter shadows the static context field, so these lookups use the caller's object and
     * leave the field as the overload set it. Each call overwrites all six managers, so the last
     * _init call wins.
     */
    private static void _initSystem(Context context) {
        Alert.debug("Global._initSystem");
        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public static Activity getActivity() {
        return activity;
    }

    public static ActivityManager getActivityManager() {
        return activityManager;
    }

    public static AlarmManager getAlarmManager() {
        return alarmManager;
    }

    public static AssetManager getAssetManager() {
        return assetManager;
    }

    public static AudioManager getAudioManager() {
        return audioManager;
    }

    public static ConnectivityManager getConnectivityManager() {
        return connectivityManager;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Throws NullPointerException if no _init overload has run, since windowManager is still null.
     */
    public static Display getDefaultDisplay() {
        return windowManager.getDefaultDisplay();
    }

    public static boolean getDiagnostics() {
        return DIAGNOSTICS;
    }

    /**
     * Searches the stored activity's current content view. It returns null if that layout has no
     * view with this id, and throws if _init(Activity) never ran.
     */
    public static FrameLayout getFrameLayout() {
        return activity.findViewById(R.id.frame_layout);
    }

    public static Screen getScreen() {
        return activity.findViewById(R.id.screen);
    }

    /**
     * Maps the chosen update method to the folder where content is looked for. With FTP server
     * selected it returns DIRECTORY_DOWNLOADS + "/FenveTec/Content", and with USB it returns
     * DIRECTORY_DOWNLOADS + "/DisplayItX/CONTENT/DEFAULT". With FTP client it returns a Downloads
     * subfolder named by the string Network.getAddressMac() returns.
     */
    public static String getUpdateMethod() {
        String result = null;
        if (UPDATE_METHOD != null ) {
            switch (UPDATE_METHOD) {
                case SELECTION_FTPCLIENT:
                    result = DIRECTORY_DOWNLOADS + "/" + Network.getAddressMac();
                    break;
                case SELECTION_FTPSERVER:
                    result = DIRECTORY_DOWNLOADS + "/" + DIRECTORY_FENVETEC + "/" + DIRECTORY_CONTENT;
                    break;
                case SELECTION_USB:
                    result = DIRECTORY_DOWNLOADS + DIRECTORY_USB;
                    break;
                // Any other text, including "None", leaves result null.
                default:
                    break;
            }
        } else {
            // A null method yields the label "None" rather than a path, which differs from the
            // null returned for an unrecognised label.
            result = SELECTION_NONE;
        }
        return result;
    }

    public static boolean getUsbFlag() {
        return USB_FLAG;
    }

    public static UsbManager getUsbManager() {
        return usbManager;
    }

    public static WindowManager getWindowManager() {
        return windowManager;
    }

    public static void setDiagnostics(boolean diagnostics) {
        DIAGNOSTICS = diagnostics;
    }

    /**
     * These setters only assign the public fields; no value is checked, so null and empty strings
     * are stored as given.
     */
    public static void setEmailAddress(String emailAddress) {
        EMAIL_ADDRESS = emailAddress;
    }

    public static void setFtpHostname(String ftpHostname) {
        FTP_HOSTNAME = ftpHostname;
    }

    public static void setFtpPassword(String ftpPassword) {
        FTP_PASSWORD = ftpPassword;
    }

    public static void setFtpUsername(String ftpUsername) {
        FTP_USERNAME = ftpUsername;
    }

    /**
     * getUpdateMethod resolves a path only for one of the SELECTION_* or UPDATE_METHOD_* labels;
     * any other non-null string makes it return null.
     */
    public static void setUpdateMethod(String updateMethod) {
        UPDATE_METHOD = updateMethod;
    }

    public static void setUsbFlag(boolean usbFlag) {
        USB_FLAG = usbFlag;
    }
}
