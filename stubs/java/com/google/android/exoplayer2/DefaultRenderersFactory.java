// Stand-in for ExoPlayer 2's DefaultRenderersFactory: the stand-in player has no renderers, so this
// only holds the context it was made for.
package com.google.android.exoplayer2;

import android.content.Context;

public final class DefaultRenderersFactory {

    private final Context context;

    public DefaultRenderersFactory(Context context) {
        this.context = context;
    }
}
