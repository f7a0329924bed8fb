/*
 * Builds a text zone. A ZoneText.Map holds the text, size, colours, font and style, and each
 * starts at its Key default. The ZoneText constructor turns the map into a ViewText and keeps it
 * softly in the zone's view field. ViewText.set copies every entry onto the TextView. When the
 * text is empty, it instead waits for the first layout pass and shows the view's own size and
 * position.
 */
package com.fenvetec.library.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.fenvetec.library.util.Global;

import java.lang.ref.SoftReference;

public class ZoneText
extends
Zone
{
  public static class Map
  extends
  Zone
  .Map
  {
    /**
     * Every key starts at its default, so each getter has a value before any setter runs; a
     * no-argument setter called later resets just that key.
     */
    public Map()
    {
      setText();
      setTextSize();
      setTextColor();
      setBackColor();
      setTextFont();
      setTextStyle();
    }

    /**
     * Each key carries its own default; the enum is private, so only code inside ZoneText can name
     * these keys.
     */
    private enum Key
    {
      TEXT(""),
      /**
       * Applied by set() through TextView.setTextSize(float), which reads 24 as scaled pixels.
       */
      TEXT_SIZE(24),
      TEXT_COLOR(Color.BLACK),
      BACK_COLOR(Color.WHITE),
      TEXT_FONT(Typeface.DEFAULT),
      TEXT_STYLE(Typeface.NORMAL);

      private Object DEFAULT;

      private Key(Object DEFAULT)
      {
        this.DEFAULT = DEFAULT;
      }

      private Object getDefault()
      {
        return DEFAULT;
      }
    }

    /**
     * Each getter casts whatever the map holds for its key to the type that the matching setter
     * stores.
     */
    public Integer getBackColor()
    {
      return (Integer)get(Key.BACK_COLOR);
    }

    public String getText()
    {
      return (String)get(Key.TEXT);
    }

    public Integer getTextColor()
    {
      return (Integer)get(Key.TEXT_COLOR);
    }

    public Typeface getTextFont()
    {
      return (Typeface)get(Key.TEXT_FONT);
    }

    public Integer getTextSize()
    {
      return (Integer)get(Key.TEXT_SIZE);
    }

    public Integer getTextStyle()
    {
      return (Integer)get(Key.TEXT_STYLE);
    }

    public Map setBackColor()
    {
      setBackColor((Integer)Key.BACK_COLOR.getDefault());
      return this;
    }

    public Map setBackColor(Integer backColor)
    {
      put(Key.BACK_COLOR, backColor);
      return this;
    }

    public Map setText()
    {
      setText((String)Key.TEXT.getDefault());
      return this;
    }

    public Map setText(String text)
    {
      put(Key.TEXT, text);
      return this;
    }

    public Map setTextColor()
    {
      setTextColor((Integer)Key.TEXT_COLOR.getDefault());
      return this;
    }

    public Map setTextColor(Integer textColor)
    {
      put(Key.TEXT_COLOR, textColor);
      return this;
    }

    public Map setTextFont()
    {
      setTextFont((Typeface)Key.TEXT_FONT.getDefault());
      return this;
    }

    public Map setTextFont(Typeface textFont)
    {
      put(Key.TEXT_FONT, textFont);
      return this;
    }

    public Map setTextSize()
    {
      setTextSize((Integer)Key.TEXT_SIZE.getDefault());
      return this;
    }

    public Map setTextSize(Integer textSize)
    {
      put(Key.TEXT_SIZE, textSize);
      return this;
    }

    public Map setTextStyle()
    {
      setTextStyle((Integer)Key.TEXT_STYLE.getDefault());
      return this;
    }

    public Map setTextStyle(Integer textStyle)
    {
      put(Key.TEXT_STYLE, textStyle);
      return this;
    }
  }
  
  /**
   * The view is built at once from the map, then wrapped in a SoftReference in the inherited view
   * field.
   */
  public ZoneText(Map map)
  {
    super(map);
    view = new SoftReference<View>(new ViewText(map));
  }

  public static class ViewText
  extends
  TextView
  {
    public ViewText(Context context)
    {
      super(context);
    }

    public ViewText(Map map)
    {
      super(Global.getActivity());
      set(map);
    }

    public void set(final Map map)
    {
      // The map's Integer values are unboxed for these TextView calls, so none of them may be
      // null.
      setBackgroundColor(map.getBackColor());
      setGravity(Gravity.START);
      setKeepScreenOn(true);
      // Padding is in pixels: 24 on the left and right, 20 on the top and bottom.
      setPadding(24, 20, 24, 20);
      // Calls the private setText(String) below, so an empty text asks for the geometry report.
      setText(map.getText());
      setTextColor(map.getTextColor());
      setTextSize(map.getTextSize());
      setTypeface(map.getTextFont(), map.getTextStyle());
    }
    
    // Shows the zone's layout geometry once the view has been laid out, unless a text was set
    // in the meantime.
    private void setText()
    {
      // Keeps the text showing now, so the report can tell whether anything replaced it before
      // layout ended.
      final String shown = getText().toString();
      if (getViewTreeObserver().isAlive())
      {
        getViewTreeObserver().addOnGlobalLayoutListener
        (
          new ViewTreeObserver.OnGlobalLayoutListener()
          {
            public void onGlobalLayout()
            {
              // Read after layout, so width, height and edges hold the laid-out values.
              String text = "Zone Settings\n=============";
              text = text + "\nWidth: " + ViewText.this.getWidth();
              text = text + "\nHeight: " + ViewText.this.getHeight();
              text = text + "\nAbsolute X: " + ViewText.this.getX();
              text = text + "\nAbsolute Y: " + ViewText.this.getY();
              text = text + "\nTop: " + ViewText.this.getTop();
              text = text + "\nBottom: " + ViewText.this.getBottom();
              text = text + "\nLeft: " + ViewText.this.getLeft();
              text = text + "\nRight: " + ViewText.this.getRight();
              text = text + "\nRelative X: " + ViewText.this.getTranslationX();
              text = text + "\nRelative Y: " + ViewText.this.getTranslationY();
              // Writes only if the text still matches what was shown at registration; the report
              // is never empty, so it reaches super.setText and does not register again.
              if (shown.equals(getText().toString())) setText(text);
              // The listener removes itself after one pass so the report is written once; below
              // API 16 the older method name is used.
              if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
              {
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
              }
              else
              {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
              }
            }
          }
        );
      }
    }
    
    /**
     * Empty text goes to the layout report and any other text goes to TextView; a null text throws
     * at isEmpty().
     */
    private void setText(String text)
    {
      if (text.isEmpty())
      {
        setText();
      }
      else
      {
        super.setText(text);
      }
    }
  }
}
