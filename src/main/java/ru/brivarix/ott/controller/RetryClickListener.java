/*
 * Click listener that makes the given SubscriptionController send its subscribe request, used as a
 * dialog OK action.
 */
package ru.brivarix.ott.controller;

import android.view.View;

final class RetryClickListener implements View.OnClickListener {
    private SubscriptionController controller;

    RetryClickListener(SubscriptionController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        this.controller.subscribe();
    }
}
