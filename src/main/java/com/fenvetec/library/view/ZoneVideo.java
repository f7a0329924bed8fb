/*
 * Builds a video zone. A ZoneVideo.Map holds a display time in seconds, a file name and path, a
 * looping flag and a packaged raw resource, all starting at their Key defaults. ViewVideo.set
 * picks a file URI or the packaged resource, writes the clip's own length back into the map's
 * duration, and registers player listeners that start playback once prepared. The constructor
 * keeps that view softly in the zone's view field.
 */
package com.fenvetec.library.view;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.VideoView;

import com.fenvetec.library.R;
import com.fenvetec.library.util.Alert;
import com.fenvetec.library.util.Global;

import java.io.IOException;
import java.lang.ref.SoftReference;

public class ZoneVideo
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
      setDuration();
      setFilename();
      setLooping();
      setPathname();
      setResource();
    }

    private enum Key
    {
      DURATION(0),
      FILENAME(""),
      LOOPING(false),
      /**
       * Enum constants are created once, when Key is first used, so this default keeps what
       * Global.getUpdateMethod() returned at that time.
       */
      PATHNAME(Global.getUpdateMethod()),
      /**
       * This raw resource id is played whenever the file name is empty.
       */
      RESOURCE(R.raw.displayitx_demo_sd_low);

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

    public Integer getDuration()
    {
      return (Integer)get(Key.DURATION);
    }

    public String getFilename()
    {
      return (String)get(Key.FILENAME);
    }

    public String getPathname()
    {
      return (String)get(Key.PATHNAME);
    }

    public Integer getResource()
    {
      return (Integer)get(Key.RESOURCE);
    }

    public Boolean isLooping()
    {
      return (Boolean)get(Key.LOOPING);
    }

    public Map setDuration(Integer duration)
    {
      put(Key.DURATION, duration);
      return this;
    }

    public Map setDuration()
    {
      setDuration((Integer)Key.DURATION.getDefault());
      return this;
    }

    public Map setFilename(String source)
    {
      put(Key.FILENAME, source);
      return this;
    }

    public Map setFilename()
    {
      setFilename((String)Key.FILENAME.getDefault());
      return this;
    }

    public Map setLooping()
    {
      setLooping((Boolean)Key.LOOPING.getDefault());
      return this;
    }

    public Map setLooping(Boolean data)
    {
      put(Key.LOOPING, data);
      return this;
    }

    public Map setPathname(String pathname)
    {
      put(Key.PATHNAME, pathname);
      return this;
    }

    public Map setPathname()
    {
      setPathname((String)Key.PATHNAME.getDefault());
      return this;
    }

    public Map setResource()
    {
      setResource((Integer)Key.RESOURCE.getDefault());
      return this;
    }

    public Map setResource(Integer resource)
    {
      put(Key.RESOURCE, resource);
      return this;
    }
  }
  
  public ZoneVideo(Map map)
  {
    super(map);
    view = new SoftReference<View>(new ViewVideo(map));
  }

  public static class ViewVideo
  extends
  VideoView
  {
    public ViewVideo(Context context)
    {
      super(context);
    }

    public ViewVideo(final Map map)
    {
      // Creates the VideoView on Global.getActivity() and applies the map at once.
      super(Global.getActivity());
      set(map);
    }

    public void set(final Map map)
    {
      setKeepScreenOn(true);
      Uri uri;
      // A non-empty file name wins, so pathname P and filename F give the URI P/F; otherwise the
      // URI names the raw resource id inside this app's package.
      if (!map.getFilename().isEmpty())
      {
        uri = Uri.parse(map.getPathname() + "/" + map.getFilename());
      }
      else
      {
        uri = Uri.parse("android.resource://" + Global.getContext().getPackageName() + "/" + map.getResource());
      }

      setVideoURI(uri);
      // The players read a video item's display time from the map, in seconds, so the video's own
      // length goes there, rounded up to a whole second.
      MediaMetadataRetriever retriever = new MediaMetadataRetriever();
      try
      {
        retriever.setDataSource(Global.getContext(), uri);
        String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        if (duration != null)
        {
          // Milliseconds become seconds, rounded up: 12000 gives 12999 / 1000 = 12, while 12001
          // gives 13000 / 1000 = 13. A value read here replaces any duration the caller set.
          map.setDuration((int) ((Long.parseLong(duration) + 999) / 1000));
        }
      }
      catch (RuntimeException e)
      {
        // Failures from setDataSource or parseLong are unchecked, so they are logged and setup
        // goes on with the old duration.
        Alert.debug(e);
      }
      finally
      {
        try
        {
          // In the finally block the retriever is released after a failure as well; release()
          // declares IOException, which is caught so set() throws no checked exception.
          retriever.release();
        }
        catch (IOException e)
        {
          Alert.debug(e);
        }
      }
      setOnPreparedListener
      (
        new MediaPlayer.OnPreparedListener()
        {
          public void onPrepared(MediaPlayer mediaPlayer)
          {
            Alert.debug("ZoneVideo.ViewVideo.OnPreparedListener.onPrepared");
            // The looping flag is read from the map when the player is ready rather than when
            // set() runs, and playback starts at full volume on both channels.
            mediaPlayer.setLooping(map.isLooping());
            mediaPlayer.setVolume(1.0f, 1.0f);
            mediaPlayer.start();
          }
        }
      );
      setOnCompletionListener
      (
        new MediaPlayer.OnCompletionListener()
        {
          public void onCompletion(MediaPlayer mediaPlayer)
          {
            Alert.debug("ZoneVideo.ViewVideo.OnCompletionListener.onCompletion");
            // With looping on, MediaPlayer does not report completion, so this runs only for a
            // single pass. The VideoView stops and releases its own player, so it knows the player
            // is gone.
            stopPlayback();
          }
        }
      );
      setOnErrorListener
      (
        new MediaPlayer.OnErrorListener()
        {
          public boolean onError(MediaPlayer mediaPlayer, int what, int extra)
          {
            Alert.debug("ZoneVideo.ViewVideo.OnErrorListener.onError");
            // Returning false reports the error as unhandled, so VideoView's own error handling
            // still runs.
            return false;
          }
        }
      );
    }
  }
}
