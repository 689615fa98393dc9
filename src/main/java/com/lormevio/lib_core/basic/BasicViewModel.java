package com.lormevio.lib_core.basic;

import android.text.TextUtils;

import com.lormevio.lib_core.AppInitializer;
import com.lormevio.lib_core.viewmodel.EnvViewModel;
import com.ui.toast.ToastProvider;

import io.reactivex.a.a_2;
import io.reactivex.i.b_2;

/**
 * Each emit method pushes a fresh placeholder Object. The Basic*Arch observers react only to the
 * arrival of an event, never to its value.
 */
public abstract class BasicViewModel extends EnvViewModel {
    protected a_2 disposables = new a_2();

    protected b_2 emptySubject = b_2.i();
    protected b_2<Boolean> loadingSubject = b_2.i();
    protected b_2 progressSubject = b_2.i();
    protected b_2 errorSubject = b_2.i();
    protected b_2 noNetworkSubject = b_2.i();
    protected b_2 contentSubject = b_2.i();

    public BasicViewModel() {
        // The environment comes from the AppInitializer singleton, so it must be set up before any
        // view model is constructed.
        super(AppInitializer.getInstance().getComponent().environment());
    }

    public void emitEmpty() {
        emptySubject.onNext(new Object());
    }

    public void emitProgress() {
        progressSubject.onNext(new Object());
    }

    public void emitError() {
        errorSubject.onNext(new Object());
    }

    public void emitNoNetwork() {
        noNetworkSubject.onNext(new Object());
    }

    public void emitContent() {
        contentSubject.onNext(new Object());
    }

    protected void addDisposable(io.reactivex.a.b_2 disposable) {
        disposables.a(disposable);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        disposables.a();
    }

    protected void showToast(String message){
        ToastProvider.getManager().show(AppInitializer.getInstance().getApplication(),message);
    }

    public boolean hasValidUserType(){
        String type = environment.currentUserType().get();
        // Empty, null, and the literal strings "null" and "NULL" all count as no user type; a
        // value such as "Null" still passes.
        return !TextUtils.isEmpty(type) && !"null".equals(type) && !"NULL".equals(type);
    }
}
