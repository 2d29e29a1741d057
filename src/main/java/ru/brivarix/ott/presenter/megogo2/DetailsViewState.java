/*
 * Moxy view state that sits between the presenter and any attached details screens. Each of the
 * six calls builds a ViewCommand holding its argument and records it with
 * mViewCommands.beforeApply. It then forwards the call to each attached view and reports it with
 * afterApply. Because recording comes first, a result delivered while no view is attached can
 * still reach a view that attaches later, when Moxy replays the queued command by calling its
 * apply. The four data calls and the two error calls use distinct tags, so each is queued as its
 * own command.
 */
package ru.brivarix.ott.presenter.megogo2;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;

import java.util.List;

import ru.brivarix.ott.model.megogo.MegogoEpisode;
import ru.brivarix.ott.model.megogo.MegogoStream;
import ru.brivarix.ott.model.megogo.MegogoVideoInfo;

public final class DetailsViewState extends MvpViewState<DetailsView> implements DetailsView{

    @Override
    public final void showConfig() {
        ConfigLoadedCommand command = new ConfigLoadedCommand();
        mViewCommands.beforeApply(command);
        // With no attached view, only beforeApply runs and afterApply is skipped, so showConfig()
        // before a screen attaches can reach it only through replay.
        if(mViews != null && !mViews.isEmpty()) {
            for (DetailsView view : mViews) {
                view.showConfig();
            }
            mViewCommands.afterApply(command);
        }
    }

    @Override
    public final void showEpisodes(List<MegogoEpisode> episodes){
        // The command keeps the caller's list reference, not a copy, so any replay passes the very
        // same list object; a null list is stored and forwarded as null.
        EpisodesLoadedCommand command = new EpisodesLoadedCommand(episodes);
        mViewCommands.beforeApply(command);
        if(mViews != null && !mViews.isEmpty()) {
            for (DetailsView view : mViews) {
                view.showEpisodes(episodes);
            }
            mViewCommands.afterApply(command);
        }
    }

    @Override
    public final void showStream(MegogoStream stream){
        // Same record-then-dispatch order as showConfig; the stream object is captured in the
        // command before any view sees it.
        StreamLoadedCommand command = new StreamLoadedCommand(stream);
        mViewCommands.beforeApply(command);
        if(mViews != null && !mViews.isEmpty()) {
            for (DetailsView view : mViews) {
                view.showStream(stream);
            }
            mViewCommands.afterApply(command);
        }
    }

    @Override
    public final void showDetails(MegogoVideoInfo info){
        DetailsLoadedCommand command = new DetailsLoadedCommand(info);
        mViewCommands.beforeApply(command);
        // Details follow the same order: record the video info, show it on attached views, then
        // call afterApply.
        if(mViews != null && !mViews.isEmpty()) {
            for (DetailsView view : mViews) {
                view.showDetails(info);
            }
            mViewCommands.afterApply(command);
        }
    }

    @Override
    public final void showInternalServerError(){
        InternalServerErrorCommand command = new InternalServerErrorCommand();
        mViewCommands.beforeApply(command);
        if(mViews != null && !mViews.isEmpty()) {
            for(DetailsView view: mViews){
                view.showInternalServerError();
            }
            mViewCommands.afterApply(command);
        }
    }

    @Override
    public final void showNoInternetConnection(){
        NoInternetErrorCommand command = new NoInternetErrorCommand();
        mViewCommands.beforeApply(command);
        if(mViews != null && !mViews.isEmpty()) {
            for(DetailsView view: mViews){
                view.showNoInternetConnection();
            }
            mViewCommands.afterApply(command);
        }
    }

    /**
     * Every command here uses the same strategy class, AddToEndListStrategy, which adds each command at the end of
     * the queue and drops none.
     */
    public final class ConfigLoadedCommand extends ViewCommand {
        ConfigLoadedCommand() {
            super("configLoadedSuccessful", com.arellomobile.mvp.a.a.AddToEndListStrategy.class);
        }

        @Override
        public final void apply(MvpView view) {
            ((DetailsView)view).showConfig();
        }
    }

    public final class EpisodesLoadedCommand extends ViewCommand {
        /**
         * Payload kept for replay; apply passes it unchanged to showEpisodes.
         */
        private List<MegogoEpisode> episodes;

        EpisodesLoadedCommand(List<MegogoEpisode> episodes) {
            super("episodesLoadedSuccessful", com.arellomobile.mvp.a.a.AddToEndListStrategy.class);
            this.episodes = episodes;
        }

        /**
         * Runs during replay on a view attached after the original call; the cast throws
         * ClassCastException if that view is not a DetailsView.
         */
        @Override
        public final void apply(MvpView view) {
            ((DetailsView)view).showEpisodes(episodes);
        }
    }

    public final class StreamLoadedCommand extends ViewCommand {
        private MegogoStream stream;

        StreamLoadedCommand(MegogoStream stream) {
            super("streamInfoLoadedSuccessful", com.arellomobile.mvp.a.a.AddToEndListStrategy.class);
            this.stream = stream;
        }

        @Override
        public final void apply(MvpView view) {
            ((DetailsView)view).showStream(stream);
        }
    }

    public final class DetailsLoadedCommand extends ViewCommand {
        /**
         * Video info held for replay through showDetails.
         */
        private MegogoVideoInfo videoInfo;

        DetailsLoadedCommand(MegogoVideoInfo videoInfo) {
            super("detailsInfoLoadedSuccessful", com.arellomobile.mvp.a.a.AddToEndListStrategy.class);
            this.videoInfo = videoInfo;
        }

        @Override
        public final void apply(MvpView view) {
            ((DetailsView)view).showDetails(videoInfo);
        }
    }

    public final class InternalServerErrorCommand extends ViewCommand{
        InternalServerErrorCommand(){
            super("errorInternalServerError", com.arellomobile.mvp.a.a.AddToEndListStrategy.class);
        }

        @Override
        public final void apply(MvpView view){
            ((DetailsView) view).showInternalServerError();
        }
    }

    public final class NoInternetErrorCommand extends ViewCommand{
        NoInternetErrorCommand(){
            super("errorNoInternetConnection", com.arellomobile.mvp.a.a.AddToEndListStrategy.class);
        }

        /**
         * The error commands carry no payload, so replaying them just repeats the error callback
         * on the view.
         */
        @Override
        public final void apply(MvpView view){
            ((DetailsView) view).showNoInternetConnection();
        }
    }
}
