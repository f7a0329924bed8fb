/*
 * Builds a web zone. A ZoneWeb.Map says whether the source is inline HTML or an address and
 * whether JavaScript runs, and ViewWeb.set loads it into a WebView. removeZone detaches that view
 * from the screen or frame layout, wipes its page and caches, destroys it and drops the reference,
 * so later calls find nothing to remove.
 */
package com.fenvetec.library.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenvetec.library.util.Alert;
import com.fenvetec.library.util.Global;

import java.lang.ref.SoftReference;

public class ZoneWeb
extends
Zone
{
  public static class Map
  extends
  Zone
  .Map
  {
    public Map()
    {
      setData();
      setJavaScript();
      setSource();
    }

    private enum Key
    {
      /**
       * False makes set() treat SOURCE as an address to load; true makes it treat SOURCE as HTML
       * markup.
       */
      DATA(false),
      JAVASCRIPT(true),
      SOURCE("http://vendor.example/");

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

    public Boolean getData()
    {
      return (Boolean)get(Key.DATA);
    }

    public Boolean getJavaScript()
    {
      return (Boolean)get(Key.JAVASCRIPT);
    }

    public String getSource()
    {
      return (String)get(Key.SOURCE);
    }

    public Map setData(Boolean data)
    {
      put(Key.DATA, data);
      return this;
    }

    public Map setData()
    {
      setData((Boolean)Key.DATA.getDefault());
      return this;
    }

    public Map setJavaScript(Boolean javascript)
    {
      put(Key.JAVASCRIPT, javascript);
      return this;
    }

    public Map setJavaScript()
    {
      setJavaScript((Boolean)Key.JAVASCRIPT.getDefault());
      return this;
    }

    public Map setSource(String source)
    {
      put(Key.SOURCE, source);
      return this;
    }

    public Map setSource()
    {
      setSource((String)Key.SOURCE.getDefault());
      return this;
    }
  }
  
  public ZoneWeb(Map map)
  {
    super(map);
    // Held softly, as the other zones hold theirs, so it lasts until the zone is added.
    view = new SoftReference<View>(new ViewWeb(map));
  }

  public static class ViewWeb
  extends
  WebView
  {

    /**
     * Held strongly until set() installs them, so the page keeps its clients.
     */
    private WebChromeClient webChromeClient = new WebChromeClient();

    /**
     * Once a WebViewClient is installed, links the page follows load inside this view.
     */
    private WebViewClient webViewClient = new WebViewClient();

    public ViewWeb(Context context)
    {
      super(context);
      Alert.debug("ZoneWeb.ViewWeb(Content)");
    }

    public ViewWeb(Map map)
    {
      // Unlike the text and video views, this one is built on Global.getContext() and is
      // configured at once.
      super(Global.getContext());
      Alert.debug("ZoneWeb.ViewWeb(Map)");
      set(map);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void set(Map map)
    {
      // A scale of 0 leaves the initial zoom to WebView's default.
      setInitialScale(0);
      setKeepScreenOn(true);
      setWebChromeClient(webChromeClient);
      setWebViewClient(webViewClient);
      WebSettings webSettings = getSettings();
      webSettings.setJavaScriptEnabled(map.getJavaScript());
      if (map.getData())
      {
        loadData(map.getSource(), "text/html", "UTF-8");
      }
      else 
      {
        String url = map.getSource();
        if (!url.regionMatches(true, 0, "http://", 0, 7) && !url.regionMatches(true, 0, "https://", 0, 8)) 
        {
          url = "http://" + url;
        }
        loadUrl(url);
      } 
    }
  }
  
  @Override
  public void removeZone()
  {
    // Both checks are needed: an earlier call may have nulled the reference, or its view may have
    // been collected.
    if ((view != null) && (view.get() != null))
    {
      view.get().setVisibility(View.GONE);
      // The view is detached from its layout before it is cleared and destroyed, since destroy()
      // is called only on a detached WebView.
      if (Global.getScreen() != null)
      {
        Global.getScreen().removeView(view.get());
      }
      else
      {
        Global.getFrameLayout().removeView(view.get());
      }
      ((ViewWeb)view.get()).removeAllViews();
      ((ViewWeb)view.get()).clearFormData();
      ((ViewWeb)view.get()).clearHistory();
      ((ViewWeb)view.get()).clearMatches();
      ((ViewWeb)view.get()).loadUrl("about:blank");
      ((ViewWeb)view.get()).clearCache(true);
      view.get().destroyDrawingCache();
      ((ViewWeb)view.get()).destroy();
      view.clear();
      // Once view is null, a second removeZone call skips all of this.
      view = null;
      // This only asks the VM to collect; collection may not happen at once.
      System.gc();
    }
  }
}
