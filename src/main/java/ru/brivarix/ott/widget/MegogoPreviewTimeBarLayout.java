/*
 * A PreviewTimeBarLayout whose three constructors pass straight to the superclass, and which
 * replaces the inherited c() with an empty final method.
 */
package ru.brivarix.ott.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.github.rubensousa.previewseekbar.exoplayer.PreviewTimeBarLayout;

public class MegogoPreviewTimeBarLayout extends PreviewTimeBarLayout {

	public MegogoPreviewTimeBarLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public MegogoPreviewTimeBarLayout(Context context) {
		super(context);
	}
	
	public MegogoPreviewTimeBarLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Calls to c() on this layout do nothing, and no subclass can override that.
	 */
	@Override
	public final void c() {
	}
}
