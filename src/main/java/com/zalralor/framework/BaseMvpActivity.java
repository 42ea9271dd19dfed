/*
 * Screen base that creates and attaches its presenter in onCreate and binds ButterKnife views
 * whenever a layout is set. In onDestroy it unbinds those views and detaches the presenter.
 */
package com.zalralor.framework;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * A screen with a presenter. Its views are bound by ButterKnife once the content view is set.
 */
public abstract class BaseMvpActivity<V extends BaseMvpView, P extends BaseMvpPresenter<V>>
        extends AppCompatActivity implements BaseMvpView {

    protected P presenter;
    private Unbinder unbinder;

    protected abstract P createPresenter();

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
        // The cast holds only if the subclass implements V.
        presenter.attachView((V) this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        unbinder = ButterKnife.bind(this);
    }

    @Override
    protected void onDestroy() {
        // Null when no layout was ever set, so there is nothing to unbind.
        if (unbinder != null) {
            unbinder.unbind();
        }
        presenter.detachView();
        super.onDestroy();
    }
}
