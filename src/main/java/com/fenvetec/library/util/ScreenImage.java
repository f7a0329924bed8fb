/*
 * Captures the given view as a bitmap and stamps the time, the IP and MAC addresses, a version
 * string and the visible play item across its center. It then writes the result as a JPEG under
 * DIRECTORY_DOWNLOADS. takeScreenImage either runs one capture through AsyncTaskScreenImage or
 * repeats it every minute on its own executor. Both routes run saveScreenImage on the UI thread.
 * The view must be a Screen whose first child is a ZonePlaylist3.ViewPlaylist.
 */
package com.fenvetec.library.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.view.View;

import com.fenvetec.library.net.Network;
import com.fenvetec.library.view.Screen;
import com.fenvetec.library.view.ZonePlaylist3;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.GregorianCalendar;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ScreenImage {

    /**
     * Saves a screenshot of the given view from a background task. The capture touches the view
     * hierarchy, so it runs on the UI thread while the task waits for it. Only params[0] is used.
     */
    public static class AsyncTaskScreenImage extends AsyncTask<View, String, Boolean> {

    	@Override
    	protected Boolean doInBackground(final View... params) {
    		Alert.debug("ScreenImage.AsyncTaskScreenImage.doInBackground\nView: " + params[0]);
    		FutureTask<Boolean> capture = new FutureTask<Boolean>(new Callable<Boolean>() {
    			@Override
    			public Boolean call() {
    				return saveScreenImage(params[0]);
    			}
    		});
    		Global.getActivity().runOnUiThread(capture);
    		boolean save = false;
    		try {
    			// get() blocks this background thread until the UI thread has run the capture. An
    			// exception inside the capture, or an interruption, is logged and reported as
    			// false.
    			save = capture.get();
    		} catch (InterruptedException | ExecutionException e) {
    			Alert.debug(e);
    		}
    		return save;
    	}
    	
    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
    	}

    	@Override
    	protected void onPostExecute(Boolean result) {
    		Alert.debug("ScreenImage.AsyncTaskScreenImage.onPostExecute\nSave: " + result);
    	}

    	@Override
    	protected void onProgressUpdate(String... values) {
    		super.onProgressUpdate(values);
    	}

    }

    public static void takeScreenImage(final View view) {
    	takeScreenImage(view, false);
    }

    public static void takeScreenImage(final View view, boolean scheduleAtFixedRate) {
    	
		Alert.debug("ScreenImage.takeScreenImage\nView: " + view);

		// Each scheduled call creates its own eight-thread executor; the first capture comes after
		// one minute, then one every minute.
		if (scheduleAtFixedRate) {

			new ScheduledThreadPoolExecutor(8).scheduleAtFixedRate(new Runnable() {
				
				@Override
				public void run() {

					Alert.debug("ScreenImage.takeScreenImage.ScheduledThreadPoolExecutor.scheduleAtFixedRate\nView: " + view);
					
					// The capture touches the view hierarchy, so it has to run on the UI thread
					Global.getActivity().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
				        	boolean save = saveScreenImage(view);
				    		Alert.debug("ScreenImage.takeScreenImage.ScheduledThreadPoolExecutor.scheduleAtFixedRate\nSave: " + save);
						}
					});

				}
			}, 1, 1, TimeUnit.MINUTES);

		}
		else {

	        // One-off capture through AsyncTaskScreenImage.
	        new AsyncTaskScreenImage().execute(view);

		}
    	
    }
	
    /**
     * Must run on the UI thread. Returns true only when the JPEG was written; if the file can't be
     * opened, it returns false.
     */
    public static boolean saveScreenImage(View view) {
    	
		Alert.debug("ScreenImage.captureScreenImage");

		Alert.debug("ScreenImage.captureScreenImage\nView: " + view);
    	
    	// The view is measured to exactly the screen's pixel size.
    	view.measure(View.MeasureSpec.makeMeasureSpec(Device.getPixelWidth(), View.MeasureSpec.EXACTLY),
    			View.MeasureSpec.makeMeasureSpec(Device.getPixelHeight(), View.MeasureSpec.EXACTLY));
		Alert.debug("ScreenImage.captureScreenImage\nView.measure(" + Device.getPixelWidth() + ", " + Device.getPixelHeight() + ")");
    	
    	// Lays the view out from the origin at its measured size, so the drawing cache gets those
    	// dimensions.
    	view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		Alert.debug("ScreenImage.captureScreenImage\nView.layout(0, 0, " + view.getMeasuredWidth() + ", " + view.getMeasuredHeight() + ")");
    	
        // Toggling and destroying the cache before building it forces a fresh bitmap instead of
        // reusing an earlier one.
        view.setDrawingCacheEnabled(false);
		Alert.debug("ScreenImage.captureScreenImage\nView.setDrawingCacheEnabled(false)");
        
        view.setDrawingCacheEnabled(true);
		Alert.debug("ScreenImage.captureScreenImage\nView.setDrawingCacheEnabled(true)");
        
        view.destroyDrawingCache();
		Alert.debug("ScreenImage.captureScreenImage\nView.destroyDrawingCache()");
        
        view.buildDrawingCache();
		Alert.debug("ScreenImage.captureScreenImage\nView.buildDrawingCache()");
    	
        Bitmap bitmap = view.getDrawingCache();
		Alert.debug("ScreenImage.captureScreenImage\nBitmap: " + bitmap);

        
		Alert.debug("ScreenImage.modifyScreenImage");
        
        // Precondition: the view is a Screen whose child 0 is a ViewPlaylist; anything else throws
        // ClassCastException before any file is written.
        ZonePlaylist3.ViewPlaylist viewPlaylist = (ZonePlaylist3.ViewPlaylist) ((Screen)view).getChildAt(0);
		Alert.debug("ScreenImage.modifyScreenImage + ViewPlaylist.visiblePlayitem(): " + viewPlaylist.visiblePlayitem());

        // The canvas wraps the cache bitmap itself, so the text lands in the same bitmap that is
        // saved.
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(bitmap, 0, 0, null);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.RED);
        paint.setFakeBoldText(true);
        paint.setLinearText(true);
        paint.setSubpixelText(true);
        paint.setTextAlign(Paint.Align.CENTER);
        
        // The device name checked here gets a fixed 0.75 scale, and all others scale by screen
        // density. Example: landscape at density 2.0 gives 96 × 2.0 = 192 px; the matched device
        // in portrait gives 72 × 0.75 = 54 px.
        if (Device.getDevice().equals("rk3288_box")) {
	        paint.setTextSize((Device.isOrientationLandscape() ? 96.0f : 72.0f) * 0.75f);
        }
        else {
	        paint.setTextSize((Device.isOrientationLandscape() ? 96.0f : 72.0f) * Device.getDensity());
        }

        String[] text = new String[] {
        		new GregorianCalendar().getTime().toString(),
        		Network.getAddressIp(),
        		Network.getAddressMac(),
        		"Version 1.9.1",
        		viewPlaylist.visiblePlayitem()
        };
        
        Rect[] bounds = new Rect[text.length];
        // Measures each line with the final paint so the block height is known before drawing.
        for (int i = 0; i < text.length; i++) {
        	bounds[i] = new Rect();
        	paint.getTextBounds(text[i], 0, text[i].length(), bounds[i]);
        }
        
        int height = 0;
        for (int i = 0; i < text.length; i++) {
    		height += bounds[i].height();
        }
        
    	// With CENTER alignment, x is each line's midpoint. The block starts at the vertical
    	// center minus half the summed heights. Example: a 1080-pixel-tall bitmap with five
    	// 40-pixel lines gives height 200 and a first y of 440. Each line then advances 1.5 times
    	// its own height, 60 pixels here, to 500, 560 and so on.
    	float x = bitmap.getWidth() / 2.0f;
    	float y = (bitmap.getHeight() - height) / 2.0f;

        for (int i = 0; i < text.length; i++) {
            // y is the text baseline, so each line's glyphs sit mostly above y.
            canvas.drawText(text[i], x, y, paint);
        	y += bounds[i].height() * 1.5f;
        }

		Alert.debug("ScreenImage.saveScreenImage");

		FileOutputStream fileOutputStream = null;
		// Fixed path, so each capture overwrites the previous file.
		File file = new File(Global.DIRECTORY_DOWNLOADS + "/" + "Lumora", "ScreenImage.jpg");
		// Nothing else makes this folder, so the first capture on a device creates it.
		file.getParentFile().mkdirs();
		Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
		boolean compress = false;
        try {
            fileOutputStream = new FileOutputStream(file);
            // Quality 100 is the highest JPEG setting; compress returns false if encoding fails.
            compress = bitmap.compress(compressFormat, 100, fileOutputStream);
        } catch (FileNotFoundException e) {
    		Alert.debug(e);
        } finally {
            // Flush and close run even after a failed compress; an error there is logged and
            // leaves the result unchanged.
            if (fileOutputStream != null) {
                try {
                	fileOutputStream.flush();
    	            fileOutputStream.close();
                } catch (IOException e) {
            		Alert.debug(e);
                }
            }
         }
        
		Alert.debug("ScreenImage.saveScreenImage\nCompress: " + compress);

		return compress;
        
    }
    
}
