/*
 * Moxy view state for ConfigView. Each call wraps the event in a ViewCommand and passes it to
 * mViewCommands.beforeApply, which lets the command's strategy place it in the queue that Moxy
 * replays to views attaching later. It then forwards the call to every attached view and finally
 * calls afterApply. When no view is attached, only beforeApply runs, so the command can still
 * reach a later view through its apply. None of these calls take arguments, so the nested commands
 * carry only a tag and a strategy class.
 */
package ru.brivarix.ott.presenter.megogo2;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;

public final class ConfigViewState extends MvpViewState<ConfigView> implements ConfigView {

    @Override
    public final void showConfig() {
        ConfigLoadedCommand command = new ConfigLoadedCommand();
        mViewCommands.beforeApply(command);
        // A null or empty view set skips both the loop and afterApply; e.g. showConfig() while no
        // view is attached only reaches beforeApply.
        if(mViews != null && !mViews.isEmpty()) {
            for (ConfigView view : mViews) {
                view.showConfig();
            }
            mViewCommands.afterApply(command);
        }
    }

    @Override
    public final void showInternalServerError(){
        InternalServerErrorCommand command = new InternalServerErrorCommand();
        mViewCommands.beforeApply(command);
        if(mViews != null && !mViews.isEmpty()) {
            for(ConfigView view: mViews){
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
            for(ConfigView view: mViews){
                view.showNoInternetConnection();
            }
            mViewCommands.afterApply(command);
        }
    }

    public final class ConfigLoadedCommand extends ViewCommand {
        ConfigLoadedCommand() {
            // Same tag as the config command in DetailsViewState, but it is recorded only in this
            // presenter's view state.
            super("configLoadedSuccessful", com.arellomobile.mvp.a.a.AddToEndListStrategy.class);
        }

        /**
         * Runs on replay; the cast throws ClassCastException if handed a view that is not a
         * ConfigView.
         */
        @Override
        public final void apply(MvpView view) {
            ((ConfigView)view).showConfig();
        }
    }

    public final class InternalServerErrorCommand extends ViewCommand{
        InternalServerErrorCommand(){
            super("errorInternalServerError", com.arellomobile.mvp.a.a.AddToEndListStrategy.class);
        }

        @Override
        public final void apply(MvpView view){
            ((ConfigView) view).showInternalServerError();
        }
    }

    public final class NoInternetErrorCommand extends ViewCommand{
        NoInternetErrorCommand(){
            super("errorNoInternetConnection", com.arellomobile.mvp.a.a.AddToEndListStrategy.class);
        }

        @Override
        public final void apply(MvpView view){
            ((ConfigView) view).showNoInternetConnection();
        }
    }
}
