/*
 * Stands in for the attached VideoInfoView objects: each view method builds a ViewCommand that
 * holds the call, reports it to mViewCommands through beforeApply, calls the same method on every
 * attached view, then reports afterApply. A command's apply repeats its call on a given view, so
 * the call can be delivered again later. Each command carries a string tag and the same strategy
 * class.
 */
package ru.brivarix.ott.video.view;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;

import ru.brivarix.ott.net.responses.ProsenseVideoInfoResponse;

public final class VideoInfoViewState extends MvpViewState<VideoInfoView> implements VideoInfoView {

    @Override
    public final void showInternalError() {
        InternalErrorCommand cmd = new InternalErrorCommand();
        // beforeApply runs even with no view attached, while afterApply runs only once the call
        // has reached at least one view.
        mViewCommands.beforeApply(cmd);
        // A null or empty mViews means no view gets the call now.
        if ( mViews != null && !mViews.isEmpty() ) {
            for (VideoInfoView view : mViews) {
                view.showInternalError();
            }
            mViewCommands.afterApply(cmd);
        }
    }

    @Override
    public final void showVideoInfo(ProsenseVideoInfoResponse videoInfo) {
        VideoInfoLoadedCommand cmd = new VideoInfoLoadedCommand(videoInfo);
        mViewCommands.beforeApply(cmd);
        if ( mViews != null && !mViews.isEmpty() ) {
            for (VideoInfoView view : mViews) {
                view.showVideoInfo(videoInfo);
            }
            mViewCommands.afterApply(cmd);
        }
    }

    @Override
    public final void showNoInternet() {
        NoInternetCommand cmd = new NoInternetCommand();
        mViewCommands.beforeApply(cmd);
        if ( mViews != null && !mViews.isEmpty() ) {
            for (VideoInfoView view : mViews) {
                view.showNoInternet();
            }
            mViewCommands.afterApply(cmd);
        }
    }

    /**
     * Carries no data, so apply just repeats showNoInternet on the given view.
     */
    public final class NoInternetCommand extends ViewCommand {
        NoInternetCommand() {
            super("errorNoInternetConnection", com.arellomobile.mvp.a.a.AddToEndListStrategy.class);
        }

        @Override
        public final void apply(MvpView view) {
            ((VideoInfoView) view).showNoInternet();
        }
    }

    public final class VideoInfoLoadedCommand extends ViewCommand {
        /**
         * Kept so that apply can hand the same response object to a view later.
         */
        private ProsenseVideoInfoResponse videoInfo;

        VideoInfoLoadedCommand(ProsenseVideoInfoResponse videoInfo) {
            super("videoInfoLoadedSuccessful", com.arellomobile.mvp.a.a.AddToEndListStrategy.class);
            this.videoInfo = videoInfo;
        }

        @Override
        public final void apply(MvpView view) {
            ((VideoInfoView) view).showVideoInfo(videoInfo);
        }
    }

    public final class InternalErrorCommand extends ViewCommand {
        InternalErrorCommand() {
            super("errorInternalServerError", com.arellomobile.mvp.a.a.AddToEndListStrategy.class);
        }

        @Override
        public final void apply(MvpView view) {
            ((VideoInfoView) view).showInternalError();
        }
    }
}
