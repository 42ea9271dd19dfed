package com.zalralor.framework;

/**
 * Holds its view while the screen lives.
 */
public class BaseMvpPresenter<V extends BaseMvpView> {
    private V view;

    public void attachView(V view) {
        this.view = view;
    }

    public void detachView() {
        view = null;
    }

    public V getView() {
        return view;
    }
}
