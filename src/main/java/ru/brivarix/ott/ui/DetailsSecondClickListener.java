/*
 * Turns a click on any view into a showIntro() call on the given details activity, which the
 * listener keeps a strong reference to for as long as it lives.
 */
package ru.brivarix.ott.ui;

import android.view.View;

/**
 * Same as the first details listener, but calls showIntro() of ProsenseDetailsInfoActivity.
 */
final class DetailsSecondClickListener implements View.OnClickListener {
    private final ProsenseDetailsInfoActivity activity;

    private DetailsSecondClickListener(ProsenseDetailsInfoActivity activity) {
        this.activity = activity;
    }

    /**
     * The constructor is private, so this factory is the only way to build one.
     */
    public static View.OnClickListener create(ProsenseDetailsInfoActivity activity) {
        return new DetailsSecondClickListener(activity);
    }

    public final void onClick(View view) {
        this.activity.showIntro();
    }
}
