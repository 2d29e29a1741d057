package ru.brivarix.ott.di;

import com.google.gson.Gson;

import javax.inject.Provider;

import dagger.MembersInjector;
import retrofit2.Retrofit;

import ru.brivarix.ott.net.requests_retrofit.MegogoBeelineProxyNetApi;
import ru.brivarix.ott.net.requests_retrofit.MegogoNativeNetApi;
import ru.brivarix.ott.net.requests_retrofit.ProsenseBeelineProxyNetApi;
import dagger.internal.Preconditions;
import ru.brivarix.ott.presenter.megogo.BeelineProxyBase;
import ru.brivarix.ott.presenter.megogo.BeelineProxyBaseMembersInjector;
import ru.brivarix.ott.presenter.megogo.ConfigSource;
import ru.brivarix.ott.presenter.megogo.EpisodesSource;
import ru.brivarix.ott.presenter.megogo.NativeApiBase;
import ru.brivarix.ott.presenter.megogo.NativeApiBaseMembersInjector;
import ru.brivarix.ott.presenter.megogo.SearchSource;
import ru.brivarix.ott.presenter.megogo.StreamSource;
import ru.brivarix.ott.presenter.megogo.VideoInfoSource;
import ru.brivarix.ott.presenter.megogo.VideoListSource;
import ru.brivarix.ott.megogo.presenter.PlayerPresenter;
import ru.brivarix.ott.megogo.presenter.PlayerPresenterMembersInjector;
import ru.brivarix.ott.megogo.presenter.SeasonsPresenter;
import ru.brivarix.ott.megogo.presenter.SeasonsPresenterMembersInjector;
import ru.brivarix.ott.megogo.presenter.StreamPresenter;
import ru.brivarix.ott.megogo.presenter.StreamPresenterMembersInjector;
import ru.brivarix.ott.megogo.presenter.VideoDetailsPresenter;
import ru.brivarix.ott.megogo.presenter.VideoDetailsPresenterMembersInjector;
import ru.brivarix.ott.megogo.presenter.VideoListPresenter;
import ru.brivarix.ott.megogo.presenter.VideoListPresenterMembersInjector;
import ru.brivarix.ott.megogo.presenter.VideoSearchPresenter;
import ru.brivarix.ott.megogo.presenter.VideoSearchPresenterMembersInjector;
import ru.brivarix.ott.video.api.ProxyApiHolder;
import ru.brivarix.ott.video.api.ProxyApiHolder_MembersInjector;
import ru.brivarix.ott.video.api.VideoApi;
import ru.brivarix.ott.video.presenter.VideoInfoPresenter;
import ru.brivarix.ott.video.presenter.VideoInfoPresenter_MembersInjector;
import ru.brivarix.ott.video.presenter.VideoListPresenter_MembersInjector;

/**
 * Component that wires the Retrofit APIs and the megogo data sources into presenters and holders.
 * Every provider wrapped with dagger.internal.DoubleCheck.provider is shared; sessionFactory is not, so it builds
 * a new StreamLoader on each get().
 */
public final class DaggerAppComponent implements AppComponent {
  private Provider<ConfigSource> userProfileProvider;

  private Provider<Retrofit> retrofitProvider;

  private Provider<Gson> gsonProvider;

  private Provider<MegogoNativeNetApi> megogoNativeProvider;

  private MembersInjector<NativeApiBase> nativeInjector;

  private Provider<MegogoBeelineProxyNetApi> megogoBeelineProxyProvider;

  private MembersInjector<BeelineProxyBase> settingsInjector;

  private Provider<VideoListSource> sessionProvider;

  private MembersInjector<VideoListPresenter> sessionInjector;

  private Provider<SearchSource> tokenProvider;

  private MembersInjector<VideoSearchPresenter> tokenAccessInjector;

  private Provider<StreamSource> sessionFactory;

  private Provider<EpisodesSource> cacheProvider;

  private MembersInjector<StreamPresenter> tokenInjector;

  private Provider<VideoApi> channelProvider;

  private MembersInjector<ru.brivarix.ott.video.presenter.VideoListPresenter> channelInjector;

  private MembersInjector<SeasonsPresenter> userProfileInjector;

  private Provider<ProsenseBeelineProxyNetApi> prosenseProvider;

  private MembersInjector<ProxyApiHolder> prosenseInjector;

  private Provider<VideoInfoSource> settingsProvider;

  private MembersInjector<VideoDetailsPresenter> cacheInjector;

  private MembersInjector<VideoInfoPresenter> channelInjectorTwo;

  private MembersInjector<PlayerPresenter> cacheInjectorTwo;

  /**
   * The builder has already filled in any missing modules with defaults before this runs.
   */
  private DaggerAppComponent(Builder builder) {  assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {

    this.gsonProvider = dagger.internal.DoubleCheck.provider(GsonProviderFactory.create(builder.retrofitModule));

    this.retrofitProvider = dagger.internal.DoubleCheck.provider(RetrofitFactory.create(builder.retrofitModule, gsonProvider));

    this.megogoBeelineProxyProvider = dagger.internal.DoubleCheck.provider(MegogoBeelineProxyApiFactory.create(builder.retrofitModule, retrofitProvider));

    this.settingsInjector = BeelineProxyBaseMembersInjector.create(megogoBeelineProxyProvider);

    this.megogoNativeProvider = dagger.internal.DoubleCheck.provider(MegogoNativeApiFactory.create(builder.retrofitModule, retrofitProvider));

    this.nativeInjector = NativeApiBaseMembersInjector.create(megogoNativeProvider);

    this.userProfileProvider = dagger.internal.DoubleCheck.provider(UserProviderFactory.create(builder.repositoryModule));

    this.userProfileInjector = SeasonsPresenterMembersInjector.create(userProfileProvider);

    this.sessionProvider = dagger.internal.DoubleCheck.provider(TokenProviderFactory.create(builder.repositoryModule));

    this.sessionInjector = VideoListPresenterMembersInjector.create(sessionProvider);

    this.settingsProvider = dagger.internal.DoubleCheck.provider(SettingsProviderFactory.create(builder.repositoryModule));

    this.sessionFactory = SessionProviderFactory.create(builder.repositoryModule);

    this.cacheProvider = dagger.internal.DoubleCheck.provider(CacheProviderFactory.create(builder.repositoryModule));

    // VideoDetailsPresenter receives four sources. The config and episode sources are the same
    // shared instances that SeasonsPresenter and PlayerPresenter get.
    this.cacheInjector = VideoDetailsPresenterMembersInjector.create(settingsProvider, sessionFactory, cacheProvider, userProfileProvider);

    this.cacheInjectorTwo = PlayerPresenterMembersInjector.create(cacheProvider);

    // StreamPresenter gets a new StreamLoader on every injection.
    this.tokenInjector = StreamPresenterMembersInjector.create(sessionFactory);

    this.tokenProvider = dagger.internal.DoubleCheck.provider(ProfileProviderFactory.create(builder.repositoryModule));

    this.tokenAccessInjector = VideoSearchPresenterMembersInjector.create(tokenProvider);

    this.prosenseProvider = dagger.internal.DoubleCheck.provider(ProsenseBeelineProxyApiFactory.create(builder.statisticsModule, gsonProvider));

    this.prosenseInjector = ProxyApiHolder_MembersInjector.create(prosenseProvider);

    // Both video presenters below share this one VideoApi instance.
    this.channelProvider = dagger.internal.DoubleCheck.provider(VideoApiFactory.create(builder.controllerModule));

    this.channelInjector = VideoListPresenter_MembersInjector.create(channelProvider);

    this.channelInjectorTwo = VideoInfoPresenter_MembersInjector.create(channelProvider);
  }


  @Override
  public void inject(BeelineProxyBase mpresenter) {
    settingsInjector.injectMembers(mpresenter);
  }

  @Override
  public void inject(NativeApiBase mpresenter) {
    nativeInjector.injectMembers(mpresenter);
  }

  @Override
  public void inject(VideoDetailsPresenter mpresenter) {
    cacheInjector.injectMembers(mpresenter);
  }

  @Override
  public void inject(SeasonsPresenter mpresenter) {
    userProfileInjector.injectMembers(mpresenter);
  }

  @Override
  public void inject(PlayerPresenter mpresenter) {
    cacheInjectorTwo.injectMembers(mpresenter);
  }

  @Override
  public void inject(VideoSearchPresenter mpresenter) {
    tokenAccessInjector.injectMembers(mpresenter);
  }

  @Override
  public void inject(StreamPresenter mpresenter) {
    tokenInjector.injectMembers(mpresenter);
  }

  @Override
  public void inject(VideoListPresenter mpresenter) {
    sessionInjector.injectMembers(mpresenter);
  }

  @Override
  public void inject(ProxyApiHolder repository) {
    prosenseInjector.injectMembers(repository);
  }

  @Override
  public void inject(VideoInfoPresenter repository) {
    channelInjectorTwo.injectMembers(repository);
  }

  @Override
  public void inject(ru.brivarix.ott.video.presenter.VideoListPresenter repository) {
    channelInjector.injectMembers(repository);
  }

  /**
   * Any module not set here gets its default in build(). The setters reject null.
   */
  public static final class Builder {
    private RetrofitModule retrofitModule;
    private RepositoryModule repositoryModule;
    private StatisticsModule statisticsModule;
    private ControllerModule controllerModule;

    private Builder() {
    }

    public AppComponent build() {
      if (retrofitModule == null) {
        this.retrofitModule = new RetrofitModule();
      }
      if (repositoryModule == null) {
        this.repositoryModule = new RepositoryModule();
      }
      if (statisticsModule == null) {
        this.statisticsModule = new StatisticsModule();
      }
      if (controllerModule == null) {
        this.controllerModule = new ControllerModule();
      }
      return new DaggerAppComponent(this);
    }

    public Builder setRepositoryModule(RepositoryModule repositoryModule) {
      this.repositoryModule = Preconditions.checkNotNull(repositoryModule);
      return this;
    }

    public Builder setRetrofitModule(RetrofitModule retrofitModule) {
      this.retrofitModule = Preconditions.checkNotNull(retrofitModule);
      return this;
    }

    public Builder setControllerModule(ControllerModule controllerModule) {
      this.controllerModule = Preconditions.checkNotNull(controllerModule);
      return this;
    }

    public Builder setStatisticsModule(StatisticsModule statisticsModule) {
      this.statisticsModule = Preconditions.checkNotNull(statisticsModule);
      return this;
    }
  }
}
