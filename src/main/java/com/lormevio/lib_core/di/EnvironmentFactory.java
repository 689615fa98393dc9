/*
 * Dagger factory for Environment, which bundles the preference holder, user session, config
 * source, build info, Gson, host settings and four Retrofit instances. The constructor and create
 * only store eleven references, and nothing is resolved until get(). get() calls every provider
 * and passes the values to AppModule.provideEnvironment, then rejects a null result. The factory
 * keeps no result, so each get() call resolves all ten providers again and builds a new
 * Environment through the module's builder.
 */
package com.lormevio.lib_core.di;

import com.lormevio.lib_core.model.ConfigSource;
import com.lormevio.lib_core.model.UserSession;
import com.lormevio.lib_core.env.Build;
import com.lormevio.lib_core.env.Environment;
import com.lormevio.lib_core.env.HostEnv;
import com.lormevio.lib_core.preference.PreferenceHolder;
import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class EnvironmentFactory
    implements Factory<Environment> {
  private final AppModule module;

  /**
   * Supplies the PreferenceHolder that AppModule places in the Environment's
   * preferenceTypeDelegate slot.
   */
  private final Provider<PreferenceHolder> preferenceDelegateProvider;

  private final Provider<UserSession> userTypeProvider;

  private final Provider<ConfigSource> configTypeProvider;

  private final Provider<Build> buildProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<HostEnv> hostEnvProvider;

  /**
   * The four Retrofit providers share one type and differ only by position. The order tiku, old,
   * fudao, fudaoRetrofit4Observable must hold in every method here, or the Environment's Retrofit
   * slots get mixed up.
   */
  private final Provider<Retrofit> tikuRetrofitProvider;

  private final Provider<Retrofit> oldRetrofitProvider;

  private final Provider<Retrofit> fudaoRetrofitProvider;

  private final Provider<Retrofit> fudaoRetrofit4ObservableProvider;

  public EnvironmentFactory(
      AppModule module,
      Provider<PreferenceHolder> preferenceDelegateProvider,
      Provider<UserSession> userTypeProvider,
      Provider<ConfigSource> configTypeProvider,
      Provider<Build> buildProvider,
      Provider<Gson> gsonProvider,
      Provider<HostEnv> hostEnvProvider,
      Provider<Retrofit> tikuRetrofitProvider,
      Provider<Retrofit> oldRetrofitProvider,
      Provider<Retrofit> fudaoRetrofitProvider,
      Provider<Retrofit> fudaoRetrofit4ObservableProvider) {
    this.module = module;
    this.preferenceDelegateProvider = preferenceDelegateProvider;
    this.userTypeProvider = userTypeProvider;
    this.configTypeProvider = configTypeProvider;
    this.buildProvider = buildProvider;
    this.gsonProvider = gsonProvider;
    this.hostEnvProvider = hostEnvProvider;
    this.tikuRetrofitProvider = tikuRetrofitProvider;
    this.oldRetrofitProvider = oldRetrofitProvider;
    this.fudaoRetrofitProvider = fudaoRetrofitProvider;
    this.fudaoRetrofit4ObservableProvider = fudaoRetrofit4ObservableProvider;
  }

  @Override
  public Environment get() {
    return provideFromProviders(module, preferenceDelegateProvider, userTypeProvider, configTypeProvider, buildProvider, gsonProvider, hostEnvProvider, tikuRetrofitProvider, oldRetrofitProvider, fudaoRetrofitProvider, fudaoRetrofit4ObservableProvider);
  }

  public static Environment provideFromProviders(
      AppModule module,
      Provider<PreferenceHolder> preferenceDelegateProvider,
      Provider<UserSession> userTypeProvider,
      Provider<ConfigSource> configTypeProvider,
      Provider<Build> buildProvider,
      Provider<Gson> gsonProvider,
      Provider<HostEnv> hostEnvProvider,
      Provider<Retrofit> tikuRetrofitProvider,
      Provider<Retrofit> oldRetrofitProvider,
      Provider<Retrofit> fudaoRetrofitProvider,
      Provider<Retrofit> fudaoRetrofit4ObservableProvider) {
    // Java evaluates arguments left to right, so the providers are queried in the listed order. A
    // provider that throws stops the later ones from being queried, and no Environment is built.
    return provideEnvironment(
        module,
        preferenceDelegateProvider.get(), userTypeProvider.get(), configTypeProvider.get(), buildProvider.get(), gsonProvider.get(), hostEnvProvider.get(), tikuRetrofitProvider.get(), oldRetrofitProvider.get(), fudaoRetrofitProvider.get(), fudaoRetrofit4ObservableProvider.get());
  }

  public static EnvironmentFactory create(
      AppModule module,
      Provider<PreferenceHolder> preferenceDelegateProvider,
      Provider<UserSession> userTypeProvider,
      Provider<ConfigSource> configTypeProvider,
      Provider<Build> buildProvider,
      Provider<Gson> gsonProvider,
      Provider<HostEnv> hostEnvProvider,
      Provider<Retrofit> tikuRetrofitProvider,
      Provider<Retrofit> oldRetrofitProvider,
      Provider<Retrofit> fudaoRetrofitProvider,
      Provider<Retrofit> fudaoRetrofit4ObservableProvider) {
    return new EnvironmentFactory(
        module,
        preferenceDelegateProvider,
        userTypeProvider,
        configTypeProvider,
        buildProvider,
        gsonProvider,
        hostEnvProvider,
        tikuRetrofitProvider,
        oldRetrofitProvider,
        fudaoRetrofitProvider,
        fudaoRetrofit4ObservableProvider);
  }

  /**
   * Takes values that are already resolved, so a caller holding the objects can skip the
   * providers; the result still goes through the same null check.
   */
  public static Environment provideEnvironment(
      AppModule instance,
      PreferenceHolder preferenceDelegate,
      UserSession userType,
      ConfigSource configType,
      Build build,
      Gson gson,
      HostEnv hostEnv,
      Retrofit tikuRetrofit,
      Retrofit oldRetrofit,
      Retrofit fudaoRetrofit,
      Retrofit fudaoRetrofit4Observable) {
    // A null Environment from the module becomes a NullPointerException with the given message.
    return Preconditions.checkNotNull(instance.provideEnvironment(
        preferenceDelegate, userType, configType, build, gson, hostEnv, tikuRetrofit, oldRetrofit, fudaoRetrofit, fudaoRetrofit4Observable), "Cannot return null from a non-@Nullable @Provides method");
  }
}
