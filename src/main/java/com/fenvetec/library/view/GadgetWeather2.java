package com.fenvetec.library.view;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.TextView;

import com.fenvetec.library.util.Alert;
import com.fenvetec.library.util.Device;
import com.fenvetec.library.util.Global;
import com.fenvetec.library.util.Palette;
import com.fenvetec.library.util.ThreadPool;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.IOUtils;

/**
 * Shows the current temperature of each weather station in a colored box, read from the
 * station's latest observation report (METAR), and refreshes it every 15 minutes.
 */
public class GadgetWeather2 extends Gadget {
    /**
     * Each station's latest report is at this folder plus the station id and ".TXT".
     */
    private static final String URL_METAR = "http://tgftp.nws.noaa.gov/data/observations/metar/stations/";

    public GadgetWeather2(Map map) {
        super(map);

        view = new ViewWeather(map);
    }

    public static class Map extends Gadget.Map {
        public Map() {
            // Both defaults are put up front, so the view always finds both keys.
            put(Key.COLOR, Key.COLOR.getDefault());
            put(Key.STATIONS, Key.STATIONS.getDefault());
        }

        /**
         * A null color keeps the current one, which is blue by default.
         */
        public Map setColor(String color) {
            if (color != null)
                put(Key.COLOR, Palette.parseColor(color));
            return this;
        }

        public Map setStations(String[] stations) {
            put(Key.STATIONS, stations);
            return this;
        }

        private enum Key {
            COLOR(Color.BLUE),
            /**
             * The station shown when none are set.
             */
            STATIONS(new String[]{"KPHX"});

            private Object DEFAULT;

            Key(Object DEFAULT) {
                this.DEFAULT = DEFAULT;
            }

            private Object getDefault() {
                return DEFAULT;
            }
        }
    }

    public static class ViewWeather extends TextView {
        private final String[] stations;

        /**
         * Scale for every size below: the density times the map's scale.
         */
        private float DS;

        public ViewWeather(Map map) {
            // Built on the library's current activity.
            super(Global.getActivity());

            int color = (int) map.get(Map.Key.COLOR);
            stations = (String[]) map.get(Map.Key.STATIONS);

            // On this device name a fixed density of 0.5 is used in place of the reported one.
            if (Device.getDevice().equals("rk3288_box"))
                DS = 0.5f * map.getScale();
            else
                DS = map.getDensity() * map.getScale();

            setBackgroundColor(color);
            setGravity(Gravity.CENTER);
            setKeepScreenOn(true);
            // With DS at 2, this gives 32 px of padding left and right and 16 px top and bottom.
            setPadding((int) (16 * DS), (int) (8 * DS), (int) (16 * DS), (int) (8 * DS));
            // The station ids stand alone until the first reports are read.
            setText(String.join("\n", stations));
            // White backgrounds get black text; every other color gets white text.
            setTextColor(color == Color.WHITE ? Color.BLACK : Color.WHITE);
            setTextSize(24 * DS);
            setTypeface(Typeface.DEFAULT_BOLD);
            scheduleWeather();
        }

        /**
         * One line per station: its id and, when its report can be read, the temperature in °F.
         */
        private String getWeather() {
            StringBuilder text = new StringBuilder();
            for (String station : stations) {
                Integer celsius = null;
                try (InputStream inputStream = new URL(URL_METAR + station.trim() + ".TXT").openStream()) {
                    // The first line is the observation time and the second the report itself.
                    List<String> report = IOUtils.readLines(inputStream, "UTF-8");
                    // A report of fewer than two lines gives no temperature.
                    celsius = report.size() > 1 ? getTemperature(report.get(1)) : null;
                } catch (IOException e) {
                    // A station that cannot be read keeps its line, showing the id alone.
                    Alert.debug(e);
                }
                // Trimmed ids go into both the URL and the screen. A line break separates
                // stations, with none before the first.
                text.append(text.length() == 0 ? "" : "\n").append(station.trim());
                // The division is in float, so nothing is cut off before rounding. For example, 18
                // °C gives 18 × 9 / 5 + 32 = 64.4, shown as 64°F, and -5 °C gives 23°F.
                if (celsius != null)
                    text.append(" ").append(Math.round(celsius * 9 / 5f + 32)).append("°F");
            }
            return text.toString();
        }

        /**
         * The temperature group is "TT/DD" in whole °C, with M for minus, so "18/M03" gives 18 and
         * "M05/M12" gives -5. A report without that group gives null.
         */
        private static Integer getTemperature(String report) {
            // Splitting on single spaces leaves empty groups where there are double spaces; they
            // never match.
            for (String group : report.split(" ")) {
                // The dew point after the slash may be missing, as in "18/". Only the first
                // matching group counts.
                if (group.matches("M?\\d\\d/(M?\\d\\d)?")) {
                    // Everything before the slash.
                    String temperature = group.substring(0, group.indexOf('/'));
                    return temperature.startsWith("M") ? -Integer.parseInt(temperature.substring(1)) : Integer.parseInt(temperature);
                }
            }
            return null;
        }

        private void scheduleWeather() {
            // The reports are read on a pool thread, now and then every 15 minutes, and the text
            // update is posted to the UI thread. The task holds a reference to this view and is
            // never cancelled here.
            ThreadPool.getSecondary().scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    final String weather = getWeather();
                    Global.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only the UI thread may change the view's text.
                            ViewWeather.this.setText(weather);
                        }
                    });
                }
            }, 0, 15, TimeUnit.MINUTES);
        }
    }
}
