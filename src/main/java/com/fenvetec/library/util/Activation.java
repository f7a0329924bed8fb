/*
 * Builds query URLs for a remote activation service, fetches them off the main thread, and parses
 * the JSON reply into status and expiration values. setValidation composes the validation request
 * and adds a bundle category read through BundleCipher when the stored hardware address matches
 * this device; setVersion composes the version query. A caller passes either URL as the first
 * argument to ActivationAsyncTask, which reads the whole body as a string and hands it, or null,
 * to the registered ActivationInterface. getValidation and getVersion turn that body into values,
 * using defaults for missing or null keys, and getStatus tells whether a status string counts as
 * active.
 */
package com.fenvetec.library.util;

import android.os.AsyncTask;

import com.fenvetec.library.net.Network;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

// CLASS
public class Activation {

    // CONSTANTS
    public static final String KEY_ACTIVATION_STATUS = "activation_status";
    public static final String KEY_EXPIRATION_BYPASS = "expiration_bypass";
    public static final String KEY_EXPIRATION_MAINT = "expiration_maint";
    public static final String KEY_EXPIRATION_TRIAL = "expiration_trial";
    public static final String KEY_LICENSE_BUNDLE = "license_bundle";
    public static final String KEY_LICENSE_DOWNLOAD = "license_download";
    public static final String KEY_PLAYER_ANDROID = "player_android";
    /**
     * Status strings compared against the reply's activation_status; getStatus treats only Valid
     * and Added as active.
     */
    public static final String STATUS_ADDED = "Added";
    public static final String STATUS_INVALID = "Invalid";
    public static final String STATUS_NOTADDED = "NotAdded";
    public static final String STATUS_OVERLIMIT = "OverLimit";
    public static final String STATUS_UNKNOWN = "Unknown";
    public static final String STATUS_VALID = "Valid";
    /**
     * Eight-digit yyyyMMdd value used when a reply has no expiration; getDate renders it as
     * 00/00/0000.
     */
    public static final String DEFAULT_EXPIRATION = "00000000";
    private static final String DEFAULT_LICENSE = "0";
    private static final String DEFAULT_STATUS = "Unknown";
    private static final String DEFAULT_VERSION = "Unknown";
    /**
     * Base endpoint that both setValidation and setVersion start from.
     */
    private static final String URL = "http://activation.example/Activation/displayitx.php";
    private static final String URL_ADDRESS_EMAIL = "AddressEmail=";
    private static final String URL_ADDRESS_MAC = "AddressMac=";
    private static final String URL_FORMAT_JSON = "FormatJson=TRUE";
    private static final String URL_SOFTWARE_BUNDLE = "SoftwareBundle=";
    private static final String URL_SOFTWARE_PLATFORM = "SoftwarePlatform=Android";
    private static final String URL_SOFTWARE_RUNNING = "SoftwareRunning=";
    private static final String URL_SOFTWARE_VERSION = "SoftwareVersion=TRUE";

    // FUNCTIONS
    private static int getDate(String expiration, int begin, int finish) {
        // Parses the digits from begin (inclusive) to finish (exclusive). A short or non-numeric
        // string yields an empty or non-numeric slice, and Integer.parseInt then throws
        // NumberFormatException.
        return Integer.parseInt(StringUtils.substring(expiration, begin, finish));
    }

    // DATE (PUBLIC)
    public static String getDate(String expiration) {

        // Switching on a null string throws NullPointerException; getValidation never passes null
        // because getValue always falls back to a default.
        switch (expiration) {
            case DEFAULT_EXPIRATION:
                return "00/00/0000";
            // The all-nines value is passed through as text instead of parsed, since parsing would
            // give a month and day of 99.
            case "99999999":
                return "99/99/9999";
            // Digits in yyyyMMdd order become M/d/yyyy without zero padding, so a stored month of
            // 04 prints as 4.
            default:
                int year = getDate(expiration, 0, 4);
                int month = getDate(expiration, 4, 6);
                int date = getDate(expiration, 6, 8);
                return month + "/" + date + "/" + year;
        }
    }
    /**
     * Produces the yyyyMMdd form that the String overload parses. One is added to Calendar.MONTH
     * because it is zero-based, and month and day are left-padded, so month index 2 and day 7
     * become "03" and "07".
     */
    public static String getDate(GregorianCalendar GregorianCalendar) {
        int GregorianCalendarYear = GregorianCalendar.get(Calendar.YEAR);
        int GregorianCalendarMonth = GregorianCalendar.get(Calendar.MONTH) + 1;
        int GregorianCalendarDate = GregorianCalendar.get(Calendar.DAY_OF_MONTH);
        return "" + GregorianCalendarYear + (GregorianCalendarMonth < 10 ? "0" + GregorianCalendarMonth : GregorianCalendarMonth) + (GregorianCalendarDate < 10 ? "0" + GregorianCalendarDate : GregorianCalendarDate);
    }

    // STATUS
    public static boolean getStatus(String s) {
        // StringUtils.equals is null-safe, so null gives false, as do Unknown, Invalid, NotAdded
        // and OverLimit.
        return StringUtils.equals(s, STATUS_VALID) || StringUtils.equals(s, STATUS_ADDED);
    }

    // VALIDATION GET
    public static HashMap<String, String> getValidation(String validationJson) {

        // VALIDATION
        HashMap<String, String> validationHash = new HashMap<>(5);
        // Only the JSONObject constructor can throw here, because getValue does not, so callers
        // get either all six keys or an empty map on malformed JSON.
        try {
            JSONObject validationObject = new JSONObject(validationJson);
            validationHash.put(KEY_ACTIVATION_STATUS, getValue(validationObject, KEY_ACTIVATION_STATUS, DEFAULT_STATUS));
            // The bypass expiration stays in raw yyyyMMdd form, while maint and trial below are
            // converted to display form by getDate.
            validationHash.put(KEY_EXPIRATION_BYPASS, getValue(validationObject, KEY_EXPIRATION_BYPASS, DEFAULT_EXPIRATION));
            validationHash.put(KEY_EXPIRATION_MAINT, getDate(getValue(validationObject, KEY_EXPIRATION_MAINT, DEFAULT_EXPIRATION)));
            validationHash.put(KEY_EXPIRATION_TRIAL, getDate(getValue(validationObject, KEY_EXPIRATION_TRIAL, DEFAULT_EXPIRATION)));
            validationHash.put(KEY_LICENSE_BUNDLE, getValue(validationObject, KEY_LICENSE_BUNDLE, DEFAULT_LICENSE));
            validationHash.put(KEY_LICENSE_DOWNLOAD, getValue(validationObject, KEY_LICENSE_DOWNLOAD, DEFAULT_LICENSE));
        } catch (JSONException e) {
            Alert.debug(e);
        }

        // RETURN
        return validationHash;
    }

    // VALUE
    private static String getValue(JSONObject jsonObject, String key, String value) {
        // isNull is true both for an absent key and for a JSON null, so both give the default.
        // optString turns non-string values into text: {"license_bundle": 3} gives "3", and
        // {"license_bundle": null} gives "0".
        return !jsonObject.isNull(key) ? jsonObject.optString(key, value) : value;
    }

    // VERSION
    public static String getVersion(String validationJson) {

        // VALIDATION
        String validationVersion;
        try {
            JSONObject validationObject = new JSONObject(validationJson);
            // Only player_android is read; a malformed body and a missing key both end in
            // "Unknown".
            validationVersion = getValue(validationObject, KEY_PLAYER_ANDROID, DEFAULT_VERSION);
        } catch (JSONException e) {
            Alert.debug(e);
            validationVersion = DEFAULT_VERSION;
        }

        // RETURN
        return validationVersion;
    }

    // VALIDATION SET
    public static String setValidation() {
        // Sends a fixed email and MAC address instead of the device's own.
        String email = "bypass@activation.example";
        String mac = "00-00-00-00-00-FF";
        return setValidation(email, mac);
    }
    public static String setValidation(String email) {
        // Uses this device's MAC address as reported by Network.
        return setValidation(email, Network.getAddressMac());
    }
    public static String setValidation(String email, String mac) {

        // BUNDLE
        String bundle = null;
        // SoftwareBundle is added only when the bundle file exists, decrypts, and holds this
        // device's hardware address. init must run before read because read uses the cipher that
        // init creates.
        if (new File(BundleCipher.FILE_PATH).exists()) {
            BundleCipher.init();
            BundleObject bundleObject = BundleCipher.read();
            if (bundleObject != null && StringUtils.equals(bundleObject.getBundleHardware(), Network.getAddressHardware())) {
                bundle = bundleObject.getBundleCategory();
            }
        }

        // RETURN
        return URL                                                          // URL
                + "?" + URL_ADDRESS_EMAIL + email                           // ? AddressEmail=email
                + "&" + URL_ADDRESS_MAC + mac                               // & AddressMac=mac
                + "&" + URL_FORMAT_JSON                                     // & FormatJson=TRUE
                + "&" + URL_SOFTWARE_PLATFORM                               // & SoftwarePlatform=Android
                + "&" + URL_SOFTWARE_RUNNING + "1.9.1"                      // & SoftwareRunning=version
                + (bundle != null ? "&" + URL_SOFTWARE_BUNDLE + bundle : ""); // & SoftwareBundle=bundle
    }

    // VERSION SET
    public static String setVersion() {
        // The version query carries no device details, only SoftwareVersion=TRUE.
        return URL + "?" + URL_SOFTWARE_VERSION; // URL ? SoftwareVersion=TRUE
    }

    // CLASS
    public static class ActivationAsyncTask extends AsyncTask<String, String, String> {

        // FIELDS
        private ActivationInterface activationInterface;

        // CONSTRUCTOR
        public ActivationAsyncTask() {
            Alert.debug("Activation.ActivationAsyncTask");
        }

        // ASYNC TASK
        @Override
        protected String doInBackground(String... s) {
            // Only s[0] is used. A malformed URL is logged and null goes on to onPostExecute.
            String result = null;
            try {
                result = doInBackgroundHelper(new URL(s[0]));
            } catch (MalformedURLException e) {
                Alert.debug(e);
            }

            // RETURN
            return result;
        }

        // POST EXECUTE
        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread after doInBackground. setActivationInterface must be called
            // before execute, or this call throws NullPointerException.
            activationInterface.onPostExecute(result);
        }

        // ASYNC TASK HELPER
        private String doInBackgroundHelper(URL url) {

            // INITIALIZE
            String result = null;
            HttpURLConnection conn = null;
            InputStream httpIn = null;

            // HTTP
            try {
                // Each pass opens a new connection, and getResponseCode sends the request. Any
                // status other than 200 repeats the loop; an IOException such as a timeout leaves
                // through the catch with result null.
                do {
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(4000);
                } while (conn.getResponseCode() != HttpURLConnection.HTTP_OK);
                conn.connect();
                httpIn = new BufferedInputStream(conn.getInputStream());
                // The entire response body is read into one string through the buffered stream.
                result = IOUtils.toString(httpIn);
            } catch (IOException e) {
                Alert.debug(e);
            } finally {
                // The stream is closed before disconnecting. Both are null-checked because the
                // failure may happen before either is assigned.
                try {
                    if (httpIn != null) {
                        httpIn.close();
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                } catch (IOException e) {
                    Alert.debug(e);
                }
            }

            // RETURN
            return result;
        }

        // SETTER
        public void setActivationInterface(ActivationInterface activationInterface) {
            this.activationInterface = activationInterface;
        }

        // INTERFACE
        public interface ActivationInterface {
            /**
             * Receives the response body, or null when the URL was malformed or the request
             * failed.
             */
            void onPostExecute(String result);
        }
    }
}
