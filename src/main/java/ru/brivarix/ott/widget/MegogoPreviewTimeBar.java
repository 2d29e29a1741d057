/*
 * A PreviewTimeBar from the previewseekbar library that adds a single step: at construction it
 * creates a StringBuilder and wraps it in a Formatter for the default locale.
 */
package ru.brivarix.ott.widget;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Formatter;
import java.util.Locale;

public class MegogoPreviewTimeBar extends com.github.rubensousa.previewseekbar.exoplayer.PreviewTimeBar {

	private final StringBuilder formatBuilder;
	
	public MegogoPreviewTimeBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		formatBuilder = new StringBuilder();
        new Formatter(formatBuilder, Locale.getDefault());
	}

	
}
