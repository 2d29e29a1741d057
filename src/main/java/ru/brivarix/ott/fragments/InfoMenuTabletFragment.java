/*
 * Tablet info screen that shows the five-entry menu list beside a child container, swapping one of
 * five nested page fragments into it. onActivityCreated builds fresh page instances, fills the
 * list, shows the page for the argument index and checks the matching row. Later row taps go
 * through InfoMenuTabletItemClickListener, which asks fragmentFor for the instance to show, so the
 * list order and the switch in fragmentFor must stay in step. The nested classes hold the pages:
 * support info with a feedback field, three web pages and the about screen.
 */
package ru.brivarix.ott.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.arellomobile.mvp.AccountHelper;

import java.util.ArrayList;

import ru.brivarix.ott.AppUtils;
import ru.brivarix.ott.R;
import ru.brivarix.ott.SimpleResourceManager;
import ru.brivarix.ott.net.data.DataManifest2;
import ru.brivarix.ott.ui.MainActivity;
import ru.brivarix.ott.utils.ConsoleInfo;
import ru.brivarix.ott.widget.TextViewFont;

public final class InfoMenuTabletFragment extends BaseFragment {
    /**
     * These five instances are created in onActivityCreated and reused on every row tap, so each
     * page keeps one object for the life of this view.
     */
    private AboutAppFragment aboutFragment;
    private OfertaFragment ofertaFragment;
    private FaqFragment faqFragment;
    private HowToPayFragment howToPayFragment;
    private SupportInfoFragment supportFragment;
    private ListView listView;
    /**
     * Read from the arguments and kept, unlike the phone menu, so a re-created view opens the same
     * page again.
     */
    private int menuIndex;

    /**
     * Maps a list position to its page; position 0 and any value outside 1 to 4 fall to the about
     * page, e.g. 7 shows about rather than failing.
     */
    final Fragment fragmentFor(int position) {
        Fragment fragment;
        switch (position) {
            case 1:
                fragment = this.ofertaFragment;
                break;
            case 2:
                fragment = this.faqFragment;
                break;
            case 3:
                fragment = this.howToPayFragment;
                break;
            case 4:
                fragment = this.supportFragment;
                break;
            default:
                fragment = this.aboutFragment;
                break;
        }
        return fragment;
    }

    @Override
    protected final View CreateView(LayoutInflater layoutInflater, ViewGroup vg, Bundle savedInstanceState) {
        return layoutInflater.inflate(R.layout.info_menu_tablet, vg, false);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ArrayList<String> menu_items;
        ArrayAdapter<String> adapter;
        // The action bar is shown with home-as-up, and the option handler below turns a tap on it
        // into opening the app menu.
        this.getActionBar().show();
        this.getActionBar().setDisplayHomeAsUpEnabled(true);
        this.getActionBar().setDisplayShowHomeEnabled(true);
        this.getActionBar().setTitle(R.string.info_title);
        this.setHasOptionsMenu(true);
        Bundle extras = this.getArguments();
        if (extras != null) {
            // Missing arguments or a missing key both leave index 0, which selects the about page.
            this.menuIndex = extras.getInt("info_menu_index", 0);
        }
        this.listView = this.getActivity().findViewById(R.id.info_menu_items);
        this.listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        this.aboutFragment = new AboutAppFragment();
        this.ofertaFragment = new OfertaFragment();
        this.faqFragment = new FaqFragment();
        this.howToPayFragment = new HowToPayFragment();
        this.supportFragment = new SupportInfoFragment();
        menu_items = new ArrayList<>();
        menu_items.add(this.getString(R.string.imi_about_app));
        menu_items.add(this.getString(R.string.imi_oferta));
        menu_items.add(this.getString(R.string.imi_question_answer));
        menu_items.add(this.getString(R.string.imi_how_to_pay));
        menu_items.add(this.getString(R.string.imi_supp));
        adapter = new ArrayAdapter<>(this.getActivity(), R.layout
                .info_menu_item, menu_items);
        this.listView.setOnItemClickListener(new InfoMenuTabletItemClickListener(this));
        this.listView.setAdapter(adapter);
        // Must come after the page fields are assigned above, or fragmentFor would return null for
        // the container.
        this.getChildFragmentManager().beginTransaction().replace(R.id.info_item_fragment, this.fragmentFor(this.menuIndex)).commit();
        // Keeps the list highlight on the same row as the page just placed in the container.
        this.listView.setItemChecked(menuIndex, true);
        MainActivity.setOverscrollColor(this.mainActivity, this.getResources().getColor(R.color.main_color));
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        this.mainActivity.openMenu();
        return true;
    }

    /**
     * Support page that fills read-only labels with app, device and account details and sends the
     * typed comment by email when the send button is tapped.
     */
    public static final class SupportInfoFragment extends Fragment implements View.OnClickListener {
        private EditText commentField;

        /**
         * The annotation covers getRealSize, which is only reached behind the SDK check further
         * down.
         */
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
        @Override
        public final void onActivityCreated(Bundle savedInstanceState) {
            Activity activity;
            super.onActivityCreated(savedInstanceState);
            //Get activity
            activity = this.getActivity();
            // One snapshot feeds all the version, device and connection labels below.
            ConsoleInfo info = AccountHelper.getConsoleInfo(activity);
            TextViewFont tmp = activity.findViewById(R.id.imi_supp_app_version);
            // Appends to the label's layout text, e.g. version 2.1 and code 45 become the prefix
            // followed by 2.1(45).
            tmp.setText(tmp.getText() + info.appVersion + "(" + info.versionCode + ")");
            tmp = activity.findViewById(R.id.imi_supp_device_model);
            tmp.setText(info.deviceModel);
            tmp = activity.findViewById(R.id.imi_supp_guid);
            tmp.setText(info.deviceId);
            // Логин или "гость"
            tmp = activity.findViewById(R.id.imi_supp_login);
            // Checks run in order, so a Google Play account wins over the VEON cases, and the
            // plain login shows only when no special account type matches.
            if (AccountHelper.isAuthorized(activity)) {
                if (AccountHelper.isGooglePlayAccount(activity))
                    tmp.setText(getString(R.string.to_support_google_play_user));
                else if (AccountHelper.isVeonWithPurchase(activity))
                    tmp.setText(getString(R.string.to_support_google_play_user) + " VEON");
                else if (AccountHelper.isVeonWithoutPurchase(activity))
                    tmp.setText(getString(R.string.to_support_guest) + " VEON");
                else {
                    tmp.setText(AccountHelper.getLogin());
                }
            } else {
                // Users who are not signed in always see the guest string, whatever the account
                // type checks would say.
                tmp.setText(getString(R.string.to_support_guest));
            }
            //OS Version
            tmp = activity.findViewById(R.id.imi_supp_os_version);
            // Appended to the layout text like the version label, so the layout supplies the
            // caption.
            tmp.setText(tmp.getText() + info.osVersion);
            //Monitor resolution
            Point screenSize = new Point();
            Display display = ((WindowManager) activity
                    .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // Real size includes system bars; from JELLY_BEAN_MR1 the platform call is used
            // directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                display.getRealSize(screenSize);
            else {
                try {
                    // On older systems the helper is tried first, and any exception drops back to
                    // getSize, which can leave out the system bars.
                    screenSize = AppUtils.getRealDisplaySize(activity);
                } catch (Exception e) {
                    display.getSize(screenSize);
                }
            }

            tmp = activity.findViewById(R.id.imi_supp_resolution);
            // Written as width then height, e.g. 1080 by 1920 shows as 1080x1920.
            tmp.setText(screenSize.x + "x" + screenSize.y);
            tmp = activity.findViewById(R.id.imi_supp_has_hdd);
            String text = "-";
            // Stays "-" for users who are not signed in; signed-in users get the connected or
            // disconnected text, with " (HDD)" added only when connected and a drive is reported.
            if (AccountHelper.isAuthorized(activity)) {
                if (!info.connected)
                    text = "отключена";
                else {
                    text = "подключена";
                    if (info.hasHdd)
                        text += " (HDD)";
                }
            }
            tmp.setText(text);
        }

        @Override
        public final void onClick(View view) {
            // Sends whatever is in the comment field, including an empty string.
            AppUtils.sendSupportEmail(getActivity(), this.commentField.getText().toString());
        }

        @Override
        public final View onCreateView(LayoutInflater layoutInflater, ViewGroup vg, Bundle savedInstanceState) {
            // The field is captured here, so onClick and onStop rely on this view having been
            // created.
            View rootView = layoutInflater.inflate(R.layout.service_info_activity_layout, null);
            rootView.findViewById(R.id.send_sup).setOnClickListener(this);
            this.commentField = rootView.findViewById(R.id.comment);
            return rootView;
        }

        @Override
        public final void onStop() {
            super.onStop();
            // Clearing on stop means a half-written comment is lost when the page leaves the
            // screen.
            commentField.setText("");
            InputMethodManager inputMethodManager = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the keyboard that may still be open for the comment field.
            inputMethodManager.hideSoftInputFromWindow(commentField.getWindowToken(), 0);
        }
    }

    /**
     * Shows a bundled payment help page on the shared web layout.
     */
    public static final class HowToPayFragment extends Fragment {
        @Override
        public final void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Looked up through the activity, not this fragment's root, so the WebView is found by
            // id across the whole window.
            WebView webView = this.getActivity().findViewById(R.id.web_oferta);
            Resources res = this.getActivity().getResources();
            webView.setBackgroundColor(res.getColor(R.color.oferta_bg_title_color));
            webView.loadUrl("file:///android_asset/how_to_pay.htm");
        }

        @Override
        public final View onCreateView(LayoutInflater layoutInflater, ViewGroup vg, Bundle savedInstanceState) {
            View rootView = layoutInflater.inflate(R.layout.info_menu_tablet_item1, null);
            return rootView;
        }
    }

    /**
     * Loads the FAQ page from the remote address in DataManifest2 and falls back to the bundled
     * copy when loading fails.
     */
    public static final class FaqFragment extends Fragment {
        @Override
        public final void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            WebView webView = this.getActivity().findViewById(R.id.web_oferta);
            Resources res = this.getActivity().getResources();
            webView.setBackgroundColor(res.getColor(R.color.oferta_bg_title_color));
            // Script is turned on for both the remote and the bundled FAQ page.
            webView.getSettings().setJavaScriptEnabled(true);
            // Two overloads are needed: older systems call the four-argument one, newer ones the
            // request-based one.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public final void onReceivedError(WebView view, int errorCode, String description,
                                                  String failingUrl) {
                    // Cache is cleared before loading the local asset so the failed remote copy is
                    // not served again.
                    webView.clearCache(true);
                    webView.loadUrl("file:///android_asset/question_answer.htm");
                }

                @Override
                public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    // Errors for images or scripts inside the page are ignored; only a failed main
                    // page switches to the asset.
                    if (!request.isForMainFrame()) return;
                    webView.clearCache(true);
                    webView.loadUrl("file:///android_asset/question_answer.htm");
                }
            });
            // Reads the address from the DataManifest2 singleton, so its settings must already be
            // loaded when this page opens.
            webView.loadUrl(DataManifest2.getInstance().settings.FAQ_url);
        }

        @Override
        public final View onCreateView(LayoutInflater layoutInflater, ViewGroup vg, Bundle savedInstanceState) {
            View rootView = layoutInflater.inflate(R.layout.info_menu_tablet_item1, null);
            return rootView;
        }
    }

    /**
     * Shows the bundled offer text on the same web layout as the other pages.
     */
    public static final class OfertaFragment extends Fragment {
        @Override
        public final void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            WebView webView = this.getActivity().findViewById(R.id.web_oferta);
            Resources res = this.getActivity().getResources();
            webView.setBackgroundColor(res.getColor(R.color.oferta_bg_title_color));
            webView.loadUrl("file:///android_asset/oferta.htm");
        }

        @Override
        public final View onCreateView(LayoutInflater layoutInflater, ViewGroup vg, Bundle savedInstanceState) {
            View rootView = layoutInflater.inflate(R.layout.info_menu_tablet_item1, null);
            return rootView;
        }
    }

    /**
     * About page that adds the app version to the text already in its layout.
     */
    public static final class AboutAppFragment extends Fragment {
        @Override
        public final void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            //Get activity
            Activity activity = this.getActivity();
            TextViewFont view = activity.findViewById(R.id.app_version);
            // Appends to the existing label text, so the layout string acts as the caption before
            // the version.
            view.setText(view.getText() + AccountHelper.getConsoleInfo(activity).appVersion);
        }

        @Override
        public final View onCreateView(LayoutInflater layoutInflater, ViewGroup vg, Bundle savedInstanceState) {
            View rootView = layoutInflater.inflate(R.layout.info_menu_tablet_item0, null);
            return rootView;
        }
    }
}
