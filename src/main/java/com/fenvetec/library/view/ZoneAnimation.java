/*
 * Shows a looping sequence of image files as one zone. The ZoneAnimation constructor first lets
 * Zone convert the map's position to pixels, then builds a ViewAnimation from the map's element
 * list and holds it through a SoftReference. ViewAnimation loads each element's file from the
 * downloads directory and turns the element's duration from seconds to milliseconds. It adds each
 * loaded file as a frame of an AnimationDrawable and starts that drawable at once. The map extends
 * Zone.Map with one more key holding the element list, so the same map carries both the position
 * and the frames.
 */
package com.fenvetec.library.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.fenvetec.library.util.Device;
import com.fenvetec.library.util.Global;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Iterator;

public class ZoneAnimation extends Zone
{
    public ZoneAnimation(Map map)
    {
        super(map);
        // A soft reference may be cleared under memory pressure before anything else holds the
        // view; addZone then adds nothing.
        view =                                                      new SoftReference<>(new ViewAnimation(map));
    }

    public static class ViewAnimation extends ImageView
    {
        private AnimationDrawable drawableAnimation;
        
        /**
         * Builds a plain ImageView with no animation and no frames.
         */
        public ViewAnimation(Context context)
        {
            super(context);
        }

        /**
         * Takes Global's activity as its context instead of receiving one.
         */
        public ViewAnimation(Map map)
        {
            super(Global.getActivity());
            this.drawableAnimation =                                new AnimationDrawable();

            // Not one-shot, so after the last frame the animation starts over at the first.
            this.drawableAnimation.setOneShot(                      false);

            // An empty list is filled with four default elements, image_1.jpg to image_4.jpg at 2,
            // 4, 6 and 8 seconds, and these stay in the caller's map.
            if(map.getArray().isEmpty())
            {
                map.addElement();
            }
            
            Iterator<Map.Element> iterator =                        map.getArray().iterator();

            while(iterator.hasNext())
            {
                Map.Element element =                               iterator.next();
                // Each file is read from the downloads directory by its bare filename. A file that
                // is missing or unreadable gives no frame.
                Drawable drawableElement =                          Drawable.createFromPath(Global.DIRECTORY_DOWNLOADS + "/" + element.getFilename());
                if(drawableElement == null)                         continue;
                // Seconds become milliseconds, so 2 becomes 2000; a value above 2147483 overflows
                // int.
                int duration =                                      element.getDuration() * 1000;

                // The first device name shortens each frame by 0.2%, so 2000 ms becomes 1996; the
                // second multiplies by 1.0, which leaves the time as it is. Any other device keeps
                // the plain value.
                switch(Device.getDevice())
                {
                    case "berlin_bg2_nand":
                            duration =                              (int) (duration * 0.998);
                    break;

                    case "SD-A245":
                            duration =                              (int) (duration * 1.0);
                    break;
                }
    
                this.drawableAnimation.addFrame(                    drawableElement, duration);
            }
    
            // If every file was skipped, the drawable has no frames to show.
            setImageDrawable(                                       this.drawableAnimation);
            setKeepScreenOn(                                        true);
            setScaleType(                                           ImageView.ScaleType.CENTER_CROP);
            // The animation starts as soon as the view is built, before it is added to any layout.
            this.drawableAnimation.start();
        }
    }

    public static class Map extends Zone.Map
    {
        public Map()
        {
            super();
            setArray();
        }

        /**
         * Appends the four default elements each time it is called, so a second call gives eight
         * entries.
         */
        public Map addElement()
        {
            addElement(                                             "image_1.jpg", 2);
            addElement(                                             "image_2.jpg", 4);
            addElement(                                             "image_3.jpg", 6);
            addElement(                                             "image_4.jpg", 8);

            return this;
        }

        /**
         * The delay argument is stored as the element's duration, which ViewAnimation reads as
         * seconds.
         */
        public Map addElement(String filename, int delay)
        {
            addElement(                                             new Element(filename, delay));

            return this;
        }

        public Map addElement(Element element)
        {
            this.getArray().add(                                    element);

            return this;
        }

        /**
         * Returns the live list. Elements added after a ViewAnimation is built do not reach it,
         * since its frames were copied into the drawable.
         */
        public Array getArray()
        {
            return (Array)                                          get(Map.Key.ARRAY);
        }

        public Map setArray(Array array)
        {
            put(                                                    Map.Key.ARRAY, array);

            return this;
        }

        /**
         * An Array of its own, so one zone's frames never land in another's.
         */
        public Map setArray()
        {
            setArray(                                               new Array());

            return this;
        }

        /**
         * A non-static inner class, so each element is created through a Map instance, as
         * addElement does.
         */
        private class Element
        {
            private int duration;
            private String filename;

            private Element(String filename, int delay)
            {
                this.duration =                                     delay;
                this.filename =                                     filename;
            }

            private int getDuration()
            {
                return  this.duration;
            }

            private String getFilename()
            {
                return  this.filename;
            }

            @Override
            public String toString()
            {
                return                                              new StringBuilder().
                                                                    append(this.filename).
                                                                    append(", ").
                                                                    append(this.duration).
                                                                    toString();
            }
        }

        /**
         * Prints as [{image_1.jpg, 2}, {image_2.jpg, 4}], with a comma only between entries.
         */
        private static class Array extends ArrayList<Element>
        {
            @Override
            public String toString()
            {
                String string =                                     "[";

                for(int index = 0; index < size(); index++)
                {
                    string +=                                       "{" + get(index) + "}";

                    if(index < size() - 1) string +=                ", ";
                }

                string +=                                           "]";

                return string;
            }
        }

        private enum Key
        {
            ARRAY(                                                  new Array());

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
