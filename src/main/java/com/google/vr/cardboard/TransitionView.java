/*
 * Shows a full-screen prompt to place the phone into a viewer. It offers a button that launches or
 * installs Cardboard and an icon that dismisses the prompt, and it absorbs every touch so nothing
 * underneath receives it. Once made visible, it listens to device orientation. The first usable
 * reading makes b() rotate the inner frame if needed, and after that a reading near 270 degrees
 * fades the view out and removes it from its parent. Field a holds the last reading, c marks the
 * one-time layout, and b owns the orientation listener.
 */
package com.google.vr.cardboard;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import ru.brivarix.ott.R;

public final class TransitionView extends FrameLayout
    implements View.OnTouchListener
{

    public TransitionView(Context context)
    {
        super(context);
        // -1 means no orientation reading yet, and b() does nothing while a holds it.
        a = -1;
        // onTouch always returns true, so touches never reach views under the overlay.
        setOnTouchListener(this);
        setBackground(new ColorDrawable(0xff455a64));
        removeAllViews();
        LayoutInflater.from(getContext()).inflate(R.layout.transition_view, this, true);
        findViewById(R.id.transition_switch_action).setOnClickListener(new View.OnClickListener() {

            public final void onClick(View view)
            {
                UiUtils.launchOrInstallCardboard(TransitionView.this.getContext());
            }
        });
        ((ImageView)findViewById(R.id.transition_icon)).setOnClickListener(new View.OnClickListener() {

            public final void onClick(View view)
            {
                a(false);
            }
        });
        // f is still null here, so this hides the back button until setBackButtonListener supplies
        // an action.
        c();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            findViewById(R.id.transition_bottom_frame).setVisibility(View.GONE);
        // Calls the superclass directly so no orientation listener is created while the view
        // starts out GONE.
        super.setVisibility(View.GONE);
    }

    /**
     * Stops orientation tracking and drops the listener, so the next change to VISIBLE builds a
     * fresh one.
     */
    private void a()
    {
        if (b != null)
        {
            a = -1;
            b.disable();
            b = null;
        }
    }

    /**
     * Fades the view out. flag true delays the start by 2000 ms and flag false starts at once. If
     * an animation is already set, a delayed request leaves it alone, and so does an immediate
     * request when the running fade already starts at once. An immediate request replaces a
     * delayed fade; its listener is cleared first so the replaced fade's end callback never fires.
     */
    private void a(boolean flag)
    {
        a();
        Animation animation = getAnimation();
        if (animation != null)
        {
            if (flag || animation.getStartOffset() == 0L)
                return;
            animation.setAnimationListener(null);
            clearAnimation();
        }
        animation = new AlphaAnimation(1.0F, 0.0F);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setRepeatCount(0);
        animation.setDuration(500L);
        if (flag)
            animation.setStartOffset(2000L);
        animation.setAnimationListener(new Animation.AnimationListener() {

            public final void onAnimationEnd(Animation endedAnimation)
            {
                // Once the fade ends the view hides itself, leaves its parent and then runs d if
                // one is set.
                setVisibility(View.GONE);
                ((ViewGroup)TransitionView.this.getParent()).removeView(TransitionView.this);
                if (d != null)
                    d.run();
            }

            public final void onAnimationRepeat(Animation repeatedAnimation)
            {
            }

            public final void onAnimationStart(Animation startedAnimation)
            {
            }
        });
        startAnimation(animation);
    }

    // Rotates the frame when the view's shape and the device orientation disagree.
    final void b()
    {
        // Runs at most once per layout pass: the view needs a nonzero size, a real orientation
        // reading and a live listener, and c must still be false.
        if (getWidth() <= 0 || getHeight() <= 0 || a == -1 || b == null || c)
            return;
        boolean viewPortrait;
        if (getWidth() < getHeight())
            viewPortrait = true;
        else
            viewPortrait = false;
        boolean devicePortrait;
        // The device counts as portrait when the reading is within 45 degrees of 0 or 360. For
        // example, 10 gives |10-180| = 170 > 135, so portrait, while 270 gives 90, so landscape.
        if (Math.abs(a - 180) > 135)
            devicePortrait = true;
        else
            devicePortrait = false;
        if (viewPortrait != devicePortrait)
        {
            View view = findViewById(R.id.transition_frame);
            int width = view.getWidth();
            int height = view.getHeight();
            // In right-to-left layouts the pivot is mirrored against the swapped dimensions before
            // rotating.
            if (Build.VERSION.SDK_INT >= 17 && getLayoutDirection() == View.LAYOUT_DIRECTION_RTL)
            {
                view.setPivotX(height - view.getPivotX());
                view.setPivotY(width - view.getPivotY());
            }
            if (viewPortrait)
                view.setRotation(90F);
            else
                view.setRotation(-90F);
            // Swapping the frame's sides and shifting by half their difference keeps the rotated
            // frame centered. For a 1080x1920 frame, the shift is -420 in x and 420 in y, and the
            // new layout size becomes 1920 wide by 1080 high.
            view.setTranslationX((width - height) / 2);
            view.setTranslationY((height - width) / 2);
            android.view.ViewGroup.LayoutParams layoutparams = view.getLayoutParams();
            layoutparams.height = width;
            layoutparams.width = height;
            view.requestLayout();
        }
        // The bottom frame is shown only when the device is held in portrait.
        if (devicePortrait)
            findViewById(R.id.transition_bottom_frame).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.transition_bottom_frame).setVisibility(View.GONE);
        // Marks the layout as applied, so later readings only check for dismissal.
        c = true;
        // If the device is already near 270 degrees, the view fades out after the 2000 ms delay.
        if (c(a))
            a(true);
    }

    /**
     * True for readings 266 through 274. For example, 265 gives a difference of 5, which is not
     * below 5, and -1 gives 271, so both are false.
     */
    static boolean c(int orientation)
    {
        return Math.abs(orientation - 270) < 5;
    }

    /**
     * Looks up the back button inside the transition frame. With no action it is hidden and
     * unwired; otherwise it is shown and a click runs f.
     */
    private void c()
    {
        e = (ImageButton)((ViewGroup)findViewById(R.id.transition_frame)).findViewById(R.id.back_button);
        if (f == null)
        {
            e.setVisibility(View.GONE);
            e.setTag(null);
            e.setOnClickListener(null);
            return;
        } else
        {
            e.setTag(f);
            e.setVisibility(View.VISIBLE);
            e.setOnClickListener(new View.OnClickListener() {

                public final void onClick(View view)
                {
                    f.run();
                }
            });
            return;
        }
    }

    public final void setBackButtonListener(Runnable runnable)
    {
        f = runnable;
        c();
    }

    public final void setViewerName(String viewerName)
    {
        TextView textview = (TextView)findViewById(R.id.transition_text);
        // A null name selects the generic Cardboard text; otherwise the name is inserted into the
        // viewer-specific string.
        if (viewerName != null)
        {
            textview.setText(getContext().getString(R.string.place_your_viewer_into_viewer_format, new Object[] {
                viewerName
            }));
            return;
        } else
        {
            textview.setText(getContext().getString(R.string.place_your_phone_into_cardboard));
            return;
        }
    }

    protected final void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Resumes an existing listener and retries the layout, which waits for a fresh reading
        // because detaching reset a.
        if (b != null)
            b.enable();
        b();
    }

    protected final void onDetachedFromWindow()
    {
        if (b != null)
        {
            // Keeps the listener so reattaching can re-enable it, but clears the reading so a
            // stale orientation is not used.
            a = -1;
            b.disable();
        }
        super.onDetachedFromWindow();
    }

    public final boolean onTouch(View view, MotionEvent motionevent)
    {
        return true;
    }

    public final void setVisibility(int visibility)
    {
        int oldVisibility = getVisibility();
        super.setVisibility(visibility);
        // Acts only on an actual change. Becoming VISIBLE creates and enables a listener if none
        // exists, and any other value stops tracking through a().
        if (oldVisibility != visibility)
            if (visibility == View.VISIBLE)
            {
                if (b == null)
                {
                    b = new OrientationEventListener(getContext()) {

                        public final void onOrientationChanged(int orientation)
                        {
                            // Records each reading, including -1 when the device lies flat. Until
                            // the layout is applied it retries b(); after that a reading near 270
                            // fades the view out at once.
                            a = orientation;
                            if (!c)
                                b();
                            else
                            if (c(orientation))
                                a(false);
                        }
                    };
                    b.enable();
                    return;
                }
            } else
            {
                a();
                return;
            }
    }

    /**
     * Action for the back button, set through setBackButtonListener.
     */
    private Runnable f;
    private ImageButton e;
    /**
     * Run after the view removes itself at the end of the fade, when not null.
     */
    private Runnable d;
    private OrientationEventListener b;
    /**
     * Last orientation in degrees, or -1 when none is known.
     */
    int a;
    /**
     * True once b() has adjusted the layout for the current listener session.
     */
    boolean c;

}
