/*
 * Keeps the current app configuration in a BehaviorSubject seeded from JSON in a preference store,
 * and writes each later non-null configuration back to that store as JSON. Subscribers to observe
 * get the latest value at once and then every update.
 */
package com.lormevio.lib_core.model;

import android.support.annotation.NonNull;
import android.util.Log;

import com.lormevio.lib_core.preference.PreferenceStore;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.Observable;

@NBSInstrumented
public class ConfigRepository extends ConfigSource {
    private final PreferenceStore store;

    private final BehaviorSubject<ConfigState> state = BehaviorSubject.create();

    public ConfigRepository(@NonNull PreferenceStore store, @NonNull Gson gson) {
        this.store = store;
        // Subscribing before seeding means skip(1) drops exactly the seed, so the seed is not
        // written back. NullConfig values are filtered out, so they never overwrite the stored
        // JSON.
        state.skip(1L).filter((Predicate<ConfigState>) ConfigState::isNotNull).map(config -> (AppConfig) config).subscribe((Consumer<AppConfig>) appConfig -> {
            store.setValue(!(gson instanceof Gson) ? gson.toJson(appConfig, AppConfig.class) : NBSGsonInstrumentation.toJson((Gson) gson, appConfig, AppConfig.class));
        });

        Log.e("TEST", "==============" + System.getProperty("line.separator"));
        com.orhanobut.logger.Logger.d(store.getValue());
        String appConfig = store.getValue();
        ConfigState config = (ConfigState) (!(gson instanceof Gson) ? gson.fromJson(appConfig, AppConfig.class) : NBSGsonInstrumentation.fromJson((Gson) gson, appConfig, AppConfig.class));
        // When parsing yields null, a NullConfig seeds the subject instead, since an RxJava
        // subject rejects null items.
        state.onNext(config == null ? new NullConfig() : config);
    }

    @Override
    public Observable<ConfigState> observe() {
        return state;
    }

    @Override
    public void update(ConfigState config) {
        state.onNext(config);
    }
}
