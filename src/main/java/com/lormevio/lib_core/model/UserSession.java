/*
 * Defines the contract for the signed-in session: token access, a stream of user states, login,
 * logout, user updates and navigation to the login screen.
 */
package com.lormevio.lib_core.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import io.reactivex.Observable;

public abstract class UserSession {

    @Nullable
    public abstract String getToken();

    public abstract void update(@NonNull UserState user);

    public abstract void login(@NonNull UserState user, @NonNull String token);

    @NonNull
    public abstract Observable<UserState> observe();

    /**
     * 跳转登录界面
     */
    public abstract void navigateToLogin();

    public abstract void logout();
}
