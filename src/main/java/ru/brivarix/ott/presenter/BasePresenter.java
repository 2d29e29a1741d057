/*
 * Presenter base that collects Rx subscriptions in one CompositeSubscription, so subclasses can
 * drop them midway with clearSubscriptions and all are ended on destroy.
 */
package ru.brivarix.ott.presenter;

import android.support.annotation.NonNull;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.MvpView;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public abstract class BasePresenter<View extends MvpView> extends MvpPresenter<View> {
	private CompositeSubscription disposables = new CompositeSubscription();

	protected final void addSubscription(@NonNull Subscription subscription) {
		disposables.add(subscription);
	}

	/**
	 * Unsubscribes the subscriptions added so far; later ones are collected again.
	 */
	protected final void clearSubscriptions() {
		disposables.clear();
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		// After unsubscribe the composite stays closed, so any later addSubscription is
		// unsubscribed at once.
		disposables.unsubscribe();
	}
}
