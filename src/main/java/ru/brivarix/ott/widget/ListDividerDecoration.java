/*
 * Draws a divider drawable under every child currently laid out in a RecyclerView, inset by a
 * fixed padding on both sides.
 */
package ru.brivarix.ott.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import ru.brivarix.ott.R;

public final class ListDividerDecoration extends RecyclerView.ItemDecoration {

    private Drawable divider;
    private int padding;

    public ListDividerDecoration(Context ctx) {
        divider = ContextCompat.getDrawable(ctx, R.drawable.line_divider);
        padding = (int) ctx.getResources().getDimension(R.dimen.megogo_videolist_devider_padding);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Example: a parent 1080 wide with padding 24 draws each divider from x 24 to 1056.
        int left = padding;
        int right = parent.getWidth() - padding;

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // The divider starts below the child's bottom margin and takes its own intrinsic
            // height. It is drawn over item content because this is onDrawOver.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + divider.getIntrinsicHeight();

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }
}
