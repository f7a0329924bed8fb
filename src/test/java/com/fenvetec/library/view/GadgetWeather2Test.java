/*
 * Lays out three station report files in a temporary folder for HttpStandIn, then checks the
 * weather gadget and the default gadget set. The weather text fills in asynchronously, so each
 * test waits until a temperature appears. A report's Celsius temperature group becomes whole
 * degrees Fahrenheit, one station per line. A station with no temperature group or no report shows
 * only its id.
 */
package com.fenvetec.library.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.fenvetec.library.example.RobolectricDevice;
import com.fenvetec.library.util.Global;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.HttpStandIn;

/**
 * Job L8, weather: GadgetWeather2 shows each station's temperature from its latest report.
 */
@RunWith(RobolectricTestRunner.class)
public class GadgetWeather2Test {

    private HttpStandIn standIn;

    /**
     * Runs before each test; the reports sit under a host-named path below the root given to
     * HttpStandIn.proxy, and the player is set up only after that.
     */
    @Before
    public void serveReports() throws Exception {
        File root = Files.createTempDirectory("standin").toFile();
        File stations = new File(root, "tgftp.nws.noaa.gov/data/observations/metar/stations");
        // In 18/M03 the temperature is 18 °C, which is 64.4 °F and shows as 64; KFLG's M05 means
        // -5 °C, giving 23 °F.
        FileUtils.writeStringToFile(new File(stations, "KPHX.TXT"), "2026/12/12 17:51\nKPHX 121751Z 09005KT 10SM CLR 18/M03 A3012\n", "UTF-8");
        FileUtils.writeStringToFile(new File(stations, "KFLG.TXT"), "2026/12/12 17:57\nKFLG 121757Z 36008KT 10SM SCT070 M05/M12 A3021\n", "UTF-8");
        FileUtils.writeStringToFile(new File(stations, "KSEZ.TXT"), "2026/12/12 17:55\nKSEZ 121755Z AUTO 00000KT 10SM CLR A3015 RMK AO2\n", "UTF-8");
        standIn = HttpStandIn.proxy(root);
        RobolectricDevice.player(false, Global.UPDATE_METHOD_NONE);
        RobolectricDevice.ethernet();
    }

    /**
     * Stops the server after every test, so each test runs its own.
     */
    @After
    public void stopStandIn() {
        standIn.stop();
    }

    @Test
    public void eachStationShowsTheTemperatureOfItsReport() throws Exception {
        Gadget.GadgetItem gadget = new Gadget.GadgetItem(new JSONObject("{\"type\": [\"weather\", \"basic\"], \"color\": \"white\","
                + " \"stations\": [\"KPHX\", \"KFLG\", \"KSEZ\", \"KXYZ\"], \"location\": \"Top-Right\"}"));
        gadget.addZone();
        TextView weather = (TextView) gadget.getView();

        // A report without a temperature group, or no report at all, leaves the id alone.
        assertTrue(RobolectricDevice.idleUntil(() -> weather.getText().toString().contains("°F"), 20000));
        assertEquals("KPHX 64°F\nKFLG 23°F\nKSEZ\nKXYZ", weather.getText().toString());
        // A white gadget colour comes with black text.
        assertEquals(Color.BLACK, weather.getCurrentTextColor());
    }

    @Test
    public void theDefaultGadgetSetBuildsAllFive() {
        // On a fresh map, addGadgetItem leads to a gadget list whose addGadgets puts five views on
        // the screen in this order.
        Gadget.GadgetList gadgets = new Gadget.Map().addGadgetItem().getGadgetList();
        gadgets.addGadgets();

        List<Class<?>> shown = new ArrayList<>();
        for (int i = 0; i < Global.getScreen().getChildCount(); i++) {
            shown.add(Global.getScreen().getChildAt(i).getClass());
        }
        assertEquals(List.of(GadgetCalendar.ViewCalendar.class, GadgetClockAnalog2.ViewClockAnalog.class,
                GadgetClockDigital.ViewClockDigitalNew.class, GadgetScroll.ViewScrollDynamic.class,
                GadgetWeather2.ViewWeather.class), shown);
        // Each map holds only its own gadgets.
        assertTrue(new Gadget.Map().getGadgetList().isEmpty());
        View weather = Global.getScreen().getChildAt(4);
        // The default weather gadget shows only KPHX, using the report written in serveReports.
        assertTrue(RobolectricDevice.idleUntil(() -> ((TextView) weather).getText().toString().equals("KPHX 64°F"), 20000));
    }
}
