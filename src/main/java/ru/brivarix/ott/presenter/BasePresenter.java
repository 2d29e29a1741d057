package ru.brivarix.ott.presenter;

import android.support.annotation.NonNull;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.MvpView;

import rx.e.b_2;
import rx.j;

public abstract class BasePresenter<View extends MvpView> extends MvpPresenter<View> {
	/**
	 * Collects every subscription added, so all of them end together.
	 */
	private b_2 disposables = new b_2();

	protected final void addSubscription(@NonNull j subscription) {
		disposables.a(subscription);
	}

	@Override
	public final void e() {
		super.e();
		// Unsubscribes all collected subscriptions once the presenter ends, after the base
		// teardown.
		disposables.a();
	}
}
