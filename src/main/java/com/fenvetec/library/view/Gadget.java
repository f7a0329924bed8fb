/*
 * Builds the layout maps for a screen of gadgets and turns JSON play items into configured gadget
 * views. Gadget.Map stores density, scale and a GadgetList in its key-value store, and setLocation
 * turns a location name into a size and position on a reference screen for the current
 * orientation. GadgetList keeps items sorted by integer key, and addGadgets calls addZone on them
 * in that order. GadgetItem either takes the map and view of an existing ZoneGadget, or reads a
 * JSON object, picks a gadget class from its two-part type, configures that class's map and keeps
 * its view. Weather items are built only while both network and internet connectivity checks pass.
 */
package com.fenvetec.library.view;

import com.fenvetec.library.net.Network;
import com.fenvetec.library.util.Device;
import com.fenvetec.library.util.Global;
import com.fenvetec.library.util.Palette;

import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only passes the map on to ZoneGadget; subclasses such as GadgetCalendar assign their own view.
 */
public class Gadget extends ZoneGadget {
    public Gadget(Map map) {
        super(map);
    }

    public static class Map extends ZoneGadget.Map {
        /**
         * Location names matched by setLocation's switch; a string outside this set matches no
         * case and leaves the position unchanged.
         */
        private final String BOTTOM = "Bottom";
        private final String BOTTOM_CENTER = "Bottom-Center";
        private final String BOTTOM_LEFT = "Bottom-Left";
        private final String BOTTOM_RIGHT = "Bottom-Right";
        private final String CENTER = "Center";
        private final String CENTER_LEFT = "Center-Left";
        private final String CENTER_RIGHT = "Center-Right";
        private final String TOP = "Top";
        private final String TOP_CENTER = "Top-Center";
        private final String TOP_LEFT = "Top-Left";
        private final String TOP_RIGHT = "Top-Right";

        /**
         * Fills density, gadget list and scale with defaults so the getters have values from the
         * start; GadgetCalendar.ViewCalendar reads density and scale when it is built.
         */
        public Map() {
            setDensity();
            setGadgetList();
            setScale();
        }

        /**
         * Default layout of five gadgets under keys 0 to 4, which is also their order in
         * GadgetList; GadgetCalendar.Map inherits setLocation, so the calendar's top-left square
         * comes from the code below.
         */
        public Gadget.Map addGadgetItem() {
            GadgetCalendar.Map mapCalendar = new GadgetCalendar.Map();
            mapCalendar.setLocation(TOP_LEFT);
            addGadgetItem(0, new GadgetCalendar(mapCalendar));
            GadgetClockAnalog2.Map mapClockAnalog = new GadgetClockAnalog2.Map();
            mapClockAnalog .setLocation(CENTER_LEFT);
            addGadgetItem(1, new GadgetClockAnalog2(mapClockAnalog ));
            GadgetClockDigital.Map mapClockDigital = new GadgetClockDigital.Map();
            mapClockDigital.setLocation(CENTER_RIGHT);
            addGadgetItem(2, new GadgetClockDigital(mapClockDigital));
            GadgetScroll.Map mapScroll = new GadgetScroll.Map();
            mapScroll.setLocation(BOTTOM);
            addGadgetItem(3, new GadgetScroll(mapScroll));
            GadgetWeather2.Map mapWeather = new GadgetWeather2.Map();
            mapWeather.setLocation(TOP_RIGHT);
            addGadgetItem(4, new GadgetWeather2(mapWeather));
            return this;
        }

        /**
         * The new item shares the zone's map and view instead of building its own.
         */
        public Gadget.Map addGadgetItem(Integer key, ZoneGadget zone) {
            addGadgetItem(key, new GadgetItem(zone));
            return this;
        }

        /**
         * Any JSONException declared by GadgetItem's JSON constructor propagates to the caller,
         * and nothing is stored.
         */
        public Gadget.Map addGadgetItem(Integer key, JSONObject playitem) throws JSONException {
            addGadgetItem(key, new GadgetItem(playitem));
            return this;
        }

        /**
         * TreeMap.put replaces an item already under the same key, and its ascending key order is
         * the order addGadgets and toString use.
         */
        public Gadget.Map addGadgetItem(Integer key, GadgetItem value) {
            getGadgetList().put(key, value);
            return this;
        }

        public Float getDensity() {
            return (Float) get(Key.DENSITY);
        }

        public GadgetList getGadgetList() {
            return (GadgetList) get(Key.GADGET_LIST);
        }

        public Float getScale() {
            return (Float) get(Key.SCALE);
        }

        public Gadget.Map setDensity() {
            // The default is the density read once when Key was initialized, not the device's
            // density at this call.
            setDensity((Float) Key.DENSITY.getDefault());
            return this;
        }

        public Gadget.Map setDensity(Float density) {
            put(Key.DENSITY, density);
            return this;
        }

        public Gadget.Map setGadgetList(GadgetList gadgetList) {
            put(Key.GADGET_LIST, gadgetList);
            return this;
        }

        public Gadget.Map setGadgetList() {
            // A GadgetList of its own, so one map's gadgets never land in another's.
            setGadgetList(new GadgetList());
            return this;
        }

        /**
         * Sizes start from a 200 by 200 square or a scroll strip 80 high, are adjusted for aspect
         * ratio, then placed by the switch below in reference units of the current orientation.
         */
        public Gadget.Map setLocation(String location) {
            float HEIGHT;
            if (Device.isOrientationLandscape())
                HEIGHT = Global.BASE_HEIGHT_LAND;
            else
                HEIGHT = Global.BASE_HEIGHT_PORT;

            float WIDTH;
            if (Device.isOrientationLandscape())
                WIDTH = Global.BASE_WIDTH_LAND;
            else
                WIDTH = Global.BASE_WIDTH_PORT;

            int SQUARE_X = 200, SQUARE_Y = 200;
            // The scroll's width goes to setAbsolute as -1, unlike the squares, whose width is a
            // real size.
            int SCROLL_X = -1, SCROLL_Y = 80;
            // Both ratios are height over width, one for the physical screen and one for the
            // reference layout.
            float relative = (float)Device.getPixelHeight() / (float)Device.getPixelWidth();
            float absolute = HEIGHT / WIDTH;
            // Compensate sizes for screens whose aspect ratio differs from the reference layout
            if (relative > absolute) {
                // Screen relatively taller than the reference: squares get wider and keep height
                // 200; a ratio of 1.2 gives a 240 by 200 square, and the scroll stays 80 high.
                SQUARE_X = Math.round(SQUARE_X * (relative / absolute));
                SCROLL_Y = Math.round(SCROLL_Y * 1f);
            } else if (relative < absolute) {
                // Screen relatively wider: squares and the scroll get taller; a ratio of 1.2 gives
                // a 200 by 240 square and a scroll 96 high.
                SQUARE_Y = Math.round(SQUARE_X * (absolute / relative));
                SCROLL_Y = Math.round(SCROLL_Y * (absolute / relative));
            }

            // X is 0 for left, WIDTH minus the size for right and half the leftover for center; Y
            // works the same with HEIGHT. With a width of 1000, a 200-wide centered square starts
            // at x 400.
            switch (location) {
                case BOTTOM:
                    // The strip's top sits SCROLL_Y above the reference bottom, so it ends exactly
                    // at the bottom edge.
                    setAbsolute(SCROLL_X, SCROLL_Y, 0, HEIGHT - SCROLL_Y);
                    break;
                case BOTTOM_CENTER:
                    setAbsolute(SQUARE_X, SQUARE_Y, (WIDTH - SQUARE_X) / 2, HEIGHT - SQUARE_Y);
                    break;
                case BOTTOM_LEFT:
                    setAbsolute(SQUARE_X, SQUARE_Y, 0, HEIGHT - SQUARE_Y);
                    break;
                case BOTTOM_RIGHT:
                    setAbsolute(SQUARE_X, SQUARE_Y, WIDTH - SQUARE_X, HEIGHT - SQUARE_Y);
                    break;
                case CENTER:
                    setAbsolute(SQUARE_X, SQUARE_Y, (WIDTH - SQUARE_X) / 2, (HEIGHT - SQUARE_Y) / 2);
                    break;
                case CENTER_LEFT:
                    setAbsolute(SQUARE_X, SQUARE_Y, 0, (HEIGHT - SQUARE_Y) / 2);
                    break;
                case CENTER_RIGHT:
                    setAbsolute(SQUARE_X, SQUARE_Y, WIDTH - SQUARE_X, (HEIGHT - SQUARE_Y) / 2);
                    break;
                case TOP:
                    setAbsolute(SCROLL_X, SCROLL_Y, 0, 0);
                    break;
                case TOP_CENTER:
                    setAbsolute(SQUARE_X, SQUARE_Y, (WIDTH - SQUARE_X) / 2, 0);
                    break;
                case TOP_LEFT:
                    setAbsolute(SQUARE_X, SQUARE_Y, 0, 0);
                    break;
                case TOP_RIGHT:
                    setAbsolute(SQUARE_X, SQUARE_Y, WIDTH - SQUARE_X, 0);
                    break;
            }
            return this;
        }

        public Gadget.Map setScale() {
            // The default scale is 1, so density alone sets the size until a caller changes it.
            setScale((Float) Key.SCALE.getDefault());
            return this;
        }

        public Gadget.Map setScale(Float scale) {
            put(Key.SCALE, scale);
            return this;
        }

        /**
         * Defaults are evaluated once when the enum is initialized, so DENSITY reflects the device
         * at that moment. setGadgetList() gives every Map a GadgetList of its own instead of
         * GADGET_LIST's.
         */
        private enum Key {
            DENSITY(Device.getDensity()),
            GADGET_LIST(new GadgetList()),
            SCALE(1f);

            private Object DEFAULT;

            Key(Object DEFAULT) {
                this.DEFAULT = DEFAULT;
            }

            private Object getDefault() {
                return DEFAULT;
            }
        }
    }

    /**
     * Items sorted by ascending integer key, which fixes the order in which gadgets are added and
     * printed.
     */
    public static class GadgetList extends TreeMap<Integer, GadgetItem> {
        public void addGadgets() {
            for (GadgetItem gadget : values()) {
                gadget.addZone();
            }
        }

        @Override
        public String toString() {
            // The short form prints each item's raw JSON through GadgetItem.toString(false).
            return toString(false);
        }

        /**
         * Keys 0 and 3 give "[{0, {...}}, {3, {...}}]"; an empty list skips the loop and lastKey,
         * and returns "[]".
         */
        public String toString(boolean details) {
            String result = "[";

            for (java.util.Map.Entry<Integer, GadgetItem> entry : entrySet()) {
                result += "{" + entry.getKey() + ", {" + entry.getValue().toString(details) + "}}";

                // Every entry but the last is followed by a separator, whatever its key.
                if (entry.getKey() < lastKey()) {
                    result += ", ";
                }
            }

            return result + "]";
        }
    }

    /**
     * A gadget described either by an existing zone or by a JSON play item; the fields below hold
     * the raw JSON values for the detailed toString.
     */
    public static class GadgetItem extends ZoneGadget {
        /**
         * Values expected in the JSON "type" array, first element against calendar, clock, text or
         * weather, second against the variant.
         */
        private final String ANALOG = "analog";
        private final String BASIC = "basic";
        private final String CALENDAR = "calendar";
        private final String CLOCK = "clock";
        private final String DELUXE = "deluxe";
        private final String DIGITAL = "digital";
        private final String SCROLL = "scroll";
        private final String STATIC = "static";
        private final String TEXT = "text";
        private final String WEATHER = "weather";

        /**
         * The source JSON; stays null for items made from a zone, so their short toString prints
         * "null".
         */
        private JSONObject gadget;
        private String type_primary;
        private String type_secondary;
        private String status;
        private String backColor;
        private String location;
        private String include;
        private String country;
        private JSONArray stations;
        private String textFont;
        private Integer textSize;
        private String textStyle;
        private String textColor;
        private Integer textSpeed;
        private String filename;

        /**
         * Only map and view are taken from the zone; every JSON-derived field stays null.
         */
        public GadgetItem(ZoneGadget zone) {
            super(zone.getMap());
            view = zone.getView();
        }

        /**
         * Missing keys read as null, except include, which reads as an empty string; a missing or
         * short type array gives null for the missing parts.
         */
        public GadgetItem(JSONObject gadget) throws JSONException {
            super(new ZoneGadget.Map());
            this.gadget = gadget;
            JSONArray type = gadget.optJSONArray("type");
            type_primary = type == null ? null : type.optString(0, null);
            type_secondary = type == null ? null : type.optString(1, null);
            status = gadget.optString("status", null);
            backColor = gadget.optString("color", null);
            location = gadget.optString("location", null);
            include = gadget.optString("include", "");
            country = gadget.optString("country", null);
            stations = gadget.optJSONArray("stations");
            textFont = gadget.optString("font", null);
            // opt returns the raw value, so fontSize and speed must be JSON integers or absent,
            // and absent gives null.
            textSize = (Integer) gadget.opt("fontSize");
            textStyle = gadget.optString("style", null);
            textColor = gadget.optString("TextColor", null);
            textSpeed = (Integer) gadget.opt("speed");
            // The file path is placed under a folder named by Network.getAddressMac().
            filename = Network.getAddressMac() + "/" + gadget.optString("filename", null);

            // Each handled type builds its own map, applies the location and keeps the new
            // gadget's view; deluxe calendars, static text, deluxe weather and unknown types leave
            // map and view as the superclass constructor set them.
            switch (type_primary) {
                case CALENDAR:
                    switch (type_secondary) {
                        case BASIC: {
                            GadgetCalendar.Map mapCalendar = new GadgetCalendar.Map();
                            mapCalendar.setLocation(location);
                            // Color strings go through Palette.parseColor for calendars, digital
                            // clocks and scroll text.
                            mapCalendar.setColor(Palette.parseColor(backColor));
                            map = mapCalendar;
                            view = (new GadgetCalendar(mapCalendar)).getView();
                            break;
                        }
                        case DELUXE:
                            break;
                    }
                    break;
                case CLOCK:
                    switch (type_secondary) {
                        case ANALOG: {
                            GadgetClockAnalog2.Map mapClockAnalog = new GadgetClockAnalog2.Map();
                            mapClockAnalog.setLocation(location);
                            // The analog clock takes the include value instead of a color.
                            mapClockAnalog.setInclude(include);
                            map = mapClockAnalog;
                            view = new GadgetClockAnalog2(mapClockAnalog).getView();
                            break;
                        }
                        case DIGITAL: {
                            GadgetClockDigital.Map mapClockDigital = new GadgetClockDigital.Map();
                            mapClockDigital.setLocation(location);
                            mapClockDigital.setColorBack(Palette.parseColor(backColor));
                            map = mapClockDigital;
                            view = (new GadgetClockDigital(mapClockDigital)).getView();
                            break;
                        }
                    }
                    break;
                case TEXT:
                    switch (type_secondary) {
                        case SCROLL: {
                            GadgetScroll.Map mapScroll = new GadgetScroll.Map();
                            mapScroll.setLocation(location);
                            mapScroll.setBackColor(Palette.parseColor(backColor));
                            mapScroll.setTextColor(Palette.parseColor(textColor));
                            mapScroll.setTextSpeed(textSpeed);
                            mapScroll.setTextSize(textSize);
                            // A missing font or style reads as empty, which gives the default face.
                            mapScroll.setTextType(StringUtils.defaultString(textFont).toLowerCase(), StringUtils.defaultString(textStyle).toLowerCase());
                            map = mapScroll;
                            view = (new GadgetScroll(mapScroll)).getView();
                            break;
                        }
                        case STATIC:
                            break;
                    }
                    break;
                case WEATHER:
                    // Without both network and internet connectivity, a weather item ends with a
                    // null map and a null view.
                    if (!Network.isConnectedNetwork() || !Network.isConnectedInternet()) {
                        map = null;
                        view = null;
                        break;
                    }

                    switch (type_secondary) {
                        case BASIC:
                            GadgetWeather2.Map mapWeather2 = new GadgetWeather2.Map();
                            mapWeather2.setLocation(location);
                            // Turns the JSON array text into plain station names, so ["a","b"]
                            // becomes {"a", "b"}; a name containing a comma, bracket or quote
                            // would be split or altered.
                            // Without a stations array the map keeps its default station.
                            if (stations != null)
                                mapWeather2.setStations(stations.toString().replace("[", "").replace("]", "").replace("\"", "").split(","));
                            // Weather is the one type that takes its color as the raw string, with
                            // no parsing here.
                            mapWeather2.setColor(backColor);
                            map = mapWeather2;
                            view = (new GadgetWeather2(mapWeather2)).getView();
                            break;
                        case DELUXE:
                            break;
                    }
                    break;
            }
        }

        /**
         * The detailed form lists every parsed field; the short form returns the JSON text as
         * received.
         */
        public String toString(boolean details) {
            if (details)
                return "type=[" + type_primary + "," + type_secondary + "]" +
                    ", status=" + status +
                    ", color=" + backColor +
                    ", location=" + location +
                    ", include=" + include +
                    ", country=" + country +
                    ", stations=" + stations +
                    ", font=" + textFont +
                    ", fontSize=" + textSize +
                    ", style=" + textStyle +
                    ", textColor=" + textColor +
                    ", speed=" + textSpeed +
                    ", filename=" + filename;

            return String.valueOf(gadget);
        }
    }
}
