// Stand-in for PreviewSeekBar's PreviewTimeBarLayout: a RelativeLayout holding a time bar (PreviewTimeBar) and
// a preview frame (its first FrameLayout child); it lines the frame up with the bar once laid out,
// and hides the frame.
package com.github.rubensousa.previewseekbar.exoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class PreviewTimeBarLayout extends RelativeLayout {

    private boolean marginsSet;

    public PreviewTimeBarLayout(Context context) {
        super(context);
    }

    public PreviewTimeBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreviewTimeBarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (!marginsSet) {
            marginsSet = true;
            c();
        }
    }

    /** setupMargins: the preview frame's side margins become the time bar's, so it moves within the bar. */
    public void c() {
        View timeBar = child(PreviewTimeBar.class);
        View frame = child(FrameLayout.class);
        if (timeBar == null || frame == null)
            return;
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) frame.getLayoutParams();
        params.leftMargin = timeBar.getLeft() + timeBar.getPaddingLeft();
        params.rightMargin = getWidth() - timeBar.getRight() + timeBar.getPaddingRight();
        frame.setLayoutParams(params);
    }

    public void hidePreview() {
        View frame = child(FrameLayout.class);
        if (frame != null)
            frame.setVisibility(View.INVISIBLE);
    }

    private View child(Class<?> type) {
        for (int index = 0; index < getChildCount(); index++) {
            if (type.isInstance(getChildAt(index)))
                return getChildAt(index);
        }
        return null;
    }
}
