// Stand-in for ExoPlayer 2's LoadControl: the stand-in player buffers nothing, so this only marks
// the objects that are passed as a player's load control.
package com.google.android.exoplayer2;

public interface LoadControl {
}
