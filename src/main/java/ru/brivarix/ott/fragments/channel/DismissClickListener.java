/*
 * Stateless click handler that sends every click to PacketContainerFragment.dismiss(); one static
 * instance is reused wherever this listener is set.
 */
package ru.brivarix.ott.fragments.channel;

import android.view.View;

final class DismissClickListener implements View.OnClickListener {

    private static final DismissClickListener INSTANCE = new DismissClickListener();

    private DismissClickListener() {
    }

    public static View.OnClickListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onClick(View v) {
        PacketContainerFragment.dismiss();
    }
}
