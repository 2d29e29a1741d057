/*
 * An item container that paints its own background: fully dark when selected, or split into a dark
 * part left of a divider and a light part right of it. SheduleItemLayout sets dividerX and
 * dividerGap before each draw, and a dividerX of zero or less turns the split off.
 */
package ru.brivarix.ott.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import ru.brivarix.ott.R;

public class TVLinearLayout extends LinearLayout
{
	private Paint fillPaint;
	private Rect clipRect;
	/**
	 * The absolute x of the now line; dividerGap holds the item's left, so their difference is the
	 * split point inside the item.
	 */
	int dividerX;
	int dividerGap;
	private int darkColor;
	private int lightColor;

	public TVLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		fillPaint = new Paint();
		fillPaint.setStyle(Paint.Style.FILL);
		clipRect = new Rect();
		Resources res = getResources();
		// Colours load only outside the layout editor; in edit mode both stay 0.
		if(!isInEditMode()) {
			darkColor = res.getColor(R.color.timeline_tablet_item_yellow_dark);
			lightColor = res.getColor(R.color.timeline_tablet_item_yellow_light);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (isSelected()) {
			fillPaint.setColor(darkColor);
			clipRect.left = 0;
			clipRect.top = 0;
			clipRect.right = getWidth();
			clipRect.bottom = getHeight();
			canvas.drawRect(clipRect, fillPaint);
		} else if (dividerX > 0) {
			fillPaint.setColor(darkColor);
			clipRect.left = 0;
			clipRect.top = 0;
			clipRect.right = dividerX - dividerGap;
			clipRect.bottom = getHeight();
			canvas.drawRect(clipRect, fillPaint);
			fillPaint.setColor(lightColor);
			// The dark part stops before dividerX - dividerGap and the light part starts one pixel
			// after it, leaving a one-pixel unfilled gap at the split.
			clipRect.left = dividerX - dividerGap + 1;
			clipRect.right = getWidth();
			canvas.drawRect(clipRect, fillPaint);
		}
	}
}
