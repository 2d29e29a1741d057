/*
 * One callback delivering a list of search result videos, plus error callbacks.
 */
package ru.brivarix.ott.presenter.megogo2;

import java.util.List;

import ru.brivarix.ott.model.megogo.MegogoVideo;

public interface SearchView extends ErrorView {
    void showSearchResults(List<MegogoVideo> videos);
}
