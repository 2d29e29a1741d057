/*
 * A TextView that, when inflated from XML, replaces its typeface with the Roboto Regular font
 * asset loaded through FontLoader.
 */
package ru.brivarix.ott.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import ru.brivarix.ott.utils.FontLoader;

public class TextViewFontRobotoRegular extends TextView
{

	public TextViewFontRobotoRegular(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setTypeface(FontLoader.getTypeface(getContext(), "fonts/roboto_regular.ttf"));
	}

}
