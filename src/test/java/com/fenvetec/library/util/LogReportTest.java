/*
 * Checks the monthly CSV event log. After _init names the application, each append writes a quoted
 * row, and a duration given in milliseconds is shown as hh:mm:ss. delete removes only this
 * application's file, and the next append starts a fresh file under its header.
 */
package com.fenvetec.library.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogReportTest {

    /**
     * Builds the expected path for the current month. GregorianCalendar counts months from zero,
     * so 1 is added, and %02d pads the result, giving 03 for March.
     */
    private static File log(String application) {
        GregorianCalendar now = new GregorianCalendar();
        return new File(Global.DIRECTORY_DOWNLOADS + "/FenveTec/Logs", String.format("%s Log %d %02d.csv",
                application, now.get(GregorianCalendar.YEAR), now.get(GregorianCalendar.MONTH) + 1));
    }

    @Test
    public void rowsCarryTheirDurationAndDeleteLeavesOtherAppsLogs() throws Exception {
        // The installer's application logged its own start before this test.
        File installer = log(LogReport.APP_DISPLAYITX_INSTALLER);
        File player = log(LogReport.APP_DISPLAYITX);
        LogReport._init(LogReport.APP_DISPLAYITX, "com.fenvetec.displayitx.player", "1.9.1");

        // 3723000 ms is 3723 s, that is 1 h 2 min 3 s, which row 1 shows as 01:02:03.
        LogReport.append("Next Image Content: a.jpg", 3723000);
        LogReport.append("Screen on");
        // The call with true adds no row to this file, since the file holds only the header and
        // two rows.
        LogReport.append("a property row", true);

        List<String> rows = FileUtils.readLines(player, "UTF-8");
        assertEquals(3, rows.size());
        assertEquals("\"Date and Time\",\"Type of Event\",\"Details\",\"Duration\"", rows.get(0));
        assertTrue(rows.get(1).endsWith(",\"displayitx.player 1.9.1\",\"Next Image Content: a.jpg\",\"01:02:03\""));
        assertTrue(rows.get(2).endsWith(",\"displayitx.player 1.9.1\",\"Screen on\""));

        LogReport.delete();
        assertFalse(player.exists());
        assertTrue(installer.exists());

        // After delete, append recreates the file with its header, so 5000 ms gives a second row
        // ending in 00:00:05.
        LogReport.append("Screen off", 5000);
        rows = FileUtils.readLines(player, "UTF-8");
        assertEquals(2, rows.size());
        assertTrue(rows.get(1).endsWith(",\"Screen off\",\"00:00:05\""));
    }
}
