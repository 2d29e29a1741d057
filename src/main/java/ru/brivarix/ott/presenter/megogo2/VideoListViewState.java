/*
 * Delivers video lists, list clears and errors to attached VideoListView instances through Moxy's
 * command queue. Every call wraps itself in a ViewCommand, passes it to mViewCommands.beforeApply,
 * calls the method on each attached view and finally calls afterApply. When no view is attached,
 * only beforeApply runs, and the command can reach a later view when Moxy replays it via apply.
 * Four commands exist, each with its own tag, and only VideoListLoadedCommand carries data.
 */
package ru.brivarix.ott.presenter.megogo2;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;

import java.util.List;

import ru.brivarix.ott.model.megogo.MegogoVideo;

/**
 * View state for VideoListView; clear and load are separate commands, so their relative order in
 * mViewCommands depends on AddToEndListStrategy.
 */
public final class VideoListViewState extends MvpViewState<VideoListView> implements VideoListView {

    @Override
    public final void showVideoList(List<MegogoVideo> videos){
        VideoListLoadedCommand command = new VideoListLoadedCommand(videos);
        mViewCommands.beforeApply(command);
        // Empty or null mViews: the list is not shown now and afterApply is skipped.
        if(mViews != null && !mViews.isEmpty()) {
            for(VideoListView view: mViews){
                view.showVideoList(videos);
            }
            mViewCommands.afterApply(command);
        }
    }

    @Override
    public final void showInternalServerError(){
        InternalServerErrorCommand command = new InternalServerErrorCommand();
        mViewCommands.beforeApply(command);
        if(mViews != null && !mViews.isEmpty()) {
            for(VideoListView view: mViews){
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
            for(VideoListView view: mViews){
                view.showNoInternetConnection();
            }
            mViewCommands.afterApply(command);
        }
    }

    @Override
    public final void clearVideoList(){
        ClearVideoListCommand command = new ClearVideoListCommand();
        // A clear goes through the same queue as a load, so clearVideoList() followed by
        // showVideoList(v) arrives as two separate commands, each replayable on its own.
        mViewCommands.beforeApply(command);
        if(mViews != null && !mViews.isEmpty()) {
            for(VideoListView view: mViews){
                view.clearVideoList();
            }
            mViewCommands.afterApply(command);
        }
    }

    public final class VideoListLoadedCommand extends ViewCommand {
        /**
         * The caller's list itself, not a copy; replay passes this same object, or null.
         */
        private List<MegogoVideo> videos;
        VideoListLoadedCommand(List<MegogoVideo> videos) {
            super("videoListLoadedSuccessful", com.arellomobile.mvp.a.a.AddToEndListStrategy.class);
            this.videos = videos;
        }

        /**
         * Replay path; throws ClassCastException if the view is not a VideoListView.
         */
        @Override
        public final void apply(MvpView view) {
            ((VideoListView)view).showVideoList(videos);
        }
    }

    public final class InternalServerErrorCommand extends ViewCommand{
        InternalServerErrorCommand(){
            super("errorInternalServerError", com.arellomobile.mvp.a.a.AddToEndListStrategy.class);
        }

        @Override
        public final void apply(MvpView view){
            ((VideoListView) view).showInternalServerError();
        }
    }

    public final class NoInternetErrorCommand extends ViewCommand{
        NoInternetErrorCommand(){
            super("errorNoInternetConnection", com.arellomobile.mvp.a.a.AddToEndListStrategy.class);
        }

        @Override
        public final void apply(MvpView view){
            ((VideoListView) view).showNoInternetConnection();
        }
    }

    public final class ClearVideoListCommand extends ViewCommand{
        ClearVideoListCommand(){
            // The tag cleanVideoList differs from the load tag videoListLoadedSuccessful.
            super("cleanVideoList", com.arellomobile.mvp.a.a.AddToEndListStrategy.class);
        }

        /**
         * No payload; replay only repeats the clear call on the attached view.
         */
        @Override
        public final void apply(MvpView view){
            ((VideoListView) view).clearVideoList();
        }
    }
}
