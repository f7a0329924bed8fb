/*
 * Covers three helpers. Palette.parseColor takes a colour name in any case, with GREY as another
 * spelling, or # followed by six or eight hex digits; other input throws, and which exception
 * depends on where parsing fails. IntentUtil.getIntentInfo writes one labelled line per Intent
 * getter. ThreadPool holds a primary and a secondary executor, and setSecondary(true) shuts the
 * old secondary down and installs a new one.
 */
package com.fenvetec.library.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job L18: colours, intent reports and the thread pools.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void namesAndHexGiveColoursAndAnythingElseThrows() {
        assertEquals(Palette.NAVY, Palette.parseColor("Navy"));
        assertEquals(Palette.GRAY, Palette.parseColor("GREY"));
        // Six digits get full alpha, so #336699 becomes 0xff336699; eight digits carry their own
        // alpha first, so #80336699 keeps 0x80.
        assertEquals(0xff336699, Palette.parseColor("#336699"));
        assertEquals(0x80336699, Palette.parseColor("#80336699"));

        assertThrows(IllegalArgumentException.class, () -> Palette.parseColor("sunset"));
        // Five digits are refused for their length before any parsing, while #33669g has the right
        // length and fails in the number parse. An empty string fails on a character lookup, and
        // null throws NullPointerException.
        assertThrows(IllegalArgumentException.class, () -> Palette.parseColor("#33669"));
        assertThrows(NumberFormatException.class, () -> Palette.parseColor("#33669g"));
        assertThrows(StringIndexOutOfBoundsException.class, () -> Palette.parseColor(""));
        assertThrows(NullPointerException.class, () -> Palette.parseColor(null));
    }

    @Test
    public void anIntentIsReportedLineByLine() {
        Intent intent = new Intent(Global.ACTION_DIAGNOSTICS, Uri.parse("file:///sdcard/Download/a.apk"))
                .addCategory(Intent.CATEGORY_DEFAULT).putExtra(Global.EXTRA_TESTER_DIAGNOSTICS, true).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        String info = IntentUtil.getIntentInfo(intent);

        // The lines start with the Intent header and follow in a fixed order. Flags print in hex,
        // so FLAG_ACTIVITY_NEW_TASK shows as 0x10000000.
        assertTrue(info.startsWith("Intent\nIntent.describeContents(): 0\nIntent.getAction(): fenvetec.intent.action.DIAGNOSTICS\n"
                + "Intent.getCategories(): [android.intent.category.DEFAULT]\n"));
        assertTrue(info.contains("\nIntent.getData(): file:///sdcard/Download/a.apk\n"));
        assertTrue(info.contains("\nIntent.getExtras().keySet(): [com.fenvetec.tester.DIAGNOSTICS]\n"));
        assertTrue(info.contains("\nIntent.getFlags(): 0x10000000\n"));
        assertTrue(info.contains("\nIntent.getScheme(): file\n"));
        // An intent without categories prints null on that line rather than an empty set.
        assertTrue(IntentUtil.getIntentInfo(new Intent()).contains("\nIntent.getCategories(): null\n"));
    }

    @Test
    public void thePoolsAreMadeReplacedAndShown() {
        // The pools are initialised before the secondary is captured for comparison.
        ThreadPool._init();
        ScheduledThreadPoolExecutor secondary = ThreadPool.getSecondary();

        ThreadPool.setSecondary(true);

        assertTrue(secondary.isShutdown());
        assertNotSame(secondary, ThreadPool.getSecondary());
        String show = ThreadPool.show();
        // show lists the primary before the secondary. Core sizes 8 and 16 both appear, and a pool
        // shows as not shut down, which includes the new secondary.
        assertTrue(show.startsWith("\nThreadPool[PRIMARY]\nActive Count: 0\n"));
        assertTrue(show.contains("\nThreadPool[SECONDARY]\n"));
        assertTrue(show.contains("\nCore Pool Size: 8\n"));
        assertTrue(show.contains("\nCore Pool Size: 16\n"));
        assertTrue(show.contains("\nShutdown: false\n"));
    }
}
