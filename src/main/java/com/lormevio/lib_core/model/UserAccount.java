/*
 * Static helpers that ask the current user session for login status and the phone number.
 */
package com.lormevio.lib_core.model;

import android.text.TextUtils;

import com.lormevio.lib_core.AppInitializer;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.util.concurrent.atomic.AtomicReference;

public class UserAccount {

    /**
     * 是否已经登录
     */
    public static boolean isLoggedIn(){
        // Judges login by a non-empty stored token alone; the user object is not checked.
        return !TextUtils.isEmpty(AppInitializer.getInstance()
                .getComponent().environment().currentUserType().getToken());
    }

    /**
     * 获取当前登录用户的手机
     */
    public static String getPhone(){
        final AtomicReference<String> phone = new AtomicReference<>("");
        final UserSession userSession = AppInitializer.getInstance()
                .getComponent().environment().currentUserType();
        // When the stream replays its latest user during subscribe, as a BehaviorSubject does,
        // phone is set before dispose. With a NullUser or an empty token, phone stays empty.
        userSession.observe().filter((Predicate<UserState>) UserState::isNotNull)
                .filter((Predicate<UserState>) user -> !TextUtils.isEmpty(userSession.getToken()))
                .map(ClassCastMapper.of(User.class)).subscribe(new Consumer<User>() {
            @Override
            public void accept(User duiaUser) {
                phone.set(duiaUser.getPhone());
            }
        }).dispose();
        return phone.get();
    }
}
