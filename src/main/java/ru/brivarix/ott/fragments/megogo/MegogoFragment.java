/*
 * On a first creation it resets the shared genre choice and asks SeasonsPresenter for the
 * configuration; showConfig then builds one MegogoVideoListTab per entry of
 * GenreFormatter.getConfig().categories. The genre choice lives in GenreFormatter and the sort
 * code in this fragment, and each tab reads both whenever it requests a page. Changing either
 * through its dialog calls refreshAll on the tabs adapter, so every tab reloads from its first
 * page. If the configuration request fails, a message shows in errorText until a configuration
 * arrives.
 */
package ru.brivarix.ott.fragments.megogo;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.arellomobile.mvp.MvpAppCompatFragment;

import java.util.ArrayList;

import ru.brivarix.ott.R;
import ru.brivarix.ott.adapters.FragmentTabsAdapter;
import ru.brivarix.ott.adapters.GenreAdapter;
import ru.brivarix.ott.megogo.presenter.SeasonsPresenter;
import ru.brivarix.ott.model.megogo.MegogoCategory;
import ru.brivarix.ott.presenter.megogo2.ConfigView;
import ru.brivarix.ott.ui.MegogoSearchActivity;
import ru.brivarix.ott.utils.GenreFormatter;
import ru.brivarix.ott.widget.RadioChoiceDialog;

/**
 * Megogo catalogue: one tab per category of the configuration, each a paged grid of that category;
 * the genre filter and the sort apply to every tab. The menu items for films, serials and cartoons
 * open it on the category at their index.
 */
public class MegogoFragment extends MvpAppCompatFragment implements ConfigView {

    /**
     * This argument is set only by newInstance, and showConfig reads it, so the fragment must be
     * created through newInstance.
     */
    private static final String CATEGORY_INDEX = "category_index";

    /**
     * MegogoFragmentPresenterBinder binds this field by the name "presenter", so it must stay
     * package-visible and keep that name. onCreate calls it right after super.onCreate, so binding
     * must be done by then.
     */
    SeasonsPresenter presenter;

    /**
     * Null until the first configuration arrives. It is kept across views of the same fragment
     * instance, so a rebuilt view gets the same tabs back.
     */
    private FragmentTabsAdapter tabsAdapter;
    private ViewPager viewPager;
    private TextView errorText;
    /**
     * Sort code of VideoListLoader: 0 recommended, 1 newly added, 2 popular.
     */
    private int sortType;

    public static MegogoFragment newInstance(int categoryIndex) {
        MegogoFragment fragment = new MegogoFragment();
        Bundle args = new Bundle();
        args.putInt(CATEGORY_INDEX, categoryIndex);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a brand-new fragment resets the genres to all and loads the configuration. A
        // restored one keeps its genre choice and reads back the sort code that
        // onSaveInstanceState stored under the same "sort_type" key.
        if (savedInstanceState == null) {
            // A new catalogue starts with all genres.
            GenreFormatter.setGenreIds(true, new ArrayList<Integer>());
            presenter.requestSeasons();
        } else {
            sortType = savedInstanceState.getInt("sort_type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.megogo_fragment, container, false);
        viewPager = view.findViewById(R.id.view_pager);
        errorText = view.findViewById(R.id.text_error);
        view.findViewById(R.id.btn_genres).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGenres();
            }
        });
        view.findViewById(R.id.btn_sort).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSort();
            }
        });
        view.findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), MegogoSearchActivity.class));
            }
        });
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("sort_type", sortType);
    }

    public int getSortType() {
        return sortType;
    }

    @Override
    public void showConfig() {
        errorText.setVisibility(View.GONE);
        // A new view of this fragment (back from the back stack) gets the tabs it had.
        if (tabsAdapter != null) {
            viewPager.setAdapter(tabsAdapter);
            return;
        }
        // Tabs are added in category order, so tab position i is category i of the configuration;
        // showGenres relies on this to find the current category id.
        tabsAdapter = new FragmentTabsAdapter(getChildFragmentManager());
        for (MegogoCategory category : GenreFormatter.getConfig().categories) {
            tabsAdapter.addFragment(MegogoVideoListTab.newInstance(category.id), category.title);
        }
        viewPager.setAdapter(tabsAdapter);
        // Selects the requested tab only on this first build; for example, newInstance(1) opens on
        // the second category.
        viewPager.setCurrentItem(getArguments().getInt(CATEGORY_INDEX));
    }

    @Override
    public void showInternalServerError() {
        showError(getString(R.string.vod_server_error));
    }

    @Override
    public void showNoInternetConnection() {
        showError(getString(R.string.network_error));
    }

    /**
     * The message stays visible until showConfig hides it again.
     */
    private void showError(String message) {
        errorText.setText(message);
        errorText.setVisibility(View.VISIBLE);
    }

    /**
     * The genres of the category in the current tab; the choice holds for every tab until changed.
     */
    private void showGenres() {
        // Without tabs there is no current category, so the button does nothing until the
        // configuration has loaded.
        if (tabsAdapter == null)
            return;
        int categoryId = GenreFormatter.getConfig().categories.get(viewPager.getCurrentItem()).id;
        final GenreAdapter genreAdapter = new GenreAdapter(getActivity(), GenreFormatter.isGenresEnabled(),
                GenreFormatter.getGenreIds(), GenreFormatter.getGenresByCategory(categoryId));
        ListView listView = new ListView(getActivity());
        listView.setAdapter(genreAdapter);
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.vod_genres)
                .setView(listView)
                .setNegativeButton(R.string.btn_cancel, null)
                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The choice is stored once in GenreFormatter, not per tab, and every tab
                        // reloads from page 0 with it. Cancel changes nothing.
                        GenreFormatter.setGenreIds(genreAdapter.allSelected(), genreAdapter.selectedIds());
                        tabsAdapter.refreshAll();
                    }
                })
                .show();
    }

    private void showSort() {
        // The position in vod_sort_types is used as the sort code, so the array order must match
        // those codes; the current code is preselected.
        new RadioChoiceDialog(getActivity(), getResources().getStringArray(R.array.vod_sort_types), sortType)
                .setTitle(R.string.vod_sort)
                .setOkButton(R.string.btn_ok)
                .setCancelButton(R.string.btn_cancel)
                .setSelectionListener(new RadioChoiceDialog.SelectionListener() {
                    @Override
                    public void onSelected(int selected) {
                        // The new code is kept even before any tabs exist; tabs built later read
                        // it through getSortType.
                        sortType = selected;
                        if (tabsAdapter != null)
                            tabsAdapter.refreshAll();
                    }
                })
                .show();
    }
}
