package com.arellomobile.mvp.a;

import com.arellomobile.mvp.MvpView;

public abstract class b_2<View extends MvpView> {
    /**
     * The strategy class given at construction. Only this is kept.
     */
    private final Class<? extends com.arellomobile.mvp.a.a.b_2> a;

    protected b_2(String tag, Class<? extends com.arellomobile.mvp.a.a.b_2> tagClass) {
        this.a = tagClass;
    }

    public final Class<? extends com.arellomobile.mvp.a.a.b_2> a() {
        return a;
    }

    public abstract void a(View view);
}
