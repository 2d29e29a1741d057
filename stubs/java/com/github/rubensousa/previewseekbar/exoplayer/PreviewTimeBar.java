// Stand-in for PreviewSeekBar's PreviewTimeBar (ExoPlayer's DefaultTimeBar with a preview): a plain
// View, made from a layout.
package com.github.rubensousa.previewseekbar.exoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class PreviewTimeBar extends View {

    public PreviewTimeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
