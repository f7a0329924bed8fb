/*
 * Checks which local content folder Global reports for each update method. The FTP client uses a
 * Downloads subfolder named by the MAC address, while FTP server and USB use fixed paths under
 * Downloads. The none method and a null method each get their own answer.
 */
package com.fenvetec.library.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fenvetec.library.example.RobolectricDevice;
import com.fenvetec.library.net.Network;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GlobalTest {

    @Test
    public void eachUpdateMethodReadsItsOwnFolder() {
        RobolectricDevice.player(false, Global.UPDATE_METHOD_NONE);
        RobolectricDevice.ethernet();
        String downloads = Global.DIRECTORY_DOWNLOADS;

        Global.setUpdateMethod(Global.UPDATE_METHOD_FTP_CLIENT);
        assertEquals(downloads + "/" + Network.getAddressMac(), Global.getUpdateMethod());
        Global.setUpdateMethod(Global.UPDATE_METHOD_FTP_SERVER);
        assertEquals(downloads + "/FenveTec/Content", Global.getUpdateMethod());
        Global.setUpdateMethod(Global.UPDATE_METHOD_USB);
        assertEquals(downloads + "/DisplayItX/CONTENT/DEFAULT", Global.getUpdateMethod());
        // A null method reads as "None", but UPDATE_METHOD_NONE itself gives null, so the two
        // cases are not interchangeable.
        Global.setUpdateMethod(null);
        assertEquals("None", Global.getUpdateMethod());
        Global.setUpdateMethod(Global.UPDATE_METHOD_NONE);
        assertNull(Global.getUpdateMethod());
    }
}
