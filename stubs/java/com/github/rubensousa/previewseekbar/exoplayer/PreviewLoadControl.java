// Stand-in for PreviewSeekBar's PreviewLoadControl, ExoPlayer's load control for the preview player:
// the stand-in player buffers nothing.
package com.github.rubensousa.previewseekbar.exoplayer;

import com.google.android.exoplayer2.LoadControl;

public final class PreviewLoadControl implements LoadControl {
}
