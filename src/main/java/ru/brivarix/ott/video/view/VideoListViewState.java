/*
 * Stands in for the attached VideoListView objects: each of the four view methods wraps its call
 * in a ViewCommand, reports it to mViewCommands through beforeApply, calls the same method on
 * every attached view, then reports afterApply. The on-demand and live lists have separate
 * commands and tags, so a command's apply always ends in the matching show method. All commands
 * share one strategy class.
 */
package ru.brivarix.ott.video.view;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;

import ru.brivarix.ott.net.responses.ProsenseVideoListResponse;

public final class VideoListViewState extends MvpViewState<VideoListView> implements VideoListView {

    @Override
    public final void showInternalError() {
        InternalErrorCommand cmd = new InternalErrorCommand();
        // beforeApply is reached with or without views, but afterApply runs only when mViews holds
        // at least one view, so a null or empty list skips both the loop and afterApply.
        mViewCommands.beforeApply(cmd);
        if ( mViews != null && !mViews.isEmpty() ) {
            for (VideoListView view : mViews) {
                view.showInternalError();
            }
            mViewCommands.afterApply(cmd);
        }
    }

    @Override
    public final void showVodList(ProsenseVideoListResponse videoList) {
        // The command keeps videoList so that apply can pass the same response to a view later.
        VodListLoadedCommand cmd = new VodListLoadedCommand(videoList);
        mViewCommands.beforeApply(cmd);
        if ( mViews != null && !mViews.isEmpty() ) {
            for (VideoListView view : mViews) {
                view.showVodList(videoList);
            }
            mViewCommands.afterApply(cmd);
        }
    }

    @Override
    public final void showNoInternet() {
        // The error messages follow the same order of beforeApply, the loop over views, then
        // afterApply.
        NoInternetCommand cmd = new NoInternetCommand();
        mViewCommands.beforeApply(cmd);
        if ( mViews != null && !mViews.isEmpty() ) {
            for (VideoListView view : mViews) {
                view.showNoInternet();
            }
            mViewCommands.afterApply(cmd);
        }
    }

    @Override
    public final void showLiveList(ProsenseVideoListResponse videoList) {
        // Same steps as showVodList, but built on LiveListLoadedCommand with its own tag, so its
        // apply ends in showLiveList.
        LiveListLoadedCommand cmd = new LiveListLoadedCommand(videoList);
        mViewCommands.beforeApply(cmd);
        if ( mViews != null && !mViews.isEmpty() ) {
            for (VideoListView view : mViews) {
                view.showLiveList(videoList);
            }
            mViewCommands.afterApply(cmd);
        }
    }

    public final class LiveListLoadedCommand extends ViewCommand {
        private ProsenseVideoListResponse videoList;

        LiveListLoadedCommand(ProsenseVideoListResponse videoList) {
            // This tag differs from the on-demand command's, so the two list commands never share
            // one.
            super("liveVideosListLoadedSuccessful", com.arellomobile.mvp.a.a.AddToEndListStrategy.class);
            this.videoList = videoList;
        }

        @Override
        public final void apply(MvpView view) {
            ((VideoListView) view).showLiveList(videoList);
        }
    }

    /**
     * The no-internet and internal-error commands carry no data, and apply only repeats the call
     * on the given view.
     */
    public final class NoInternetCommand extends ViewCommand {
        NoInternetCommand() {
            super("errorNoInternetConnection", com.arellomobile.mvp.a.a.AddToEndListStrategy.class);
        }

        @Override
        public final void apply(MvpView view) {
            ((VideoListView) view).showNoInternet();
        }
    }

    public final class VodListLoadedCommand extends ViewCommand {
        private ProsenseVideoListResponse videoList;

        VodListLoadedCommand(ProsenseVideoListResponse videoList) {
            super("vodVideosListLoadedSuccessful", com.arellomobile.mvp.a.a.AddToEndListStrategy.class);
            this.videoList = videoList;
        }

        @Override
        public final void apply(MvpView view) {
            ((VideoListView) view).showVodList(videoList);
        }
    }

    public final class InternalErrorCommand extends ViewCommand {
        InternalErrorCommand() {
            super("errorInternalServerError", com.arellomobile.mvp.a.a.AddToEndListStrategy.class);
        }

        @Override
        public final void apply(MvpView view) {
            ((VideoListView) view).showInternalError();
        }
    }
}
