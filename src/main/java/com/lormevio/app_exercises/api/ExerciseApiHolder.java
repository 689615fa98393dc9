/*
 * Keeps one process-wide ExerciseApi, created from the environment's shared Retrofit, for callers
 * such as KnowledgeStudyTask.
 */
package com.lormevio.app_exercises.api;

import com.lormevio.lib_core.AppInitializer;

public class ExerciseApiHolder {
    ExerciseApi api;

    // Lazy initialization Holder class idiom for static fields
    static class InstanceHolder {
        /**
         * Built on the first getInstance call; the JVM initializes this nested class once, under
         * its own lock.
         */
        static ExerciseApiHolder instance = new ExerciseApiHolder();
    }

    private ExerciseApiHolder() {
        api = AppInitializer.getInstance().getComponent().environment().fudaoRetrofit4Observable()
                .create(ExerciseApi.class);
    }

    public static ExerciseApiHolder getInstance() {
        return InstanceHolder.instance;
    }

    public ExerciseApi getApi() {
        return api;
    }
}
