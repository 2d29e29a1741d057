/*
 * An EditText that, once inflated from layout XML, sets its typeface to the font file
 * fonts/bookc.otf obtained through FontLoader.
 */
package ru.brivarix.ott.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import ru.brivarix.ott.utils.FontLoader;

public class EditTextFont extends EditText{

	public EditTextFont(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(FontLoader.getTypeface(getContext(), "fonts/bookc.otf"));
	}
}
