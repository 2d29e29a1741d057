/*
 * Searches the Megogo catalogue through VideoSearchPresenter and shows the results in a grid whose
 * column count comes from the vod_grid_columns resource. An editor action on the search field
 * starts a new query. Its first page is requested at once and later pages as the grid scrolls, and
 * each batch arrives in showSearchResults and is added to the adapter. A tap on a result opens its
 * details screen, the tablet one in dual mode.
 */
package ru.brivarix.ott.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.arellomobile.mvp.MvpAppCompatActivity;

import java.util.List;

import ru.brivarix.ott.AppUtils;
import ru.brivarix.ott.R;
import ru.brivarix.ott.adapters.VideoAdapter;
import ru.brivarix.ott.megogo.presenter.VideoSearchPresenter;
import ru.brivarix.ott.model.megogo.MegogoVideo;
import ru.brivarix.ott.presenter.megogo2.SearchView;
import ru.brivarix.ott.widget.EndlessScrollListener;
import rx.functions.Action1;

/**
 * Megogo search over all categories: results in a grid, 200 a page, the next page loaded on
 * scroll.
 */
public class MegogoSearchActivity extends MvpAppCompatActivity implements SearchView {

    /**
     * Results per page; the next page number is derived from it and from the count of results
     * already loaded.
     */
    private static final int PAGE_SIZE = 200;

    VideoSearchPresenter presenter;

    private EditText searchEdit;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private VideoAdapter adapter;
    private TextView errorText;
    /**
     * The current query, which the scroll listener reads when it loads more.
     */
    private String query;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.megogo_search_activity);
        searchEdit = (EditText) findViewById(R.id.edit_search);
        errorText = (TextView) findViewById(R.id.text_error);
        recyclerView = (RecyclerView) findViewById(R.id.list_videos);
        layoutManager = new GridLayoutManager(this, getResources().getInteger(R.integer.vod_grid_columns));
        recyclerView.setLayoutManager(layoutManager);
        adapter = new VideoAdapter(this);
        recyclerView.setAdapter(adapter);
        adapter.videoClicks().subscribe(new Action1<MegogoVideo>() {
            @Override
            public void call(MegogoVideo video) {
                Intent intent = new Intent(MegogoSearchActivity.this, AppUtils.isDualMode(MegogoSearchActivity.this) ?
                        MegogoDetailsInfoActivityTablet.class : MegogoDetailsInfoActivity.class);
                intent.putExtra("video_id_extra", Integer.valueOf(video.id));
                startActivity(intent);
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action searches the trimmed text and is consumed.
                search(v.getText().toString().trim());
                return true;
            }
        });
    }

    /**
     * A new query empties the grid and asks for its first page.
     */
    void search(String text) {
        // Empty or blank input, already trimmed by the caller, leaves the previous results as they
        // are.
        if (text.length() == 0)
            return;
        query = text;
        adapter.clearVideos();
        // Drops the previous query's scroll listener so it cannot keep loading pages for that
        // query.
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page) {
                // The listener's own page counter is not used. The page is the loaded count
                // divided by PAGE_SIZE, rounded up: 0 results give page 0, 200 give 1, and 350
                // give 2.
                presenter.search(query, (adapter.getItemCount() + PAGE_SIZE - 1) / PAGE_SIZE);
            }
        });
        // The first page is 0.
        presenter.search(query, 0);
    }

    @Override
    public void showSearchResults(List<MegogoVideo> videos) {
        errorText.setVisibility(View.GONE);
        // Each page is added after the results already shown.
        adapter.addVideos(videos);
    }

    @Override
    public void showInternalServerError() {
        // The next results hide this message again.
        errorText.setText(R.string.vod_server_error);
        errorText.setVisibility(View.VISIBLE);
    }

    @Override
    public void showNoInternetConnection() {
        errorText.setText(R.string.network_error);
        errorText.setVisibility(View.VISIBLE);
    }
}
