/*
 * Places one view on the screen at a size and position given in design units, converted to device
 * pixels. Its ZoneGadget.Map stores the absolute values as configured, plus relative values that
 * the constructor overwrites with pixel figures. Those figures are scaled from a base design size
 * to the pixel size reported by Device. The view field holds its view strongly: setView stores the
 * view and adds it to Global's screen, or to Global's frame layout when there is no screen.
 * addZone hands the stored view to setView again. removeZone and resetView both null the field, so
 * a later removeZone needs a fresh setView first.
 */
package com.fenvetec.library.view;

import android.view.View;
import android.widget.FrameLayout;

import com.fenvetec.library.util.Device;
import com.fenvetec.library.util.Global;

import java.util.HashMap;

public class ZoneGadget
{
    protected Map               map;
    /**
     * Held strongly and assigned only by setView; removeZone and resetView set it back to null.
     */
    protected View              view;

    /**
     * Converts the map's absolute values to pixels by dividing each by the base design size and
     * multiplying by the device's pixel size. With a base height of 1080 and a screen 720 pixels
     * tall, an absolute top of 540 becomes 540 / 1080 * 720 = 360. An absolute height of -1
     * becomes the full 720. The map is changed in place, so the caller's map holds the pixel
     * values afterward.
     */
    public ZoneGadget(Map map)
    {
        this.map =                                                  map;

        double absoluteWidth =                                      this.map.getAbsoluteWidth();
        double absoluteHeight =                                     this.map.getAbsoluteHeight();
        double absoluteLeft =                                       this.map.getAbsoluteLeft();
        double absoluteTop =                                        this.map.getAbsoluteTop();

        int pixelWidth =                                            Device.getPixelWidth();
        int pixelHeight =                                           Device.getPixelHeight();

        // Both bases come from the key defaults rather than the map, so relative values already in
        // the map are ignored.
        double relativeWidthDefault =                               ((double) ZoneGadget.Map.Key.RELATIVE_WIDTH.getDefault());
        double relativeHeightDefault =                              ((double) ZoneGadget.Map.Key.RELATIVE_HEIGHT.getDefault());

        // -1, the default for width and height, takes the whole device dimension unscaled. Left
        // and top have no sentinel, so a -1 there is scaled like any number.
        this.map.setRelativeWidth(                                  absoluteWidth == -1D ? pixelWidth : absoluteWidth / relativeWidthDefault * pixelWidth);
        this.map.setRelativeHeight(                                 absoluteHeight == -1D ? pixelHeight : absoluteHeight / relativeHeightDefault * pixelHeight);
        this.map.setRelativeLeft(                                   absoluteLeft / relativeWidthDefault * pixelWidth);
        this.map.setRelativeTop(                                    absoluteTop / relativeHeightDefault * pixelHeight); 
    }

    /**
     * Passes the held view to setView, which stores it again and adds it to the layout; with no
     * view held it passes null.
     */
    public void addZone()
    {
        setView(view);
    }

    public Map getMap()
    {
        return this.map;
    }

    /**
     * Null before setView and after removeZone or resetView.
     */
    public View getView()
    {
        return this.view;
    }

    /**
     * Must run only while a view is held. A second call throws NullPointerException, because the
     * field is set to null. The view leaves whichever layout setView put it in.
     */
    public void removeZone()
    {
        this.view.setVisibility(                                    View.GONE);
        if(Global.getScreen() != null)
            Global.getScreen().removeView(this.view);
        else
            Global.getFrameLayout().removeView(this.view);
        // The drawing cache is freed while the field still points at the view, just before the
        // field is cleared.
        this.view.destroyDrawingCache();
        this.view =                                                 null;
        System.gc();    
    }

    /**
     * Forgets the view but leaves it in its layout, so it stays visible and removeZone can no
     * longer reach it.
     */
    public void resetView()
    {
        this.view =                                                 null;
        System.gc();    
    }

    /**
     * Sizes and margins are truncated to int pixels. If the screen is null, the fallback frame
     * layout receives the view. The view is held from then on.
     */
    public void setView(View view)
    {
        // Stored before the layout call, so the field holds the view even if adding it fails.
        this.view =                                                 view;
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
     * The field is the View itself, so the view's own toString is printed, or null when none is
     * held.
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
     * Keys are typed as Enum, so keys from another enum could share this map without clashing with
     * these eight.
     */
    public static class Map extends HashMap<Enum, Object>
    {
        /**
         * Fills all eight keys; the getters need this, because casting a missing key's null to
         * double throws NullPointerException.
         */
        public Map()
        {
            setAbsolute();
            setRelative();
        }

        /**
         * Each getter casts the stored Object to double through Double, so a value of any other
         * type, such as Float, throws ClassCastException.
         */
        public double getAbsoluteHeight()
        {
            return (double)                                         get(ZoneGadget.Map.Key.ABSOLUTE_HEIGHT);
        }

        public double getAbsoluteLeft()
        {
            return (double)                                         get(ZoneGadget.Map.Key.ABSOLUTE_LEFT);
        }

        public double getAbsoluteTop()
        {
            return (double)                                         get(ZoneGadget.Map.Key.ABSOLUTE_TOP);
        }

        public double getAbsoluteWidth()
        {
            return (double)                                         get(ZoneGadget.Map.Key.ABSOLUTE_WIDTH);
        }

        /**
         * Until the ZoneGadget constructor runs, the relative getters return the defaults: the
         * base design size for width and height and 0 for left and top.
         */
        public double getRelativeHeight()
        {
            return (double)                                         get(ZoneGadget.Map.Key.RELATIVE_HEIGHT);
        }

        public double getRelativeLeft()
        {
            return (double)                                         get(ZoneGadget.Map.Key.RELATIVE_LEFT);
        }

        public double getRelativeTop()
        {
            return (double)                                         get(ZoneGadget.Map.Key.RELATIVE_TOP);
        }

        public double getRelativeWidth()
        {
            return (double)                                         get(ZoneGadget.Map.Key.RELATIVE_WIDTH);
        }

        /**
         * Resets the four absolute values to their defaults: -1 width and height, which the
         * constructor reads as full screen, and 0 left and top.
         */
        public ZoneGadget.Map setAbsolute()
        {
            double width =                                          (double) ZoneGadget.Map.Key.ABSOLUTE_WIDTH.getDefault();
            double height =                                         (double) ZoneGadget.Map.Key.ABSOLUTE_HEIGHT.getDefault();
            double left =                                           (double) ZoneGadget.Map.Key.ABSOLUTE_LEFT.getDefault();
            double top =                                            (double) ZoneGadget.Map.Key.ABSOLUTE_TOP.getDefault();

            setAbsolute(                                            width, height, left, top);

            return this;
        }

        /**
         * Copies only the other map's absolute values; its relative ones are not taken.
         */
        public ZoneGadget.Map setAbsolute(ZoneGadget.Map map)
        {
            setAbsolute(                                            map.getAbsoluteWidth(), map.getAbsoluteHeight(), map.getAbsoluteLeft(), map.getAbsoluteTop());

            return this;
        }

        /**
         * Each setter stores a boxed Double under its key and returns this map for chaining.
         */
        public ZoneGadget.Map setAbsolute(double width, double height, double left, double top)
        {
            setAbsoluteWidth(                                       width);
            setAbsoluteHeight(                                      height);
            setAbsoluteLeft(                                        left);
            setAbsoluteTop(                                         top);

            return this;
        }

        public ZoneGadget.Map setAbsoluteHeight()
        {
            setAbsoluteHeight(                                      (double) ZoneGadget.Map.Key.ABSOLUTE_HEIGHT.getDefault());
            
            return this;
        }

        public ZoneGadget.Map setAbsoluteHeight(double absoluteHeight)
        {
            put(                                                    ZoneGadget.Map.Key.ABSOLUTE_HEIGHT, absoluteHeight);

            return this;
        }

        public ZoneGadget.Map setAbsoluteLeft()
        {
            setAbsoluteLeft(                                        (double) ZoneGadget.Map.Key.ABSOLUTE_LEFT.getDefault());
            
            return this;
        }

        public ZoneGadget.Map setAbsoluteLeft(double absoluteLeft)
        {
            put(                                                    ZoneGadget.Map.Key.ABSOLUTE_LEFT, absoluteLeft);

            return this;
        }

        public ZoneGadget.Map setAbsoluteTop()
        {
            setAbsoluteTop(                                         (double) ZoneGadget.Map.Key.ABSOLUTE_TOP.getDefault());
            
            return this;
        }

        public ZoneGadget.Map setAbsoluteTop(double absoluteTop)
        {
            put(                                                    ZoneGadget.Map.Key.ABSOLUTE_TOP, absoluteTop);

            return this;
        }

        public ZoneGadget.Map setAbsoluteWidth()
        {
            setAbsoluteWidth(                                       (double) ZoneGadget.Map.Key.ABSOLUTE_WIDTH.getDefault());
            
            return this;
        }

        public ZoneGadget.Map setAbsoluteWidth(double absoluteWidth)
        {
            put(                                                    ZoneGadget.Map.Key.ABSOLUTE_WIDTH, absoluteWidth);

            return this;
        }

        /**
         * Private to the map but reachable from the enclosing ZoneGadget, whose constructor writes
         * the pixel values through these setters.
         */
        private ZoneGadget.Map setRelative()
        {
            double width =                                          (double) ZoneGadget.Map.Key.RELATIVE_WIDTH.getDefault();
            double height =                                         (double) ZoneGadget.Map.Key.RELATIVE_HEIGHT.getDefault();
            double left =                                           (double) ZoneGadget.Map.Key.RELATIVE_LEFT.getDefault();
            double top =                                            (double) ZoneGadget.Map.Key.RELATIVE_TOP.getDefault();
    
            setRelative(                                            width, height, left, top);
    
            return this;
        }
        
        private ZoneGadget.Map setRelative(ZoneGadget.Map map)
        {
            setRelative(                                            map.getRelativeWidth(), map.getRelativeHeight(), map.getRelativeLeft(), map.getRelativeTop());
    
            return this;
        }
    
        private ZoneGadget.Map setRelative(double width, double height, double left, double top)
        {
            setRelativeWidth(                                       width);
            setRelativeHeight(                                      height);
            setRelativeLeft(                                        left);
            setRelativeTop(                                         top);
    
            return this;
        }

        private ZoneGadget.Map setRelativeHeight()
        {
            setRelativeHeight(                                      (double) ZoneGadget.Map.Key.RELATIVE_HEIGHT.getDefault());
            
            return this;
        }

        private ZoneGadget.Map setRelativeHeight(double relativeHeight)
        {
            put(                                                    ZoneGadget.Map.Key.RELATIVE_HEIGHT, relativeHeight);

            return this;
        }

        private ZoneGadget.Map setRelativeLeft()
        {
            setRelativeLeft(                                        (double) ZoneGadget.Map.Key.RELATIVE_LEFT.getDefault());
            
            return this;
        }

        private ZoneGadget.Map setRelativeLeft(double relativeLeft)
        {
            put(                                                    ZoneGadget.Map.Key.RELATIVE_LEFT, relativeLeft);

            return this;
        }

        private ZoneGadget.Map setRelativeTop()
        {
            setRelativeTop(                                         (double) ZoneGadget.Map.Key.RELATIVE_TOP.getDefault());
            
            return this;
        }

        private ZoneGadget.Map setRelativeTop(double relativeTop)
        {
            put(                                                    ZoneGadget.Map.Key.RELATIVE_TOP, relativeTop);

            return this;
        }

        private ZoneGadget.Map setRelativeWidth()
        {
            setRelativeWidth(                                       (double) ZoneGadget.Map.Key.RELATIVE_WIDTH.getDefault());
            
            return this;
        }

        private ZoneGadget.Map setRelativeWidth(double relativeWidth)
        {
            put(                                                    ZoneGadget.Map.Key.RELATIVE_WIDTH, relativeWidth);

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
         * Each constant carries its default, so the no-argument setters and the constructor's
         * scaling read from one table.
         */
        private enum Key
        {
            ABSOLUTE_WIDTH(                                         -1D),
            ABSOLUTE_HEIGHT(                                        -1D),
            ABSOLUTE_LEFT(                                          0D),
            ABSOLUTE_TOP(                                           0D),

            RELATIVE_WIDTH(                                         (double) (Device.isOrientationLandscape() ? Global.BASE_WIDTH_LAND : Global.BASE_WIDTH_PORT)),
            /**
             * These bases are fixed once, when this enum is first initialized, so rotating the
             * device later does not change them. The negated height test still picks the landscape
             * base in landscape, matching the width test.
             */
            RELATIVE_HEIGHT(                                        (double) (!Device.isOrientationLandscape() ? Global.BASE_HEIGHT_PORT : Global.BASE_HEIGHT_LAND)),
            RELATIVE_LEFT(                                          0D),
            RELATIVE_TOP(                                           0D);

            /**
             * Typed Object so any default fits; every caller in this file casts it back to double.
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
