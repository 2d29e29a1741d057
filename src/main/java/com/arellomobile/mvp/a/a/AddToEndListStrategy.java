/*
 * Appends each incoming command to the end of the list state, so commands keep their arrival order
 * and none are replaced.
 */
package com.arellomobile.mvp.a.a;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy;

import java.util.List;

public class AddToEndListStrategy extends AddToEndStrategy implements ListStrategy {

    @Override
    public final <View extends MvpView> void putCommand(List<com.arellomobile.mvp.a.TrackedViewCommand<View>> currentState, com.arellomobile.mvp.a.TrackedViewCommand<View> incomingCommand) {
        currentState.add(incomingCommand);
    }
}
