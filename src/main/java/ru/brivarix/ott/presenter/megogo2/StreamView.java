/*
 * One callback delivering a single stream object, plus error callbacks.
 */
package ru.brivarix.ott.presenter.megogo2;

import ru.brivarix.ott.model.megogo.MegogoStream;

public interface StreamView extends ErrorView {
    void showStream(MegogoStream stream);
}
