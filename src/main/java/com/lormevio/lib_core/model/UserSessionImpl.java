/*
 * A session backed by two preference stores, one for the token and one for the user as JSON, with
 * the current user held in a BehaviorSubject. Login, logout and update all push into that subject.
 * A subscription writes each later real User to the user store, and both login and logout resync
 * the push tags.
 */
package com.lormevio.lib_core.model;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lormevio.lib_core.preference.PreferenceStore;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.Observable;

@NBSInstrumented
public final class UserSessionImpl extends UserSession {

    private final PreferenceStore userStore;
    private final PreferenceStore tokenStore;

    private final BehaviorSubject<UserState> state = BehaviorSubject.create();

    public UserSessionImpl(@NonNull PreferenceStore tokenStore, @NonNull PreferenceStore userStore, @NonNull Gson gson) {
        this.tokenStore = tokenStore;
        this.userStore = userStore;
        // Subscribing before seeding means skip(1) drops the loaded user. NullUser is filtered
        // out, so update with a NullUser leaves the stored JSON untouched.
        state.skip(1L).filter((Predicate<UserState>) UserState::isNotNull).map(userState -> (User) userState).subscribe((Consumer<User>) user -> {
            userStore.setValue(!(gson instanceof Gson) ? gson.toJson(user, User.class) : NBSGsonInstrumentation.toJson((Gson) gson, user, User.class));
        });

        String user = userStore.getValue();
        UserState stateUser = (UserState) (!(gson instanceof Gson) ? gson.fromJson(user, User.class) : NBSGsonInstrumentation.fromJson((Gson) gson, user, User.class));
        // A null parse result seeds a NullUser instead, since the subject cannot carry null.
        state.onNext(stateUser == null ? new NullUser() : stateUser);
    }

    @Nullable
    @Override
    public String getToken() {
        return tokenStore.getValue();
    }

    @NonNull
    @Override
    public Observable<UserState> observe() {
        return state;
    }


    @Override
    public void update(@NonNull UserState user) {
        state.onNext(user);
    }

    @Override
    public void login(@NonNull UserState user, @NonNull String token) {
        // Stores the token before emitting the user, so subscribers and syncPushTags that read
        // getToken already see it.
        tokenStore.setValue(token);
        state.onNext(user);
        PushManager.syncPushTags();
    }

    /**
     * 跳转登录界面
     */
    @Override
    public void navigateToLogin() {
        logout();
        // Clears the session first, then opens the login route with NEW_TASK and CLEAR_TASK, which
        // empties the existing task.
        ARouter.getInstance().build("/login/LoginActivity").withFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).navigation();
    }

    @Override
    public void logout() {
        // Clears both stores before emitting NullUser, so the tag sync that follows finds no token
        // and deletes the push alias.
        userStore.clear();
        tokenStore.clear();
        state.onNext(new NullUser());
        PushManager.syncPushTags();
    }

}
