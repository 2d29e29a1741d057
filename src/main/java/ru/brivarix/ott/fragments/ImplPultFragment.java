/*
 * Remote-control screen that turns button clicks, a long press, swipes, taps and menu choices into
 * REMOTEKEY or UNPAIR commands, sent through CompanionService with the shared CompanionManager
 * session. It builds action-bar tabs, each a PultFragment with its own layout and key array. Tab
 * fragments find this outer fragment through the static instance set in its constructor and bind
 * their buttons to it, so it must be constructed before any tab view is created. The result of
 * isDual() decides whether the volume tab, the channels button and some menu items appear. Replies
 * and errors arrive in onResponse and onError, which do nothing.
 */
package ru.brivarix.ott.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBar.Tab;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import ru.brivarix.ott.R;
import ru.brivarix.ott.core.response.ResponseParser;
import ru.brivarix.ott.core.client.CompanionManager;
import ru.brivarix.ott.core.client.CompanionService;
import ru.brivarix.ott.core.client.CompanionService.ResponseListener;
import ru.brivarix.ott.core.client.Command;
import ru.brivarix.ott.core.client.Command.MediaApi;
import ru.brivarix.ott.fragments.CrossTouchListener.OnSwipeListener;
import ru.brivarix.ott.ui.RemoteTimelineActivity;

/**
 * Фрагмент с виджетами пульта
 *
 */
public final class ImplPultFragment extends BaseFragment implements View.OnClickListener,
		OnItemClickListener, ResponseListener, OnSwipeListener {

	/**
	 * Holds the most recently constructed instance; a later construction replaces it, and each tab
	 * fragment uses whatever instance is stored when its view is created.
	 */
	private static ImplPultFragment instance = null;

	/**
	 * Keys bound on the main layout and also used as the volume tab's key set.
	 */
	private static RemoteKey[] controlKeys = new RemoteKey[] { RemoteKey.channeldown, RemoteKey.channelup, RemoteKey.volumedown,
			RemoteKey.volumeup, RemoteKey.mute, RemoteKey.info, RemoteKey.menu };

	private static RemoteKey[] numericKeys = new RemoteKey[] { RemoteKey.key_0, RemoteKey.key_1, RemoteKey.key_2, RemoteKey.key_3,
			RemoteKey.key_4, RemoteKey.key_5, RemoteKey.key_6, RemoteKey.key_7, RemoteKey.key_8, RemoteKey.key_9, RemoteKey.enter,
			RemoteKey.back };

	/**
	 * The gesture handlers pick entries by position (0 left, 1 up, 2 down, 3 right, 4 select), so
	 * reordering this array changes which key each swipe or tap sends.
	 */
	private static RemoteKey[] navigationKeys = new RemoteKey[] { RemoteKey.left, RemoteKey.up, RemoteKey.down, RemoteKey.right,
			RemoteKey.select, RemoteKey.exit };

	private static RemoteKey[] mediaKeys = new RemoteKey[] { RemoteKey.rwd, RemoteKey.ffwd, RemoteKey.playpause, RemoteKey.record,
			RemoteKey.stop, RemoteKey.skipfwd, RemoteKey.skipback };

	public ImplPultFragment() {
		instance = this;
	}

	public static ImplPultFragment getInstance() {
		return instance;
	}

	/**
	 * Captured in onCreateOptionsMenu and null until then, so setTvOffTitle has no effect before
	 * the menu exists.
	 */
	private MenuItem tvOffMenuItem = null; // режим телевизора пульта

	/**
	 * The same session object is passed with every command this fragment sends.
	 */
	private CompanionManager sessionClient = CompanionManager.getInstance();

	/**
	 * Привязка обработки нажатий ко всем кнопкам
	 * 
	 * @param view
	 *            - базовая вьюшка
	 * @param keys
	 *            - массив кнопок
	 */
	private void bindKeys(final View view, final RemoteKey[] keys) {
		// Each key's button is looked up by the id from getId(); keys whose button is not in this
		// layout are skipped by the null check.
		for (RemoteKey key : keys) {
			View button = view.findViewById(key.getId());
			if (button != null) {
				button.setOnClickListener(this);
				// Outside dual mode, a long press on volume down sends mute; returning true
				// consumes the long press, so the ordinary click that would send volumedown does
				// not also fire.
				if (!isDual() && (key.getId() == R.id.btn_volume_down)) {
					button.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							sendRemoteKey(RemoteKey.mute.getCommand());
							return true;
						}
					});
				}
			}
		}
	}

	/**
	 * Отправка команды в STB
	 * 
	 * @param command
	 *            - объект комманды
	 * @return true в случае успешной отправки
	 */
	private boolean sendCommand(final Command command) {
		// The result becomes true only if send returns without an IOException; any reply is
		// delivered later to this fragment, which is passed as the ResponseListener.
		boolean result = false;
		CompanionService companionService = CompanionService.getInstance(mainActivity);
		try {
			companionService.send(command, sessionClient, this);
			result = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public View CreateView(final LayoutInflater inLayoutInflater,
			final ViewGroup inViewGroup,
			final Bundle inBundle) {
		View view = inLayoutInflater.inflate(R.layout.pult_layout, inViewGroup, false);
		bindKeys(view, controlKeys);

		// The channels button has no RemoteKey mapping, so onClick recognises it by id and opens
		// the timeline instead of sending a key.
		if (isDual()) {
			View channels = view.findViewById(R.id.btn_channels);
			if (channels != null) {
				channels.setOnClickListener(this);
			}
		}

		// Outside dual mode btn_info and btn_menu are expected in pult_layout, since the lookups
		// are used directly.
		if (!isDual()) {
			view.findViewById(R.id.btn_info).setBackgroundResource(R.drawable.list_menu_bg);
			view.findViewById(R.id.btn_menu).setBackgroundResource(R.drawable.list_menu_bg);
		}

		return view;
	}

	public void setTvOffTitle(final boolean tvOff) {
		if (tvOffMenuItem != null) {
			tvOffMenuItem.setTitle(tvOff ? R.string.remote_off : R.string.remote_on);
		}
	}

	public boolean unpair() {
		return sendCommand(new Command(MediaApi.UNPAIR));
	}

	/**
	 * Example: the digit 7 button maps to key_7, getCommand gives "7", and a REMOTEKEY command is
	 * sent with parameters {"key": "7"}.
	 */
	public boolean sendRemoteKey(final String pressedKey) {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("key", pressedKey);
		return sendCommand(new Command(MediaApi.REMOTEKEY, parameters));
	}

	@Override
	public void onSwipeUp() {
		// Index 1 of navigationKeys is up; the other handlers use indexes 3, 0, 2 and 4 in the
		// same way.
		sendRemoteKey(navigationKeys[1].getCommand()); // up
	}

	@Override
	public void onSwipeRight() {
		sendRemoteKey(navigationKeys[3].getCommand()); // right
	}

	@Override
	public void onSwipeLeft() {
		sendRemoteKey(navigationKeys[0].getCommand()); // left
	}

	@Override
	public void onSwipeDown() {
		sendRemoteKey(navigationKeys[2].getCommand()); // down
	}

	@Override
	public void onTap() {
		sendRemoteKey(navigationKeys[4].getCommand()); // select
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Tab navigation mode set here is reset to standard in onDetach, which also removes the
		// tabs, so the two methods must stay paired.
		getActionBar().show();
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(true);
		getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		setHasOptionsMenu(true);

		ActionBar action_bar = getActionBar();

		// Outside dual mode the volume tab is added first, so the tab order becomes volume,
		// number, navigation, media; each tab's fragment receives its type under
		// PULT_TYPE_BUNDLE_KEY and is shown in R.id.content.
		if (!isDual()) {
			Tab tabTypeVolume = action_bar.newTab().setIcon(R.drawable.tab_volume);
			PultFragment volumeFragment = new PultFragment();
			Bundle args = new Bundle();
			args.putInt(PultFragment.PULT_TYPE_BUNDLE_KEY, PultFragment.PULT_TYPE_VOLUME);
			volumeFragment.setArguments(args);
			tabTypeVolume.setTabListener(new FragmentTabListener(volumeFragment, R.id.content));
			action_bar.addTab(tabTypeVolume);
		}

		Tab tabTypeKey = action_bar.newTab().setIcon(R.drawable.tab_key);
		Tab tabTypeNav = action_bar.newTab().setIcon(R.drawable.tab_navigate);
		Tab tabTypeRemote = action_bar.newTab().setIcon(R.drawable.tab_remote);

		Fragment numberFragment = new PultFragment();
		Bundle numberParams = new Bundle();
		numberParams.putInt(PultFragment.PULT_TYPE_BUNDLE_KEY, PultFragment.PULT_TYPE_NUMBER);
		numberFragment.setArguments(numberParams);

		Fragment navigationFragment = new PultFragment();
		Bundle navigationParams = new Bundle();
		navigationParams.putInt(PultFragment.PULT_TYPE_BUNDLE_KEY, PultFragment.PULT_TYPE_NAVIGATION);
		navigationFragment.setArguments(navigationParams);

		Fragment pultFragment = new PultFragment();
		Bundle pultParams = new Bundle();
		pultParams.putInt(PultFragment.PULT_TYPE_BUNDLE_KEY, PultFragment.PULT_TYPE_MEDIA);
		pultFragment.setArguments(pultParams);

		tabTypeKey.setTabListener(new FragmentTabListener(numberFragment, R.id.content));
		tabTypeNav.setTabListener(new FragmentTabListener(navigationFragment, R.id.content));
		tabTypeRemote.setTabListener(new FragmentTabListener(pultFragment, R.id.content));
		action_bar.addTab(tabTypeKey);
		action_bar.addTab(tabTypeNav);
		action_bar.addTab(tabTypeRemote);

	}

	@Override
	public void onClick(final View inView) {
		// Ids known to getKeyById send their key; btn_channels is not mapped, so it reaches the
		// else branch and opens RemoteTimelineActivity, and any other unmapped id does nothing.
		RemoteKey pressedKey = RemoteKey.getKeyById(inView.getId());
		if (pressedKey != null) {
			sendRemoteKey(pressedKey.getCommand());
		} else {
			if (inView.getId() == R.id.btn_channels) {
				startActivity(new Intent(mainActivity, RemoteTimelineActivity.class));
				return;
			}
		}
	}

	@Override
	public void onCreateOptionsMenu(final Menu inMenu, final MenuInflater inMenuInflater) {
		inMenuInflater.inflate(R.menu.pult_menu, inMenu);

		// Dual mode hides the channels menu item, which its layout offers as a button; otherwise
		// the info and menu items are hidden, since those buttons sit on the main layout.
		if (isDual()) {
			inMenu.findItem(R.id.menu_channels).setVisible(false);
		} else {
			inMenu.findItem(R.id.menu_info).setVisible(false);
			inMenu.findItem(R.id.menu_menu).setVisible(false);
		}

		if (inMenu != null) {
			tvOffMenuItem = inMenu.findItem(R.id.menu_pult_tv_off);
		}
		super.onCreateOptionsMenu(inMenu, inMenuInflater);
	}

	@Override
	public void onDetach() {
		// Any exception from the super call or the action-bar reset is printed and swallowed, so
		// detaching never fails here.
		try {
			super.onDetach();
			getActionBar().removeAllTabs();
			getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(final AdapterView<?> inParent, final View inView, final int inPosition, final long inId) {

	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem inItem) {
		// The menu_channels case falls through into default, which only breaks; every item,
		// matched or not, is still passed to the superclass.
		switch (inItem.getItemId()) {
		case R.id.menu_info: {
			sendRemoteKey(RemoteKey.info.getCommand());
		}
			break;
		case R.id.menu_menu: {
			sendRemoteKey(RemoteKey.menu.getCommand());
		}
			break;
		case R.id.menu_channels: {
			startActivity(new Intent(mainActivity, RemoteTimelineActivity.class));
		}
		default:
			break;
		}
		return super.onOptionsItemSelected(inItem);
	}

	/**
	 * getCommand gives the string sent to the box, getId the button id it is bound to, and
	 * getKeyById maps a clicked id back. getId returns -1 for left, up, down, right, select, exit
	 * and several others, and getKeyById has no case for them, so the navigation keys are sent
	 * only through gestures.
	 */
	public enum RemoteKey {
		channeldown,
		channelup,
		volumedown,
		volumeup,
		menu,
		info,
		back,
		mute,
		poweroff,
		poweron,
		key_0,
		key_1,
		key_2,
		key_3,
		key_4,
		key_5,
		key_6,
		key_7,
		key_8,
		key_9,
		left,
		up,
		down,
		right,
		enter, // OK
		select, // как enter, только из DPAD
		exit,
		vod,
		guide,
		rwd,
		ffwd,
		playpause,
		record,
		stop,
		skipfwd,
		skipback,
		options,
		unpair, // отключить
		activity;

		/**
		 * Both btn_pult_back and the navigation tab's back view map to back; unknown ids return
		 * null, which onClick uses to tell the channels button apart.
		 */
		public static RemoteKey getKeyById(int id) {
			RemoteKey key;
			switch (id) {
			case R.id.btn_key_0:
				key = RemoteKey.key_0;
				break;
			case R.id.btn_key_1:
				key = RemoteKey.key_1;
				break;
			case R.id.btn_key_2:
				key = RemoteKey.key_2;
				break;
			case R.id.btn_key_3:
				key = RemoteKey.key_3;
				break;
			case R.id.btn_key_4:
				key = RemoteKey.key_4;
				break;
			case R.id.btn_key_5:
				key = RemoteKey.key_5;
				break;
			case R.id.btn_key_6:
				key = RemoteKey.key_6;
				break;
			case R.id.btn_key_7:
				key = RemoteKey.key_7;
				break;
			case R.id.btn_key_8:
				key = RemoteKey.key_8;
				break;
			case R.id.btn_key_9:
				key = RemoteKey.key_9;
				break;

			case R.id.btn_left_rewind:
				key = RemoteKey.rwd;
				break;
			case R.id.btn_play:
				key = RemoteKey.playpause;
				break;
			case R.id.btn_record:
				key = RemoteKey.record;
				break;
			case R.id.btn_right_rewind:
				key = RemoteKey.ffwd;
				break;
			case R.id.btn_skipback:
				key = RemoteKey.skipback;
				break;
			case R.id.btn_skipfwd:
				key = RemoteKey.skipfwd;
				break;
			case R.id.btn_stop:
				key = RemoteKey.stop;
				break;

			case R.id.btn_pult_back:
			case R.id.back: {
				key = RemoteKey.back;
				break;
			}
			case R.id.btn_mute:
				key = RemoteKey.mute;
				break;
			case R.id.btn_menu:
				key = RemoteKey.menu;
				break;
			case R.id.btn_info:
				key = RemoteKey.info;
				break;
			case R.id.btn_channel_down:
				key = RemoteKey.channeldown;
				break;
			case R.id.btn_channel_up:
				key = RemoteKey.channelup;
				break;
			case R.id.btn_volume_down:
				key = RemoteKey.volumedown;
				break;
			case R.id.btn_volume_up:
				key = RemoteKey.volumeup;
				break;
			case R.id.btn_key_ok:
				key = RemoteKey.enter;
				break;
			default:
				key = null;
				break;
			}
			return key;
		}

		/**
		 * Получить текстовый аналог команды
		 * 
		 * @return
		 */
		public String getCommand() {
			// Digit keys drop the four-character "key_" prefix, so key_3 sends "3"; every other
			// constant sends its own name, e.g. playpause sends "playpause", so renaming a
			// constant changes the command.
			String command;
			switch (this) {
			case key_0:
			case key_1:
			case key_2:
			case key_3:
			case key_4:
			case key_5:
			case key_6:
			case key_7:
			case key_8:
			case key_9:
				command = name().substring(4);
				break;

			default:
				command = name();
				break;
			}
			return command;
		}

		/**
		 * This must stay the inverse of getKeyById for every bound key: a key whose id is not
		 * mapped back would get a click listener but send nothing.
		 */
		public int getId() {
			int key;
			switch (this) {
			case back:
				key = R.id.btn_pult_back;
				break;
			case channeldown:
				key = R.id.btn_channel_down;
				break;
			case channelup:
				key = R.id.btn_channel_up;
				break;
			case enter:
				key = R.id.btn_key_ok;
				break;
			case ffwd:
				key = R.id.btn_right_rewind;
				break;
			case info:
				key = R.id.btn_info;
				break;
			case menu:
				key = R.id.btn_menu;
				break;
			case mute:
				key = R.id.btn_mute;
				break;
			case playpause:
				key = R.id.btn_play;
				break;
			case record:
				key = R.id.btn_record;
				break;
			case rwd:
				key = R.id.btn_left_rewind;
				break;
			case skipback:
				key = R.id.btn_skipback;
				break;
			case skipfwd:
				key = R.id.btn_skipfwd;
				break;
			case stop:
				key = R.id.btn_stop;
				break;
			case volumedown:
				key = R.id.btn_volume_down;
				break;
			case volumeup:
				key = R.id.btn_volume_up;
				break;

			case key_0:
				key = R.id.btn_key_0;
				break;
			case key_1:
				key = R.id.btn_key_1;
				break;
			case key_2:
				key = R.id.btn_key_2;
				break;
			case key_3:
				key = R.id.btn_key_3;
				break;
			case key_4:
				key = R.id.btn_key_4;
				break;
			case key_5:
				key = R.id.btn_key_5;
				break;
			case key_6:
				key = R.id.btn_key_6;
				break;
			case key_7:
				key = R.id.btn_key_7;
				break;
			case key_8:
				key = R.id.btn_key_8;
				break;
			case key_9:
				key = R.id.btn_key_9;
				break;

			default:
				key = -1;
				break;
			}
			return key;
		}

	}

	/**
	 * Фрагмент-вкладка пульта
	 * 
	 */
	public static final class PultFragment extends Fragment {
		/**
		 * The type stored under this key selects both the tab's layout and its key array in
		 * onCreateView.
		 */
		public static final String PULT_TYPE_BUNDLE_KEY = "pult_type";
		public static final int PULT_TYPE_NUMBER = 1;
		public static final int PULT_TYPE_NAVIGATION = 2;
		public static final int PULT_TYPE_MEDIA = 3;
		public static final int PULT_TYPE_VOLUME = 4;

		private int pultType;
		/**
		 * Taken from the static instance when the view is created, not passed in.
		 */
		private ImplPultFragment host;

		/**
		 * Новый пустой фрагмент страницы пульта
		 */
		public PultFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater,
				ViewGroup container,
				Bundle savedInstanceState) {
			Bundle bundle = getArguments();
			// A missing type falls back to PULT_TYPE_NUMBER; any other unknown value throws
			// IllegalStateException in the switches below.
			pultType = bundle.getInt(PULT_TYPE_BUNDLE_KEY, PULT_TYPE_NUMBER);
			host = ImplPultFragment.getInstance();
			int layout;
			switch (pultType) {
			case PULT_TYPE_NUMBER:
				layout = R.layout.pult_1;
				break;
			case PULT_TYPE_NAVIGATION:
				layout = R.layout.pult_2;
				break;
			case PULT_TYPE_MEDIA:
				layout = R.layout.pult_3;
				break;
			case PULT_TYPE_VOLUME:
				layout = R.layout.pult_4;
				break;

			default:
				throw new IllegalStateException("type is not correct");
			}

			// Layout and key array are chosen by two separate switches on the same type, so a new
			// type needs a case in both.
			View view = inflater.inflate(layout, container, false);
			RemoteKey[] keys;
			switch (pultType) {
			case PULT_TYPE_NUMBER:
				keys = numericKeys;
				break;
			case PULT_TYPE_NAVIGATION:
				keys = navigationKeys;
				break;
			case PULT_TYPE_MEDIA:
				keys = mediaKeys;
				break;
			case PULT_TYPE_VOLUME:
				keys = controlKeys;
				break;

			default:
				throw new IllegalStateException("type is not correct");
			}
			// Binding through the host makes every button on this tab report to the host's
			// onClick.
			host.bindKeys(view, keys);

			// Only the navigation tab wires its back view and the touch cross; the back view's id
			// maps to RemoteKey.back in getKeyById.
			if (pultType == PULT_TYPE_NAVIGATION) {
				View back = view.findViewById(R.id.back);
				if (back != null) {
					back.setOnClickListener(host);
				}
				View cross_parent = view.findViewById(R.id.cross_parent);
				if (cross_parent != null) {
					// Swipes and taps on the cross go to the host's OnSwipeListener methods, which
					// send the navigation keys.
					CrossTouchListener listener = new CrossTouchListener(host.getActivity(), host);
					cross_parent.setOnTouchListener(listener);
				}
			}
			return view;
		}
	}

	/**
	 * Errors and replies from CompanionService are ignored here, so a failed command gives no
	 * feedback on screen.
	 */
	@Override
	public void onError(String string) {

	}

	@Override
	public void onResponse(ResponseParser parser, MediaApi api) {

	}

}
