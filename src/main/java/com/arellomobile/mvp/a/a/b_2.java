package com.arellomobile.mvp.a.a;

import com.arellomobile.mvp.h;

import java.util.List;

import rx.functions.d;

/**
 * Strategy that places an incoming command into a view's command list, changing that list in
 * place.
 */
public interface b_2 extends com.google.android.gms.common.api.a_2.c, d<rx.b_2, rx.b_2> {
    /**
     * Solves, how to put incoming mvpview command inside state (in the queue)
     *
     * @param currentState    mvpview state (commands queue)
     * @param incomingCommand mvpview command
     */
    <View extends h> void a(List<com.arellomobile.mvp.a.b_2<View>> currentState, com.arellomobile.mvp.a.b_2<View> incomingCommand);
}
