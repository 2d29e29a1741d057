package ru.brivarix.ott.ui;

import android.view.View;

/**
 * Forwards clicks to play() of ProsenseDetailsInfoActivity; holds that activity for as
 * long as the view keeps the listener.
 */
final class DetailsFirstClickListener implements View.OnClickListener {
    private final ProsenseDetailsInfoActivity activity;

    private DetailsFirstClickListener(ProsenseDetailsInfoActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(ProsenseDetailsInfoActivity activity) {
        return new DetailsFirstClickListener(activity);
    }

    public final void onClick(View view) {
        this.activity.play();
    }
}
