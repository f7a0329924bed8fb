/*
 * Builds a digital clock view from a map of colours, scale and density, using a TextClock on
 * Android 4.2 and later and a DigitalClock on older versions. Both views size their padding and
 * text by a density factor and keep the screen on. They differ in factor, text size, typeface and
 * where the text colour comes from. The nested Map stores the background and text colours under
 * enum keys, with blue and white defaults.
 */
package com.fenvetec.library.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.view.Gravity;
import android.widget.DigitalClock;
import android.widget.TextClock;

import com.fenvetec.library.util.Device;
import com.fenvetec.library.util.Global;

public class GadgetClockDigital extends Gadget
{

    /********************************** Constructor **********************************/

    @SuppressWarnings("deprecation")
	public GadgetClockDigital(GadgetClockDigital.Map map)
    {
        super(map);

        // JELLY_BEAN_MR1 is API 17, the first level with TextClock; the older widget is used below
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            this.view = new ViewClockDigitalNew(map);
        }
        else
        {
            this.view = new ViewClockDigitalOld(map);
        }
    }

    /********************************** ViewClockDigitalNew **********************************/

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static class ViewClockDigitalNew extends TextClock
    {

        /**
         * Multiplier for padding and text size. Example: scale 1 and density 1.5 give 1.5, so the
         * padding is 24 by 18 and the text size is 96.
         */
        private float DS;

        /********************************** Constructor **********************************/

        public ViewClockDigitalNew(Context context)
        {
            super(context);
        }

        public ViewClockDigitalNew(GadgetClockDigital.Map map)
        {
            super(Global.getActivity());

            // The rk3288 box uses a fixed density instead of the reported one
            if (Device.getDevice().equals("rk3288_box"))
            {
                DS = map.getScale() * 0.5f;
            }
            else
            {
                DS = map.getScale() * map.getDensity();
            }

            setBackgroundColor(map.getColorBack());
            setGravity(Gravity.CENTER);
            setKeepScreenOn(true);
            setPadding((int) (16 * DS), (int) (12 * DS), (int) (16 * DS), (int) (12 * DS));
            // Text colour depends only on the background, black on white and white on anything
            // else; the map's text colour is not read here.
            setTextColor(map.getColorBack() == Color.WHITE ? Color.BLACK : Color.WHITE);
            setTextSize(64 * DS);
            setTypeface(Typeface.DEFAULT);
        }
    }

    /********************************** ViewClockDigitalOld **********************************/

    public static class ViewClockDigitalOld extends DigitalClock
    {

        /********************************** Constructor **********************************/

        public ViewClockDigitalOld(Context context)
        {
            super(context);
        }

        public ViewClockDigitalOld(GadgetClockDigital.Map map)
        {
            super(Global.getActivity());
            // No device special case here; the factor is always density times scale.
            float DS = map.getDensity() * map.getScale();

            setBackgroundColor(map.getColorBack());
            setGravity(Gravity.CENTER);
            setKeepScreenOn(true);
            setPadding((int) (8 * DS), (int) (12 * DS), (int) (8 * DS), (int) (12 * DS));
            // This older view takes its text colour from the map.
            setTextColor(map.getColorText());
            setTextSize(46 * DS);
            setTypeface(Typeface.DEFAULT_BOLD);
        }
    }

    /********************************************* Map Class *********************************************/

    public static class Map extends Gadget.Map
    {

        /********************************** Constructor **********************************/

        public Map()
        {
            setColorBack();
            setColorText();
        }

        /********************************** Methods **********************************/

        private enum Key
        {
            /**
             * Defaults are a blue background with white text; the constructor writes both into the
             * map.
             */
            COLOR_BACK(Color.BLUE), COLOR_TEXT(Color.WHITE);

            private Object DEFAULT;

            Key(Object DEFAULT)
            {
                this.DEFAULT = DEFAULT;
            }

            private Object getDefault()
            {
                return DEFAULT;
            }
        }

        /**
         * Values are read back by key and cast to Integer.
         */
        public Integer getColorBack()
        {
            return (Integer) get(Key.COLOR_BACK);
        }

        public Integer getColorText()
        {
            return (Integer) get(Key.COLOR_TEXT);
        }

        public GadgetClockDigital.Map setColorBack()
        {
            setColorBack((Integer) Key.COLOR_BACK.getDefault());
            return this;
        }

        public GadgetClockDigital.Map setColorBack(Integer color)
        {
            put(Key.COLOR_BACK, color);
            return this;
        }

        public GadgetClockDigital.Map setColorText()
        {
            setColorText((Integer) Key.COLOR_TEXT.getDefault());
            return this;
        }

        public GadgetClockDigital.Map setColorText(Integer color)
        {
            put(Key.COLOR_TEXT, color);
            return this;
        }
    }
}
