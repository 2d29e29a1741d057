/*
 * An ImageView that sizes itself to keep its drawable's aspect ratio. In mode 0 it takes the
 * offered width and derives the height, and in mode 1 it takes the offered height and derives the
 * width. The mode is read once, in the constructor, from a layout attribute named fit.
 */
package ru.brivarix.ott.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ConstAspectRatioImageView extends ImageView {

	//0-fit width 1-fit height
	private int fitMode = 0;
	
	public ConstAspectRatioImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ConstAspectRatioImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		// Scans every attribute for one named fit. The value width, or no value, selects mode 0
		// and stops the scan. Any other value selects mode 1, and the scan goes on.
		for (int i = 0; i < attrs.getAttributeCount(); i++) {
			if (attrs.getAttributeName(i).equals("fit")) {
				String s = attrs.getAttributeValue(i);
				if (s==null||s.equals("width")) {
					fitMode = 0;
					return;
				}else{
					fitMode = 1;
				}
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		try {
			if (fitMode == 0) {
				// E.g. an offered width of 400 px becomes 401, and a 200x100 drawable gives a
				// height of 401*100/200 = 200 px. A missing drawable or a zero intrinsic size
				// throws and falls into the catch below.
				int width = MeasureSpec.getSize(widthMeasureSpec)+1;
				int measuredHeight = width * getDrawable().getIntrinsicHeight()
						/ getDrawable().getIntrinsicWidth();
				setMeasuredDimension(width, measuredHeight);
			} else {
				int height = MeasureSpec.getSize(heightMeasureSpec)+1;
				int measuredWidth = height * getDrawable().getIntrinsicWidth()
						/ getDrawable().getIntrinsicHeight();
				setMeasuredDimension(measuredWidth, height);
			}
		} catch (Exception e) {
			setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
		}

	}
}
