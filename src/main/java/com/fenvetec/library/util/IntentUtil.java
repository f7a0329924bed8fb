/*
 * Builds a multi-line text dump of an Intent for logging, one labelled line per accessor, after a
 * first line reading Intent.
 */
package com.fenvetec.library.util;

import android.content.Intent;

import java.util.Arrays;

public class IntentUtil {

    /**
     * A null intent throws NullPointerException at the first accessor call.
     */
    public static String getIntentInfo(Intent intent) {
        String info = "Intent";

        // describeContents is shown in binary so each flag bit is visible.
        info += "\n" + "Intent.describeContents(): " + Integer.toBinaryString(intent.describeContents());
        info += "\n" + "Intent.getAction(): " + intent.getAction();
        // Categories, and the extras below, may be null, so each is checked before conversion to
        // an array string; an absent value prints as null.
        info += "\n" + "Intent.getCategories(): " + (intent.getCategories() != null ?
                Arrays.toString(intent.getCategories().toArray()) : null);
        info += "\n" + "Intent.getComponent(): " + intent.getComponent();
        info += "\n" + "Intent.getData(): " + intent.getData();
        info += "\n" + "Intent.getDataString(): " + intent.getDataString();
        info += "\n" + "Intent.getExtras(): " + intent.getExtras();
        info += "\n" + "Intent.getExtras().size(): " + (intent.getExtras() != null ?
                intent.getExtras().size() : null);
        info += "\n" + "Intent.getExtras().keySet(): " + (intent.getExtras() != null ?
                Arrays.toString(intent.getExtras().keySet().toArray()) : null);
        // Flags print in hex, for example 0x10000000 for FLAG_ACTIVITY_NEW_TASK.
        info += "\n" + "Intent.getFlags(): " + "0x" + Integer.toHexString(intent.getFlags());
        info += "\n" + "Intent.getPackage(): " + intent.getPackage();
        info += "\n" + "Intent.getScheme(): " + intent.getScheme();
        info += "\n" + "Intent.getType(): " + intent.getType();
        info += "\n" + "Intent.hasFileDescriptors(): " + intent.hasFileDescriptors();
        info += "\n" + "Intent.toString(): " + intent.toString();
        // Flag 0 gives the plain URI form, while URI_INTENT_SCHEME (1) gives the "intent:" form.
        info += "\n" + "Intent.toUri(0): " + intent.toUri(0);
        info += "\n" + "Intent.toUri(1): " + intent.toUri(Intent.URI_INTENT_SCHEME);

        return info;
    }
}
