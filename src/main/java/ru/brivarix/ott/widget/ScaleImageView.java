/*
 * An image view that sizes itself to its drawable's aspect ratio, starting from whichever
 * dimension the parent limits. When the width is bounded it derives the height, shrinks the width
 * if that height would not fit, and switches to centre-crop. When only the height is bounded it
 * derives the width from the height and subtracts the grandparent's vertical padding from the
 * measured height. Without a drawable of nonzero intrinsic width, the base class measures as
 * usual.
 */
package ru.brivarix.ott.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ScaleImageView extends AppCompatImageView
{
	/**
	 * Reset on every measure pass: true when the width drives the aspect calculation, false when
	 * the height does.
	 */
	private boolean widthExact = false;

	public ScaleImageView(Context context)
	{
		super(context);
		setScaleType(ScaleType.CENTER_INSIDE);
	}

	public ScaleImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setScaleType(ScaleType.CENTER_INSIDE);
	}

	public ScaleImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		setScaleType(ScaleType.CENTER_INSIDE);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		// AT_MOST counts as bounded just as EXACTLY does; if both specs are UNSPECIFIED there is
		// nothing to scale from, so measuring throws.
		if(widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST) {
			widthExact = true;
		} else if(heightMode == MeasureSpec.EXACTLY || heightMode == MeasureSpec.AT_MOST) {
			widthExact = false;
		} else
			throw new IllegalStateException("width or height needs to be set to match_parent or a specific dimension");

		if(getDrawable() != null && getDrawable().getIntrinsicWidth() != 0) {
			if(widthExact) {
				int width = getDrawable().getIntrinsicWidth();
				int height = getDrawable().getIntrinsicHeight();
				// Example: a 400x300 drawable with widthSize 200 gives newHeight 200*300/400 =
				// 150.
				int newHeight = (widthSize * height)/width;
				// A height size of zero means no height limit; if the derived height exceeds the
				// limit, the width is scaled down instead, e.g. heightSize 100 gives width
				// 100*400/300 = 133.
				if(heightSize <= 0 || newHeight <= heightSize) {
					heightSize = newHeight;
				} else {
					widthSize = (heightSize * width)/height;
				}
				setScaleType(ScaleType.CENTER_CROP);
				setMeasuredDimension(widthSize, heightSize);
			} else {
                int paddings = 0;
                // The grandparent is cast to RelativeLayout, so it must be one here; its padding
                // reduces only the measured height, while the width still uses the full
                // heightSize.
                if(getParent() != null && getParent().getParent() != null) {
                    paddings += ((RelativeLayout)getParent().getParent()).getPaddingTop();
                    paddings += ((RelativeLayout)getParent().getParent()).getPaddingBottom();
                }
                setMeasuredDimension((heightSize * getDrawable().getIntrinsicWidth())/getDrawable().getIntrinsicHeight(), heightSize - paddings);
			}
		} else
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void setImageBitmap(Bitmap bm)
	{
		super.setImageBitmap(bm);
	}

	@Override
	public void setImageDrawable(Drawable drawable)
	{
		super.setImageDrawable(drawable);
	}

	@Override
	public void setImageResource(int rid)
	{
		super.setImageResource(rid);
	}
}
