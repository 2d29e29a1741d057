/*
 * On first creation it asks VideoListPresenter for page 0 of the live videos and of the recorded
 * ones. It shows them in two ProsenseVideoAdapter lists: a horizontal row for live streams and a
 * grid for recordings. The presenter calls showLiveList and showVodList with each response, and
 * these append its videos to the matching adapter and hide any error text. A click in either list
 * opens the same details screen, whose phone or tablet form AppUtils.isDualMode chooses.
 */
package ru.brivarix.ott.fragments.prosense;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.arellomobile.mvp.MvpAppCompatFragment;

import ru.brivarix.ott.AppUtils;
import ru.brivarix.ott.R;
import ru.brivarix.ott.adapters.ProsenseVideoAdapter;
import ru.brivarix.ott.model.prosense.ProsenseVideoInfo;
import ru.brivarix.ott.net.responses.ProsenseVideoListResponse;
import ru.brivarix.ott.ui.ProsenseDetailsInfoActivity;
import ru.brivarix.ott.ui.ProsenseDetailsInfoActivityTablet;
import ru.brivarix.ott.video.presenter.VideoListPresenter;
import ru.brivarix.ott.video.view.VideoListView;
import rx.Subscription;
import rx.functions.Action1;

/**
 * Prosense VR videos: the live streams in a row above the grid of recorded videos; a video opens
 * its details.
 */
public class ProsenseFragment extends MvpAppCompatFragment implements VideoListView {

    /**
     * ProsenseFragmentPresenterBinder binds this field by the name "presenter", so it must stay
     * package-visible and keep that name.
     */
    VideoListPresenter presenter;

    private ProsenseVideoAdapter liveAdapter, vodAdapter;
    private TextView errorText;
    private Subscription liveClicks, vodClicks;

    public static ProsenseFragment newInstance() {
        return new ProsenseFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored fragment does not request page 0 again, so its new, empty adapters are filled
        // only by what the presenter delivers to the new view.
        if (savedInstanceState == null) {
            presenter.loadLiveList(0);
            presenter.loadVodList(0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.prosense_fragment, container, false);
        errorText = view.findViewById(R.id.text_error);
        RecyclerView liveList = view.findViewById(R.id.list_live);
        RecyclerView vodList = view.findViewById(R.id.list_vod);
        liveList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        vodList.setLayoutManager(new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.vod_grid_columns)));
        // Each view gets its own adapters, which start empty and are dropped with that view.
        liveAdapter = new ProsenseVideoAdapter(getActivity());
        vodAdapter = new ProsenseVideoAdapter(getActivity());
        liveList.setAdapter(liveAdapter);
        vodList.setAdapter(vodAdapter);
        // One action serves both lists. The id is sent as a String under video_id_extra, unlike
        // the Integer extra of MegogoVideoListTab.
        Action1<ProsenseVideoInfo> openDetails = new Action1<ProsenseVideoInfo>() {
            @Override
            public void call(ProsenseVideoInfo video) {
                Intent intent = new Intent(getActivity(), AppUtils.isDualMode(getActivity()) ?
                        ProsenseDetailsInfoActivityTablet.class : ProsenseDetailsInfoActivity.class);
                intent.putExtra("video_id_extra", String.valueOf(video.id));
                startActivity(intent);
            }
        };
        liveClicks = liveAdapter.videoClicks().subscribe(openDetails);
        vodClicks = vodAdapter.videoClicks().subscribe(openDetails);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Both subscriptions end with the view, so adapters of a destroyed view no longer start
        // activities.
        liveClicks.unsubscribe();
        vodClicks.unsubscribe();
        super.onDestroyView();
    }

    @Override
    public void showVodList(ProsenseVideoListResponse videoList) {
        errorText.setVisibility(View.GONE);
        // Reads videoList.data.videos, so each response must carry data; every call adds to what
        // the grid already shows.
        vodAdapter.addVideos(videoList.data.videos);
    }

    @Override
    public void showLiveList(ProsenseVideoListResponse videoList) {
        errorText.setVisibility(View.GONE);
        liveAdapter.addVideos(videoList.data.videos);
    }

    @Override
    public void showNoInternet() {
        errorText.setText(R.string.network_error);
        errorText.setVisibility(View.VISIBLE);
    }

    @Override
    public void showInternalError() {
        errorText.setText(R.string.vod_server_error);
        errorText.setVisibility(View.VISIBLE);
    }
}
