// Stand-in for ExoPlayer 2's DefaultDataSourceFactory: holds its settings; nothing is read.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class i implements d.a_2 {

    private final Context context;
    private final g listener;
    private final d.a_2 baseDataSourceFactory;

    public i(Context context, g listener, d.a_2 baseDataSourceFactory) {
        this.context = context;
        this.listener = listener;
        this.baseDataSourceFactory = baseDataSourceFactory;
    }
}
