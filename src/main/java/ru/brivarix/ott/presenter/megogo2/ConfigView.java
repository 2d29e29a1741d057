/*
 * Declares one no-argument config callback on top of ErrorView's two error callbacks.
 */
package ru.brivarix.ott.presenter.megogo2;

public interface ConfigView extends ErrorView {
    void showConfig();
}
