/*
 * Checks that a folder on the stick, found under the SECONDARY_STORAGE path, is detected, copied
 * into the update folder and listed. The copy report ends with Error: None, the copied flag turns
 * true, and the presentation file arrives unchanged.
 */
package com.fenvetec.library.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenvetec.library.example.RobolectricDevice;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job L16, sneakernet: the USB stick's DisplayItX folder is copied into Downloads.
 */
@RunWith(RobolectricTestRunner.class)
public class UsbSneakernetTest {

    @Test
    public void theSticksFolderIsCopiedIntoDownloads() throws Exception {
        File stick = new File(System.getenv("SECONDARY_STORAGE"));
        // Deleting the folder first keeps files from an earlier run out of the copy and the
        // listing; the files are all written before the player is set up.
        FileUtils.deleteDirectory(stick);
        FileUtils.writeStringToFile(new File(stick, "DisplayItX/CONTENT/DEFAULT/presentation.json"), "{\"playlist\": []}", "UTF-8");
        FileUtils.copyFile(new File("src/example/presentation/banner.png"), new File(stick, "DisplayItX/CONTENT/DEFAULT/banner.png"));
        RobolectricDevice.player(false, Global.UPDATE_METHOD_USB);

        assertTrue(Usb.hasUsbDevicePath());
        assertFalse(Usb.isUsbDevicePathCopied());
        assertTrue(Usb.copyUsbDevicePath().endsWith("\nError: None"));

        assertTrue(Usb.isUsbDevicePathCopied());
        assertEquals("{\"playlist\": []}", FileUtils.readFileToString(new File(Global.getUpdateMethod(), "presentation.json"), "UTF-8"));
        // Each listed path follows a newline and begins with the stick's root.
        assertTrue(Usb.getUsbDevicePaths().contains("\n" + stick + "/DisplayItX/CONTENT/DEFAULT/banner.png"));
    }
}
