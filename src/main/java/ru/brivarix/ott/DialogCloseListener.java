package ru.brivarix.ott;

import android.app.Dialog;
import android.view.View;

/**
 * Close button of a dialog: a click dismisses the dialog it was made for.
 */
final class DialogCloseListener implements View.OnClickListener {

    private final Dialog dialog;

    /**
     * The dialog must not be null, or a click throws.
     */
    DialogCloseListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
