/*
 * Click listener that ignores every click, for dialog buttons needing one.
 */
package ru.brivarix.ott.controller;

import android.view.View;

final class NoOpClickListener implements View.OnClickListener {

    NoOpClickListener() {
    }

    @Override
    public void onClick(View v) {
    }
}
