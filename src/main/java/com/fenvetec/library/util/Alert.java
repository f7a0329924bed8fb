/*
 * Logging and on-screen message helpers. debug turns each argument into text, sends it to Logcat
 * under tag "View" and passes it to LogReport.append. toString expands stack traces, threads and
 * exception cause chains. show posts a custom toast to the main looper so it can be called from
 * any thread. The show* and toLine helpers build diagnostic blocks (network addresses, caller
 * frames, thread dumps) separated by rules of 120 asterisks.
 */
package com.fenvetec.library.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvetec.library.R;
import com.fenvetec.library.net.Network;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

// CLASS
public class Alert {

    // CONSTANTS
    private static final String TAG = "View";

    // DEBUG
    public static void debug(Object... args) {
        // Each argument is converted and logged on its own, so a Throwable here is expanded with
        // its stack and causes. A single String argument resolves to debug(String) instead.
        for (Object arg : args) {
            Alert.debug(Alert.toString(arg));
        }
    }

    // DEBUG
    public static void debug(String s) {
        Alert.send(s);
        LogReport.append(s, true);
    }

    // SEND
    public static void send() {
        // Logs only the first frame that isCaller accepts, which is the nearest library frame
        // outside Alert. Nothing is logged when no frame matches.
        for (StackTraceElement stackTraceElement : Thread.currentThread().getStackTrace()) {
            String stackTraceString = stackTraceElement.toString();
            if (isCaller(stackTraceString)) {
                Alert.send(stackTraceString);
                return;
            }
        }
    }

    // SEND
    public static void send(String s) {
        Log.d(TAG, s);
    }

    // SHOW
    public static void show(Context context, CharSequence s) {
        Alert.show(context, s, false);
    }

    // SHOW
    public static void show(Context context, CharSequence s, boolean debug) {
        // b[0] is always false on this path.
        Alert.show(context, s, new boolean[]{false, debug});
    }

    // SHOW
    @SuppressLint("InflateParams")
    private static void show(final Context context, final CharSequence s, final boolean[] b) {
        // With b[0] false the test reduces to !b[1], so a toast appears only when debug is false.
        // For example, show(context, s, true) builds {false, true}, the test evaluates to false,
        // and nothing is shown.
        if ((b[0] && b[1]) || !b[1]) {
            // Posting to the main looper lets background threads request toasts. The context must
            // still be usable when run executes.
            new Handler(Looper.getMainLooper()).post(new Runnable() {

                // RUN
                @Override
                public void run() {

                    // VIEW
                    LayoutInflater layoutInflater = LayoutInflater.from(context);
                    // The view is inflated without a parent, which is why the InflateParams lint
                    // warning is suppressed.
                    View toastView = layoutInflater.inflate(R.layout.toast, null);
                    TextView toastTextView = toastView.findViewById(R.id.toast_textview);
                    toastTextView.setText(s);

                    // ALERT
                    Toast toast = new Toast(context);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.setDuration(Toast.LENGTH_SHORT);
                    toast.setView(toastView);
                    toast.show();
                }
            });
        }
    }

    // SHOW APPRUNNINGPROCESSES
    public static void showActivityManagerRunningAppProcesses() {
        // toLine(false) opens the block without a leading newline, and each section after it ends
        // with its own rule.
        Alert.send(Alert.toLine(false) + Alert.showNetwork() + Alert.showThread() + Device.getActivityManagerRunningAppProcesses());
    }

    // SHOW MEMORY
    private static String showMemory() {
        String s = "";
        s += Device.getMemory();
        s += Alert.toLine();
        return s;
    }

    // SHOW NETWORK
    public static String showNetwork() {
        String s = "";
        s += "\nIP Address: " + Network.getAddressIp();
        s += "\nMAC Address: " + Network.getAddressMac();
        s += Alert.toLine();
        return s;
    }

    // SHOW PLAYITEM
    public static void showPlayitem(String s) {
        Alert.send(Alert.toLine(false) + Alert.showNetwork() + Alert.showThread() + s + Alert.toLine());
    }

    // SHOW THREAD
    public static String showThread() {
        String s = "";
        // Collects every matching frame, unlike send(), which stops at the first.
        StackTraceElement stackTraceElementArray[] = Thread.currentThread().getStackTrace();
        for (StackTraceElement stackTraceElement : stackTraceElementArray) {
            String stackTraceString = stackTraceElement.toString();
            if (isCaller(stackTraceString)) {
                s += "\n" + stackTraceString;
            }
        }
        s += Alert.toLine();
        return s;
    }

    // A stack entry of this library or its app, outside Alert itself.
    private static boolean isCaller(String stackTraceString) {
        return StringUtils.contains(stackTraceString, "com.fenvetec") && !StringUtils.contains(stackTraceString, Alert.class.getName());
    }

    // SHOW THREAD ALL
    private static String showThreadAll() {
        String s = "";

        // THREAD COUNT
        s += "\nActive Thread Count (Thread Group \"main\"): " + Thread.activeCount();

        // THREAD ALL STACK
        Map<Thread, StackTraceElement[]> stackTraceMap = Thread.getAllStackTraces();
        Set<Entry<Thread, StackTraceElement[]>> stackTraceSet = stackTraceMap.entrySet();
        Iterator<Entry<Thread, StackTraceElement[]>> stackTraceIterator = stackTraceSet.iterator();
        // Each thread header is followed by its frames; the order of getAllStackTraces entries is
        // unspecified.
        while (stackTraceIterator.hasNext()) {
            Entry<Thread, StackTraceElement[]> stackTraceSetMap = stackTraceIterator.next();
            s += "\nThread: " + stackTraceSetMap.getKey();
            StackTraceElement stackTraceElementArray[] = stackTraceSetMap.getValue();
            for (StackTraceElement stackTraceElement : stackTraceElementArray) {
                s += "\nStackTraceElement: " + stackTraceElement;
            }
        }
        s += Alert.toLine();
        return s;
    }

    // SHOW THREAD CURRENT
    private static String showThreadCurrent() {
        String s = "";
        Thread thread = Thread.currentThread();
        ThreadGroup threadGroup = thread.getThreadGroup();
        StackTraceElement stackTraceElementArray[] = thread.getStackTrace();
        s += "\nThread Name: " + thread.getName();
        s += "\nThread Group: " + threadGroup.getName();
        s += "\nThread Stack: " + stackTraceElementArray.length;
        // Lists every frame, including the getStackTrace and showThreadCurrent frames themselves.
        for (int i = 0; i < stackTraceElementArray.length; i++) {
            s += "\nStackTraceElement[" + i + "]: " + stackTraceElementArray[i].toString();
        }
        s += Alert.toLine();
        return s;
    }

    // SHOW THREAD POOL
    private static String showThreadPool() {
        return ThreadPool.show();
    }

    // SHOW ZONE COUNT
    private static String showZoneCount() {
        String s;
        // When no screen is set, Global.getFrameLayout must be non-null, or this throws
        // NullPointerException.
        if (Global.getScreen() != null) {
            s = "\nScreen Zone Count: " + Global.getScreen().getChildCount();
        } else {
            s = "\nFrameLayout Child Count: " + Global.getFrameLayout().getChildCount();
        }
        return s;
    }

    // TO LINE
    public static String toLine() {
        return toLine(true);
    }
    public static String toLine(boolean newline) {
        // A rule of 120 asterisks; the no-argument toLine adds a leading newline.
        char chars[] = new char[120];
        Arrays.fill(chars, '*');
        return (newline ? "\n" : "") + new String(chars);
    }

    // TO STRING
    private static String toString(Object object) {
        String string = "";

        // STACK TRACE ELEMENT
        if (object instanceof StackTraceElement[]) {
            for (StackTraceElement stackTraceElement : (StackTraceElement[]) object) {
                string += "\nat " + stackTraceElement.toString();
            }
        }

        // THREAD
        else if (object instanceof Thread) {
            Thread thread = (Thread) object;
            string += thread + "\n" + thread.getThreadGroup() + "\n" + thread.getUncaughtExceptionHandler();
        }

        // THROWABLE
        else if (object instanceof Throwable) {
            Throwable throwable = (Throwable) object;
            string += throwable.toString();
            string += toString(throwable.getStackTrace());
            // Recurses along the cause chain, so every cause prints its own message and full
            // stack.
            string += throwable.getCause() == null ? "" : "\nCaused by: " + toString(throwable.getCause());
        }

        // OTHER
        else {
            // Any other object is concatenated, so null becomes the text "null".
            string += object;
        }

        // RETURN
        return string;
    }
}
