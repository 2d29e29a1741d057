/*
 * A CheckBox that, once inflated from layout XML, sets its typeface to the font file
 * fonts/roboto_regular.ttf obtained through FontLoader.
 */
package ru.brivarix.ott.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

import ru.brivarix.ott.utils.FontLoader;

public class CheckBoxFont extends CheckBox{

	public CheckBoxFont(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(FontLoader.getTypeface(getContext(), "fonts/roboto_regular.ttf"));
	}
	

}
