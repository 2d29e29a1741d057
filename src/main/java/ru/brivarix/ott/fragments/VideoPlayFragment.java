/*
 * Plays live TV channels in a swipeable pager with one video page per channel, side bars for
 * screen brightness and music volume, and playback on a Cast receiver when one is connected.
 * onActivityCreated builds the filtered channel list and the ChannelPagerAdapter. For most
 * accounts, onStart first sends a one-user check whose reply in requestCallback picks the first
 * channel; for the rest it picks one directly. After that, each settled page scroll pauses and
 * hides the old player and calls loadChannel, which saves the channel, sets the title and starts
 * the page's player. The fragment fields playerView, currentChannel, playbackLocation, errorShown
 * and userCheckPending are shared by all these paths and by the Cast callbacks, which switch
 * playback between LOCAL and REMOTE.
 */
package ru.brivarix.ott.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.arellomobile.mvp.AccountHelper;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.common.ConnectionResult;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import ru.brivarix.ott.AppUtils;
import ru.brivarix.ott.BeelineApplication;
import ru.brivarix.ott.R;
import ru.brivarix.ott.SimpleResourceManager;
import ru.brivarix.ott.chromecast.CastManager;
import ru.brivarix.ott.chromecast.callbacks.CastCallback;
import ru.brivarix.ott.chromecast.callbacks.CastCallbackAdapter;
import ru.brivarix.ott.controller.PlayerStatusReporter;
import ru.brivarix.ott.net.HttpLoader;
import ru.brivarix.ott.net.NetResponse;
import ru.brivarix.ott.net.Base64Codec;
import ru.brivarix.ott.net.ResponseHandler;
import ru.brivarix.ott.net.data.AllowanceResponse;
import ru.brivarix.ott.net.data.DataChannel;
import ru.brivarix.ott.net.data.DataMDSToken;
import ru.brivarix.ott.net.data.DataManifest2;
import ru.brivarix.ott.net.request.OneUserCheckRequest;
import ru.brivarix.ott.net.request.RequestType;
import ru.brivarix.ott.net.request.ScheduleItemRequest;
import ru.brivarix.ott.ui.LivePlayerActivity;
import ru.brivarix.ott.ui.TimelineOverlayActivity;
import ru.brivarix.ott.utils.ErrorType;
import ru.brivarix.ott.widget.CustomDialogBuilder;
import ru.brivarix.ott.widget.VerticalSeekBar;

public final class VideoPlayFragment extends BaseTabFragment {
    private ViewPager pager;
    /**
     * Maps a pager position to the view instantiateItem created for it, so loadChannel can find
     * that page's player. Entries are overwritten when a position is created again and are never
     * removed.
     */
    private SparseArray<View> pageViews = new SparseArray<View>();
    /**
     * Filled once in CreateView with a Cookie header when a non-empty cookie is stored, then
     * passed to every setVideoSource call.
     */
    private Map<String, String> requestHeaders = new HashMap<>();
    SimpleResourceManager resourceManager;
    CastManager castManager;
    /**
     * Player of the page that loadChannel last found; null until then, which is why every caller
     * checks it for null.
     */
    Content playerView;
    private VerticalSeekBar brightnessBar;
    private VerticalSeekBar volumeBar;
    private AudioManager audioManager;
    private List<DataChannel> channels;
    /**
     * Stays null until loadChannel accepts a channel; onStart and the one-user check reply use
     * null to choose between picking a first channel and resuming the current one.
     */
    DataChannel currentChannel;
    /**
     * Starts at -1 so the first settled scroll to any position counts as a page change.
     */
    private int currentPage = -1;
    /**
     * Static, so the flag is shared by every instance of the fragment; onActivityCreated resets
     * it.
     */
    static boolean errorShown;
    /**
     * Width and bottom margin of the brightness bar as read from the layout, captured before
     * updateControlLayout overwrites them so landscape can restore them.
     */
    private int controlWidth;
    private int controlBottomMargin;
    /**
     * Set in CreateView from the Cast connection state, then changed only by castCallback.
     */
    Content.PlaybackLocation playbackLocation = Content.PlaybackLocation.LOCAL;
    private PlayerStatusReporter sessionController;
    /**
     * True while a one-user check is in flight, so onStart does not send a second one; the reply
     * handlers clear it.
     */
    boolean userCheckPending = false;

    /**
     * Reads back the channel that loadChannel stored as a Base64-serialized object; returns null
     * when nothing is stored or decoding throws.
     */
    private static DataChannel getLastChannel(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String lastChannel = preferences.getString("last_channel", null);
        if (lastChannel != null) {
            try {
                return (DataChannel) Base64Codec.decode(lastChannel);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Looks up the page view created for this position, adopts its player if it has one, then
     * picks the channel for the page and starts playback unless the channel is protected.
     */
    private void loadChannel(int page) {
        View pageRoot = pageViews.get(page);
        View playerWidget = null;
        // pageRoot is null when the pager has not created this position yet; the call then throws
        // inside the try and playerWidget stays null.
        try {
            playerWidget = pageRoot.findViewById(R.id.player);
        } catch (Exception e) {

        }
        // When no player is found, playerView keeps the player from the earlier page.
        if (playerWidget != null && playerWidget instanceof Content) {
            playerView = (Content) playerWidget;
            playerView.setVisibility(View.VISIBLE);
        }
        // An empty list loads nothing, so currentChannel stays null.
        if (channels.size() > 0) {
            DataChannel channel = channels.get(page);
            // A null entry in the list is replaced by a random channel from SimpleResourceManager.
            if (channel == null) {
                SimpleResourceManager.getInstance(mainActivity);
                channel = SimpleResourceManager.randomChannel();
            }
            if (channel != null) {
                // Saves the channel so getLastChannel can restore it on the next start; if
                // encoding throws, the key keeps its old value. commit writes synchronously.
                SharedPreferences preferences =
                        PreferenceManager.getDefaultSharedPreferences(mainActivity);
                SharedPreferences.Editor editor = preferences.edit();
                try {
                    editor.putString("last_channel", Base64Codec.encode(channel));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                editor.commit();

                getActionBar().setTitle(channel.name);
                currentChannel = channel;
                // Protected channels are never played here; their page shows the restricted layout
                // instead of a player.
                boolean unavailableChannel =
                        AppUtils.isProtectedChannel(channel.stationId, DataManifest2.getInstance().settings);
                if (!unavailableChannel && playerView != null) {
                    // The source and channelId are set before openVideo, and the error listener is
                    // attached after it. The first argument of setPlaybackState is false here,
                    // while it is true where a page is left or the fragment stops.
                    try {
                        playerView.setKeepScreenOn(true);
                        playerView.requestFocus();
                        playerView.setVideoSource(channel, requestHeaders);
                        playerView.channelId = channel.stationId;
                        playerView.openVideo();
                        playerView.setExternalErrorListener(errorListener);
                        playerView.setPlaybackState(false, playbackLocation);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Shows at most one error at a time. errorShown stays set until the user closes the dialog or
     * the redirect check answers, so repeated player errors do not stack dialogs. Errors are also
     * ignored while the timeline overlay is open.
     */
    private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // Only errors arriving while no error is active and the timeline overlay is closed are
            // handled.
            String.format("position: %d, what: %d, extra: %d", mp.getCurrentPosition(), what, extra);
            if (!errorShown && !getLivePlayerFlag()) {
                // For extra code -1004, no dialog is shown; instead a request is sent to the
                // configured redirect-check URL. requestCallback then opens a redirect in a
                // viewer, or clears errorShown on a plain reply.
                if (extra == -1004) {
                    ScheduleItemRequest request = new ScheduleItemRequest(DataManifest2.getInstance().settings.redirectCheckUrl);
                    ResponseHandler responseHandler = new ResponseHandler();
                    responseHandler.setListener(requestCallback);
                    request.setHandler(responseHandler);
                    HttpLoader.getInstance().executeRequestAsync(mainActivity, request);
                } else {
                    AccountHelper.reportPlayerError(what, extra);
                    CustomDialogBuilder dialog = new CustomDialogBuilder(mainActivity, false)
                            .setLogoVisible(false)
                            .setOkButton(R.string.exit_dialog_ok)
                            .setTitle(R.string.info_title)
                            .setMessage(R.string.player_other_error)
                            .setCancelOnTouchOutside(false)
                            .setOkListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    errorShown = false;
                                }
                            });
                    if (isVisible()) {
                        dialog.show();
                    }
                }
                // Set whether or not the dialog was actually shown. It is cleared only by a
                // dialog's OK button, by a redirect-check reply, or by onActivityCreated.
                errorShown = true;
            }
            // Returning true tells MediaPlayer the error was handled, so its completion listener
            // is not called.
            return true;
        }
    };

    /**
     * show is true for any orientation other than portrait. In that case the bars get back their
     * layout width, and the layout bottom margin is used at both top and bottom. On a legacy
     * action bar the brightness bar's right margin is the navigation bar size. In portrait each
     * bar is 20% of the real display width, with vertical margins twice that: a 1080-pixel-wide
     * display gives width 216 and margins 432.
     */
    private void updateControlLayout(boolean show, int navigationBarSize) {
        RelativeLayout.LayoutParams brightnessLayoutParams =
                (RelativeLayout.LayoutParams) brightnessBar.getLayoutParams();
        RelativeLayout.LayoutParams volumeLayoutParams =
                (RelativeLayout.LayoutParams) volumeBar.getLayoutParams();
        if (show) {
            volumeLayoutParams.width = controlWidth;
            brightnessLayoutParams.width = controlWidth;
            brightnessLayoutParams.setMargins(
                    brightnessLayoutParams.leftMargin, controlBottomMargin,
                    !legacyActionBar? 0 : navigationBarSize, controlBottomMargin);
            volumeLayoutParams.setMargins(
                    volumeLayoutParams.leftMargin, controlBottomMargin,
                    volumeLayoutParams.rightMargin, controlBottomMargin);
        } else {
            // If the display size cannot be read, the exception is swallowed and the portrait
            // sizes are not applied.
            try {
                Point size = AppUtils.getRealDisplaySize(getActivity());
                int width = size.x * 20/100;
                volumeLayoutParams.width = width;
                brightnessLayoutParams.width = width;
                int vMargin = width * 2;
                brightnessLayoutParams.setMargins(0, vMargin, 0, vMargin);
                volumeLayoutParams.setMargins(0, vMargin, 0, vMargin);
            } catch (Exception e) {

            }
        }
        // The params are set back so the changed width and margins take effect.
        brightnessBar.setLayoutParams(brightnessLayoutParams);
        volumeBar.setLayoutParams(volumeLayoutParams);
    }

    /**
     * autoPlayPending on the host activity is used as the "timeline overlay open" flag. Both
     * accessors cast, so the host must be a LivePlayerActivity.
     */
    private void setLivePlayerFlag(boolean b) {
        ((LivePlayerActivity) mainActivity).autoPlayPending = b;
    }
    private boolean getLivePlayerFlag() {
        return ((LivePlayerActivity) mainActivity).autoPlayPending;
    }

    /**
     * Builds one page per channel. Protected channels get the restricted layout, and the others
     * get a player page, taken from a queue of reusable player views when one is available.
     */
    final class ChannelPagerAdapter extends PagerAdapter {
        private List<DataChannel> channels = null;
        private Queue<View> recycledViews = new LinkedList<View>();
        private LayoutInflater inflater;

        public ChannelPagerAdapter(LayoutInflater inflater, List<DataChannel> channels) {
            this.channels = channels;
            this.inflater = inflater;
            // Four player pages are inflated up front so the first pages can be shown without
            // inflating.
            for (int i = 0; i < 4; i++) {
                View v = inflater.inflate(R.layout.video_switcher_view, null);
                recycledViews.add(v);
            }
        }

        @Override
        public void startUpdate(View container) {

        }

        @Override
        public int getCount() {
            return channels.size();
        }

        @Override
        public Object instantiateItem(View collection, int position) {
            // The station id comes from the fragment's channel list, the same list this adapter
            // was built with in onActivityCreated.
            int stationId = VideoPlayFragment.this.channels.get(position).stationId;
            boolean childControl = AppUtils.isProtectedChannel(stationId, DataManifest2.getInstance().settings);
            View view = null;
            if (childControl) {
                view = inflater.inflate(R.layout.sudo_include, null);
            } else {
                if (recycledViews.isEmpty()) {
                    view = inflater.inflate(R.layout.video_switcher_view, null);
                } else
                    view = recycledViews.poll();
                // Each reused or new player is given the Cast manager and the current playback
                // location before binding, so a page made during a Cast session starts in REMOTE
                // mode.
                Content playerView = view.findViewById(R.id.player);
                playerView.setCastController(castManager);
                playerView.setLocation(playbackLocation);
                playerView.bindView(mainActivity, view);
            }
            pageViews.put(position, view);
            ((ViewPager) collection).addView(view, 0);
            return view;
        }

        @Override
        public void destroyItem(View collection, int position, Object view) {
            ((ViewPager) collection).removeView((View) view);
            // Only player pages are queued for reuse; restricted-layout pages have no player.
            if (((View) view).findViewById(R.id.player) != null) recycledViews.add((View) view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public void finishUpdate(View container) {
        }

        /**
         * No adapter state is saved, and restoreState ignores what it gets, so pages are rebuilt
         * from the channel list.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }
    }
    /**
     * Handles replies to both the one-user check sent in onStart and the redirect check sent from
     * errorListener. The error callbacks below do not tell the two request types apart.
     */
    private ResponseHandler.ResponseListener requestCallback = new ResponseHandler.ResponseListener() {
        @Override
        public void onSuccess(NetResponse response) {
            // Besides the one-user check, a redirect-check reply without a redirect only ends the
            // player error it was sent for; a redirect goes to onRedirect.
            if (response.requestType == RequestType.ONE_USER_CHECK) {
                // The check is sent only for accounts for which onActivityCreated created
                // sessionController, so it is not null here.
                if (AllowanceResponse.isAllowed()) {
                    userCheckPending = false;
                    if (currentChannel == null)
                        selectInitialChannel();
                    else if (playerView != null) {
                        playerView.setPlaybackState(false, playbackLocation);
                    }
                    sessionController.start();
                } else {
                    // On denial, the configured one-user error is shown, and its OK button ends
                    // the Cast session when playing remotely and closes the activity. If no such
                    // error is configured, nothing is shown and userCheckPending stays true, so
                    // onStart will not send the check again.
                    DataManifest2.Error err = AppUtils.findError(ErrorType.ONE_USER_ONE_DEVICE);
                    if (err != null) {
                        CustomDialogBuilder dialog = new CustomDialogBuilder(mainActivity, false)
                            .setLogoVisible(false)
                            .setOkButton(R.string.btn_ok)
                            .setTitle(err.header)
                            .setMessage(err.body)
                            .setCancelOnTouchOutside(false)
                            .setOkListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (playbackLocation == Content.PlaybackLocation.REMOTE) {
                                        castManager.disconnect();
                                    }
                                    userCheckPending = false;
                                    mainActivity.finish();
                                }
                            });
                        if (isVisible()) {
                            dialog.show();
                        }
                    }
                }
            } else if (response.requestType == RequestType.CHECK_REDIRECT) {
                errorShown = false;
            }
        }

        @Override
        public void onServerError(String message, NetResponse response) {
            CustomDialogBuilder dialog = new CustomDialogBuilder(mainActivity, false)
                    .setLogoVisible(false)
                    .setOkButton(R.string.exit_dialog_ok)
                    .setTitle(R.string.info_title)
                    .setMessage(R.string.player_network_error)
                    .setCancelOnTouchOutside(false)
                    .setOkListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            errorShown = false;
                        }
                    });
            if (isVisible()) {
                dialog.show();
            }
            // Clearing userCheckPending lets the next onStart send the one-user check again.
            userCheckPending = false;
        }

        // Same dialog and flag reset as onServerError, for a failed connection.
        @Override
        public void onNetworkError(NetResponse response) {
            CustomDialogBuilder dialog = new CustomDialogBuilder(mainActivity, false)
                    .setLogoVisible(false)
                    .setOkButton(R.string.exit_dialog_ok)
                    .setTitle(R.string.info_title)
                    .setMessage(R.string.player_network_error)
                    .setCancelOnTouchOutside(false)
                    .setOkListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            errorShown = false;
                        }
                    });
            if (isVisible()) {
                dialog.show();
            }
            userCheckPending = false;
        }

        // Same dialog and flag reset as onServerError, for an authorization failure.
        @Override
        public void onAuthError(NetResponse response) {
            CustomDialogBuilder dialog = new CustomDialogBuilder(mainActivity, false)
                    .setLogoVisible(false)
                    .setOkButton(R.string.exit_dialog_ok)
                    .setTitle(R.string.info_title)
                    .setMessage(R.string.player_network_error)
                    .setCancelOnTouchOutside(false)
                    .setOkListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            errorShown = false;
                        }
                    });
            if (isVisible()) {
                dialog.show();
            }
            userCheckPending = false;
        }

        @Override
        public void onRedirect(NetResponse response) {
            // Both flags are cleared, since a redirect may answer either request, before the
            // redirect URL is opened with an ACTION_VIEW intent.
            userCheckPending = false;
            errorShown = false;
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(response.redirectUrl)));
        }
    };


    @Override
    public View CreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        resourceManager = SimpleResourceManager.getInstance(mainActivity);
        String cookie = DataMDSToken.getInstance().loadCookie();
        if (cookie != null && !cookie.isEmpty()) {
            requestHeaders.put("Cookie", cookie);
        }

        View v = inflater.inflate(R.layout.video_play_activity, null);
        pager = v.findViewById(R.id.pager);
        brightnessBar = v.findViewById(R.id.brightnessControl);
        brightnessBar.setKeyProgressIncrement(1);
        WindowManager.LayoutParams layoutParams = getActivity().getWindow().getAttributes();
        // screenBrightness uses 0 to 1, or -1 when the window follows the system setting (0 to
        // 255); the bar runs 0 to 100.
        brightnessBar.setProgress(Math.round((layoutParams.screenBrightness < 0 ? Settings.System.getInt(getActivity().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255) / 255f : layoutParams.screenBrightness) * 100));
        // While a bar is being dragged, the pager is disabled so the vertical drag does not swipe
        // channels. Each change keeps the player controls showing, and releasing the bar hides
        // them again.
        brightnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                pager.setEnabled(true);
                if (playerView != null) {
                    playerView.showControls(false);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                pager.setEnabled(false);
                if (playerView != null) {
                    playerView.showControls(true);
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Window wnd = getActivity().getWindow();
                WindowManager.LayoutParams lp = wnd.getAttributes();
                // Maps progress 0..100 onto the window's 0..1 brightness; 40 gives 0.4. Once set,
                // the window no longer follows the system brightness.
                lp.screenBrightness = progress / 100f;
                wnd.setAttributes(lp);
                if (playerView != null) {
                    playerView.showControls(true);
                }
            }
        });
        volumeBar = v.findViewById(R.id.volumeControl);
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // The bar's range is the music stream's own step count, so progress is used directly as
        // the volume index. Flag 0 means no system volume UI appears.
        volumeBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        volumeBar.setKeyProgressIncrement(1);
        volumeBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                pager.setEnabled(true);
                if (playerView != null) {
                    playerView.showControls(false);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                pager.setEnabled(false);
                if (playerView != null) {
                    playerView.showControls(true);
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                if (playerView != null) {
                    playerView.showControls(true);
                }
            }
        });
        // Only single-pane layouts adjust the bars. The layout width and margin must be read here,
        // before updateControlLayout replaces them.
        if (!isDual()) {
            RelativeLayout.LayoutParams brightnessParams =
                    (RelativeLayout.LayoutParams) brightnessBar.getLayoutParams();
            controlWidth = brightnessParams.width;
            controlBottomMargin = brightnessParams.bottomMargin;
            int orientation = getResources().getConfiguration().orientation;
            updateControlLayout((orientation != Configuration.ORIENTATION_PORTRAIT), AppUtils.getNavBarSize(getActivity(), getResources().getConfiguration().orientation));
        }
        FragmentActivity activity = getActivity();
        castManager =
                BeelineApplication.getCastManager(activity);
        // Location is taken from the connection state right now. Later changes arrive through
        // castCallback, which is registered only between onResume and onPause.
        castManager.reconnectSessionIfPossible(activity, false, 5);
        playbackLocation = castManager.isConnected() ?
                Content.PlaybackLocation.REMOTE : Content.PlaybackLocation.LOCAL;
        return v;
    }


    @Override
    public int getFragmentOrientation() {
        // Single-pane layouts follow the sensor; dual layouts keep the base class orientation.
        return isDual() ? super.getFragmentOrientation() : ActivityInfo.SCREEN_ORIENTATION_SENSOR;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Activity activity = getActivity();
        LayoutInflater inflater = activity.getLayoutInflater();
        // The adapter and loadChannel share this filtered list, so positions in the pager and
        // indexes in the list match.
        channels = DataManifest2.getInstance().filterChannelsByMap(resourceManager.channels, true);
        ChannelPagerAdapter adapter = new ChannelPagerAdapter(inflater, channels);
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // An offset of 0 means the pager has settled on a page. Requiring currentChannel
                // keeps scrolling from loading pages before the first channel is picked.
                if (positionOffset == 0f && currentChannel != null && currentPage != position) {
                    if (playerView != null) {
                        // The old player is paused only when playing locally. Its error listener
                        // is removed so its later errors raise no dialogs, and it is hidden before
                        // the new page loads.
                        if (playbackLocation == Content.PlaybackLocation.LOCAL) {
                            playerView.setPlaybackState(true, playbackLocation);
                        }
                        playerView.setExternalErrorListener(null);
                        playerView.setVisibility(View.GONE);
                    }
                    currentPage = position;
                    loadChannel(position);
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Clears any error left active by an earlier instance, since the flag is static.
        errorShown = false;
        ActionBar actionBar = getActionBar();
        actionBar.show();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.argb(60, 0, 0, 0)));
        actionBar.setTitle(R.string.dashboard_title);
        setHasOptionsMenu(true);
        // Created only for accounts that none of the three AccountHelper account checks accept.
        // The same condition in onStart decides whether the one-user check is sent.
        if (!AccountHelper.isGooglePlayAccount(mainActivity) && !AccountHelper.isVeonWithoutPurchase(mainActivity)
                && !AccountHelper.isVeonWithPurchase(mainActivity)) {
            sessionController = new PlayerStatusReporter(activity);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result clears the flag, whatever the request code, so player errors are handled
        // again.
        if (getLivePlayerFlag()) {
            // returning from the timeline overlay
            setLivePlayerFlag(false);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Orientation changes are handled here, not by recreating the view, and this mirrors the
        // layout setup done in CreateView.
        if (!isDual()) {
            boolean landscape = (newConfig.orientation != Configuration.ORIENTATION_PORTRAIT);
            int navBarSize = AppUtils.getNavBarSize(getActivity(), newConfig.orientation);
            if (legacyActionBar) {
                if (spacerMenuItem != null) {
                    // The spacer is shown only in landscape when a navigation bar is present.
                    spacerMenuItem.setVisible(landscape && navBarSize > 0);
                }
            }
            updateControlLayout(landscape, navBarSize);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.efir_menu, menu);
        // Adds the Cast route button to the menu item the inflated menu provides.
        castManager.addMenuItem(menu, R.id.menu_chromecast);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (playerView != null) {
            // Playback stops when the fragment leaves its activity, whether local or not.
            playerView.stopPlayback();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Content playerView = this.playerView;
        switch (item.getItemId()) {
            case R.id.menu_full_screen:
                if (playerView != null) {
                    // Full screen sizes the player to the display and sets the matching aspect
                    // ratio: 1920 by 1080 gives about 1.78.
                    int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
                    int height = getActivity().getWindowManager().getDefaultDisplay().getHeight();
                    playerView.setAspectRatio((float)width / (float)height);
                    ViewGroup.LayoutParams params = playerView.getLayoutParams();
                    params.width = width;
                    params.height = height;
                    playerView.setLayoutParams(params);
                }
                break;
            case R.id.ratio_16_9:
                if (playerView != null) {
                    playerView.setAspectRatio(16f / 9f);
                }
                break;
            case R.id.ratio_4_3:
                if (playerView != null) {
                    playerView.setAspectRatio(4f / 3f);
                }
                break;
            case android.R.id.home:
                mainActivity.finish();
                break;
            case R.id.menu_show_timeline:
                // The flag is set before the overlay opens, so player errors are ignored until
                // onActivityResult clears it. currentChannel is passed as the extra and may be
                // null if nothing was loaded.
                setLivePlayerFlag(true);
                startActivityForResult(new Intent(mainActivity, TimelineOverlayActivity.class).
                        putExtra("ru.brivarix.ott.types.CURRENT_CHANNEL", currentChannel), 0);
                getActivity().overridePendingTransition(R.anim.slide_in_from_bottom, 0);
                break;
        }
        // The base class sees every item, including the ones handled above.
        return super.onOptionsItemSelected(item);
    }

    private MenuItem spacerMenuItem;

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with addCallback in onResume, so Cast events change the player only while the
        // fragment is resumed.
        castManager.removeCallback(castCallback);
    }

    /**
     * True below API 18, where the menu carries an extra spacer item.
     */
    private boolean legacyActionBar = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2;

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (legacyActionBar) {
            // On older action bars a blank, disabled, always-shown item is added as a spacer, in
            // place of the one an earlier call added. Its visibility is set as in
            // onConfigurationChanged, which then keeps it.
            menu.removeItem(0);
            spacerMenuItem = menu.add(Menu.NONE, 0, Menu.NONE, " ").setIcon(R.drawable.transparent_pixel);
            spacerMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            spacerMenuItem.setCheckable(false);
            spacerMenuItem.setEnabled(false);
            int orientation = getResources().getConfiguration().orientation;
            // Same visibility rule as in onConfigurationChanged.
            spacerMenuItem.setVisible(orientation != Configuration.ORIENTATION_PORTRAIT && AppUtils.getNavBarSize(getActivity(), orientation) > 0);
        }
    }

    /**
     * Maps Cast session events onto playbackLocation and the current player; most other events are
     * only logged and forwarded to the adapter.
     */
    private CastCallback castCallback = new CastCallbackAdapter() {
        @Override
        public void onConnected() {
            Log.println(Log.ASSERT, "VideoPlayFragment", "onConnected");
            super.onConnected();
        }

        @Override
        public void onDisconnected() {
            Log.println(Log.ASSERT, "VideoPlayFragment", "onDisconnected");
            // When the Cast session ends, playback returns to the local player and resumes.
            playbackLocation = Content.PlaybackLocation.LOCAL;
            if (playerView != null) {
                playerView.setPlaybackState(false, playbackLocation);
            }
        }

        @Override
        public void onApplicationConnected() {
            Log.println(Log.ASSERT, "VideoPlayFragment", "onApplicationConnected");
            // Once the receiver app is connected, playback moves to REMOTE and the controls are
            // shown; AccountHelper is told of the connection.
            playbackLocation = Content.PlaybackLocation.REMOTE;
            if (playerView != null) {
                playerView.setPlaybackState(false, playbackLocation);
                playerView.showControls(true);
            }
            AccountHelper.reportCastConnected();
        }

        @Override
        public boolean onConnectionFailed(ConnectionResult result) {
            Log.println(Log.ASSERT, "VideoPlayFragment", "onConnectionFailed");
            return super.onConnectionFailed(result);
        }

        @Override
        public void onApplicationDisconnected(int errorCode) {
            Log.println(Log.ASSERT, "VideoPlayFragment", "onApplicationDisconnected errorCode " + errorCode);
            playbackLocation = Content.PlaybackLocation.LOCAL;
            if (playerView != null) {
                playerView.setPlaybackState(false, playbackLocation);
            }
        }

        @Override
        public void onApplicationStatusChanged(String appStatus) {
            Log.println(Log.ASSERT, "VideoPlayFragment", "onApplicationStatusChanged appStatus " + appStatus);
            super.onApplicationStatusChanged(appStatus);
        }

        @Override
        public void onApplicationStopFailed(int errorCode) {
            Log.println(Log.ASSERT, "VideoPlayFragment", "onApplicationStopFailed");
            super.onRemoteMediaPlayerStatusUpdated(errorCode);
        }

        @Override
        public void onRemoteMediaPlayerMetadataUpdated() {
            Log.println(Log.ASSERT, "VideoPlayFragment", "onRemoteMediaPlayerMetadataUpdated");
            super.onRemoteMediaPlayerMetadataUpdated();
        }

        @Override
        public void onFailed(int resourceId, int statusCode) {
            Log.println(Log.ASSERT, "VideoPlayFragment", "onFailed statusCode" + statusCode);
            // Only status code 1 shows the "failed to play" dialog; other codes are only logged.
            if (statusCode == 1) {
                CustomDialogBuilder dialog = new CustomDialogBuilder(mainActivity, false)
                        .setLogoVisible(false)
                        .setOkButton(R.string.exit_dialog_ok)
                        .setTitle(R.string.info_title)
                        .setMessage(R.string.failed_to_play)
                        .setCancelOnTouchOutside(false)
                        .setOkListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                errorShown = false;
                            }
                        });
                if (isVisible()) {
                    dialog.show();
                }
            }
        }

        @Override
        public void onRemoteMediaPlayerStatusUpdated(int castMode) {
            Log.println(Log.ASSERT, "VideoPlayFragment", "onRemoteMediaPlayerStatusUpdated state " + castMode);

            super.onRemoteMediaPlayerStatusUpdated(castMode);
            // 2: remote player is playing
            if (castMode == MediaStatus.PLAYER_STATE_PLAYING) {
                try {
                    MediaInfo mi = castManager.getRemoteMediaInformation();
                    // The local controls show paused when the receiver is playing nothing known or
                    // a stream other than the current channel. A null currentChannel or playerView
                    // throws inside the try and is only logged.
                    if (mi == null || !mi.getContentId().equals(currentChannel.stream)) {
                        playerView.setPaused(true);
                    } else {
                        playerView.setPaused(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    };

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with removeCallback in onPause.
        castManager.addCallback(castCallback);
        if (playerView != null) {
            playerView.showControls(true);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Dual layouts lock to landscape; others follow the sensor.
        getActivity().setRequestedOrientation(isDual() ?
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        getActionBar().setBackgroundDrawable(new ColorDrawable(Color.argb(60, 0, 0, 0)));
        // Accounts accepted by any of the three AccountHelper checks skip the one-user check and
        // go straight to playback. All others wait for the check's reply in requestCallback.
        if ((AccountHelper.isGooglePlayAccount(mainActivity) || AccountHelper.isVeonWithoutPurchase(mainActivity)
                || AccountHelper.isVeonWithPurchase(mainActivity))) {
            if (currentChannel == null)
                selectInitialChannel();
            else if (playerView != null) {
                playerView.setPlaybackState(false, playbackLocation);
            }
        } else {
            // At most one check is in flight. The flag is set right after the async request is
            // queued and is cleared by the reply handlers.
            if (!userCheckPending) {
                String username = SimpleResourceManager.getInstance(mainActivity).getAuthData().ssoIdentity;
                String deviceId = AppUtils.getDeviceId(mainActivity);
                OneUserCheckRequest oneUserCheckRequest = new OneUserCheckRequest(username, deviceId);
                ResponseHandler responseHandler = new ResponseHandler();
                responseHandler.setListener(requestCallback);
                oneUserCheckRequest.setHandler(responseHandler);
                HttpLoader.getInstance().executeRequestAsync(mainActivity, oneUserCheckRequest);
                userCheckPending = true;
            }
        }
    }


    private void selectInitialChannel() {

        // A fragment arguments bundle takes priority even if its "data" entry is missing, which
        // gives a null channel. Without arguments, the last saved channel is used.
        DataChannel channel =
                getArguments() != null ?
                        (DataChannel) getArguments().getSerializable("data") :
                        getLastChannel(mainActivity);

        int selectedIndex = -1;
        if (channel != null) {
            // Channels are matched by stationId, not by object. With no match, the first page is
            // used: for example, a saved stationId found at index 3 selects page 3, and an unknown
            // one selects page 0.
            for (int i = 0; i < channels.size(); i++) {
                if (channels.get(i).stationId == channel.stationId) {
                    selectedIndex = i;
                    break;
                }
            }
        }
        if (selectedIndex == -1) selectedIndex = 0;

        // The pager jumps without animation, and the page is loaded directly rather than waiting
        // for a scroll. With an empty list, loadChannel finds no page view and loads nothing.
        pager.setCurrentItem(selectedIndex, false);
        loadChannel(selectedIndex);
    }


    @Override
    public void onStop() {
        super.onStop();
        if (playerView != null) {
            // Only local playback is paused; a Cast receiver keeps playing after the fragment
            // stops.
            if (playbackLocation == Content.PlaybackLocation.LOCAL) {
                playerView.setPlaybackState(true, playbackLocation);
            }
        }
        // The action bar gets an opaque background here, and onStart restores the translucent one.
        getActionBar().setBackgroundDrawable(new ColorDrawable(Color.rgb(15, 15, 15)));
        // sessionController is null for accounts that skip the one-user check, so the null check
        // alone decides whether it is stopped.
        if ((!AccountHelper.isGooglePlayAccount(mainActivity) && sessionController != null)) {
            sessionController.stop();
        }
    }
}
