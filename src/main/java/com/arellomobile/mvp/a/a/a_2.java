package com.arellomobile.mvp.a.a;

import com.arellomobile.mvp.h;

import java.util.List;

/**
 * Appends every incoming command at the end and never drops earlier ones.
 */
public class a_2 implements b_2 {

    @Override
    public final <View extends h> void a(List<com.arellomobile.mvp.a.b_2<View>> currentState, com.arellomobile.mvp.a.b_2<View> incomingCommand) {
        currentState.add(incomingCommand);
    }
}
