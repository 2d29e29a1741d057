/*
 * Passes a single stream result, or one of two errors, from the presenter to attached StreamView
 * instances. Each call first builds a command and gives it to mViewCommands.beforeApply, then
 * calls every attached view, then afterApply. With no attached view, only beforeApply runs. Moxy
 * replays queued commands to a view that attaches later by invoking apply, which repeats the
 * original call with the stored stream.
 */
package ru.brivarix.ott.presenter.megogo2;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;

import ru.brivarix.ott.model.megogo.MegogoStream;

/**
 * View state for StreamView; its stream command uses the same tag as the one in DetailsViewState,
 * but each is recorded only in its own view state.
 */
public final class StreamViewState extends MvpViewState<StreamView> implements StreamView {

    @Override
    public final void showStream(MegogoStream stream) {
        StreamLoadedCommand command = new StreamLoadedCommand(stream);
        mViewCommands.beforeApply(command);
        // Example: showStream(s) with no view attached skips the loop; a view attaching later can
        // get showStream(s) through StreamLoadedCommand.apply.
        if(mViews != null && !mViews.isEmpty()) {
            for (StreamView view : mViews) {
                view.showStream(stream);
            }
            mViewCommands.afterApply(command);
        }
    }

    @Override
    public final void showInternalServerError(){
        InternalServerErrorCommand command = new InternalServerErrorCommand();
        mViewCommands.beforeApply(command);
        if(mViews != null && !mViews.isEmpty()) {
            for(StreamView view: mViews){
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
            for(StreamView view: mViews){
                view.showNoInternetConnection();
            }
            mViewCommands.afterApply(command);
        }
    }

    public final class StreamLoadedCommand extends ViewCommand {
        /**
         * Reference to the caller's stream, kept unchanged for replay; null is kept as null.
         */
        private MegogoStream stream;

        StreamLoadedCommand(MegogoStream stream) {
            super("streamInfoLoadedSuccessful", com.arellomobile.mvp.a.a.AddToEndListStrategy.class);
            this.stream = stream;
        }

        /**
         * The cast requires a StreamView; any other MvpView raises ClassCastException.
         */
        @Override
        public final void apply(MvpView view) {
            ((StreamView)view).showStream(stream);
        }
    }

    public final class InternalServerErrorCommand extends ViewCommand{
        InternalServerErrorCommand(){
            super("errorInternalServerError", com.arellomobile.mvp.a.a.AddToEndListStrategy.class);
        }

        /**
         * No stored data, so replay just repeats the error callback.
         */
        @Override
        public final void apply(MvpView view){
            ((StreamView) view).showInternalServerError();
        }
    }

    public final class NoInternetErrorCommand extends ViewCommand{
        NoInternetErrorCommand(){
            super("errorNoInternetConnection", com.arellomobile.mvp.a.a.AddToEndListStrategy.class);
        }

        @Override
        public final void apply(MvpView view){
            ((StreamView) view).showNoInternetConnection();
        }
    }
}
