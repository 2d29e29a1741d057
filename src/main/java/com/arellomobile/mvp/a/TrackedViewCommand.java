/*
 * An action to perform on an MvpView that carries a ListStrategy subclass fixed at construction;
 * subclasses implement apply to act on the given view.
 */
package com.arellomobile.mvp.a;

import com.arellomobile.mvp.MvpView;

public abstract class TrackedViewCommand<View extends MvpView> {
    private final Class<? extends com.arellomobile.mvp.a.a.ListStrategy> strategyType;

    protected TrackedViewCommand(String tag, Class<? extends com.arellomobile.mvp.a.a.ListStrategy> strategyType) {
        this.strategyType = strategyType;
    }

    public final Class<? extends com.arellomobile.mvp.a.a.ListStrategy> getStrategyType() {
        return strategyType;
    }

    public abstract void apply(View view);
}
