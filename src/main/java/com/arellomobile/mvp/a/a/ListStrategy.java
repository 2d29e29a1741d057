package com.arellomobile.mvp.a.a;

import com.arellomobile.mvp.MvpView;

import java.util.List;

import com.arellomobile.mvp.viewstate.strategy.StateStrategy;

/**
 * Strategy that places an incoming command into a view's command list, changing that list in
 * place.
 */
public interface ListStrategy extends StateStrategy {
    /**
     * Solves, how to put incoming mvpview command inside state (in the queue)
     *
     * @param currentState    mvpview state (commands queue)
     * @param incomingCommand mvpview command
     */
    <View extends MvpView> void putCommand(List<com.arellomobile.mvp.a.TrackedViewCommand<View>> currentState, com.arellomobile.mvp.a.TrackedViewCommand<View> incomingCommand);
}
