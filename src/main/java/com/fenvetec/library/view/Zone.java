/*
 * Places one view on the screen at a size and position given in design units, converted to device
 * pixels. A Zone.Map holds eight doubles under enum keys: the absolute values as configured, and
 * relative values that the Zone constructor overwrites with pixel figures. Each pixel figure is
 * scaled from a base design size to the pixel width and height reported by Device. setView turns
 * the relative values into FrameLayout.LayoutParams and adds the view to Global's screen, or to
 * Global's frame layout when there is no screen. Zone never assigns its view Reference itself, so
 * addZone and removeZone act only after a subclass such as ZoneAnimation has filled it and it
 * still yields a view. A map's absolute values must be set before a Zone is built from it, because
 * the conversion runs once, in the constructor.
 */
package com.fenvetec.library.view;

import android.view.View;
import android.widget.FrameLayout;

import com.fenvetec.library.util.Device;
import com.fenvetec.library.util.Global;

import java.lang.ref.Reference;
import java.util.HashMap;

public class Zone
{
    /**
     * Holds both the absolute design values and, once the constructor has run, the relative pixel
     * values; setView reads only the relative ones.
     */
    protected Map               map;
    /**
     * Left null by this class; addZone, removeZone and resetView check both the reference and the
     * view it yields before acting.
     */
    protected Reference<View>   view;

    /**
     * Converts the map's absolute values to pixels: each is divided by the base design size and
     * multiplied by the device's pixel size. With a base width of 1920 and a screen 1280 pixels
     * wide, an absolute width of 960 becomes 960 / 1920 * 1280 = 640 pixels, and an absolute left
     * of 480 becomes 320. The field keeps the caller's map itself, so the caller sees the new
     * relative values.
     */
    public Zone(Map map)
    {
        this.map =                                                  map;

        double absoluteWidth =                                      this.map.getAbsoluteWidth();
        double absoluteHeight =                                     this.map.getAbsoluteHeight();
        double absoluteLeft =                                       this.map.getAbsoluteLeft();
        double absoluteTop =                                        this.map.getAbsoluteTop();

        int pixelWidth =                                            Device.getPixelWidth();
        int pixelHeight =                                           Device.getPixelHeight();

        // Both bases come from the key defaults, not from the map, so any relative values already
        // stored in the map play no part in the conversion.
        double relativeWidthDefault =                               ((double) Zone.Map.Key.RELATIVE_WIDTH.getDefault());
        double relativeHeightDefault =                              ((double) Zone.Map.Key.RELATIVE_HEIGHT.getDefault());

        // An absolute size of -1, the key default, means the full device width or height, taken
        // with no scaling. Left and top have no such sentinel, so a -1 there is scaled like any
        // other number.
        this.map.setRelativeWidth(                                  absoluteWidth == -1D ? pixelWidth : absoluteWidth / relativeWidthDefault * pixelWidth);
        this.map.setRelativeHeight(                                 absoluteHeight == -1D ? pixelHeight : absoluteHeight / relativeHeightDefault * pixelHeight);
        this.map.setRelativeLeft(                                   absoluteLeft / relativeWidthDefault * pixelWidth);
        this.map.setRelativeTop(                                    absoluteTop / relativeHeightDefault * pixelHeight); 
    }

    /**
     * Adds the referenced view to the layout again; if the reference was never set, or its view
     * has since been cleared, nothing happens.
     */
    public void addZone()
    {
        if(view != null && view.get() != null)
        {
            setView(view.get());
        }
    }

    public Map getMap()
    {
        return this.map;
    }

    /**
     * Gives whatever the reference yields, which is null once the referent has been cleared.
     */
    public View getView()
    {
        return view.get();
    }

    /**
     * Hides the view, takes it out of its layout and then drops the reference. The reference is
     * cleared last because each earlier step reads view.get(), which would give null after clear.
     */
    public void removeZone()
    {
        if(view != null && view.get() != null)
        {
            view.get().setVisibility(View.GONE);
            // The view leaves whichever layout setView put it in.
            if(Global.getScreen() != null)
                Global.getScreen().removeView(view.get());
            else
                Global.getFrameLayout().removeView(view.get());
            // Frees the view's drawing cache while the reference still reaches the view.
            view.get().destroyDrawingCache();
            // With the reference cleared and the field nulled, later addZone, removeZone and
            // resetView calls find no view and do nothing.
            view.clear();
            view =                                                  null;
            // Only a request to the runtime; the collector is free to ignore it.
            System.gc();
        }
    }

    /**
     * Drops the reference without taking the view out of any layout, so a view already added stays
     * on screen and can no longer be removed through this zone.
     */
    public void resetView()
    {
        if(view != null && view.get() != null)
        {
            view.clear();
            view =                                                  null;
            System.gc();
        }
    }

    /**
     * The view passed in is not stored here, so addZone and removeZone keep acting on the
     * referenced view. Sizes and margins are truncated to whole pixels, so 640.9 becomes 640.
     */
    public void setView(View view)
    {
        if(Global.getScreen() != null)
        {
            // Width and height fill the params; the position is carried by the left and top
            // margins.
            FrameLayout.LayoutParams layoutParams =                 new FrameLayout.LayoutParams((int) this.map.getRelativeWidth(), (int) this.map.getRelativeHeight());
            layoutParams.leftMargin =                               (int) this.map.getRelativeLeft();
            layoutParams.topMargin =                                (int) this.map.getRelativeTop();
            Global.getScreen().addView(view, layoutParams);
        }
        else
        {
            // With no screen, identical params are built and the view goes to Global's frame
            // layout instead.
            FrameLayout.LayoutParams layoutParams =                 new FrameLayout.LayoutParams((int) this.map.getRelativeWidth(), (int) this.map.getRelativeHeight());
            layoutParams.leftMargin =                               (int) this.map.getRelativeLeft();
            layoutParams.topMargin =                                (int) this.map.getRelativeTop();
            Global.getFrameLayout().addView(view, layoutParams);
        }
    }

    /**
     * Prints the class, the map and the Reference object itself rather than the view it points to;
     * a null field prints as null.
     */
    @Override
    public String toString()
    {
        return                                                      new StringBuilder().
                                                                    append(getClass()).
                                                                    append(" {\n\n").
                                                                    append(this.map).
                                                                    append("\n\n").
                                                                    append(this.view).
                                                                    append("}").
                                                                    toString();
    }

    /**
     * Keys are typed as Enum, so a subclass can store keys of its own enum type in the same map
     * without clashing with these eight.
     */
    public static class Map extends HashMap<Enum, Object>
    {
        /**
         * Fills all eight keys. The getters depend on this, since casting a missing key's null to
         * double throws NullPointerException.
         */
        public Map()
        {
            setAbsolute();
            setRelative();
        }

        /**
         * Each getter casts the stored Object to double by way of Double, so a value stored as any
         * other type, such as Float, throws ClassCastException.
         */
        public double getAbsoluteHeight()
        {
            return (double)                                         get(Zone.Map.Key.ABSOLUTE_HEIGHT);
        }

        public double getAbsoluteLeft()
        {
            return (double)                                         get(Zone.Map.Key.ABSOLUTE_LEFT);
        }

        public double getAbsoluteTop()
        {
            return (double)                                         get(Zone.Map.Key.ABSOLUTE_TOP);
        }

        public double getAbsoluteWidth()
        {
            return (double)                                         get(Zone.Map.Key.ABSOLUTE_WIDTH);
        }

        /**
         * Until the Zone constructor runs, the relative getters return the defaults: the base
         * design size for width and height and 0 for left and top.
         */
        public double getRelativeHeight()
        {
            return (double)                                         get(Zone.Map.Key.RELATIVE_HEIGHT);
        }

        public double getRelativeLeft()
        {
            return (double)                                         get(Zone.Map.Key.RELATIVE_LEFT);
        }

        public double getRelativeTop()
        {
            return (double)                                         get(Zone.Map.Key.RELATIVE_TOP);
        }

        public double getRelativeWidth()
        {
            return (double)                                         get(Zone.Map.Key.RELATIVE_WIDTH);
        }

        /**
         * Resets the four absolute values to their defaults: -1 for width and height, which the
         * Zone constructor reads as full screen, and 0 for left and top.
         */
        public Zone.Map setAbsolute()
        {
            double width =                                          (double) Zone.Map.Key.ABSOLUTE_WIDTH.getDefault();
            double height =                                         (double) Zone.Map.Key.ABSOLUTE_HEIGHT.getDefault();
            double left =                                           (double) Zone.Map.Key.ABSOLUTE_LEFT.getDefault();
            double top =                                            (double) Zone.Map.Key.ABSOLUTE_TOP.getDefault();

            setAbsolute(                                            width, height, left, top);

            return this;
        }

        /**
         * Copies only the other map's absolute values; its relative values are not taken.
         */
        public Zone.Map setAbsolute(Zone.Map map)
        {
            setAbsolute(                                            map.getAbsoluteWidth(), map.getAbsoluteHeight(), map.getAbsoluteLeft(), map.getAbsoluteTop());

            return this;
        }

        /**
         * Each setter stores a boxed Double under its key and returns this map, so calls can be
         * chained.
         */
        public Zone.Map setAbsolute(double width, double height, double left, double top)
        {
            setAbsoluteWidth(                                       width);
            setAbsoluteHeight(                                      height);
            setAbsoluteLeft(                                        left);
            setAbsoluteTop(                                         top);

            return this;
        }

        public Zone.Map setAbsoluteHeight()
        {
            setAbsoluteHeight(                                      (double) Zone.Map.Key.ABSOLUTE_HEIGHT.getDefault());
            
            return this;
        }

        public Zone.Map setAbsoluteHeight(double absoluteHeight)
        {
            put(                                                    Zone.Map.Key.ABSOLUTE_HEIGHT, absoluteHeight);

            return this;
        }

        public Zone.Map setAbsoluteLeft()
        {
            setAbsoluteLeft(                                        (double) Zone.Map.Key.ABSOLUTE_LEFT.getDefault());
            
            return this;
        }

        public Zone.Map setAbsoluteLeft(double absoluteLeft)
        {
            put(                                                    Zone.Map.Key.ABSOLUTE_LEFT, absoluteLeft);

            return this;
        }

        public Zone.Map setAbsoluteTop()
        {
            setAbsoluteTop(                                         (double) Zone.Map.Key.ABSOLUTE_TOP.getDefault());
            
            return this;
        }

        public Zone.Map setAbsoluteTop(double absoluteTop)
        {
            put(                                                    Zone.Map.Key.ABSOLUTE_TOP, absoluteTop);

            return this;
        }

        public Zone.Map setAbsoluteWidth()
        {
            setAbsoluteWidth(                                       (double) Zone.Map.Key.ABSOLUTE_WIDTH.getDefault());
            
            return this;
        }

        public Zone.Map setAbsoluteWidth(double absoluteWidth)
        {
            put(                                                    Zone.Map.Key.ABSOLUTE_WIDTH, absoluteWidth);

            return this;
        }

        /**
         * Private to the map, yet reachable from the enclosing Zone, whose constructor writes the
         * pixel values through these setters.
         */
        private Zone.Map setRelative()
        {
            double width =                                          (double) Zone.Map.Key.RELATIVE_WIDTH.getDefault();
            double height =                                         (double) Zone.Map.Key.RELATIVE_HEIGHT.getDefault();
            double left =                                           (double) Zone.Map.Key.RELATIVE_LEFT.getDefault();
            double top =                                            (double) Zone.Map.Key.RELATIVE_TOP.getDefault();
    
            setRelative(                                            width, height, left, top);
    
            return this;
        }
        
        private Zone.Map setRelative(Zone.Map map)
        {
            setRelative(                                            map.getRelativeWidth(), map.getRelativeHeight(), map.getRelativeLeft(), map.getRelativeTop());
    
            return this;
        }
    
        private Zone.Map setRelative(double width, double height, double left, double top)
        {
            setRelativeWidth(                                       width);
            setRelativeHeight(                                      height);
            setRelativeLeft(                                        left);
            setRelativeTop(                                         top);
    
            return this;
        }

        private Zone.Map setRelativeHeight()
        {
            setRelativeHeight(                                      (double) Zone.Map.Key.RELATIVE_HEIGHT.getDefault());
            
            return this;
        }

        private Zone.Map setRelativeHeight(double relativeHeight)
        {
            put(                                                    Zone.Map.Key.RELATIVE_HEIGHT, relativeHeight);

            return this;
        }

        private Zone.Map setRelativeLeft()
        {
            setRelativeLeft(                                        (double) Zone.Map.Key.RELATIVE_LEFT.getDefault());
            
            return this;
        }

        private Zone.Map setRelativeLeft(double relativeLeft)
        {
            put(                                                    Zone.Map.Key.RELATIVE_LEFT, relativeLeft);

            return this;
        }

        private Zone.Map setRelativeTop()
        {
            setRelativeTop(                                         (double) Zone.Map.Key.RELATIVE_TOP.getDefault());
            
            return this;
        }

        private Zone.Map setRelativeTop(double relativeTop)
        {
            put(                                                    Zone.Map.Key.RELATIVE_TOP, relativeTop);

            return this;
        }

        private Zone.Map setRelativeWidth()
        {
            setRelativeWidth(                                       (double) Zone.Map.Key.RELATIVE_WIDTH.getDefault());
            
            return this;
        }

        private Zone.Map setRelativeWidth(double relativeWidth)
        {
            put(                                                    Zone.Map.Key.RELATIVE_WIDTH, relativeWidth);

            return this;
        }

        @Override
        public String toString()
        {
            return                                                  new StringBuilder().
                                                                    append(getClass()).
                                                                    append(" ").
                                                                    append(super.toString()).
                                                                    toString();
        }

        /**
         * Each constant carries its default value, so the map's no-argument setters and the Zone
         * constructor read from one table.
         */
        private enum Key
        {
            ABSOLUTE_WIDTH(                                         -1D),
            ABSOLUTE_HEIGHT(                                        -1D),
            ABSOLUTE_LEFT(                                          0D),
            ABSOLUTE_TOP(                                           0D),

            /**
             * The float constants are cast to double so the getters can unbox them as Double. 1920
             * and 1080 are exact in both types.
             */
            RELATIVE_WIDTH(                                         (double) (Device.isOrientationLandscape() ? Global.BASE_WIDTH_LAND : Global.BASE_WIDTH_PORT)),
            /**
             * These two bases are read once, when this enum is first initialized, so a later
             * rotation leaves them at the orientation seen then. The height test is written
             * negated but still picks the landscape base in landscape, as the width test does.
             */
            RELATIVE_HEIGHT(                                        (double) (!Device.isOrientationLandscape() ? Global.BASE_HEIGHT_PORT : Global.BASE_HEIGHT_LAND)),
            RELATIVE_LEFT(                                          0D),
            RELATIVE_TOP(                                           0D);

            /**
             * Typed Object so one enum can hold any default; every caller in this file casts it
             * back to double.
             */
            private Object                                          DEFAULT;

            private Key(Object OBJECT)
            {
                this.DEFAULT =                                      OBJECT;
            }

            private Object getDefault()
            {
                return this.DEFAULT;
            }
        }
    }
}
