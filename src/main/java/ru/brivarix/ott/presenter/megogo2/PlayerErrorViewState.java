/*
 * Records each player error as a ViewCommand before forwarding it to the attached PlayerErrorView
 * instances, so an error raised while no view is attached can still reach a later view through the
 * command's apply. afterApply runs only after at least one view has received the call. Neither
 * command carries a payload; only their tags tell them apart in the queue.
 */
package ru.brivarix.ott.presenter.megogo2;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;

/**
 * View state for PlayerErrorView; its two calls mirror the two error calls of the other
 * presenters, in the same record-then-dispatch order.
 */
public final class PlayerErrorViewState extends MvpViewState<com.google.android.exoplayer2.b.h.PlayerErrorView>
        implements com.google.android.exoplayer2.b.h.PlayerErrorView{

    @Override
    public final void showInternalServerError() {
        InternalServerErrorCommand command = new InternalServerErrorCommand();
        mViewCommands.beforeApply(command);
        // Null or empty mViews: the command stays with beforeApply only and afterApply is skipped.
        if(mViews != null && !mViews.isEmpty()) {
            for (com.google.android.exoplayer2.b.h.PlayerErrorView view : mViews) {
                view.showInternalServerError();
            }
            mViewCommands.afterApply(command);
        }
    }

    @Override
    public final void showNoInternetConnection() {
        NoInternetErrorCommand command = new NoInternetErrorCommand();
        mViewCommands.beforeApply(command);
        if(mViews != null && !mViews.isEmpty()) {
            for (com.google.android.exoplayer2.b.h.PlayerErrorView view : mViews) {
                view.showNoInternetConnection();
            }
            mViewCommands.afterApply(command);
        }
    }



    public final class InternalServerErrorCommand extends ViewCommand{
        InternalServerErrorCommand(){
            super("errorInternalServerError", com.arellomobile.mvp.a.a.AddToEndListStrategy.class);
        }

        /**
         * Replay path; the cast requires the restored view to implement PlayerErrorView, else
         * ClassCastException.
         */
        @Override
        public final void apply(MvpView view){
            ((com.google.android.exoplayer2.b.h.PlayerErrorView) view).showInternalServerError();
        }
    }

    public final class NoInternetErrorCommand extends ViewCommand{
        NoInternetErrorCommand(){
            super("errorNoInternetConnection", com.arellomobile.mvp.a.a.AddToEndListStrategy.class);
        }

        @Override
        public final void apply(MvpView view){
            ((com.google.android.exoplayer2.b.h.PlayerErrorView) view).showNoInternetConnection();
        }
    }
}
