/*
 * Runs the dashboard screen: a WebView page whose JavaScript calls back through JsNavigationBridge
 * to open channels or video detail screens, plus channel, record and reminder counters in the
 * action bar's custom view or in the activity's button bar. onActivityCreated sets everything up
 * in order: the WebView, then the TVProgrammTask, then the counters, then the banner and record
 * fetches. The hasHdd, hasIptv and recordCount fields carry state between setup, later refreshes
 * and network callbacks. Between onStart and onStop the fragment is the activity's response
 * listener and an EventBus subscriber. onSuccess and the subscription event then refresh the
 * counters.
 */
package ru.brivarix.ott.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.arellomobile.mvp.AccountHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ru.brivarix.ott.AppUtils;
import ru.brivarix.ott.R;
import ru.brivarix.ott.SimpleResourceManager;
import ru.brivarix.ott.controller.BasePacketHandler;
import ru.brivarix.ott.controller.PurchaseController;
import ru.brivarix.ott.controller.ReminderManager;
import ru.brivarix.ott.controller.TVProgrammTask;
import ru.brivarix.ott.database.DatabaseProvider;
import ru.brivarix.ott.net.NetResponse;
import ru.brivarix.ott.net.ResponseHandler;
import ru.brivarix.ott.net.data.DataChannel;
import ru.brivarix.ott.net.data.DataChannelMap;
import ru.brivarix.ott.net.data.DataManifest2;
import ru.brivarix.ott.net.data.Packet;
import ru.brivarix.ott.net.data.ScheduleHandler;
import ru.brivarix.ott.net.request.RequestType;
import ru.brivarix.ott.ui.MainActivity;
import ru.brivarix.ott.ui.MegogoDetailsInfoActivity;
import ru.brivarix.ott.ui.MegogoDetailsInfoActivityTablet;
import ru.brivarix.ott.ui.ProsenseDetailsInfoActivity;
import ru.brivarix.ott.ui.ProsenseDetailsInfoActivityTablet;
import ru.brivarix.ott.widget.CustomDialogBuilder;
import ru.brivarix.ott.widget.ExoPlayerManager;

public class DashboardNewFragment extends BaseFragment implements ResponseHandler.ResponseListener
{
	/**
	 * Both flags are copied from the auth data in onActivityCreated. The record counters show only
	 * when both are true.
	 */
	boolean hasHdd = false;
	boolean hasIptv = false;
	/**
	 * Written only in onSuccess, with the number of unique series in the record list;
	 * updateCustomTitle passes it on again so a title refresh keeps the last count.
	 */
	private int recordCount = -1;
	/**
	 * Created in initTVTask and used for the banner and record fetches, so it stays null until
	 * onActivityCreated reaches that call.
	 */
	private TVProgrammTask task;

	/**
	 * The billing failure arrives as a sticky event. Removing it here stops later sticky
	 * subscribers from receiving the same failure again; the dashboard takes no other action on
	 * it.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onBillingNotAvailableEvent(PurchaseController.BillingFailedEvent event) {
		EventBus.getDefault().removeStickyEvent(event);
	}
	
	@Override
	public View CreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// attachToRoot is false because the fragment framework attaches the returned view to the
		// container itself.
		return inflater.inflate(R.layout.dashboard_new_layout, container, false);
	}
	
	//here do all init logic
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Needed so the home button reaches onOptionsItemSelected.
		setHasOptionsMenu(true);

		ActionBar ab = getActionBar();
		if (ab != null) {
			ab.setTitle(getString(R.string.dashboard_title));
			ab.setDisplayShowCustomEnabled(true);
			ab.setDisplayShowTitleEnabled(true);

			// Only authorized users get the counter title. With a null custom view,
			// updateCustomTitle and the dual-mode reminder update find no view and do nothing.
			if (AccountHelper.isAuthorized(mainActivity))
				ab.setCustomView(R.layout.dashboard_title);
			else
				ab.setCustomView(null);
		}

		hasHdd = SimpleResourceManager.getInstance(getActivity()).getAuthData().hasMaster;
		hasIptv = SimpleResourceManager.getInstance(getActivity()).getAuthData().hasIptv;

		//build and show visual part of layout
		initWebView();
		// Must come before updateDashboardInfo and fetchRecord, which both call methods on task.
		initTVTask();
		updateCustomTitle();
		updateDashboardInfo();

		if (hasHdd) {
			// The record list comes back through onSuccess as RDVR_GET_RECORD_LIST.
			task.fetchRecord();
		}

		updateButtonsVisibility();

		// The confirmation dialog for the operator packet is shown only when both the account's
		// pending flag and the activity's pending flag are set, and both are cleared so it appears
		// once. The account's pending flag is reset afterwards in either case.
		if (AccountHelper.isAuthorized(mainActivity) && !AccountHelper.isGooglePlayAccount(mainActivity)) {
			//special operator handling
			if (AccountHelper.isVeonWithoutPurchase(mainActivity) || AccountHelper.isVeonWithPurchase(mainActivity)) {
				if (AccountHelper.isVeonPending(mainActivity) && mainActivity.isVionPending()) {
					AccountHelper.clearVeonPending(mainActivity);
					mainActivity.markVionHandled(true);

					showVeonSubscribedDialog();
				}

				AccountHelper.setVeonPending(mainActivity, false);
			}
			else if (AccountHelper.isIptvUser(mainActivity) && AccountHelper.isVeonPending(mainActivity)) {
				AccountHelper.setVeonPending(mainActivity, false);

				mainActivity.showMobileOnlyDialog();
			}
			else {
				// The packet handler's loading flag is turned off only in this branch; the two
				// operator branches above leave it as it is.
				AccountHelper.getPacketHandler(mainActivity).setLoading(false);
			}
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Recounted on every resume, so reminders added on another screen show when the user comes
		// back.
		updateReminderItems();
	}

	@Override
	public void onStart()
	{
		super.onStart();
		mainActivity.setResponseListener(this);
		// Registration is undone in onStop in the reverse order, so responses and events reach the
		// fragment only while it is started.
		EventBus.getDefault().register(this);
	}
	
	@Override
	public void onStop()
	{
		EventBus.getDefault().unregister(this);
		mainActivity.setResponseListener(null);
		super.onStop();
	}
	
	@Override
	public void onDetach()
	{
		super.onDetach();
		ActionBar ab = getActionBar();
		// Turns off the custom title view enabled in onActivityCreated, so the next screen does
		// not keep the dashboard counters.
		ab.setDisplayShowCustomEnabled(false);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case android.R.id.home:
			mainActivity.openMenu();
			break;
		}
		// Home opens the side menu, but the item is still passed to the superclass and its result
		// returned.
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onSuccess(final NetResponse response) {
		// A banner response refreshes the title counters, which are counted from the resource
		// manager's channel map. A record-list response carries a ScheduleHandler; its entries are
		// reduced to a unique-series count, which is stored in recordCount before it is shown.
		if (response.requestType == RequestType.GET_BANNERS) {
			Log.println(Log.ASSERT, "Dashboard", "onSuccess ");
			updateCustomTitle();
		} else if (response.requestType == RequestType.RDVR_GET_RECORD_LIST) {
			ScheduleHandler handler = (ScheduleHandler) response.data;
			updateRecord(recordCount = AppUtils.countUniqueSeries(handler.entries));
		}
	}

	/**
	 * Auth, server and network errors are ignored here, so the dashboard keeps whatever it already
	 * shows.
	 */
	@Override
	public void onAuthError(final NetResponse response) {

	}

	@Override
	public void onServerError(final String reason, final NetResponse response) {

	}

	@Override
	public void onNetworkError(NetResponse response) {
	}

	@Override
	public void onRedirect(final NetResponse response) {
		// The redirect target opens in whatever app handles ACTION_VIEW for that URL.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(response.redirectUrl)));
	}
	
	private void showFirstTimeXbrDialog(final Packet kionPacket) {
		CustomDialogBuilder dialogBuilder = new CustomDialogBuilder(mainActivity);
		
		// Falls back to the message without a packet name when kionPacket is null, although the
		// only caller passes a non-null packet.
		String msg = kionPacket == null ? getString(R.string.xbr_welcom_msg_1) : getString(R.string.xbr_welcom_msg_2, kionPacket.getName());
		
		dialogBuilder
				.setMessage(msg)
				.setTitle(R.string.xbr_welcom_title)
				.setCancelButton((String)null)
				.setOkButton(R.string.timeline_btn_ok);
        
        dialogBuilder.show();
        // Marked on the activity right after showing, so the welcome dialog is not offered again.
        mainActivity.markXbrAuthShown(true);
	}
	
	private void showSwitchToFreePackDialog() {
        CustomDialogBuilder dialogBuilder = new CustomDialogBuilder(mainActivity);    	
        dialogBuilder
            .setTitle(R.string.info_title)
            .setMessage(R.string.switched_to_free)
            .setOkButton(R.string.sudo_close);
        
        dialogBuilder.show();
	}
	
	private void showVeonSubscribedDialog() {
        // The dialog needs the packet's name and lifetime, so without a packet nothing is shown.
        Packet activePacket = AccountHelper.getVeonPacket();
        if (activePacket == null)
        	return;
              
        String msg = getString(R.string.veon_subscribed_ok, activePacket.getName(), AccountHelper.formatLifeTime(activePacket.getPacketLifeTime()));
        
        CustomDialogBuilder dialogBuilder = new CustomDialogBuilder(mainActivity);
        CustomDialogBuilder builder = dialogBuilder
				.setMessage(msg)
				.setTitle(R.string.info_title)
				.setCancelButton((String)null)
				.setOkButton(R.string.btn_ok);
        
        builder.show();
	}

	private void initWebView() {
		View v = getView();
		WebView mWebView = v.findViewById(R.id.webView);
		
	    WebSettings webSettings = mWebView.getSettings();
	    // JavaScript must be on for the page and for its calls into the MobileNavigation bridge.
	    webSettings.setJavaScriptEnabled(true);

	    // The dashboard page calls showMegogoVideo, showProsenseVideo and showTVChannel on the
	    // object named "MobileNavigation". Renaming the bridge or its methods breaks the page's
	    // links. These calls arrive on a WebView background thread, so each is passed on to the
	    // main thread.
	    mWebView.addJavascriptInterface(new JsNavigationBridge(), "MobileNavigation");
	    
	    // Gives the same background while the page loads and after an error blanks it.
	    mWebView.setBackgroundColor(getResources().getColor(R.color.autch_black_bg));
	    mWebView.setWebViewClient(new WebViewClient()
		{
		    // The newer overload below is overridden without calling super, so on platforms that
		    // have it this older callback is not reached through it. It then serves only platforms
		    // that lack the newer overload.
		    @Override
		    public
		    final void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		    {
		    	// Clearing the cache keeps a broken response from being reused on the next load.
		    	// The empty HTML replaces the WebView's error page with the plain background.
		    	mWebView.clearCache(true);
		    	mWebView.loadData("<html></html>", "text/html", null);
		    }

		    // This is the newer overload, which also fires for subresources. Only a failed page
		    // itself blanks the dashboard.
		    @Override
		    public
		    final void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr)
		    {
		    	if (!req.isForMainFrame())
		    		return;
		    	mWebView.clearCache(true);
		    	mWebView.loadData("<html></html>", "text/html", null);
		    }
		});
	    
	    DataManifest2.getInstance().getServiceEndpoints();
	    // The dashboard page address is the OTTDashDataURI entry of the service endpoints in
	    // DataManifest2.
	    mWebView.loadUrl(DataManifest2.getInstance().getServiceEndpoints().OTTDashDataURI);
	    Log.println(Log.ASSERT, "DashboardNewFragment", "url  " + DataManifest2.getInstance().getServiceEndpoints().OTTDashDataURI);
	}
	
	final class JsNavigationBridge {
		/**
		 * Holds the enclosing fragment so the Runnables below can reach its click handlers and
		 * activity. The private constructor means only this fragment creates bridges.
		 */
		private DashboardNewFragment host = DashboardNewFragment.this;

		private JsNavigationBridge() {}

		@JavascriptInterface
		public
		void showMegogoVideo(final String extId) {
			Log.println(Log.ASSERT, "DashboardNewFragment+++", "showMegogoVideo  " + extId);
			host.mainActivity.runOnUiThread(new Runnable() {
				public void run() {
					// Runs on the UI thread because the handler starts activities and shows
					// dialogs.
					host.megogoVideoClick(extId);
				}
			});
		}
		
		@JavascriptInterface
		public
		void showProsenseVideo(final String extId) {
			Log.println(Log.ASSERT, "DashboardNewFragment+++", "showProsenseVideo  " + extId);
			host.mainActivity.runOnUiThread(new Runnable() {
				public void run() {
					host.prosenseVideoClick(extId);
				}
			});
		}
		
		@JavascriptInterface
		public
		void showTVChannel(final String extId) {
			Log.println(Log.ASSERT, "DashboardNewFragment+++", "showTVChannel  " + extId);
			host.mainActivity.runOnUiThread(new Runnable() {
				public void run() {
					host.tvChannelClick(extId);
				}
			});
		}
	}

	
	private void initTVTask() {
		// The resource manager is fetched with the application context, while the task is bound to
		// the activity's network client and the activity itself.
		SimpleResourceManager manager = SimpleResourceManager.getInstance(getActivity()
				.getApplicationContext());

		task = new TVProgrammTask(mainActivity, mainActivity.getNetworkClient());
		task.setResourceManager(manager);
		task.setActivity(getActivity());
	}
	
	private void updateDashboardInfo() {
		Log.println(Log.ASSERT, "DashboardFragment", "updateDashboardInfo");

		SimpleResourceManager man = SimpleResourceManager.getInstance(null);
		// The channel map is emptied before the banner fetch; updateCustomTitle later counts
		// channels from this same map.
		man.channels.clear();
		task.fetchBanners();
	}
	
	private void updateReminderItems() {
		// Counts the stored reminders for the current login key.
		int reminderCount = AccountHelper.countReminders(DatabaseProvider.getDatabase(mainActivity), ReminderManager.getLoginKey(mainActivity));

		// In dual mode the count goes into the action bar's custom view. Otherwise it goes into
		// the activity's button bar, where a count of 0 still shows the section with "0"; only a
		// negative count hides it.
		if (isDual()) {
			View base = getActionBar().getCustomView();
			if (base != null) {
				TextView text = base.findViewById(R.id.reminder_value);
				if (text != null)
					text.setText(String.valueOf(reminderCount));
			}
		} else {
			LinearLayout buttonBar = getActivity().findViewById(R.id.layout_button);

			if (buttonBar != null) {
				View remindLayout = buttonBar.findViewById(R.id.reminderLayoutSection);

				if (reminderCount >= 0) {

					if (remindLayout != null)
						remindLayout.setVisibility(View.VISIBLE);

					TextView remind = buttonBar.findViewById(R.id.txt_remind);

					if (remind != null)
						remind.setText(String.valueOf(reminderCount));

				} else {

					if (remindLayout != null)
						remindLayout.setVisibility(View.INVISIBLE);
				}
			}
		}
	}
	private void updateCustomTitle() {
		View base = getActionBar().getCustomView();

		if (base != null) {
			TextView channelCnt = base.findViewById(R.id.chanell_value);
			TextView channelCntBelow = mainActivity.findViewById(R.id.txt_channels);

			// The counter is the size of the channel map after DataManifest2 filters it. The same
			// number is written to the title and to the button-bar text below it.
			int counter = DataManifest2.getInstance().filterChannelsByMap(SimpleResourceManager.getInstance(mainActivity)
					.channels, true).size();

			if (channelCnt != null)
				channelCnt.setText(String.valueOf(counter));

			if (channelCntBelow != null)
				channelCntBelow.setText(String.valueOf(counter));

			View channelsButton = base.findViewById(R.id.channels_button);
			// Tapping the channel counter goes to the TV menu.
			if (channelsButton != null)
				channelsButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mainActivity.navigate(MainActivity.MenuSelector.MENU_3_TV, null);
					}
				});

			TextView recordCnt = base.findViewById(R.id.record_value);
			TextView recordLbl = base.findViewById(R.id.record_title);
			View progress = base.findViewById(R.id.progress_bar);
			View recordsLayout = base.findViewById(R.id.layout_records);

			if (recordCnt != null && recordLbl != null && progress != null) {
				// Without both hasHdd and hasIptv, the label, count, spinner and record layout are
				// all removed from the title.
				if (hasHdd && hasIptv) {
					// -1 marks the count as not yet known. The label shows while the count itself
					// stays hidden, until onSuccess passes the counted unique series; a later
					// refresh shows the last count again.
					updateRecord(recordCount);
				} else {
					recordLbl.setVisibility(View.GONE);
					recordCnt.setVisibility(View.GONE);
					progress.setVisibility(View.GONE);
					recordsLayout.setVisibility(View.GONE);
				}
			}
		}
	}

	private void updateButtonsVisibility() {
		View buttonBar = getActivity().findViewById(R.id.layout_button);

		if (buttonBar != null) {
			// INVISIBLE, unlike GONE, keeps the bar's space in the layout for unauthorized users.
			if (!AccountHelper.isAuthorized(mainActivity)) {
				buttonBar.setVisibility(View.INVISIBLE);
			} else {
				// The record section shows only with both hasHdd and hasIptv. updateRecord can
				// change it again once a count arrives.
				View recLayout = buttonBar.findViewById(R.id.recordLayoutSection);

				if (recLayout != null) {
					if (AccountHelper.isAuthorized(mainActivity) && hasHdd && hasIptv)
						recLayout.setVisibility(View.VISIBLE);
					else
						recLayout.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	private void updateRecord(int count) {
		// The two layouts treat 0 differently. In dual mode, a count of 0 shows "0" and hides the
		// spinner, while -1 hides the number but leaves the spinner as it was. In the button bar,
		// only a count above 0 shows the section, so 0 or -1 hide it.
		if (isDual()) {
			View base = getActionBar().getCustomView();
			if (base != null) {
				TextView recordCnt = base.findViewById(R.id.record_value);
				TextView recordLbl = base.findViewById(R.id.record_title);
				View progress = base.findViewById(R.id.progress_bar);
				View recordsLayout = base.findViewById(R.id.layout_records);

				if (recordCnt != null && recordLbl != null && progress != null) {
					recordLbl.setVisibility(View.VISIBLE);
					recordsLayout.setVisibility(View.VISIBLE);

					if (count >= 0) {
						recordCnt.setVisibility(View.VISIBLE);
						progress.setVisibility(View.GONE);

						recordCnt.setText(String.valueOf(count));
					} else
						recordCnt.setVisibility(View.INVISIBLE);
				}
			}
		} else {
            LinearLayout buttonBar = getActivity().findViewById(R.id.layout_button);

            if (buttonBar != null) {
                View recLayout = buttonBar.findViewById(R.id.recordLayoutSection);

				if (count > 0) {
					if (recLayout != null)
						recLayout.setVisibility(View.VISIBLE);

					TextView unviewed = buttonBar.findViewById(R.id.txt_record);

					if (unviewed != null)
						unviewed.setText(String.valueOf(count));
				}
                else if (recLayout != null)
					recLayout.setVisibility(View.INVISIBLE);
            }
		}
	}
	
	/**
	 * Обработчик нажатия на канал
	 * @param extId
	 */
	public void tvChannelClick(String extId) {
		int id = -1;
		
		if (!TextUtils.isEmpty(extId)) {
	        try {
	            Uri data = Uri.parse(extId);

	            if (data != null) {
		            final String scheme = data.getScheme();
		            if (scheme != null) {
			            if (scheme.equals("live")) {
			                id = Integer.parseInt(data.getAuthority());
			            }
		            	else if ((scheme.equals("http")) || (scheme.equals("https"))) {
		            		Intent intent = new Intent(Intent.ACTION_VIEW, data);
		            		startActivity(intent);
		            		return;
		            	}
		            }
	            }
	        } catch (Exception e) {
	        	//ignore
	        }
		}
		
		if (id == -1 )
			try {
				id = Integer.parseInt(extId);
			}
			catch (Exception ex) {
				//ignore errors
			}
		
		DataChannel chan = null;
		if (id != -1) {
			// A channel found in the resource manager's map is rebuilt as a DataChannel from the
			// map entry.
			DataChannelMap.ChannelMap chMap = SimpleResourceManager.getInstance(mainActivity).channels.get(id);
			if (chMap != null) {
				chan = new DataChannel();
				chan.stationId = id;
				chan.name = chMap.name;
				chan.stream = chMap.stream;
				chan.isLotAvailable  = chMap.isLottAvailable;
			}
		}
		
		// If that channel allows LOTT, MainActivity is started with the play action and the
		// channel as an extra.
		if (chan != null && chan.isLotAvailable) {
            startActivity(new Intent(mainActivity, MainActivity.class)
                .setAction("ru.brivarix.ott.actions.START_VIDEO_PLAY")
                .putExtra("ru.brivarix.ott.types.CHANNEL", chan));
        }
        else {			
			if (chan == null)
				chan = DataManifest2.getInstance().getChannelByStationId(id);
			
			if (chan == null) {
				return;
			}
			
            // Authorized accounts that are not Google Play accounts check the operator packets;
            // all others check the Google Play packets. The activation flow opens only when at
            // least one packet contains the channel; otherwise the click does nothing.
            if ((!AccountHelper.isGooglePlayAccount(mainActivity) && AccountHelper.isAuthorized(mainActivity) ? AccountHelper.getPacketsWithChannel(chan, AccountHelper.hasFreePackets()) : AccountHelper.getGooglePlayPacketsWithChannel(chan)).size() > 0)
            	performActivateAction(chan);
        }
	}
	
	public void megogoVideoClick(String extId) {
		//double check current profile and permission
		if (!AccountHelper.isAuthorized(mainActivity) || AccountHelper.isVeonWithoutPurchase(mainActivity) || AccountHelper.isVeonWithPurchase(mainActivity) || AccountHelper.isGooglePlayAccount(mainActivity)) {
			// Unauthorized users, the two operator profiles and Google Play accounts are sent to
			// the authorize dialog, and IPTV users get a separate message. Only the remaining
			// accounts reach the detail screen.
			String msg = String.format(getString(R.string.packet_video_available_only_for_beeline_users),
	        		AccountHelper.getMegogoPacket().getName());
			
        	showAuthDialog(msg);
        	return;
		}
		
		if (AccountHelper.isIptvUser(mainActivity)) {
			String msg = getString(R.string.packet_video_not_available_for_iptv_users);
			showAuthDialog(msg);
			return;
		}

		// The tablet screen is chosen in dual mode.
		Intent intent = new Intent(getActivity(), AppUtils.isDualMode(mainActivity) ?
				MegogoDetailsInfoActivityTablet.class : MegogoDetailsInfoActivity.class);
		// Passed as an Integer, so extId must be a decimal number; otherwise Integer.valueOf
		// throws NumberFormatException.
		intent.putExtra("video_id_extra", Integer.valueOf(extId));
		startActivity(intent);
	}
	
	public void prosenseVideoClick(String extId) {
		//double check current profile and permission
		if (!AccountHelper.isAuthorized(mainActivity) || AccountHelper.isVeonWithoutPurchase(mainActivity) || AccountHelper.isVeonWithPurchase(mainActivity) || AccountHelper.isGooglePlayAccount(mainActivity)) {
			String msg = String.format(getString(R.string.packet_video_available_only_for_beeline_users),
	        		AccountHelper.getProsensePacket().getName());
			showAuthDialog(msg);
        	return;
		}
		
		if (AccountHelper.isIptvUser(mainActivity)) {
			String msg = getString(R.string.packet_video_not_available_for_iptv_users);
			showAuthDialog(msg);
			return;
		}
		
		Intent intent = new Intent(getActivity(), AppUtils.isDualMode(mainActivity) ?
                ProsenseDetailsInfoActivityTablet.class : ProsenseDetailsInfoActivity.class);
		// Unlike the other video screen, the id is passed through as the raw String.
		intent.putExtra("video_id_extra", extId);
		startActivity(intent);
	}
	
	private void showAuthDialog(String msg) {
		CustomDialogBuilder dialogBuilder = new CustomDialogBuilder(mainActivity, true);
		dialogBuilder
		    .setTitle(getString(R.string.info_title))
		    .setMessage(msg)
		    .setCancelButton(R.string.billing_close)
		    .setOkButton(R.string.authorize)
		    // the OK button logs the user out so that he can authorize again
		    .setOkListener(view -> startActivity(new Intent(mainActivity, MainActivity.class)
		            .setAction("ru.brivarix.ott.actions.LOGOUT")));
		
		dialogBuilder.show();
	}
	
	public void performActivateAction(DataChannel chan) {
		// Authorized "Mobile" users go to the profile screen with the channel and the main menu as
		// the screen to return to. Other authorized users get the tariff dialog, if AppUtils can
		// create one. Unauthorized users get the subscription dialog, where buying opens the same
		// profile screen and authorizing logs out.
		if (AccountHelper.isAuthorized(mainActivity)) {
			SimpleResourceManager simp = SimpleResourceManager.getInstance(null);
            if ("Mobile".equals(simp.getAuthData().userType)) {
                Bundle args = new Bundle();
                args.putSerializable("channel_to_go", chan);
                args.putInt("back_window", MainActivity.MenuSelector.MENU_1_MAIN.ordinal());

                mainActivity.openProfile(args);
            }
            else {
                CustomDialogBuilder b = AppUtils.createTariffDialog(mainActivity);
	            if (b != null) {
					b.show();
                }
            }
		}
		else {
			ExoPlayerManager
					.createSubscriptionDialog(mainActivity, new ExoPlayerManager.SubscriptionListener() {

                @Override
                public void onBuy() {
                    Bundle args = new Bundle();
                    args.putSerializable("channel_to_go", chan);
                    args.putInt("back_window", MainActivity.MenuSelector.MENU_1_MAIN.ordinal());

                    mainActivity.openProfile(args);
                } //onBuy

                @Override
                public void onAuthorize() {
                	mainActivity.logout();
                } //onAuthorize
            }).show();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onSubscriptionsUpdatedEvent(BasePacketHandler.NoOpHandler handler) {
		Log.println(Log.ASSERT, "DashboardFragment", "onSubscriptionsUpdatedEvent");
		
		//try to show xbr dialog on home screen
		if (mainActivity.isFirstTimeXbrAuth()) {
			Packet kionPacket = AccountHelper.getDefaultPacket();
			if (kionPacket != null) 
				showFirstTimeXbrDialog(kionPacket);
				
		}
		
		//and free package on home screen
		if (AccountHelper.consumeSwitchedToFree(mainActivity)) {
			showSwitchToFreePackDialog();
		}
		
		Packet activePacket = AccountHelper.getVeonPacket();
		if (activePacket != null) {
			// A pending operator packet that is not yet subscribed is passed to the packet handler
			// once, and the pending flag is then cleared.
			if (!activePacket.isSubscribed() && AccountHelper.isVeonPending(mainActivity)) {
				AccountHelper.getPacketHandler(mainActivity).handlePacket(activePacket, false);
				AccountHelper.setVeonPending(mainActivity, false);
			}
			
			// The dashboard refetches banners whenever an operator packet exists, whether or not
			// it was handled above.
			updateDashboardInfo();
		}
	}
}
