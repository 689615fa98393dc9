/*
 * Wires the app's object graph for AppComponent: the Builder collects the modules and initialize
 * wraps every factory in DoubleCheck, so each binding is created lazily on its first get and then
 * reused for the life of this component. Providers are built in dependency order, from the
 * Application and SharedPreferences through preference stores, user session, config, build info
 * and host environment, to interceptors, two OkHttp clients, four Retrofit instances and finally
 * Environment, which depends on most of them. environment() is the entry that triggers
 * construction; inject does nothing.
 */
package com.lormevio.lib_core;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import com.lormevio.lib_core.di.AccessTokenPreferenceFactory;
import com.lormevio.lib_core.di.AccessTokenPreferenceFactory2;
import com.lormevio.lib_core.di.AppModule;
import com.lormevio.lib_core.di.ApplicationFactory;
import com.lormevio.lib_core.di.BuildFactory;
import com.lormevio.lib_core.di.ConfigPreferenceFactory;
import com.lormevio.lib_core.di.ConfigTypeFactory;
import com.lormevio.lib_core.di.CurrentUserTypeFactory;
import com.lormevio.lib_core.di.EnvironmentFactory;
import com.lormevio.lib_core.di.GsonFactory;
import com.lormevio.lib_core.di.HostEnvFactory;
import com.lormevio.lib_core.di.FudaoRetrofitFactory;
import com.lormevio.lib_core.di.LegacyModule;
import com.lormevio.lib_core.di.NetworkModule;
import com.lormevio.lib_core.di.LoggingInterceptorFactory;
import com.lormevio.lib_core.di.TikuRetrofitFactory;
import com.lormevio.lib_core.di.OkHttpClientFactory;
import com.lormevio.lib_core.di.PackageInfoFactory;
import com.lormevio.lib_core.di.ParamOkHttpClientFactory;
import com.lormevio.lib_core.di.FudaoRetrofit4ObservableFactory;
import com.lormevio.lib_core.di.PreferenceDelegateFactory;
import com.lormevio.lib_core.di.PreferenceModule;
import com.lormevio.lib_core.di.RequestParamInterceptorFactory;
import com.lormevio.lib_core.di.RetryInterceptorFactory;
import com.lormevio.lib_core.di.OldRetrofitFactory;
import com.lormevio.lib_core.di.SharedPreferencesFactory;
import com.lormevio.lib_core.di.SignInterceptorFactory;
import com.lormevio.lib_core.di.TokenInterceptorFactory;
import com.lormevio.lib_core.di.UserPreferenceFactory;
import com.lormevio.lib_core.env.Build;
import com.lormevio.lib_core.env.Environment;
import com.lormevio.lib_core.env.HostEnv;
import com.lormevio.lib_core.model.ConfigSource;
import com.lormevio.lib_core.model.UserSession;
import com.lormevio.lib_core.interceptor.RequestParamInterceptor;
import com.lormevio.lib_core.interceptor.RetryInterceptor;
import com.lormevio.lib_core.interceptor.SignInterceptor;
import com.lormevio.lib_core.interceptor.TokenInterceptor;
import com.lormevio.lib_core.preference.PreferenceHolder;
import com.lormevio.lib_core.preference.PreferenceStore;
import com.google.gson.Gson;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;

public final class DaggerAppComponent implements AppComponent {
	private Provider<Application> applicationProvider;
	private Provider<SharedPreferences> provideSharedPreferencesProvider;
	private Provider<PreferenceStore> provideUserPreferenceProvider;
	private Provider<PreferenceStore> provideConfigPreferenceProvider;
	private Provider<PreferenceStore> provideAccessTokenPreferenceProvider;
	private Provider<PreferenceStore> provideAccessTokenPreferenceProvider2;
	private Provider<PreferenceHolder> providePreferenceDelegateProvider;
	private Provider<Gson> provideGsonProvider;
	private Provider<UserSession> provideCurrentUserProvider;
	private Provider<ConfigSource> provideConfigSourceProvider;
	private Provider<PackageInfo> providePackageInfoProvider;
	private Provider<Build> provideBuildProvider;
	private Provider<HostEnv> provideHostEnvProvider;
	/**
	 * Holds the HttpLoggingInterceptor from the NetworkModule kept in cacheModule, shared by both
	 * OkHttp clients.
	 */
	private Provider<HttpLoggingInterceptor> cacheProvider;
	private Provider<TokenInterceptor> tokenInterceptorProvider;
	private Provider<RetryInterceptor> retryInterceptorProvider;
	private Provider<SignInterceptor> signInterceptorProvider;
	private Provider<OkHttpClient> provideOkHttpClientProvider;
	/**
	 * The four Retrofit providers map to factories in these pairs: this one to
	 * TikuRetrofitFactory, saas to OldRetrofitFactory, keTang to FudaoRetrofitFactory and picture
	 * to FudaoRetrofit4ObservableFactory.
	 */
	private Provider<Retrofit> providePaasRetrofitProvider;
	private Provider<RequestParamInterceptor> requestParamInterceptorProvider;
	private Provider<OkHttpClient> okHttpClientProvider;
	private Provider<Retrofit> saasRetrofitProvider;
	private Provider<Retrofit> provideKeTangRetrofitProvider;
	private Provider<Retrofit> pictureRetrofitProvider;
	private Provider<Environment> provideEnvironmentProvider;

	private DaggerAppComponent(Builder builder) {
		initialize(builder);
	}

	public static Builder builder() {
		return new Builder();
	}

	/**
	 * Each provider is handed by reference into later factories at the moment of assignment, so a
	 * dependency must be assigned above its users; moved below them, it would be passed as null.
	 */
	private void initialize(final Builder builder) {
		// Only appModule supplies the Application; SharedPreferences, PackageInfo and the host
		// environment all reach it through this provider.
		this.applicationProvider = DoubleCheck.provider(ApplicationFactory.create(builder.appModule));
		// builder.networkModule is the PreferenceModule despite its name; the four preference
		// stores below all derive from this one SharedPreferences.
		this.provideSharedPreferencesProvider = DoubleCheck.provider(SharedPreferencesFactory.create(builder.networkModule, applicationProvider));
		this.provideUserPreferenceProvider = DoubleCheck.provider(UserPreferenceFactory.create(builder.networkModule, provideSharedPreferencesProvider));
		this.provideConfigPreferenceProvider = DoubleCheck.provider(ConfigPreferenceFactory.create(builder.networkModule, provideSharedPreferencesProvider));
		// The field without a 2 is fed by AccessTokenPreferenceFactory2 and the field ending in 2
		// by AccessTokenPreferenceFactory; PreferenceDelegateFactory receives them in field order.
		this.provideAccessTokenPreferenceProvider = DoubleCheck.provider(AccessTokenPreferenceFactory2.create(builder.networkModule, provideSharedPreferencesProvider));
		this.provideAccessTokenPreferenceProvider2 = DoubleCheck.provider(AccessTokenPreferenceFactory.create(builder.networkModule, provideSharedPreferencesProvider));
		this.providePreferenceDelegateProvider = DoubleCheck.provider(PreferenceDelegateFactory.create(builder.networkModule, provideUserPreferenceProvider, provideConfigPreferenceProvider, provideAccessTokenPreferenceProvider, provideAccessTokenPreferenceProvider2));
		this.provideGsonProvider = DoubleCheck.provider(GsonFactory.create(builder.appModule));
		// The user session is built from the first access-token store, the user store and Gson.
		this.provideCurrentUserProvider = DoubleCheck.provider(CurrentUserTypeFactory.create(builder.appModule, provideAccessTokenPreferenceProvider, provideUserPreferenceProvider, provideGsonProvider));
		this.provideConfigSourceProvider = DoubleCheck.provider(ConfigTypeFactory.create(builder.appModule, provideConfigPreferenceProvider, provideGsonProvider));
		this.providePackageInfoProvider = DoubleCheck.provider(PackageInfoFactory.create(applicationProvider));
		// Build info comes only from PackageInfo, with no module argument.
		this.provideBuildProvider = DoubleCheck.provider(BuildFactory.create(providePackageInfoProvider));
		this.provideHostEnvProvider = DoubleCheck.provider(HostEnvFactory.create(builder.appModule, applicationProvider, provideGsonProvider));
		this.cacheProvider = DoubleCheck.provider(LoggingInterceptorFactory.create(builder.cacheModule));
		// The token, sign and request-param interceptors take the same three inputs: user session,
		// config source and build info.
		this.tokenInterceptorProvider = DoubleCheck.provider(TokenInterceptorFactory.create(builder.cacheModule, provideCurrentUserProvider, provideConfigSourceProvider, provideBuildProvider));
		this.retryInterceptorProvider = DoubleCheck.provider(RetryInterceptorFactory.create(builder.cacheModule));
		this.signInterceptorProvider = DoubleCheck.provider(SignInterceptorFactory.create(builder.cacheModule, provideCurrentUserProvider, provideConfigSourceProvider, provideBuildProvider));
		// First client: logging, token, retry and sign interceptors; only the Tiku-backed Retrofit
		// uses it.
		this.provideOkHttpClientProvider = DoubleCheck.provider(OkHttpClientFactory.create(builder.cacheModule, provideBuildProvider, cacheProvider, tokenInterceptorProvider, retryInterceptorProvider, signInterceptorProvider));
		this.providePaasRetrofitProvider = DoubleCheck.provider(TikuRetrofitFactory.create(builder.cacheModule, provideHostEnvProvider, provideOkHttpClientProvider, provideGsonProvider));
		this.requestParamInterceptorProvider = DoubleCheck.provider(RequestParamInterceptorFactory.create(builder.cacheModule, provideCurrentUserProvider, provideConfigSourceProvider, provideBuildProvider));
		// Second client: the same logging, token and retry instances, with the request-param
		// interceptor in place of the sign one; the other three Retrofits use it.
		this.okHttpClientProvider = DoubleCheck.provider(ParamOkHttpClientFactory.create(builder.cacheModule, provideBuildProvider, cacheProvider, tokenInterceptorProvider, retryInterceptorProvider, requestParamInterceptorProvider));
		this.saasRetrofitProvider = DoubleCheck.provider(OldRetrofitFactory.create(builder.cacheModule, provideHostEnvProvider, okHttpClientProvider, provideGsonProvider));
		this.provideKeTangRetrofitProvider = DoubleCheck.provider(FudaoRetrofitFactory.create(builder.cacheModule, provideHostEnvProvider, okHttpClientProvider, provideGsonProvider));
		this.pictureRetrofitProvider = DoubleCheck.provider(FudaoRetrofit4ObservableFactory.create(builder.cacheModule, provideHostEnvProvider, okHttpClientProvider, provideGsonProvider));
		// Environment takes the preference holder, user session, config source, build info, Gson,
		// host environment and all four Retrofits.
		this.provideEnvironmentProvider = DoubleCheck.provider(EnvironmentFactory.create(builder.appModule, providePreferenceDelegateProvider, provideCurrentUserProvider, provideConfigSourceProvider, provideBuildProvider, provideGsonProvider, provideHostEnvProvider, providePaasRetrofitProvider, saasRetrofitProvider, provideKeTangRetrofitProvider, pictureRetrofitProvider));
	}

	@Override
	public Environment environment() {
		// DoubleCheck makes every call after the first return the same Environment object.
		return provideEnvironmentProvider.get();
	}

	/**
	 * Empty body: calling it sets nothing on the AppInitializer passed in.
	 */
	@Override
	public void inject(AppInitializer app) {

	}

	public static final class Builder {
		private AppModule appModule;
		/**
		 * Field names are crossed with their types: networkModule holds a PreferenceModule and
		 * cacheModule a NetworkModule.
		 */
		private PreferenceModule networkModule;
		private NetworkModule cacheModule;

		private Builder() {
		}

		/**
		 * appModule is required and has no default, so build throws IllegalStateException without
		 * it; the other two modules fall back to fresh default instances.
		 */
		public AppComponent build() {
			if (appModule == null) {
				throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
			}
			if (networkModule == null) {
				this.networkModule = new PreferenceModule();
			}
			if (cacheModule == null) {
				this.cacheModule = new NetworkModule();
			}
			return new DaggerAppComponent(this);
		}

		public Builder appModule(AppModule appModule) {
			// Preconditions.checkNotNull throws NullPointerException on a null argument, so each
			// setter rejects null at once rather than at build.
			this.appModule = Preconditions.checkNotNull(appModule);
			return this;
		}

		public Builder networkModule(PreferenceModule preferenceModule) {
			this.networkModule = Preconditions.checkNotNull(preferenceModule);
			return this;
		}

		public Builder cacheModule(NetworkModule networkModule) {
			this.cacheModule = Preconditions.checkNotNull(networkModule);
			return this;
		}

		/**
		 * The module is null-checked and then dropped; no binding above reads it.
		 */
		@Deprecated
		public Builder legacyModule(LegacyModule legacyModule) {
			Preconditions.checkNotNull(legacyModule);
			return this;
		}
	}
}
