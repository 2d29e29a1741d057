/*
 * Moxy view state for SearchView. A search result list or an error is wrapped in a ViewCommand,
 * passed to mViewCommands.beforeApply, forwarded to each attached view and then passed to
 * afterApply. If no view is attached, the loop and afterApply are skipped, and the command is left
 * for Moxy to replay on attach by calling its apply with the stored arguments. Results and each
 * error kind have their own tag: searchRequestComplete and the two error tags.
 */
package ru.brivarix.ott.presenter.megogo2;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;

import java.util.List;

import ru.brivarix.ott.model.megogo.MegogoVideo;

public final class SearchViewState extends MvpViewState<SearchView> implements SearchView {

    @Override
    public final void showSearchResults(List<MegogoVideo> videos) {
        SearchResultsCommand command = new SearchResultsCommand(videos);
        mViewCommands.beforeApply(command);
        // Null or empty mViews: nothing is shown now and afterApply does not run.
        if(mViews != null && !mViews.isEmpty()) {
            for (SearchView view : mViews) {
                view.showSearchResults(videos);
            }
            mViewCommands.afterApply(command);
        }
    }

    @Override
    public final void showInternalServerError(){
        InternalServerErrorCommand command = new InternalServerErrorCommand();
        mViewCommands.beforeApply(command);
        if(mViews != null && !mViews.isEmpty()) {
            for(SearchView view: mViews){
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
            for(SearchView view: mViews){
                view.showNoInternetConnection();
            }
            mViewCommands.afterApply(command);
        }
    }

    public final class SearchResultsCommand extends ViewCommand {
        /**
         * Holds the caller's list itself, not a copy; replay hands that same object, or null, to
         * showSearchResults.
         */
        private List<MegogoVideo> videos;

        SearchResultsCommand(List<MegogoVideo> videos) {
            super("searchRequestComplete", com.arellomobile.mvp.a.a.AddToEndListStrategy.class);
            this.videos = videos;
        }

        /**
         * Replay entry; the cast fails with ClassCastException for a view that is not a
         * SearchView.
         */
        @Override
        public final void apply(MvpView view) {
            ((SearchView)view).showSearchResults(videos);
        }
    }

    public final class InternalServerErrorCommand extends ViewCommand{
        InternalServerErrorCommand(){
            super("errorInternalServerError", com.arellomobile.mvp.a.a.AddToEndListStrategy.class);
        }

        @Override
        public final void apply(MvpView view){
            ((SearchView) view).showInternalServerError();
        }
    }

    public final class NoInternetErrorCommand extends ViewCommand{
        NoInternetErrorCommand(){
            super("errorNoInternetConnection", com.arellomobile.mvp.a.a.AddToEndListStrategy.class);
        }

        @Override
        public final void apply(MvpView view){
            ((SearchView) view).showNoInternetConnection();
        }
    }
}
