/*
 * Shows one image in a screen zone, picking its source from the zone's settings map. Map keeps its
 * entries under the private Key enum, and its constructor resets every key to its default. When
 * ViewImage is built from a Map it chooses the source in order: a non-empty filename wins and is
 * decoded, downsampled, from pathname plus filename; otherwise a supplied bitmap is used;
 * otherwise the drawable resource is decoded. The zone holds the view only through a soft
 * reference.
 */
package com.fenvetec.library.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.fenvetec.library.R;
import com.fenvetec.library.util.Device;
import com.fenvetec.library.util.Global;

import java.lang.ref.SoftReference;

public class ZoneImage extends Zone
{
	public ZoneImage(Map map)
	{
		super(map);
		view = new SoftReference<>(new ViewImage(map));
	}

	public static class Map extends Zone.Map
	{
		private static enum Key
		{
			/**
			 * Enum defaults are computed once, when the enum is first initialised, so RESOURCE
			 * reflects the orientation at that moment and later rotation does not change it.
			 */
			BITMAP(null), FILENAME(""), PATHNAME(Global.getUpdateMethod()), RESOURCE(Device.isOrientationLandscape() ? R.drawable.blue_sky : R.drawable.blue_sky_portrait), SUBSCALE(1);

			private Object DEFAULT = null;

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
		 * Every key is written here, so each getter finds an entry; the bitmap entry starts as
		 * null.
		 */
		public Map()
		{
			/* default values */
			setBitmap();
			setFilename();
			setPathname();
			setResource();
			setSubscale();
		}

		public Bitmap getBitmap()
		{
			return (Bitmap) get(Key.BITMAP);
		}

		public String getFilename()
		{
			return (String) get(Key.FILENAME);
		}

		public String getPathname()
		{
			return (String) get(Key.PATHNAME);
		}

		public Integer getResource()
		{
			return (Integer) get(Key.RESOURCE);
		}

		public Integer getSubscale()
		{
			return (Integer) get(Key.SUBSCALE);
		}

		public Map setBitmap()
		{
			return setBitmap((Bitmap) Key.BITMAP.getDefault());
		}

		public Map setBitmap(Bitmap bitmap)
		{
			put(Key.BITMAP, bitmap);
			return this;
		}

		public Map setFilename()
		{
			return setFilename((String) Key.FILENAME.getDefault());
		}

		public Map setFilename(String filename)
		{
			put(Key.FILENAME, filename);
			return this;
		}

		public Map setPathname()
		{
			return setPathname((String) Key.PATHNAME.getDefault());
		}

		public Map setPathname(String pathname)
		{
			put(Key.PATHNAME, pathname);
			return this;
		}

		public Map setResource()
		{
			return setResource((Integer) Key.RESOURCE.getDefault());
		}

		public Map setResource(Integer resource)
		{
			put(Key.RESOURCE, resource);
			return this;
		}

		public Map setSubscale()
		{
			return setSubscale((Integer) Key.SUBSCALE.getDefault());
		}

		public Map setSubscale(Integer subscale)
		{
			put(Key.SUBSCALE, subscale);
			return this;
		}
	}

	/**
	 * The view has no XML-inflation constructor and is meant to be created in code only.
	 */
	@SuppressLint("ViewConstructor")
	public static class ViewImage extends ImageView
	{
		public ViewImage(Context context)
		{
			super(context);
		}

		public ViewImage(Map map)
		{
			super(Global.getActivity());
			set(map);
		}

		/**
		 * Returns the largest power of two that keeps both decoded dimensions at least the target.
		 * Example: a 4000x3000 source for 1000x750 halves to 2000x1500; 2000>1000 and 1500>750
		 * gives 2, then 1000 is not above 1000, so the result is 2.
		 */
		public static int calculateInSampleSize(BitmapFactory.Options options, int outWidth, int outHeight)
		{
			final int inHeight = options.outHeight;
			final int inWidth = options.outWidth;
			int inSampleSize = 1;
			if (inHeight > outHeight || inWidth > outWidth)
			{
				final int halfHeight = inHeight / 2;
				final int halfWidth = inWidth / 2;
				while ((halfHeight / inSampleSize) > outHeight && (halfWidth / inSampleSize) > outWidth)
					inSampleSize *= 2;
			}
			return inSampleSize;
		}

		public static Bitmap decodeSampledBitmapFromFile(String filepath, int outWidth, int outHeight)
		{
			final BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the dimensions into options and allocates no pixels; if
			// the file cannot be read they are -1, the sample size stays 1 and the second decode
			// returns null.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filepath, options);
			options.inSampleSize = calculateInSampleSize(options, outWidth, outHeight);
			options.inJustDecodeBounds = false;
			return BitmapFactory.decodeFile(filepath, options);
		}

		public void set(Map map)
		{
			setKeepScreenOn(true);
			setScaleType(ScaleType.FIT_XY);
			final Bitmap image;
			if (!map.getFilename().isEmpty())
			{
				// Fractional zone sizes are truncated to whole pixels.
				final int outWidth = (int) map.getRelativeWidth();
				final int outHeight = (int) map.getRelativeHeight();
				final String pathname = map.getPathname() + "/" + map.getFilename();
				image = decodeSampledBitmapFromFile(pathname, outWidth, outHeight);
			}
			else if (map.getBitmap() != null)
				image = map.getBitmap();
			else
				image = BitmapFactory.decodeResource(Global.getContext().getResources(), map.getResource());
			// Decoding returns null for unreadable input, so the result is checked before use.
			if (image != null)
				setImageBitmap(image);
			// Requests a collection after decoding; the runtime may ignore it.
			System.gc();
		}
	}
}
