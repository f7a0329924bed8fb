/*
 * Checks the activation client from URL building through the network round trip, then its parsing
 * helpers on their own. The first test writes a bundle file with BundleFiles and builds the
 * validation URL from it, an email and the MAC address. It fetches that URL through
 * Activation.ActivationAsyncTask, reads the answer as a status and fetches the version URL the
 * same way. The second test feeds fixed strings, dates and JSON to the static converters and uses
 * no network.
 */
package com.fenvetec.library.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenvetec.library.example.RobolectricDevice;
import com.fenvetec.library.net.Network;

import java.io.File;
import java.nio.file.Files;
import java.util.GregorianCalendar;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.HttpStandIn;

/**
 * Job L9: activation asks the activation server, whose stand-in always refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivationTest {

    /**
     * Runs one ActivationAsyncTask and waits until its callback stores a result; the one-element
     * array lets the lambda write to it. If the callback gets null, idleUntil keeps waiting and
     * the assertion fails after 20000 ms.
     */
    private static String fetch(String url) {
        final String[] answer = {null};
        Activation.ActivationAsyncTask task = new Activation.ActivationAsyncTask();
        task.setActivationInterface(result -> answer[0] = result);
        task.execute(url);
        assertTrue(RobolectricDevice.idleUntil(() -> answer[0] != null, 20000));
        return answer[0];
    }

    @Test
    public void theServersRefusalReachesTheCallbackAndIsNotAValidStatus() throws Exception {
        // Started before any request and stopped only after both fetches have returned.
        HttpStandIn standIn = HttpStandIn.proxy(Files.createTempDirectory("standin").toFile());
        RobolectricDevice.player(false, Global.UPDATE_METHOD_NONE);
        RobolectricDevice.ethernet();
        // The bundle file must exist before setValidation: the category written here reappears in
        // the URL as SoftwareBundle.
        BundleFiles.write("Digital Signage Pro", Network.getAddressHardware());

        // The email goes into the query without percent-encoding. The expected string also fixes
        // the parameter order and the platform and version values.
        String url = Activation.setValidation("owner@example.com");
        assertEquals("http://activation.example/Activation/displayitx.php?AddressEmail=owner@example.com&AddressMac="
                + Network.getAddressMac() + "&FormatJson=TRUE&SoftwarePlatform=Android&SoftwareRunning=1.9.1"
                + "&SoftwareBundle=Digital Signage Pro", url);

        // The refusal is still an answer: getValidation maps it to STATUS_INVALID, and getStatus
        // reads that as not active.
        HashMap<String, String> validation = Activation.getValidation(fetch(url));
        assertEquals(Activation.STATUS_INVALID, validation.get(Activation.KEY_ACTIVATION_STATUS));
        assertFalse(Activation.getStatus(validation.get(Activation.KEY_ACTIVATION_STATUS)));
        assertEquals("Unknown", Activation.getVersion(fetch(Activation.setVersion())));
        standIn.stop();
        // Removes the bundle file so later tests in the same run start without it.
        new File(BundleCipher.FILE_PATH).delete();
    }

    @Test
    public void datesStatusesAndMissingKeysReadAsTheServerMeansThem() {
        // A yyyyMMdd string is reordered to MM/dd/yyyy, so "20261231" becomes "12/31/2026". The
        // all-nines and default values pass through without a calendar check.
        assertEquals("12/31/2026", Activation.getDate("20261231"));
        assertEquals("00/00/0000", Activation.getDate(Activation.DEFAULT_EXPIRATION));
        assertEquals("99/99/9999", Activation.getDate("99999999"));
        // The calendar overload goes the other way. GregorianCalendar months are zero-based, so
        // month 0, day 5 gives "20260105".
        assertEquals("20260105", Activation.getDate(new GregorianCalendar(2026, 0, 5)));

        // VALID and ADDED both count as active, OVERLIMIT does not, and a null status gives false
        // rather than throwing.
        assertTrue(Activation.getStatus(Activation.STATUS_VALID));
        assertTrue(Activation.getStatus(Activation.STATUS_ADDED));
        assertFalse(Activation.getStatus(Activation.STATUS_OVERLIMIT));
        assertFalse(Activation.getStatus(null));

        // Keys missing from the JSON get defaults: status "Unknown", counts "0" and bypass
        // "00000000". A JSON null trial date shows as "00/00/0000", and the maint date comes out
        // as "1/1/2027", without the leading zeros getDate gives.
        HashMap<String, String> validation = Activation.getValidation("{\"expiration_trial\": null, \"expiration_maint\": \"20270101\"}");
        assertEquals("Unknown", validation.get(Activation.KEY_ACTIVATION_STATUS));
        assertEquals("00000000", validation.get(Activation.KEY_EXPIRATION_BYPASS));
        assertEquals("1/1/2027", validation.get(Activation.KEY_EXPIRATION_MAINT));
        assertEquals("00/00/0000", validation.get(Activation.KEY_EXPIRATION_TRIAL));
        assertEquals("0", validation.get(Activation.KEY_LICENSE_BUNDLE));
        assertEquals("0", validation.get(Activation.KEY_LICENSE_DOWNLOAD));
    }
}
