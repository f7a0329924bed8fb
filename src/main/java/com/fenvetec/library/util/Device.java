/*
 * Collects Android device facts into static fields, formats them as text reports, and applies a
 * few device settings: orientation, full-screen flags, music volume and time zone. _init copies
 * the Build values and reads display metrics through a switch on the device name. It then calls
 * setMemory while the _init flag is true, so one-time values are captured and every min/max
 * tracker starts at the first reading. Each later setMemory call, including the one at the start
 * of getMemory, refreshes current values and widens the stored minimum and maximum. _init must run
 * before any method that switches on device, because a switch on a null String throws
 * NullPointerException.
 */
package com.fenvetec.library.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.webkit.WebSettings;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

/**
 * <p>A utility class used to retrieve details of an Android device.</p>
 *
 * Programmatically, this class uses {@link android.os.Build}, {@link android.content.Context},
 * {@link android.os.Environment}, {@link android.os.Debug} and {@link android.util.DisplayMetrics}
 * amongst other things to fully describe an Android device and its associated properties.
 */
public class Device {

    /**
     * Build values copied by _init; until it runs they are null, and getBuild prints them as the
     * text null.
     */
    private static String board;
    private static String bootloader;
    private static String brand;
    private static String cpu_abi;
    private static String cpu_abi2;
    private static String device;
    private static String display;
    private static String fingerprint;
    private static String hardware;
    private static String host;
    private static String id;
    private static String manufacturer;
    private static String model;
    private static String product;
    private static String radio;
    private static String serial;
    private static String tags;
    private static String type;
    private static String user;

    // get SDK_INT number
    private static int sdk_int;

    // get SDK_INT name
    private static String codename;
    /**
     * Version strings from Build.VERSION, stored alongside codename and sdk_int in the same _init
     * pass.
     */
    private static String incremental;
    private static String release;

    /**
     * Build.TIME as copied by _init; getBuild prints the raw number without date formatting.
     */
    private static long time;

    // get display metrics
    private static float density;
    /**
     * Filled by exactly one branch of the display switch in _init and read back by getDensity and
     * both display reports; all of them stay 0 until _init sets them.
     */
    private static int densityDpi;
    private static float densityScaled;
    private static float dpiX;
    private static float dpiY;
    private static int pixelHeight;
    private static int pixelWidth;

    /**
     * Captured only while the _init flag is true; later setMemory calls keep them unchanged.
     * maxMemory is stored in whole MB.
     */
    private static int availableProcessors;
    private static long maxMemory;

    /**
     * Bytes per megabyte (1024 × 1024). Every byte count is divided by it with long division, so
     * 1,500,000 bytes becomes 1 MB and fractions are dropped.
     */
    private static final long MB = 1048576L;
    /**
     * Heap class limits from ActivityManager, already in MB, read only during _init.
     */
    private static int largeMemoryClass;
    private static int memoryClass;

    /**
     * MB values captured only during _init. totalMem is assigned only for the four device names
     * listed in setMemory, so for other names it keeps its initial 0.
     */
    private static long totalMem;
    private static long threshold;

    /**
     * Low-memory flag from the latest ActivityManager.MemoryInfo snapshot, refreshed on every
     * setMemory call.
     */
    private static boolean lowMemory;

    /**
     * Each three-element array holds [0] the latest reading, [1] the smallest and [2] the largest
     * seen since _init, all in MB; getMemory(long[]) prints them as current (min-max).
     */
    private static long[] nativeHeapSize = new long[3];
    private static long[] nativeHeapAllocatedSize = new long[3];
    private static long[] nativeHeapFreeSize = new long[3];
    private static long[] totalMemory = new long[3];
    private static long[] freeMemory = new long[3];
    private static long[] availMem = new long[3];
    /**
     * True only while _init runs. setMemory uses it to decide between capturing one-time values
     * and resetting the trackers, or keeping them. The field shares its name with the method,
     * which Java allows.
     */
    private static boolean _init;

    /**
     * Set all the static debug fields.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static void _init()
    {
        // The flag is raised before any reading so that the setMemory call at the end seeds all
        // trackers and one-time values instead of comparing against zeros.
        Alert.debug("Device._init");

        // get special debug flag
        _init = true;

        // get Build vars
        board = Build.BOARD;
        bootloader = Build.BOOTLOADER;
        brand = Build.BRAND;
        cpu_abi = Build.CPU_ABI;
        cpu_abi2 = Build.CPU_ABI2;
        device = Build.DEVICE;
        display = Build.DISPLAY;
        fingerprint = Build.FINGERPRINT;
        hardware = Build.HARDWARE;
        host = Build.HOST;
        id = Build.ID;
        manufacturer = Build.MANUFACTURER;
        model = Build.MODEL;
        product = Build.PRODUCT;
        // Unlike the neighbouring values, the radio version comes from a method call rather than a
        // static Build field.
        radio = Build.getRadioVersion();
        serial = Build.SERIAL;
        tags = Build.TAGS;
        time = Build.TIME;
        type = Build.TYPE;
        user = Build.USER;

        // get SDK_INT number
        codename = Build.VERSION.CODENAME;
        incremental = Build.VERSION.INCREMENTAL;
        release = Build.VERSION.RELEASE;
        sdk_int = Build.VERSION.SDK_INT;

        // get Display
        Display mDisplay = Global.getDefaultDisplay();

        // get display metrics
        switch (device)
        {
            // These four names and the default branch run identical code using getRealMetrics, so
            // pixelHeight and pixelWidth are the full display size including areas used by system
            // decorations. Keep these case lists in step with the device switches elsewhere in the
            // class.
            case "SD-A245":
            case "MBR-1100":
            case "nitrogen6x":
            case "rk3188":
                // get DisplayMetrics Composite Data Types
                DisplayMetrics realMetrics = new DisplayMetrics();
                // getRealMetrics fills the passed object in place, so the density, dpi and size
                // values all come from this one call.
                mDisplay.getRealMetrics(realMetrics);

                density = realMetrics.density;
                densityDpi = realMetrics.densityDpi;
                densityScaled = realMetrics.scaledDensity;
                dpiX = realMetrics.xdpi;
                dpiY = realMetrics.ydpi;

                // get Display Basic Data Types
                pixelHeight = realMetrics.heightPixels;
                pixelWidth = realMetrics.widthPixels;

                break;

            // This device takes density values from getMetrics but reads the pixel size from the
            // Display methods getRawHeight and getRawWidth, looked up by reflection.
            case "berlin_bg2_nand":

                // get DisplayMetrics Composite Data Types
                DisplayMetrics metrics = new DisplayMetrics();
                // Only the density and dpi values of this object are kept; the pixel size comes
                // from the raw methods below.
                mDisplay.getMetrics(metrics);

                density = metrics.density;
                densityDpi = metrics.densityDpi;
                densityScaled = metrics.scaledDensity;
                dpiX = metrics.xdpi;
                dpiY = metrics.ydpi;

                // If a lookup or invoke throws, the exception is logged and swallowed, leaving
                // pixelHeight and pixelWidth at their previous values, which are 0 on the first
                // run.
                try
                {
                    // set up and invoke hidden methods
                    Method methodGetRawH = Display.class.getMethod("getRawHeight");
                    Method methodGetRawW = Display.class.getMethod("getRawWidth");

                    // invoke returns Object; the cast to Integer then unboxes to int, and any
                    // failure there lands in the same catch.
                    pixelHeight = (Integer) methodGetRawH.invoke(mDisplay);
                    pixelWidth = (Integer) methodGetRawW.invoke(mDisplay);
                }
                catch (Exception e) { Alert.debug(e); }

                break;

            // Every device name not listed above takes this path, which matches the first group.
            default:

                // get DisplayMetrics Composite Data Types
                DisplayMetrics defaultMetrics = new DisplayMetrics();
                mDisplay.getRealMetrics(defaultMetrics);

                density = defaultMetrics.density;
                densityDpi = defaultMetrics.densityDpi;
                densityScaled = defaultMetrics.scaledDensity;
                dpiX = defaultMetrics.xdpi;
                dpiY = defaultMetrics.ydpi;

                // get Display Basic Data Types
                pixelHeight = defaultMetrics.heightPixels;
                pixelWidth = defaultMetrics.widthPixels;

                break;
        }

        // set static memory variables
        setMemory();

        // revert special debug flag
        _init = false;
    }

    /**
     * On Android 4.1 and greater, get a detailed list of RunningAppProcesses.
     * @return info.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static String getActivityManagerRunningAppProcesses()
    {
        // The report opens with the count of all running processes, then adds a block only for
        // processes whose name contains the package prefix string. The count can therefore exceed
        // the number of blocks; with no matches only the header and its separator remain.
        String strInfo = "";

        // get list of all known running processes
        List<ActivityManager.RunningAppProcessInfo> processesList = Global.getActivityManager().getRunningAppProcesses();

        // total count
        int iCount = processesList.size();
        strInfo += "\nActivityManager.RunningAppProcess: " + iCount;
        strInfo += Alert.toLine();

        // loop through processes
        for (int i = 0; i < iCount; i++)
        {
            // check existence of processName
            if (processesList.get(i).processName.contains("com.fenvetec"))
            {
                // The index in each label is the position in the full process list, so matched
                // blocks can show gaps such as [0] then [3].
                strInfo += "\nActivityManager.RunningAppProcessInfo[" + i + "]";
                strInfo += "\nprocessName: " + processesList.get(i).processName;
                strInfo += "\npkgList: " + Arrays.toString(processesList.get(i).pkgList);
                strInfo += "\nimportance: " + processesList.get(i).importance;
                strInfo += "\nimportanceReasonCode: " + processesList.get(i).importanceReasonCode;
                strInfo += "\nimportanceReasonComponent: " + processesList.get(i).importanceReasonComponent;
                strInfo += "\nimportanceReasonPid: " + processesList.get(i).importanceReasonPid;
                strInfo += "\nlru: " + processesList.get(i).lru;
                strInfo += "\nuid: " + processesList.get(i).uid;

                // check Android version to display elements
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
                    strInfo += "\nlastTrimLevel: " + processesList.get(i).lastTrimLevel;

                // get pid
                int pid = processesList.get(i).pid;
                strInfo += "\npid: " + pid;

                strInfo += "\nDebug.MemoryInfo[" + pid + "]";
                // getProcessMemoryInfo gets a one-element pid array, so the matching result is
                // read at index 0; the total values are in KB, as the labels state.
                Debug.MemoryInfo[] memoryInfoArray = Global.getActivityManager().getProcessMemoryInfo(new int[] { pid });
                strInfo += "\ntotalPrivateDirty (KB): " + memoryInfoArray[0].getTotalPrivateDirty();
                strInfo += "\ntotalPss (KB): " + memoryInfoArray[0].getTotalPss();
                strInfo += "\ntotalSharedDirty (KB): " + memoryInfoArray[0].getTotalSharedDirty();
                strInfo += "\ndalvikPrivateDirty;: " + memoryInfoArray[0].dalvikPrivateDirty;
                strInfo += "\ndalvikPss: " + memoryInfoArray[0].dalvikPss;
                strInfo += "\ndalvikSharedDirty: " + memoryInfoArray[0].dalvikSharedDirty;
                strInfo += "\nnativePrivateDirty: " + memoryInfoArray[0].nativePrivateDirty;
                strInfo += "\nnativePss: " + memoryInfoArray[0].nativePss;
                strInfo += "\nnativeSharedDirty: " + memoryInfoArray[0].nativeSharedDirty;
                strInfo += "\notherPrivateDirty: " + memoryInfoArray[0].otherPrivateDirty;
                strInfo += "\notherPss: " + memoryInfoArray[0].otherPss;
                strInfo += "\notherSharedDirty: " + memoryInfoArray[0].otherSharedDirty;
                strInfo += Alert.toLine();
            }
        }

        return strInfo;
    }

    /**
     * Locate a specific process by processName and return the pid.
     * @param processName a string containing the search name
     * @return positive integer if found
     */
    public static int getActivityManagerRunningAppProcesses(String processName)
    {
        // Stays 0 when nothing matches, which serves as not found. Otherwise the pid of the first
        // exact, case-sensitive name match is kept and the loop stops.
        int pid = 0;

        // get list of all known running processes
        List<ActivityManager.RunningAppProcessInfo> processesList = Global.getActivityManager().getRunningAppProcesses();

        // loop through processes
        for (ActivityManager.RunningAppProcessInfo process : processesList)
        {
            // check process name
            if (process.processName.equals(processName))
            {
                // pid found
                pid = process.pid;
                break;
            }
        }

        return pid;
    }

    /**
     * Get the device audio settings, stream volume, stream max volume via android.media.AudioManager.
     * @return an info String containing all the conditional logic results
     */
    public static String getAudio()
    {
        // Lists the current volume of seven streams, then their maximums in the same order, so
        // each current value pairs with the line in the same position in the second section; every
        // value is a fresh AudioManager query.
        String strInfo = "AudioManager.StreamVolume";
        strInfo += "\n=========================";

        strInfo += "\nSTREAM_ALARM: " + Global.getAudioManager().getStreamVolume(AudioManager.STREAM_ALARM);
        strInfo += "\nSTREAM_DTMF: " + Global.getAudioManager().getStreamVolume(AudioManager.STREAM_DTMF);
        strInfo += "\nSTREAM_MUSIC: " + Global.getAudioManager().getStreamVolume(AudioManager.STREAM_MUSIC);
        strInfo += "\nSTREAM_NOTIFICATION: " + Global.getAudioManager().getStreamVolume(AudioManager.STREAM_NOTIFICATION);
        strInfo += "\nSTREAM_RING: " + Global.getAudioManager().getStreamVolume(AudioManager.STREAM_RING);
        strInfo += "\nSTREAM_SYSTEM: " + Global.getAudioManager().getStreamVolume(AudioManager.STREAM_SYSTEM);
        strInfo += "\nSTREAM_VOICE_CALL: " + Global.getAudioManager().getStreamVolume(AudioManager.STREAM_VOICE_CALL);

        strInfo += "\n\nAudioManager.StreamMaxVolume";
        strInfo += "\n============================";

        strInfo += "\nSTREAM_ALARM: " + Global.getAudioManager().getStreamMaxVolume(AudioManager.STREAM_ALARM);
        strInfo += "\nSTREAM_DTMF: " + Global.getAudioManager().getStreamMaxVolume(AudioManager.STREAM_DTMF);
        strInfo += "\nSTREAM_MUSIC: " + Global.getAudioManager().getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        strInfo += "\nSTREAM_NOTIFICATION: " + Global.getAudioManager().getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
        strInfo += "\nSTREAM_RING: " + Global.getAudioManager().getStreamMaxVolume(AudioManager.STREAM_RING);
        strInfo += "\nSTREAM_SYSTEM: " + Global.getAudioManager().getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
        strInfo += "\nSTREAM_VOICE_CALL: " + Global.getAudioManager().getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);

        return strInfo;
    }

    /**
     * Get the device build information via android.os.Build.class fields.
     * @return an info String containing all the conditional logic results
     */
    public static String getBuild()
    {
        // Every line reads a field cached by _init rather than Build itself, so before _init the
        // text values print as null and SDK_INT prints as 0.
        String strBuild = "android.os.Build.";
        String strInfo = "";

        strInfo += strBuild + "BOARD: " + board + "\n";
        strInfo += strBuild + "BOOTLOADER: " + bootloader + "\n";
        strInfo += strBuild + "BRAND: " + brand + "\n";
        strInfo += strBuild + "CPU_ABI: " + cpu_abi + "\n";
        strInfo += strBuild + "CPU_ABI2: " + cpu_abi2 + "\n";
        strInfo += strBuild + "DEVICE: " + device + "\n";
        strInfo += strBuild + "DISPLAY: " + display + "\n";
        strInfo += strBuild + "FINGERPRINT: " + fingerprint + "\n";
        strInfo += strBuild + "HARDWARE: " + hardware + "\n";
        strInfo += strBuild + "HOST: " + host + "\n";
        strInfo += strBuild + "ID: " + id + "\n";
        strInfo += strBuild + "MANUFACTURER: " + manufacturer + "\n";
        strInfo += strBuild + "MODEL: " + model + "\n";
        strInfo += strBuild + "PRODUCT: " + product + "\n";
        strInfo += strBuild + "RADIO: " + radio + "\n";
        strInfo += strBuild + "SERIAL: " + serial + "\n";
        strInfo += strBuild + "TAGS: " + tags + "\n";
        strInfo += strBuild + "TIME: " + time + "\n";
        strInfo += strBuild + "TYPE: " + type + "\n";
        strInfo += strBuild + "USER: " + user + "\n";

        strInfo += strBuild + "VERSION.CODENAME: " + codename + "\n";
        strInfo += strBuild + "VERSION.INCREMENTAL: " + incremental + "\n";
        strInfo += strBuild + "VERSION.RELEASE: " + release + "\n";
        strInfo += strBuild + "VERSION.SDK_INT: " + sdk_int + "\n";

        return strInfo;
    }

    /**
     * Gets the density scaled to fit a 1080x1920 layout into the device resolution.
     * @return the scaled density
     */
    public static float getDensity()
    {
        // The local density shadows the field, which is why the field is reached as Device.density
        // below.
        float height, width, difference, density;

        // Picks the landscape or portrait base size from the current configuration orientation. A
        // screen whose height-to-width ratio exceeds the base is limited by width, and one below
        // it by height.
        if (isOrientationLandscape())
        {
            height = Global.BASE_HEIGHT_LAND;
            width = Global.BASE_WIDTH_LAND;
        }
        else
        {
            height = Global.BASE_HEIGHT_PORT;
            width = Global.BASE_WIDTH_PORT;
        }

        // compare the actual aspect ratio with the targeted one
        difference = ((float) pixelHeight / (float) pixelWidth) - (height / width);

        // A taller device is limited by its width, a wider one by its height
        if (difference > 0.0f)
            density = (((float) pixelWidth / width) / Device.density);
        else if (difference < 0.0f)
            density = (((float) pixelHeight / height) / Device.density);
        else
            density = Device.density;

        // Example: with a base of 1920 high by 1080 wide and a screen 1280 high by 800 wide at
        // density 1.0, the ratios are 1.6 and about 1.778. The difference is negative, so the
        // result is (1280 / 1920) / 1.0, about 0.667. Before _init the pixel fields are 0, 0f/0f
        // is NaN, both comparisons are false, and the field density, also 0, is returned.
        return density;
    }

    /**
     * Get the device name field via android.os.Build.class.
     * @return String
     */
    public static String getDevice()
    {
        // Cached Build.DEVICE value that drives every device switch in the class; null before
        // _init.
        return Device.device;
    }

    /**
     * Get the stored display metrics and pixel dimensions.
     * @return an info String containing display parameters.
     */
    public static String getDisplayInformation()
    {
        // Uses plain labels for the values cached by _init. getDisplayInformationDetails reports
        // the same values with class-name prefixes.
        String strInfo = "density: " + density + "\n";
        strInfo += "densityDpi: " + densityDpi + "\n";
        strInfo += "densityScaled: " + densityScaled + "\n";
        strInfo += "dpiX: " + dpiX + "\n";
        strInfo += "dpiY: " + dpiY + "\n";

        strInfo += "pixelHeight: " + pixelHeight + "\n";
        strInfo += "pixelWidth: " + pixelWidth + "\n";

        return strInfo;
    }

    /**
     * Get the device display information via android.util.DisplayMetrics.class and android.view.Display.class.
     * @return an info String containing all the conditional logic results
     */
    public static String getDisplayInformationDetails()
    {
        // Class names supply the prefixes, so each label reads as the fully qualified
        // DisplayMetrics or Display class name followed by the field.
        String strUtil = DisplayMetrics.class.getName() + ".";
        String strDisplay = Display.class.getName() + ".";
        String strInfo = "";

        // DisplayMetrics Composite Data Types
        strInfo += strUtil + "density: " + density + "\n";
        strInfo += strUtil + "densityDpi: " + densityDpi + "\n";
        strInfo += strUtil + "densityScaled: " + densityScaled + "\n";
        strInfo += strUtil + "dpiX: " + dpiX + "\n";
        strInfo += strUtil + "dpiY: " + dpiY + "\n";

        // Display Basic Data Types
        switch (device)
        {
            // The pixel-size label names the class that the size came from in _init:
            // DisplayMetrics for these names and the default, and Display for the name that reads
            // the raw size by reflection. The case lists must match _init for the labels to stay
            // accurate.
            case "SD-A245":
            case "MBR-1100":
            case "nitrogen6x":
            case "rk3188":
                strInfo += strUtil + "pixelHeight: " + pixelHeight + "\n";
                strInfo += strUtil + "pixelWidth: " + pixelWidth + "\n";

                break;

            case "berlin_bg2_nand":
                strInfo += strDisplay + "pixelHeight: " + pixelHeight + "\n";
                strInfo += strDisplay + "pixelWidth: " + pixelWidth + "\n";

                break;

            default:
                strInfo += strUtil + "pixelHeight: " + pixelHeight + "\n";
                strInfo += strUtil + "pixelWidth: " + pixelWidth + "\n";

                break;
        }

        return strInfo;
    }

    /**
     * Get the device directory files and settings via android.os.Environment.class.
     * Reference: Environment
     * @return an info String containing all the conditional logic results
     */
    public static String getEnvironment()
    {
        // Starts with the fully qualified Environment class name, then adds directories and
        // storage states, details of the external storage root, and the public directory for each
        // standard type.
        String strInfo = Environment.class.getCanonicalName() + "\n";

        strInfo += "\ngetDataDirectory(): " + Environment.getDataDirectory();
        strInfo += "\ngetDownloadCacheDirectory(): " + Environment.getDownloadCacheDirectory();
        strInfo += "\ngetExternalStorageState(): " + Environment.getExternalStorageState();
        strInfo += "\ngetRootDirectory(): " + Environment.getRootDirectory();
        strInfo += "\nisExternalStorageEmulated(): " + Environment.isExternalStorageEmulated();
        strInfo += "\nisExternalStorageEmulated(): " + Environment.isExternalStorageEmulated();
        strInfo += "\nisExternalStorageRemovable(): " + Environment.isExternalStorageRemovable();

        // get File
        File file =  Environment.getExternalStorageDirectory();

        // These File queries touch the file system at call time. The space figures are in bytes,
        // and lastModified is milliseconds since the epoch, or 0 if the path does not exist.
        strInfo += "\ngetExternalStorageDirectory().canExecute(): " + file.canExecute();
        strInfo += "\ngetExternalStorageDirectory().canRead(): " + file.canRead();
        strInfo += "\ngetExternalStorageDirectory().canWrite(): " + file.canWrite();
        strInfo += "\ngetExternalStorageDirectory().exists(): " + file.exists();
        strInfo += "\ngetExternalStorageDirectory().getAbsolutePath(): " + file.getAbsolutePath();
        strInfo += "\ngetExternalStorageDirectory().getFreeSpace(): " + file.getFreeSpace();
        strInfo += "\ngetExternalStorageDirectory().getName(): " + file.getName();
        strInfo += "\ngetExternalStorageDirectory().getParent(): " + file.getParent();
        strInfo += "\ngetExternalStorageDirectory().getPath(): " + file.getPath();
        strInfo += "\ngetExternalStorageDirectory().getTotalSpace(): " + file.getTotalSpace();
        strInfo += "\ngetExternalStorageDirectory().getUsableSpace(): " + file.getUsableSpace();
        strInfo += "\ngetExternalStorageDirectory().isAbsolute(): " + file.isAbsolute();
        strInfo += "\ngetExternalStorageDirectory().isDirectory(): " + file.isDirectory();
        strInfo += "\ngetExternalStorageDirectory().isFile(): " + file.isFile();
        strInfo += "\ngetExternalStorageDirectory().isHidden(): " + file.isHidden();
        strInfo += "\ngetExternalStorageDirectory().lastModified(): " + file.lastModified();
        strInfo += "\ngetExternalStorageDirectory().length(): " + file.length();
        strInfo += "\ngetExternalStorageDirectory().toString(): " + file.toString();
        strInfo += "\ngetExternalStorageDirectory().toURI(): " + file.toURI();

        strInfo += "\ngetExternalStoragePublicDirectory(DIRECTORY_ALARMS): " + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_ALARMS);
        strInfo += "\ngetExternalStoragePublicDirectory(DIRECTORY_DCIM): " + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        strInfo += "\ngetExternalStoragePublicDirectory(DIRECTORY_DOWNLOADS): " + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        strInfo += "\ngetExternalStoragePublicDirectory(DIRECTORY_MOVIES): " + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        strInfo += "\ngetExternalStoragePublicDirectory(DIRECTORY_MUSIC): " + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        strInfo += "\ngetExternalStoragePublicDirectory(DIRECTORY_NOTIFICATIONS): " + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_NOTIFICATIONS);
        strInfo += "\ngetExternalStoragePublicDirectory(DIRECTORY_PICTURES): " + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        strInfo += "\ngetExternalStoragePublicDirectory(DIRECTORY_PODCASTS): " + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PODCASTS);
        strInfo += "\ngetExternalStoragePublicDirectory(DIRECTORY_RINGTONES): " + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES);

        return strInfo;
    }

    /**
     * Get the device localization settings via java.util.Locale and java.util.TimeZone java libraries.
     * Reference: Locale and TimeZone
     * @return an info String containing all the conditional logic results
     */
    @SuppressLint("SimpleDateFormat")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static String getLocalization()
    {
        // Locale and time zone are read once so that every line uses the same defaults, and the
        // single date is the moment every formatter below prints.
        Locale locale = Locale.getDefault();
        TimeZone timeZone = TimeZone.getDefault();
        Context context = Global.getContext();
        Date date = new Date();

        String strInfo = "Localization Settings\n";

        strInfo += "\nLocale.getCountry(): " + locale.getCountry();
        strInfo += "\nLocale.getDisplayCountry(): " + locale.getDisplayCountry();
        strInfo += "\nLocale.getDisplayLanguage(): " + locale.getDisplayLanguage();
        strInfo += "\nLocale.getDisplayName(): " + locale.getDisplayName();
        strInfo += "\nLocale.getDisplayVariant(): " + locale.getDisplayVariant();
        strInfo += "\nLocale.getISO3Country(): " + locale.getISO3Country();
        strInfo += "\nLocale.getISO3Language(): " + locale.getISO3Language();
        strInfo += "\nLocale.getLanguage(): " + locale.getLanguage();
        strInfo += "\nLocale.getVariant(): " + locale.getVariant();
        strInfo += "\nLocale.toString(): " + locale.toString();
        // Daylight saving offset in milliseconds; 0 for zones without daylight time.
        strInfo += "\nTimeZone.getDSTSavings(): " + timeZone.getDSTSavings();
        strInfo += "\nTimeZone.getDisplayName(): " + timeZone.getDisplayName();
        // The boolean selects the daylight-time name, and LONG or SHORT selects the full or
        // abbreviated form.
        strInfo += "\nTimeZone.getDisplayName(false, TimeZone.LONG): " + timeZone.getDisplayName(false, TimeZone.LONG);
        strInfo += "\nTimeZone.getDisplayName(true, TimeZone.LONG): " + timeZone.getDisplayName(true, TimeZone.LONG);
        strInfo += "\nTimeZone.getDisplayName(false, TimeZone.SHORT): " + timeZone.getDisplayName(false, TimeZone.SHORT);
        strInfo += "\nTimeZone.getDisplayName(true, TimeZone.SHORT): " + timeZone.getDisplayName(true, TimeZone.SHORT);
        strInfo += "\nTimeZone.getID(): " + timeZone.getID();

        // The Android DateFormat helpers follow the user's date and time settings through the
        // context, while the java.text lines below follow only the default locale.
        strInfo += "\nandroid.text.format.DataFormat.is24HourFormat(context): " + android.text.format.DateFormat.is24HourFormat(Global.getContext());
        strInfo += "\nandroid.text.format.DataFormat.getTimeFormat(context).format(date): " + android.text.format.DateFormat.getTimeFormat(context).format(date);
        // getDateFormatOrder returns the order of the date fields as a char array, which is turned
        // into a String for display.
        strInfo += "\nandroid.text.format.DataFormat.getDateFormatOrder(context): " + new String(android.text.format.DateFormat.getDateFormatOrder(context));
        strInfo += "\nandroid.text.format.DataFormat.getDateFormat(context).format(date): " + android.text.format.DateFormat.getDateFormat(context).format(date);
        strInfo += "\nandroid.text.format.DataFormat.getMediumDateFormat(context).format(date): " + android.text.format.DateFormat.getMediumDateFormat(context).format(date);
        strInfo += "\nandroid.text.format.DataFormat.getLongDateFormat(context).format(date): " + android.text.format.DateFormat.getLongDateFormat(context).format(date);

        strInfo += "\njava.text.DateFormat.getInstance().format(date): " + java.text.DateFormat.getInstance().format(date);
        strInfo += "\njava.text.DateFormat.getDateTimeInstance().format(date): " + java.text.DateFormat.getDateTimeInstance().format(date);
        strInfo += "\njava.text.DateFormat.getTimeInstance().format(date): " + java.text.DateFormat.getTimeInstance().format(date);
        strInfo += "\njava.text.DateFormat.getDateInstance().format(date): " + java.text.DateFormat.getDateInstance().format(date);
        strInfo += "\njava.text.DateFormat.getDateInstance(DateFormat.SHORT).format(date): " + java.text.DateFormat.getDateInstance(java.text.DateFormat.SHORT).format(date);
        strInfo += "\njava.text.DateFormat.getDateInstance(DateFormat.MEDIUM).format(date): " + java.text.DateFormat.getDateInstance(java.text.DateFormat.MEDIUM).format(date);
        strInfo += "\njava.text.DateFormat.getDateInstance(DateFormat.LONG).format(date): " + java.text.DateFormat.getDateInstance(java.text.DateFormat.LONG).format(date);
        strInfo += "\njava.text.DateFormat.getDateInstance(DateFormat.FULL).format(date): " + java.text.DateFormat.getDateInstance(java.text.DateFormat.FULL).format(date);
        strInfo += "\njava.text.DateFormat.getDateInstance(DateFormat.DEFAULT, Locale.getDefault()).format(date): " + java.text.DateFormat.getDateInstance(java.text.DateFormat.DEFAULT, locale).format(date);
        // No locale is passed, so the default locale applies; the patterns print the full weekday
        // name, the day of the month without padding, and the full month name.
        strInfo += "\njava.text.SimpleDateFormat(\"EEEE\").format(date): " + new java.text.SimpleDateFormat("EEEE").format(date);
        strInfo += "\njava.text.SimpleDateFormat(\"d\").format(date): " + new java.text.SimpleDateFormat("d").format(date);
        strInfo += "\njava.text.SimpleDateFormat(\"MMMM\").format(date): " + new java.text.SimpleDateFormat("MMMM").format(date);

        return strInfo;
    }

    /**
     * Returns device memory in MB.
     * @param m an array of 3 elements of type Long
     * @return string formatted with field [0] followed by the relative change values [1]-[2]
     */
    public static String getMemory(long[] m) { return m[0] + " (" + m[1] + "-" + m[2] + ") MB"; }

    /**
     * Calls setMemory before formatting, so every report is also a new sample that can move the
     * stored minimum and maximum. Array values print through getMemory(long[]); for example
     * availMem {512, 480, 530} prints as 512 (480-530) MB.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static String getMemory()
    {
        // update static memory variables
        setMemory();

        String strInfo = "";
        // getDeclaringClass on the nested MemoryInfo class yields ActivityManager, so labels read
        // ActivityManager.MemoryInfo.field.
        String strActivityManager = ActivityManager.MemoryInfo.class.getDeclaringClass().getSimpleName() + ".";
        String strMemoryInfo = strActivityManager + ActivityManager.MemoryInfo.class.getSimpleName() + ".";
        String strRuntime = Runtime.class.getSimpleName() + ".";
        String strDebug = Debug.class.getSimpleName() + ".";

        // break down calculations based on device
        switch (device)
        {
            // The totalMem line appears for every device name except the one with an empty case,
            // where the report starts directly at availMem.
            case "SD-A245":
            case "MBR-1100":
            case "nitrogen6x":
            case "rk3188":

                strInfo += "\n" + strMemoryInfo + "totalMem: " + totalMem  + " MB";

                break;

            case "berlin_bg2_nand":

                break;

            default:

                // get MemoryInfo - static data
                strInfo += "\n" + strMemoryInfo + "totalMem: " + totalMem + " MB";

                break;
        }

        // calculate available memory
        strInfo += "\n" + strMemoryInfo + "availMem: " + getMemory(availMem);
        // threshold, the memory classes, availableProcessors and maxMemory are one-time values
        // from _init; the array values show current (min-max).
        strInfo += "\n" + strMemoryInfo + "threshold: " + threshold + " MB";
        strInfo += "\n" + strMemoryInfo + "lowMemory: " + lowMemory;

        // calculate active memory
        strInfo += "\n" + strActivityManager + "largeMemoryClass: " + largeMemoryClass + " MB";
        strInfo += "\n" + strActivityManager + "memoryClass: " + memoryClass + " MB";

        // get total Runtime memory
        strInfo += "\n" + strRuntime + "availableProcessors: " + availableProcessors;
        strInfo += "\n" + strRuntime + "maxMemory: " + maxMemory + " MB";
        strInfo += "\n" + strRuntime + "totalMemory: " + getMemory(totalMemory);
        strInfo += "\n" + strRuntime + "freeMemory: " + getMemory(freeMemory);

        // get total Debug memory
        strInfo += "\n" + strDebug + "nativeHeapSize: " + getMemory(nativeHeapSize);
        strInfo += "\n" + strDebug + "nativeHeapAllocatedSize: " + getMemory(nativeHeapAllocatedSize);
        strInfo += "\n" + strDebug + "nativeHeapFreeSize: " + getMemory(nativeHeapFreeSize);

        return strInfo;
    }

    /**
     * Returns the device orientation.
     * @return Configuration.orientation
     */
    public static int getOrientation()
    {
        // Reads the orientation from the current Activity's resource configuration on every call,
        // and Alert.debug logs each call.
        Alert.debug("Device.getOrientation");

        // get Configuration
        Configuration config = Global.getActivity().getResources().getConfiguration();
        return config.orientation;
    }

    /**
     * Returns the device orientation with requested orientation.
     * @return a description of the requested and the current orientation
     */
    public static String getOrientationInformation()
    {
        // A requested orientation other than landscape, portrait or unspecified leaves the label
        // with no value after it; the configuration switch below behaves the same for values
        // outside its three cases.
        Alert.debug("Device.getOrientationInformation");

        String str = "Activity.getRequestedOrientation(): ";
        switch (Global.getActivity().getRequestedOrientation())
        {
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                str += "ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE (" + ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE + ")";
                break;
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                str += "ActivityInfo.SCREEN_ORIENTATION_PORTRAIT (" + ActivityInfo.SCREEN_ORIENTATION_PORTRAIT + ")";
                break;
            case ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED:
                str += "ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED (" + ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED + ")";
                break;
        }

        // get Configuration
        str += "\nConfiguration.orientation: ";
        // Reads the configuration directly instead of calling getOrientation, so no extra debug
        // line is logged.
        switch (Global.getActivity().getResources().getConfiguration().orientation)
        {
            case Configuration.ORIENTATION_LANDSCAPE:
                str += "Configuration.ORIENTATION_LANDSCAPE (" + Configuration.ORIENTATION_LANDSCAPE + ")";
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                str += "Configuration.ORIENTATION_PORTRAIT (" + Configuration.ORIENTATION_PORTRAIT + ")";
                break;
            case Configuration.ORIENTATION_UNDEFINED:
                str += "Configuration.ORIENTATION_UNDEFINED (" + Configuration.ORIENTATION_UNDEFINED + ")";
                break;
        }
        return str;
    }

    /**
     * Cached pixel size from _init; 0 before it runs.
     */
    public static int getPixelHeight() { return Device.pixelHeight; }

    public static int getPixelWidth() { return Device.pixelWidth; }

    /**
     * Appends one key=value line per environment variable. The map's iteration order is not
     * specified, so line order can vary between runs.
     */
    public static String getSystemEnvironment()
    {
        String str = "System.Environment\n";

        // get Environment Map.Entry<String, String>
        Map<String, String> map = System.getenv();

        for (Map.Entry<String, String> m : map.entrySet())
        {
            str += "\n" + m.getKey() + "=" + m.getValue();
        }

        return str;
    }

    /**
     * Relies on the toString forms of the Properties and the environment map, which print braces
     * around comma-separated key=value pairs.
     */
    public static String getSystemInformation()
    {
        return "System.Properties: " + System.getProperties() + "\n\nSystem.Environment: " + System.getenv();
    }

    /**
     * Properties entries are typed Object, so keys and values are joined by string concatenation;
     * an empty set leaves only the heading.
     */
    public static String getSystemProperties()
    {
        String str = "System.Properties\n";

        // get Properties Map.Entry<Object, Object>
        Properties properties = System.getProperties();

        for (Map.Entry<Object, Object> m : properties.entrySet())
        {
            str += "\n" + m.getKey() + "=" + m.getValue();
        }

        return str;
    }

    /**
     * Names the WebView engine that web zones render with, through WebView's default user agent,
     * which carries the engine and its version.
     * @return the default WebView user agent
     */
    public static String getWebViewEngine() { return WebSettings.getDefaultUserAgent(Global.getContext()); }

    /**
     * Returns true if device orientation is equal to LANDSCAPE.
     * @return true if Configuration.orientation is ORIENTATION_LANDSCAPE
     */
    public static boolean isOrientationLandscape()
    {
        // Delegates to getOrientation, so a single call logs two debug lines; getDensity and
        // setOrientation() both depend on this check.
        Alert.debug("Device.isOrientationLandscape");

        return (getOrientation() == Configuration.ORIENTATION_LANDSCAPE);
    }

    /**
     * Set the device music stream to a given percentage of maximum.
     * @param percent the volume as a percentage of the maximum
     */
    public static void setAudioVolume(int percent)
    {
        // get value percent
        int valuePercent = (int)(Global.getAudioManager().getStreamMaxVolume(AudioManager.STREAM_MUSIC) * (percent / 100.0));

        // set stream volume
        Global.getAudioManager().setStreamVolume(AudioManager.STREAM_MUSIC, valuePercent, 0);
    }

    /**
     * Every device except the one with an empty case hides the navigation bar with the same two
     * flags; the named group and the default run identical code. SYSTEM_UI_FLAG_HIDE_NAVIGATION
     * hides the bar, and the LAYOUT flag lets content be laid out as if the bar were already
     * hidden.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void setDisplayFullscreen()
    {
        switch (device)
        {
            case "SD-A245":
            case "MBR-1100":
            case "rk3188":
            case "nitrogen6x":

                // get View
                android.view.View decorView = Global.getActivity().getWindow().getDecorView();

                // hide the navigation bar
                int uiOption = android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                decorView.setSystemUiVisibility(uiOption);

                break;

            case "berlin_bg2_nand":

                break;

            default:

                // get View
                android.view.View decor = Global.getActivity().getWindow().getDecorView();

                // hide the navigation bar
                int option = android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                decor.setSystemUiVisibility(option);

                break;
        }
    }

    /**
     * Retrieve current memory information.
     * Static values are only read during _init; the others track their current, minimum and maximum.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void setMemory()
    {
        // initialize MemoryInfo
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // Fills a fresh MemoryInfo in place, so availMem, threshold, lowMemory and totalMem below
        // all come from this one snapshot.
        Global.getActivityManager().getMemoryInfo(memoryInfo);

        // break down calculations based on device
        switch (device)
        {
            // totalMem is captured only for these names and only while _init is set; other names
            // leave it untouched.
            case "SD-A245":
            case "MBR-1100":
            case "rk3188":
            case "nitrogen6x":

                // get MemoryInfo - static data
                totalMem = _init ? memoryInfo.totalMem / MB : totalMem;

                break;

            case "berlin_bg2_nand":

                break;

            default: break;
        }

        // calculate available memory
        availMem[0] = memoryInfo.availMem / MB;
        // Min/max rule used by every tracked array: while _init is set both bounds become the
        // current value. Afterwards [1] keeps its old value unless the new one is smaller, and [2]
        // keeps its old value unless the new one is larger. Example: _init reads 500 and gives
        // {500, 500, 500}; a later 450 gives {450, 450, 500}, then 520 gives {520, 450, 520}.
        availMem[1] = (!_init && availMem[0] >= availMem[1]) ? availMem[1] : availMem[0];
        availMem[2] = (!_init && availMem[0] <= availMem[2]) ? availMem[2] : availMem[0];

        // get MemoryInfo - static data
        threshold = _init ? memoryInfo.threshold / MB : threshold;

        // get MemoryInfo - intermittent data
        lowMemory = (!_init && memoryInfo.lowMemory == lowMemory) ? lowMemory : memoryInfo.lowMemory;

        // get ActivityManager memory classes
        largeMemoryClass = _init ? Global.getActivityManager().getLargeMemoryClass() : largeMemoryClass;
        // The memory classes are already in MB, so, unlike the byte values, they are not divided
        // by MB.
        memoryClass = _init ? Global.getActivityManager().getMemoryClass() : memoryClass;

        // get current Runtime memory values
        availableProcessors = _init ? Runtime.getRuntime().availableProcessors() : availableProcessors;
        // maxMemory is the runtime heap limit in bytes, converted to whole MB; availableProcessors
        // on the line above is stored as it is.
        maxMemory = _init ? Runtime.getRuntime().maxMemory() / MB : maxMemory;

        // get total Runtime memory
        totalMemory[0] = Runtime.getRuntime().totalMemory() / MB;
        // totalMemory is the heap the runtime currently holds and freeMemory the unused part of
        // it; both rise and fall as the heap resizes, which is why they get trackers.
        totalMemory[1] = (!_init && totalMemory[0] >= totalMemory[1]) ? totalMemory[1] : totalMemory[0];
        totalMemory[2] = (!_init && totalMemory[0] <= totalMemory[2]) ? totalMemory[2] : totalMemory[0];

        // get free Runtime memory
        freeMemory[0] = Runtime.getRuntime().freeMemory() / MB;
        freeMemory[1] = (!_init && freeMemory[0] >= freeMemory[1]) ? freeMemory[1] : freeMemory[0];
        freeMemory[2] = (!_init && freeMemory[0] <= freeMemory[2]) ? freeMemory[2] : freeMemory[0];

        // get current Debug memory values
        nativeHeapSize[0] = Debug.getNativeHeapSize() / MB;
        // Native heap figures from Debug are bytes, converted to MB and tracked with the same
        // min/max rule.
        nativeHeapSize[1] = (!_init && nativeHeapSize[0] >= nativeHeapSize[1]) ? nativeHeapSize[1] : nativeHeapSize[0];
        nativeHeapSize[2] = (!_init && nativeHeapSize[0] <= nativeHeapSize[2]) ? nativeHeapSize[2] : nativeHeapSize[0];

        // get allocated native heap values
        nativeHeapAllocatedSize[0] = Debug.getNativeHeapAllocatedSize() / MB;
        nativeHeapAllocatedSize[1] = (!_init && nativeHeapAllocatedSize[0] >= nativeHeapAllocatedSize[1]) ? nativeHeapAllocatedSize[1] : nativeHeapAllocatedSize[0];
        nativeHeapAllocatedSize[2] = (!_init && nativeHeapAllocatedSize[0] <= nativeHeapAllocatedSize[2]) ? nativeHeapAllocatedSize[2] : nativeHeapAllocatedSize[0];

        // get free native heap values
        nativeHeapFreeSize[0] = Debug.getNativeHeapFreeSize() / MB;
        nativeHeapFreeSize[1] = (!_init && nativeHeapFreeSize[0] >= nativeHeapFreeSize[1]) ? nativeHeapFreeSize[1] : nativeHeapFreeSize[0];
        nativeHeapFreeSize[2] = (!_init && nativeHeapFreeSize[0] <= nativeHeapFreeSize[2]) ? nativeHeapFreeSize[2] : nativeHeapFreeSize[0];
    }

    /**
     * Locks the requested orientation to the current mode.
     */
    public static void setOrientation()
    {
        // Pins the request to what the configuration reports now: landscape when
        // isOrientationLandscape is true, otherwise portrait, including when the configuration
        // orientation is undefined.
        Alert.debug("Device.setOrientation");

        // set up orientation
        Global.getActivity().setRequestedOrientation(Device.isOrientationLandscape() ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Sets the orientation to the string value - Landscape | Portrait
     * @param value landscape or portrait
     */
    public static void setOrientation(String value)
    {
        // Matching is exact and case sensitive: only Portrait and Landscape act, and any other
        // value changes nothing. A null value throws NullPointerException in the inner switches,
        // except on SD-A245, which forces landscape and ignores value entirely.
        Alert.debug("Device.setOrientation(String)");

        switch (device)
        {
            case "SD-A245":

                // set up orientation
                Global.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                // Each branch sets both the requested orientation and the orientation field of the
                // Configuration returned by getConfiguration, which is the field getOrientation
                // reads.
                Global.getActivity().getResources().getConfiguration().orientation = Configuration.ORIENTATION_LANDSCAPE;

                break;

            case "berlin_bg2_nand":

                switch (value)
                {
                    case "Portrait":

                        // set up orientation
                        Global.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        Global.getActivity().getResources().getConfiguration().orientation = Configuration.ORIENTATION_PORTRAIT;

                        break;

                    case "Landscape":

                        // set up orientation
                        Global.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        Global.getActivity().getResources().getConfiguration().orientation = Configuration.ORIENTATION_LANDSCAPE;

                        break;
                }

                break;

            // This group and the default run the same code as the berlin_bg2_nand branch.
            case "MBR-1100":
            case "rk3188":
            case "nitrogen6x":

                switch (value)
                {
                    case "Portrait":

                        // set up orientation
                        Global.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        Global.getActivity().getResources().getConfiguration().orientation = Configuration.ORIENTATION_PORTRAIT;

                        break;

                    case "Landscape":

                        // set up orientation
                        Global.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        Global.getActivity().getResources().getConfiguration().orientation = Configuration.ORIENTATION_LANDSCAPE;

                        break;
                }

                break;

            default:

                switch (value)
                {
                    case "Portrait":

                        // set up orientation
                        Global.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        Global.getActivity().getResources().getConfiguration().orientation = Configuration.ORIENTATION_PORTRAIT;

                        break;

                    case "Landscape":

                        // set up orientation
                        Global.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        Global.getActivity().getResources().getConfiguration().orientation = Configuration.ORIENTATION_LANDSCAPE;

                        break;
                }

                break;
        }
    }

    /**
     * Set the device time zone.
     * Reference: TimeZone IDs
     * @param id a time zone string
     */
    public static void setTimeZone(String id) {  Global.getAlarmManager().setTimeZone(id); }
}
