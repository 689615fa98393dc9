/*
 * Base view model that exposes screen state events as PublishSubjects for the base screens to
 * observe, and takes its environment from the app component. The emit methods push a placeholder
 * object whose only meaning is that the event happened. loadingSubject carries a Boolean that
 * subclasses push themselves. Disposables added here are cleared in onCleared.
 */
package com.lormevio.lib_core.basic;

import android.text.TextUtils;

import com.lormevio.lib_core.AppInitializer;
import com.lormevio.lib_core.viewmodel.EnvViewModel;
import com.ui.toast.ToastProvider;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

public abstract class BasicViewModel extends EnvViewModel {
    protected CompositeDisposable disposables = new CompositeDisposable();

    protected PublishSubject emptySubject = PublishSubject.create();
    protected PublishSubject<Boolean> loadingSubject = PublishSubject.create();
    protected PublishSubject progressSubject = PublishSubject.create();
    protected PublishSubject errorSubject = PublishSubject.create();
    protected PublishSubject noNetworkSubject = PublishSubject.create();
    protected PublishSubject contentSubject = PublishSubject.create();

    /**
     * Reads the environment from the AppInitializer singleton, so that singleton must be
     * initialized before any view model is created.
     */
    public BasicViewModel() {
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

    protected void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Clears the disposables added by subclasses when the view model is discarded, ending
        // their work.
        disposables.clear();
    }

    protected void showToast(String message){
        // Uses the application context, so a toast does not depend on any activity being alive.
        ToastProvider.getManager().show(AppInitializer.getInstance().getApplication(),message);
    }

    public boolean hasValidUserType(){
        // Valid means the token is non-empty and is not the text "null" or "NULL"; for example, a
        // token of "null" returns false.
        String type = environment.currentUserType().getToken();
        return !TextUtils.isEmpty(type) && !"null".equals(type) && !"NULL".equals(type);
    }
}
