/*
 * Draws the timeline header: a grid line and an HH:MM label every ten minutes from a base time up
 * to the end of the range, plus an arrow at the current time in now mode. setRange must run before
 * getBaseTime is read; until then draw paints nothing of its own. It rounds the base to a
 * ten-minute mark about half an hour before now or before the range start, and x 0 stands for that
 * base. The static pixelsPerMinute scale is shared with SheduleItemLayout, so programme blocks
 * line up with the labels.
 */
package ru.brivarix.ott.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.text.format.Time;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import java.util.Calendar;

import org.joda.time.DateTime;

import ru.brivarix.ott.AppUtils;
import ru.brivarix.ott.R;

public class TimeTitleLayout extends View {

	/**
	 * Static and shared by all views; the first constructor on a non-default density converts it
	 * to pixels once per process.
	 */
	public static int pixelsPerMinute = 9;
	private static int headerHeight = 30;
	private static int labelOffset = 20;
	private static int labelTextSize = 12;
	private static int arrowWidth = 7;

	private int viewHeight;
	private int gridX;
	private int textBaseline;
	private Paint textPaint;
	private Paint gridPaint;
	private boolean initialized;
	private static int gridColor = Color.rgb(0xB8, 0xB8, 0xB8);
	/**
	 * Guards that conversion so later instances do not scale values that are already in pixels.
	 */
	private static boolean scaleApplied = false;
	private int nowX;
	private boolean nowMode;
	private Time startTime, endTime, baseTime;
	private Time cursorTime = new Time();
	private BitmapDrawable arrowDrawable;

	public TimeTitleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		textPaint = new Paint();
		gridPaint = new Paint();
		gridPaint.setARGB(150, 71, 71, 71);
		gridPaint.setAntiAlias(true);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		if(dm.densityDpi != DisplayMetrics.DENSITY_DEFAULT && !scaleApplied) {
			pixelsPerMinute = AppUtils.dpToPx(dm, pixelsPerMinute);
			headerHeight = AppUtils.dpToPx(dm, headerHeight);
			labelOffset = AppUtils.dpToPx(dm, labelOffset);
			labelTextSize = AppUtils.dpToPx(dm, labelTextSize);
			arrowWidth = AppUtils.dpToPx(dm, arrowWidth);
			scaleApplied = true;
		}

		arrowDrawable = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.time_arrow));

		initialized = false;
	}

	private void updateNowPosition()
	{
		cursorTime.setToNow();
		cursorTime.second = 0;
		// Whole minutes from the base times the scale; e.g. 40 minutes after the base at 9 px/min
		// gives 360.
		nowX = (int)((cursorTime.toMillis(true) - baseTime.toMillis(true)) / (60 * 1000)) * pixelsPerMinute;
	}

	public final Time getBaseTime()
	{
		return baseTime;
	}

	public final void setRange(DateTime start, DateTime end, boolean isNow)
	{
		Calendar calendar = Calendar.getInstance();
		nowMode = isNow;
		calendar.setTimeInMillis(start.getMillis());
		startTime = new Time();
		startTime.set(calendar.getTimeInMillis());

		calendar.setTimeInMillis(end.getMillis());
		endTime = new Time();
		endTime.set(calendar.getTimeInMillis());

		baseTime = new Time();
		if (isNow) baseTime.setToNow();
		else baseTime.set(startTime);
		baseTime.second = 0;
		// The base starts at now or at the range start and moves 30 minutes earlier; normalize
		// then carries a negative minute into the previous hour before rounding.
		baseTime.minute -= 30;

		baseTime.normalize(true);
		int m = baseTime.minute;
		// Rounds to the nearest ten-minute mark, e.g. 47 becomes 50, while 57 becomes 0 of the
		// next hour; the second normalize handles that hour carry.
		if (m <= 5) baseTime.minute = 0;
		else if (m <= 15) baseTime.minute = 10;
		else if (m <= 25) baseTime.minute = 20;
		else if (m <= 35) baseTime.minute = 30;
		else if (m <= 45) baseTime.minute = 40;
		else if (m <= 55) baseTime.minute = 50;
		else {
			baseTime.minute = 0;
			baseTime.hour++;
		}
		baseTime.normalize(true);
		// nowX is recomputed here because it is measured from the new base.
		updateNowPosition();

		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(labelTextSize);
		textPaint.setColor(gridColor);
		textPaint.setAntiAlias(true);
		initialized = true;
	}

	public final boolean isNow() {
		return nowMode;
	}

	public final int getNowX()
	{
		return nowX;
	}

	/**
	 * Only recalculates nowX and does not redraw by itself.
	 */
	public final void refresh() {
		updateNowPosition();
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		if (initialized) {
			if (nowMode) {
				int left = nowX - arrowWidth / 2;
				arrowDrawable.setBounds(left, 0, nowX + arrowWidth / 2, headerHeight);
				arrowDrawable.draw(canvas);
			}
			// cursorTime is reused as the loop cursor; nowX has already been computed from it, so
			// overwriting it is harmless.
			cursorTime.set(baseTime);
			gridX = 0;
			while (cursorTime.before(endTime)) {
				canvas.drawLine(gridX, 0, gridX, viewHeight, gridPaint);
				canvas.drawText(cursorTime.format("%H:%M"), gridX + labelOffset, textBaseline, textPaint);
				cursorTime.minute += 10;
				cursorTime.normalize(true);
				// Each step adds ten minutes of width, e.g. 90 px at 9 px/min.
				gridX += pixelsPerMinute * 10;
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		viewHeight = bottom - top;
		// Shifts the baseline by half the sum of ascent (negative) and descent (positive) so the
		// text is centred vertically in the view.
		textBaseline = (int) (viewHeight / 2 - (textPaint.descent() + textPaint.ascent()) / 2);
	}
}
