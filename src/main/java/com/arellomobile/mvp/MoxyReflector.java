/*
 * Static lookup tables that Moxy queries. They are filled once in the class initialiser: presenter
 * classes map to view state providers, view classes map to their presenter binder lists, and
 * strategy classes map to one strategy instance. Lookups use the exact Class key, so a subclass of
 * a registered presenter or view gets null rather than its parent's entry. Binder lists and
 * strategies are the same objects on every call, while getViewState calls the provider on each
 * request.
 */
package com.arellomobile.mvp;

import com.arellomobile.mvp.a.a.AddToEndListStrategy;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.brivarix.ott.fragments.megogo.MegogoFragment;
import ru.brivarix.ott.fragments.megogo.MegogoFragmentPresenterBinder;
import ru.brivarix.ott.fragments.megogo.MegogoVideoListTab;
import ru.brivarix.ott.fragments.megogo.MegogoVideoListTabPresenterBinder;
import ru.brivarix.ott.fragments.prosense.ProsenseFragment;
import ru.brivarix.ott.fragments.prosense.ProsenseFragmentPresenterBinder;
import ru.brivarix.ott.megogo.presenter.PlayerPresenter;
import ru.brivarix.ott.megogo.presenter.PlayerPresenterViewStateProvider;
import ru.brivarix.ott.megogo.presenter.SeasonsPresenter;
import ru.brivarix.ott.megogo.presenter.SeasonsPresenterViewStateProvider;
import ru.brivarix.ott.megogo.presenter.StreamPresenter;
import ru.brivarix.ott.megogo.presenter.StreamPresenterViewStateProvider;
import ru.brivarix.ott.megogo.presenter.VideoDetailsPresenter;
import ru.brivarix.ott.megogo.presenter.VideoDetailsPresenterViewStateProvider;
import ru.brivarix.ott.megogo.presenter.VideoListPresenter;
import ru.brivarix.ott.megogo.presenter.VideoListPresenterViewStateProvider;
import ru.brivarix.ott.megogo.presenter.VideoSearchPresenter;
import ru.brivarix.ott.megogo.presenter.VideoSearchPresenterViewStateProvider;
import ru.brivarix.ott.ui.MegogoDetailsInfoActivity;
import ru.brivarix.ott.ui.MegogoDetailsPresenterBinder;
import ru.brivarix.ott.ui.MegogoPlayerActivity;
import ru.brivarix.ott.ui.MegogoPlayerPresenterBinder;
import ru.brivarix.ott.ui.MegogoSearchActivity;
import ru.brivarix.ott.ui.MegogoSearchPresenterBinder;
import ru.brivarix.ott.ui.ProsenseDetailsInfoActivity;
import ru.brivarix.ott.ui.ProsenseDetailsPresenterBinder;
import ru.brivarix.ott.video.presenter.VideoInfoPresenter;
import ru.brivarix.ott.video.presenter.VideoInfoPresenterProvider;
import ru.brivarix.ott.video.presenter.VideoListPresenterProvider;

/**
 * The app's registry that Moxy looks up: the view state provider of each presenter, the presenter
 * binders of each view that holds presenters, and the state strategies that view commands name.
 */
public final class MoxyReflector {
    /**
     * The maps are written only during class initialisation, which completes before any thread can
     * call the getters, so later reads see them fully filled.
     */
    private static final Map<Class<?>, ViewStateProvider> VIEW_STATE_PROVIDERS = new HashMap<>();
    private static final Map<Class<?>, List<Object>> PRESENTER_BINDERS = new HashMap<>();
    private static final Map<Class<?>, Object> STRATEGIES = new HashMap<>();

    static {
        VIEW_STATE_PROVIDERS.put(VideoDetailsPresenter.class, new VideoDetailsPresenterViewStateProvider());
        VIEW_STATE_PROVIDERS.put(SeasonsPresenter.class, new SeasonsPresenterViewStateProvider());
        VIEW_STATE_PROVIDERS.put(PlayerPresenter.class, new PlayerPresenterViewStateProvider());
        VIEW_STATE_PROVIDERS.put(StreamPresenter.class, new StreamPresenterViewStateProvider());
        VIEW_STATE_PROVIDERS.put(VideoListPresenter.class, new VideoListPresenterViewStateProvider());
        VIEW_STATE_PROVIDERS.put(VideoSearchPresenter.class, new VideoSearchPresenterViewStateProvider());
        VIEW_STATE_PROVIDERS.put(VideoInfoPresenter.class, new VideoInfoPresenterProvider());
        // Two presenters share the simple name VideoListPresenter. The fully qualified name keeps
        // this one as a separate key from the imported one above.
        VIEW_STATE_PROVIDERS.put(ru.brivarix.ott.video.presenter.VideoListPresenter.class, new VideoListPresenterProvider());

        // Each view here has exactly one binder. Arrays.asList gives a fixed-size list, so callers
        // can replace elements but not add or remove any.
        PRESENTER_BINDERS.put(ProsenseDetailsInfoActivity.class, Arrays.<Object>asList(new ProsenseDetailsPresenterBinder()));
        PRESENTER_BINDERS.put(MegogoDetailsInfoActivity.class, Arrays.<Object>asList(new MegogoDetailsPresenterBinder()));
        PRESENTER_BINDERS.put(MegogoPlayerActivity.class, Arrays.<Object>asList(new MegogoPlayerPresenterBinder()));
        PRESENTER_BINDERS.put(MegogoSearchActivity.class, Arrays.<Object>asList(new MegogoSearchPresenterBinder()));
        PRESENTER_BINDERS.put(MegogoFragment.class, Arrays.<Object>asList(new MegogoFragmentPresenterBinder()));
        PRESENTER_BINDERS.put(MegogoVideoListTab.class, Arrays.<Object>asList(new MegogoVideoListTabPresenterBinder()));
        PRESENTER_BINDERS.put(ProsenseFragment.class, Arrays.<Object>asList(new ProsenseFragmentPresenterBinder()));

        // Every lookup of this strategy class returns this same instance.
        STRATEGIES.put(AddToEndListStrategy.class, new AddToEndListStrategy());
    }

    /**
     * A new view state for the presenter class, or null when it has none.
     */
    public static Object getViewState(Class<?> presenterClass) {
        // Null for a presenter class without a registered provider; otherwise whatever the
        // provider returns.
        ViewStateProvider provider = VIEW_STATE_PROVIDERS.get(presenterClass);
        return provider == null ? null : provider.getViewState();
    }

    /**
     * The presenter binders of the view class, or null when it holds no presenters.
     */
    public static List<Object> getPresenterBinders(Class<?> delegated) {
        // Returns the stored list itself, so a change made through it is seen by every later
        // caller.
        return PRESENTER_BINDERS.get(delegated);
    }

    /**
     * Null for any strategy class other than the registered one.
     */
    public static Object getStrategy(Class<?> strategyClass) {
        return STRATEGIES.get(strategyClass);
    }
}
