/*
 * Builds the overlay drawn over the VR view: a settings button, a back button, an alignment marker
 * and, optionally, a transition prompt. A persistent root container (a_2) holds a layer inflated
 * from a layout resource. Each setter first stores its value in a volatile field and then applies
 * it to the views through ThreadUtils.runOnUiThread. Because the values are stored, a(layoutId)
 * can re-inflate the layer and restore the same state. The root re-inflates the current layout
 * whenever the density or orientation changes.
 */
package com.google.vr.cardboard;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import ru.brivarix.ott.R;

public final class UiLayer
{

    public UiLayer(Context context)
    {
        // Default state: overlay, settings button and alignment marker shown; no back action, no
        // transition view, marker scale 1.0.
        h_2 = true;
        i = true;
        j_2 = true;
        k_2 = null;
        l = null;
        n = null;
        o = false;
        q = 1.0F;
        this.a = context;
        // Root container returned by getView; it stays in place while the inner layer is swapped.
        b = new a_2(context);
        a(R.layout.ui_layer);
    }

    private void a(int layoutId)
    {
        // Remembered so the root can rebuild this same layout after a configuration change.
        r = layoutId;
        boolean transitionAttached;
        // The transition view is not carried across a re-inflation. If it was attached,
        // setTransitionViewEnabled(o) recreates it in the new layer.
        if (f != null && f.getParent() != null)
            transitionAttached = true;
        else
            transitionAttached = false;
        f = null;
        // The old layer is removed before the new one is added, so only one is present at a time.
        if (g != null)
            b.removeView(g);
        g = (RelativeLayout)LayoutInflater.from(a).inflate(layoutId, null, false);
        b.addView(g);
        if (transitionAttached)
            setTransitionViewEnabled(o);
        m = new Runnable() {

            public final void run()
            {
                UiUtils.launchOrInstallCardboard(a);
            }
        };
        c = (ImageButton)g.findViewById(R.id.ui_settings_button);
        // Visibility is taken from the stored flags, so re-inflating keeps the earlier settings.
        c.setVisibility(g(i));
        c.setContentDescription("Settings");
        c.setOnClickListener(new View.OnClickListener() {

            public final void onClick(View view)
            {
                // A non-null k_2 overrides the default action m; if both are null the click does
                // nothing.
                Runnable runnable = m;
                Runnable override = k_2;
                if (override != null)
                {
                    override.run();
                    return;
                }
                if (runnable != null)
                {
                    runnable.run();
                    return;
                }
            }
        });
        d = (ImageButton)g.findViewById(R.id.ui_back_button);
        // The back button is visible only while a back action is set.
        d.setVisibility(g(l != null));
        d.setOnClickListener(new View.OnClickListener() {

            public final void onClick(View view)
            {
                Runnable runnable = l;
                Runnable override = k_2;
                if (override != null)
                {
                    override.run();
                    return;
                }
                if (runnable != null)
                {
                    runnable.run();
                    return;
                }
            }
        });
        e = (RelativeLayout)g.findViewById(R.id.ui_alignment_marker);
        e.setVisibility(g(j_2));
        // Resizing is posted only on API 23 and up when the scale differs from 1.0; at the default
        // 1.0 nothing is posted.
        final float scale = q;
        if (Build.VERSION.SDK_INT >= 23 && (q != scale || scale != 1.0F))
        {
            q = scale;
            // Resizes the alignment marker by the scale factor.
            ThreadUtils.runOnUiThread(new Runnable() {

                public final void run()
                {
                    RelativeLayout.LayoutParams layoutparams = (RelativeLayout.LayoutParams)e.getLayoutParams();
                    Context context = a;
                    float factor = scale;
                    if (Build.VERSION.SDK_INT >= 23)
                    {
                        // If the dimension resolves to 40 px and the scale is 1.5, the size is 60.
                        // A vertically centered marker takes it as its width, any other as its
                        // height.
                        int size = (int)context.getResources().getDimension(R.dimen.alignment_marker_height);
                        size = (int)(factor * (float)size);
                        if (layoutparams.getRule(RelativeLayout.CENTER_VERTICAL) == RelativeLayout.TRUE)
                        {
                            layoutparams.width = size;
                        } else
                        {
                            layoutparams.height = size;
                        }
                    }
                    e.setLayoutParams(layoutparams);
                }
            });
        }
    }

    /**
     * false maps to GONE, not INVISIBLE, so hidden controls take no layout space.
     */
    private static int g(boolean flag)
    {
        if (flag)
            return View.VISIBLE;
        return View.GONE;
    }

    public final ViewGroup getView()
    {
        return b;
    }

    public final void setBackButtonListener(Runnable runnable)
    {
        // Stored so a re-inflated layer and a transition view created later both get the action. A
        // null action hides both back buttons.
        l = runnable;
        final Runnable action = runnable;
        ThreadUtils.runOnUiThread(new Runnable() {

            public final void run()
            {
                boolean flag;
                if (action != null)
                    flag = true;
                else
                    flag = false;
                d.setVisibility(g(flag));
                if (f != null)
                    f.setBackButtonListener(action);
            }
        });
    }

    public final void setViewerName(String s)
    {
        // Kept so a transition view created later is given the same name.
        p = s;
        final String name = s;
        ThreadUtils.runOnUiThread(new Runnable() {

            public final void run()
            {
                if (f != null)
                    f.setViewerName(name);
            }
        });
    }

    public final void setPortraitSupportEnabled(boolean flag)
    {
        // Unlike the other setters, this re-inflates on the calling thread rather than posting to
        // the UI thread.
        a(flag ? R.layout.ui_layer_with_portrait_support : R.layout.ui_layer);
    }

    public final void setEnabled(boolean flag)
    {
        h_2 = flag;
        final boolean visible = flag;
        ThreadUtils.runOnUiThread(new Runnable() {

            public final void run()
            {
                // Hides or shows the whole root, including the transition view inside it.
                b.setVisibility(g(visible));
            }
        });
    }

    public final void setSettingsButtonEnabled(boolean flag)
    {
        i = flag;
        final boolean visible = flag;
        ThreadUtils.runOnUiThread(new Runnable() {

            public final void run()
            {
                c.setVisibility(g(visible));
            }
        });
    }

    public final void setAlignmentMarkerEnabled(boolean flag)
    {
        j_2 = flag;
        final boolean visible = flag;
        ThreadUtils.runOnUiThread(new Runnable() {

            public final void run()
            {
                e.setVisibility(g(visible));
            }
        });
    }

    public final void setTransitionViewEnabled(boolean flag)
    {
        o = flag;
        final boolean visible = flag;
        ThreadUtils.runOnUiThread(new Runnable() {

            public final void run()
            {
                // Disabling when no transition view exists does nothing. The first enable creates
                // it, applies the stored name and back action, and adds it to the current layer.
                if (!visible && f == null)
                    return;
                if (f == null)
                {
                    f = new TransitionView(a);
                    RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    f.setLayoutParams(layoutparams);
                    f.setVisibility(g(o));
                    if (p != null)
                        f.setViewerName(p);
                    f.setBackButtonListener(l);
                    g.addView(f);
                }
                // The view was built GONE, so switching it to VISIBLE counts as a change and
                // starts its orientation tracking.
                f.setVisibility(g(visible));
            }
        });
    }

    final Context a;
    /**
     * Layout resource currently inflated into the root.
     */
    private int r;
    private final FrameLayout b;
    /**
     * Currently inflated layer; it is replaced on every re-inflation.
     */
    private RelativeLayout g;
    RelativeLayout e;
    private ImageButton c;
    private ImageButton d;
    private TransitionView f;
    private volatile boolean h_2;
    private volatile boolean i;
    private volatile boolean j_2;
    private volatile Runnable m;
    private volatile Runnable k_2;
    private volatile Runnable l;
    private volatile Runnable n;
    private volatile boolean o;
    private volatile String p;
    private volatile float q;

    /**
     * Root container that watches configuration changes and rebuilds the layer.
     */
    final class a_2 extends FrameLayout
    {

        // Re-inflates the layer when the orientation or density changes.
        private void a(Configuration configuration1)
        {
            int diff = configuration1.diff(a);
            // Only density and orientation changes rebuild the currently selected layout.
            if ((diff & ActivityInfo.CONFIG_DENSITY) != 0 || (diff & ActivityInfo.CONFIG_ORIENTATION) != 0)
            {
                // The stored configuration is updated before rebuilding, so the same change is not
                // applied twice.
                a = new Configuration(configuration1);
                b.a(b.r);
            }
        }

        private UiLayer b;
        private Configuration a;

        a_2(Context context1)
        {
            super(context1);
            b = UiLayer.this;
            // Snapshot taken at construction. onAttachedToWindow compares it against the current
            // configuration to catch changes made while the view was detached.
            a = new Configuration(context1.getResources().getConfiguration());
        }

        public final void onAttachedToWindow()
        {
            super.onAttachedToWindow();
            a(b.a.getResources().getConfiguration());
        }

        public final void onConfigurationChanged(Configuration configuration)
        {
            super.onConfigurationChanged(configuration);
            a(configuration);
        }
    }

}
