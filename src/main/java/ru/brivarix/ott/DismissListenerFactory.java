package ru.brivarix.ott;

import android.content.Context;
import android.content.DialogInterface;

/**
 * Cancel handling for the dialogs that AppUtils builds.
 */
final class DismissListenerFactory {

    private DismissListenerFactory() {
    }

    /**
     * A cancelled dialog (Back or a touch outside) is dismissed.
     */
    static DialogInterface.OnCancelListener createDismissListener(Context context) {
        // A new listener is made on each call. It dismisses whichever dialog it is set on, and
        // context plays no part.
        return new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        };
    }
}
