/*
 * Draws an analog clock face scaled by a per-gadget density factor, with one optional extra
 * element chosen by the map's include value: a centred date line or a logo. Hour and minute angles
 * are refreshed from system time broadcasts, while a self-restarting one-second countdown timer
 * moves the second hand. Both paths set dirty flags that onDraw reads and clears before drawing.
 * Attaching to a window registers the receiver and starts the timer, and detaching cancels and
 * unregisters them. A shared attached flag keeps registration and unregistration to once per
 * attach.
 */
package com.fenvetec.library.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.TextPaint;
import android.text.format.Time;
import android.widget.AnalogClock;

import com.fenvetec.library.R;
import com.fenvetec.library.util.Device;
import com.fenvetec.library.util.Global;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;

public class GadgetClockAnalog2 extends Gadget
{

	/************************************************************* Constructor **************************************************************/

	public GadgetClockAnalog2(GadgetClockAnalog2.Map map)
	{
		super(map);

		// The analog clock view built from the same map becomes this gadget's view.
		this.view = new GadgetClockAnalog2.ViewClockAnalog(map);
	}

	/******************************************************************** ViewClockAnalog ********************************************************************/

	public static class ViewClockAnalog extends AnalogClock
	{

		/**
		 * Include values matched by the switches; any other value, including the map's empty
		 * default, draws only the dial and hands.
		 */
		private final String DATE = "date";
		private final String LOGO = "logo";

		/**
		 * Reused for every time read; replaced on attach and on a time zone change so later reads
		 * use the new zone.
		 */
		private Time mCalendar;

		private String mInclude;

		private Drawable mDial;
		private Drawable mHourHand;
		private Drawable mMinuteHand;
		private Drawable mSecondHand;
		private Drawable mDrawableLogo;

		/**
		 * Set when the size changes or the hands update; onDraw then recomputes the dial and hand
		 * bounds and clears it.
		 */
		private boolean mChanged;

		/**
		 * Guards receiver registration, so repeated attaches do not register twice and a detach
		 * without an attach does not unregister.
		 */
		private boolean mAttached;
		/**
		 * Created on the constructing thread and passed when registering the receiver, so
		 * broadcasts are delivered on that thread's looper.
		 */
		private final Handler mHandler = new Handler();

		/**
		 * Multiplier from drawable pixels to drawn pixels, used for sizes, offsets, shadow and
		 * text size.
		 */
		private float mDensityScale;

		private int mDialWidth;
		private int mDialHeight;
		/**
		 * Half and quarter of the scaled dial size, used to place the date text and the logo.
		 */
		private float mHalfWidth;
		private float mHalfHeight;
		private float mQuarterWidth;
		private float mQuarterHeight;

		/**
		 * Fractional hours from the 0 to 23 hour field, and fractional minutes; see updateHands.
		 */
		private float mHour;
		private float mMinutes;

		private TextPaint mPaint;
		private TextPaint mPaintDate;
		private CharSequence mSource;
		private DynamicLayout mLayoutDate;

		/**
		 * Runs ten seconds with one-second ticks and restarts itself on finish, so it ticks every
		 * second until it is cancelled on detach.
		 */
		private MyCount mCounter = new MyCount(10 * 1000, 1000);
		/**
		 * Second-hand angle in degrees; mSeconds tells onDraw to recompute the second hand's
		 * bounds.
		 */
		private float mSecond = 0;

		private boolean mSeconds = false;

		/*********************************************************** Constructor **********************************************************/

		public ViewClockAnalog(Context context)
		{
			super(context);
		}

		public ViewClockAnalog(GadgetClockAnalog2.Map map)
		{
			// Uses the global activity rather than a passed context; the map supplies the include
			// mode, scale and density.
			super(Global.getActivity());

			this.setKeepScreenOn(true);

			mInclude = map.getInclude();

			// The rk3288 box uses a fixed density instead of the reported one
			if (Device.getDevice().equals("rk3288_box"))
			{
				mDensityScale = map.getScale() * 0.65f;
			}
			else
			{
				// Example: scale 1.0 and density 2.0 give a factor of 2.0, so a 200 pixel dial is
				// drawn 400 pixels wide.
				mDensityScale = map.getScale() * map.getDensity();
			}

			Resources res = Global.getActivity().getResources();

			mDial = res.getDrawable(R.drawable.clock_dial);
			mHourHand = res.getDrawable(R.drawable.clock_hour);
			mMinuteHand = res.getDrawable(R.drawable.clock_minute);
			mSecondHand = res.getDrawable(R.drawable.clock_second);

			mCalendar = new Time();

			// Intrinsic, unscaled dial size; onMeasure compares the measure spec against these,
			// while the half and quarter sizes below include the density factor.
			mDialWidth = mDial.getIntrinsicWidth();
			mDialHeight = mDial.getIntrinsicHeight();

			mHalfWidth = mDialWidth * mDensityScale / 2;
			mHalfHeight = mDialHeight * mDensityScale / 2;

			mQuarterWidth = mHalfWidth / 2;
			mQuarterHeight = mHalfHeight / 2;

			// The switch on mInclude needs a non-null include value.
			switch (mInclude)
			{
				case DATE:

					mPaint = new TextPaint();
					mPaint.setAntiAlias(true);
					mPaint.setFakeBoldText(true);
					mPaint.setLinearText(true);
					// Shadow radius and offset grow with the density factor, so the shadow keeps
					// its proportions.
					mPaint.setShadowLayer(4 * mDensityScale, 2 * mDensityScale, 2 * mDensityScale, Color.DKGRAY);
					mPaint.setStrokeWidth(0);
					mPaint.setSubpixelText(true);
					mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
					mPaint.setTypeface(Typeface.MONOSPACE);

					// Copies the base paint's settings, then sets the date's own colour, alpha 160
					// of 255, size and centred alignment.
					mPaintDate = new TextPaint(mPaint);
					mPaintDate.setColor(Color.BLACK);
					mPaintDate.setAlpha(160);
					mPaintDate.setTextSize(16 * mDensityScale);
					mPaintDate.setTextAlign(Paint.Align.CENTER);

					// Builds the first date layout now so onDraw has one before the first tick.
					initDraw();

					break;

				case LOGO:

					switch (Global.UPDATE_METHOD)
					{
						case Global.UPDATE_METHOD_NONE:
						{
							mDrawableLogo = Global.getContext().getResources().getDrawable(R.drawable.ic_launcher);

							break;
						}
						default:
							// The logo is loaded from a file under the update folder. If the file
							// is missing or unreadable the drawable is null, and no logo is drawn.
							mDrawableLogo = Drawable.createFromPath(new File(Global.getUpdateMethod(), Global.WIDGET_LOGO).getPath());
							break;
					}

					break;
			}
		}

		/************************************************************ Methods *************************************************************/

		private void initDraw()
		{
			// Rebuilds the date string in the default locale's full format, along with its layout;
			// does nothing unless the include mode is the date. Called on attach, on each timer
			// tick, on hand updates and on time zone changes.
			if (StringUtils.equals(mInclude, DATE))
			{
				mSource = DateFormat.getDateInstance(DateFormat.FULL).format(new Date());
				// Layout width is three quarters of the scaled dial width; for example, a 200
				// pixel dial with factor 2 gives 300 pixels, and the centred paint places each
				// line within that width.
				mLayoutDate = new DynamicLayout(mSource, mPaintDate, (int) (mDialWidth * mDensityScale * 0.75f), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
			}
		}

		/************************************************************* Overwrite **************************************************************/

		@Override
		protected void onAttachedToWindow()
		{
			super.onAttachedToWindow();

			if (!mAttached)
			{
				mAttached = true;

				final IntentFilter filter = new IntentFilter();
				filter.addAction(Intent.ACTION_TIME_TICK);
				filter.addAction(Intent.ACTION_TIME_CHANGED);
				filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
				// TIME_TICK arrives once a minute, so the hour and minute hands move per minute
				// while the timer moves the second hand.
				this.getContext().registerReceiver(mIntentReceiver, filter, null, mHandler);
			}

			// A fresh Time uses the current default zone, so a zone change made while detached is
			// picked up.
			mCalendar = new Time();

			initDraw();

			updateHands();

			// Restarted on each attach; onDetachedFromWindow cancels it.
			mCounter.start();
		}

		@Override
		protected void onDetachedFromWindow()
		{
			super.onDetachedFromWindow();

			if (mAttached)
			{
				// Only cancel ends the timer, since onFinish restarts it.
				mCounter.cancel();
				this.getContext().unregisterReceiver(mIntentReceiver);

				mAttached = false;
			}
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
		{
			int widthMode = MeasureSpec.getMode(widthMeasureSpec);
			int widthSize = MeasureSpec.getSize(widthMeasureSpec);

			int heightMode = MeasureSpec.getMode(heightMeasureSpec);
			int heightSize = MeasureSpec.getSize(heightMeasureSpec);

			float widthScale = 1.0f;
			float heightScale = 1.0f;

			// Only shrinks, never enlarges. Example: a 200x200 dial with an at-most width of 100
			// and an unspecified height gives scales 0.5 and 1; the smaller one, 0.5, keeps the
			// aspect and requests 100x100, which resolveSize then fits to each spec.
			if ((widthMode != MeasureSpec.UNSPECIFIED) && (widthSize < mDialWidth))
			{
				widthScale = ((float) widthSize) / mDialWidth;
			}

			if ((heightMode != MeasureSpec.UNSPECIFIED) && (heightSize < mDialHeight))
			{
				heightScale = ((float) heightSize) / mDialHeight;
			}

			float scale = Math.min(widthScale, heightScale);

			setMeasuredDimension(resolveSize((int) (mDialWidth * scale), widthMeasureSpec), resolveSize((int) (mDialHeight * scale), heightMeasureSpec));
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh)
		{
			super.onSizeChanged(w, h, oldw, oldh);
			// Forces onDraw to reset the dial and hand bounds on the next draw.
			mChanged = true;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onDraw(@NonNull Canvas canvas)
		{
			super.onDraw(canvas);

			// Takes and clears the dirty flags up front, so this pass uses them and later updates
			// set them again.
			boolean changed = mChanged;

			if (changed)
			{
				mChanged = false;
			}

			boolean seconds = mSeconds;

			if (seconds)
			{
				mSeconds = false;
			}

			// Placement uses a fixed square of BASE_SQUARE times the density factor rather than
			// the measured size; the dial and hands turn about its centre.
			float availableWidth = Global.BASE_SQUARE * mDensityScale;
			float availableHeight = Global.BASE_SQUARE * mDensityScale;

			float x = availableWidth / 2;
			float y = availableHeight / 2;

			Drawable dial = mDial;

			float w = dial.getIntrinsicWidth() * mDensityScale;
			float h = dial.getIntrinsicHeight() * mDensityScale;

			boolean scaled = false;

			// If the scaled dial is larger than the square, the canvas is scaled down about the
			// centre by the smaller ratio; the matching restore is at the end of onDraw.
			if ((availableWidth < w) || (availableHeight < h))
			{
				scaled = true;
				float scale = Math.min(availableWidth / w, availableHeight / h);
				canvas.save();
				canvas.scale(scale, scale, x, y);
			}

			if (changed)
			{
				// Bounds centre the drawable on (x, y); they are reset only when flagged, and the
				// drawable keeps them between draws.
				dial.setBounds((int) (x - w / 2), (int) (y - h / 2), (int) ((w / 2) + x), (int) ((h / 2) + y));
			}

			dial.draw(canvas);

			switch (mInclude)
			{
				case DATE:

					canvas.save();
					// Moves the date layout's top-left corner right of and above the dial centre
					// by offsets in density units.
					canvas.translate(mHalfWidth + 4 * mDensityScale, mHalfHeight - 24 * mDensityScale);
					mLayoutDate.draw(canvas);
					canvas.restore();

					break;

				case LOGO:

					if (mDrawableLogo != null)
					{
						// The logo box is half the dial size and starts a quarter in plus 4 units,
						// so it sits near the dial centre, shifted slightly right and down.
						// Example: factor 1 and a 400 pixel dial give half 200 and quarter 100, so
						// the bounds run from 104 to 304 on each axis.
						mDrawableLogo.setBounds((int) (mQuarterWidth + 4 * mDensityScale), (int) (mQuarterHeight + 4 * mDensityScale), (int) ((mQuarterWidth + 4 * mDensityScale) + mHalfWidth), (int) ((mQuarterHeight + 4 * mDensityScale) + mHalfHeight));

						mDrawableLogo.draw(canvas);
					}

					break;
			}

			canvas.save();
			// Example: at 10:15:30 mHour is about 10.258, giving about 307.75 degrees; afternoon
			// hours give angles above 360, which draw the same.
			canvas.rotate(mHour / 12.0f * 360.0f, x, y);
			Drawable hourHand = mHourHand;

			if (changed)
			{
				w = hourHand.getIntrinsicWidth() * mDensityScale;
				h = hourHand.getIntrinsicHeight() * mDensityScale;
				hourHand.setBounds((int) (x - w / 2), (int) (y - h / 2), (int) ((w / 2) + x), (int) ((h / 2) + y));
			}
			hourHand.draw(canvas);
			canvas.restore();

			canvas.save();
			// Example: 15.5 minutes gives 93 degrees.
			canvas.rotate(mMinutes / 60.0f * 360.0f, x, y);

			Drawable minuteHand = mMinuteHand;

			if (changed)
			{
				w = minuteHand.getIntrinsicWidth() * mDensityScale;
				h = minuteHand.getIntrinsicHeight() * mDensityScale;
				minuteHand.setBounds((int) (x - w / 2), (int) (y - h / 2), (int) ((w / 2) + x), (int) ((h / 2) + y));
			}

			minuteHand.draw(canvas);
			canvas.restore();

			canvas.save();
			// The second hand's bounds are reset only on ticks flagged by the timer, not on size
			// changes.
			canvas.rotate(mSecond, x, y);
			if (seconds)
			{
				w = mSecondHand.getIntrinsicWidth() * mDensityScale;
				h = mSecondHand.getIntrinsicHeight() * mDensityScale;

				mSecondHand.setBounds((int) (x - w / 2), (int) (y - h / 2), (int) ((w / 2) + x), (int) ((h / 2) + y));
			}

			mSecondHand.draw(canvas);

			canvas.restore();

			if (scaled)
			{
				// Balances the save made when the dial had to be scaled.
				canvas.restore();
			}

		}

		/************************************************************* BroadcastReceiver **************************************************************/

		private final BroadcastReceiver mIntentReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				// On a zone change, the new Time takes the zone from the broadcast's time-zone
				// extra and the date text is rebuilt; every handled action then refreshes the
				// hands and redraws.
				if (intent.getAction().equals(Intent.ACTION_TIMEZONE_CHANGED))
				{
					String tz = intent.getStringExtra("time-zone");
					mCalendar = new Time(TimeZone.getTimeZone(tz).getID());
					initDraw();
				}

				updateHands();

				invalidate();
			}
		};

		/**
		 * Converts the current time to fractional values: 10:15:30 gives mMinutes 15 + 30/60 =
		 * 15.5 and mHour 10 + 15.5/60, about 10.258, so the hour hand moves smoothly between hour
		 * marks.
		 */
		private void updateHands()
		{
			mCalendar.setToNow();

			int hour = mCalendar.hour;
			int minute = mCalendar.minute;
			int second = mCalendar.second;

			mMinutes = minute + second / 60.0f;
			mHour = hour + mMinutes / 60.0f;
			// Flags a bounds reset for the dial and both main hands.
			mChanged = true;

			initDraw();
		}

		/******************************************************************* MyCount *******************************************************************/

		public class MyCount extends CountDownTimer
		{

			/*********************************************************** Constructor **********************************************************/

			public MyCount(long millisInFuture, long countDownInterval)
			{
				super(millisInFuture, countDownInterval);
			}

			/************************************************************* Overwrite *************************************************************/

			@Override
			public void onTick(long millisUntilFinished)
			{
				// Reads the clock on each tick instead of counting ticks, so the hand follows the
				// actual second. Example: 45 seconds gives 270 degrees.
				mCalendar.setToNow();
				int second = mCalendar.second;

				// 6 degrees per second
				mSecond = second * 6;
				mSeconds = true;

				// Rebuilds the date layout every second, so a change of day shows within a tick.
				initDraw();

				invalidate();
			}

			@Override
			public void onFinish()
			{
				// Restart so the timer keeps ticking
				this.start();
			}
		}
	}

	/********************************************************* Map Class *********************************************************/

	public static class Map extends Gadget.Map
	{

		/********************************************************* Constructor **********************************************************/

		public Map()
		{
			// Every new map starts with the default include value.
			setInclude();
		}

		/************************************************************* Methods **************************************************************/

		private enum Key
		{
			/**
			 * The empty default matches neither the date case nor the logo case, so only the dial
			 * and hands are drawn.
			 */
			INCLUDE("");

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
		 * Reads the value stored under the include key and casts it to String.
		 */
		public String getInclude()
		{
			return (String) get(Key.INCLUDE);
		}

		public GadgetClockAnalog2.Map setInclude()
		{
			setInclude((String) Key.INCLUDE.getDefault());
			return this;
		}

		/**
		 * The view acts only on "date" and "logo".
		 */
		public GadgetClockAnalog2.Map setInclude(String include)
		{
			put(Key.INCLUDE, include);
			return this;
		}
	}
}
