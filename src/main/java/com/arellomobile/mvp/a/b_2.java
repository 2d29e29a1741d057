package com.arellomobile.mvp.a;

import com.arellomobile.mvp.MvpView;

public abstract class b_2<View extends MvpView> {
    /**
     * The strategy class given at construction. Only this is kept.
     */
    private final Class<? extends com.arellomobile.mvp.a.a.ListStrategy> a;

    protected b_2(String tag, Class<? extends com.arellomobile.mvp.a.a.ListStrategy> tagClass) {
        this.a = tagClass;
    }

    public final Class<? extends com.arellomobile.mvp.a.a.ListStrategy> a() {
        return a;
    }

    public abstract void a(View view);
}
