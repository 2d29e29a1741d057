/*
 * Robolectric tests of the video screens reached from the side menu after logging in through
 * AppFlow: the film and serial catalogues shown as tabs in a ViewPager, search, serial details
 * with seasons and playback, the VR live and on-demand lists, and their error texts. Each test
 * opens a menu item with openMenu or openCatalogue, then polls with AppFlow.waitFor until the
 * asynchronously loaded list or view reaches the expected state before asserting. rowAt and
 * titleAt scroll a RecyclerView so that a row is bound before it is read, find searches a view
 * tree, and subscribeInProfile buys a packet through the profile screens. Two tests set the static
 * ServiceConfig.prosenseUrl before logging in.
 */
package ru.brivarix.ott.vod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ru.brivarix.ott.AppFlow;
import ru.brivarix.ott.R;
import ru.brivarix.ott.SimpleResourceManager;
import ru.brivarix.ott.adapters.FragmentTabsAdapter;
import ru.brivarix.ott.net.ServiceConfig;
import ru.brivarix.ott.net.data.Packet;
import ru.brivarix.ott.ui.MainActivity;
import ru.brivarix.ott.ui.ProsenseDetailsInfoActivity;
import server.OperatorServer;

/** Films, serials (Megogo) and VR videos (Prosense), from the menu of a mobile subscriber. */
@RunWith(RobolectricTestRunner.class)
public class VodTest {

    /** The session lives in a process-wide singleton: each test starts logged out. */
    @Before
    public void loggedOut() {
        Application app = RuntimeEnvironment.getApplication();
        SimpleResourceManager.getInstance(app).logout(app);
    }

    @Test
    public void filmsCataloguePagesOnScrollAndFiltersByGenre() {
        MainActivity main = AppFlow.login("mobile", "mobile123");
        RecyclerView grid = openCatalogue(main, R.string.menu_4);
        // The first page fills at least 20 cards before the first title is checked.
        AppFlow.waitFor(() -> grid.getAdapter().getItemCount() >= 20);
        assertEquals("Тихая гавань", titleAt(grid, 0));

        // the stand-in holds 23 films: the second page brings the last 3, once
        grid.scrollToPosition(grid.getAdapter().getItemCount() - 1);
        // Scrolling to the last loaded card asks for the next page, so the count rises above 20.
        AppFlow.waitFor(() -> grid.getAdapter().getItemCount() > 20);
        // A second scroll to the new end must not add more; settle leaves a second for any extra
        // request, so a repeated page would show as a count above 23.
        grid.scrollToPosition(grid.getAdapter().getItemCount() - 1);
        settle();
        assertEquals(23, grid.getAdapter().getItemCount());
        assertEquals("Фильм 24", titleAt(grid, 22));
        // The row of the last film is kept so that it can be tapped after the genre filter has
        // started reloading the grid.
        View film = rowAt(grid, 22);

        main.findViewById(R.id.btn_genres).performClick();
        Dialog genres = ShadowDialog.getLatestDialog();
        // The genre dialog's list is found by type in the dialog's decor view, not by id.
        ListView list = find(genres.getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView builds a fresh row for each position, and clicking its check box ticks the
            // genre whose title matches.
            View row = list.getAdapter().getView(i, null, list);
            if ("Комедия".contentEquals(((TextView) row.findViewById(R.id.text_genre_title)).getText()))
                row.findViewById(R.id.check_genre).performClick();
        }
        ((AlertDialog) genres).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // a film tapped while the list is redone for the genre is let be
        AppFlow.waitFor(() -> !genres.isShowing());
        // Tapping the kept row of a film no longer in the filtered grid must leave the grid to
        // finish reloading.
        film.performClick();
        // After the count drops to 1, settle gives late requests time to change it before it is
        // asserted.
        AppFlow.waitFor(() -> grid.getAdapter().getItemCount() == 1);
        settle();
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals("Весёлые соседи", titleAt(grid, 0));
    }

    @Test
    public void sortDialogShowsItsOwnTitle() {
        MainActivity main = AppFlow.login("mobile", "mobile123");
        openCatalogue(main, R.string.menu_4);
        main.findViewById(R.id.btn_sort).performClick();
        // The sort dialog's own title view must show the vod_sort text.
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.title);
        assertEquals(main.getString(R.string.vod_sort), title.getText().toString());
    }

    @Test
    public void searchFindsATitle() {
        MainActivity main = AppFlow.login("mobile", "mobile123");
        openCatalogue(main, R.string.menu_4);
        main.findViewById(R.id.btn_search).performClick();
        // next returns the search activity that the search button started.
        Activity search = AppFlow.next(main);
        EditText query = search.findViewById(R.id.edit_search);
        query.setText("гавань");
        // The editor action with IME_ACTION_SEARCH submits the query as the keyboard's search key
        // does.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView found = search.findViewById(R.id.list_videos);
        AppFlow.waitFor(() -> found.getAdapter().getItemCount() > 0);
        settle();
        assertEquals(1, found.getAdapter().getItemCount());
        assertEquals("Тихая гавань", titleAt(found, 0));
    }

    @Test
    public void serialShowsSeasonsAndEpisodesAndPlaysForASubscriber() {
        MainActivity main = AppFlow.login("mobile", "mobile123");
        // The test expects playback only after a subscription, so it buys the packet in the
        // profile before opening the serials.
        subscribeInProfile(main, "Megogo");
        RecyclerView grid = openCatalogue(main, R.string.menu_5);
        AppFlow.waitFor(() -> grid.getAdapter().getItemCount() > 0);
        assertEquals("След в тумане", titleAt(grid, 0));
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity details = AppFlow.next(main);
        TextView title = details.findViewById(R.id.text_title);
        // The details screen fills its title asynchronously, so an empty title means not loaded
        // yet.
        AppFlow.waitFor(() -> title.getText().length() > 0);
        assertEquals("След в тумане", title.getText().toString());

        Spinner seasons = details.findViewById(R.id.spinner_seasons);
        RecyclerView episodes = details.findViewById(R.id.list_episodes);
        // Two seasons: the first, selected at start, lists 2 episodes and the second lists 1.
        assertEquals(2, seasons.getCount());
        AppFlow.waitFor(() -> episodes.getAdapter().getItemCount() == 2);
        assertEquals("Серия 2", titleAt(episodes, 1));
        seasons.setSelection(1);
        AppFlow.waitFor(() -> episodes.getAdapter().getItemCount() == 1);
        assertEquals(1, episodes.getAdapter().getItemCount());

        // the player plays the stand-in's stream (1 s long) to its end, and the screen closes
        Uri stream = Uri.parse(OperatorServer.url() + "stream/megogo-1003.mp4");
        // The duration given to the stream's Uri is the one SimpleExoPlayer reads from its source;
        // once ready and playing, the player posts its end after duration minus position, here
        // 1000 ms, and the screen then finishes.
        com.google.android.exoplayer2.source.MediaSource.setDuration(stream, 1000);
        details.findViewById(R.id.btn_play).performClick();
        Activity player = AppFlow.next(details);
        AppFlow.waitFor(player::isFinishing);
        assertTrue(player.isFinishing());
    }

    @Test
    public void vrListsShowTheLiveBadgeAndErrors() {
        MainActivity main = AppFlow.login("mobile", "mobile123");
        openMenu(main, R.string.menu_7);
        RecyclerView live = main.findViewById(R.id.list_live);
        RecyclerView vod = main.findViewById(R.id.list_vod);
        // The live and on-demand lists load separately, so the wait needs both filled.
        AppFlow.waitFor(() -> live.getAdapter().getItemCount() > 0 && vod.getAdapter().getItemCount() > 0);
        assertEquals(1, live.getAdapter().getItemCount());
        View stream = rowAt(live, 0);
        assertEquals("КОНЦЕРТ", ((TextView) stream.findViewById(R.id.text_title)).getText().toString());
        // Only the live row shows the live badge; on-demand rows keep it GONE.
        assertEquals(View.VISIBLE, stream.findViewById(R.id.text_live).getVisibility());
        assertEquals(2, vod.getAdapter().getItemCount());
        assertEquals(View.GONE, rowAt(vod, 0).findViewById(R.id.text_live).getVisibility());

        // a video the dashboard still links to but the catalogue no longer holds: a server error
        Intent gone = new Intent(main, ProsenseDetailsInfoActivity.class).putExtra("video_id_extra", "99");
        // buildActivity with setup runs the activity through its lifecycle to resumed, with the id
        // passed under the "video_id_extra" key.
        Activity details = Robolectric.buildActivity(ProsenseDetailsInfoActivity.class, gone).setup().get();
        TextView error = details.findViewById(R.id.text_error);
        AppFlow.waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(details.getString(R.string.vod_server_error), error.getText().toString());
    }

    @Test
    public void vrWithoutNetworkSaysSo() {
        // a name that never resolves, read when the VR catalogue is first asked for
        ServiceConfig.prosenseUrl = "http://prosense.invalid/";
        MainActivity main = AppFlow.login("mobile", "mobile123");
        openMenu(main, R.string.menu_7);
        TextView error = main.findViewById(R.id.content_frame).findViewById(R.id.text_error);
        AppFlow.waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.network_error), error.getText().toString());
    }

    @Test
    public void vrDetailsWithTheServerDownSaySo() {
        // a port where nothing listens: the connection is refused
        ServiceConfig.prosenseUrl = "http://127.0.0.1:1/";
        MainActivity main = AppFlow.login("mobile", "mobile123");
        Intent video = new Intent(main, ProsenseDetailsInfoActivity.class).putExtra("video_id_extra", "1");
        // Video id 1 is asked for at a port that refuses the connection.
        Activity details = Robolectric.buildActivity(ProsenseDetailsInfoActivity.class, video).setup().get();
        TextView error = details.findViewById(R.id.text_error);
        AppFlow.waitFor(() -> error.getVisibility() == View.VISIBLE);
        // A refused connection shows the same network_error text as a name that does not resolve.
        assertEquals(details.getString(R.string.network_error), error.getText().toString());
    }

    @Test
    public void iptvSubscriberSeesNoFilmsOrVr() {
        MainActivity main = AppFlow.login("iptv", "iptv123");
        List<String> items = menuItems(main);
        assertTrue(items.contains(main.getString(R.string.menu_3)));
        // For the iptv account, menu_3 is listed but none of menu_4 through menu_7 are.
        for (int item : new int[]{R.string.menu_4, R.string.menu_5, R.string.menu_6, R.string.menu_7})
            assertFalse(items.contains(main.getString(item)));
    }

    /** Opens a catalogue from the menu and returns the grid of its current tab. */
    private static RecyclerView openCatalogue(MainActivity main, int item) {
        openMenu(main, item);
        ViewPager pager = main.findViewById(R.id.view_pager);
        // Both the adapter and the current tab's fragment view load after the menu click, so the
        // wait needs both before the grid can be read.
        AppFlow.waitFor(() -> pager.getAdapter() != null
                && ((FragmentTabsAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView() != null);
        FragmentTabsAdapter tabs = (FragmentTabsAdapter) pager.getAdapter();
        return tabs.getItem(pager.getCurrentItem()).getView().findViewById(R.id.list_videos);
    }

    private static void openMenu(MainActivity main, int item) {
        // The side menu is opened first, as a user would before choosing an item.
        main.toggleMenu();
        ListView menu = menu(main);
        int position = menuItems(main).indexOf(main.getString(item));
        // The fragment shown now is kept so the wait ends when any other instance replaces it,
        // even one of the same class.
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
        AppFlow.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) != shown);
    }

    private static ListView menu(MainActivity main) {
        // The menu frame's list carries the android.R.id.list id, read from the view inside the
        // menu frame.
        return main.findViewById(R.id.menu_frame).findViewById(android.R.id.list);
    }

    private static List<String> menuItems(MainActivity main) {
        ListAdapter adapter = menu(main).getAdapter();
        List<String> items = new ArrayList<>();
        // Each label is the adapter item's toString, which is what openMenu matches the string
        // resource against.
        for (int i = 0; i < adapter.getCount(); i++)
            items.add(adapter.getItem(i).toString());
        return items;
    }

    /** Gives requests that a scroll or a choice may have started time to come back. */
    private static void settle() {
        // A fixed second of wall time, polled through waitFor rather than a plain sleep.
        long end = System.currentTimeMillis() + 1000;
        AppFlow.waitFor(() -> System.currentTimeMillis() > end);
    }

    private static View rowAt(RecyclerView list, int position) {
        // A RecyclerView binds only the rows it lays out, so the position is scrolled to and
        // awaited until its holder exists.
        list.scrollToPosition(position);
        AppFlow.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String titleAt(RecyclerView list, int position) {
        return ((TextView) rowAt(list, position).findViewById(R.id.text_title)).getText().toString();
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Depth first, the view itself before its children, so the first match in child order
        // wins; null when there is none.
        if (type.isInstance(view))
            return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** The stand-in streams Megogo to its subscribers: subscribes in the profile's packets (operator billing). */
    private static void subscribeInProfile(MainActivity main, String packet) {
        openMenu(main, R.string.menu_10);
        // The profile's menu list appears only once its fragment has its views.
        AppFlow.waitFor(() -> main.findViewById(R.id.info_menu_items) != null);
        clickRow(main.findViewById(R.id.info_menu_items), main.getString(R.string.channel_packets));
        // The packet list loads from the server, so the wait also needs at least one row.
        AppFlow.waitFor(() -> main.findViewById(R.id.list_packets) != null && ((ListView) main.findViewById(R.id.list_packets)).getCount() > 0);
        clickRow(main.findViewById(R.id.list_packets), packet);
        // Tapping the price starts the purchase and shows a confirmation dialog.
        main.findViewById(R.id.text_packet_price).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_ok).performClick();
        // The purchase answer shows a second dialog with a message view, so the wait needs a
        // dialog other than the confirmation; its OK button then closes it.
        AppFlow.waitFor(() -> ShadowDialog.getLatestDialog() != confirm && ShadowDialog.getLatestDialog().findViewById(R.id.message) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
    }

    private static void clickRow(ListView list, String text) {
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            // Packet rows are matched by getName and other rows by their string form.
            if (text.equals(item instanceof Packet ? ((Packet) item).getName() : String.valueOf(item))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                // The click replaces the list's screen, so a detached list means the next screen
                // has taken its place.
                AppFlow.waitFor(() -> !list.isAttachedToWindow());
                return;
            }
        }
        // A missing row fails the test with the text it looked for.
        throw new AssertionError("no row " + text);
    }
}
