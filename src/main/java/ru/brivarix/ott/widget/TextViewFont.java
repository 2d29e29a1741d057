/*
 * A TextView that sets its typeface on creation from the bundled font asset fonts/bookc.otf,
 * loaded through FontLoader.
 */
package ru.brivarix.ott.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import ru.brivarix.ott.utils.FontLoader;

public class TextViewFont extends TextView {

	public TextViewFont(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(FontLoader.getTypeface(getContext(), "fonts/bookc.otf"));
	}
	
}
