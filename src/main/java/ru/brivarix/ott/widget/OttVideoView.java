/*
 * A SurfaceView that plays a DataChannel's stream URL with an Android MediaPlayer and exposes
 * MediaPlayer.MediaPlayerControl so a controller can drive it. Two fields work together:
 * currentState is where the player actually is, and targetState is what callers last asked for.
 * Because of this, start, pause and seekTo called before preparation are remembered and applied
 * later. A player opens once both a channel and a live surface exist, whichever arrives second,
 * and it is released when the surface is destroyed. Player callbacks update the state and the
 * measured size, and either onPrepared or surfaceChanged finally starts playback.
 */
package ru.brivarix.ott.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.MediaController;
import android.app.AlertDialog;

import java.io.IOException;
import java.util.Map;

import ru.brivarix.ott.net.data.DataChannel;

public class OttVideoView extends SurfaceView implements MediaController.MediaPlayerControl{
	
	private String tag = "CookieVideoView";
	Context appContext;
	
	/**
	 * Video dimensions as reported by the player. They are 0 until known, and onMeasure keeps an
	 * aspect ratio only when both are positive.
	 */
	private int 			videoWidth;	
	private int 			videoHeight;
	/**
	 * Last size passed to surfaceChanged. onPrepared compares it with the video size to decide
	 * whether a surface-changed callback is still to come.
	 */
	private int				surfaceWidth;
	private int				surfaceHeight;
	protected DataChannel	channel;
	
	// All the stuff we need for playing and showing a video
	private SurfaceHolder 	surfaceHolder = null;
	MediaPlayer 			mediaPlayer = null;
	private int 			bufferPercent;
	private boolean 		canPauseFlag;
	private boolean 		canSeekBackFlag;
	private boolean 		canSeekForwardFlag;
	
	/**
	 * Pending seek in milliseconds. seekTo sets it while the player is not ready, and onPrepared
	 * or surfaceChanged applies it. 0 means no pending seek, so a pending seek to 0 cannot be
	 * stored.
	 */
	private int 			seekWhenReady;  // Recording the seek position while preparing
	
	/**
	 * Holds one of the STATE_ constants below. targetState holds the state callers requested and
	 * survives releasePlayer(false).
	 */
	int 					currentState = STATE_IDLE;
	protected int 				targetState = STATE_IDLE;

	/**
	 * Request headers passed to setDataSource. Only the two-argument setVideoSource sets them, and
	 * they are kept for later opens.
	 */
	protected Map<String, String>		headers;

	public OttVideoView(Context context) {
		super(context);
		initVideoView(context);
	}
	
	public OttVideoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		initVideoView(context);
	}
	
	public OttVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initVideoView(context);
	}

	/**
	 * Resets, then releases, any current player and returns to idle. With releaseTarget false the
	 * requested state is kept, so a start asked for earlier still happens once the next player is
	 * prepared. Does nothing when there is no player.
	 */
	protected final void releasePlayer(boolean releaseTarget)
	{
		if (mediaPlayer != null) {
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
			currentState = STATE_IDLE;
			if (releaseTarget) targetState = STATE_IDLE;
		}
	}

	private void initVideoView(Context context) {
		videoWidth = 0;	
		videoHeight = 0;
		// The callback opens the video when the surface appears, so no player is created before a
		// surface exists.
		getHolder().addCallback(surfaceCallback);	// Add Surface Holder Callback
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
		currentState = STATE_IDLE;
		targetState  = STATE_IDLE;
		appContext = context;
	}
	MediaPlayer.OnErrorListener externalErrorListener;
	
	public final void setExternalErrorListener(MediaPlayer.OnErrorListener externalErrorListener) {
		this.externalErrorListener = externalErrorListener;
	}

	/**
	 * Clears any pending seek and opens at once if the surface already exists; otherwise
	 * surfaceCreated opens it later. Headers from an earlier two-argument call stay in place.
	 */
	public final void setVideoSource(DataChannel channel) {
		this.channel = channel;
		seekWhenReady = 0;
		openVideo();
		requestLayout();
		invalidate();
	} 
	
	public final void setVideoSource(DataChannel channel,Map<String, String> headers) {
		this.channel = channel;
		seekWhenReady = 0;
		this.headers = headers;
		openVideo();
		requestLayout();
		invalidate();
	}

	/**
	 * Unlike releasePlayer, this stops before releasing and always clears the requested state, so
	 * nothing restarts on its own.
	 */
	public void stopPlayback() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
			currentState = STATE_IDLE;
			targetState  = STATE_IDLE;
		}
	}
	
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void openVideo() {
		// Returns quietly until both pieces exist. setVideoSource and surfaceCreated both call
		// this method, so whichever of the two comes second opens the player.
		if (channel == null||surfaceHolder == null){
			return;
		}
		// Broadcasts a pause command on the music service command action so that other audio stops
		// before this stream starts.
		Intent i = new Intent("com.android.music.musicservicecommand");
        i.putExtra("command", "pause");
        appContext.sendBroadcast(i);	
        
		// Drops any previous player but keeps targetState, so a start requested before this open
		// still applies.
		releasePlayer(false);
		try {			
			mediaPlayer = new MediaPlayer();

			mediaPlayer.setOnPreparedListener(preparedListener);
			mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
			mediaPlayer.setOnCompletionListener(completionListener);
			mediaPlayer.setOnErrorListener(errorListener);
			mediaPlayer.setOnInfoListener((MediaPlayer.OnInfoListener) null);
			mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
			bufferPercent = 0;
			// Parses the channel's stream string as a Uri. A null stream ends in the
			// NullPointerException branch below.
			mediaPlayer.setDataSource(appContext,Uri.parse(channel.stream),headers);
			mediaPlayer.setDisplay(surfaceHolder);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setScreenOnWhilePlaying(true);
			mediaPlayer.prepareAsync();
	        // we don't set the target state here either, but preserve the
	        // target state that was there before.
	        currentState = STATE_PREPARING;
		} catch (IOException ex) {
			// Each failure marks both states as error and takes the same path as a player-reported
			// error, which may show a dialog. mediaPlayer still holds the partly set-up player at
			// this point.
			currentState = STATE_ERROR;	
			targetState = STATE_ERROR;
			errorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			return;
		} catch (IllegalArgumentException ex) {
			currentState = STATE_ERROR;	
			targetState = STATE_ERROR;
			errorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			return;
		}
		catch (NullPointerException ex){
			currentState = STATE_ERROR;	
			targetState = STATE_ERROR;
			errorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			return;
		}
	}

	private MediaController mediaController;
	
	/**
	 * True only for PREPARED, PLAYING, PAUSED and PLAYBACK_COMPLETED with a player present. The
	 * control methods call into mediaPlayer only when this holds.
	 */
	private boolean isInPlaybackState() {
		return (mediaPlayer != null &&
				currentState != STATE_ERROR &&
				currentState != STATE_IDLE &&
				currentState != STATE_PREPARING);
	}

	@Override
	public int getBufferPercentage() {
		if (mediaPlayer != null) return bufferPercent;
		return 0;
	}

	@Override
	public boolean canPause() {
		return canPauseFlag;
	}

	@Override
	public boolean canSeekBackward() {
		return canSeekBackFlag;
	}

	@Override
	public boolean canSeekForward() {
		return canSeekForwardFlag;
	}

	@Override
	public int getAudioSessionId() {
		return 0;
	}

	@Override
	public int getCurrentPosition() {
		if (isInPlaybackState()) {
			return mediaPlayer.getCurrentPosition();
		}
		return 0;
	}

	@Override
	public int getDuration() {
		if (isInPlaybackState()) {
			return mediaPlayer.getDuration();
		}
		// -1 signals an unknown duration while no media is ready.
		return -1;
	}

	@Override
	public boolean isPlaying() {
		return isInPlaybackState() && mediaPlayer.isPlaying();
	}

	@Override
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
		super.onInitializeAccessibilityEvent(event);
		event.setClassName(OttVideoView.class.getName());
	}

	@Override
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
		super.onInitializeAccessibilityNodeInfo(info);
		info.setClassName(OttVideoView.class.getName());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// getDefaultSize uses the video size when the parent leaves the size unspecified, and the
		// offered size otherwise.
		int width = getDefaultSize(videoWidth, widthMeasureSpec);
		int height = getDefaultSize(videoHeight, heightMeasureSpec);
		// Keep the video's aspect ratio inside the available space
		if (videoWidth > 0 && videoHeight > 0) {
			// Cross-multiplying compares aspect ratios without division. E.g. a 1920x1080 video in
			// 1000x1000 gives 1920000 > 1080000, so the height shrinks to 1080*1000/1920 = 562.
			if (videoWidth * height > videoHeight * width) {
				height = videoHeight * width / videoWidth;
			} else if (videoWidth * height < videoHeight * width) {
				width = videoWidth * height / videoHeight;
			}
		}
		setMeasuredDimension(width, height);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touch and trackball events are not consumed, so they pass on to the parent.
		return false;
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		return false;
	}

	@Override
	public void pause() {
		// Pauses only a player that is ready and actually playing. targetState is set regardless,
		// so a player still preparing will not start on its own.
		if (isInPlaybackState()) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				currentState = STATE_PAUSED;
			} 
		}
		targetState = STATE_PAUSED;
	}

	@Override
	public void seekTo(int i) {
		if (isInPlaybackState()) {
			mediaPlayer.seekTo(i);
			seekWhenReady = 0;
		} else{
			seekWhenReady = i;	// Record the seek time
		}
	}

	@Override
	public void start() {
		// Before preparation this only records the request; onPrepared or surfaceChanged then
		// calls start again.
		if (isInPlaybackState()) {
			mediaPlayer.start();
			currentState = STATE_PLAYING;
		}
		targetState = STATE_PLAYING;
	}

	/**
	 * Codes for currentState and targetState. The code only ever compares them for equality.
	 */
	protected static final int STATE_ERROR = -1;
	protected static final int STATE_IDLE = 0;
	protected static final int STATE_PREPARING = 1;
	protected static final int STATE_PREPARED = 2;
	protected static final int STATE_PLAYING = 3;
	protected static final int STATE_PAUSED = 4;
	protected static final int STATE_PLAYBACK_COMPLETED = 5;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * MediaPlayer callback methods
	 */    
	private OnVideoSizeChangedListener videoSizeListener = new OnVideoSizeChangedListener() {

		@Override
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
			// Reads the size back from the player rather than from the arguments. A zero size
			// leaves the surface as it is. Otherwise setFixedSize leads to a surfaceChanged call
			// that can start playback.
			videoWidth = mp.getVideoWidth();
			videoHeight = mp.getVideoHeight();
			if (videoWidth != 0 && videoHeight != 0) {
				getHolder().setFixedSize(videoWidth, videoHeight);
				requestLayout();
			}
		}
	};

	private OnPreparedListener preparedListener = new OnPreparedListener() {

		@Override
		public void onPrepared(MediaPlayer mp) {
			currentState = STATE_PREPARED;
			// The three control flags become true on preparation and nothing here clears them, so
			// a controller sees them false only before the first prepare.
			canPauseFlag = canSeekBackFlag = canSeekForwardFlag = true;
			if (onPreparedListener != null) onPreparedListener.onPrepared(mediaPlayer);
			if (mediaController != null) mediaController.setEnabled(true);
			videoWidth = mp.getVideoWidth();
			videoHeight = mp.getVideoHeight();
			int seekToPosition = seekWhenReady;  // Captured here since seekTo() clears seekWhenReady
			if (seekToPosition != 0) seekTo(seekToPosition);
			if (videoWidth != 0 && videoHeight != 0) {
				getHolder().setFixedSize(videoWidth, videoHeight);
				if (surfaceWidth == videoWidth && surfaceHeight == videoHeight) {
					// We didn't actually change the size (it was already at the size we need), so we won't get a "surface changed" callback, so start the video here instead of in the callback.
					if (targetState == STATE_PLAYING) {
						start();
						if (mediaController != null) mediaController.show();
					} else if (!isPlaying() && (seekToPosition != 0 || getCurrentPosition() > 0)) {
						if (mediaController != null) mediaController.show(0);
					}
				}
			} else {
				// We don't know the video size yet, but should start anyway. The video size might be reported to us later.
				if (targetState == STATE_PLAYING) {
					start();
				}
			}
		}
	};

	private OnCompletionListener completionListener = new OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			// Both states move to completed, so a later surfaceChanged will not restart playback.
			currentState = STATE_PLAYBACK_COMPLETED;
			targetState = STATE_PLAYBACK_COMPLETED;
			if (mediaController != null) mediaController.hide();
			if (onCompletionListener != null) onCompletionListener.onCompletion(mediaPlayer);
		}
	};

	private OnErrorListener errorListener = new OnErrorListener() {
		public boolean onError(MediaPlayer mp, int what, int extra) {
			currentState = STATE_ERROR;
			targetState = STATE_ERROR;
			if (mediaController != null) mediaController.hide();

			/* If an error handler has been supplied, use it and finish. */
			if (externalErrorListener != null) {
				// An external listener that returns true takes over completely. One that returns
				// false falls through to the dialog.
				if (externalErrorListener.onError(mediaPlayer, what, extra)) {
					return true;
				}
			}

			/* Otherwise, pop up an error dialog so the user knows that something bad has happened. Only try and pop up the dialog if we're attached to a window. When we're going away and no longer have a window, don't bother showing the user an error. */
			if (getWindowToken() != null) {
				int messageId;

				if (what == MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK) {
					// These strings are framework-internal resources, looked up by name.
					messageId = getResources().getIdentifier("VideoView_error_text_invalid_progressive_playback", "string", "android");
				} else {
					messageId = getResources().getIdentifier("VideoView_error_text_unknown", "string", "android");
				}

				new AlertDialog.Builder(appContext)
				.setMessage(messageId)
				.setPositiveButton(getResources().getIdentifier("VideoView_error_button", "string", "android"),
						new DialogInterface.OnClickListener() {
					// Dismissing the dialog is reported to the completion listener as the end of
					// the video.
					public void onClick(DialogInterface dialog, int whichButton) {

						/* Inform the completion listener that the video is over. */
						if (onCompletionListener != null) {
							onCompletionListener.onCompletion(mediaPlayer);
						}
					}
				})
				.setCancelable(false)
				.show();
			}
			// Returning true tells MediaPlayer the error was handled, so it does not call the
			// completion listener itself.
			return true;
		}
	};
	
	private MediaPlayer.OnPreparedListener		onPreparedListener;
	private MediaPlayer.OnCompletionListener 	onCompletionListener;
	private MediaPlayer.OnBufferingUpdateListener 	bufferingListener = new MediaPlayer.OnBufferingUpdateListener() {
		public void onBufferingUpdate(MediaPlayer mp, int percent) 
		{
			bufferPercent = percent;  // Record the percent even if the media isn't ready to display (audio being streamed)
		}
	};

	/*
	 * Opens the video once the surface exists and releases the player when it goes away.
	 */
	private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() 
	{
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
			surfaceWidth = w; 
			surfaceHeight = h;
			// Playback starts here only when it was requested and the surface has reached the
			// video size set by setFixedSize. E.g. a 1280x720 video starts once w and h are 1280
			// and 720.
			boolean isValidState =  (targetState == STATE_PLAYING);
			boolean hasValidSize =  (videoWidth == w && videoHeight == h);
			if (mediaPlayer != null && isValidState && hasValidSize) {
				// A pending seek is applied before starting.
				if (seekWhenReady != 0) {
					seekTo(seekWhenReady);
				}
				start();
			}
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// The holder is stored first so that openVideo passes its early check.
			surfaceHolder = holder;
			openVideo();
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) 
		{
			// after we return from this we can't use the surface any more
			surfaceHolder = null;
			if (mediaController != null) mediaController.hide();
			// Clearing the requested state as well means a recreated surface reopens the stream,
			// but onPrepared will not start it until start is called again.
			releasePlayer(true);
		}
	};	
}
