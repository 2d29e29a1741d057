/*
 * Plays a live TV channel in a full-screen video view, can hand playback to a cast device, and
 * runs a once-a-second ticker showing how far the current programme has run. bindView must run
 * first to supply the activity and control views, then openVideo builds the request objects and
 * starts the schedule load. Schedules come from the cache (ProgrammeLoadTask) or the network
 * (onSuccess) and go to ScheduleLoadTask, which picks the programme airing now and starts the
 * ticker. setPlaybackState drives play/pause and local/remote switches, keeping the play button,
 * screen-on flag, noisy-audio receiver and ticker in step, while touches and menu or system UI
 * changes reveal the controls that hideControlsRunnable hides again.
 */
package ru.brivarix.ott.fragments;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Duration;
import org.joda.time.Period;

import ru.brivarix.ott.AppUtils;
import ru.brivarix.ott.BeelineApplication;
import ru.brivarix.ott.R;
import ru.brivarix.ott.SimpleResourceManager;
import ru.brivarix.ott.chromecast.CastManager;
import ru.brivarix.ott.chromecast.CastUtils;
import ru.brivarix.ott.controller.ProgrammCache;
import ru.brivarix.ott.controller.TVProgrammTask;
import ru.brivarix.ott.net.NetResponse;
import ru.brivarix.ott.net.ResponseHandler;
import ru.brivarix.ott.net.data.DataShedule;
import ru.brivarix.ott.net.data.ListingsHandler;
import ru.brivarix.ott.net.data.StationListing;
import ru.brivarix.ott.net.request.RequestType;
import ru.brivarix.ott.ui.LivePlayerActivity;
import ru.brivarix.ott.ui.NetworkActivity;
import ru.brivarix.ott.widget.OttVideoView;

/**
 * Acts as the video surface and as its own click, menu-visibility, system-UI and network-response
 * listener, so every user or network event reaches the playback state held here.
 */
public class Content extends OttVideoView
        implements ActionBar.OnMenuVisibilityListener, View.OnClickListener,
        View.OnSystemUiVisibilityChangeListener, ResponseHandler.ResponseListener {

    /**
     * LOCAL plays in this view; REMOTE hands the stream to the cast controller through
     * switchLocation.
     */
    public enum PlaybackLocation {
        LOCAL,
        REMOTE
    }

    /**
     * Last system UI flags seen, kept so onSystemUiVisibilityChange can XOR them with the new
     * flags and spot which bits changed.
     */
    private int systemUiVisibility;

    /**
     * True while the action bar menu is open; controls are then neither hidden nor put on the
     * auto-hide timer.
     */
    private boolean menuVisible;
    /**
     * Set when the menu listener is added in onAttachedToWindow, so onDetachedFromWindow removes
     * it only if it was added.
     */
    private boolean menuListenerAdded;

    /**
     * Posted two seconds after the controls are shown; it hides them again only if the menu is
     * closed and playback is local.
     */
    private Runnable hideControlsRunnable = new Runnable() {
        public final void run() {
            if (!menuVisible && location == PlaybackLocation.LOCAL) {
                showControls(false);
            }
        }
    };

    private AppCompatActivity activity;

    /**
     * Current pause state; the play button icon and the auto-hide timer both follow it.
     */
    private boolean paused;
    /**
     * Guards start against registering the noisy receiver twice; cleared only after a successful
     * unregister in stopPlayback.
     */
    private boolean receiverRegistered = false;

    private PlaybackLocation location = PlaybackLocation.LOCAL;
    /**
     * Below API 18 updateMargins moves the navigation layout clear of the system navigation bar,
     * bottom in portrait and right in landscape.
     */
    private boolean needsNavMargin = Build.VERSION.SDK_INT < 18;
    private View navigationLayout;
    private Button playButton;

    private SeekBar seekBar;

    private View brightnessView;
    private View volumeView;

    /**
     * Landscape side margin for the volume and brightness icons, read from the brightness icon's
     * right margin in bindView.
     */
    private int sideMargin = 0;

    private AudioNoisyReceiver noisyReceiver;

    /**
     * Programme airing now; the ticker uses its duration for the seek bar percentage and to detect
     * when the programme ends.
     */
    private DataShedule currentSchedule;
    /**
     * UTC start of the current programme; the ticker measures elapsed time from it, and
     * scheduleProgressUpdate does nothing while it is null.
     */
    private DateTime programmeStart = null;
    private Runnable progressRunnable;
    /**
     * Created on the thread that builds this view and used for the ticker and the posts from
     * ScheduleLoadTask.
     */
    private final Handler handler = new Handler();

    /**
     * Keeps scheduleProgressUpdate from posting a second ticker while one is already running.
     */
    private Boolean progressScheduled = false;

    private TextView playedTextView;
    private TextView lengthTextView;

    public Content(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOnSystemUiVisibilityChangeListener(this);
        setOnClickListener(this);
    }

    /**
     * Station whose programme is looked up; it must be set before openVideo.
     */
    public int channelId;

    private CastManager castController;

    /**
     * Reused by onMeasure on each pass for the real screen size.
     */
    private Point screenSize = new Point();

    /**
     * Width divided by height of the video, 16:9 until setAspectRatio changes it.
     */
    private float aspectRatio = 16f / 9;

    private SimpleResourceManager resourceManager;
    private ResponseHandler requestManager;
    private TVProgrammTask programmeTask;

    private AppUtils programmeRepository;

    /**
     * Prints only the hours, minutes and seconds fields, e.g. a period of 1 h 5 min 3 s gives
     * "01:05:03".
     */
    private static String formatDuration(Period period) {
        return String.format("%02d:%02d:%02d", period.getHours(), period.getMinutes(), period.getSeconds());
    }

    private void loadSchedules(List<DataShedule> schedules) {
        new ScheduleLoadTask().execute(schedules);
    }

    /**
     * Moves playback to the cast device; returns false if the cast call fails, so setPlaybackState
     * falls back to its own path.
     */
    private boolean switchLocation(PlaybackLocation location, boolean paused) {
        // Leaving local playback stops the local player, which also unregisters the noisy
        // receiver, and stops the progress ticker.
        if (this.location == PlaybackLocation.LOCAL) {
            stopPlayback();
            cancelProgressUpdate();
        }

        this.location = location;
        this.paused = paused;

        // Read before any cast call, so the resume check below uses the receiver's state from
        // before this switch.
        int playerState = castController.getPlaybackStatus();

        try {
            MediaInfo media = castController.getRemoteMediaInformation();

            if (media != null && media.getContentId().equals(channel.stream)) {
                // the same stream is already on the receiver: only pause or resume it
                if (this.paused) {
                    castController.pause();
                }
                else if (playerState == MediaStatus.PLAYER_STATE_PAUSED) {
                    castController.play();
                }
            } else {
                castController.loadMedia(CastUtils.createMedia(channel, headers), true, 0);
            }
        } catch (Exception ignored) {
            // The opposite paused state lets the fallback in setPlaybackState apply it on the device.
            this.paused = !paused;
            return false;
        }

        if (playButton != null) {
            playButton.setBackgroundResource(this.paused ? R.drawable.btn_play : R.drawable.btn_pause);
        }

        return true;
    }

    /**
     * Recomputes the margins of the navigation layout and the volume and brightness icons for the
     * current orientation and applies them.
     */
    private void updateMargins() {
        int orientation = getResources().getConfiguration().orientation;
        int navigationBarSize = AppUtils.getNavBarSize(activity, orientation);

        ViewGroup.MarginLayoutParams navigationLayoutParams = (ViewGroup.MarginLayoutParams) navigationLayout.getLayoutParams();
        ViewGroup.MarginLayoutParams brText = (ViewGroup.MarginLayoutParams) brightnessView.getLayoutParams();
        ViewGroup.MarginLayoutParams volText = (ViewGroup.MarginLayoutParams) volumeView.getLayoutParams();

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (needsNavMargin) {
                navigationLayoutParams.setMargins(0, 0, 0, navigationBarSize);
            }

            try {
                // Portrait icons sit 5% of the real display width in from the edges, e.g. 1080 px
                // wide gives 1080 * 5 / 100 = 54 px.
                int xMargin = AppUtils.getRealDisplaySize(activity).x * 5 / 100;

                volText.setMargins(xMargin, volText.topMargin, volText.rightMargin, volText.bottomMargin);
                brText.setMargins(brText.leftMargin, brText.topMargin, xMargin, brText.bottomMargin);
            } catch (Exception ignore) {
            }
        } else {
            if (needsNavMargin) {
                navigationLayoutParams.setMargins(0, 0, navigationBarSize, 0);
            }

            // Landscape restores the side margin captured in bindView.
            volText.setMargins(sideMargin, volText.topMargin, volText.rightMargin, volText.bottomMargin);
            brText.setMargins(brText.leftMargin, brText.topMargin, sideMargin, brText.bottomMargin);
        }

        navigationLayout.setLayoutParams(navigationLayoutParams);
        brightnessView.setLayoutParams(brText);
        volumeView.setLayoutParams(volText);
    }

    /**
     * Needs bindView to have set the activity first; the activity must be a NetworkActivity and
     * its application the app's own class, or the casts throw.
     */
    public final void openVideo() {
        requestManager = new ResponseHandler();
        // This view receives the request responses, so network programme data reaches onSuccess.
        requestManager.setListener(this);
        resourceManager = SimpleResourceManager.getInstance(activity);

        programmeTask = new TVProgrammTask((NetworkActivity) activity, requestManager);
        programmeTask.setResourceManager(resourceManager);
        programmeTask.setActivity(activity);

        programmeRepository = ((BeelineApplication) activity.getApplication()).getResourceManager();

        // Starts the chain that fills the programme length and the ticker.
        loadCurrentProgramme();
    }

    private void loadCurrentProgramme() {
        // Always asks for the first day's listing.
        ProgrammCache.SelectedDay selectedDay = ProgrammCache.SelectedDay.ONE;

        new ProgrammeLoadTask().execute(new Pair(channelId, selectedDay));
    }

    /**
     * Keeps the current location and changes only the pause state.
     */
    private void updatePlayState(boolean paused) {
        setPlaybackState(paused, location);
    }

    public final void setAspectRatio(float ratio) {
        aspectRatio = ratio;

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();

        // Narrow ratios are centred both ways and wide ones only vertically, e.g. 4:3 (1.33) is
        // centred fully and 16:9 (1.78) is not centred horizontally.
        if (ratio < 1.5f) {
            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        } else {
            params.gravity = Gravity.CENTER_VERTICAL;
        }

        setLayoutParams(params);
    }

    /**
     * Must run before openVideo, measuring and showing controls, since those use the activity and
     * views set here.
     */
    public final void bindView(AppCompatActivity activity, View filler) {
        this.activity = activity;

        playButton = filler.findViewById(R.id.play);
        seekBar = filler.findViewById(R.id.seekbar);

        playButton.setOnClickListener(this);

        navigationLayout = filler.findViewById(R.id.layoutNavigation);

        // Local playback starts with the navigation controls hidden until showControls reveals
        // them.
        if (location == PlaybackLocation.LOCAL) {
            navigationLayout.setVisibility(View.GONE);
        }

        this.setBackgroundColor(Color.TRANSPARENT);

        playedTextView = filler.findViewById(R.id.textViewPlayed);
        lengthTextView = filler.findViewById(R.id.textViewLength);

        // In dual mode only the seek bar is raised above the system navigation bar; brightnessView
        // and volumeView stay unset, so updateMargins is never used in that mode.
        if (AppUtils.isDualMode(this.activity)) {
            ViewGroup.MarginLayoutParams seekerMargins = (ViewGroup.MarginLayoutParams) seekBar.getLayoutParams();

            int navigationBarHeight = 0;
            Resources resources = activity.getResources();

            int identifier = resources.getIdentifier("navigation_bar_height", "dimen", "android");

            if (identifier > 0) {
                navigationBarHeight = resources.getDimensionPixelSize(identifier);
            }

            // The seek bar's bottom margin becomes the system navigation bar height plus 5 px, or
            // just 5 px when the dimension is not found.
            navigationBarHeight += 5;

            seekerMargins.bottomMargin = navigationBarHeight;
            seekBar.setLayoutParams(seekerMargins);
        } else {
            brightnessView = filler.findViewById(R.id.imageViewBrightness);
            volumeView = filler.findViewById(R.id.imageViewVolume);

            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) brightnessView.getLayoutParams();
            sideMargin = params.rightMargin;

            updateMargins();
        }

        noisyReceiver = new AudioNoisyReceiver();

        // Local playback begins paused, which also sets the play icon and shows the controls.
        if (location == PlaybackLocation.LOCAL) {
            updatePlayState(true);
        }
    }

    public final void setCastController(CastManager castController) {
        this.castController = castController;
    }

    public final void setLocation(PlaybackLocation location) {
        this.location = location;
    }

    /**
     * With checkActivity false, or while the activity reports autoPlayPending, it hides controls
     * for immersive playback; otherwise it shows them and restarts the two-second auto-hide.
     */
    public final void showControls(boolean checkActivity) {
        if (!checkActivity || ((LivePlayerActivity) activity).autoPlayPending) {
            // An open menu keeps the controls on screen, so nothing is hidden.
            if (!menuVisible) {
                ActionBar supportActionBar = activity.getSupportActionBar();
                supportActionBar.hide();
                activity.getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                                View.SYSTEM_UI_FLAG_FULLSCREEN);
                if (navigationLayout != null) {
                    navigationLayout.setVisibility(View.GONE);
                }
            }
        } else {
            ActionBar supportActionBar = activity.getSupportActionBar();

            supportActionBar.show();

            // getHandler returns null while the view is not attached, and then no auto-hide is
            // scheduled.
            Handler handler = getHandler();
            if (handler != null) {
                handler.removeCallbacks(hideControlsRunnable);
                // Paused playback or an open menu keeps the controls up indefinitely.
                if (!menuVisible && !paused) {
                    handler.postDelayed(hideControlsRunnable, 2000);
                }
            }

            // Layout stays full screen under the bars, but the bars themselves reappear.
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

            if (navigationLayout != null) {
                navigationLayout.setVisibility(checkActivity ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Pauses playback when the system sends ACTION_AUDIO_BECOMING_NOISY, such as when headphones
     * are unplugged, so sound does not jump to the speaker.
     */
    final class AudioNoisyReceiver extends BroadcastReceiver {

        private AudioNoisyReceiver() {

        }

        public final void onReceive(Context context, Intent intent) {
            updatePlayState(true);
        }
    }

    /**
     * REMOTE is tried through switchLocation first; only LOCAL requests or a failed cast switch
     * run the local path below.
     */
    public final void setPlaybackState(boolean paused, PlaybackLocation location) {
        if (location != PlaybackLocation.REMOTE || !switchLocation(location, paused)) {
            // An unchanged location and pause state is a no-op, so repeated clicks or pause calls
            // do nothing.
            if ((this.location == location) & (this.paused == paused))
                return;

            this.paused = paused;

            // Resuming without an active or connecting network shows the error toast and returns,
            // still paused, before the button, screen-on flag or player change.
            if (!this.paused) {
                ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();

                if (!isConnected) {
                    this.paused = true;
                    onNetworkError(null);
                    return;
                }
            }

            if (playButton != null) {
                playButton.setBackgroundResource(paused ? R.drawable.btn_play : R.drawable.btn_pause);
            }

            setKeepScreenOn(!paused);
            showControls(true);

            if (this.paused) {
                pause();
                cancelProgressUpdate();
            } else {
                // this.location still holds the previous location here, so coming back from the
                // cast device reloads the channel into the local player before start.
                if (this.location == PlaybackLocation.REMOTE) {
                    setVideoSource(this.channel);
                }

                start();
                scheduleProgressUpdate();
            }

            // Assigned last, so every check above compares against the location in force before
            // the call.
            this.location = location;
        }
    }

    /**
     * Stopping also drops the noisy receiver; unregistering one that is not registered throws and
     * is only logged, leaving receiverRegistered unchanged.
     */
    @Override
    public final void stopPlayback() {
        super.stopPlayback();

        try {
            getContext().unregisterReceiver(noisyReceiver);
            receiverRegistered = false;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Updates the flag and icon only, without touching the player, ticker or screen-on flag.
     */
    final public void setPaused(boolean paused) {
        this.paused = paused;

        if (playButton != null) {
            playButton.setBackgroundResource(paused ? R.drawable.btn_play : R.drawable.btn_pause);
        }
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (activity != null) {
            // Dual mode locks landscape; otherwise the sensor decides orientation.
            activity.setRequestedOrientation(AppUtils.isDualMode(activity) ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            menuListenerAdded = true;
            activity.getSupportActionBar().addOnMenuVisibilityListener(this);
        }
    }

    @Override
    public void onAuthError(NetResponse response) { }

    /**
     * The play button toggles pause; a click anywhere else on the video only reveals the controls.
     */
    public void onClick(View view) {
        if (view == playButton) {
            updatePlayState(!paused);
        } else {
            showControls(true);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Dual mode has no brightness or volume views bound, so margins are recomputed only
        // outside it.
        if (!AppUtils.isDualMode(activity)) {
            updateMargins();
        }
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (menuListenerAdded) {
            activity.getSupportActionBar().removeOnMenuVisibilityListener(this);
        }
    }

    // fits the video into the whole screen, keeping its aspect ratio
    @TargetApi(17)
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Zero size is kept if anything fails, because finally always reports the dimensions.
        int width = 0, height = 0;
        try {
            Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

            if (Build.VERSION.SDK_INT >= 17) {
                display.getRealSize(screenSize);
            } else {
                try {
                    screenSize = AppUtils.getRealDisplaySize(activity);
                } catch (Exception e) {
                    display.getSize(screenSize);
                }
            }

            float screenRatio = (float) screenSize.x / screenSize.y;

            // The video fills the limiting side, e.g. 16:9 on a 1080x1920 portrait screen is 1080
            // wide and 1080 / 1.78 = 607 high, and 4:3 on 1920x1080 is 1080 high and 1440 wide.
            if (aspectRatio > screenRatio) {
                width = screenSize.x;
                height = (int) (width / aspectRatio);
            } else {
                height = screenSize.y;
                width = (int) (height * aspectRatio);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            setMeasuredDimension(width, height);
        }
    }

    /**
     * Opening the menu shows the controls; closing it only clears the flag, and the next
     * showControls schedules the auto-hide.
     */
    public final void onMenuVisibilityChanged(boolean isVisible) {
        menuVisible = isVisible;

        if (menuVisible) {
            showControls(true);
        }
    }

    /**
     * Also called by setPlaybackState when resuming without a connection, so the toast appears
     * there too.
     */
    public void onNetworkError(NetResponse response) {
        Toast.makeText(activity, "Проверьте Ваше подключение к сети Интернет", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onRedirect(NetResponse response) {
        getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(response.redirectUrl)));
    }

    @Override
    public void onServerError(String errorMessage, NetResponse response) {

    }

    @Override
    public void onSuccess(NetResponse response) {
        // Only the programme listing response is handled; it is stored in the cache for the first
        // day and its first station's schedules go to ScheduleLoadTask.
        if (response.requestType == RequestType.GET_TV_PROGRAMM) {

            try {
                ListingsHandler handler = (ListingsHandler) response.data;

                programmeRepository.addDayEntry(ProgrammCache.SelectedDay.ONE, handler);
                List<DataShedule> schedules = handler.stations.get(0).schedules;

                loadSchedules(schedules);
            } catch (Exception ignore) {
                cancelProgressUpdate();
                resetProgress();
                playedTextView.setText("00:00:00");
            }
        }
    }

    public void onSystemUiVisibilityChange(int visibility) {
        // XOR keeps only the flags that changed since the last call.
        int diff = systemUiVisibility ^ visibility;
        systemUiVisibility = visibility;

        // Controls are shown only when hide-navigation was just cleared, e.g. when the user swipes
        // the system bars back in.
        if ((diff & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0 && (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
            showControls(true);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        showControls(true);
        return super.onTouchEvent(event);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Any window visibility change, including becoming visible, pauses local playback, so
        // resuming needs the play button.
        if (location == PlaybackLocation.LOCAL) {
            updatePlayState(true);
        }
    }

    /**
     * Registers the noisy receiver once per start/stop cycle; the flag stops repeated starts from
     * registering it again.
     */
    @Override
    public void start() {
        super.start();

        try {
            if (!receiverRegistered) {
                getContext().registerReceiver(noisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
                receiverRegistered = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Starts the once-a-second ticker unless no programme start is known or it is already running.
     */
    private void scheduleProgressUpdate() {
        if (programmeStart == null || progressScheduled) {
            return;
        }

        if (progressRunnable == null) {
            progressRunnable = new Runnable() {
                public final void run() {
                    DateTime start = new DateTime(programmeStart);
                    DateTime now = new DateTime(DateTimeZone.UTC);

                    // Elapsed time since the programme began, e.g. 15 minutes in gives 900 seconds
                    // and "00:15:00".
                    Period duration = new Period(start, now);
                    long realDuration = duration.toStandardSeconds().getSeconds();

                    // Past the programme's end the next start becomes the old end, the schedule is
                    // cleared and reloaded; the ticker keeps running on the new start, and the
                    // later scheduleProgressUpdate call returns early because progressScheduled is
                    // still true.
                    if (currentSchedule != null && realDuration > currentSchedule.duration) {
                        programmeStart = currentSchedule.endUtc;

                        resetProgress();
                        loadCurrentProgramme();
                    } else {
                        if (currentSchedule != null) {
                            // Percentage of the programme elapsed, e.g. 900 s of a 3600 s
                            // programme gives 900 * 100 / 3600 = 25.
                            long percentage = realDuration * 100 / currentSchedule.duration;

                            seekBar.setProgress((int) percentage);
                            // The seek bar only displays progress; live playback cannot be
                            // scrubbed.
                            seekBar.setEnabled(false);
                        }

                        playedTextView.setText(formatDuration(duration));
                    }

                    // Re-posts itself, so only cancelProgressUpdate stops the ticker.
                    handler.postDelayed(this, 1000);
                }
            };
        }

        handler.postDelayed(progressRunnable, 1000);

        progressScheduled = true;
    }

    /**
     * Clears the programme, so the ticker stops updating the seek bar and length until a new
     * schedule arrives.
     */
    private void resetProgress() {
        currentSchedule = null;

        lengthTextView.setText("00:00:00");

        seekBar.setProgress(0);
        seekBar.setEnabled(false);
    }

    /**
     * Also clears the guard, so the next scheduleProgressUpdate can start a fresh ticker.
     */
    private void cancelProgressUpdate() {
        handler.removeCallbacks(progressRunnable);
        progressScheduled = false;
    }

    /**
     * Picks the programme airing now from a list of schedules and starts the ticker on it, then
     * shows its length.
     */
    final class ScheduleLoadTask extends AsyncTask<List<DataShedule>, Void, Void> {

        /**
         * Captured when the task is created, so the match uses that moment rather than when the
         * background work runs.
         */
        private DateTime now = new DateTime(DateTimeZone.UTC);

        protected final Void doInBackground(List<DataShedule>... params) {
            List<DataShedule> schedulesList = params[0];

            DataShedule schedule = null;

            for (DataShedule currentSchedule : schedulesList) {
                // Start and end are both inclusive, and the first match wins, so at an exact
                // boundary the earlier programme is chosen.
                if ((now.isAfter(currentSchedule.startUtc) || now.equals(currentSchedule.startUtc))
                        && (now.isBefore(currentSchedule.endUtc) || now.equals(currentSchedule.endUtc))) {
                    schedule = currentSchedule;
                    break;
                }
            }

            // With no programme airing now nothing is posted, and the previous schedule and ticker
            // state stay as they are.
            if (schedule != null) {
                // The fields are written and the ticker scheduled on the main thread, which reads
                // them; this runs before onPostExecute.
                final DataShedule found = schedule;
                handler.post(new Runnable() {
                    public final void run() {
                        programmeStart = found.startUtc;
                        currentSchedule = found;

                        scheduleProgressUpdate();
                    }
                });
            }

            return null;
        }

        protected final void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (currentSchedule != null) {
                // Schedule duration is in seconds, e.g. 5400 s becomes 5,400,000 ms and prints as
                // "01:30:00".
                org.joda.time.base.BaseDuration duration = new Duration(currentSchedule.duration * 1000L);
                Period period = new Period(duration.getMillis());

                lengthTextView.setText(formatDuration(period));
            }
        }
    }

    /**
     * Looks up the channel's listing in the cache off the main thread and falls back to a network
     * request when the cache has nothing.
     */
    final class ProgrammeLoadTask extends AsyncTask<Pair<Integer, ProgrammCache.SelectedDay>, Void, List<DataShedule>> {

        protected final List<DataShedule> doInBackground(Pair<Integer, ProgrammCache.SelectedDay>... params) {
            Pair<Integer, ProgrammCache.SelectedDay> pair = params[0];
            StationListing stationListing = programmeRepository.getChannelProgram(pair.first, pair.second);

            return stationListing != null ? stationListing.schedules : null;
        }

        protected final void onPostExecute(List<DataShedule> schedules) {
            super.onPostExecute(schedules);

            if (schedules != null) {
                loadSchedules(schedules);
            } else {
                // programmeTask was built with requestManager, whose listener is this view, so the
                // response comes back through onSuccess.
                programmeTask.fetchTvByStationId(
                        ProgrammCache.SelectedDay.ONE.getDate(),
                        channelId);
            }
        }
    }
}
