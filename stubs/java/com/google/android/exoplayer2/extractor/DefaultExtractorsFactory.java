// Stand-in for ExoPlayer 2's DefaultExtractorsFactory: the stand-in extracts nothing.
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory {
}
