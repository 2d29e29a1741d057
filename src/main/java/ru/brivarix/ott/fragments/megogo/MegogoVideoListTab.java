/*
 * Asks VideoListPresenter for pages of one category and appends each page it receives to a
 * VideoAdapter grid. Pages are numbered from 0. The first page is requested when the presenter
 * holds no videos yet, and later pages when the scroll listener calls onLoadMore. Each request
 * reads the current sort code from the parent MegogoFragment and the genre filter from
 * GenreFormatter. refresh resets the presenter and starts over at page 0, so a changed filter or
 * sort takes effect from the first page.
 */
package ru.brivarix.ott.fragments.megogo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import ru.brivarix.ott.AppUtils;
import ru.brivarix.ott.R;
import ru.brivarix.ott.adapters.VideoAdapter;
import ru.brivarix.ott.fragments.tabs.FragmentTab;
import ru.brivarix.ott.megogo.presenter.VideoListPresenter;
import ru.brivarix.ott.model.megogo.MegogoVideo;
import ru.brivarix.ott.presenter.megogo2.VideoListView;
import ru.brivarix.ott.ui.MegogoDetailsInfoActivity;
import ru.brivarix.ott.ui.MegogoDetailsInfoActivityTablet;
import ru.brivarix.ott.utils.GenreFormatter;
import ru.brivarix.ott.widget.EndlessScrollListener;
import rx.Subscription;
import rx.functions.Action1;

/**
 * One category of the Megogo catalogue: a grid loaded 20 videos a page as it is scrolled, with
 * the genre filter and sort of the hosting MegogoFragment.
 */
public class MegogoVideoListTab extends FragmentTab implements VideoListView {

    private static final String CATEGORY_ID = "category_id";
    /**
     * The next page number is derived by dividing the item count by this value, so it must equal
     * the number of videos in a full page.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * MegogoVideoListTabPresenterBinder binds this field by the name "presenter", so it must stay
     * package-visible and keep that name.
     */
    VideoListPresenter presenter;

    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private VideoAdapter adapter;
    private TextView errorText;
    private Subscription clicks;

    public static MegogoVideoListTab newInstance(int categoryId) {
        MegogoVideoListTab tab = new MegogoVideoListTab();
        Bundle args = new Bundle();
        args.putInt(CATEGORY_ID, categoryId);
        tab.setArguments(args);
        return tab;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A presenter that already has videos is not asked again, so recreating the tab does not
        // reload page 0.
        if (!presenter.hasVideos())
            requestPage(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.megogo_video_list_tab, container, false);
        errorText = view.findViewById(R.id.text_error);
        recyclerView = view.findViewById(R.id.list_videos);
        layoutManager = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.vod_grid_columns));
        recyclerView.setLayoutManager(layoutManager);
        // The view state gives a new view every page loaded so far, so each view starts empty.
        adapter = new VideoAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(newScrollListener());
        // Clicks open the details screen. The subscription is ended in onDestroyView, so the
        // adapter of a destroyed view no longer starts activities.
        clicks = adapter.videoClicks().subscribe(new Action1<MegogoVideo>() {
            @Override
            public void call(MegogoVideo video) {
                openDetails(video);
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        clicks.unsubscribe();
        super.onDestroyView();
    }

    /**
     * Starts again from the first page with the current genres and sort.
     */
    @Override
    public void refresh() {
        presenter.reset();
        // With no view yet, only the request is sent. Otherwise a fresh listener replaces the old
        // one, so any state the old listener kept about earlier pages is dropped with the reset.
        if (recyclerView != null) {
            recyclerView.clearOnScrollListeners();
            recyclerView.addOnScrollListener(newScrollListener());
        }
        requestPage(0);
    }

    private EndlessScrollListener newScrollListener() {
        return new EndlessScrollListener(layoutManager) {
            // The listener's own page argument is not used. With 40 videos shown the next request
            // is (40 + 19) / 20 = 2, and with 45 it is 64 / 20 = 3.
            @Override
            public void onLoadMore(int page) {
                // The next page follows the videos shown (a short last page counts as one), which may have been replayed to this view.
                requestPage((adapter.getItemCount() + PAGE_SIZE - 1) / PAGE_SIZE);
            }
        };
    }

    private void requestPage(int page) {
        // Without a MegogoFragment parent the sort code is 0.
        int sortType = getParentFragment() instanceof MegogoFragment ? ((MegogoFragment) getParentFragment()).getSortType() : 0;
        // While GenreFormatter reports genres as enabled, null is sent instead of the stored id
        // list.
        List<Integer> genres = GenreFormatter.isGenresEnabled() ? null : GenreFormatter.getGenreIds();
        presenter.requestVideoList(getArguments().getInt(CATEGORY_ID), sortType, genres, page);
    }

    private void openDetails(MegogoVideo video) {
        Intent intent = new Intent(getActivity(), AppUtils.isDualMode(getActivity()) ?
                MegogoDetailsInfoActivityTablet.class : MegogoDetailsInfoActivity.class);
        // The id is put as an Integer under video_id_extra, whichever of the two activities
        // AppUtils.isDualMode selects.
        intent.putExtra("video_id_extra", Integer.valueOf(video.id));
        startActivity(intent);
    }

    @Override
    public void showVideoList(List<MegogoVideo> videos) {
        errorText.setVisibility(View.GONE);
        // Each page is appended rather than replacing the grid, so the grid grows as pages arrive;
        // clearVideoList empties it.
        adapter.addVideos(videos);
    }

    @Override
    public void clearVideoList() {
        adapter.clearVideos();
    }

    @Override
    public void showInternalServerError() {
        errorText.setText(R.string.vod_server_error);
        errorText.setVisibility(View.VISIBLE);
    }

    @Override
    public void showNoInternetConnection() {
        errorText.setText(R.string.network_error);
        errorText.setVisibility(View.VISIBLE);
    }
}
