/*
 * Covers the two encrypted files on the device. The bypass test sends BypassCipher.verify four
 * files that must each be refused, and each refusal must return DEFAULT_EXPIRATION and leave no
 * file behind. The four are: no file, plain text, a file bound to another hardware address, and a
 * file whose window ended yesterday. The bundle test writes with BundleCipher and reads back after
 * a second init.
 */
package com.fenvetec.library.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenvetec.library.example.RobolectricDevice;
import com.fenvetec.library.net.Network;

import java.io.File;
import java.util.GregorianCalendar;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Jobs L10 and L11: the licence bypass file and the bundle file.
 */
@RunWith(RobolectricTestRunner.class)
public class CipherFilesTest {

    /**
     * Offsets from the current local time, so each window is relative to when the test runs; -1 is
     * yesterday.
     */
    private static GregorianCalendar daysFromNow(int days) {
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.add(GregorianCalendar.DAY_OF_MONTH, days);
        return calendar;
    }

    private static void assertRefusedAndDeleted() {
        assertEquals(Activation.DEFAULT_EXPIRATION, BypassCipher.verify());
        assertFalse(BypassCipher.exists());
    }

    @Test
    public void verifyRefusesAndDeletesAMissingUnreadableForeignOrExpiredBypass() throws Exception {
        RobolectricDevice.player(false, Global.UPDATE_METHOD_NONE);
        RobolectricDevice.ethernet();
        assertRefusedAndDeleted();

        FileUtils.writeStringToFile(new File(BypassCipher.FILE_PATH), "not a bypass", "UTF-8");
        assertTrue(BypassCipher.exists());
        assertRefusedAndDeleted();

        BypassCipher.init();
        // The window from yesterday to 30 days ahead contains today, so only the foreign hardware
        // address can cause the refusal.
        BypassCipher.set(daysFromNow(-1), daysFromNow(30), "00:00:00:00:00:ff");
        BypassCipher.write();
        assertTrue(BypassCipher.exists());
        assertRefusedAndDeleted();

        BypassCipher.init();
        // The address is right, but the window ended yesterday, so only the date check can cause
        // the refusal.
        BypassCipher.set(daysFromNow(-30), daysFromNow(-1), Network.getAddressHardware());
        BypassCipher.write();
        assertRefusedAndDeleted();
    }

    @Test
    public void readReturnsTheBundleThatWriteStored() {
        RobolectricDevice.player(false, Global.UPDATE_METHOD_NONE);
        RobolectricDevice.ethernet();

        BundleCipher.init();
        BundleObject written = BundleCipher.write();
        // Calling init again before read makes the round trip depend on the file rather than on
        // anything write left in BundleCipher.
        BundleCipher.init();
        BundleObject read = BundleCipher.read();

        // BundleObject is compared through toString, and the hardware stored is the device's own
        // address.
        assertEquals(written.toString(), read.toString());
        assertEquals(Network.getAddressHardware(), read.getBundleHardware());
        assertTrue(new File(BundleCipher.FILE_PATH).isFile());
    }
}
