/*
 * Builds the whole injection graph once, in the constructor, from four modules that the Builder
 * creates when they are not set. initialize creates providers in dependency order so that each
 * factory receives providers that already exist, for example Gson before Retrofit and Retrofit
 * before both net APIs. Each inject overload then forwards to a members injector, which pulls
 * values from those providers at injection time. Two components built separately hold separate
 * singletons.
 */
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
 * Every provider wrapped with dagger.internal.DoubleCheck.provider is shared; streamSourceProvider is not, so it builds
 * a new StreamLoader on each get().
 */
public final class DaggerAppComponent implements AppComponent {
  private Provider<ConfigSource> configSourceProvider;

  private Provider<Retrofit> retrofitProvider;

  private Provider<Gson> gsonProvider;

  private Provider<MegogoNativeNetApi> megogoNativeProvider;

  private MembersInjector<NativeApiBase> nativeInjector;

  private Provider<MegogoBeelineProxyNetApi> megogoBeelineProxyProvider;

  private MembersInjector<BeelineProxyBase> beelineProxyInjector;

  private Provider<VideoListSource> videoListSourceProvider;

  private MembersInjector<VideoListPresenter> videoListInjector;

  private Provider<SearchSource> searchSourceProvider;

  private MembersInjector<VideoSearchPresenter> videoSearchInjector;

  private Provider<StreamSource> streamSourceProvider;

  private Provider<EpisodesSource> episodesSourceProvider;

  private MembersInjector<StreamPresenter> streamInjector;

  private Provider<VideoApi> videoApiProvider;

  private MembersInjector<ru.brivarix.ott.video.presenter.VideoListPresenter> prosenseVideoListInjector;

  private MembersInjector<SeasonsPresenter> seasonsInjector;

  private Provider<ProsenseBeelineProxyNetApi> prosenseProvider;

  private MembersInjector<ProxyApiHolder> prosenseInjector;

  private Provider<VideoInfoSource> videoInfoSourceProvider;

  private MembersInjector<VideoDetailsPresenter> videoDetailsInjector;

  private MembersInjector<VideoInfoPresenter> videoInfoInjector;

  private MembersInjector<PlayerPresenter> playerInjector;

  /**
   * The constructor is private, so Builder.build is the only way in, and build ensures every
   * module is non-null before initialize reads them.
   */
  private DaggerAppComponent(Builder builder) {  assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {

    // Gson comes first because RetrofitFactory and the statistics API factory both take
    // gsonProvider; moving a line above the provider it uses would hand that factory a null field.
    this.gsonProvider = dagger.internal.DoubleCheck.provider(GsonProviderFactory.create(builder.retrofitModule));

    // One Retrofit instance, built on first use, backs both the proxy and the native net APIs
    // below.
    this.retrofitProvider = dagger.internal.DoubleCheck.provider(RetrofitFactory.create(builder.retrofitModule, gsonProvider));

    this.megogoBeelineProxyProvider = dagger.internal.DoubleCheck.provider(MegogoBeelineProxyApiFactory.create(builder.retrofitModule, retrofitProvider));

    this.beelineProxyInjector = BeelineProxyBaseMembersInjector.create(megogoBeelineProxyProvider);

    this.megogoNativeProvider = dagger.internal.DoubleCheck.provider(MegogoNativeApiFactory.create(builder.retrofitModule, retrofitProvider));

    this.nativeInjector = NativeApiBaseMembersInjector.create(megogoNativeProvider);

    // configSourceProvider goes to both seasonsInjector and videoDetailsInjector, so both
    // presenters receive the same ConfigSource.
    this.configSourceProvider = dagger.internal.DoubleCheck.provider(ConfigSourceFactory.create(builder.repositoryModule));

    this.seasonsInjector = SeasonsPresenterMembersInjector.create(configSourceProvider);

    this.videoListSourceProvider = dagger.internal.DoubleCheck.provider(VideoListSourceFactory.create(builder.repositoryModule));

    this.videoListInjector = VideoListPresenterMembersInjector.create(videoListSourceProvider);

    this.videoInfoSourceProvider = dagger.internal.DoubleCheck.provider(VideoInfoSourceFactory.create(builder.repositoryModule));

    // Left unwrapped, so each injection of a video details or stream presenter gets its own
    // StreamLoader.
    this.streamSourceProvider = StreamSourceFactory.create(builder.repositoryModule);

    // Shared, so video details and player presenters receive the same episodes loader.
    this.episodesSourceProvider = dagger.internal.DoubleCheck.provider(EpisodesSourceFactory.create(builder.repositoryModule));

    this.videoDetailsInjector = VideoDetailsPresenterMembersInjector.create(videoInfoSourceProvider, streamSourceProvider, episodesSourceProvider, configSourceProvider);

    this.playerInjector = PlayerPresenterMembersInjector.create(episodesSourceProvider);

    this.streamInjector = StreamPresenterMembersInjector.create(streamSourceProvider);

    this.searchSourceProvider = dagger.internal.DoubleCheck.provider(SearchSourceFactory.create(builder.repositoryModule));

    this.videoSearchInjector = VideoSearchPresenterMembersInjector.create(searchSourceProvider);

    // The statistics API is given gsonProvider but not retrofitProvider, so it is not built from
    // the Retrofit instance above.
    this.prosenseProvider = dagger.internal.DoubleCheck.provider(ProsenseBeelineProxyApiFactory.create(builder.statisticsModule, gsonProvider));

    this.prosenseInjector = ProxyApiHolder_MembersInjector.create(prosenseProvider);

    // The single VideoApi feeds both the video package's list presenter and its info presenter.
    this.videoApiProvider = dagger.internal.DoubleCheck.provider(VideoApiFactory.create(builder.controllerModule));

    this.prosenseVideoListInjector = VideoListPresenter_MembersInjector.create(videoApiProvider);

    this.videoInfoInjector = VideoInfoPresenter_MembersInjector.create(videoApiProvider);
  }


  /**
   * Every inject overload only forwards; each injector is assigned in initialize before the
   * constructor returns.
   */
  @Override
  public void inject(BeelineProxyBase instance) {
    beelineProxyInjector.injectMembers(instance);
  }

  @Override
  public void inject(NativeApiBase instance) {
    nativeInjector.injectMembers(instance);
  }

  @Override
  public void inject(VideoDetailsPresenter instance) {
    videoDetailsInjector.injectMembers(instance);
  }

  @Override
  public void inject(SeasonsPresenter instance) {
    seasonsInjector.injectMembers(instance);
  }

  @Override
  public void inject(PlayerPresenter instance) {
    playerInjector.injectMembers(instance);
  }

  @Override
  public void inject(VideoSearchPresenter instance) {
    videoSearchInjector.injectMembers(instance);
  }

  @Override
  public void inject(StreamPresenter instance) {
    streamInjector.injectMembers(instance);
  }

  @Override
  public void inject(VideoListPresenter instance) {
    videoListInjector.injectMembers(instance);
  }

  @Override
  public void inject(ProxyApiHolder instance) {
    prosenseInjector.injectMembers(instance);
  }

  @Override
  public void inject(VideoInfoPresenter instance) {
    videoInfoInjector.injectMembers(instance);
  }

  /**
   * Fully qualified because the imported VideoListPresenter is a different class.
   */
  @Override
  public void inject(ru.brivarix.ott.video.presenter.VideoListPresenter instance) {
    prosenseVideoListInjector.injectMembers(instance);
  }

  /**
   * Each setter rejects null through Preconditions.checkNotNull and returns the builder for
   * chaining; any module left unset is created with its no-argument constructor in build.
   */
  public static final class Builder {
    private RetrofitModule retrofitModule;
    private RepositoryModule repositoryModule;
    private StatisticsModule statisticsModule;
    private ControllerModule controllerModule;

    private Builder() {
    }

    /**
     * Calling build twice reuses the same module objects but returns a new component with its own
     * singletons.
     */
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
