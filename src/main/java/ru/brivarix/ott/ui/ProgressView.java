package ru.brivarix.ott.ui;

/**
 * A screen that can show a blocking progress indicator while a request runs; cancelling the
 * indicator is reported to the listener set last.
 */
public interface ProgressView {

    void showProgress();

    void hideProgress();

    /**
     * In NetworkActivity this listener lasts only until the next hideProgress.
     */
    void setCancelListener(CancelListener cancelListener);

    interface CancelListener {
        void onCancel();
    }
}
