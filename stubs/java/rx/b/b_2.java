// Stand-in for PreviewSeekBar's PreviewLoadControl, ExoPlayer's load control for the preview player
// (not RxJava): the stand-in player buffers nothing.
package rx.b;

import com.google.android.exoplayer2.LoadControl;

public final class b_2 implements LoadControl {
}
