/*
 * Details screen contract: besides the error callbacks, it receives config, an episode list, a
 * stream and video info as separate calls.
 */
package ru.brivarix.ott.presenter.megogo2;

import java.util.List;

import ru.brivarix.ott.model.megogo.MegogoEpisode;
import ru.brivarix.ott.model.megogo.MegogoStream;
import ru.brivarix.ott.model.megogo.MegogoVideoInfo;

public interface DetailsView extends ErrorView {
    void showConfig();
    void showEpisodes(List<MegogoEpisode> episodes);
    void showStream(MegogoStream stream);
    void showDetails(MegogoVideoInfo info);
}
