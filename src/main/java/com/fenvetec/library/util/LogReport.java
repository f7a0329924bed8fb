package com.fenvetec.library.util;

import java.io.File;
import java.io.IOException;
import java.util.GregorianCalendar;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DurationFormatUtils;

/**
 * LogReport is a static class to capture events for production displays.
 *
 * Files are created to match the application name, the year
 * and the two digit month, so that each file contains one month's data.
 * Event types and details are separated by a comma with duration being time elapsed or used.
 */

public class LogReport {

    public static final String APP_DISPLAYITX = "DisplayItX";
    public static final String APP_DISPLAYITX_INSTALLER = "DisplayItX Installer";
    public static final String APP_DISPLAYITX_TESTER = "DisplayItX Tester";

    private static final String FILE_BAK = ".bak";
    private static final String FILE_CSV = ".csv";
    private static final String FILE_LOG = " Log ";

    private static final String DATA =
            "\"Date and Time\",\"Type of Event\",\"Details\",\"Duration\"\n";

    private static final String PATH = Global.DIRECTORY_DOWNLOADS + "/" + Global.DIRECTORY_FENVETEC
            + "/" + "Logs";

    private static GregorianCalendar calendar;

    private static String application = "";
    private static String event = "";
    /**
     * A negative end index trims that many characters from the end. formatDurationHMS gives
     * "H:mm:ss.SSS", so 3723000 ms becomes "01:02:03.000" and then "01:02:03".
     */
    private static final int STRING_END = ".SSS".length() * -1;
    /**
     * Drops the leading "com.fenvetec." from the project name, so "com.fenvetec.player 1.2" is
     * logged as "player 1.2". A shorter name gives an empty event type.
     */
    private static final int STRING_START = "com.fenvetec.".length();

    public static void _init(String name, String project, String version) {
        application = name;
        event = project + " " + version;
    }

    public static void append(String details) {
        _append(details, 0, false, false);
    }

    public static void append(String details, boolean properties) {
        _append(details, 0, properties, false);
    }

    public static void append(String details, int duration) {
        _append(details, duration, false, false);
    }

    public static void append(String details, int duration, boolean properties) {
        _append(details, duration, properties, false);
    }

    /**
     * The public overloads always pass diagnostics as false, so a call with properties set to true
     * writes nothing.
     */
    private static void _append(String details, int duration,
                                boolean properties, boolean diagnostics) {
        boolean show = false;
        if (properties && diagnostics) {
            show = true;
        } else if (!properties) {
            show = true;
        }
        if (show) {
            calendar = new GregorianCalendar();
            int year = calendar.get(GregorianCalendar.YEAR);
            int month = calendar.get(GregorianCalendar.MONTH) + 1;
            // One file per app per month, with the month padded to two digits, e.g. "DisplayItX
            // Log 2024 03.csv".
            String fileName = application + FILE_LOG + year + (month < 10 ? " 0" : " ") + month + FILE_CSV;
            File log = new File(PATH, fileName);
            try {
                // A missing file has length 0, so the CSV header goes in first. writeStringToFile
                // also creates the missing parent folders.
                if (log.length() == 0) {
                    FileUtils.writeStringToFile(log, DATA);
                }
                FileUtils.writeStringToFile(log, getDateTime() + getEventType()
                        + getDetails(details) + getDuration(duration), true);
            } catch (IOException e) {
                Alert.debug(e);
            }
        }
    }

    /**
     * Removes this application's monthly files, so the next row starts a new file with the CSV
     * header. Other applications' files in the folder stay.
     */
    public static void delete() {
        File[] logs = new File(PATH).listFiles();
        if (logs != null) {
            for (File log : logs) {
                if (log.getName().matches(Pattern.quote(application + FILE_LOG) + "\\d{4} \\d{2}" + Pattern.quote(FILE_CSV))) {
                    FileUtils.deleteQuietly(log);
                }
            }
        }
    }

    private static String getDateTime() {
        return "\"" + new GregorianCalendar().getTime().toString() + "\",";
    }

    private static String getDetails(String details) {
        // The details are wrapped in quotes without escaping, so a quote or newline inside them
        // splits the CSV field.
        return "\"" + details + "\"";
    }

    private static String getDuration(int duration) {
        // A zero duration leaves the fourth column out of the row entirely rather than writing an
        // empty field.
        return duration == 0 ? "\n" : ",\"" + StringUtils.substring(
                DurationFormatUtils.formatDurationHMS(duration), 0, STRING_END)  + "\"" + "\n";
    }

    private static String getEventType() {
        return "\"" + StringUtils.substring(event, STRING_START) + "\",";
    }
}
